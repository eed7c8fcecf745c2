/*
 * Adds the toolbar, the selection title and the bottom action menu shared by the note list
 * screens. onSelectionModeChanged swaps the normal title (search and menu buttons) for the
 * selection title (count and select-all box) and shows the bottom menu only while selecting.
 * Bottom-menu clicks pass through onClick, which rejects them with a toast when nothing is
 * selected, and then through onBottomMenuClick. Archive and delete on locked notes first launch
 * lock verification, and onActivityResult finishes those flows by request code.
 */
package app.notes.list;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.task.notes.R;

import app.common.ClickThrottle;
import utils.ToastUtils;

import app.background.NoteBgDialog;
import app.dialog.NoteDialogs;
import app.event.Theme;
import app.events.TitledFlag;
import app.menu.MainMenu;
import app.menu.MultiNoteMenu;
import app.notes.ui.BottomMenuView;
import app.prefs.store.NoteUtils;
import app.theme2.ThemeConfig;

import java.util.ArrayList;

import net.calrorex.notes.activity.LabelSelectActivity;
import net.calrorex.notes.activity.LockVerifyActivity;
import net.calrorex.notes.activity.MainActivity;
import net.calrorex.notes.activity.SearchNoteActivity;

import app.message.LabelChangedEvent;

public abstract class NoteCommonFragment extends NoteListFragment implements View.OnClickListener {
    protected Toolbar toolbar;
    protected View normalTitleLayout;
    protected TextView titleView;
    protected View selectTitleLayout;
    protected TextView selectCountText;
    protected ImageView selectBox;
    protected View appWallView;
    protected BottomMenuView actionHelper;
    /**
     * Keeps the most recently opened multi-note menu so that a data reload can dismiss it before
     * the list and the selection are replaced.
     */
    private MultiNoteMenu moreMenu;

    @Override
    protected void onBackgroundResult(Object mode, Object data) {
        if (moreMenu != null && moreMenu.isShowing()) {
            moreMenu.dismiss();
            moreMenu = null;
        }
        // The menu is dismissed before super runs, because super may clear the selection the menu
        // was built from.
        super.onBackgroundResult(mode, data);
    }

    @Override
    protected void onSelectionModeChanged(boolean selectionMode) {
        if (selectionMode) {
            toolbar.setNavigationIcon(R.drawable.vector_back);
            normalTitleLayout.setVisibility(View.GONE);
            selectTitleLayout.setVisibility(View.VISIBLE);
            actionHelper.setVisible(true);
        } else {
            toolbar.setNavigationIcon(R.drawable.vector_menu_left);
            normalTitleLayout.setVisibility(View.VISIBLE);
            selectTitleLayout.setVisibility(View.GONE);
            actionHelper.setVisible(false);
        }
        // The navigation bar colour only follows selection mode when the host is MainActivity.
        if (activity instanceof MainActivity) {
            ((MainActivity) activity).applyNavigationBarColor(this, selectionMode);
        }
    }

    @Override
    public void onThemeChanged(Theme theme) {
        super.onThemeChanged(theme);
        actionHelper.applyTheme(theme);
        // Rebinds every row so that existing items pick up the new theme.
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void initSubViews(View rootView) {
        // actionHelper is created here, so a subclass must call super before using it.
        actionHelper = new BottomMenuView(rootView, this, false);
    }

    @Override
    protected void initToolbar(View rootView) {
        toolbar = rootView.findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.vector_menu_left);
        toolbar.setTitle("");
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // While selecting, the navigation button acts as back and leaves selection mode;
                // otherwise it opens the drawer.
                if (selectionMode) {
                    setSelectionMode(false, null);
                } else if (activity instanceof MainActivity) {
                    ((MainActivity) activity).openDrawer();
                }
            }
        });

        normalTitleLayout = toolbar.findViewById(R.id.layout_title_normal);
        titleView = normalTitleLayout.findViewById(R.id.title);
        titleView.setText("");
        normalTitleLayout.findViewById(R.id.menu_search).setOnClickListener(this);
        normalTitleLayout.findViewById(R.id.menu_more).setOnClickListener(this);
        appWallView = normalTitleLayout.findViewById(R.id.appwall_view);
        // Shown only while ThemeConfig.enabled is set; handleEvent re-checks this on
        // LabelChangedEvent.
        appWallView.setVisibility(ThemeConfig.enabled ? View.VISIBLE : View.GONE);

        selectTitleLayout = toolbar.findViewById(R.id.layout_title_select);
        selectCountText = selectTitleLayout.findViewById(R.id.select_text);
        selectBox = selectTitleLayout.findViewById(R.id.select_box);
        selectBox.setOnClickListener(this);
        // Lets setSelectionMode turn drag on whenever selection mode is off.
        selectable = true;
    }

    @SuppressLint("SetTextI18n")
    @Override
    protected void updateSelectionTitle() {
        // For example, with 3 of 10 notes selected the title reads "3 " followed by the selected
        // string and the box is unchecked; with 10 of 10 the box is checked. An empty list never
        // checks the box.
        if (selectionMode) {
            selectCountText.setText(selectedNotes.size() + " " + getString(R.string.selected));
        } else {
            selectCountText.setText("0 " + getString(R.string.selected));
        }
        selectBox.setSelected(!notes.isEmpty() && selectedNotes.size() == notes.size());
    }

    protected void onBottomMenuClick(View v) {
        switch (v.getId()) {
            case R.id.bottom_menu_add_label:
            { // 添加标签
                // Labels cannot be added while any selected note is archived.
                if (NoteUtils.anyArchived(selectedNotes)) {
                    ToastUtils.show(activity, R.string.unarchive_note_tips);
                    return;
                }
                LabelSelectActivity.launchForResult(activity, selectedNotes, 0);
                break;
            }
            case R.id.bottom_menu_archive:
            { // 归档/取消归档
                // If any selected note is locked, lock verification runs first with request 30004,
                // and onActivityResult shows the archive dialog on success.
                if (NoteUtils.anyLocked(selectedNotes)) {
                    LockVerifyActivity.start(activity, 30004);
                } else {
                    NoteDialogs.showArchiveDialog(activity, selectedNotes);
                }
                break;
            }
            case R.id.bottom_menu_color:
            { // 设置颜色
                if (ClickThrottle.allow()) {
                    NoteBgDialog.setPendingTab(0);
                    NoteBgDialog.newInstanceWithNotes(selectedNotes).show(activity.getSupportFragmentManager(), "material");
                }
                break;
            }
            case R.id.bottom_menu_delete:
            { // 删除
                // Same flow as archive, using request 30003 and the trash dialog.
                if (NoteUtils.anyLocked(selectedNotes)) {
                    LockVerifyActivity.start(activity, 30003);
                } else {
                    NoteDialogs.showTrashNotesDialog(activity, selectedNotes);
                }
                break;
            }
            case R.id.bottom_menu_more:
            {
                if (ClickThrottle.allow()) {
                    // Kept in moreMenu so that onBackgroundResult can dismiss it.
                    moreMenu = new MultiNoteMenu(activity, selectedNotes, adapter.isFolderMode());
                    moreMenu.show(v);
                }
                break;
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Requests 30001 and 30002 pass true and false to lockNotesAsync. Each gets a copy of the
        // selection, so later selection changes do not affect the job, and an empty selection is
        // skipped.
        if (requestCode == 30001) {
            if (resultCode == Activity.RESULT_OK) {
                if (!selectedNotes.isEmpty()) {
                    NoteUtils.lockNotesAsync(activity, new ArrayList<>(selectedNotes), true);
                }
            }
        } else if (requestCode == 30002) {
            if (resultCode == Activity.RESULT_OK) {
                if (!selectedNotes.isEmpty()) {
                    NoteUtils.lockNotesAsync(activity, new ArrayList<>(selectedNotes), false);
                }
            }
        } else if (requestCode == 30003) {
            if (resultCode == Activity.RESULT_OK) {
                NoteDialogs.showTrashNotesDialog(activity, selectedNotes);
            }
        } else if (requestCode == 30004) {
            if (resultCode == Activity.RESULT_OK) {
                NoteDialogs.showArchiveDialog(activity, selectedNotes);
            }
        } else if (adapter != null) {
            adapter.handleActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.menu_search: { // 搜索
                if (ClickThrottle.allow()) {
                    SearchNoteActivity.start(activity);
                }
                break;
            }
            case R.id.menu_more:
            { // 菜单
                new MainMenu(activity, this, notes).show(v);
                break;
            }
            case R.id.select_box: {
                // Select-all toggles the box, then rebuilds the selection as either every note or
                // none.
                v.setSelected(!v.isSelected());
                selectedNotes.clear();
                if (v.isSelected()) {
                    selectedNotes.addAll(notes);
                }
                updateSelectionTitle();
                adapter.notifyDataSetChanged();
                break;
            }
            case R.id.bottom_menu_add_label:
            case R.id.bottom_menu_archive:
            case R.id.bottom_menu_color:
            case R.id.bottom_menu_delete:
            case R.id.bottom_menu_more:
            {
                // Every bottom-menu action needs at least one selected note.
                if (selectedNotes.isEmpty()) {
                    ToastUtils.show(activity, R.string.batch_choice_empty_list);
                } else {
                    onBottomMenuClick(v);
                }
            }
        }
    }

    @Override
    public void handleEvent(Object event) {
        super.handleEvent(event);
        // TitledFlag reloads with mode 0, which also leaves selection mode in onBackgroundResult.
        if (event instanceof TitledFlag) {
            loadData(0);
        } else if (event instanceof LabelChangedEvent) {
            appWallView.setVisibility(ThemeConfig.enabled ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_note_common;
    }
}
