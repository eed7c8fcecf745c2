/*
 * Hosts the editor for a single note, either creating one (from a label, shared content or a
 * doodle) or loading an existing one by id. Static helpers build intents whose action
 * (ACTION_EDIT, ACTION_CREATE, or a system share action) and extras steer loadIntent. Database and
 * file work runs on the IO executor and returns to the UI thread. Every load path ends in bindNote
 * and showNote, which keep originalNote as loaded and currentNote as the edited copy, both shared
 * with NoteSaveHelper. Clicks flow through onClick to handleMenuAction, then handleEditAction.
 * Results from picker, crop, doodle and lock screens return through onActivityResult.
 */
package net.calrorex.notes.activity;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.graphics.ColorUtils;
import androidx.core.widget.ImageViewCompat;
import androidx.fragment.app.Fragment;

import com.prisario.base.activity.BaseDialog;
import com.prisario.photoeditor.activity.CropActivity;
import com.prisario.photoeditor.activity.FontStoreActivity;
import com.prisario.richeditorlibrary.activity.DoodleActivity;
import com.prisario.richeditorlibrary.activity.MediaPickerActivity;
import com.prisario.richeditorlibrary.editor.RichEditorController;
import com.prisario.richeditorlibrary.editor.EditorAction;
import com.prisario.richeditorlibrary.editor.EditorContentFactory;
import com.prisario.richeditorlibrary.editor.EntityQueries;
import com.prisario.richeditorlibrary.editor.KeyboardPopup;
import com.prisario.richeditorlibrary.editor.ListType;
import com.prisario.richeditorlibrary.editor.NoteRawJsonUtil;
import com.prisario.richeditorlibrary.editor.NoteSaveHelper;
import com.prisario.richeditorlibrary.editor.RichEditorCallback;
import com.prisario.richeditorlibrary.editor.RichTextEditor;
import com.prisario.richeditorlibrary.editor.TextAlignment;
import com.prisario.richeditorlibrary.editor.entity.DataEntity;
import com.prisario.richeditorlibrary.editor.entity.ImageEntity;
import com.prisario.richeditorlibrary.editor.entity.VideoEntity;
import com.prisario.richeditorlibrary.editor.entity.WordInfo;
import com.prisario.richeditorlibrary.editor.view.RichTextEditorLayout;
import com.prisario.richeditorlibrary.view.MessageProgressBar;
import com.lb.library.AndroidUtil;
import com.task.notes.R;

import util.CacheStore;
import app.common.CollectionUtils;
import utils.ColorStateHelper;
import utils.DensityUtils;
import util.FileUtils;
import utils.KeyboardUtil;
import app.util.Logger2;
import app.executor.MainThreadHandler;
import utils.StatusBarHelper;
import utils.StringUtils;
import utils.ToastUtils;
import utils.ViewUtils;

import app.prefs.store.AdManager;
import app.prefs.store.AppSettings;
import app.prefs.store.NoteUtils;
import app.prefs.store.NoteWidgetIntents;
import app.prefs.store.WallpaperPrefs;
import app.prefs.store.WidgetUtils;

import app.common.AppUtils;
import app.common.ResourceFetcher;
import app.common.ClickThrottle;
import app.common.DialogHelper;
import app.common.EventBus;
import app.common.FontManager;
import app.common.FontManager2;
import app.common.NoteBackground;
import app.common.NoteChangeNotifier;
import app.common.RingtonePlayer;
import app.common.SimpleTextWatcher;

import app.dao.LabelDao;
import app.dao.NoteDao;

import app.ads.AppLockManager;

import app.background.NoteBgDialog;

import app.dialog.DetailDialog;
import app.dialog.EmojiDialog;
import app.dialog.InsertLinkDialog;
import app.dialog.NoteDialogs;
import app.dialog.RecordDialog;
import app.dialog.ReminderDialog;

import app.emoji.EmojiSpanner;

import app.event.Theme;
import app.event.ThemeManager;
import app.event.ViewThemer;

import app.events.TitledFlag;
import app.events.FontDownloadEvent;
import app.events.ImagePair;
import app.events.PresetHolder;
import events.ReminderEvent;
import app.events.StringHolder;
import events.VideoRemovedEvent;

import app.executor.ThreadPools;

import app.menu.ExportMenu;
import app.menu.NoteEditMoreMenu;
import app.menu.SendAsMenu;

import app.message.BaseTask;

import app.notes.ui.ClipboardPanel;
import app.notes.ui.LabelPanel;
import app.notes.ui.NoteInfoBar;
import app.notes.ui.ReminderPanel;

import com.prisario.richeditorlibrary.editor.SearchManager;

import audio.AudioRecorder;

import file.importer.FileImporter;
import file.importer.UriImageCopier;
import importer.VideoImporter;

import notes.resource.ResourceUpdater;

import share.ExportHelper;
import share.SendHelper;

import note.edit.task.CameraTask;
import note.edit.task.CropResultTask;
import note.edit.task.DoodleResultTask;
import note.edit.task.FileResultTask;
import note.edit.task.ImageReplaceTask;
import note.edit.task.MediaResultTask;
import note.edit.task.MediaSelectTask;

import ui.dialog.BaseBottomSheetDialog;

import image.ImageLoader;

import app.theme2.MaterialCatalog;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.calrorex.notes.activity.base.BaseActivity;
import net.calrorex.notes.entity.Label;
import net.calrorex.notes.entity.Note;
import net.calrorex.notes.view.EditBottomLinearLayout;
import net.calrorex.notes.view.EditTranslucentBarLinearLayout;
import net.calrorex.notes.view.inputstyle.InputStyleLayout;
import net.calrorex.notes.view.inputstyle.TextColorLayout;
import net.calrorex.notes.view.inputstyle.TextStyleOutSideLayout;

/**
 * Acts as its own click listener, editor state listener, keyboard listener and insert-menu
 * chooser, so several methods below are entry points invoked by RichTextEditor, KeyboardPopup and
 * NoteDialogs.
 */
public class NoteEditActivity extends BaseActivity implements View.OnClickListener,
        RichEditorCallback, KeyboardPopup.KeyboardListener, NoteDialogs.ItemChooser {

    /**
     * The two actions loadIntent tests. Only ACTION_EDIT reads from the database; any other
     * action, including the system share actions, goes to handleCreateIntent.
     */
    private static final String ACTION_EDIT = "ACTION_EDIT";
    private static final String ACTION_CREATE = "ACTION_CREATE";
    /**
     * CacheStore keys under which onSaveInstanceState parks currentNote and originalNote. initView
     * uses them only when a saved bundle exists and both entries are Note objects.
     */
    private static final String CACHE_NOTE_KEY = "NoteEditActivity_note";
    private static final String CACHE_NOTE_ORIGINAL_KEY = "NoteEditActivity_note_original";
    /**
     * Request codes; each is matched by one case in onActivityResult, so every value must stay
     * distinct from the others.
     */
    private static final int REQUEST_CODE_OPEN_FILE = 11001;
    private static final int REQUEST_CODE_OPEN_CAMERA = 11002;
    private static final int REQUEST_CODE_MEDIA_SELECT = 11003;
    private static final int REQUEST_CODE_OPEN_VIDEO = 11004;
    private static final int REQUEST_CODE_NOTE_SET_PWD = 11005;
    private static final int REQUEST_CODE_LOCKED_VERIFY = 11006;
    private static final int REQUEST_CODE_CROP_IMAGE = 11007;
    private static final int REQUEST_CODE_DOODLE = 11008;
    private static final int REQUEST_CODE_IMAGE_EDIT = 11009;
    private static final int REQUEST_CODE_LABEL_SELECT = 12000;
    private static final int REQUEST_CODE_FONT_STORE = 12001;
    private static final int REQUEST_CODE_APP_LOCK = 33333;

    /**
     * The title bar has two alternative layouts. isSearchMode reads the visibility of
     * searchTitleLayout, and setSearchMode shows one of the pair while hiding the other.
     */
    private View normalTitleLayout;
    private View searchTitleLayout;
    /**
     * Keyword box. Its watcher forwards the text to editor.setPlaceholderText unless
     * skipNextSearch is set.
     */
    private EditText searchEditText;
    /**
     * Shown only while the keyword box is non-empty; it holds the match counter and the previous,
     * next and clear buttons.
     */
    private View searchResultLayout;
    private TextView searchCountText;
    private ImageView searchPreviousButton;
    private ImageView searchNextButton;
    /**
     * Also serves as the back arrow in search mode. setSearchMode swaps its icon, and onClick
     * checks isSearchMode before treating a tap as close.
     */
    private ImageView saveButton;
    /**
     * Undo and redo stay hidden until onStyleChanged reports visible; their enabled state mirrors
     * canUndo and canRedo.
     */
    private ImageView undoButton;
    private ImageView redoButton;
    private ImageView backgroundButton;
    private ImageView moreButton;
    private NoteInfoBar noteInfoBar;
    private View titleLayout;
    /**
     * Main background layer and an optional overlay image. Both are reset by applyBackground or
     * the custom-image branch of changeBackground.
     */
    private ImageView mainBgImage;
    private ImageView mainBgSubImage;
    private View editorLayout;
    /**
     * Content frame, drawn only when a built-in background has a content resource; editorLayout
     * gets 8dp of bottom padding in that case.
     */
    private View frameBgView;
    /**
     * Preview-image layer. It is hidden while onInputStyleVisibilityChanged reports keyboard as
     * true.
     */
    private ImageView materialBgImage;
    /**
     * Bottom toolbar container; updateBottomVisibility hides it in read mode and in search mode.
     */
    private EditBottomLinearLayout bottomLayout;
    /**
     * bannerLayout holds three alternative rows. bannerNormalLayout has the list, insert and align
     * buttons; textStyleLayout and textColorLayout are the others.
     */
    private View bannerLayout;
    private View bannerNormalLayout;
    private View bannerNormalChild;
    private TextStyleOutSideLayout textStyleLayout;
    private TextColorLayout textColorLayout;
    /**
     * Its selected state also acts as the flag that the style panel was opened by hand
     * (isTypefaceSelected), which keeps the panel up when the keyboard closes.
     */
    private ImageView typefaceButton;
    private ImageView alignLeftButton;
    private ImageView alignCenterButton;
    private ImageView alignRightButton;
    /**
     * Indent buttons are enabled only for list-capable, left-aligned paragraphs, following the
     * flags in onActionSelected.
     */
    private ImageView addIndentButton;
    private ImageView removeIndentButton;
    private ImageView addLinksButton;
    /**
     * Panel that takes the keyboard's place; onKeyboardChanged sets its height to the measured
     * keyboard height.
     */
    private InputStyleLayout inputStyleLayout;
    private MessageProgressBar loadingBar;
    /**
     * Filled by updateCountDown and hidden for values below 1.
     */
    private TextView countDownText;
    private ReminderPanel reminderPanel;
    private LabelPanel labelPanel;
    // note waiting for lock verification
    private Note pendingNote;
    /**
     * Set together with pendingNote in onNoteLoaded, and cleared together once the
     * REQUEST_CODE_LOCKED_VERIFY result arrives.
     */
    private Intent pendingIntent;
    /**
     * Created in initView. Most callbacks use it without a null check; only onSaveInstanceState,
     * onDestroy and onStop guard against null.
     */
    private RichTextEditor editor;
    /**
     * Reports keyboard height to onKeyboardChanged. It is shown 300 ms after initView and
     * dismissed in onDestroy.
     */
    private KeyboardPopup keyboardPopup;
    // focus the editor again when coming back from another screen
    private boolean refocusOnRestart;
    // request editor focus on the next focus change
    private boolean pendingFocus;
    /**
     * initView calls setPendingCheck(true) on a fresh start and false on restore. onRestart calls
     * detectClipboard when an editor field has focus.
     */
    private ClipboardPanel clipboardPanel;
    private TextView saveStateText;
    /**
     * Owns saving. It receives both notes in showNote and is the editor's callback. Its locked
     * flag, set before closing or trashing, also stops onPause from scheduling an autosave.
     */
    private NoteSaveHelper saveHelper;
    private EditTranslucentBarLinearLayout rootLayout;
    // skip the search triggered by setting the keyword programmatically
    private boolean skipNextSearch = false;
    /**
     * Both start as sentinel notes so they are never null before a note is bound. showNote
     * replaces them, keeping originalNote as loaded and currentNote as the copy being edited.
     */
    Note originalNote = NoteUtils.createSentinelNote();
    Note currentNote = NoteUtils.createSentinelNote();

    /**
     * Launches the create flow with a doodle image. openOnDraw makes handleCreateIntent replace
     * the note data with an image entry built from doodle_data. startActivity is called directly,
     * so no interstitial runs here, unlike startEditor with showAd.
     */
    public static void startDoodle(Activity activity, Label label, ImageEntity doodleData) {
        Intent intent = getCreateIntent(activity, label, 1);
        intent.putExtra("openOnDraw", true);
        intent.putExtra("hideEnterAd", true);
        intent.putExtra("folder", label);
        intent.putExtra("doodle_data", doodleData);
        activity.startActivity(intent);
    }

    /**
     * Opens an existing note with searchKeyWord. Once the note is bound, showNote enters search
     * mode and fills the keyword box with it.
     */
    public static void startWithSearch(Activity activity, Note note, String keyWord) {
        Intent intent = getNoteIntent(activity, note);
        intent.putExtra("searchKeyWord", keyWord);
        startEditor(activity, intent, true);
    }

    /**
     * With showAd true, the launch runs as the completion callback of
     * AdManager.showFeaturesInterstitial, and this method returns before the editor starts.
     */
    public static void startEditor(final Activity activity, final Intent intent, boolean showAd) {
        CacheStore.get(CACHE_NOTE_KEY, true);
        if (showAd) {
            AdManager.showFeaturesInterstitial(activity, new Runnable() {
                @Override
                public void run() {
                    activity.startActivity(intent);
                }
            });
            return;
        }
        activity.startActivity(intent);
    }

    public static void startCreate(Activity activity, Label label, int createMode) {
        startEditor(activity, getCreateIntent(activity, label, createMode), true);
    }

    /**
     * showDate is copied onto the new note only when it is positive.
     */
    public static void startCreateWithDate(Activity activity, Label label, int createMode, long showDate) {
        Intent intent = getCreateIntent(activity, label, createMode);
        intent.putExtra("showDate", showDate);
        startEditor(activity, intent, true);
    }

    /**
     * A non-Activity context such as a widget or service cannot start an activity without
     * FLAG_ACTIVITY_NEW_TASK, so the flag is added. The label is optional; handleCreateIntent
     * falls back to Label.ALL_NOTE.
     */
    public static Intent getCreateIntent(Context context, Label label, int createMode) {
        Intent intent = new Intent(context, NoteEditActivity.class);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        intent.setAction(ACTION_CREATE);
        if (label != null) {
            intent.putExtra("folder", label);
        }
        intent.putExtra("createMode", createMode);
        return intent;
    }

    /**
     * noteId is read back with a default of -1. handleEditIntent passes it to NoteDao, and
     * onNewIntent treats only ids above 0 as naming a note.
     */
    public static Intent getEditIntent(Context context, long id) {
        Intent intent = new Intent(context, NoteEditActivity.class);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        intent.setAction(ACTION_EDIT);
        intent.putExtra("noteId", id);
        return intent;
    }

    /**
     * Carries the cover id and path so handleEditIntent can paint the background before the
     * database read finishes.
     */
    public static Intent getNoteIntent(Context context, Note note) {
        Intent intent = getEditIntent(context, note.getId());
        intent.putExtra("noteCoverId", note.getCoverId());
        intent.putExtra("noteCoverPath", note.getCoverPath());
        return intent;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_note_edit;
    }

    @Override
    protected boolean isEventSubscriber() {
        return true;
    }

    /** Whether the search title bar is shown. */
    private boolean isSearchMode() {
        return searchTitleLayout.getVisibility() == View.VISIBLE;
    }

    /**
     * dismissInputStyle hides the keyboard and the style panel on any configuration change; its
     * return value is not needed here.
     */
    @Override
    public void onConfigurationChanged(Configuration config) {
        super.onConfigurationChanged(config);
        dismissInputStyle();
    }

    /**
     * Reuses this instance for another intent. It tears down open panels, dialogs and work, saves
     * the current note, and then loads the new intent from the save callback.
     */
    @Override
    protected void onNewIntent(final Intent intent) {
        super.onNewIntent(intent);
        Logger2.log("myout", "Load Mode: onNewIntent");
        if (intent == null) {
            return;
        }
        // sameNote is true only for an edit intent whose positive noteId equals the bound note's
        // id. For example, noteId 42 with currentNote id 42 gives true. A missing extra (-1) gives
        // false whatever is bound.
        boolean sameNote = false;
        String action = intent.getAction();
        if (ACTION_EDIT.equals(action)) {
            long noteId = intent.getLongExtra("noteId", -1L);
            sameNote = noteId > 0;
            sameNote &= currentNote.getId() == noteId;
        }
        // Recording, this activity's BaseTask work and search are all stopped before the note
        // changes.
        dismissInputStyle();
        editor.dismissStylePanel();
        AudioRecorder.getInstance().stop();
        BaseTask.cancelAll(this);
        SearchManager.getInstance().stop();
        // An open record dialog is asked to close through requestClose(true) instead of being
        // dismissed by tag like the dialogs below.
        Fragment fragment = getSupportFragmentManager().findFragmentByTag("DialogRecord");
        if (fragment instanceof RecordDialog) {
            ((RecordDialog) fragment).requestClose(true);
        }
        DialogHelper.dismissDialog(this, "DialogNoteBg");
        DialogHelper.dismissDialog(this, "DialogEmoji");
        DialogHelper.dismissDialog(this, "DialogDetails");
        DialogHelper.dismissDialog(this, "DialogInsertLinks");
        DialogHelper.dismissDialog(this, "DialogReminder");
        DialogHelper.dismissDialog(this, "DialogDateEdit");
        if (!selectedItems.isEmpty()) {
            // The loop iterates over a copy, so it is unaffected if dismiss() changes
            // selectedItems.
            for (Iterator iterator = new ArrayList<>(selectedItems).iterator(); iterator.hasNext(); ) {
                BaseBottomSheetDialog dialog = (BaseBottomSheetDialog) iterator.next();
                dialog.dismiss();
            }
        }
        // A note with a non-negative id is saved first, and the new intent loads only when that
        // save reports back. The save's first argument is !sameNote, so reopening the same note
        // passes false.
        if (currentNote.getId() >= 0) {
            saveHelper.save(!sameNote, result -> loadIntent(intent));
        } else {
            loadIntent(intent);
        }
    }

    /**
     * The pending label id is reset to Long.MIN_VALUE before readWidgetIntent runs. A null intent
     * is replaced by a create intent for Label.ALL_NOTE in createMode 1.
     */
    private void loadIntent(Intent intent) {
        saveHelper.setPendingLabelId(Long.MIN_VALUE);
        saveHelper.readWidgetIntent(intent);
        if (intent == null) {
            intent = getCreateIntent(this, Label.ALL_NOTE, 1);
        }
        String action = intent.getAction();
        Logger2.log("myout", "action = " + action);
        if (ACTION_EDIT.equals(action)) {
            handleEditIntent(intent);
        } else {
            handleCreateIntent(intent);
        }
    }

    /**
     * Builds the note to bind. ACTION_CREATE builds it from a label, and ACTION_SEND with
     * text/plain builds it from shared text. Shared streams are handed to the createFromShared
     * methods, which bind asynchronously and return early. Any path that leaves note null binds a
     * blank NoteUtils.createNote() instead.
     */
    private void handleCreateIntent(Intent intent) {
        String action = intent.getAction();
        Note note;
        if (ACTION_CREATE.equals(action)) {
            Label label = (Label) intent.getParcelableExtra("folder");
            if (label == null) {
                label = Label.ALL_NOTE;
            }
            // The note inherits the label's lock: a label with a positive lock date marks the note
            // label-locked.
            note = NoteUtils.createNoteForLabel(label);
            note.setLabelLocked(label.getLockDate() > 0L);
            long showDate = intent.getLongExtra("showDate", 0L);
            if (showDate > 0L) {
                note.setShowDate(showDate);
            }
            // Creating inside the favorites label marks the note favorite immediately.
            if (label.getType() == Label.TYPE_FAVORITE) {
                note.setFavoriteDate(System.currentTimeMillis());
            }
            // createMode 2 starts the note as a checklist. openOnDraw is tested afterwards, so
            // when both are set the doodle image content overwrites the checklist.
            if (intent.getIntExtra("createMode", 1) == 2) {
                note.setData(NoteRawJsonUtil.toJson(EditorContentFactory.createCheckList()));
            }
            if (intent.getBooleanExtra("openOnDraw", false)) {
                note.setData(NoteRawJsonUtil.toJson(EditorContentFactory.createImageContent(
                        (ImageEntity) intent.getParcelableExtra("doodle_data"))));
            }
        } else if (Intent.ACTION_SEND.equals(action)) {
            // A missing MIME type becomes empty. An empty type matches neither image/ nor video/
            // and falls to the generic file branch.
            String type = intent.getType();
            if (type == null) {
                type = "";
            }
            if ("text/plain".equals(type)) {
                String text = intent.getStringExtra(Intent.EXTRA_TEXT);
                // Missing EXTRA_TEXT is passed as an empty string, so a text entry list is still
                // built.
                List<DataEntity> list = EditorContentFactory.createTextList(text != null ? text : "");
                note = NoteUtils.createNote();
                note.setData(NoteRawJsonUtil.toJson(list));
            } else {
                if (type.startsWith("image/")) {
                    Uri uri = (Uri) intent.getParcelableExtra(Intent.EXTRA_STREAM);
                    if (uri != null) {
                        // A single image Uri is wrapped in a one-element list so the multi-image
                        // path can handle it.
                        createFromSharedImages(intent, CollectionUtils.asList(uri));
                        return;
                    }
                } else if (type.startsWith("video/")) {
                    Uri uri = (Uri) intent.getParcelableExtra(Intent.EXTRA_STREAM);
                    if (uri != null) {
                        createFromSharedVideos(intent, CollectionUtils.asList(uri));
                        return;
                    }
                } else {
                    Uri uri = (Uri) intent.getParcelableExtra(Intent.EXTRA_STREAM);
                    if (uri != null) {
                        createFromSharedFile(intent, uri);
                        return;
                    }
                }
                // No stream Uri was supplied, so the note falls back to a blank one below.
                note = null;
            }
        } else {
            // For ACTION_SEND_MULTIPLE only image/ and video/ types are handled; other types and
            // unknown actions bind a blank note. A missing EXTRA_STREAM list arrives as null,
            // which the createFromShared methods treat as nothing to import.
            if (Intent.ACTION_SEND_MULTIPLE.equals(action)) {
                String type = intent.getType();
                if (type == null) {
                    type = "";
                }
                if (type.startsWith("image/")) {
                    createFromSharedImages(intent, intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM));
                    return;
                }
                if (type.startsWith("video/")) {
                    createFromSharedVideos(intent, intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM));
                    return;
                }
            }
            note = null;
        }
        // isCreate is true here, so showNote applies createMode, shortcut and record extras and
        // skips the background download and keyword search.
        bindNote(note == null ? NoteUtils.createNote() : note, intent, true);
    }

    /**
     * Shows the loader and paints the cover from the intent at once. It then reads the note and
     * its labels off the main thread, and onNoteLoaded receives the result on the UI thread,
     * possibly null.
     */
    private void handleEditIntent(final Intent intent) {
        showLoading(true);
        final long noteId = intent.getLongExtra("noteId", -1L);
        loadBackground(intent.getIntExtra("noteCoverId", -1), intent.getStringExtra("noteCoverPath"));
        ThreadPools.getIoExecutor().execute(new Runnable() {
            @Override
            public void run() {
                Note note = NoteDao.getInstance().getNote(noteId);
                if (note != null) {
                    List<Label> labels = LabelDao.getInstance().getLabelsByNote(note.getId());
                    // Only the first label returned sets labelId and the label lock flag; a note
                    // with no labels keeps its stored values.
                    if (!labels.isEmpty()) {
                        Label label = labels.get(0);
                        note.setLabelId(label.getId());
                        note.setLabelLocked(label.getLockDate() > 0L);
                    }
                    // The typeface is resolved from the stored font name here, still off the UI
                    // thread.
                    note.setTypeface(FontManager2.getInstance().getTypeface(NoteEditActivity.this, note.getFontName()));
                }
                runOnUiThread(() -> onNoteLoaded(intent, note, noteId));
            }
        });
    }

    /**
     * There are four outcomes. A missing note binds a new note and passes the requested id to
     * setPendingLabelId. A trashed note shows a toast and binds a new note. A locked note opened
     * with unlockIfNeed waits for verification. Anything else binds as loaded.
     */
    final void onNoteLoaded(Intent intent, Note note, long noteId) {
        RingtonePlayer.getInstance().scheduleStop();
        if (note == null) {
            Note newNote = NoteUtils.createNote();
            saveHelper.setPendingLabelId(noteId);
            bindNote(newNote, intent, true);
        } else if (note.getTrashDate() > 0) {
            ToastUtils.show(this, R.string.editor_notebook_unable);
            bindNote(NoteUtils.createNote(), intent, true);
        } else if (note.getLockDate() > 0 && intent.getBooleanExtra("unlockIfNeed", false)) {
            showLoading(false);
            pendingNote = note;
            pendingIntent = intent;
            // With app lock on and its verify screen already running, nothing starts here. The
            // REQUEST_CODE_APP_LOCK case in onActivityResult starts LockVerifyActivity later if
            // both pending fields are still set.
            if (AppLockManager.getInstance().isLockEnabled()) {
                if (!AppLockVerifyActivity.isVerifying()) {
                    LockVerifyActivity.start(this, REQUEST_CODE_LOCKED_VERIFY);
                }
            } else {
                LockVerifyActivity.start(this, REQUEST_CODE_LOCKED_VERIFY);
            }
        } else {
            bindNote(note, intent, false);
        }
    }

    /**
     * Paints the new note's default cover first, copies the shared file on the IO executor, and
     * binds on the UI thread once the data is set.
     */
    private void createFromSharedFile(final Intent intent, final Uri uri) {
        final Note note = NoteUtils.createNote();
        loadBackground(note.getCoverId(), note.getCoverPath());
        ThreadPools.getIoExecutor().execute(new Runnable() {
            @Override
            public void run() {
                List<DataEntity> list = EditorContentFactory.createFileContent(
                        FileImporter.copyFile(getApplicationContext(), uri));
                note.setData(NoteRawJsonUtil.toJson(list));
                runOnUiThread(() -> bindNote(note, intent, true));
            }
        });
    }

    /**
     * Copies each image Uri into app storage and keeps only paths that exist afterwards. For
     * example, three Uris where one copy fails yield a two-image note. If none survive, or uris is
     * null, the note is bound with its default content.
     */
    private void createFromSharedImages(final Intent intent, final List<Uri> uris) {
        final Note note = NoteUtils.createNote();
        loadBackground(note.getCoverId(), note.getCoverPath());
        ThreadPools.getIoExecutor().execute(new Runnable() {
            @Override
            public void run() {
                if (uris != null) {
                    List<String> paths = new ArrayList<>(uris.size());
                    for (Uri uri : uris) {
                        String path = UriImageCopier.copyImageUri(getApplicationContext(), uri);
                        if (FileUtils.exists(path)) {
                            paths.add(path);
                        }
                    }
                    if (!paths.isEmpty()) {
                        List<DataEntity> list = EditorContentFactory.createImagePathList(paths);
                        note.setData(NoteRawJsonUtil.toJson(list));
                    }
                }
                runOnUiThread(() -> bindNote(note, intent, true));
            }
        });
    }

    /**
     * Same shape as the image path: each Uri goes through VideoImporter, and null results are
     * dropped before the video list is built.
     */
    private void createFromSharedVideos(final Intent intent, final List<Uri> uris) {
        final Note note = NoteUtils.createNote();
        loadBackground(note.getCoverId(), note.getCoverPath());
        ThreadPools.getIoExecutor().execute(new Runnable() {
            @Override
            public void run() {
                if (uris != null) {
                    List<VideoEntity> videos = new ArrayList<>(uris.size());
                    for (Uri uri : uris) {
                        VideoEntity entity = VideoImporter.importVideo(getApplicationContext(), uri);
                        if (entity != null) {
                            videos.add(entity);
                        }
                    }
                    if (!videos.isEmpty()) {
                        List<DataEntity> list = EditorContentFactory.createVideoList(videos);
                        note.setData(NoteRawJsonUtil.toJson(list));
                    }
                }
                runOnUiThread(() -> bindNote(note, intent, true));
            }
        });
    }

    /**
     * Fills in the app's default typeface when the note has none. It then binds a copy as
     * currentNote, so edits land on the copy and the passed object stays as loaded.
     */
    final void bindNote(Note note, Intent intent, boolean isCreate) {
        if (note.getTypeface() == null) {
            note.setTypeface(FontManager.getInstance().getTypeface());
        }
        showNote(note, note.copy(), intent, isCreate);
    }

    /**
     * Binding step shared by every load path and by state restore, where intent is null. It swaps
     * both notes and refreshes the header, reminder, label panel and background. With an intent it
     * applies create or edit extras. Finally it loads the data into the editor and may enter
     * search mode.
     */
    private void showNote(Note originalNote, Note note, Intent intent, boolean isCreate) {
        Logger2.log("myout", "note = " + note + ", isCreate = " + isCreate);
        this.originalNote = originalNote;
        this.currentNote = note;
        saveHelper.setNotes(note, originalNote);
        noteInfoBar.updateCreateTime(note);
        noteInfoBar.onStyleChanged(0);
        noteInfoBar.updateLockFlag(note);
        noteInfoBar.updatePinFlag(note);
        reminderPanel.showReminder(note.getAlertDate());
        labelPanel.loadLabels(note);
        // The background dialog is reset to its first tab for the newly bound note.
        NoteBgDialog.setPendingTab(0);
        NoteBackground background = loadBackground(currentNote.getCoverId(), currentNote.getCoverPath());
        // Only an existing note opened from an intent with a built-in background triggers
        // ResourceFetcher. The callback repaints only if the downloaded path still matches the
        // note's cover.
        if (!isCreate && intent != null && background != null) {
            ResourceFetcher.fetch(background, this::onBackgroundDownloaded);
        }
        // Both focus flags are cleared so no request from the previous note carries over.
        pendingFocus = false;
        refocusOnRestart = false;
        if (intent != null) {
            boolean focusHandled;
            if (isCreate) {
                // createMode 3 opens the insert menu, or goes straight to the camera when launched
                // from a shortcut. Either way the generic pendingFocus request below is skipped.
                if (intent.getIntExtra("createMode", 1) == 3) {
                    if (intent.getBooleanExtra("fromShortcut", false)) {
                        // No row holds the cursor while the note is bound: the photo goes under the title.
                        editor.resetCursorInfo();
                        AppUtils.openCamera(this, REQUEST_CODE_OPEN_CAMERA);
                    } else {
                        NoteDialogs.showInsertMenuDialog(this, new NoteDialogs.ItemChooser() {
                            @Override
                            public void onChoose(int which, boolean restoreFocus) {
                                // A value of -1 only restores editor focus; any other choice is
                                // passed on to this activity's onChoose.
                                if (which == -1) {
                                    editor.restoreFocus(true);
                                    return;
                                }
                                NoteEditActivity.this.onChoose(which, restoreFocus);
                            }
                        }, true);
                    }
                    focusHandled = true;
                } else {
                    focusHandled = false;
                }
                // openRecordOnCreate saves and clears editor focus before showing the recorder,
                // and the dismiss listener gives focus back.
                if (intent.getBooleanExtra("openRecordOnCreate", false)) {
                    editor.saveAndClearFocus(true);
                    BaseDialog recordDialog = new RecordDialog();
                    recordDialog.setOnDismissListener(dialogInterface -> editor.restoreFocus(true));
                    recordDialog.show(getSupportFragmentManager(), "DialogRecord");
                    focusHandled = true;
                }
            } else {
                // Existing notes may carry reminder and send_as_picture extras. The picture is
                // sent 1500 ms later through the main thread handler.
                handleReminderIntent(intent, note);
                if (intent.getBooleanExtra("send_as_picture", false)) {
                    MainThreadHandler.getInstance().postDelayed(
                            () -> SendHelper.sendAsPicture(this, editor, currentNote), 1500L);
                }
                focusHandled = false;
            }
            // An unsaved note (id 0) with no menu or recorder opened gets the keyboard on the next
            // focus gain through pendingFocus.
            if (!focusHandled && currentNote.getId() == 0L) {
                pendingFocus = true;
            }
        }
        Typeface typeface = currentNote.getTypeface();
        // When the typeface is the platform default, the stored font name is set to system, so the
        // name matches what the editor shows.
        if (typeface == Typeface.DEFAULT && !"system".equals(currentNote.getFontName())) {
            currentNote.setFontName("system");
        }
        inputStyleLayout.search(currentNote.getFontName());
        editor.setTypeface(typeface);
        // Only an intent-driven bind of a note with a positive id passes true to setText; a
        // restore (null intent) passes false.
        boolean existingNote = intent != null && note.getId() > 0L;
        // Read mode is turned off only for intent-driven loads; a restore keeps whatever mode
        // editor.restoreState brought back.
        if (intent != null) {
            editor.setReadMode(false, false);
            updateBottomVisibility();
        }
        editor.setText(currentNote.getData(), existingNote);
        if (!isCreate && intent != null) {
            final String keyWord = intent.getStringExtra("searchKeyWord");
            // skipNextSearch makes the watcher skip setPlaceholderText for this programmatic
            // setText. The search is instead posted 500 ms later with the same keyword.
            if (!StringUtils.isBlank(keyWord)) {
                setSearchMode(true, false);
                skipNextSearch = true;
                searchEditText.setText(keyWord);
                searchEditText.setSelection(keyWord.length());
                MainThreadHandler.getInstance().postDelayed(() -> editor.setPlaceholderText(keyWord), 500L);
            }
        }
        showLoading(false);
    }

    /**
     * Callable from any thread. Off the main thread it reposts itself to the main handler and
     * applies the visibility there.
     */
    public void showLoading(final boolean show) {
        if (ThreadPools.isMainThread()) {
            loadingBar.setVisibility(show ? View.VISIBLE : View.GONE);
        } else {
            MainThreadHandler.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    showLoading(show);
                }
            });
        }
    }

    /**
     * Applies a built-in background. It records it as the last cover, clears any custom path on
     * currentNote, and sets text and title colors. The main layer then comes from a local image
     * file, else a color resource, else nothing. A content resource adds a rounded frame, and a
     * preview path loads the material layer.
     */
    private void applyBackground(NoteBackground background) {
        AppSettings.getInstance().setLastCoverId(background.getId());
        currentNote.setCoverId(background.getId());
        currentNote.setCoverPath("");

        applyTextColor(background.getTextColor());

        titleLayout.setBackgroundColor(background.getTintColor());

        // The resolved path is checked on disk; a background whose image file is absent falls back
        // to its color resource.
        String mainPath = ResourceUpdater.resolveUrl(background.getMainPath());
        if (FileUtils.exists(mainPath)) {
            ImageLoader.loadBackground(mainBgImage, mainPath);
        } else if (background.getBgColor() != 0) {
            mainBgImage.setImageResource(background.getBgColor());
            // Group type 8 keeps the resource drawable and squares its corners when it is a
            // GradientDrawable. Other groups replace it with a flat ColorDrawable of that color.
            if (background.getGroupType() == 8) {
                mainBgImage.setImageResource(background.getBgColor());
                Drawable drawable = mainBgImage.getDrawable();
                if (drawable instanceof GradientDrawable) {
                    ((GradientDrawable) drawable).setCornerRadius(0);
                }
            } else {
                mainBgImage.setImageDrawable(new ColorDrawable(getResources().getColor(background.getBgColor())));
            }
        } else {
            mainBgImage.setImageDrawable(null);
        }
        String subPath = ResourceUpdater.resolveUrl(background.getSubPath());
        if (FileUtils.exists(subPath)) {
            ImageLoader.loadImage(mainBgSubImage, subPath);
        } else {
            mainBgSubImage.setImageDrawable(null);
        }
        if (background.getContentRes() != 0) {
            frameBgView.setBackgroundResource(background.getContentRes());
            Drawable drawable = frameBgView.getBackground();
            if (drawable != null) {
                NoteUtils.applyCornerRadius(drawable,
                        getResources().getDimension(R.dimen.wallpaper_frame_radius));
            }
            editorLayout.setPadding(0, 0, 0, DensityUtils.dp2px(this, 8));
        } else {
            frameBgView.setBackground(null);
            editorLayout.setPadding(0, 0, 0, 0);
        }
        if (!TextUtils.isEmpty(background.getPreviewPath())) {
            String materialPath = ResourceUpdater.resolveUrl(background.getPreviewPath());
            ImageLoader.loadImage(materialBgImage, materialPath);
        } else {
            materialBgImage.setImageDrawable(null);
        }
    }

    /**
     * A user-driven toggle always asks for the keyboard; showNote calls setSearchMode directly
     * with false.
     */
    private void showSearch(boolean search) {
        setSearchMode(search, true);
    }

    /**
     * Leaving search clears the keyword and, if the box had focus, hides the keyboard after 230
     * ms. Entering search focuses the box and optionally shows the keyboard after the same delay.
     * hasFocus is read before the layouts change visibility.
     */
    private void setSearchMode(boolean search, final boolean showKeyboard) {
        final boolean hasFocus = searchEditText.hasFocus();
        searchTitleLayout.setVisibility(search ? View.VISIBLE : View.GONE);
        normalTitleLayout.setVisibility(search ? View.GONE : View.VISIBLE);
        updateBottomVisibility();
        if (!search) {
            saveButton.setImageResource(R.drawable.vector_menu_save);
            // skipNextSearch is cleared before setText(""), so the empty keyword reaches
            // editor.setPlaceholderText through the watcher.
            skipNextSearch = false;
            searchEditText.setText("");
            if (hasFocus) {
                searchEditText.clearFocus();
                searchEditText.postDelayed(new Runnable() {
                    public void run() {
                        KeyboardUtil.hide(searchEditText, NoteEditActivity.this);
                    }
                }, 230);
            }
        } else {
            saveButton.setImageResource(R.drawable.vector_back);
            searchEditText.requestFocus();
            if (showKeyboard) {
                final EditText editText = searchEditText;
                searchEditText.postDelayed(new Runnable() {
                    public void run() {
                        KeyboardUtil.show(editText, NoteEditActivity.this);
                    }
                }, 230);
            }
        }
    }

    /**
     * openOnAddReminder cancels the notification whose id is the note id cast to int; the cast
     * keeps only the low 32 bits. It then dismisses any reminder dialog under the same tag and
     * opens a fresh one.
     */
    private void handleReminderIntent(Intent intent, Note note) {
        if (intent.getBooleanExtra("openOnAddReminder", false)) {
            NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            manager.cancel((int) note.getId());
            DialogHelper.dismissDialog(this, "DialogReminder");
            ReminderDialog.newInstanceForNote(currentNote).show(getSupportFragmentManager(), "DialogReminder");
        }
    }

    /**
     * Status icons are dark unless the text color is exactly white. While the keyboard area shows,
     * navigation icons follow the theme (dark on a light theme) and the bar takes keyboardColor.
     * Otherwise they match the status icons and the color becomes 0. For example, text 0xDE000000
     * with no keyboard gives dark icons on both bars.
     */
    private void updateSystemBars(int textColor, boolean keyboard, int keyboardColor) {
        boolean darkStatusIcons = textColor != Color.WHITE;
        boolean darkNavigationIcons;
        if (keyboard) {
            darkNavigationIcons = !ThemeManager.getInstance().getCurrentTheme().isDark();
        } else {
            darkNavigationIcons = darkStatusIcons;
            keyboardColor = 0;
        }
        StatusBarHelper.setBarStyle(this, darkStatusIcons, 0, darkNavigationIcons, keyboardColor);
        // From API 35 the root layout paints the navigation bar color itself.
        if (Build.VERSION.SDK_INT >= 35) {
            rootLayout.setNavigationBarColor(keyboardColor);
        }
    }

    /**
     * Tries the built-in id first. An unknown id falls back to coverPath, and changeBackground
     * uses the default material if that file is missing. Returns null for anything but a built-in
     * background, which showNote relies on to skip the download.
     */
    private NoteBackground loadBackground(int coverId, String coverPath) {
        NoteBackground background = NoteBackground.findById(coverId);
        if (background != null) {
            changeBackground(background, null, false);
            return background;
        } else {
            changeBackground(null, coverPath, false);
            return background;
        }
    }

    /**
     * Re-enables all three buttons and selects only the one matching alignment; any other
     * alignment value leaves none selected.
     */
    private void updateAlignButtons(TextAlignment alignment) {
        alignLeftButton.setEnabled(true);
        alignCenterButton.setEnabled(true);
        alignRightButton.setEnabled(true);
        alignLeftButton.setSelected(alignment == TextAlignment.ALIGN_LEFT);
        alignCenterButton.setSelected(alignment == TextAlignment.ALIGN_CENTER);
        alignRightButton.setSelected(alignment == TextAlignment.ALIGN_RIGHT);
    }

    private void clearTypefaceSelection() {
        typefaceButton.setSelected(false);
    }

    /**
     * Maps an insert-menu string id to the matching edit action. An unknown id does nothing except
     * set refocusOnRestart.
     */
    @Override
    public void onChoose(int which, boolean restoreFocus) {
        refocusOnRestart = restoreFocus;
        if (which == R.string.take_photo) {
            handleEditAction(R.id.add_camera, null);
        } else if (which == R.string.choose_from_gallery) {
            handleEditAction(R.id.add_image, null);
        } else if (which == R.string.insert_video) {
            handleEditAction(R.id.add_video, null);
        } else if (which == R.string.insert_files) {
            handleEditAction(R.id.add_file, null);
        }
    }

    private boolean isTypefaceSelected() {
        return typefaceButton.isSelected();
    }

    /**
     * Starts MainActivity when it is not running, or when the previous activity is one of the
     * widget setup screens. It then ends this activity through AndroidUtil.end.
     */
    private void finishEditor() {
        if (!MainActivity.isActive) {
            startActivity(new Intent(this, MainActivity.class));
        } else {
            Activity activity = AppUtils.getPreviousActivity();
            if (activity instanceof WidgetLabelSelectActivity ||
                    activity instanceof WidgetLabelSettingsActivity ||
                    activity instanceof WidgetNoteSelectActivity ||
                    activity instanceof WidgetNoteSettingsActivity) {
                startActivity(new Intent(this, MainActivity.class));
            }
        }
        AndroidUtil.end(this);
    }

    /**
     * Wires views and helpers in dependency order. The editor must exist before NoteSaveHelper and
     * ClipboardPanel, and saveHelper before loadIntent or showNote, which both call it. The window
     * neither resizes for the keyboard nor shows it at start; onKeyboardChanged sizes the style
     * panel instead.
     */
    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING
                | WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        StatusBarHelper.setStatusBarSpace(view.findViewById(R.id.status_bar_space));
        StatusBarHelper.setTranslucent(this, true, true);
        rootLayout = (EditTranslucentBarLinearLayout) view.findViewById(R.id.root_layout);
        View viewTitle = view.findViewById(R.id.title_layout);
        normalTitleLayout = viewTitle.findViewById(R.id.layout_title_normal);
        searchTitleLayout = viewTitle.findViewById(R.id.layout_title_search);
        searchTitleLayout.setVisibility(View.GONE);
        searchEditText = (EditText) searchTitleLayout.findViewById(R.id.search_edittext);
        searchResultLayout = searchTitleLayout.findViewById(R.id.search_result_layout);
        searchResultLayout.setVisibility(View.GONE);
        searchCountText = (TextView) searchResultLayout.findViewById(R.id.search_count);
        searchPreviousButton = (ImageView) searchResultLayout.findViewById(R.id.search_previous);
        searchNextButton = (ImageView) searchResultLayout.findViewById(R.id.search_next);
        searchPreviousButton.setOnClickListener(this);
        searchNextButton.setOnClickListener(this);
        searchResultLayout.findViewById(R.id.search_clear).setOnClickListener(this);
        // Alpha 77 of 255 gives the theme color at about 30% for selected text.
        searchEditText.setHighlightColor(ColorUtils.setAlphaComponent(getResources().getColor(R.color.color_theme), 77));
        searchEditText.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                String content = "";
                if (s != null) {
                    content = s.toString();
                }
                searchResultLayout.setVisibility(StringUtils.isEmpty(content) ? View.GONE : View.VISIBLE);
                // A programmatic setText with skipNextSearch set consumes the flag and skips
                // exactly one search; later edits search normally.
                if (!skipNextSearch) {
                    editor.setPlaceholderText(content);
                    return;
                }
                skipNextSearch = false;
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Emoji in the newly changed range, from start to start + count, are converted to
                // spans as the user types.
                EmojiSpanner.getInstance().replaceEmojisInRange(NoteEditActivity.this, s, start, start + count);
            }
        });
        // Returning true for the search key consumes it; searching already happens on every text
        // change.
        searchEditText.setOnEditorActionListener((textView, actionId, event) -> actionId == EditorInfo.IME_ACTION_SEARCH);
        searchEditText.setOnFocusChangeListener((v, hasFocus) -> {
            RichEditorController richEditor = editor;
            if (richEditor != null) {
                richEditor.onSearchFocusChanged();
            }
        });
        saveButton = (ImageView) viewTitle.findViewById(R.id.menu_save);
        undoButton = (ImageView) normalTitleLayout.findViewById(R.id.do_undo);
        redoButton = (ImageView) normalTitleLayout.findViewById(R.id.do_redo);
        backgroundButton = (ImageView) normalTitleLayout.findViewById(R.id.open_background);
        moreButton = (ImageView) normalTitleLayout.findViewById(R.id.menu_more);
        saveButton.setOnClickListener(this);
        undoButton.setOnClickListener(this);
        redoButton.setOnClickListener(this);
        backgroundButton.setOnClickListener(this);
        moreButton.setOnClickListener(this);
        // Undo and redo start hidden until the editor reports visible through onStyleChanged.
        undoButton.setVisibility(View.GONE);
        redoButton.setVisibility(View.GONE);
        noteInfoBar = new NoteInfoBar(this, view.findViewById(R.id.note_edit_head));
        titleLayout = viewTitle;
        mainBgImage = (ImageView) view.findViewById(R.id.main_bg);
        mainBgSubImage = (ImageView) view.findViewById(R.id.main_bg_sub);
        View rootView = view.findViewById(R.id.editor_root);
        editorLayout = rootView.findViewById(R.id.editor_layout);
        frameBgView = editorLayout.findViewById(R.id.frame_bg);
        materialBgImage = (ImageView) editorLayout.findViewById(R.id.material_bg);
        RichTextEditorLayout richTextEditorLayout = (RichTextEditorLayout) editorLayout.findViewById(R.id.richTextEditorLayout);

        reminderPanel = new ReminderPanel(this, rootLayout);

        labelPanel = new LabelPanel(this, richTextEditorLayout);
        bottomLayout = (EditBottomLinearLayout) rootView.findViewById(R.id.bottom_layout);
        bannerLayout = bottomLayout.findViewById(R.id.editor_banner_layout);
        bannerNormalLayout = bannerLayout.findViewById(R.id.editor_banner_child_normal);
        bannerNormalChild = bannerNormalLayout.findViewById(R.id.editor_banner_child_normal_child);
        textStyleLayout = (TextStyleOutSideLayout) bannerLayout.findViewById(R.id.editor_banner_child_text_style);
        textColorLayout = (TextColorLayout) bannerLayout.findViewById(R.id.editor_banner_child_text_color);
        textStyleLayout.setActivity(this);
        textColorLayout.setActivity(this);
        textColorLayout.setTextStyleOutSideLayout(textStyleLayout);
        ImageView orderCheck = (ImageView) bannerNormalLayout.findViewById(R.id.list_for_check);
        ImageView orderPoint = (ImageView) bannerNormalLayout.findViewById(R.id.list_for_point);
        ImageView orderNumber = (ImageView) bannerNormalLayout.findViewById(R.id.list_for_number);
        ImageView addFile = (ImageView) bannerNormalLayout.findViewById(R.id.add_attachment);
        ImageView addLine = (ImageView) bannerNormalLayout.findViewById(R.id.add_doodle);
        ImageView addHr = (ImageView) bannerNormalLayout.findViewById(R.id.add_divider);
        ImageView editEmoji = (ImageView) bannerNormalLayout.findViewById(R.id.edit_emo);
        typefaceButton = (ImageView) bannerNormalLayout.findViewById(R.id.edit_typeface);
        alignLeftButton = (ImageView) bannerNormalLayout.findViewById(R.id.align_left);
        alignCenterButton = (ImageView) bannerNormalLayout.findViewById(R.id.align_center);
        alignRightButton = (ImageView) bannerNormalLayout.findViewById(R.id.align_right);
        addIndentButton = (ImageView) bannerNormalLayout.findViewById(R.id.add_indent);
        removeIndentButton = (ImageView) bannerNormalLayout.findViewById(R.id.remove_indent);
        addLinksButton = (ImageView) bannerNormalLayout.findViewById(R.id.add_links);
        bannerNormalLayout.findViewById(R.id.add_record).setOnClickListener(this);
        orderCheck.setOnClickListener(this);
        orderPoint.setOnClickListener(this);
        orderNumber.setOnClickListener(this);
        addFile.setOnClickListener(this);
        addLine.setOnClickListener(this);
        addHr.setOnClickListener(this);
        editEmoji.setOnClickListener(this);
        typefaceButton.setOnClickListener(this);
        alignLeftButton.setOnClickListener(this);
        alignCenterButton.setOnClickListener(this);
        alignRightButton.setOnClickListener(this);
        addIndentButton.setOnClickListener(this);
        removeIndentButton.setOnClickListener(this);
        addLinksButton.setOnClickListener(this);
        inputStyleLayout = (InputStyleLayout) bottomLayout.findViewById(R.id.input_style_layout);
        inputStyleLayout.setActivity(this);
        loadingBar = (MessageProgressBar) view.findViewById(R.id.loading);
        loadingBar.setProgressColor(getResources().getColor(R.color.color_theme));
        countDownText = (TextView) view.findViewById(R.id.count_down_text);
        // The bottom bar becomes the editor's anchor view, and this activity receives the editor's
        // state callbacks.
        editor = new RichTextEditor(this, richTextEditorLayout);
        editor.setAnchorView(bottomLayout);
        editor.setStateListener(this);
        keyboardPopup = new KeyboardPopup(this);
        keyboardPopup.addListener(this);
        view.postDelayed(() -> keyboardPopup.showPopup(), 300);
        // When the bottom bar resizes while the keyboard is up, the editor scrolls with respect to
        // the bar so it stays in view.
        bottomLayout.setOnSizeChangedListener(new EditBottomLinearLayout.OnSizeChangedListener() {
            @Override
            public void onSizeChanged(EditBottomLinearLayout layout) {
                if (layout.getHeight() > 0 && keyboardPopup.isKeyboardShown()) {
                    editor.scrollToView(layout);
                }
            }
        });
        clipboardPanel = new ClipboardPanel(this, editor, rootView);
        saveStateText = (TextView) rootView.findViewById(R.id.save_state);
        // Save states: 0 shows the label with "saving", 1 switches the text to "saved", and 2
        // hides it. Other values change nothing.
        saveHelper = new NoteSaveHelper(this, editor, new NoteSaveHelper.OnSaveStateListener() {
            @Override
            public void onStateChanged(int state) {
                if (saveStateText != null) {
                    if (state == 0) {
                        saveStateText.setVisibility(View.VISIBLE);
                        saveStateText.setText(R.string.saving);
                    } else if (state == 1) {
                        saveStateText.setText(R.string.saved);
                    } else if (state == 2) {
                        saveStateText.setVisibility(View.GONE);
                    }
                }
            }
        });
        // saveHelper is the editor's callback, so editor changes reach the save logic directly.
        editor.setCallback(saveHelper);
        editor.restoreState(savedInstanceState);
        updateBottomVisibility();

        // Both cached notes are fetched before deciding. A restore needs a saved bundle and two
        // Note objects; otherwise the activity loads from its launch intent.
        Object cachedOriginal = CacheStore.get(CACHE_NOTE_ORIGINAL_KEY, true);
        Object cachedNote = CacheStore.get(CACHE_NOTE_KEY, true);
        if (savedInstanceState != null && cachedNote instanceof Note
                && cachedOriginal instanceof Note) {
            Logger2.log("myout", "Load Mode: restore");
            clipboardPanel.setPendingCheck(false);
            // A null intent makes showNote skip every intent extra and leave focus requests and
            // read mode alone.
            showNote((Note) cachedOriginal, (Note) cachedNote, null, false);
            return;
        }
        Logger2.log("myout", "Load Mode: initialize");
        clipboardPanel.setPendingCheck(true);
        loadIntent(getIntent());
    }

    /**
     * Action 0 trashes, 1 archives, 2 unarchives, and every value then saves. Only trashing locks
     * saveHelper, forces the save with true, and closes the editor when it reports back. Archive
     * and unarchive keep editing.
     */
    public void onNoteAction(int action) {
        if (action == 0) {
            currentNote.setTrashDate(System.currentTimeMillis());
            // Trashing also refreshes widgets showing this note and broadcasts a widget update.
            WidgetUtils.refreshWidgetsForNoteAndPrune(this, currentNote, true);
            NoteWidgetIntents.sendWidgetUpdate(this);
            ToastUtils.show(this, R.string.delete_success);
        } else if (action == 1) {
            currentNote.setArchiveDate(System.currentTimeMillis());
            ToastUtils.show(this, R.string.archive_successfully);
        } else if (action == 2) {
            currentNote.setArchiveDate(0);
            ToastUtils.show(this, R.string.unarchive_successfully);
        }
        saveHelper.setLocked(action == 0);
        saveHelper.save(saveHelper.isLocked(), new NoteSaveHelper.OnSaveFinishedCallback() {
            @Override
            public void onResult(int result) {
                if (saveHelper.isLocked()) {
                    finishEditor();
                }
            }
        });
    }

    /**
     * Handles bottom-bar and insert actions by view id. It returns true for ids it owns so onClick
     * stops, and false otherwise. Inserts that leave the screen first call
     * editor.saveCursorPosition and proceed only when it returns true.
     */
    public boolean handleEditAction(int id, View view) {
        if (id == R.id.add_record) {
            // ClickThrottle.allow() drops rapid repeat taps; a dropped tap still returns true, so
            // it counts as handled.
            if (ClickThrottle.allow()) {
                editor.dismissStylePanel();
                dismissInputStyle();
                if (editor.saveCursorPosition()) {
                    new RecordDialog().show(getSupportFragmentManager(), "DialogRecord");
                }
            }
            return true;
        }
        if (id == R.id.add_attachment) {
            if (ClickThrottle.allow()) {
                dismissInputStyle();
                NoteDialogs.showInsertMenuDialog(this, this, false);
            }
            return true;
        }
        if (id == R.id.add_doodle) {
            if (ClickThrottle.allow()) {
                dismissInputStyle();
                openDoodle(null);
            }
            return true;
        }
        if (id == R.id.add_camera) {
            if (editor.saveCursorPosition()) {
                AppUtils.openCamera(this, REQUEST_CODE_OPEN_CAMERA);
            }
            return true;
        }
        if (id == R.id.add_image) {
            // Gallery and video pickers wait for runAfterPermissionGrantAlt, while the camera and
            // file picker start at once.
            runAfterPermissionGrantAlt(new Runnable() {
                @Override
                public void run() {
                    if (editor.saveCursorPosition()) {
                        MediaPickerActivity.start(NoteEditActivity.this, 1, true, REQUEST_CODE_MEDIA_SELECT);
                    }
                }
            });
            return true;
        }
        if (id == R.id.add_video) {
            runAfterPermissionGrantAlt(new Runnable() {
                @Override
                public void run() {
                    if (editor.saveCursorPosition()) {
                        MediaPickerActivity.start(NoteEditActivity.this, 2, false, REQUEST_CODE_OPEN_VIDEO);
                    }
                }
            });
            return true;
        }
        if (id == R.id.add_file) {
            if (editor.saveCursorPosition()) {
                AppUtils.pickContent(this, "*/*", REQUEST_CODE_OPEN_FILE);
            }
            return true;
        }
        if (id == R.id.list_for_check) {
            editor.toggleCheckList();
            return true;
        }
        if (id == R.id.list_for_point) {
            editor.applyStyle(ListType.POINT);
            return true;
        }
        if (id == R.id.list_for_number) {
            editor.applyStyle(ListType.NUMBER);
            return true;
        }
        if (id == R.id.add_indent) {
            editor.requestFocusMode(true);
            return true;
        }
        if (id == R.id.remove_indent) {
            editor.requestFocusMode(false);
            return true;
        }
        // The buttons update only when the editor accepts the alignment, so a rejected change
        // keeps the old selection.
        if (id == R.id.align_left) {
            TextAlignment alignment = TextAlignment.ALIGN_LEFT;
            if (editor.setParagraphAlign(alignment)) {
                updateAlignButtons(alignment);
            }
            return true;
        }
        if (id == R.id.align_center) {
            TextAlignment alignment = TextAlignment.ALIGN_CENTER;
            if (editor.setParagraphAlign(alignment)) {
                updateAlignButtons(alignment);
            }
            return true;
        }
        if (id == R.id.align_right) {
            TextAlignment alignment = TextAlignment.ALIGN_RIGHT;
            if (editor.setParagraphAlign(alignment)) {
                updateAlignButtons(alignment);
            }
            return true;
        }
        if (id == R.id.add_links) {
            if (ClickThrottle.allow()) {
                dismissInputStyle();
                InsertLinkDialog.newInstance().show(getSupportFragmentManager(), "DialogInsertLinks");
            }
            return true;
        }
        if (id == R.id.add_divider) {
            editor.insertDivider();
            return true;
        }
        return false;
    }

    /**
     * Recolors the system bars with the panel's background color. The material layer hides while
     * keyboard is true, and the manual typeface selection is dropped when it is false.
     */
    public void onInputStyleVisibilityChanged(InputStyleLayout layout, boolean keyboard) {
        updateSystemBars(editor.getTextColor(), keyboard, layout.getBackgroundColor());
        materialBgImage.setVisibility(keyboard ? View.GONE : View.VISIBLE);
        if (!keyboard) {
            clearTypefaceSelection();
        }
    }

    /**
     * Handles title-bar, search and more-menu actions, returning false for ids it does not own so
     * onClick can try handleEditAction. Actions that need a stored note first save without
     * closing. They proceed only when the result is neither 0 nor 3; those two results show
     * note_all_list_empty.
     */
    public boolean handleMenuAction(int id, View view) {
        if (id == R.id.open_search) {
            // With an editor field focused, search opens 200 ms later instead of at once.
            if (editor.hasFocusedEditor()) {
                MainThreadHandler.getInstance().postDelayed(new Runnable() {
                    public void run() {
                        showSearch(true);
                    }
                }, 200);
            } else {
                showSearch(true);
            }
            return true;
        }
        if (id == R.id.search_previous) {
            editor.onResume();
            return true;
        }
        if (id == R.id.search_next) {
            editor.onPause();
            return true;
        }
        if (id == R.id.search_clear) {
            searchEditText.setText("");
            return true;
        }
        if (id == R.id.do_redo) {
            editor.redo();
            return true;
        }
        if (id == R.id.do_undo) {
            editor.undo();
            return true;
        }
        if (id == R.id.edit_label) {
            saveHelper.save(false, new NoteSaveHelper.OnSaveFinishedCallback() {
                @Override
                public void onResult(int result) {
                    if (result != 0 && result != 3) {
                        // Archived notes cannot change labels here; a tip is shown instead of the
                        // label picker.
                        if (currentNote.getArchiveDate() > 0) {
                            ToastUtils.show(NoteEditActivity.this, R.string.unarchive_note_tips);
                        } else {
                            LabelSelectActivity.open(NoteEditActivity.this, currentNote, REQUEST_CODE_LABEL_SELECT);
                        }
                    } else {
                        ToastUtils.show(NoteEditActivity.this, R.string.note_all_list_empty);
                    }
                }
            });
            return true;
        }
        if (id == R.id.add_reminder) {
            saveHelper.save(false, new NoteSaveHelper.OnSaveFinishedCallback() {
                @Override
                public void onResult(int result) {
                    if (result != 0 && result != 3) {
                        ReminderDialog.newInstanceForNote(currentNote).show(getSupportFragmentManager(), "DialogReminder");
                    } else {
                        ToastUtils.show(NoteEditActivity.this, R.string.note_all_list_empty);
                    }
                }
            });
            return true;
        }
        if (id == R.id.copy_note) {
            saveHelper.save(false, new NoteSaveHelper.OnSaveFinishedCallback() {
                @Override
                public void onResult(int result) {
                    if (result != 0 && result != 3) {
                        NoteUtils.copyNoteAsync(NoteEditActivity.this, currentNote, false, note -> {
                            currentNote.copy(note);
                            originalNote.copy(note);
                        });
                    } else {
                        ToastUtils.show(NoteEditActivity.this, R.string.note_all_list_empty);
                    }
                }
            });
            return true;
        }
        if (id == R.id.add_shortcut) {
            saveHelper.save(false, new NoteSaveHelper.OnSaveFinishedCallback() {
                @Override
                public void onResult(int result) {
                    if (result != 0 && result != 3) {
                        NoteChangeNotifier.addNoteToHomeScreen(NoteEditActivity.this, currentNote);
                    } else {
                        ToastUtils.show(NoteEditActivity.this, R.string.note_all_list_empty);
                    }
                }
            });
            return true;
        }
        if (id == R.id.open_background) {
            dismissInputStyle();
            NoteBgDialog.newInstanceWithNote(currentNote).show(getSupportFragmentManager(), "DialogNoteBg");
            return true;
        }
        if (id == R.id.open_details) {
            if (ClickThrottle.allow()) {
                DetailDialog.newInstance(currentNote, editor.getWordInfo()).show(getSupportFragmentManager(), "DialogDetails");
            }
            return true;
        }
        // Delete opens the note action dialog with action 0 straight away, without the save that
        // archive goes through.
        if (id == R.id.delete_note) {
            NoteDialogs.showNoteActionDialog(this, 0);
            return true;
        }
        if (id == R.id.archive_note) {
            saveHelper.save(false, new NoteSaveHelper.OnSaveFinishedCallback() {
                @Override
                public void onResult(int result) {
                    // An already archived note gets action 2 and any other note gets 1, matching
                    // onNoteAction's unarchive and archive branches.
                    if (result != 0 && result != 3) {
                        if (currentNote.getArchiveDate() > 0) {
                            NoteDialogs.showNoteActionDialog(NoteEditActivity.this, 2);
                        } else {
                            NoteDialogs.showNoteActionDialog(NoteEditActivity.this, 1);
                        }
                    } else {
                        ToastUtils.show(NoteEditActivity.this, R.string.note_all_list_empty);
                    }
                }
            });
            return true;
        }
        // Favorite and pin toggle between 0 and the current time. They only change currentNote; no
        // save is triggered here.
        if (id == R.id.favorite_note) {
            currentNote.setFavoriteDate(currentNote.getFavoriteDate() > 0 ? 0 : System.currentTimeMillis());
            ToastUtils.show(this, currentNote.getFavoriteDate() > 0 ? R.string.favorite_successfully : R.string.cancel_favorite);
            return true;
        }
        if (id == R.id.pin_note) {
            if (currentNote.getPinDate() > 0) {
                currentNote.setPinDate(0);
                ToastUtils.show(this, R.string.unpinned_successfully);
            } else {
                currentNote.setPinDate(System.currentTimeMillis());
                ToastUtils.show(this, R.string.pinned_successfully);
            }
            noteInfoBar.updatePinFlag(currentNote);
            return true;
        }
        // Locking needs a password. Without one, LockVerifyActivity opens and the
        // REQUEST_CODE_NOTE_SET_PWD result sets the lock. Lock and unlock through this menu are
        // also copied into originalNote.
        if (id == R.id.lock_note) {
            if (currentNote.getLockDate() > 0) {
                currentNote.setLockDate(0);
                originalNote.setLockDate(0);
                ToastUtils.show(this, R.string.unlocked_successfully);
            } else {
                if (!WallpaperPrefs.isPasswordSet()) {
                    LockVerifyActivity.start(this, REQUEST_CODE_NOTE_SET_PWD);
                } else {
                    currentNote.setLockDate(System.currentTimeMillis());
                    originalNote.setLockDate(currentNote.getLockDate());
                    ToastUtils.show(this, R.string.locked_successfully);
                }
            }
            noteInfoBar.updateLockFlag(currentNote);
            return true;
        }
        if (id == R.id.read_mode) {
            // Toggling read mode also hides or shows the bottom bar through
            // updateBottomVisibility.
            editor.setReadModeWithRefresh(!editor.isReadMode());
            updateBottomVisibility();
            ToastUtils.show(this, editor.isReadMode() ? R.string.reading_tips_on : R.string.reading_tips_off);
            return true;
        }
        if (id == R.id.add_widget) {
            saveHelper.save(false, new NoteSaveHelper.OnSaveFinishedCallback() {
                @Override
                public void onResult(int result) {
                    if (result != 0 && result != 3) {
                        WidgetActivity.startWithNote(NoteEditActivity.this, currentNote.getId());
                    } else {
                        ToastUtils.show(NoteEditActivity.this, R.string.note_all_list_empty);
                    }
                }
            });
            return true;
        }
        if (id == R.id.open_send_menu) {
            if (ClickThrottle.allow()) {
                editor.hideKeyboard();
                dismissInputStyle();
                // Title and content are synced from the editor into currentNote. The image, video
                // and audio flags from the current entities are then passed to SendAsMenu.
                currentNote.setTitle(editor.getTitle());
                currentNote.setData(editor.getContentText());
                List<DataEntity> entities = editor.getEntities();
                boolean hasImage = EntityQueries.hasImage(entities, true);
                boolean hasVideo = EntityQueries.hasVideoFile(entities);
                boolean hasAudio = EntityQueries.hasAudio(entities);
                new SendAsMenu(this, hasImage, hasVideo, hasAudio).show(view);
            }
            return true;
        }
        if (id == R.id.menu_send_as_text) {
            SendHelper.sendAsText(this, editor.getEntities());
            return true;
        }
        if (id == R.id.menu_send_as_image) {
            SendHelper.sendAsImage(this, editor.getEntities());
            return true;
        }
        if (id == R.id.menu_send_as_video) {
            SendHelper.sendAsVideo(this, editor.getEntities());
            return true;
        }
        if (id == R.id.menu_send_as_audio) {
            SendHelper.sendAsAudio(this, editor.getEntities());
            return true;
        }
        if (id == R.id.menu_send_as_picture) {
            SendHelper.sendAsPicture(this, editor, currentNote);
            return true;
        }
        if (id == R.id.menu_send_as_pdf) {
            SendHelper.sendAsPdf(this, currentNote);
            return true;
        }
        if (id == R.id.open_export_menu) {
            // Export also syncs title and content into currentNote first, since the export
            // handlers read currentNote.
            currentNote.setTitle(editor.getTitle());
            currentNote.setData(editor.getContentText());
            new ExportMenu(this).show(view);
            return true;
        }
        if (id == R.id.menu_export_pdf) {
            ExportHelper.exportPdf(this, currentNote);
            return true;
        }
        if (id == R.id.menu_export_txt) {
            // Text export waits for runAfterPermissionGrantAlt; PDF and image exports start at
            // once.
            runAfterPermissionGrantAlt(new Runnable() {
                @Override
                public void run() {
                    ExportHelper.exportTxt(NoteEditActivity.this, editor, currentNote);
                }
            });
            return true;
        }
        if (id == R.id.menu_export_image) {
            ExportHelper.exportImage(this, editor, currentNote);
            return true;
        }
        return false;
    }

    /**
     * Editor callback: both buttons' visibility follows visible, and their enabled state follows
     * canUndo and canRedo.
     */
    @Override
    public void onStyleChanged(boolean canUndo, boolean canRedo, boolean visible) {
        undoButton.setVisibility(visible ? View.VISIBLE : View.GONE);
        redoButton.setVisibility(visible ? View.VISIBLE : View.GONE);
        undoButton.setEnabled(canUndo);
        redoButton.setEnabled(canRedo);
    }

    /**
     * Applies a built-in background when one is given. Otherwise an existing file at path becomes
     * a custom image with black text and cleared overlay layers; a missing file falls back to
     * MaterialCatalog.defaultMaterial. With save true an autosave follows.
     */
    public void changeBackground(NoteBackground background, String path, boolean save) {
        if (background != null) {
            applyBackground(background);
        } else {
            if (FileUtils.exists(path)) {
                // Cover id -1 together with the stored path records a custom image background on
                // the note.
                currentNote.setCoverId(-1);
                currentNote.setCoverPath(path != null ? path : "");
                applyTextColor(Color.BLACK);
                titleLayout.setBackgroundColor(Color.TRANSPARENT);
                frameBgView.setBackground(null);
                materialBgImage.setImageDrawable(null);
                mainBgSubImage.setImageDrawable(null);
                ImageLoader.loadCustomBackground(mainBgImage, path);
                editorLayout.setPadding(0, 0, 0, 0);
            } else {
                applyBackground(MaterialCatalog.defaultMaterial);
            }
        }
        if (save) {
            saveHelper.autoSave();
        }
    }

    /**
     * Only pure white switches the title icons to white with the light selector. Every other color
     * uses 0xDE000000, black at alpha 222 of 255 (about 87%), with the dark selector. The save
     * label uses the text color at alpha 127, about half.
     */
    private void applyTextColor(int textColor) {
        editor.setTextColor(textColor);
        int iconColor = textColor == Color.WHITE ? Color.WHITE : 0xDE000000;
        saveButton.setColorFilter(iconColor);
        saveButton.setBackgroundResource(textColor == Color.WHITE ? R.drawable.b_selector_image_bg_aw : R.drawable.b_selector_image_bg_ab);
        undoButton.setColorFilter(iconColor);
        undoButton.setBackgroundResource(textColor == Color.WHITE ? R.drawable.b_selector_image_bg_aw : R.drawable.b_selector_image_bg_ab);
        redoButton.setColorFilter(iconColor);
        redoButton.setBackgroundResource(textColor == Color.WHITE ? R.drawable.b_selector_image_bg_aw : R.drawable.b_selector_image_bg_ab);
        backgroundButton.setColorFilter(iconColor);
        backgroundButton.setBackgroundResource(textColor == Color.WHITE ? R.drawable.b_selector_image_bg_aw : R.drawable.b_selector_image_bg_ab);
        moreButton.setColorFilter(iconColor);
        moreButton.setBackgroundResource(textColor == Color.WHITE ? R.drawable.b_selector_image_bg_aw : R.drawable.b_selector_image_bg_ab);
        noteInfoBar.setTint(textColor);
        labelPanel.setLabelTextColor(textColor);
        reminderPanel.applyTheme(textColor);
        saveStateText.setTextColor(ColorUtils.setAlphaComponent(textColor, 127));
        updateSystemBars(textColor, inputStyleLayout.isShowing(), inputStyleLayout.getBackgroundColor());
    }

    /**
     * Read mode or search mode hides the bottom bar. If the style or color row was showing, the
     * banner is reset to the normal row so it reappears that way.
     */
    private void updateBottomVisibility() {
        boolean hideBottom = editor.isReadMode() || isSearchMode();
        bottomLayout.setVisibility(hideBottom ? View.GONE : View.VISIBLE);
        if (hideBottom && (ViewUtils.isVisible(textStyleLayout) || ViewUtils.isVisible(textColorLayout))) {
            AppUtils.setVisibility(textStyleLayout, View.GONE);
            AppUtils.setVisibility(textColorLayout, View.GONE);
            AppUtils.setVisibility(bannerNormalLayout, View.VISIBLE);
        }
    }

    /**
     * Values below 1 hide the text; for example, 0 hides it while 5 shows the tip with "5".
     */
    public void updateCountDown(int seconds) {
        if (countDownText != null) {
            countDownText.setText(getResources().getString(R.string.countdown_tip, "" + seconds));
            countDownText.setVisibility(seconds < 1 ? View.GONE : View.VISIBLE);
        }
    }

    public void insertLink(String link, int type) {
        editor.insertAudio(link, type);
    }

    public View getNoteRootView() {
        return rootLayout;
    }

    @Override
    public void onWordInfoChanged(WordInfo wordInfo) {
        noteInfoBar.onStyleChanged(wordInfo.getWordCount());
    }

    /**
     * Ignores downloads for any background other than the one currently on the note, such as after
     * the user switched backgrounds before the fetch ended.
     */
    public void onBackgroundDownloaded(String path) {
        NoteBackground background = NoteBackground.findById(currentNote.getCoverId());
        if (background != null && StringUtils.equals(ResourceUpdater.describeBackground(background), path)) {
            changeBackground(background, null, false);
        }
    }

    /**
     * Each view is null-checked, so a theme change arriving before initView assigns them is
     * harmless.
     */
    @Override
    public void onThemeChanged(Theme theme) {
        if (inputStyleLayout != null) {
            inputStyleLayout.applyTheme(theme);
        }
        int darkBottomBg = R.drawable.note_edit_bottom_bg_b;
        if (bannerNormalChild != null) {
            bannerNormalChild.setBackgroundResource(theme.isLightTheme() ? R.drawable.note_edit_bottom_bg
                    : R.drawable.note_edit_bottom_bg_b);
            ThemeManager.getInstance().applyTree(bannerNormalChild, theme, new ViewThemer() {
                @Override
                public boolean applyTo(Theme currentTheme, Object tag, View target) {
                    // Banner views tagged EditBannerBtn get a tint list. Normal is 0x8A000000 on
                    // light themes or 0xFFD2D2D3 on dark, selected is the theme link color, and
                    // pressed is black or white at alpha 0x40.
                    if ("EditBannerBtn".equals(tag)) {
                        int normalColor = currentTheme.isLightTheme() ? 0x8A000000 : 0xFFD2D2D3;
                        int selectedColor = currentTheme.getLinkColor();
                        int pressedColor = currentTheme.isLightTheme() ? 0x40000000 : 0x40FFFFFF;
                        if (target instanceof ImageView) {
                            ImageViewCompat.setImageTintList((ImageView) target,
                                    ColorStateHelper.create(normalColor, selectedColor, pressedColor));
                        }
                        return true;
                    }
                    return false;
                }
            });
        }
        if (textStyleLayout != null) {
            textStyleLayout.setBackgroundResource(theme.isLightTheme() ? R.drawable.note_edit_bottom_bg
                    : R.drawable.note_edit_bottom_bg_b);
            textStyleLayout.applyTheme(theme);
        }
        if (textColorLayout != null) {
            textColorLayout.setBackgroundResource(theme.isLightTheme() ? R.drawable.note_edit_bottom_bg : darkBottomBg);
        }
    }

    /**
     * Reminder events for other notes are ignored.
     */
    public void onReminderChanged(ReminderEvent event) {
        if (event.noteId == currentNote.getId()) {
            currentNote.setAlertDate(event.alertDate);
            reminderPanel.showReminder(currentNote.getAlertDate());
        }
    }

    /**
     * Switches the banner to the style row and toggles the color row; when opening, the row is
     * told which color to mark.
     */
    public void onTextColorPanelToggle(View view, int color) {
        bannerNormalLayout.setVisibility(View.GONE);
        textStyleLayout.setVisibility(View.VISIBLE);
        if (!ViewUtils.isVisible(textColorLayout)) {
            textColorLayout.setVisibility(View.VISIBLE);
            textColorLayout.updateSelectedColor(color);
            return;
        }
        textColorLayout.setVisibility(View.GONE);
    }

    public void onFontColorSelected(View view, int color) {
        editor.applyFontColor(color);
    }

    public void onBackgroundColorSelected(View view, int color) {
        editor.applyFontBackgroundColor(color);
    }

    public void onFontSizeSelected(View view, int size) {
        editor.applyFontSize(size);
    }

    public void onStyleToggled(View view, int style, boolean enabled) {
        editor.applyStyle(style, enabled);
    }

    /**
     * The headline goes to both the style panel and the editor so they stay in step.
     */
    public void onHeadlineSelected(View view, int headline) {
        inputStyleLayout.applyHeadline(headline);
        editor.applyHeadline(headline);
    }

    /**
     * Remembers whether the keyboard was up so onRestart can refocus after cropping.
     */
    public void cropImage(DataEntity entity) {
        refocusOnRestart = keyboardPopup.isKeyboardShown();
        CropActivity.open(this, entity.getMediaPath(), REQUEST_CODE_CROP_IMAGE);
    }

    /**
     * With an entity, it edits that image and returns through REQUEST_CODE_IMAGE_EDIT. Without
     * one, it starts a new doodle through REQUEST_CODE_DOODLE, but only if the cursor position
     * could be saved.
     */
    public void openDoodle(DataEntity entity) {
        if (entity != null) {
            refocusOnRestart = keyboardPopup.isKeyboardShown();
            DoodleActivity.start(this, new ImageEntity(entity), REQUEST_CODE_IMAGE_EDIT);
            return;
        }
        if (editor.saveCursorPosition()) {
            refocusOnRestart = keyboardPopup.isKeyboardShown();
            DoodleActivity.start(this, null, REQUEST_CODE_DOODLE);
        }
    }

    /**
     * A font color of 0 on the action is replaced with the editor's text color before the panels
     * read it. This modifies the action object itself.
     */
    @Override
    public void onActionSelected(EditorAction action) {
        int textColor = action.fontColor;
        action.fontColor = textColor == 0 ? editor.getTextColor() : textColor;
        inputStyleLayout.setFontStyle(action);
        textStyleLayout.updateFromEditor(action);
        // NO_POSITION disables the whole banner. TITLE disables typeface, alignment, indent and
        // link buttons. List-capable paragraphs enable alignment, and indent only when left
        // aligned. Other paragraphs disable alignment and indent.
        if (action == EditorAction.NO_POSITION) {
            ViewUtils.setEnabledAll(bannerLayout, false);
            return;
        }
        ViewUtils.setEnabledAll(bannerLayout, true);
        if (action == EditorAction.TITLE) {
            alignLeftButton.setSelected(false);
            alignCenterButton.setSelected(false);
            alignRightButton.setSelected(false);
            typefaceButton.setEnabled(false);
            alignLeftButton.setEnabled(false);
            alignCenterButton.setEnabled(false);
            alignRightButton.setEnabled(false);
            addIndentButton.setEnabled(false);
            removeIndentButton.setEnabled(false);
            addLinksButton.setEnabled(false);
        } else if (action.listEnabled) {
            updateAlignButtons(action.align);
            if (action.align == TextAlignment.ALIGN_LEFT) {
                addIndentButton.setEnabled(action.indentEnabled);
                removeIndentButton.setEnabled(action.outdentEnabled);
            } else {
                addIndentButton.setEnabled(false);
                removeIndentButton.setEnabled(false);
            }
        } else {
            alignLeftButton.setEnabled(false);
            alignCenterButton.setEnabled(false);
            alignRightButton.setEnabled(false);
            alignLeftButton.setSelected(false);
            alignCenterButton.setSelected(false);
            alignRightButton.setSelected(false);
            addIndentButton.setEnabled(false);
            removeIndentButton.setEnabled(false);
        }
    }

    public void onCloseTextColorPanel(View view) {
        if (ViewUtils.isVisible(textColorLayout)) {
            textColorLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Always shows the banner and hides the color row, then shows either the style row or the
     * normal row depending on textStyle.
     */
    @Override
    public void onEditableChanged(boolean textStyle) {
        AppUtils.setVisibility(bannerLayout, View.VISIBLE);
        AppUtils.setVisibility(textColorLayout, View.GONE);
        AppUtils.setVisibility(bannerNormalLayout, textStyle ? View.GONE : View.VISIBLE);
        AppUtils.setVisibility(textStyleLayout, textStyle ? View.VISIBLE : View.GONE);
    }

    /**
     * Search match callback: a count of 0 disables both arrows, and the label reads current/count,
     * e.g. 2/5.
     */
    @Override
    public void onSelectionChanged(int count, int current) {
        searchPreviousButton.setEnabled(count > 0);
        searchNextButton.setEnabled(count > 0);
        searchCountText.setText(current + "/" + count);
    }

    /**
     * Dispatches event-bus objects by type. Removing or replacing an image or video schedules an
     * autosave with delay 0.
     */
    @Override
    public void onEvent(Object event) {
        if (event instanceof ReminderEvent) {
            onReminderChanged((ReminderEvent) event);
        } else if (event instanceof PresetHolder) {
            editor.insertEmoji(((PresetHolder) event).preset);
        } else if (event instanceof StringHolder) {
            editor.removeImage(((StringHolder) event).text);
            saveHelper.autoSaveDelayed(0);
        } else if (event instanceof ImagePair) {
            ImagePair pair = (ImagePair) event;
            editor.replaceImage(pair.first, pair.second);
            saveHelper.autoSaveDelayed(0);
        } else if (event instanceof VideoRemovedEvent) {
            editor.removeVideo(((VideoRemovedEvent) event).value);
            saveHelper.autoSaveDelayed(0);
        } else if (event instanceof TitledFlag) {
            // TitledFlag carries a font name and a flag. The font loads asynchronously, and only
            // then is the name stored, the typeface applied and an autosave started. The flag
            // decides whether the style panel re-searches for the font.
            TitledFlag fontEvent = (TitledFlag) event;
            final String fontName = fontEvent.getTitle();
            final boolean updateStyle = fontEvent.isChecked();
            FontManager2.getInstance().loadTypefaceAsync(this, fontName, new FontManager2.FontCallback() {
                @Override
                public void onLoaded(Typeface typeface) {
                    currentNote.setFontName(fontName);
                    editor.setTypeface(typeface);
                    if (updateStyle) {
                        inputStyleLayout.search(currentNote.getFontName());
                    }
                    saveHelper.autoSave();
                }
            });
        } else if (event instanceof FontDownloadEvent) {
            // A finished font download makes the style panel re-search for the note's current
            // font.
            inputStyleLayout.search(currentNote.getFontName());
        }
    }

    /**
     * On focus gain, the banner reappears when the style panel has height and was not opened by
     * hand. A pending keyboard request is served after 200 ms, and search mode is closed. The
     * clipboard panel hears every focus change, gained or lost.
     */
    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        if (hasFocus) {
            if (inputStyleLayout.getHeight() > 0 && !isTypefaceSelected()) {
                AppUtils.setVisibility(bannerLayout, View.VISIBLE);
            }
            if (pendingFocus) {
                pendingFocus = false;
                editor.showKeyboardDelayed(200);
            }
            if (isSearchMode()) {
                showSearch(false);
            }
        }
        if (clipboardPanel != null) {
            clipboardPanel.onViewFocused(view);
        }
    }

    /**
     * Ignored while the bottom bar is hidden. A shown keyboard clears the manual typeface
     * selection and sizes the style panel to the keyboard height, e.g. 840 px. A closing keyboard
     * hides the panel unless it was opened with the typeface button.
     */
    @Override
    public void onKeyboardChanged(int keyboardHeight, int totalHeight) {
        if (!ViewUtils.isHidden(bottomLayout)) {
            if (keyboardHeight > 0) {
                clearTypefaceSelection();
                AppUtils.setVisibility(bannerLayout, View.VISIBLE);
                AppUtils.setHeight(inputStyleLayout, keyboardHeight);
                inputStyleLayout.show(true);
            } else if (!isTypefaceSelected()) {
                inputStyleLayout.hide();
            }
        }
    }

    /**
     * Back first leaves search mode. Otherwise a throttled closeEditor(false) closes an open style
     * panel, and only a later back saves and finishes.
     */
    @Override
    public void onBackPressed() {
        if (isSearchMode()) {
            showSearch(false);
        } else if (ClickThrottle.allow()) {
            closeEditor(false);
        }
    }

    /**
     * Menu actions are tried first, then edit actions; the ids left over are handled here.
     */
    @Override
    public void onClick(View view) {
        if (handleMenuAction(view.getId(), view)) {
            return;
        } else if (handleEditAction(view.getId(), view)) {
            return;
        } else if (view.getId() == R.id.menu_save) {
            if (isSearchMode()) {
                showSearch(false);
                return;
            } else if (ClickThrottle.allow()) {
                closeEditor(true);
            }
        } else if (view.getId() == R.id.menu_more) {
            if (ClickThrottle.allow()) {
                // The more menu receives currentNote after its title and content are synced from
                // the editor.
                dismissInputStyle();
                currentNote.setTitle(editor.getTitle());
                currentNote.setData(editor.getContentText());
                new NoteEditMoreMenu(this, editor, currentNote).show(view);
            }
        } else if (view.getId() == R.id.edit_emo) {
            dismissInputStyle();
            EmojiDialog.newInstance().show(getSupportFragmentManager(), "DialogEmoji");
        } else if (view.getId() == R.id.edit_typeface) {
            toggleInputStyle(typefaceButton);
        }
    }

    /**
     * The save button always closes, while back closes only when no style panel was dismissed.
     * Closing locks saveHelper first, so onPause schedules no further autosave, then finishes once
     * the forced save reports back.
     */
    private void closeEditor(boolean fromSaveButton) {
        if (fromSaveButton || !dismissInputStyle()) {
            saveHelper.setLocked(true);
            saveHelper.save(true, result -> finishEditor());
        }
    }

    /** Hides the keyboard and the input style panel; returns true if the panel was showing. */
    private boolean dismissInputStyle() {
        editor.hideKeyboard();
        if (inputStyleLayout.isShowing()) {
            inputStyleLayout.hide();
            return true;
        }
        return false;
    }

    /**
     * A selected button is deselected; otherwise typefaceButton becomes selected only if it is the
     * view passed. When selected, the style panel shows without the keyboard; when not, the
     * keyboard returns. The typeface button also resets the panel to its main mode.
     */
    private void toggleInputStyle(View view) {
        if (view.isSelected()) {
            clearTypefaceSelection();
        } else {
            typefaceButton.setSelected(view == typefaceButton);
        }
        if (view.isSelected()) {
            inputStyleLayout.show(false);
            editor.hideKeyboard();
        } else {
            editor.showKeyboard();
        }
        if (view == typefaceButton) {
            inputStyleLayout.setMode(InputStyleLayout.InputStyleMode.MAIN);
        }
    }

    /**
     * Does nothing once the activity is destroyed.
     */
    public void insertContent(String first, String second) {
        if (!isDestroyed()) {
            editor.insertLink(first, second);
        }
    }

    /**
     * Updates only currentNote and the reminder panel; no save is triggered here.
     */
    public void setReminder(long alertDate, int repeatType) {
        currentNote.setAlertDate(alertDate);
        currentNote.setRepeatType(repeatType);
        reminderPanel.showReminder(alertDate);
    }

    /**
     * The notes go to CacheStore, not the bundle. initView reads them back only when a recreation
     * brings a saved bundle.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (editor != null) {
            editor.saveState(outState);
        }
        CacheStore.put(CACHE_NOTE_ORIGINAL_KEY, originalNote);
        CacheStore.put(CACHE_NOTE_KEY, currentNote);
    }

    @Override
    protected void onDestroy() {
        NoteBgDialog.setPendingTab(0);
        if (keyboardPopup != null) {
            keyboardPopup.removeListener(this);
            keyboardPopup.dismiss();
        }
        if (editor != null) {
            editor.release();
        }
        super.onDestroy();
    }

    /**
     * Schedules an autosave 500 ms out unless closing or trashing has locked saveHelper.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (saveHelper != null && !saveHelper.isLocked()) {
            saveHelper.autoSaveDelayed(500);
        }
    }

    /**
     * Consumes refocusOnRestart. With an editor field focused, focus is restored directly.
     * Otherwise restoreFocus is called and pendingFocus makes the next focus gain show the
     * keyboard. The clipboard is checked only if a field has focus afterwards.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (refocusOnRestart) {
            refocusOnRestart = false;
            if (editor.hasFocusedEditor()) {
                editor.restoreFocus(true);
            } else {
                pendingFocus = true;
                editor.restoreFocus();
            }
        }
        if (editor.hasFocusedEditor()) {
            clipboardPanel.detectClipboard();
        }
    }

    @Override
    protected void onStop() {
        if (editor != null) {
            editor.saveAndClearFocus(false);
        }
        super.onStop();
    }

    /**
     * Each media result is handed to a task together with the editor. A cancelled result or
     * missing data does nothing.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_CODE_OPEN_CAMERA:
                // The camera case runs on RESULT_OK alone, without looking at data.
                if (resultCode == RESULT_OK) {
                    new CameraTask(this, editor).run();
                }
                break;
            case REQUEST_CODE_MEDIA_SELECT:
                if (resultCode == RESULT_OK && data != null) {
                    new MediaSelectTask(this, editor, data).run();
                }
                break;
            case REQUEST_CODE_OPEN_VIDEO:
                if (resultCode == RESULT_OK && data != null) {
                    new MediaResultTask(this, editor, data).run();
                }
                break;
            case REQUEST_CODE_OPEN_FILE:
                if (resultCode == RESULT_OK && data != null) {
                    new FileResultTask(this, editor, data).run();
                }
                break;
            case REQUEST_CODE_CROP_IMAGE:
                if (resultCode == RESULT_OK && data != null) {
                    new CropResultTask(this, editor, data).run();
                }
                break;
            case REQUEST_CODE_DOODLE:
                if (resultCode == RESULT_OK && data != null) {
                    new DoodleResultTask(this, editor, data).run();
                }
                break;
            case REQUEST_CODE_IMAGE_EDIT:
                if (resultCode == RESULT_OK && data != null) {
                    new ImageReplaceTask(this, editor, data).run();
                }
                break;
            // A successful password setup completes the pending lock request by stamping the lock
            // date on currentNote.
            case REQUEST_CODE_NOTE_SET_PWD:
                if (resultCode == RESULT_OK) {
                    currentNote.setLockDate(System.currentTimeMillis());
                    noteInfoBar.updateLockFlag(currentNote);
                    ToastUtils.show(this, R.string.locked_successfully);
                }
                break;
            case REQUEST_CODE_LOCKED_VERIFY:
                // After verification the waiting note binds as an existing note. A failed result
                // with exit true ends the activity. The pending pair is cleared in every outcome.
                if (resultCode == RESULT_OK) {
                    if (pendingNote != null && pendingIntent != null) {
                        bindNote(pendingNote, pendingIntent, false);
                    }
                } else {
                    if (data != null && data.getBooleanExtra("exit", false)) {
                        AndroidUtil.end(this);
                    }
                }
                pendingNote = null;
                pendingIntent = null;
                break;
            case REQUEST_CODE_APP_LOCK:
                if (resultCode == RESULT_OK && pendingNote != null && pendingIntent != null) {
                    LockVerifyActivity.start(this, REQUEST_CODE_LOCKED_VERIFY);
                }
                break;
            case REQUEST_CODE_FONT_STORE:
                // A chosen font is reposted as TitledFlag(font, true), so onEvent loads it and
                // re-searches the style panel.
                if (resultCode == RESULT_OK && data != null) {
                    String font = data.getStringExtra(FontStoreActivity.EXTRA_FONT_NAME);
                    if (!TextUtils.isEmpty(font)) {
                        EventBus.getInstance().post(new TitledFlag(font, true));
                    }
                }
                break;
            case REQUEST_CODE_LABEL_SELECT:
                if (resultCode == RESULT_OK && data != null) {
                    ArrayList<Label> labels = data.getParcelableArrayListExtra("LabelSelectActivity_key_labels");
                    // The tip shows only when updateLabels reports a change and the returned list
                    // is non-empty.
                    if (labels != null && labelPanel.updateLabels(labels) && !labels.isEmpty()) {
                        ToastUtils.show(this, R.string.set_labels_tips);
                    }
                }
                break;
        }
    }
}
