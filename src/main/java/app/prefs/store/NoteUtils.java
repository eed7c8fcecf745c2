/*
 * Static helpers for Note objects. They create new notes with default fields, copy notes, test a
 * selection of notes, bind a note's background to three item views, and apply favourite, lock and
 * pin changes. Each change method runs its database write on the IO executor, then refreshes
 * widgets where relevant, notifies the event bus, starts a default sync and shows a toast, all on
 * that background thread. createNote and copyNoteAsync both obtain their starting note from
 * createNoteForLabel.
 */
package app.prefs.store;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.text.TextUtils;

import androidx.core.util.Consumer;

import com.bumptech.glide.Glide;
import com.prisario.richeditorlibrary.view.NoteItemBackgroundView;
import com.task.notes.R;

import app.cloudsync.SyncManager;
import app.common.EventBus;
import app.common.FontManager;
import app.common.NoteBackground;
import app.dao.LabelDao;
import app.dao.NoteDao;
import app.executor.ThreadPools;
import app.imagefx.NoteBackgroundTransform;

import app.common.ColorUtils;
import utils.DensityUtils;
import util.FileUtils;
import app.executor.MainThreadHandler;
import utils.ToastUtils;

import androidx.appcompat.content.res.AppCompatResources;

import notes.resource.ResourceUpdater;

import image.ImageLoader;

import java.util.Arrays;
import java.util.List;

import net.calrorex.notes.entity.Label;
import net.calrorex.notes.entity.Note;

public class NoteUtils {

    /**
     * Copies content and state fields but not the id or the created, modified, show or alert
     * dates, so the destination keeps its own identity and timestamps.
     */
    public static void copyNoteFields(Note toNote, Note fromNote) {
        toNote.setLabelId(fromNote.getLabelId());
        toNote.setLabelLocked(fromNote.isLabelLocked());
        toNote.setTitle(fromNote.getTitle());
        toNote.setData(fromNote.getData());
        toNote.setDataVersion(fromNote.getDataVersion());
        toNote.setLockDate(fromNote.getLockDate());
        toNote.setArchiveDate(fromNote.getArchiveDate());
        toNote.setPinDate(fromNote.getPinDate());
        toNote.setFavoriteDate(fromNote.getFavoriteDate());
        toNote.setFontName(fromNote.getFontName());
        toNote.setCoverId(fromNote.getCoverId());
        toNote.setCoverPath(fromNote.getCoverPath());
    }

    public static Note createAllNotesNote() {
        return createNoteForLabel(Label.ALL_NOTE);
    }

    public static Note createNote() {
        return createAllNotesNote();
    }

    /**
     * Only a label of type TYPE_LABELS assigns its id to the note, and a locked label (lock date
     * above 0) makes the note start locked at the current time. Every other label type leaves
     * label id 0.
     */
    public static Note createNoteForLabel(Label label) {
        Note note = new Note();
        if (label.getType() == Label.TYPE_LABELS) {
            note.setLabelId(label.getId());
            if (label.getLockDate() > 0) {
                note.setLockDate(System.currentTimeMillis());
            }
        } else {
            note.setLabelId(0);
        }
        note.setId(0);
        note.setTitle("");
        note.setData("");
        note.setDataVersion(1);
        // One timestamp is shared by the created, modified and show dates, so all three start
        // equal.
        note.setCreatedDate(System.currentTimeMillis());
        note.setModifiedDate(note.getCreatedDate());
        note.setShowDate(note.getCreatedDate());
        note.setFontName(FontManager.getInstance().getFontPath());
        FontManager.Settings settings = FontManager.getInstance().getSettings();
        note.setCoverId(settings.getTextSize());
        note.setCoverPath(settings.getFontPath());
        return note;
    }

    /**
     * Returns an otherwise empty note whose id is Long.MIN_VALUE, distinct from the id 0 that
     * createNoteForLabel gives new notes.
     */
    public static Note createSentinelNote() {
        Note note = new Note();
        note.setId(Long.MIN_VALUE);
        return note;
    }

    /**
     * Copies with change notification on and no callback.
     */
    public static void copyNote(Context context, Note source) {
        copyNoteAsync(context, source, true, null);
    }

    /**
     * The copy starts from createAllNotesNote defaults, takes the fields of source, and receives
     * the label ids linked to the source id before it is inserted. The callback, if given, runs on
     * the IO thread after the insert and the optional notification, and before sync starts.
     */
    public static void copyNoteAsync(Context context, Note source, boolean notifyChange, Consumer<Note> callback) {
        ThreadPools.getIoExecutor().execute(() -> {
            Note dest = createAllNotesNote();
            copyNoteFields(dest, source);
            List<Long> labelIds = LabelDao.getInstance().getLabelIdsByNote(source.getId());
            NoteDao.getInstance().createNote(dest, labelIds);
            // After an insert the note list cannot be empty, so the stored flag is cleared.
            AppSettings.getInstance().setNoteListEmpty(false);
            if (notifyChange) {
                EventBus.getInstance().notifyStart();
            }
            if (callback != null) {
                callback.accept(dest);
            }
            SyncManager.startSyncDefault();
            ToastUtils.show(context, R.string.copy_successfully);
        });
    }

    /**
     * Returns true as soon as one note has an archive date above 0; returns false for an empty
     * list.
     */
    public static boolean anyArchived(List<Note> notes) {
        for (Note note : notes) {
            if (note.getArchiveDate() > 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns true as soon as one note has a lock date above 0; returns false for an empty list.
     */
    public static boolean anyLocked(List<Note> notes) {
        for (Note note : notes) {
            if (note.getLockDate() > 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns false for an empty list, so an empty selection never counts as all archived.
     * Otherwise returns false as soon as one note has archive date 0.
     */
    public static boolean allArchived(List<Note> notes) {
        if (notes.isEmpty()) {
            return false;
        }

        for (Note note : notes) {
            if (note.getArchiveDate() == 0) {
                return false;
            }
        }

        return true;
    }

    /**
     * Same rule as allArchived, applied to the lock date.
     */
    public static boolean allLocked(List<Note> notes) {
        if (notes.isEmpty()) {
            return false;
        }

        for (Note note : notes) {
            if (note.getLockDate() == 0) {
                return false;
            }
        }

        return true;
    }

    /**
     * Same rule as allArchived, applied to the pin date.
     */
    public static boolean allPinned(List<Note> notes) {
        if (notes.isEmpty()) {
            return false;
        }

        for (Note note : notes) {
            if (note.getPinDate() == 0) {
                return false;
            }
        }

        return true;
    }

    /**
     * Same rule as allArchived, applied to the alert date.
     */
    public static boolean allAlerted(List<Note> notes) {
        if (notes.isEmpty()) {
            return false;
        }

        for (Note note : notes) {
            if (note.getAlertDate() == 0) {
                return false;
            }
        }

        return true;
    }

    /**
     * Resets and fills three stacked item views for note, and returns the text colour to use over
     * them. The first view gets the base background and main image, translucentView gets a frame
     * drawable and the sub image, and the third view gets the preview image. A cover file that
     * exists on disk takes priority and returns black. Otherwise the NoteBackground for the note's
     * cover id decides everything.
     */
    public static int bindNoteBackground(Context context, Note note, NoteItemBackgroundView noteItemBackgroundView, NoteItemBackgroundView translucentView, NoteItemBackgroundView noteItemBackgroundView2) {
        // Pending Glide loads into all three targets are cleared first, so an earlier request
        // cannot finish later and overwrite the new images. This step is skipped when ImageLoader
        // reports the context destroyed.
        if (!ImageLoader.isDestroyed(context)) {
            Glide.with(context).clear(noteItemBackgroundView.getTarget());
            Glide.with(context).clear(translucentView.getTarget());
            Glide.with(context).clear(noteItemBackgroundView2.getTarget());
        }
        if (FileUtils.exists(note.getCoverPath())) {
            noteItemBackgroundView.setBackground(AppCompatResources.getDrawable(context, R.drawable.shape_note_item_bg));
            ImageLoader.load(context, note.getCoverPath(), noteItemBackgroundView.getTarget(), NoteBackgroundTransform.DEFAULT_SCALE);
            translucentView.setImageDrawable(null);
            translucentView.setFrameDrawable(null);
            noteItemBackgroundView2.setImageDrawable(null);
            return Color.BLACK;
        }
        // A 10 dp corner radius, converted to pixels, shared by every rounded drawable below.
        int cornerRadius = DensityUtils.dp2px(context, 10f);
        NoteBackground bg = NoteBackground.fromId(note.getCoverId());
        // Group type 8 backgrounds read bgColor as a drawable resource rather than a colour. Only
        // its corner radius is changed, and only when it is a GradientDrawable; all image slots
        // are cleared.
        if (bg.getGroupType() == 8) {
            Drawable gradient = AppCompatResources.getDrawable(context, bg.getBgColor());
            if (gradient instanceof GradientDrawable) {
                ((GradientDrawable) gradient).setCornerRadius(cornerRadius);
            }
            noteItemBackgroundView.setBackground(gradient);
            noteItemBackgroundView.setImageDrawable(null);
            translucentView.setImageDrawable(null);
            translucentView.setFrameDrawable(null);
            noteItemBackgroundView2.setImageDrawable(null);
        } else {
            // A non-zero tint colour wins; otherwise bgColor is read as a colour resource.
            int tintColor = bg.getTintColor() != 0 ? bg.getTintColor() : context.getResources().getColor(bg.getBgColor());
            noteItemBackgroundView.setBackground(ColorUtils.createRoundedDrawable(cornerRadius, tintColor));
            if (!TextUtils.isEmpty(bg.getMainPath())) {
                // Image paths are resolved to URLs by ResourceUpdater before loading, and each
                // missing path clears its view instead.
                ImageLoader.load(context, ResourceUpdater.resolveUrl(bg.getMainPath()), noteItemBackgroundView.getTarget(), NoteBackgroundTransform.BOTTOM_ALIGN);
            } else {
                noteItemBackgroundView.setImageDrawable(null);
            }
            // The frame is cleared before the optional one is set, so no earlier frame remains
            // when contentRes is 0 or the drawable fails to load.
            translucentView.setFrameDrawable(null);
            if (bg.getContentRes() != 0) {
                Drawable contentDrawable = AppCompatResources.getDrawable(context, bg.getContentRes());
                if (contentDrawable != null) {
                    applyCornerRadius(contentDrawable, cornerRadius);
                    translucentView.setFrameDrawable(contentDrawable);
                }
            }
            if (!TextUtils.isEmpty(bg.getSubPath())) {
                ImageLoader.load(context, ResourceUpdater.resolveUrl(bg.getSubPath()), translucentView.getTarget(), NoteBackgroundTransform.BOTTOM_ALIGN);
            } else {
                translucentView.setImageDrawable(null);
            }
            if (!TextUtils.isEmpty(bg.getPreviewPath())) {
                ImageLoader.load(context, ResourceUpdater.resolveUrl(bg.getPreviewPath()), noteItemBackgroundView2.getTarget(), NoteBackgroundTransform.BOTTOM_FIT);
            } else {
                noteItemBackgroundView2.setImageDrawable(null);
            }
        }
        return bg.getTextColor();
    }

    /**
     * Sets the corner radius on a GradientDrawable, or on each top-level layer of a LayerDrawable
     * that is a GradientDrawable. Nested layers and other drawable types are left unchanged, and
     * null is ignored.
     */
    public static void applyCornerRadius(Drawable drawable, float radius) {
        if (drawable == null) return;

        if (drawable instanceof GradientDrawable) {
            ((GradientDrawable) drawable).setCornerRadius(radius);
        } else if (drawable instanceof LayerDrawable) {
            LayerDrawable layerDrawable = (LayerDrawable) drawable;
            int count = layerDrawable.getNumberOfLayers();
            for (int i = 0; i < count; i++) {
                Drawable childDrawable = layerDrawable.getDrawable(i);
                if (childDrawable instanceof GradientDrawable) {
                    ((GradientDrawable) childDrawable).setCornerRadius(radius);
                }
            }
        }
    }

    /**
     * Unlike the lock and pin methods, favouriting does not refresh widgets.
     */
    public static void favoriteNotesAsync(Activity activity, List<Note> notes, boolean favorite) {

        ThreadPools.getIoExecutor().execute(new Runnable() {
            @Override
            public void run() {
                NoteDao.getInstance().batchSetFavorite(notes, favorite);
                EventBus.getInstance().notifyStart();
                SyncManager.startSyncDefault();
                ToastUtils.show(activity, favorite ? R.string.favorite_successfully : R.string.cancel_favorite);
            }
        });
    }

    /**
     * Refreshes the per-note widgets through WidgetUtils and the list widgets through a broadcast
     * before notifying listeners.
     */
    public static void lockNotesAsync(Activity activity, List<Note> notes, boolean lock) {
        ThreadPools.getIoExecutor().execute(new Runnable() {
            @Override
            public void run() {
                NoteDao.getInstance().batchSetLock(notes, lock);
                WidgetUtils.updateWidgetsForNotes(activity, notes);
                NoteWidgetIntents.sendWidgetUpdate(activity);
                EventBus.getInstance().notifyStart();
                SyncManager.startSyncDefault();
                ToastUtils.show(activity, lock ? R.string.locked_successfully : R.string.unlocked_successfully);
            }
        });
    }

    public static void lockNote(Activity activity, Note note, boolean lock) {
        // Wraps the single note in a list and reuses the batch path.
        lockNotesAsync(activity, Arrays.asList(note), lock);
    }

    /**
     * Sets the note's lock date on the caller's thread before the background write, so the
     * caller's object shows the change at once; 0 means unlocked. The same value is then written
     * to the database.
     */
    public static void updateNoteLock(Activity activity, Note note, boolean lock) {
        long lockDate = lock ? System.currentTimeMillis() : 0;
        note.setLockDate(lockDate);
        ThreadPools.getIoExecutor().execute(new Runnable() {
            @Override
            public void run() {
                NoteDao.getInstance().setLockDate(note, lockDate);
                WidgetUtils.refreshWidgetsForNote(activity, note);
                NoteWidgetIntents.sendWidgetUpdate(activity);
                // The event bus notification is posted to the main thread after a 250 ms delay,
                // not sent from the IO thread.
                MainThreadHandler.getInstance().postDelayed(() -> EventBus.getInstance().notifyStart(), 250);
                SyncManager.startSyncDefault();
                ToastUtils.show(activity, lock ? R.string.locked_successfully : R.string.unlocked_successfully);
            }
        });
    }

    /**
     * Same sequence as lockNotesAsync, applied to the pinned state.
     */
    public static void pinNotesAsync(Activity activity, List<Note> notes, boolean pinned) {
        ThreadPools.getIoExecutor().execute(new Runnable() {
            @Override
            public void run() {
                NoteDao.getInstance().batchSetPinned(notes, pinned);
                WidgetUtils.updateWidgetsForNotes(activity, notes);
                NoteWidgetIntents.sendWidgetUpdate(activity);
                EventBus.getInstance().notifyStart();
                SyncManager.startSyncDefault();
                ToastUtils.show(activity, pinned ? R.string.editor_pin_success : R.string.editor_unpin_success);
            }
        });
    }
}
