package ui.dialog;

import android.app.Dialog;
import android.view.View;
import android.view.Window;

import app.event.Theme;
import app.event.ThemeManager;
import app.executor.ThreadPools;

/**
 * Themed bottom-sheet fragment of the editor panels. Adds a theme callback and a background
 * load: doInBackground runs on a worker thread, onLoadFinished on the main thread while the view
 * exists.
 */
public abstract class ThemedFragment extends BaseBottomDialog {

    /**
     * False keeps the window below the status bar instead of drawing behind it.
     */
    protected boolean isFullscreen() {
        return true;
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        Window window = dialog == null ? null : dialog.getWindow();
        if (window != null && !isFullscreen()) {
            View decor = window.getDecorView();
            decor.setSystemUiVisibility(decor.getSystemUiVisibility() & ~View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }
    }

    /**
     * A new theme: themes the view tree again, then calls applyTheme.
     */
    public void onResult(Theme theme) {
        View view = getView();
        if (view != null && isThemeApplied()) {
            ThemeManager.getInstance().applyTree(view, theme, this);
        }
        applyTheme(theme);
    }

    public void applyTheme(Theme theme) {
    }

    protected Object doInBackground(Object data) {
        return null;
    }

    protected void onLoadFinished(Object data, Object result) {
    }

    protected void startLoad() {
        ThreadPools.getIoExecutor().execute(new Runnable() {
            @Override
            public void run() {
                final Object result = doInBackground(null);
                View view = getView();
                if (view == null) {
                    return;
                }
                view.post(new Runnable() {
                    @Override
                    public void run() {
                        if (getView() != null) {
                            onLoadFinished(null, result);
                        }
                    }
                });
            }
        });
    }
}
