/*
 * Builds the overflow popup for a note list: select, sort, view mode and backup, plus fingerprint,
 * password and secret-question entries when the list host is a PrivacyNoteFragment. The
 * constructor stores the host and its current notes and then builds the items. Each click closes
 * this popup and either opens a nested SortMenu or ViewModeMenu at the same anchor, changes the
 * host's state, starts a backup, or launches a settings activity or dialog with a fixed request
 * code.
 */
package app.menu;

import com.task.notes.R;

import utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import net.calrorex.notes.activity.LockSettingActivity;
import net.calrorex.notes.activity.QuestionActivity;
import net.calrorex.notes.activity.base.BaseActivity;
import net.calrorex.notes.entity.Label;
import net.calrorex.notes.entity.Note;

import app.backup3.LocalBackup;
import app.fingerprint.FingerprintHelper;
import app.fingerprint.SettingsIntents;
import app.dao.NoteDao;
import app.message.MessageSpec;
import app.notes.list.NoteCommonFragment;
import app.notes.list.PrivacyNoteFragment;
import ui.dialog.TouchListAdapter;

public class MainMenu extends TouchListAdapter<BaseActivity> {

    /**
     * The fragment whose type decides the extra privacy entries, and which receives selection-mode
     * and sort changes.
     */
    private NoteCommonFragment listHost;
    /**
     * Only used to check for emptiness before entering selection mode.
     */
    private List<Note> notes;

    public MainMenu(BaseActivity activity, NoteCommonFragment listHost, List<Note> notes) {
        super(activity, false);
        this.listHost = listHost;
        this.notes = notes;
        // Items are built only after listHost and notes are assigned, because createMenuItems
        // reads listHost. The menus here that pass true to the super constructor make no such
        // call.
        initContent();
    }

    @Override
    protected List<MessageSpec> createMenuItems() {
        List<MessageSpec> items = new ArrayList<>();
        items.add(MessageSpec.fromResId(R.string.select).withPriority(R.drawable.vector_menu_edit));
        items.add(MessageSpec.fromResIdStyled(R.string.sort_by).withPriority(R.drawable.vector_menu_sort));
        items.add(MessageSpec.fromResIdStyled(R.string.view_as).withPriority(R.drawable.vector_menu_view_as));
        items.add(MessageSpec.fromResId(R.string.backup).withPriority(R.drawable.vector_menu_backup));
        // The fingerprint, password and secret-question entries appear only for the privacy list.
        // The fingerprint entry is also skipped when no fingerprint hardware is detected.
        if (listHost instanceof PrivacyNoteFragment) {
            if (FingerprintHelper.isHardwareDetected(activity)) {
                // The entry's flag is the current lock setting, drawn through a multi-check
                // selector drawable, so it shows as checked when fingerprint lock is on.
                items.add(MessageSpec.fromResIdFlagged(
                        R.string.fingerprint_info, FingerprintHelper.isFingerprintLockEnabled(activity))
                        .withPriority(R.drawable.vector_menu_fingerprint).withLevel(R.drawable.vector_multi_check_selector));
            }
            items.add(MessageSpec.fromResId(R.string.update_password).withPriority(R.drawable.vector_menu_update_password));
            items.add(MessageSpec.fromResId(R.string.update_secrecy_question).withPriority(R.drawable.vector_menu_update_question));
        }
        return items;
    }

    @Override
    protected void onMenuItemClick(MessageSpec item) {
        dismiss();
        switch (item.getResId()) {
            case R.string.select:
                // With no notes there is nothing to select, so the user gets a toast instead of an
                // empty selection mode.
                if (notes.isEmpty()) {
                    ToastUtils.show(activity, R.string.note_all_list_empty);
                } else {
                    listHost.setSelectionMode(true, null);
                }
                break;

            case R.string.sort_by:
                SortMenu sort = new SortMenu(activity, listHost);
                sort.show(anchor);
                break;

            case R.string.view_as:
                ViewModeMenu viewAs = new ViewModeMenu(activity);
                viewAs.show(anchor);
                break;

            case R.string.backup:
                // Backup checks the DAO's count for Label.SEARCH_NOTE, not the notes list passed
                // in. A count of zero or less shows the empty-list toast instead.
                if (NoteDao.getInstance().getNoteCount(Label.SEARCH_NOTE) <= 0) {
                    ToastUtils.show(activity, R.string.note_all_list_empty);
                } else {
                    LocalBackup.getInstance().startBackup(activity);
                }
                break;

            case R.string.fingerprint_info:
                if (!FingerprintHelper.hasEnrolledFingerprints(activity)) {
                    // With hardware but no enrolled fingerprints, the toggle is not changed. The
                    // user is sent to enrol first, and the result is routed to listHost under
                    // request code 60002.
                    SettingsIntents.showEnableFingerprintDialog(activity, listHost, 60002);
                } else {
                    // The toggle flips the stored setting. When the menu is rebuilt, the check
                    // mark follows it.
                    FingerprintHelper.setFingerprintLockEnabled(!FingerprintHelper.isFingerprintLockEnabled(activity));
                }
                break;

            case R.string.update_password:
                LockSettingActivity.launch(activity, true, 0);
                break;

            case R.string.update_secrecy_question:
                // Secret-question changes go through QuestionActivity with request code 60001, for
                // whichever caller handles that result.
                QuestionActivity.launch(activity, 1, 60001);
                break;
        }
    }
}
