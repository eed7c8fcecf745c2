/*
 * Binds a list of notes to RecyclerView rows in one of three layouts, chosen by one adapter-wide
 * view type, and routes row taps and swipe-menu taps to edit, trash or lock actions. Each
 * NoteViewHolder.bind call renders the title, preview, first picture and audio/file flags through
 * NoteTextRenderer. It stores the results in a shared LruCache keyed by note id, which updateNotes
 * and setViewType clear before redrawing. A tap on a locked note first starts LockVerifyActivity
 * with a request code and parks the note in pendingNote. The host activity must pass its results
 * to handleActivityResult, which consumes that note and finishes the action. closeOtherMenus and
 * setDragEnabled reach only the holders currently attached to the RecyclerView.
 */
package notes.list;

import android.content.Intent;
import android.graphics.Paint;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.collection.LruCache;
import androidx.core.util.Pair;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.richeditorlibrary.view.ItemSideMenuLayout;
import com.prisario.richeditorlibrary.view.NoteItemBackgroundView;
import com.task.notes.R;

import app.common.AppUtils;
import app.common.TextMeasure;
import app.dialog.NoteDialogs;
import app.event.ThemeManager;
import image.ImageLoader;
import app.prefs.store.NoteTextRenderer;
import app.prefs.store.NoteUtils;
import app.prefs.store.WallpaperPrefs;

import app.common.ClickThrottle;
import app.common.CollectionUtils;
import app.util.DateFormatter;
import utils.DensityUtils;
import app.util.Logger2;
import utils.ReceiverRegistrar;
import utils.StringUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import net.calrorex.notes.activity.LockVerifyActivity;
import net.calrorex.notes.activity.NoteEditActivity;
import net.calrorex.notes.activity.base.BaseActivity;
import net.calrorex.notes.entity.Note;

public class NoteListAdapter extends RecyclerView.Adapter<NoteListAdapter.NoteViewHolder> {

    protected BaseActivity activity;
    protected LayoutInflater inflater;
    protected List<Note> notes = new ArrayList<>();
    protected RecyclerView recyclerView;
    /**
     * Link color of the current theme, read once in the constructor; bind uses it to draw
     * reminders that are still in the future.
     */
    protected int themeColor;

    /**
     * Search keyword set by updateNotes, and null after setNotes; when it is non-empty, bind
     * highlights it and content taps pass it to the editor.
     */
    protected String keyword;

    /**
     * One view type is shared by all positions: 1 selects the details layout, 2 the large grid
     * layout, and any other value the normal list layout.
     */
    protected int viewType;


    /**
     * Applied to each row's swipe layout on bind, so new and recycled rows follow the latest
     * setDragEnabled value.
     */
    protected boolean dragEnabled = true;

    /**
     * Note waiting for a LockVerifyActivity result; only one is held, so a second verify request
     * overwrites the first before its result arrives.
     */
    private Note pendingNote;
    /**
     * Reference point for the same-day and same-year checks that choose the modified-time pattern;
     * it is taken once, when the adapter is built.
     */
    private final Calendar calendar;
    /**
     * Pixel height of text at 16sp, passed to NoteTextRenderer as its icon size.
     */
    private int iconSize;

    /**
     * Holds up to 80 entries, and each bound note adds up to five (title, content, first picture,
     * audio flag, file flag), so about 16 notes fit before older entries are evicted.
     */
    private LruCache<String, Object> contentCache = new LruCache<>(80);


    public NoteListAdapter(BaseActivity activity, RecyclerView recyclerView) {
        this.activity = activity;
        this.inflater = activity.getLayoutInflater();
        this.recyclerView = recyclerView;
        themeColor = ThemeManager.getInstance().getTheme().getLinkColor();
        iconSize = TextMeasure.measureTextHeight(DensityUtils.spToPx(this.activity, 16.0f));
        calendar = Calendar.getInstance();
    }

    @Override
    public int getItemCount() {
        return CollectionUtils.size(this.notes);
    }


    @Override
    public int getItemViewType(int position) {
        // The same type is returned for every position, so all rows share one layout until
        // setViewType changes it.
        return viewType;
    }

    /**
     * onCreateViewHolder sends every inflated row through this hook, so a subclass can override it
     * to supply its own holder subclass.
     */
    protected NoteViewHolder createHolder(View v) {
        return new NoteViewHolder(v);
    }

    /**
     * Always false in this adapter. When true, bind shows content even for locked notes, and the
     * delete, lock and content taps skip lock verification.
     */
    public boolean isFolderMode() {
        return false;
    }


    /**
     * Clears pendingNote before checking anything, so each verify result acts on the note at most
     * once, even when it was cancelled. The action runs only when resultCode is RESULT_OK (-1) and
     * a note was pending: 20001 opens the note in the editor, 20002 shows the trash dialog, 20003
     * unlocks it and 20004 locks it. Returns true for these four codes whatever the result, and
     * false for any other code so the caller can handle it. Example: requestCode 20003 with
     * resultCode -1 and a pending note calls lockNote(activity, note, false).
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        Note note = this.pendingNote;
        this.pendingNote = null;
        if (requestCode == 20001) {
            if (resultCode == -1 && note != null) {
                NoteEditActivity.startWithSearch(this.activity, note, this.keyword);
            }
            return true;
        } else if (requestCode != 20002) {
            if (requestCode != 20003) {
                if (requestCode != 20004) {
                    return false;
                }
                if (resultCode == -1 && note != null) {
                    NoteUtils.lockNote(this.activity, note, true);
                }
                return true;
            } else if (resultCode == -1 && note != null) {
                NoteUtils.lockNote(this.activity, note, false);
                return true;
            } else {
                return true;
            }
        } else {
            if (resultCode == -1 && note != null) {
                NoteDialogs.showTrashNoteDialog(this.activity, note);
            }
            return true;
        }
    }

    @Override
    public void onBindViewHolder(NoteViewHolder holder, int position) {
        // The holder keeps this position in its own position field.
        holder.bind(this.notes.get(position), position);
    }

    @Override
    public NoteViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType here is the value getItemViewType returned, which is always the adapter's
        // viewType field.
        if (viewType == 1) {
            return createHolder(this.inflater.inflate(R.layout.layout_note_list_details_item, parent, false));
        }
        if (viewType == 2) {
            return createHolder(this.inflater.inflate(R.layout.layout_note_grid_large_item, parent, false));
        }
        return createHolder(this.inflater.inflate(R.layout.layout_note_list_normal_item, parent, false));
    }


    /**
     * Closes the swipe menu of every attached row except the one at currentPosition. Detached rows
     * are not reached here, but bind closes their menus when they are rebound.
     */
    public void closeOtherMenus(int currentPosition) {
        int count = this.recyclerView.getChildCount();
        for (int i = 0; i < count; i++) {
            View view = this.recyclerView.getChildAt(i);
            // A failure on one child is logged, and the loop goes on with the next child.
            try {
                RecyclerView.ViewHolder holder = this.recyclerView.getChildViewHolder(view);
                if ((holder instanceof NoteViewHolder) && holder.getAdapterPosition() != currentPosition) {
                    ((NoteViewHolder) holder).setMenuOpen(false);
                }
            } catch (Exception e) {
                Logger2.log("myout", e.toString());
            }
        }
    }

    public void setDragEnabled(boolean dragEnabled) {
        this.dragEnabled = dragEnabled;
        // The stored field covers rows bound later; this loop updates the rows already on screen.
        int count = this.recyclerView.getChildCount();
        for (int i = 0; i < count; i++) {
            View view = this.recyclerView.getChildAt(i);
            try {
                RecyclerView.ViewHolder holder = this.recyclerView.getChildViewHolder(view);
                if (holder instanceof NoteViewHolder) {
                    ((NoteViewHolder) holder).swipeLayout.setDragEnabled(dragEnabled);
                }
            } catch (Exception e) {
                Logger2.log("myout", e.toString());
            }
        }
    }

    public void setNotes(List<Note> notes) {
        updateNotes(notes, null);
    }

    /**
     * Stores the given list reference itself and clears the whole render cache, since the keyword
     * changes the snippets, the previews and the highlighting.
     */
    public void updateNotes(List<Note> notes, String keyword) {
        this.notes = notes;
        this.keyword = keyword;
        this.contentCache.evictAll();
        notifyDataSetChanged();
    }

    /**
     * The cache is cleared because previews were cut to the old layout's line count (3 for
     * details, 4 for large grid, 0 otherwise).
     */
    public void setViewType(int viewType) {
        this.viewType = viewType;
        this.contentCache.evictAll();
        notifyDataSetChanged();
    }

    /**
     * Holds the views of one row and handles its taps: the foreground opens the note, and the
     * swipe menu's delete and lock items trash or lock it. As the swipe layout's menu-state
     * listener, it closes other rows' menus when a drag starts here.
     */
    public class NoteViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, ItemSideMenuLayout.OnMenuStateListener {
        protected View attachIconList;
        protected ImageView audioIcon;
        protected NoteItemBackgroundView mainBg;
        protected NoteItemBackgroundView mainSubBg;
        protected View contentLayout;
        protected TextView contentView;
        protected View deleteMenu;
        protected ImageView favoriteIcon;
        protected ImageView fileIcon;
        protected View foreground;
        protected ImageView firstPictureView;
        protected NoteItemBackgroundView subBg;
        protected View lockLayout;
        protected TextView lockTitleView;
        protected TextView lockDateView;
        protected ImageView lockIcon;
        protected TextView modifiedView;
        protected ImageView multiPictureFlag;
        protected Note note;
        protected int position;
        protected ImageView remindIcon;
        protected TextView remindTimeView;
        protected ItemSideMenuLayout swipeLayout;
        protected TextView titleView;
        protected int textColor;
        protected View lockMenu;

        protected ImageView pinIcon;

        public NoteViewHolder(View v) {
            super(v);
            // The row's root view must itself be an ItemSideMenuLayout; every layout inflated in
            // onCreateViewHolder has to keep that, or this cast fails.
            this.swipeLayout = (ItemSideMenuLayout) v;
            this.mainBg = (NoteItemBackgroundView) v.findViewById(R.id.item_main_bg);
            this.mainSubBg = (NoteItemBackgroundView) v.findViewById(R.id.item_main_sub_bg);
            this.subBg = (NoteItemBackgroundView) v.findViewById(R.id.item_sub_bg);
            this.contentLayout = v.findViewById(R.id.note_item_layout);
            this.titleView = (TextView) v.findViewById(R.id.item_note_title);
            this.contentView = (TextView) v.findViewById(R.id.show_content);
            this.modifiedView = (TextView) v.findViewById(R.id.item_note_modified_time);
            this.favoriteIcon = (ImageView) v.findViewById(R.id.item_note_favorite);
            this.remindIcon = (ImageView) v.findViewById(R.id.item_note_remind_icon);
            this.audioIcon = (ImageView) v.findViewById(R.id.item_note_audio);
            this.lockIcon = (ImageView) v.findViewById(R.id.item_note_lock);
            this.fileIcon = (ImageView) v.findViewById(R.id.item_note_file);
            this.remindTimeView = (TextView) v.findViewById(R.id.item_note_remind_time);
            this.attachIconList = v.findViewById(R.id.attach_icon_list);
            this.firstPictureView = (ImageView) v.findViewById(R.id.item_first_picture);
            this.multiPictureFlag = (ImageView) v.findViewById(R.id.item_multi_picture_flag);
            this.lockLayout = v.findViewById(R.id.note_item_lock_layout);
            this.lockTitleView = (TextView) v.findViewById(R.id.note_item_lock_title);
            this.lockDateView = (TextView) v.findViewById(R.id.note_item_lock_date);
            this.pinIcon = (ImageView) v.findViewById(R.id.item_note_pin_icon);
            this.foreground = v.findViewById(R.id.foreground);
            this.deleteMenu = v.findViewById(R.id.swiped_menu_delete);
            this.lockMenu = v.findViewById(R.id.swiped_menu_lock);
            // All three click targets go to onClick, which tells them apart by view identity.
            this.deleteMenu.setOnClickListener(this);
            this.lockMenu.setOnClickListener(this);
            this.foreground.setOnClickListener(this);
        }

        @Override
        public void onDragStart(View view) {
            // Starting a drag on this row closes the swipe menus of all other attached rows.
            closeOtherMenus(getAdapterPosition());
        }


        /**
         * Resets the menu state, the drag setting and the listener before binding, so a recycled
         * holder carries nothing over from its previous note.
         */
        public void bind(Note note, int position) {
            this.note = note;
            this.position = position;
            this.swipeLayout.closeMenu(true);
            this.swipeLayout.setDragEnabled(NoteListAdapter.this.dragEnabled);
            this.swipeLayout.setOnMenuStateListener(this);

            // Binding the background returns the text color from which the title, preview, date,
            // lock and reminder colors below are set; comparisons of textColor with -1 choose
            // between two fixed color values.
            this.textColor = NoteUtils.bindNoteBackground(NoteListAdapter.this.activity, note, this.mainBg, this.mainSubBg, this.subBg);
            // Each key joins a prefix with the note id, so one note's title, preview, picture and
            // two flags fill separate cache slots.
            String cacheKey = "title_" + note.getId();
            String contentCacheKey = "content_" + note.getId();
            String firstPictureCacheKey = "first_picture_" + note.getId();
            String hasAudioKey = "has_audio" + note.getId();
            String hasFileKey = "has_file" + note.getId();
            try {
                Paint paint = this.titleView.getPaint();
                if (paint != null) {
                    paint.setStrokeWidth(0.5f);
                    paint.setStyle(Paint.Style.FILL_AND_STROKE);
                }
                this.titleView.setTextColor(this.textColor);
                this.contentView.setTextColor(this.textColor);
                this.contentView.setAlpha(0.6f);
                // The cached values are reused only when both title and preview are Editable. If
                // either one is missing, evicted or of another type, both are rendered again and
                // the cache entries are written anew.
                Object titleCache = NoteListAdapter.this.contentCache.get(cacheKey);
                Object contentCache = NoteListAdapter.this.contentCache.get(contentCacheKey);
                CharSequence title;
                CharSequence content;
                if ((titleCache instanceof Editable) && (contentCache instanceof Editable)) {
                    title = (Editable) titleCache;
                    content = (Editable) contentCache;
                } else {
                    // The preview's line limit follows the layout type this holder was created
                    // for: 3 for details, 4 for large grid, 0 for the normal list.
                    int maxLine = 0;
                    switch (getItemViewType()) {
                        case 1:
                            maxLine = 3;
                            break;
                        case 2:
                            maxLine = 4;
                            break;
                    }
                    NoteTextRenderer decoder = new NoteTextRenderer(NoteListAdapter.this.activity, NoteListAdapter.this.iconSize, this.textColor, note);
                    // A pair of the first picture's path and a Boolean that later sets
                    // multiPictureFlag's visibility, or null; it is cached only when it is not
                    // null.
                    Pair<String, Boolean> firstPicture = decoder.getTitleInfo();
                    title = decoder.getSearchSnippet(NoteListAdapter.this.keyword);
                    content = decoder.getSearchPreview(maxLine, NoteListAdapter.this.keyword);
                    if (firstPicture != null) {
                        NoteListAdapter.this.contentCache.put(firstPictureCacheKey, firstPicture);
                    }
                    NoteListAdapter.this.contentCache.put(cacheKey, title);
                    NoteListAdapter.this.contentCache.put(contentCacheKey, content);
                    NoteListAdapter.this.contentCache.put(hasAudioKey, decoder.hasAudio());
                    NoteListAdapter.this.contentCache.put(hasFileKey, decoder.hasFile());
                }
                this.titleView.setText(title);
                this.contentView.setText(content);
                // The title is highlighted in every layout, but the preview only when the
                // adapter's viewType is 1 or 2.
                if (!StringUtils.isEmpty(NoteListAdapter.this.keyword)) {
                    this.titleView.setText(AppUtils.highlightSearchText(this.titleView.getText(), NoteListAdapter.this.keyword, -4608));
                    switch (NoteListAdapter.this.viewType) {
                        case 1:
                        case 2:
                            this.contentView.setText(AppUtils.highlightSearchText(this.contentView.getText(), NoteListAdapter.this.keyword, -4608));
                            break;
                    }
                }
            } catch (Exception e) {
                // A rendering failure is logged, and the rest of the row (picture, dates, icons,
                // lock state) is still bound.
                Logger2.logException("analyzeLineContent", e);
            }
            // Read from the cache, not from the decoder, so it also works on cache hits; a note
            // without a picture has no entry and hides both picture views.
            Object firstPicturePath = NoteListAdapter.this.contentCache.get(firstPictureCacheKey);
            if (firstPicturePath instanceof Pair) {
                Pair firstPicture2 = (Pair) firstPicturePath;
                this.firstPictureView.setVisibility(0);
                this.multiPictureFlag.setVisibility(((Boolean) firstPicture2.second).booleanValue() ? 0 : 8);
                ImageLoader.load(this.firstPictureView, (String) firstPicture2.first);
            } else {
                this.firstPictureView.setVisibility(8);
                this.multiPictureFlag.setVisibility(8);
            }
            this.modifiedView.setTextColor(this.textColor == -1 ? -1962934273 : -1979711488);
            // A date on the same day as the reference calendar shows only the time. A date in the
            // same year puts the default date pattern before the time. Any other date uses the
            // date pattern built with "yyyy", followed by the time.
            String pattern = AppUtils.isSameDay(NoteListAdapter.this.calendar, note.getModifiedDate()) ? AppUtils.getTimePattern() : AppUtils.isSameYear(NoteListAdapter.this.calendar, note.getModifiedDate()) ? AppUtils.getDatePattern(null) + AppUtils.getTimePattern() : AppUtils.getDatePattern("yyyy") + AppUtils.getTimePattern();
            String modifiedTime = DateFormatter.format(note.getModifiedDate(), pattern);
            this.modifiedView.setText(modifiedTime);
            // Visibility 0 is VISIBLE, 4 INVISIBLE and 8 GONE, here and below; a favorite date
            // above 0 shows the favorite icon.
            this.favoriteIcon.setVisibility(this.note.getFavoriteDate() > 0 ? 0 : 8);
            if (this.note.getAlertDate() > 0) {
                this.remindIcon.setVisibility(0);
                this.remindTimeView.setVisibility(0);
                this.remindTimeView.setText(AppUtils.formatYearShort(note.getAlertDate()));
                // A reminder still in the future is drawn in the theme color at full opacity; a
                // past one fades to alpha 0.16 in the note's text color.
                if (this.note.getAlertDate() > System.currentTimeMillis()) {
                    this.remindIcon.setAlpha(1.0f);
                    this.remindIcon.setColorFilter(NoteListAdapter.this.themeColor);
                    this.remindTimeView.setTextColor(NoteListAdapter.this.themeColor);
                } else {
                    this.remindIcon.setAlpha(0.16f);
                    this.remindIcon.setColorFilter(this.textColor);
                    this.remindTimeView.setTextColor(this.textColor == -1 ? 989855743 : 973078528);
                }
            } else {
                this.remindIcon.setVisibility(8);
                this.remindTimeView.setVisibility(8);
            }
            Object hasAudioCache2 = NoteListAdapter.this.contentCache.get(hasAudioKey);
            // A missing or evicted flag counts as false, so the icon is hidden.
            boolean hasAudio = hasAudioCache2 instanceof Boolean ? ((Boolean) hasAudioCache2).booleanValue() : false;
            this.audioIcon.setVisibility(hasAudio ? 0 : 8);
            Object hasFileCache2 = NoteListAdapter.this.contentCache.get(hasFileKey);
            boolean hasFile = hasFileCache2 instanceof Boolean ? ((Boolean) hasFileCache2).booleanValue() : false;
            this.fileIcon.setVisibility(hasFile ? 0 : 8);
            this.lockTitleView.setTextColor(this.textColor == -1 ? -855638017 : -872415232);
            this.lockDateView.setTextColor(this.textColor == -1 ? -2130706433 : Integer.MIN_VALUE);
            this.lockDateView.setText(modifiedTime);
            boolean largeGridMode = getItemViewType() == 2;
            // In right-to-left layouts, list rows use the right and left variants of the delete
            // and lock menu backgrounds; large grid rows keep their defaults.
            if (ReceiverRegistrar.isRtl(NoteListAdapter.this.activity) && !largeGridMode) {
                this.deleteMenu.setBackgroundResource(R.drawable.note_item_menu_delete_bg_right);
                this.lockMenu.setBackgroundResource(R.drawable.note_item_menu_lock_bg_left);
            }
            // Folder mode always shows the content and marks the lock only through the menu's
            // selected state. Outside folder mode, a locked note hides its content and shows the
            // lock layout, and INVISIBLE keeps the row's size.
            if (NoteListAdapter.this.isFolderMode()) {
                // In large grid, GONE gives up the lock layout's space; list layouts keep that
                // space with INVISIBLE.
                this.lockLayout.setVisibility(largeGridMode ? 8 : 4);
                this.contentLayout.setVisibility(0);
                this.lockIcon.setVisibility(8);
                this.lockMenu.setSelected(note.getLockDate() > 0);
            } else {
                this.lockIcon.setVisibility(8);
                if (this.note.getLockDate() == 0) {
                    this.contentLayout.setVisibility(0);
                    this.lockLayout.setVisibility(largeGridMode ? 8 : 4);
                    this.lockMenu.setSelected(false);
                } else {
                    this.contentLayout.setVisibility(4);
                    this.lockLayout.setVisibility(0);
                    this.lockMenu.setSelected(true);
                }
            }
            // Large grid shows the icon row only when at least one of its icons is visible; the
            // other layouts always show it.
            if (largeGridMode) {
                int padding = DensityUtils.dpToPx(NoteListAdapter.this.activity, 8.0f);
                this.lockLayout.setPadding(0, padding, 0, padding);
                boolean hasIcon = (this.favoriteIcon.getVisibility() == 0 || this.lockIcon.getVisibility() == 0 || this.audioIcon.getVisibility() == 0 || this.fileIcon.getVisibility() == 0 || this.remindIcon.getVisibility() == 0) ? true : false;
                this.attachIconList.setVisibility(hasIcon ? 0 : 8);
            } else {
                this.attachIconList.setVisibility(0);
            }
            // INVISIBLE rather than GONE keeps the pin icon's space for notes that are not pinned.
            this.pinIcon.setVisibility(this.note.getPinDate() > 0 ? 0 : 4);
            this.foreground.setSelected(false);
        }

        /**
         * An unlocked note, or any note in folder mode, goes straight to the trash dialog. A
         * locked note is parked in pendingNote and must first pass verification with request code
         * 20002; handleActivityResult then shows the dialog.
         */
        protected void onDeleteClick(Note note) {
            if (note.getLockDate() <= 0 || NoteListAdapter.this.isFolderMode()) {
                NoteDialogs.showTrashNoteDialog(NoteListAdapter.this.activity, note);
                setMenuOpen(false);
                return;
            }
            NoteListAdapter.this.pendingNote = note;
            LockVerifyActivity.start(NoteListAdapter.this.activity, 20002);
            setMenuOpen(true);
        }

        /**
         * Four cases. Folder mode unlocks the note at once. A locked note needs verification
         * (20003) before it is unlocked. An unlocked note with no password set goes through
         * LockVerifyActivity (20004) and is locked on success. In the last case the note is locked
         * at once, and the row switches to its locked look without waiting for a rebind.
         */
        protected void onLockClick(Note note) {
            if (NoteListAdapter.this.isFolderMode()) {
                NoteUtils.updateNoteLock(NoteListAdapter.this.activity, note, false);
                setMenuOpen(false);
            } else if (note.getLockDate() > 0) {
                NoteListAdapter.this.pendingNote = note;
                LockVerifyActivity.start(NoteListAdapter.this.activity, 20003);
                setMenuOpen(true);
            } else if (!WallpaperPrefs.isPasswordSet()) {
                NoteListAdapter.this.pendingNote = note;
                LockVerifyActivity.start(NoteListAdapter.this.activity, 20004);
                setMenuOpen(true);
            } else {
                NoteUtils.updateNoteLock(NoteListAdapter.this.activity, note, true);
                this.contentLayout.setVisibility(4);
                this.lockLayout.setVisibility(0);
                this.lockMenu.setSelected(true);
                setMenuOpen(false);
            }
        }

        @Override
        public void onClick(View v) {
            // Any view other than the two menu items is the foreground, so that tap opens the
            // note.
            if (v == this.deleteMenu) {
                onDeleteClick(this.note);
            } else if (v == this.lockMenu) {
                onLockClick(this.note);
            } else {
                onContentClick(this.note);
            }
        }

        /**
         * Unlocked notes, and any note in folder mode, open directly, and
         * ClickThrottle.allow(350L) decides whether this tap opens the editor. A locked note waits
         * for verification with request code 20001, after which handleActivityResult opens it.
         */
        protected void onContentClick(Note note) {
            if (note.getLockDate() <= 0 || NoteListAdapter.this.isFolderMode()) {
                if (ClickThrottle.allow(350L)) {
                    NoteEditActivity.startWithSearch(NoteListAdapter.this.activity, note, NoteListAdapter.this.keyword);
                }
            } else {
                NoteListAdapter.this.pendingNote = note;
                LockVerifyActivity.start(NoteListAdapter.this.activity, 20001);
            }
            // Runs in both branches and schedules the row's menu to close.
            setMenuOpen(true);
        }

        /**
         * With true, closeMenu(false) is posted on the swipe layout to run after 500 ms; with
         * false, it runs at once.
         */
        public void setMenuOpen(boolean open) {
            if (open) {
                this.swipeLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        NoteViewHolder.this.swipeLayout.closeMenu(false);
                    }
                }, 500);
            } else {
                this.swipeLayout.closeMenu(false);
            }
        }
    }
}
