/*
 * Builds the action popup for one or more selected notes and runs the chosen action on that
 * selection. The constructor copies the selection and precomputes whether all notes are pinned or
 * locked and which ones are not favorites. createMenuItems and the click handler both read these
 * flags, so the labels and the actions they trigger agree. Reminder, send, copy, widget and
 * home-screen entries appear only for a single note. Lock and unlock check the password state and
 * whether the lock was already verified, and may send the user to LockVerifyActivity first.
 */
package app.menu;

import androidx.core.content.pm.ShortcutManagerCompat;

import com.task.notes.R;

import utils.DensityUtils;
import utils.ToastUtils;

import app.common.NoteChangeNotifier;
import app.prefs.store.NoteUtils;
import app.prefs.store.WidgetRegistry;
import app.prefs.store.WallpaperPrefs;

import java.util.ArrayList;
import java.util.List;

import net.calrorex.notes.activity.LockVerifyActivity;
import net.calrorex.notes.activity.WidgetActivity;
import net.calrorex.notes.activity.base.BaseActivity;
import net.calrorex.notes.entity.Note;

import app.dialog.ReminderDialog;

import app.message.MessageSpec;
import ui.dialog.InsetListAdapter;

public class MultiNoteMenu extends InsetListAdapter {

    private List<Note> notes;
    /**
     * Holds the selected notes with a favorite date of zero. Its emptiness picks the favorite or
     * unfavorite entry, and the favorite action is applied only to these notes.
     */
    private List<Note> nonFavoriteNotes;
    /**
     * lockVerified comes from the caller. It lets unlock run directly instead of opening
     * verification with request code 30002.
     */
    private boolean allPinned, allLocked, lockVerified;

    public MultiNoteMenu(BaseActivity activity, List<Note> notes, boolean lockVerified) {
        super(activity, false);
        // The selection is copied into a new list, so later changes to the caller's list do not
        // alter what the menu acts on.
        this.notes = new ArrayList<>(notes);
        this.lockVerified = lockVerified;
        this.allPinned = NoteUtils.allPinned(this.notes);
        this.allLocked = NoteUtils.allLocked(this.notes);
        //判断笔记的收藏时间确定是否为未收藏
        nonFavoriteNotes = new ArrayList<>();
        for (Note note : this.notes) {
            if (note.getFavoriteDate() == 0) {
                nonFavoriteNotes.add(note);
            }
        }
        initContent();
    }

    @Override
    protected List<MessageSpec> createMenuItems() {
        List<MessageSpec> items = new ArrayList<>();
        // Reminder, send, copy, widget and home-screen entries all act on notes.get(0), so they
        // are offered only for a single selected note.
        if (notes.size() == 1) {
            // An alert date of zero means no reminder yet, so the entry offers to add one.
            // Otherwise it offers to edit the existing one.
            boolean add = notes.get(0).getAlertDate() == 0;
            items.add(MessageSpec.fromResId(add ? R.string.add_reminder : R.string.edit_reminder)
                    .withPriority(add ? R.drawable.vector_menu_reminder : R.drawable.vector_menu_reminder_edit));
        }
        items.add(MessageSpec.fromResId(allPinned ? R.string.unpin : R.string.pin).withPriority(R.drawable.vector_menu_pin));
        items.add(MessageSpec.fromResId(allLocked ? R.string.unlock : R.string.lock).withPriority(R.drawable.vector_menu_lock));
        if (notes.size() == 1) {
            items.add(MessageSpec.fromResIdStyled(R.string.send).withPriority(R.drawable.vector_menu_send));
        }

        //判断该收藏组里是否全是收藏项，否标题为收藏，是标题为取消收藏
        boolean isSelectURL = nonFavoriteNotes.isEmpty();
        items.add(MessageSpec.fromResId(isSelectURL ? R.string.unfavorite : R.string.favorite)
                .withPriority(isSelectURL ? R.drawable.vector_menu_favorited : R.drawable.vector_menu_favorite));

        if (notes.size() == 1) {
            items.add(MessageSpec.fromResId(R.string.make_a_copy).withPriority(R.drawable.vector_menu_copy));
            if (WidgetRegistry.isPinWidgetSupported(activity)) {
                items.add(MessageSpec.fromResId(R.string.dlg_add_widget).withPriority(R.drawable.vector_menu_add_widget));
            }
            if (ShortcutManagerCompat.isRequestPinShortcutSupported(activity)) {
                items.add(MessageSpec.fromResId(R.string.home_screen).withPriority(R.drawable.vector_menu_home_screen));
            }
        }
        return items;
    }

    @Override
    protected int getMenuWidth(List<MessageSpec> items) {
        // The width is never below 240dp. If 240dp maps to 720px and the base width is 600px, the
        // menu is 720px wide. A base width of 800px is kept.
        return Math.max(super.getMenuWidth(items), DensityUtils.dp2px(activity, 240));
    }

    @Override
    protected void onMenuItemClick(MessageSpec item) {
        dismiss();
        // Read before the switch on every click, so the selection must never be empty or this
        // throws.
        Note note = notes.get(0);
        switch (item.getResId()) {
            case R.string.unpin:
            case R.string.pin:
                // Pin and unpin share one path that sets all notes to the opposite of allPinned. A
                // mixed selection, where allPinned is false, gets every note pinned.
                NoteUtils.pinNotesAsync(activity, notes, !allPinned);
                break;
            case R.string.lock:
                // Locking needs a password. Without one, the user is told and sent to
                // LockVerifyActivity with request code 30001, and nothing is locked yet.
                if (!WallpaperPrefs.isPasswordSet()) {
                    ToastUtils.show(activity, R.string.encryption_tips);
                    LockVerifyActivity.start(activity, 30001);
                } else {
                    NoteUtils.lockNotesAsync(activity, notes, !allLocked);
                }
                break;
            case R.string.unlock:
                if (!WallpaperPrefs.isPasswordSet()) {
                    ToastUtils.show(activity, R.string.set_password_first_tips);
                } else {
                    // When allLocked is true, !allLocked is false, so this call unlocks all
                    // selected notes. It runs only when lockVerified is true.
                    if (lockVerified) {
                        NoteUtils.lockNotesAsync(activity, notes, !allLocked);
                    } else {
                        LockVerifyActivity.start(activity, 30002);
                    }
                }
                break;
            case R.string.add_reminder:
            case R.string.edit_reminder:
                ReminderDialog dialog = ReminderDialog.newInstanceForNote(note);
                dialog.show(activity.getSupportFragmentManager(), null);
                break;
            case R.string.favorite:
                // Only the not-yet-favorite notes are marked, so notes that are already favorites
                // keep their favorite dates.
                NoteUtils.favoriteNotesAsync(activity, nonFavoriteNotes,true);
                break;
            case R.string.unfavorite:
                // This entry appears only when nonFavoriteNotes is empty, so every selected note
                // is a favorite and all are cleared.
                NoteUtils.favoriteNotesAsync(activity, notes, false);
                break;
            case R.string.make_a_copy:
                NoteUtils.copyNote(activity, note);
                break;
            case R.string.dlg_add_widget:
                WidgetActivity.startWithNote(activity, note.getId());
                break;
            case R.string.home_screen:
                // If any selected note is locked while no password is set, no shortcut is added.
                // The early return skips the add call.
                if (NoteUtils.anyLocked(notes) && !WallpaperPrefs.isPasswordSet()) {
                    ToastUtils.show(activity, R.string.set_password_first_tips);
                    return;
                }
                NoteChangeNotifier.addNotesToHomeScreen(activity, notes);
                dismiss();
                break;
            case R.string.send:
                ShareMenu shareMenu = new ShareMenu(activity, note, lockVerified);
                shareMenu.show(anchor);
                break;
        }
    }
}
