/*
 * The trash screen's overflow menu, with four fixed items: select, restore all, clear trash and
 * set the trash retention time. Each click dismisses the menu first and then acts on the notes
 * list passed in at construction. Select, restore and clear show a "list empty" toast when that
 * list is empty. Otherwise they hand off to NoteDialogs or switch the host fragment into selection
 * mode. The retention item opens TrashTimeDialog through the activity's fragment manager.
 */
package app.menu;

import com.task.notes.R;

import app.common.ClickThrottle;
import utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import net.calrorex.notes.activity.base.BaseActivity;
import net.calrorex.notes.entity.Note;

import app.dialog.NoteDialogs;
import app.dialog.TrashTimeDialog;
import app.message.MessageSpec;
import app.notes.list.TrashNoteFragment;
import ui.dialog.TouchListAdapter;

/******
 * 文件名称: TrashMenu
 * 内容摘要: 回收站右上角菜单
 *
 */
public class TrashMenu extends TouchListAdapter<BaseActivity> {
    /**
     * The list reference is kept as given, so the emptiness checks at click time see whatever that
     * list holds then.
     */
    private List<Note> notes;
    private TrashNoteFragment listHost;

    public TrashMenu(BaseActivity activity, TrashNoteFragment listHost, List<Note> notes) {
        super(activity, true);
        this.listHost = listHost;
        this.notes = notes;
    }

    @Override
    protected List<MessageSpec> buildItems() {
        List<MessageSpec> list = new ArrayList<>();
        list.add(MessageSpec.fromResId(R.string.select).withPriority(R.drawable.vector_menu_edit));
        list.add(MessageSpec.fromResId(R.string.restore_all).withPriority(R.drawable.vector_menu_restore));
        list.add(MessageSpec.fromResId(R.string.clear_trash).withPriority(R.drawable.vector_menu_clear_trash));
        list.add(MessageSpec.fromResId(R.string.setting_trash_time).withPriority(R.drawable.vector_menu_clear_trash_time));
        return list;
    }

    @Override
    protected void onItemClick(MessageSpec item) {
        dismiss();
        switch (item.getResId()) {
            case R.string.clear_trash:
                if (!notes.isEmpty()) {
                    NoteDialogs.showDeleteNotesDialog(activity, notes, true);
                } else {
                    ToastUtils.show(activity, R.string.note_empty_list);
                }
                break;
            case R.string.restore_all:
                if (!notes.isEmpty()) {
                    NoteDialogs.showRestoreNotesDialog(activity, notes, true);
                } else {
                    ToastUtils.show(activity, R.string.note_empty_list);
                }
                break;
            case R.string.select:
                if (!notes.isEmpty()) {
                    // Turns on selection mode in the trash fragment, passing null as the second
                    // argument.
                    listHost.setSelectionMode(true, null);
                } else {
                    ToastUtils.show(activity, R.string.note_empty_list);
                }
                break;
            case R.string.setting_trash_time:
                // Only this item goes through ClickThrottle.allow() before its dialog is
                // shown.
                if (ClickThrottle.allow()) {
                    TrashTimeDialog.newInstance().show(activity.getSupportFragmentManager(), null);
                }
                break;
        }
    }
}
