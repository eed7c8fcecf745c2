/*
 * Adds a floating create menu to the common list screen. The menu hides while selecting and
 * animates with list scrolling. Its animation pauses in onPause and resumes in onResume unless
 * selection mode is on, and a RefreshEvent closes it. Its items open the note editor with the
 * all-notes label.
 */
package app.notes.list;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.task.notes.R;

import app.event.Theme;
import app.notes.ui.WelcomeMenuController;

import net.calrorex.notes.activity.NoteEditActivity;
import net.calrorex.notes.entity.Label;

import app.events.RefreshEvent;

public class NoteCreateFragment extends NoteCommonFragment implements WelcomeMenuController.MenuClickListener {
    protected WelcomeMenuController menuController;

    @Override
    protected void onSelectionModeChanged(boolean selection) {
        super.onSelectionModeChanged(selection);
        menuController.setMenuVisible(!selection);
    }

    @Override
    public void onThemeChanged(Theme theme) {
        super.onThemeChanged(theme);
        menuController.applyTheme(theme);
    }

    @Override
    protected void initSubViews(View rootView) {
        super.initSubViews(rootView);
        // This runs after super.initSubViews, so the bottom menu exists before the create menu is
        // added.
        menuController = new WelcomeMenuController(activity, rootView);
        menuController.setListener(this);
    }

    @Override
    protected void onListScrollStateChanged(RecyclerView recyclerView, int newState) {
        menuController.animateMenuVisibility(recyclerView, newState);
    }

    @Override
    public void onItemClick(int viewId) {
        // Menu items 0, 1 and 2 map to editor types 3, 2 and 1. Any other id does nothing.
        if (viewId == 0) {
            NoteEditActivity.startCreate(activity, Label.ALL_NOTE, 3);
        } else if (viewId == 1) {
            NoteEditActivity.startCreate(activity, Label.ALL_NOTE, 2);
        } else if (viewId == 2) {
            NoteEditActivity.startCreate(activity, Label.ALL_NOTE, 1);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        menuController.pauseAnimation();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The animation is not resumed while selecting, because the menu is hidden then.
        if (!isSelectionMode()) {
            menuController.resumeAnimation();
        }
    }

    @Override
    public void handleEvent(Object event) {
        // A RefreshEvent only closes the menu and is not passed to super, so the parent handlers
        // never see it.
        if (event instanceof RefreshEvent) {
            menuController.closeMenu();
        } else {
            super.handleEvent(event);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_note_create;
    }
}
