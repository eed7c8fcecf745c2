/*
 * Static entry points for the confirmation and menu dialogs around notes, labels and backups. Each
 * confirm method fills a default tip builder with a title, message and button texts, attaches a
 * positive listener and shows the dialog. Most listeners dismiss the dialog first, then call back
 * into the activity, hand off to RestoreTask, or push database or Drive work onto the IO executor.
 * Note and label changes end with an event notification and a sync. Menu methods list string items
 * and send the tapped position to the matching confirm dialog or action.
 */
package app.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.net.Uri;

import com.google.api.services.drive.Drive;
import com.task.notes.R;

import util.FileUtils;
import utils.ToastUtils;

import app.backup2.BackupFiles;
import app.backup3.RestoreTask;
import app.cloudsync.SyncManager;
import app.common.AppUtils;
import app.common.EventBus;
import app.common.ShareUtil;
import app.dao.LabelDao;
import app.dao.NoteDao;
import app.events.LabelsChangedEvent;
import app.executor.ThreadPools;

import app.common.DialogHelper;
import app.popup.DialogBuilder.DialogOptions;
import dialog.DialogUtils;
import dialog.DialogUtils.DialogBuilder;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.calrorex.notes.activity.BackupLocalActivity;
import net.calrorex.notes.activity.NoteEditActivity;
import net.calrorex.notes.activity.base.BaseActivity;
import net.calrorex.notes.entity.Label;
import net.calrorex.notes.entity.Note;

public class NoteDialogs {

    /**
     * The message depends on the selection size: exactly one note gets the singular text, while
     * zero or several get the plural text. Confirming hands off to ArchiveNotesListener and its
     * background task.
     */
    public static void showArchiveDialog(final Activity activity, List<Note> notes) {
        // Copied when the dialog opens, so later changes to the caller's list do not change what
        // gets archived.
        final ArrayList selected = new ArrayList(notes);
        final DialogBuilder builder = DialogHelper.createDefaultTipBuilder(activity);
        builder.title = activity.getString(R.string.archive);
        builder.message = (selected.size() == 1) ? activity.getString(R.string.dialog_archive_note_msg)
                : activity.getString(R.string.dialog_archive_notes_msg);
        builder.positiveText = activity.getString(R.string.archive);
        builder.negativeText = activity.getString(R.string.cancel);
        builder.positiveListener = new ArchiveNotesListener(activity, builder, selected);
        DialogUtils.show(activity, builder);
    }

    /**
     * Confirm dialog for one Drive backup. DeleteBackupListener then shows the loading indicator
     * and deletes on the IO executor.
     */
    public static void showDeleteBackupDialog(
            final BackupLocalActivity activity,
            final Drive drive,
            final com.google.api.services.drive.model.File file) {
        final DialogBuilder builder = DialogHelper.createDefaultTipBuilder(activity);
        builder.title = activity.getString(R.string.delete);
        builder.message = activity.getString(R.string.backup_dialog_delete_msg);
        builder.positiveText = activity.getString(R.string.delete);
        builder.negativeText = activity.getString(R.string.cancel);
        builder.positiveListener = new DeleteBackupListener(activity, builder, drive, file);
        DialogUtils.show(activity, builder);
    }

    /**
     * This path ignores the delete-mode setting and always calls batchDelete, then also runs
     * deleteExpiredTrash, all on the IO executor.
     */
    public static void showDeleteNotesDialog(
            final Activity activity,
            List<Note> notes,
            boolean all) {
        final ArrayList selected = new ArrayList(notes);
        final DialogBuilder builder = DialogHelper.createDefaultTipBuilder(activity);
        builder.title = activity.getString(R.string.delete);
        // The all flag only picks the message. For example, all=true with two selected notes still
        // deletes just those two.
        builder.message = (all) ? activity.getString(R.string.dialog_delete_all_note_msg)
                : activity.getString(R.string.dialog_delete_notes_msg);
        builder.positiveText = activity.getString(R.string.delete);
        builder.negativeText = activity.getString(R.string.cancel);
        builder.positiveListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                DialogHelper.dismiss(activity, builder);
                ThreadPools.getIoExecutor().execute(new Runnable() {

                    @Override
                    public void run() {
                        NoteDao.getInstance().batchDelete(selected);
                        NoteDao.getInstance().deleteExpiredTrash();
                        EventBus.getInstance().notifyStart();
                        SyncManager.startSyncDefault();
                        ToastUtils.show(activity, R.string.delete_success);
                    }
                });
            }
        };
        DialogUtils.show(activity, builder);
    }

    /**
     * The action code sets the texts: 0 is trash, 1 archive, 2 unarchive. Any other value keeps
     * the default builder's texts and still shows the dialog. On confirm, dismissAll closes
     * dialogs and the code is passed unchanged to onNoteAction, so the activity must be a
     * NoteEditActivity or the cast throws ClassCastException.
     */
    public static void showNoteActionDialog(final Activity activity, final int action) {
        final DialogBuilder builder = DialogHelper.createDefaultTipBuilder(activity);
        switch(action) {
            case 0:
                builder.title = activity.getString(R.string.delete);
                builder.message = activity.getString(R.string.dialog_trash_notes_msg);
                builder.positiveText = activity.getString(R.string.delete);
                break;
            case 1:
                builder.title = activity.getString(R.string.archive);
                builder.message = activity.getString(R.string.dialog_archive_note_msg);
                builder.positiveText = activity.getString(R.string.archive);
                break;
            case 2:
                builder.title = activity.getString(R.string.unarchive);
                builder.message = activity.getString(R.string.dialog_unarchive_note_msg);
                builder.positiveText = activity.getString(R.string.unarchive);
                break;
        }
        builder.negativeText = activity.getString(R.string.cancel);
        builder.positiveListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                DialogHelper.dismissAll();
                ((NoteEditActivity)activity).onNoteAction(action);
            }
        };
        DialogUtils.show(activity, builder);
    }

    /**
     * Confirming closes the dialog and passes the Drive client and file to the shared RestoreTask,
     * which owns the restore itself.
     */
    public static void showRestoreBackupDialog(
            final BaseActivity activity,
            final Drive drive,
            final com.google.api.services.drive.model.File file) {
        final DialogBuilder builder = DialogHelper.createDefaultTipBuilder(activity);
        builder.title = activity.getString(R.string.restore);
        builder.message = activity.getString(R.string.backup_dialog_restore_msg);
        builder.positiveText = activity.getString(R.string.restore);
        builder.negativeText = activity.getString(R.string.cancel);
        builder.positiveListener = new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                DialogHelper.dismiss(activity, builder);
                RestoreTask.getInstance().restoreFromDrive(activity, drive, file);
            }
        };
        DialogUtils.show(activity, builder);
    }

    /**
     * Same flow as the single-backup delete, written inline. The loading indicator turns on before
     * the IO work starts. BackupFiles.deleteBackups reports success as a boolean: true reloads the
     * list, false hides the indicator and shows an error toast.
     */
    public static void showDeleteAllBackupsDialog(
            final BackupLocalActivity activity,
            final Drive drive) {
        final DialogBuilder builder = DialogHelper.createDefaultTipBuilder(activity);
        builder.title = activity.getString(R.string.delete);
        builder.message = activity.getString(R.string.backup_dialog_delete_all_msg);
        builder.positiveText = activity.getString(R.string.delete);
        builder.negativeText = activity.getString(R.string.cancel);
        builder.positiveListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                DialogHelper.dismiss(activity, builder);
                activity.setLoadingVisible(true);
                ThreadPools.getIoExecutor().execute(new Runnable() {
                    @Override
                    public void run() {
                        boolean succ = BackupFiles.deleteBackups(drive);
                        if (succ) {
                            activity.reloadBackupList();
                            ToastUtils.show(activity, R.string.delete_success);
                        } else {
                            activity.setLoadingVisible(false);
                            ToastUtils.show(activity, R.string.delete_failed);
                        }
                    }
                });
            }
        };
        DialogUtils.show(activity, builder);
    }

    /**
     * Unlike the Drive paths, the file is deleted directly inside the click handler rather than on
     * the IO executor. An exception from either the delete or the list reload shows the failure
     * toast, so a reload error after a successful delete still reports failure.
     */
    public static void showDeleteLocalBackupDialog(
            final BackupLocalActivity activity,
            final File file) {
        final DialogBuilder builder = DialogHelper.createDefaultTipBuilder(activity);
        builder.title = activity.getString(R.string.delete);
        builder.message = activity.getString(R.string.backup_dialog_delete_msg);
        builder.positiveText = activity.getString(R.string.delete);
        builder.negativeText = activity.getString(R.string.cancel);
        builder.positiveListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                DialogHelper.dismiss(activity, builder);
                try {
                    FileUtils.delete(file);
                    activity.reloadBackupList();
                    ToastUtils.show(activity, R.string.delete_success);
                } catch (Exception e) {
                    ToastUtils.show(activity, R.string.delete_failed);
                }
            }
        };
        DialogUtils.show(activity, builder);
    }

    /**
     * Two-item menu titled with the backup's formatted modified time. Position 0 opens the restore
     * confirmation and position 1 the delete confirmation, after the menu is dismissed. Reordering
     * the items requires changing the position checks to match.
     */
    public static void showDriveBackupMenu(
            final BackupLocalActivity activity,
            final Drive drive,
            final com.google.api.services.drive.model.File file,
            long modifiedTime) {
        final DialogOptions options = DialogHelper.createDefaultDialogBuilder(activity);
        final List<String> items = new ArrayList<>(3);
        items.add(activity.getString(R.string.restore));
        items.add(activity.getString(R.string.delete));
        options.title = AppUtils.formatYearShort(modifiedTime);
        options.items = items;
        options.itemClickListener = (parent, view, position, id) -> {
            DialogHelper.dismiss(activity, options);
            if (position == 0) {
                showRestoreBackupDialog(activity, drive, file);
            } else if (position == 1) {
                showDeleteBackupDialog(activity, drive, file);
            }
        };
        app.popup.DialogBuilder.show(activity, options);
    }

    /**
     * Three-item menu for a local backup file, titled with its last-modified time. Restore turns
     * the file into a Uri through ShareUtil and goes through the same confirmation as any other
     * Uri. Send shares the file by its absolute path. Item order must match the position checks
     * below.
     */
    public static void showLocalBackupMenu(final BackupLocalActivity activity, File file) {
        final DialogOptions options = DialogHelper.createDefaultDialogBuilder(activity);
        final List<String> items = new ArrayList<>(3);
        items.add(activity.getString(R.string.restore));
        items.add(activity.getString(R.string.delete));
        items.add(activity.getString(R.string.send));
        options.title = AppUtils.formatYearShort(file.lastModified());
        options.items = items;
        options.itemClickListener = (parent, view, position, id) -> {
            DialogHelper.dismiss(activity, options);
            if (position == 0) {
                Uri uri = ShareUtil.getFileUri(activity, file);
                showRestoreFromUriDialog(activity, uri);
            } else if (position == 1) {
                showDeleteLocalBackupDialog(activity, file);
            } else if (position == 2) {
                ShareUtil.shareFile(activity, file.getAbsolutePath());
            }
        };
        app.popup.DialogBuilder.show(activity, options);
    }

    /**
     * Confirming closes the dialog and hands the Uri to the shared RestoreTask.
     */
    public static void showRestoreFromUriDialog(
            final BaseActivity activity,
            final Uri uri) {
        final DialogBuilder builder = DialogHelper.createDefaultTipBuilder(activity);
        builder.title = activity.getString(R.string.restore);
        builder.message = activity.getString(R.string.backup_dialog_restore_msg);
        builder.positiveText = activity.getString(R.string.restore);
        builder.negativeText = activity.getString(R.string.cancel);
        builder.positiveListener = new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                DialogHelper.dismiss(activity, builder);
                RestoreTask.getInstance().restoreFromUri(activity, uri);
            }
        };
        DialogUtils.show(activity, builder);
    }

    /**
     * Takes the selected notes out of the trash with batchSetTrashed(false) on the IO executor,
     * then notifies listeners and syncs. The all flag only chooses the message text.
     */
    public static void showRestoreNotesDialog(
            final Activity activity,
            List<Note> notes,
            boolean all) {
        final ArrayList selected = new ArrayList(notes);
        final DialogBuilder builder = DialogHelper.createDefaultTipBuilder(activity);
        builder.title = activity.getString(R.string.restore);
        builder.message = (all) ? activity.getString(R.string.dialog_restore_all_note_msg)
                : activity.getString(R.string.dialog_restore_notes_msg);
        builder.positiveText = activity.getString(R.string.restore);
        builder.negativeText = activity.getString(R.string.cancel);
        builder.positiveListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                DialogHelper.dismiss(activity, builder);
                ThreadPools.getIoExecutor().execute(new Runnable() {

                    @Override
                    public void run() {
                        NoteDao.getInstance().batchSetTrashed(selected, false);
                        EventBus.getInstance().notifyStart();
                        SyncManager.startSyncDefault();
                        ToastUtils.show(activity, R.string.restored_successfully);
                    }
                });
            }
        };
        DialogUtils.show(activity, builder);
    }

    /**
     * Callback for showAttachmentDialog. what is the string resource id of the chosen item, or -1
     * when the menu closes without a choice. insert is passed through unchanged from the show
     * call.
     */
    public interface ItemChooser {

        void onChoose(int what, boolean insert);
    }

    /**
     * Menu labels come from string resource ids, and the chosen id itself, not its position, is
     * reported back. For example, with resIds [take_photo, choose_from_gallery], tapping position
     * 1 calls onChoose(R.string.choose_from_gallery, insert).
     */
    public static void showAttachmentDialog(
            final Activity activity,
            final List<Integer> resIds,
            final ItemChooser itemChooser,
            final boolean insert) {
        DialogOptions options = DialogHelper.createDefaultDialogBuilder(activity);
        List<String> items = new ArrayList<>(resIds.size());
        for (int id : resIds) {
            items.add(activity.getString(id));
        }
        options.items = items;
        options.title = activity.getString(R.string.attachment);
        options.itemClickListener = (parent, view, position, id) -> {
            // Out-of-range positions or a null chooser skip the callback, but the menu is still
            // dismissed afterwards.
            if (itemChooser != null && position >=0 && position < resIds.size()) {
                int what = resIds.get(position);
                itemChooser.onChoose(what, insert);
            }
            DialogHelper.dismiss(activity, options);
        };
        // Report -1 when the menu is left without a choice
        options.cancelListener = dialog -> {
            if (itemChooser != null) {
                itemChooser.onChoose(-1, insert);
            }
        };
        app.popup.DialogBuilder.show(activity, options);
    }

    /**
     * Photo and gallery are always offered; video and files are added only inside a
     * NoteEditActivity. The chooser therefore receives these R.string ids and must compare against
     * them, not against positions.
     */
    public static void showInsertMenuDialog(
            Activity activity,
            final ItemChooser itemChooser,
            boolean insert) {
        final List<Integer> resIds = new ArrayList<>();
        resIds.add(R.string.take_photo);
        resIds.add(R.string.choose_from_gallery);
        if (activity instanceof NoteEditActivity) {
            resIds.add(R.string.insert_video);
            resIds.add(R.string.insert_files);
        }
        showAttachmentDialog(activity, resIds, itemChooser, insert);
    }

    /**
     * Wraps the single note in a one-element list so the singular trash message is chosen.
     */
    public static void showTrashNoteDialog(final Activity activity, Note note) {
        showTrashNotesDialog(activity, Arrays.asList(note));
    }

    /**
     * Confirming goes through DeleteNotesListener, whose task either erases or trashes the notes
     * according to the delete-mode setting. The message is singular only when the copied selection
     * has exactly one note.
     */
    public static void showTrashNotesDialog(final Activity activity, List<Note> notes) {
        final ArrayList selected = new ArrayList(notes);
        final DialogBuilder builder = DialogHelper.createDefaultTipBuilder(activity);
        builder.title = activity.getString(R.string.delete);
        builder.message = (selected.size() == 1) ? activity.getString(R.string.dialog_trash_note_msg)
                : activity.getString(R.string.dialog_trash_notes_msg);
        builder.positiveText = activity.getString(R.string.delete);
        builder.negativeText = activity.getString(R.string.cancel);
        builder.positiveListener = new DeleteNotesListener(activity, builder, selected);
        DialogUtils.show(activity, builder);
    }

    /**
     * Mirror of showArchiveDialog. UnarchiveNotesListener clears the archived flag in the
     * background, with the same singular or plural message rule.
     */
    public static void showUnarchiveNotesDialog(final Activity activity, List<Note> notes) {
        final ArrayList selected = new ArrayList(notes);
        final DialogBuilder builder = DialogHelper.createDefaultTipBuilder(activity);
        builder.title = activity.getString(R.string.unarchive);
        builder.message = (selected.size() == 1) ? activity.getString(R.string.dialog_unarchive_note_msg)
                : activity.getString(R.string.dialog_unarchive_notes_msg);
        builder.positiveText = activity.getString(R.string.unarchive);
        builder.negativeText = activity.getString(R.string.cancel);
        builder.positiveListener = new UnarchiveNotesListener(activity, builder, selected);
        DialogUtils.show(activity, builder);
    }

    /**
     * Deletes the label on the IO executor and posts a LabelsChangedEvent instead of the general
     * notifyStart used for notes, then syncs and shows a toast.
     */
    public static void showDeleteLabelDialog(final Activity activity, final Label label) {
        final DialogBuilder builder = DialogHelper.createDefaultTipBuilder(activity);
        builder.title = activity.getString(R.string.delete);
        builder.message = activity.getString(R.string.delete_label_msg);
        builder.positiveText = activity.getString(R.string.delete);
        builder.negativeText = activity.getString(R.string.cancel);
        builder.positiveListener = new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                DialogHelper.dismiss(activity, builder);
                ThreadPools.getIoExecutor().execute(new Runnable() {

                    @Override
                    public void run() {
                        LabelDao.getInstance().deleteLabel(label);
                        EventBus.getInstance().post(new LabelsChangedEvent());
                        SyncManager.startSyncDefault();
                        ToastUtils.show(activity, R.string.delete_success);
                    }
                });
            }
        };
        DialogUtils.show(activity, builder);
    }
}
