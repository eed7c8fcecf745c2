/*
 * Base for the app's activities. It applies the day or night theme, passes both launch and new
 * intents to NoteIntentHelper, and listens to ThemeManager from onCreate until onDestroy. On API
 * 21 and later it makes the status bar transparent and lays content out behind it. It also records
 * the content view so that theme changes can be re-applied to it.
 */
package net.calrorex.notes.ui.base;

import android.Manifest;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;

import com.lb.library.ScreenUtils;
import com.lb.library.StatusBarUtils;
import com.lb.library.permission.PermissionUtils;
import com.task.notes.R;

import skin.core.theme.ThemeManager;

import java.util.List;

import net.calrorex.notes.tool.NoteIntentHelper;

public abstract class ActivityBase extends AppCompatActivity implements PermissionUtils.PermissionCallbacks, ThemeManager.ThemeListener {
    protected View contentView;

    /**
     * Checked when request code 12306 returns; the activity finishes if the permission is still
     * not granted.
     */
    private static final String[] storagePermissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};

    static {
        // Runs once when the class loads and enables compat vector drawables from resources for
        // every subclass.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The theme must be set before subclasses call setContentView after super.onCreate, or
        // their views would inflate with the old theme.
        applyTheme();
        NoteIntentHelper.handleIntent(getIntent());

        // Paired with the removal in onDestroy; without it the manager would keep calling back
        // into a destroyed activity.
        ThemeManager.getInstance().addListener(this);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            // The system-bar-backgrounds flag is needed for setStatusBarColor to take effect, and
            // the layout flags let content draw under the transparent bar.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(Color.TRANSPARENT);
            window.getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }
    }

    @Override
    protected void onDestroy() {
        ThemeManager.getInstance().removeListener(this);
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        NoteIntentHelper.handleIntent(intent);
        super.onNewIntent(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode == 12306) {
            if(!PermissionUtils.hasPermissions(this, storagePermissions))
                finish();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {

    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {

    }

    protected void applyTheme() {
        setTheme(ThemeManager.getInstance() != null && ThemeManager.getInstance().isNightMode() ? R.style.ActivityNightTheme : R.style.ActivityDayTheme);
    }

    @Override
    public void onThemeChanged() {
        applyTheme();
        // Light status-bar icons are used in day mode (state false). The toolbar shadow is swapped
        // only when the current layout has one.
        applyNightMode(ThemeManager.getInstance().isNightMode());
    }

    public void applyNightMode(boolean state) {
        ThemeManager.getInstance().applyTo(contentView);
        StatusBarUtils.setStatusBarLightMode(this, !state);

        View shadow = findViewById(R.id.activity_toolbar_shadow);
        if(shadow != null) {
            shadow.setBackgroundResource(state ? R.drawable.tool_bar_shadow_night : R.drawable.tool_bar_shadow);
        }
    }

    @Override
    public void setContentView(int layoutResID) {
        // Inflating with a null parent drops the root's XML layout params; routing through the
        // View overload records contentView for theme changes.
        setContentView(getLayoutInflater().inflate(layoutResID, null));
    }

    @Override
    public void setContentView(View view) {
        contentView = view;
        super.setContentView(view);
    }

    public void applyActionBarHeight() {
        setActionBarHeight(findViewById(android.R.id.content));
    }

    public void setActionBarHeight(View rootView) {
        // Below KitKat this returns without changing anything.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            return;
        }
        View view = rootView.findViewById(R.id.action_bar_margin_top);
        if(view != null) {
            ViewGroup.LayoutParams params = view.getLayoutParams();
            // When the spacer has no params, it gets MATCH_PARENT width; the height placeholder of
            // 0 is then replaced by the status bar height.
            if(params == null)
                params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0);
            params.height = ScreenUtils.getStatusBarHeight(this);
            view.setLayoutParams(params);
        }
    }
}
