/*
 * Lets the user pick a sort order for the note list shown by the host fragment, storing it under a
 * preference key tied to that list. The key is chosen once from the host's type, so each list
 * keeps its own sort index. buildItems reads the stored index and flags the matching item. Indices
 * 0 to 5 stand for colour, modified time, created time, reminder time, name and custom. A click
 * stores the new index, calls notifyStart on the EventBus and, for the all-notes key, sends a
 * widget update.
 */
package app.menu;

import android.view.Gravity;
import android.view.View;

import com.task.notes.R;

import app.prefs.store.NoteWidgetIntents;
import app.prefs.store.AppSettings;

import java.util.ArrayList;
import java.util.List;

import app.notes.list.ArchiveNoteFragment;
import app.notes.list.FavoriteNoteFragment;
import app.notes.list.LabelNoteFragment;
import app.notes.list.NoteListFragment2;
import app.notes.list.PrivacyNoteFragment;
import app.notes.list.ReminderNoteFragment;
import app.notes.list.TrashNoteFragment;

import net.calrorex.notes.activity.WidgetNoteSelectActivity;
import net.calrorex.notes.activity.base.BaseActivity;

import app.common.EventBus;
import app.message.MessageSpec;
import ui.dialog.ThemedListFragment;
import ui.dialog.TouchListAdapter;

/******
 * 文件名称: SortMenu
 * 内容摘要: 排序菜单
 *
 */
public class SortMenu extends TouchListAdapter<BaseActivity> {
    private ThemedListFragment host;
    private final String sortKey;

    public SortMenu(BaseActivity context, ThemedListFragment host) {
        super(context, false);
        this.host = host;
        // Computed before initMenu because buildItems reads sortKey to flag the current choice.
        this.sortKey = sortPrefKey();
        initMenu();
    }

    /**
     * Hosts are checked in a fixed order. NoteListFragment2 and LabelNoteFragment choose between
     * the all-notes and label keys using isAllNotes. Any other host falls back to the all-notes
     * key.
     */
    private String sortPrefKey() {
        ThemedListFragment fragment = this.host;
        if (fragment instanceof ReminderNoteFragment) {
            return "pref_reminder_sort_index";
        } else if (fragment instanceof FavoriteNoteFragment) {
            return "pref_favorite_sort_index";
        } else if (fragment instanceof ArchiveNoteFragment) {
            return "pref_archive_sort_index";
        } else if (fragment instanceof PrivacyNoteFragment) {
            return "pref_privacy_sort_index";
        } else if (fragment instanceof TrashNoteFragment) {
            return "pref_trash_sort_index";
        } else if (fragment instanceof NoteListFragment2) {
            return ((NoteListFragment2) fragment).isAllNotes() ? "pref_all_sort_index" : "pref_label_sort_index";
        } else if (fragment instanceof LabelNoteFragment) {
            return ((LabelNoteFragment) fragment).isAllNotes() ? "pref_all_sort_index" : "pref_label_sort_index";
        }
        return "pref_all_sort_index";
    }

    @Override
    protected List<MessageSpec> buildItems() {
        // For example, a stored index of 2 flags "created time" as the current choice.
        int index = AppSettings.getInstance().getSortIndex(sortKey);
        List<MessageSpec> list = new ArrayList<>();
        list.add(MessageSpec.fromResIdFlagged(R.string.sort_by_color, index == 0));
        list.add(MessageSpec.fromResIdFlagged(R.string.sort_by_modified_time, index == 1));
        list.add(MessageSpec.fromResIdFlagged(R.string.sort_by_created_time, index == 2));
        list.add(MessageSpec.fromResIdFlagged(R.string.sort_reminder_time, index == 3));
        list.add(MessageSpec.fromResIdFlagged(R.string.sort_by_name, index == 4));
        // Custom order is offered only for these hosts or the widget selection activity.
        // Elsewhere, a stored index of 5 leaves no item flagged.
        if (host instanceof NoteListFragment2
                || activity instanceof WidgetNoteSelectActivity
                || host instanceof LabelNoteFragment) {
            list.add(MessageSpec.fromResIdFlagged(R.string.sort_by_custom, index == 5));
        }
        return list;
    }

    @Override
    protected void onItemClick(MessageSpec item) {
        dismiss();
        // Each case writes the same index that buildItems uses to flag that item, so the two
        // mappings must stay in step.
        switch (item.getResId()) {
            case R.string.sort_by_modified_time:
                AppSettings.getInstance().setSortIndex(sortKey, 1);
                break;
            case R.string.sort_by_created_time:
                AppSettings.getInstance().setSortIndex(sortKey, 2);
                break;
            case R.string.sort_by_color:
                AppSettings.getInstance().setSortIndex(sortKey, 0);
                break;
            case R.string.sort_reminder_time:
                AppSettings.getInstance().setSortIndex(sortKey, 3);
                break;
            case R.string.sort_by_name:
                AppSettings.getInstance().setSortIndex(sortKey, 4);
                break;
            case R.string.sort_by_custom:
                AppSettings.getInstance().setSortIndex(sortKey, 5);
                break;
        }
        // Posted after the new index is written, so listeners that reload see the updated order.
        EventBus.getInstance().notifyStart();
        // Only the all-notes key sends a widget update.
        if ("pref_all_sort_index".equals(sortKey)) {
            NoteWidgetIntents.sendWidgetUpdate(activity);
        }
    }

    @Override
    public void show(View anchor) {
        // In the widget selection activity, the popup is placed at the window's top-right corner
        // and pushed down by the anchor's height, instead of using the default placement.
        if (activity instanceof WidgetNoteSelectActivity) {
            popupWindow.showAtLocation(anchor, Gravity.TOP | Gravity.RIGHT, 0, anchor.getHeight());
        } else {
            super.show(anchor);
        }
    }
}
