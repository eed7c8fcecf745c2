/*
 * Hosts a rich text editor as a RecyclerView whose items are BaseEntity records (text, title,
 * check, image, audio, divider) bound by RichEditorAdapter, with EditorController receiving
 * insert, delete, style and form commands. Content is loaded from JSON through Gson, or as one raw
 * text item when the input is not JSON, and is cleaned and merged before setData; toHtml turns a
 * cleaned copy back into JSON. Item callbacks write the focused editor's HTML into the entity at
 * focusItemIndex and report style state to the ActionCallBackListener. After each full data
 * change, a delayed focusItemView restores focus, caret, scroll position and the audio item's
 * state.
 */
package com.example.richeditorlibrary;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.LruCache;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import c.b.a.i;

import com.example.richeditorlibrary.adapter.RichEditorAdapter;
import com.example.richeditorlibrary.audio.AudioPlayerManager;
import com.example.richeditorlibrary.entity.BaseEntity;
import com.example.richeditorlibrary.entity.RichLayoutForm;
import com.example.richeditorlibrary.entity.RichTextForm;
import com.example.richeditorlibrary.entity.RichTextStyleForm;
import com.example.richeditorlibrary.entity.RichTitleForm;
import com.example.richeditorlibrary.helper.AudioRecorder;
import com.example.richeditorlibrary.helper.EditModeHelper;
import com.example.richeditorlibrary.helper.EditorController;
import com.example.richeditorlibrary.helper.JsonHelper;
import com.example.richeditorlibrary.helper.KeyboardHelper;
import com.example.richeditorlibrary.helper.TextConfig;
import com.example.richeditorlibrary.image.TimestampKey;
import com.example.richeditorlibrary.listener.ActionCallBackListener;
import com.example.richeditorlibrary.listener.ContentChangeListener;
import com.example.richeditorlibrary.listener.EditorEventDispatcher;
import com.example.richeditorlibrary.listener.LongImageCallback;
import com.example.richeditorlibrary.listener.OnItemActionListener;
import com.example.richeditorlibrary.listener.OnItemTextListener;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.kevin.richedittext.DataImageView;
import com.kevin.richedittext.edit.HtmlParser;
import com.kevin.richedittext.edit.RichEditText;
import com.kevin.richedittext.edit.StyleState;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Implements the item listener interfaces so adapter views report clicks, text, focus and checkbox
 * changes here. It also listens to the player's state so the playing item is rebound, and acts as
 * a RecyclerView.OnItemTouchListener so touches can be swallowed during recording.
 */
public class RichTextEditor extends LinearLayout implements OnItemActionListener,
        OnItemTextListener, AudioPlayerManager.OnPlayStateListener, RecyclerView.OnItemTouchListener {
    /**
     * Player used by setFocusAudioIndex, stopPlayAudio and insertAudio; it is only assigned
     * through setPlayerManager, so those methods need it set first. Other checks in this class
     * call AudioPlayerManager.getInstance() directly.
     */
    private AudioPlayerManager playerManager;
    /**
     * Editor that most recently gained focus or was picked by focusItemView or setFocusItem; font,
     * colour and style commands act on it. It is null until one of those paths assigns it.
     */
    private RichEditText focusEditText;
    private RecyclerView recyclerView;
    /**
     * Kept as its concrete type so focus handling can turn vertical scrolling off and on around
     * focus changes.
     */
    private CatchExceptionLinearLayoutManager layoutManager;
    private RichEditorAdapter adapter;
    /**
     * Host callback for clicks, focus and style state; every use is null-checked, and
     * setActionCallBackListener also hands it to the controller.
     */
    private ActionCallBackListener
            editTextImp;
    private EditorController controller;
    private EditorEventDispatcher editorListener;
    private int richTextColor;
    private String hintText;
    private float standardSize;
    /**
     * When false, the next click on an editor skips refreshSelectionStyle once and the flag is set
     * back to true.
     */
    private boolean refreshTextStyle = true;
    /**
     * Cursor visibility applied when an editor gains focus; false by default, so the cursor stays
     * hidden on focus until setShowEditCursorVisible(true) is called.
     */
    private boolean showEditCursorVisible;
    private int hintColor;
    private Context context;
    /**
     * Adapter position of the audio item tied to playback, or -1; it is rebound on play state
     * changes so its view is drawn again.
     */
    private int lastFocusedPosition = -1;
    /**
     * Adapter position of the audio item being recorded, or -1; updateAudioDuration,
     * notifyFocusItem and stopPlayAudio update it.
     */
    private int lastRecordPosition = -1;
    private DeleteRecordListener deleteRecordListener;
    /**
     * Adapter position of the entity being edited. It becomes -1 in focusItemView on an empty
     * list, so getFocusItemIndex and the state checks clamp negatives to 0.
     */
    private int focusItemIndex = 0;
    /**
     * Returned by reference from getTextStyle, so callers see and change this same array.
     */
    private boolean[] textStyle = new boolean[]{false, false, false, false, false};
    private int subTitleColor;
    /**
     * True until the first focus after a load or a reported content change; onFocusChange uses it
     * to leave vertical scrolling on for that first focus and off for later ones until its delayed
     * callback switches it back on.
     */
    private boolean firstFocusPending = true;
    /**
     * Scratch list reused by toHtml. It holds the same entity objects as the adapter, so select
     * indexes reset by removeEmptyEntities also change the entities on screen.
     */
    private List<BaseEntity> tempEntities = new ArrayList<>();
    /**
     * Saved by updateScrollPosition just before a full rebind; focusItemView's delayed scroll uses
     * this and lastVisiblePosition to put the list back near where it was.
     */
    private int firstCompletelyVisiblePosition;
    private int lastVisiblePosition;
    /**
     * When true, the next focusItemView pass reapplies currentStyle, or a style captured from the
     * newly focused editor, to that editor and then clears itself.
     */
    private boolean inputStyleRefresh = true;
    /**
     * Style captured at the caret by setNextInputStyle or setNextInputStyle1, applied once by
     * focusItemView and then set back to null.
     */
    private StyleState currentStyle;
    private int focusScrollPosition;
    /**
     * Set on every full data change; the next delayed focus callback uses it to skip onEditFocus
     * once and clears it.
     */
    private boolean adapterChanged;
    /**
     * When true, the next full data change calls onContentChanged and clears it; setting it false
     * before a rebuild keeps that rebuild silent.
     */
    private boolean contentChanged;
    /**
     * Set true around programmatic setData calls; while true, onTextChanged ignores edits and
     * onCheckChanged sends no content notification.
     */
    private boolean textChangeFromUser;
    /**
     * Receives content, word-count, image-list and audio notifications; all uses are null-checked.
     */
    private ContentChangeListener contentChangeListener;
    /**
     * Delegates with a default style attribute of 0.
     */
    public RichTextEditor(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RichTextEditor(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Reads the styleable attributes; when the TypedArray is null, fixed defaults are used
        // instead, the check box tints stay null and no maximum text size is passed to TextConfig.
        TypedArray arr = context.obtainStyledAttributes(attrs, R.styleable.RichEditText, defStyleAttr, 0);
        if (arr != null) {
            richTextColor = arr.getColor(R.styleable.RichEditText_text_color, Color.BLACK);
            hintText = arr.getString(R.styleable.RichEditText_hint_text);
            standardSize = arr.getFloat(R.styleable.RichEditText_standard_text_size, 16);
            hintColor = arr.getColor(R.styleable.RichEditText_hint_color, Color.parseColor("#80666666"));
            subTitleColor = arr.getColor(R.styleable.RichEditText_subtitle_text_color, Color.BLACK);
            float maxTextSize = arr.getFloat(R.styleable.RichEditText_max_text_size, 28);
            // The maximum size is stored on the TextConfig instance rather than on this view, so
            // setMaxTextSize changes the same value later.
            TextConfig.getInstance().setMaxTextSize(context, maxTextSize);

            // The check box tints are read here, before initView, because the adapter receives
            // them when it is built there.
            checkedTint = ColorStateList.valueOf(arr.getColor(R.styleable.RichEditText_check_cb_true_color, Color.BLACK));
            uncheckedTint = ColorStateList.valueOf(arr.getColor(R.styleable.RichEditText_check_cb_false_color, Color.GRAY));
            // Recycled only after every attribute has been read, since a recycled TypedArray must
            // not be used again.
            arr.recycle();
        } else {
            richTextColor = Color.BLACK;
            hintText = "";
            standardSize = 16;
            hintColor = Color.parseColor("#80666666");
            subTitleColor = Color.BLACK;
        }
        // initView runs last because it needs standardSize, richTextColor and the tints set above.
        initView(context);
    }
    /**
     * Returns true only when the focused entity is not a title, has an indent count above zero, is
     * left aligned, and an editor is focused. A negative focusItemIndex is first rewritten to 0.
     */
    public boolean canIndent() {
        if (focusItemIndex < 0) focusItemIndex = 0;
        if (!controller.isValidIndex(focusItemIndex)) return false;
        BaseEntity baseEntity = adapter.getData().get(focusItemIndex);
        return baseEntity != null && baseEntity.getEditType() != RichTextForm.RICH_TEXT_TITLE.value()
                && baseEntity.getIndentCount() > 0 && focusEditText != null &&
                baseEntity.getRichLayoutForm() == RichLayoutForm.RICH_LAYOUT_LEFT.value();
    }
    /**
     * Only the flag is stored; the editText argument is not read.
     */
    public void setInputStyleRefresh(RichEditText editText, boolean refresh) {
        inputStyleRefresh = refresh;
    }
    /**
     * Defers the hint update to the next global layout so the view at position 0 exists; the
     * listener removes itself, so it runs once. The hint shows only when the list has exactly one
     * item and its editor is empty, using hintText or the default string resource when hintText is
     * empty, and the keyboard is then opened.
     */
    public void updateHintOnLayout() {
        if (adapter.getItemCount() > 0) {
            recyclerView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    RecyclerView.LayoutManager lm = recyclerView.getLayoutManager();
                    // When the first item is not a bare RichEditText, for example a wrapper
                    // layout, nothing is changed, but the listener is still removed.
                    View view = lm.findViewByPosition(0);
                    if (view instanceof RichEditText) {
                        RichEditText target = (RichEditText) view;
                        boolean isEmpty = adapter.getItemCount() == 1 && TextUtils.isEmpty(target.getText());
                        target.setHint(isEmpty ? (TextUtils.isEmpty(hintText) ? getContext().getResources().getString(R.string.rich_text_default_hint) : hintText) : "");
                        target.setHintTextColor(hintColor);
                        if (isEmpty) {
                            KeyboardHelper.showKeyboard(view, getContext());
                        }
                    }
                    recyclerView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            });
        }
    }
    /**
     * Empty or null URLs are dropped before reaching the host.
     */
    @Override
    public void onLinkClick(String url) {
        if (!TextUtils.isEmpty(url)) {
            if (editTextImp != null) editTextImp.onLinkClick(url);
        }
    }

    @Override
    public void onItemClick(View v) {
        if (v.getId() == R.id.riv_img) {
            DataImageView imageView = (DataImageView) v;
            onImageClick(v, imageView.getAbsolutePath());
        } else if (v.getId() == R.id.riv_audio_play) {
            // Adapter position of the play button's item; negative or out-of-range positions are
            // ignored. Playing needs playerManager to be set.
            int index = recyclerView.getChildAdapterPosition(v);
            if (index >= 0 && index < adapter.getData().size()) {
                setFocusAudioIndex(index, adapter.getData().get(index).getContent());
            }
        } else if (v.getId() == R.id.riv_audio_del) {
            if (deleteRecordListener != null) {
                deleteRecordListener.onDelete(v);
            }
        } else if (v instanceof RichEditText) {
            if (editTextImp != null) {
                editTextImp.onEditClick(v);
            }
            // Makes the clicked editor focusable, focuses it, shows the cursor and opens the
            // keyboard before any state is reported.
            EditText ev = (RichEditText) v;
            ev.setFocusable(true);
            ev.setFocusableInTouchMode(true);
            ev.requestFocus();
            ev.setCursorVisible(true);
            KeyboardHelper.showKeyboard(v, getContext());
            if (controller.isValidIndex(focusItemIndex)) {
                BaseEntity baseEntity = adapter.getData().get(focusItemIndex);
                if (baseEntity != null) {
                    // Stores the caret into the entity at focusItemIndex; a selection start of -1,
                    // meaning no selection, is saved as 0.
                    baseEntity.setSelectIndex(ev.getSelectionStart() < 0 ? 0 : ev.getSelectionStart());
                }
            }
            if (editTextImp != null) {
                editTextImp.onEditFocus(v);
            }
            // refreshTextStyle is a one-shot skip: when false, this click leaves the selection
            // style alone and re-arms the flag for the next click.
            if (refreshTextStyle) {
                refreshSelectionStyle();
            } else {
                refreshTextStyle = true;
            }

            if (editTextImp != null) {
                // Sends the form of the focused item and the five alignment and indent checks so
                // the host receives the current state after the click.
                editTextImp.onStyleStateChanged(controller.getItemForm(focusItemIndex), isNormalNotLeft(), isNormalTextFocused(), isNormalNotRight(), hasNonEmptyLeftText(), canIndent());
            }
        }
    }
    /**
     * Reads the style at the character before the caret, so text typed next continues it. If that
     * character is a newline and the caret is not at the end, the caret position itself is used,
     * so the style comes from the current line. Example: in the text ab, newline, cd (length 5)
     * with the caret at 3, index 2 holds the newline and 3 < 5, so index 3 is used. Caret 0 gives
     * -1, which becomes 0; a selection start of -1 gives -2 and returns.
     */
    public void refreshSelectionStyle() {
        if (null != focusEditText) {
            int index = focusEditText.getSelectionStart() - 1;
            if (index >= 0 && focusEditText.getSelectionStart() < focusEditText.getText().length()) {
                if ("\n".equals(String.valueOf(focusEditText.getText().charAt(index)))) {
                    index = focusEditText.getSelectionStart();
                }
            }
            if (index == -1) {
                index = 0;
            }
            if (index < -1) return;
            setSelectionIndex(index, index);
        }
    }
    public void applyTextStyle(RichTextStyleForm styleForm, boolean active) {
        controller.applyTextStyle(styleForm, active);
    }
    /**
     * Acts on the clamped focus index, so with nothing focused item 0 is changed.
     */
    public void setLayoutForm(RichLayoutForm layoutForm) {
        controller.setLayoutForm(getFocusItemIndex(), layoutForm);
    }
    /**
     * Stores the edit mode on the EditModeHelper instance, then waits for the next layout; when
     * editing is turned off it looks up the focused editor if none is known and requests focus on
     * it. The listener removes itself after one run.
     */
    public void setEditorFocus(final boolean isEditable) {
        EditModeHelper.getInstance().setEditMode(isEditable);
        recyclerView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int firstVisiblePosition = ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition();
                int lastVisiblePosition = ((LinearLayoutManager) recyclerView.getLayoutManager()).findLastVisibleItemPosition();
                if (!isEditable) {
                    if (focusEditText == null && controller.isValidIndex(focusItemIndex)) {
                        // getEditTextAt only returns plain, left aligned, unindented normal items
                        // that are laid out; otherwise focusEditText stays null and nothing is
                        // focused.
                        focusEditText = getEditTextAt(focusItemIndex);
                    }
                    if (null != focusEditText) {
                        focusEditText.setFocusable(true);
                        focusEditText.requestFocus();
                    }
                }
                recyclerView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
    }
    /**
     * Rebinds the audio item tied to playback; the isEditable argument is not read.
     */
    public void notifyFocusChanged(boolean isEditable) {
        adapter.notifyItemChanged(lastFocusedPosition);
    }
    /**
     * Finds the first audio item whose content equals localPath and records its position. The raw
     * and formatted duration are stored on its audio entity, the item is rebound, and both a
     * content and an audio change are reported.
     */
    public void updateAudioDuration(String localPath, long duration) {
        for (int i = 0; i < adapter.getData().size(); i++) {
            if (adapter.getData().get(i).getEditType() == RichTextForm.RICH_TEXT_AUDIO.value()
                    && adapter.getData().get(i).getContent().equals(localPath)) {
                lastRecordPosition = i;
                break;
            }
        }
        if (controller.isValidIndex(lastRecordPosition) && adapter.getData().get(lastRecordPosition).getEditType() == RichTextForm.RICH_TEXT_AUDIO.value()) {
            if (adapter.getData().get(lastRecordPosition).audioEntity != null) {
                adapter.getData().get(lastRecordPosition).audioEntity.duration = duration;
                adapter.getData().get(lastRecordPosition).audioEntity.time = controller.formatDuration(duration);
            }
            adapter.notifyItemChanged(lastRecordPosition);
            if (contentChangeListener != null) {
                contentChangeListener.onContentChanged();
                contentChangeListener.onAudioChanged();
            }
        }
    }
    /**
     * Focuses the last item when its view is laid out and it is either a bare RichEditText or a
     * wrapper tagged "0" whose riv_content child is the editor. The caret goes to the end and the
     * keyboard opens; returns false when the list is empty, the view is not laid out, or it is
     * another kind of item.
     */
    public boolean requestFocusOnLastItem() {
        if (!controller.isValidIndex(adapter.getItemCount() - 1)) {
            return false;
        }
        View endView = recyclerView.getLayoutManager().findViewByPosition(adapter.getItemCount() - 1);
        RichEditText editText = null;
        if (endView != null) {
            if (endView instanceof RichEditText) {
                editText = (RichEditText) endView;
            } else if ("0".equals(endView.getTag())) {
                endView = endView.findViewById(R.id.riv_content);
                editText = (RichEditText) endView;
            }
            if (editText != null) {
                editText.setFocusable(true);

                editText.requestFocus();
                editText.setFocusableInTouchMode(true);
                editText.setCursorVisible(true);
                editText.setSelection(editText.length());
                KeyboardHelper.showKeyboard(editText, getContext());
                return true;
            }
        }
        return false;
    }
    /**
     * Uses the singleton player rather than playerManager, so it works before setPlayerManager is
     * called.
     */
    public void stopPlayback() {
        if (AudioPlayerManager.getInstance().isPlaying()) {
            AudioPlayerManager.getInstance().stop();
        }
    }
    /**
     * Decodes the full-size file, then scales it through rotateBitmap to targetWidth. decodeFile
     * returns null for an unreadable file, which rotateBitmap passes through, and any exception
     * also yields null.
     */
    public Bitmap decodeScaledBitmap(String filePath, int targetWidth, int targetHeight) {
        try {
            Bitmap bitmap = BitmapFactory.decodeFile(filePath);
            return rotateBitmap(bitmap, targetWidth, targetHeight);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
    /**
     * Pushes the font style and colour to TextConfig; with shouldRestore it saves the visible
     * range and rebinds everything, with contentChanged cleared so that rebuild is not reported as
     * an edit.
     */
    public void updateLayoutState(int fontStyle, int textColor, boolean shouldRestore) {
        TextConfig.getInstance().updateStyle(getContext(), textColor, fontStyle);
        if (adapter != null && shouldRestore) {
            contentChanged = false;
            updateScrollPosition();
        }
    }
    /**
     * The argument is an adapter position, -1 meaning none. It is recorded as the recording or the
     * playing position, depending on which is active, and that item is rebound.
     */
    public void notifyFocusItem(int viewHolder) {
        if (viewHolder != -1) {
            if (AudioRecorder.getInstance().isRecording()) {
                lastRecordPosition = viewHolder;
            }
            if (AudioPlayerManager.getInstance().isPlaying()) {
                lastFocusedPosition = viewHolder;
            }
            adapter.notifyItemChanged(viewHolder);
        }
    }
    /**
     * True when the focused entity is plain normal text, not in the middle layout and not
     * indented; a negative focus index is rewritten to 0 first.
     */
    public boolean isNormalTextFocused() {
        if (focusItemIndex < 0) focusItemIndex = 0;
        if (!controller.isValidIndex(focusItemIndex)) return false;
        BaseEntity item = adapter.getData().get(focusItemIndex);
        return item != null && item.isText
                && item.getEditType() == RichTextForm.RICH_TEXT_NORMAL.value()
                && item.getRichLayoutForm() != RichLayoutForm.RICH_LAYOUT_MIDDLE.value()
                && item.getIndentCount() <= 0;
    }



    /**
     * Encodes as JPEG at quality 100, then re-encodes at 90, 80 and so on while the result is over
     * 80 KB, stopping once quality would reach 10, so 20 is the lowest quality used. Example: 300
     * KB at 100, 150 KB at 90, then 70 KB at 80 ends the loop. The returned bitmap is a fresh
     * decode of those JPEG bytes; the input bitmap is left as it is.
     */
    public Bitmap compressBitmap(Bitmap original) {
        if (original == null) return null;
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        // 初始质量压缩
        original.compress(Bitmap.CompressFormat.JPEG, 100, buffer);
        int quality = 90;

        // 目标大小80KB
        int targetKb = 80;
        // Sizes are floored to whole kilobytes, so 80.9 KB already counts as within the target.
        while (buffer.toByteArray().length / 1024 > targetKb && quality > 10) {
            buffer.reset();
            original.compress(Bitmap.CompressFormat.JPEG, quality, buffer);
            if (quality > 10) {
                quality -= 10;
            }
        }
        ByteArrayInputStream inputStream = new ByteArrayInputStream(buffer.toByteArray());
        return BitmapFactory.decodeStream(inputStream);
    }

    /**
     * The width is scaled to targetWidth and the height by the same factor, keeping the aspect
     * ratio; targetHeight has no effect. Example: a 1440x1000 bitmap with targetWidth 720 gives
     * scaleX 0.5 and a result of 720x500.
     */
    public Bitmap rotateBitmap(Bitmap bitmap, int targetWidth, int targetHeight) {
        if (bitmap == null) return null;
        Matrix matrix = new Matrix();
        float scaleX = (float) targetWidth / bitmap.getWidth();
        float scaleY = scaleX; // 保持宽高比
        matrix.postScale(scaleX, scaleY);
        // Filtering is off (last argument false), so scaling picks the nearest pixels without
        // smoothing.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, false);
    }

    /**
     * Same hint rule as updateHintOnLayout, applied directly to the given editor and without
     * opening the keyboard; a null editor or an empty list is ignored.
     */
    public void setHideHintText(RichEditText target) {
        if (adapter.getItemCount() > 0 && target != null) {
            boolean isEmpty = adapter.getItemCount() == 1 && target.length() == 0;
            target.setHint(isEmpty ? (TextUtils.isEmpty(hintText) ? getContext().getResources().getString(R.string.rich_text_default_hint) : hintText) : "");
            target.setHintTextColor(hintColor);
        }
    }

    /**
     * Clears the focus flag on the first flagged entity only, relying on at most one being
     * flagged, and leaves its select index as it is, unlike clearFocusFlags.
     */
    public void clearFocusFlag(List<BaseEntity> entities) {
        if (entities == null) return;
        for (int i = 0; i < entities.size(); i++) {
            if (entities.get(i).isShouldFocus()) {
                entities.get(i).setShouldFocus(false);
                return;
            }
        }
    }

    /**
     * Replaces the whole list with a single entity holding the raw text, a check item when
     * hasPrefix is true. textChangeFromUser is raised around setData so text callbacks during it
     * are ignored.
     */
    public void setTextContent(String htmlText, boolean hasPrefix) {
        textChangeFromUser = true;
        List<BaseEntity> newList = new ArrayList<BaseEntity>();
        newList.add(hasPrefix ? new BaseEntity(RichTextForm.RICH_TEXT_CHECK) : new BaseEntity());
        newList.get(0).setContent(htmlText);
        adapter.setData(newList);
        textChangeFromUser = false;
    }

    /**
     * Finds the first image item whose content equals imgPath. When its view is laid out and
     * tagged "image" the picture is loaded into it at once; otherwise the item is rebound. A path
     * with no matching item does nothing.
     */
    public void refreshImageItem(String imgPath) {
        int index = -1;
        for (int i = 0; i < adapter.getData().size(); i++) {
            BaseEntity nd = adapter.getData().get(i);
            if (nd.getEditType() == RichTextForm.RICH_TEXT_IMAGE.value()
                    && nd.getContent().equals(imgPath)) {
                index = i;
                break;
            }
        }
        if (index != -1) {
            View view = recyclerView.getLayoutManager().findViewByPosition(index);
            if (view != null && "image".equals(view.getTag())) {
                final DataImageView imgView = (DataImageView) view.findViewById(R.id.riv_img);
                // The timestamp key forces the image to be reloaded instead of taken from cache
                ((i) c.b.a.c_2.t(getContext()).p(imgPath)
                        .Z(new TimestampKey(System.currentTimeMillis()))).s0(imgView);
            } else {
                adapter.notifyItemChanged(index);
            }
        }
    }
    /**
     * Walks from the end so removing item i never shifts an item not yet visited. Every select
     * index is reset to 0. Dividers go when isDividerBoundary says so; any other item goes when
     * its content is empty and both neighbours are text. Example: text "a", empty text, text "b"
     * loses the middle item.
     */
    public void removeEmptyEntities(List<BaseEntity> allEntities) {
        if (allEntities == null) return;
        for (int i = allEntities.size() - 1; i >= 0; i--) {
            BaseEntity currentEntity = allEntities.get(i);
            currentEntity.setSelectIndex(0);
            boolean shouldRemove;
            if (currentEntity.getEditType() == RichTextForm.RICH_TEXT_DIVIDE.value()) {
                shouldRemove = isDividerBoundary(i, allEntities);
            } else {
                // An empty item between two text items is redundant
                shouldRemove = TextUtils.isEmpty(currentEntity.getContent())
                        && i + 1 < allEntities.size()
                        && allEntities.get(i + 1).isText
                        && i - 1 >= 0 && allEntities.get(i - 1).isText;
            }
            if (shouldRemove) {
                allEntities.remove(i);
            }
        }
    }
    /**
     * The delete button sits two levels below the item's root view, hence the double getParent.
     * contentChanged is set so the next full data change reports the removal.
     */
    public void onItemDelete(View view) {
        int position = recyclerView.getChildAdapterPosition((View) view.getParent().getParent());
        if (position >= 0 && position < adapter.getData().size()) {
            contentChanged = true;
            controller.removeItemAt(position, false);
        }
    }
    /**
     * Changes the font size on the focused editor. The entity's HTML is saved and onContentChanged
     * sent only when a non-empty selection exists; with a bare caret it returns right after
     * setting the size.
     */
    public void setTextSize(int size) {
        if (focusEditText != null) {
            focusEditText.setFontSize(size);
            if (controller.isValidIndex(focusItemIndex) && focusEditText.getSelectionStart() != focusEditText.getSelectionEnd()) {
                adapter.getData().get(focusItemIndex).setContent(focusEditText.getHtmlStrText());
            } else {
                return;
            }
            if (contentChangeListener != null) {
                contentChangeListener.onContentChanged();
            }
        }
    }

    /**
     * Decides by the focused item's type and the requested title. An item that is already a title
     * returns when the form is unchanged, otherwise switches form or, for the normal form, clears
     * the title and marks the content changed. Requesting the normal form for a non-title item
     * does nothing.
     */
    public void applyTitleStyle(RichTextForm form, RichTitleForm titleState) {
        if (getFocusItemIndex() >= 0 && getFocusItemIndex() < adapter.getData().size()) {
            int type = adapter.getData().get(getFocusItemIndex()).getEditType();
            int val = RichTextForm.RICH_TEXT_TITLE.value();
            if (type == val || titleState.value() != RichTitleForm.RICH_TITLE_NORMAL.value()) {
                inputStyleRefresh = true;
                // Example: a plain normal item fails this test and takes the else branch to
                // changeTitleForm, while a check item passes it and reaches setTitleForm.
                if (type == val || type != RichTextForm.RICH_TEXT_NORMAL.value()) {
                    if (type == val || type == RichTextForm.RICH_TEXT_NORMAL.value()) {
                        if (type == val) {
                            if (adapter.getData().get(getFocusItemIndex()).titleEntity.titleForm == titleState.value())
                                return;
                            if (titleState.value() != RichTitleForm.RICH_TITLE_NORMAL.value()) {
                                controller.changeTitleForm(getFocusItemIndex(), form, titleState);
                            } else {
                                contentChanged = true;
                                controller.clearTitle();
                            }
                        }
                    } else {
                        controller.setTitleForm(titleState);
                    }
                } else {
                    controller.changeTitleForm(getFocusItemIndex(), form, titleState);
                }
            }
        }
    }

    /**
     * Acts on the clamped focus index.
     */
    public void setRichTextLeftMargin(boolean leftMargin) {
        controller.setRichTextLeftMargin(getFocusItemIndex(), leftMargin);
    }

    /**
     * A recording of the given path takes precedence over playback of it; stopping either resets
     * its saved position to -1. playerManager must be set for the playback branch.
     */
    public void stopPlayAudio(String url) {
        if (AudioRecorder.getInstance().isRecording() && AudioRecorder.getInstance().getRecordPath().equals(url)) {
            AudioRecorder.getInstance().stopRecord();
            lastRecordPosition = -1;
        } else if (!TextUtils.isEmpty(playerManager.getPlayingPath()) && playerManager.getPlayingPath().equals(url)) {
            playerManager.stop();
            lastFocusedPosition = -1;
        }
    }
    /**
     * Runs after each full data change. It restores focus to the flagged entity, scrolls back
     * toward the saved position, reapplies the captured input style, rebinds the recording or
     * playing audio item and updates the hint; while recording, focus is left alone and a separate
     * scroll is used.
     */
    public void focusItemView() {
        if (adapter.getData() == null) return;
        // The loop does not stop at the first match, so the last flagged entity wins; with none
        // flagged the last item is used, and an empty list gives -1.
        int position = adapter.getData().size() - 1;
        for (int i = 0; i < adapter.getData().size(); i++) {
            if (adapter.getData().get(i).isShouldFocus()) position = i;
        }
        focusItemIndex = position;
        View focusView = ((LinearLayoutManager) recyclerView.getLayoutManager()).findViewByPosition(position);

        // The focused editor is either the item view itself or, for wrappers tagged "0", their
        // riv_content child.
        if (focusView != null && (focusView instanceof RichEditText || focusView.getTag().equals("0"))) {
            focusEditText = focusView instanceof RichEditText ? (RichEditText) focusView : (RichEditText) focusView.findViewById(R.id.riv_content);
            if (!AudioRecorder.getInstance().isRecording() && null != focusEditText) {
                focusEditText.requestFocus();
                focusEditText.setFocusable(true);
                // Restores the saved caret, clamped to the text length. onTextChanged saves the
                // HTML length, which is usually past the plain text, so in that case the caret
                // lands at the end.
                focusEditText.setSelection(adapter.getData().get(position).getSelectIndex() <= focusEditText.getText().toString().length() ? adapter.getData().get(position).getSelectIndex()
                        : focusEditText.getText().length());
                // The keyboard opens automatically only on the first load of a document that is a
                // single empty editor.
                if (adapter.getItemCount() == 1 && TextUtils.isEmpty(focusEditText.getText()) && adapter.isFirstLoad()) {
                    KeyboardHelper.showKeyboard(focusEditText, getContext());
                }
            }
        }
        if (!AudioRecorder.getInstance().isRecording()) {
            // Scrolling is switched on here, since onFocusChange can leave it off.
            if (layoutManager != null) layoutManager.setVerticalScrollEnabled(true);
            if (controller.isValidIndex(focusItemIndex)) {
                // Deferred 60 ms so the visible positions are read from the rebound layout.
                recyclerView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        int lastVisiblePosition = ((LinearLayoutManager) recyclerView.getLayoutManager()).findLastVisibleItemPosition();
                        int firstVisiblePosition = ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition();

                        // Puts the saved top position back, shifted so the focused item is
                        // visible. Example: saved top 5, focus 12 and last visible 10 take the
                        // first branch and scroll to 5 + 12 - 10 + 1 = 8. Saved top 5, focus 3 and
                        // first visible 4 take the second: 5 - (3 - 4) - 1 = 5. In between, the
                        // saved top moves down by how far the focus is past the saved last
                        // position, or not at all.
                        if (lastVisiblePosition <= focusItemIndex) {
                            ((LinearLayoutManager) recyclerView.getLayoutManager()).scrollToPositionWithOffset(firstCompletelyVisiblePosition +
                                    focusItemIndex - lastVisiblePosition + (firstCompletelyVisiblePosition == focusItemIndex ? 0 : 1), 0);
                        } else if (focusItemIndex <= firstCompletelyVisiblePosition) {
                            ((LinearLayoutManager) recyclerView.getLayoutManager()).scrollToPositionWithOffset(firstCompletelyVisiblePosition -
                                    (focusItemIndex - firstVisiblePosition) - (firstCompletelyVisiblePosition == focusItemIndex ? 0 : 1), 0);
                        } else {
                            ((LinearLayoutManager) recyclerView.getLayoutManager()).scrollToPositionWithOffset(
                                    firstCompletelyVisiblePosition + (focusItemIndex - RichTextEditor.this.lastVisiblePosition > 0 ? focusItemIndex - RichTextEditor.this.lastVisiblePosition : 0), 0);
                        }
                        // One-shot: when no style was captured before the rebuild, it is captured
                        // from the new editor's caret, then applied so typing continues that
                        // style, and both currentStyle and the flag are cleared.
                        if (inputStyleRefresh) {
                            if (currentStyle == null) {
                                setNextInputStyle1(focusEditText);
                            }
                            if (currentStyle != null && focusEditText != null) {
                                focusEditText.setBold(currentStyle.bold);
                                focusEditText.setItalic(currentStyle.italic);
                                focusEditText.setBgColor(currentStyle.bgColor);
                                focusEditText.setStreak(currentStyle.streak);
                                focusEditText.setUnderline(currentStyle.underline);
                                focusEditText.setFontColor(currentStyle.fontColor);
                                focusEditText.setFontSize(currentStyle.fontSize);
                            }
                            currentStyle = null;
                            inputStyleRefresh = false;
                        }
                    }
                }, 60);
            }
        }
        onTextChangeEnd();
        // Finds the audio item that is recording (duration still 0) or whose path is playing;
        // notifyFocusItem ignores the -1 left when there is none.
        int audioRecordIndex = -1;
        for (int i = 0; i < adapter.getData().size(); i++) {
            if (adapter.getData().get(i).getEditType() == RichTextForm.RICH_TEXT_AUDIO.value()) {
                if ((AudioRecorder.getInstance().isRecording() && adapter.getData().get(i).audioEntity.duration == 0) || (AudioPlayerManager.getInstance().isPlaying() && AudioPlayerManager.getInstance().getPlayingPath().equals(adapter.getData().get(i).getContent()))) {
                    audioRecordIndex = i;
                    break;
                }
            }
        }
        notifyFocusItem(audioRecordIndex);
        // While recording with an item after the recorded one, the list is scrolled after 150 ms.
        // Example: focus 6 and first visible 7 give 7 > 5, so position 4 goes to the top;
        // otherwise the top moves down two items.
        if (controller.isValidIndex(audioRecordIndex + 1) && AudioRecorder.getInstance().isRecording()) {
            if (layoutManager != null) layoutManager.setVerticalScrollEnabled(true);
            recyclerView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    int firstVisiblePosition = ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition();
                    if (firstVisiblePosition > focusItemIndex - 1) {
                        ((LinearLayoutManager) recyclerView.getLayoutManager()).scrollToPositionWithOffset(focusItemIndex - 2, 0);
                    } else {
                        ((LinearLayoutManager) recyclerView.getLayoutManager()).scrollToPositionWithOffset(firstVisiblePosition + 2, 0);
                    }
                }
            }, 150);
        }
        setHideHintText(focusEditText);
        // Cleared after the first pass so the automatic keyboard on an empty document happens
        // once.
        adapter.setFirstLoad(false);
    }

    /**
     * Receives the audio delete button view; set through setDeleteRecordListener.
     */
    public interface DeleteRecordListener {
        void onDelete(View view);
    }
    public void onCheckClick(String string) {
        if (editTextImp != null) {
            editTextImp.onCheckClick(string);
        }

    }

    public void insertItem(String url, RichTextForm viewType) {
        controller.insertItem(url, viewType);
    }
    /**
     * Loads without moving the focus flag and with a plain, non-check trailing item.
     */
    public void setContent(String htmlText) {
        setHtmlContent(htmlText, false, false);
    }
    /**
     * Needs controller.canIndent, left alignment, a focused editor and text other than newlines,
     * so an editor holding only newlines gives false. A negative focus index is rewritten to 0
     * first.
     */
    public boolean hasNonEmptyLeftText() {
        if (focusItemIndex < 0) focusItemIndex = 0;
        if (!controller.isValidIndex(focusItemIndex)) return false;
        BaseEntity item = adapter.getData().get(focusItemIndex);
        if (item != null) {
            return controller.canIndent(item, focusItemIndex) && focusEditText != null &&
                    item.getRichLayoutForm() == RichLayoutForm.RICH_LAYOUT_LEFT.value()
                    && focusEditText != null && !TextUtils.isEmpty(focusEditText.getText().toString().replaceAll("\n", ""));
        }
        return false;
    }

    /**
     * Non-JSON or null input becomes a single raw-text item. JSON is parsed into entities; with
     * flag set, the focus flag moves to the last entity when it is non-empty text. cleanEntities
     * then drops images and audio whose file does not exist, merges compatible neighbouring text,
     * and with flag also drops audio of zero duration. A trailing text item is ensured, and any
     * parse or cleaning error falls back to the raw-text path.
     */
    public void setHtmlContent(String htmlText, boolean flag, boolean takePrevious) {
        if (!(htmlText != null && JsonHelper.isJson(htmlText))) {
            if (htmlText == null) htmlText = "";
            setTextContent(htmlText, takePrevious);
            updateHintOnLayout();
        } else {
            try {
                Gson gson = new Gson();
                Type ty = new TypeToken<List<BaseEntity>>() {
                }.getType();
                List<BaseEntity> entities = gson.fromJson(htmlText, ty);
                if (entities == null) entities = new ArrayList<>();
                if (flag && entities.size() > 0) {
                    clearFocusFlags(entities);
                    BaseEntity lastEntity = entities.get(entities.size() - 1);
                    if (lastEntity != null && !TextUtils.isEmpty(lastEntity.getContent()) && lastEntity.isText) {
                        lastEntity.setShouldFocus(true);
                    }
                }
                cleanEntities(entities, true, flag);
                // && binds before ||, so a new item is appended when the list is empty or ends
                // with a non-text item; it gets the focus flag and caret 0, and is a check item
                // when takePrevious is true.
                if (entities.size() == 0 || entities.size() > 0 && !entities.get(entities.size() - 1).isText) {
                    BaseEntity toAdd = takePrevious ? new BaseEntity(RichTextForm.RICH_TEXT_CHECK) : new BaseEntity();
                    toAdd.setShouldFocus(true);
                    toAdd.setSelectIndex(0);
                    entities.add(toAdd);
                }
                // Raised during setData so callbacks it causes are not treated as user edits.
                textChangeFromUser = true;
                adapter.setData(entities);
                textChangeFromUser = false;
            } catch (Exception e) {
                e.printStackTrace();
                setTextContent(htmlText, takePrevious);
            }
            updateHintOnLayout();
        }
    }

    /**
     * Decides whether a divider at position is removed by removeEmptyEntities: the first item
     * always, the second when both neighbours are empty normal items, and any divider directly
     * followed by another divider, so a run of dividers keeps only its last. Example: dividers at
     * 3 and 4 remove 3 and keep 4.
     */
    public boolean isDividerBoundary(int position, List<BaseEntity> list) {
        if (position == 0) {
            return true;
        }
        if (position == 1 && list.get(position - 1).getEditType() == RichTextForm.RICH_TEXT_NORMAL.value() && TextUtils.isEmpty(list.get(position - 1).getContent())) {
            if (controller.isValidIndex(position + 1) && list.get(position + 1).getEditType() == RichTextForm.RICH_TEXT_NORMAL.value() && TextUtils.isEmpty(list.get(position + 1).getContent()))
                return true;
        }
        return position + 1 < list.size() && list.get(position + 1).getEditType() == RichTextForm.RICH_TEXT_DIVIDE.value();
    }

    /**
     * Copies the adapter list, optionally strips empty items, and runs cleanEntities with merging
     * off, which here only counts characters, reports images and may stop playback. The result is
     * "" when no entity renders to text, judged on the adapter's data, otherwise the JSON of the
     * copy.
     */
    public String toHtml(boolean focusFlag) {
        if (adapter == null) return "";
        tempEntities.clear();
        tempEntities.addAll(adapter.getData());
        if (focusFlag) {
            removeEmptyEntities(tempEntities);
        }
        cleanEntities(tempEntities, false, false);
        if (isContentEmpty()) {
            return "";
        }
        return JsonHelper.toJson(tempEntities);
    }

    /**
     * With flag true the view is the item itself; otherwise its parent is the item, as for editors
     * tagged "list". Positions outside the data become 0.
     */
    public void updateFocusPosition(boolean flag, View view) {
        int adapterPosition = flag ? recyclerView.getChildAdapterPosition(view)
                : recyclerView.getChildAdapterPosition((View) view.getParent());
        int newIndex = adapterPosition >= 0 && adapterPosition < adapter.getData().size() ? adapterPosition : 0;
        focusItemIndex = newIndex;
    }
    /**
     * Removes at the clamped focus index.
     */
    public void removeFocusItem(String fileUrl) {
        controller.removeItem(getFocusItemIndex(), fileUrl);
    }

    /**
     * Returns the laid-out editor at position only for plain, left aligned, unindented normal
     * items whose view is a bare RichEditText; otherwise null.
     */
    public RichEditText getEditTextAt(int position) {
        View itemView = this.controller.isValidIndex(position) && isEditableEntity(adapter.getData().get(position)) ? this.recyclerView.getLayoutManager().findViewByPosition(position) : null;
        return itemView instanceof RichEditText ? (RichEditText) itemView : null;
    }

    /**
     * Same rule as getEditTextAt, applied to the item after position; a negative position gives
     * null.
     */
    public RichEditText getNextEditText(int position) {
        LinearLayoutManager manager = (LinearLayoutManager) recyclerView.getLayoutManager();
        View itemView = null;
        if (position >= 0 && manager != null && controller.isValidIndex(position + 1)
                && isEditableEntity(adapter.getData().get(position + 1))) {
            itemView = manager.findViewByPosition(position + 1);
        }
        return itemView instanceof RichEditText ? (RichEditText) itemView : null;
    }

    /**
     * Same rule as getEditTextAt, applied to the item before focusItemIndex.
     */
    public RichEditText getLastFocusEdit() {
        View itemView = this.controller.isValidIndex(focusItemIndex - 1) && isEditableEntity(adapter.getData().get(focusItemIndex - 1)) ? this.recyclerView.getLayoutManager().findViewByPosition(focusItemIndex - 1) : null;
        return itemView instanceof RichEditText ? (RichEditText) itemView : null;
    }

    public boolean isEditableEntity(BaseEntity nd) {
        return nd != null && nd.getEditType() == RichTextForm.RICH_TEXT_NORMAL.value() && nd.getIndentCount() == 0 && nd.getRichLayoutForm() == RichLayoutForm.RICH_LAYOUT_LEFT.value();
    }

    /**
     * Blank means the content parses to no visible text, so markup-only content counts as blank,
     * and the item is normal text.
     */
    public boolean isBlankEntity(BaseEntity nd) {
        return TextUtils.isEmpty(HtmlParser.fromHtml(nd.getContent()).toString()) && nd.getEditType() == RichTextForm.RICH_TEXT_NORMAL.value();
    }
    /**
     * Deletes at the clamped focus index.
     */
    public void deleteFocusItem() {
        this.controller.deleteItem(getFocusItemIndex());
    }
    /**
     * True for focused normal text that is not left aligned and not indented; a negative focus
     * index is rewritten to 0.
     */
    public boolean isNormalNotLeft() {
        this.focusItemIndex = this.focusItemIndex < 0 ? 0 : this.focusItemIndex;
        if (!this.controller.isValidIndex(this.focusItemIndex)) return false;
        BaseEntity nd = adapter.getData().get(this.focusItemIndex);
        return nd != null && nd.isText && nd.getEditType() == RichTextForm.RICH_TEXT_NORMAL.value()
                && nd.getRichLayoutForm() != RichLayoutForm.RICH_LAYOUT_LEFT.value() && nd.getIndentCount() <= 0;

    }

    /**
     * True for focused normal text that is not right aligned and not indented; a negative focus
     * index is rewritten to 0.
     */
    public boolean isNormalNotRight() {
        this.focusItemIndex = this.focusItemIndex < 0 ? 0 : this.focusItemIndex;
        if (!this.controller.isValidIndex(this.focusItemIndex)) return false;
        BaseEntity nd = adapter.getData().get(this.focusItemIndex);
        return nd != null && nd.isText && nd.getEditType() == RichTextForm.RICH_TEXT_NORMAL.value()
                && nd.getRichLayoutForm() != RichLayoutForm.RICH_LAYOUT_RIGHT.value() && nd.getIndentCount() <= 0;

    }

    // Touches on the list are swallowed while recording
    @Override
    public boolean onInterceptTouchEvent(RecyclerView recyclerView, MotionEvent motionEvent) {
        return AudioRecorder.getInstance().isRecording();
    }

    @Override
    public void onTouchEvent(RecyclerView recyclerView, MotionEvent motionEvent) {

    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean b) {

    }

    @Override
    public void onEditorAction(View v) {
        controller.onEditorAction();
    }

    /**
     * Ignored while content is set programmatically. The controller sees the change first; then
     * the focused editor's HTML is copied into the entity, which becomes the focus target with its
     * select index at the HTML length, and the host and content listener are told.
     */
    @Override
    public void onTextChanged(CharSequence text, int start, int before, int count) {
        if (!textChangeFromUser) {
            controller.onTextChanged(text, count);
            // A single newline typed into a title does not update the entity here
            boolean titleNewLine = text != null && text.length() != 0 && text.toString().contains("\n") && count == 1
                    && controller.isValidIndex(focusItemIndex)
                    && adapter.getData().get(focusItemIndex).getEditType() == RichTextForm.RICH_TEXT_TITLE.value();
            if (focusItemIndex >= 0 && focusItemIndex < adapter.getData().size() && focusEditText != null && !titleNewLine) {
                BaseEntity nd = adapter.getData().get(focusItemIndex);
                nd.setContent(focusEditText.getHtmlStrText());
                nd.setShouldFocus(true);
                nd.setSelectIndex(nd.getContent().length());
            }
            if (editTextImp != null) {
                editTextImp.onStyleStateChanged(controller.getItemForm(focusItemIndex), isNormalNotLeft(), isNormalTextFocused(), isNormalNotRight(), hasNonEmptyLeftText(), canIndent());
            }
            if (contentChangeListener != null) {
                contentChangeListener.onContentChanged();
            }
        }
    }

    @Override
    public void onFocusChange(final View v, boolean hasFocus) {
        if (hasFocus) {
            if (v instanceof RichEditText) {
                v.setFocusable(true);
                v.setFocusableInTouchMode(true);
                v.requestFocus();
                final RichEditText richEditText = (RichEditText) v;
                richEditText.setCursorVisible(showEditCursorVisible);
                layoutManager.setVerticalScrollEnabled(firstFocusPending);
                if (firstFocusPending) {
                    firstFocusPending = false;
                }
                focusEditText = richEditText;
                recyclerView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Editors tagged "list" sit inside a wrapper, so their parent is used to
                        // find the position.
                        updateFocusPosition(!"list".equals(v.getTag()), v);
                        if (focusItemIndex == -1) {
                            focusItemIndex = adapter.getData().size() > 0 ? adapter.getData().size() - 1 : 0;
                        }
                        if (editTextImp != null) {
                            // The flag moves to the newly focused entity, so focusItemView
                            // restores focus to it after the next rebuild.
                            clearFocusFlag(adapter.getData());
                            editTextImp.onStyleStateChanged(controller.getItemForm(focusItemIndex), isNormalNotLeft(), isNormalTextFocused(), isNormalNotRight(), hasNonEmptyLeftText(), canIndent());
                            BaseEntity nd = adapter.getData().get(focusItemIndex);
                            nd.setShouldFocus(true);
                            boolean titleFlag = nd.getEditType() == RichTextForm.RICH_TEXT_TITLE.value() && nd.titleEntity != null;
                            // Arguments are: not a title, headline, subtitle, title 1; the three
                            // title ones are all false for a non-title item.
                            editTextImp.onTitleStateChanged(!titleFlag, titleFlag && nd.titleEntity.titleForm == RichTitleForm.RICH_TITLE_HEADLINE.value(),
                                    titleFlag && nd.titleEntity.titleForm == RichTitleForm.RICH_TITLE_SUBTITLE.value(), titleFlag && nd.titleEntity.titleForm == RichTitleForm.RICH_TITLE_TITLE_1.value());
                            // The first focus after a full data change is not reported as an edit
                            // focus.
                            if (!adapterChanged) {
                                editTextImp.onEditFocus(v);
                            } else {
                                adapterChanged = false;
                            }
                        }
                        layoutManager.setVerticalScrollEnabled(true);
                    }
                }, 50);
            }
            // Updates the hint on the editor stored as focused, which is the one just focused when
            // it is a RichEditText.
            setHideHintText(focusEditText);
        }
    }
    public float getTextSize() {
        return TextConfig.getInstance().getTextSize(getContext());
    }

    /**
     * Posted to the UI thread, as it creates, binds and measures item views and reads the adapter's
     * data, so callbacks fire on the main thread. The range is clamped to the valid positions and
     * finish is never below begin. Items with empty content are skipped.
     * Images are decoded at the list width. Every other item is drawn by creating and binding a
     * fresh view holder, measured at the list width with unspecified height.
     */
    public void generateLongImage(final Bitmap topBitmap, final Bitmap bottomBitmap, final int startPos, final int endPos, final int bgColor, final int maxHeight, final LongImageCallback callback) {
        post(new Runnable() {
            @Override
            public void run() {
                try {
                    if (adapter == null) return;
                    if (callback != null) callback.onStart();
                    int adapterCount = adapter.getItemCount();
                    // Heap limit in kilobytes divided by eight is given as the cache size.
                    int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);
                    int cacheSize = maxMemory / 8;
                    LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(cacheSize);
                    // The header and footer heights are counted first; each drawn item then adds
                    // its own.
                    int totalHeight = 0;
                    if (topBitmap != null) {
                        totalHeight += topBitmap.getHeight();
                    }
                    if (bottomBitmap != null) {
                        totalHeight += bottomBitmap.getHeight();
                    }
                    List<BaseEntity> entities = adapter.getData();
                    // Example: with 10 items, an endPos of 10, as generateLongImageAll passes,
                    // becomes 9, and a startPos of -3 becomes 0.
                    int begin = startPos;
                    int finish = endPos;
                    if (begin < 0) begin = 0;
                    if (begin >= adapterCount) begin = adapterCount - 1;
                    if (finish >= adapterCount) finish = adapterCount - 1;
                    if (finish < begin) finish = begin;

                    for (int i = begin; i <= finish; i++) {
                        if (controller.isValidIndex(i)
                                && TextUtils.isEmpty(entities.get(i).getContent())) {
                            continue;
                        }
                        if (controller.isValidIndex(i)
                                && entities.get(i).getEditType() == RichTextForm.RICH_TEXT_IMAGE.value()
                                && !TextUtils.isEmpty(entities.get(i).getContent())) {
                            // Both size arguments are the list width; only the width is used for
                            // scaling.
                            Bitmap bitmap = decodeScaledBitmap(entities.get(i).getContent(), recyclerView.getMeasuredWidth(), recyclerView.getMeasuredWidth());
                            if (bitmap != null) {
                                cache.put(String.valueOf(i), bitmap);
                                totalHeight = totalHeight + bitmap.getHeight();
                            }
                        } else {
                            RecyclerView.ViewHolder vh = adapter.createViewHolder(recyclerView,
                                    adapter.getItemViewType(i));
                            if (vh != null) {
                                View view = vh.itemView;
                                adapter.onBindViewHolder(vh, i);
                                view.measure(
                                        View.MeasureSpec.makeMeasureSpec(recyclerView.getWidth(),
                                        View.MeasureSpec.EXACTLY),
                                        View.MeasureSpec.makeMeasureSpec(0,
                                                View.MeasureSpec.UNSPECIFIED));
                                view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
                                // The drawing cache of this temporary view is what gets stored for
                                // the position.
                                view.setDrawingCacheEnabled(true);
                                view.buildDrawingCache();
                                Bitmap bitmap = view.getDrawingCache();
                                if (bitmap != null) {
                                    cache.put(String.valueOf(i), bitmap);
                                }
                                // The measured height is counted even when no drawing cache was
                                // produced.
                                totalHeight += view.getMeasuredHeight();
                            }
                        }
                        // The check runs after an item is added, so the item that crosses
                        // maxHeight is still drawn and the image can be taller than maxHeight.
                        if (totalHeight > maxHeight) {
                            break;
                        }
                    }
                    // Width is the list's measured width; every cached bitmap is drawn at x 0 in
                    // position order below the header.
                    Bitmap bitmap = Bitmap.createBitmap(recyclerView.getMeasuredWidth(),
                            totalHeight, Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas(bitmap);
                    canvas.drawColor(bgColor);
                    Paint paint = new Paint();
                    int iHeight = 0;
                    if (topBitmap != null) {
                        canvas.drawBitmap(topBitmap, 0, 0, paint);
                        iHeight += topBitmap.getHeight();
                        // The header, each item bitmap and the footer are recycled after drawing,
                        // so callers must not use the bitmaps they passed in afterwards.
                        topBitmap.recycle();
                    }
                    for (int i = begin; i <= finish; i++) {
                        // Skipped positions and those after an early stop have no cache entry and
                        // draw nothing.
                        Bitmap bmp = cache.get(String.valueOf(i));
                        if (bmp != null) {
                            canvas.drawBitmap(bmp, 0, iHeight, paint);
                            iHeight += bmp.getHeight();
                            bmp.recycle();
                        }
                    }
                    if (bottomBitmap != null) {
                        canvas.drawBitmap(bottomBitmap, 0, iHeight, paint);
                        bottomBitmap.recycle();
                    }
                    // The composite is JPEG compressed toward 80 KB before being handed to the
                    // callback.
                    bitmap = compressBitmap(bitmap);
                    if (callback != null) callback.onSuccess(bitmap);
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any exception reports its message through onError.
                    if (callback != null) callback.onError(e.getMessage());
                }
            }
        });
    }

    /**
     * Passes the item count as endPos; generateLongImage clamps it to the last index.
     */
    public void generateLongImageAll(Bitmap topBitmap, Bitmap bottomBitmap, int bgColor, int maxHeight, final LongImageCallback callback) {
        if (adapter != null) {
            generateLongImage(topBitmap, bottomBitmap, 0, adapter.getItemCount(), bgColor,
                    maxHeight, callback);
        }
    }

    /**
     * Captures the style at the character before the caret and arms inputStyleRefresh, so
     * focusItemView applies it to the focused editor after the next rebuild. The first visible
     * position is saved, clamped to 0. Caret 0 reads index 0; a selection start of -1 returns
     * without changes.
     */
    public void setNextInputStyle(RichEditText editText) {
        if (editText != null) {
            int index = editText.getSelectionStart() - 1;
            int scrollPosition = 0;
            if (index == -1) {
                index = 0;
            }
            if (index < -1) return;
            inputStyleRefresh = true;
            currentStyle = editText.getStyleState(index, index);
            scrollPosition = ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition();
            focusScrollPosition = scrollPosition;
            focusScrollPosition = scrollPosition >= 0 ? scrollPosition : 0;
        }
    }

    /**
     * Same capture without arming the refresh or saving a scroll position; focusItemView calls it
     * when nothing was captured.
     */
    public void setNextInputStyle1(RichEditText editText) {
        if (editText != null) {
            int index = editText.getSelectionStart() - 1;
            if (index == -1) {
                index = 0;
            }
            if (index < -1) return;
            currentStyle = editText.getStyleState(index, index);
        }
    }

    /**
     * Scans until an entity has content that still has text after HTML parsing; an empty list
     * counts as empty.
     */
    public boolean isContentEmpty() {
        boolean isEmpty = true;
        for (int i = 0; i < adapter.getData().size(); i++) {
            BaseEntity nd = adapter.getData().get(i);
            if (!TextUtils.isEmpty(nd.getContent())) {
                if (!TextUtils.isEmpty(HtmlParser.fromHtml(nd.getContent()))) {
                    isEmpty = false;
                    break;
                }
            }
        }
        return isEmpty;
    }

    /**
     * Toggles: an item already of viewType goes back to normal, any other item changes to
     * viewType. Both paths mark the content changed and the input style for reapplication.
     */
    public void toggleStyle(final RichTextForm viewType) {
        if (getFocusItemIndex() < 0) return;
        if (!controller.isValidIndex(getFocusItemIndex())) return;
        contentChanged = true;
        inputStyleRefresh = true;
        if (adapter.getData().get(getFocusItemIndex()).getEditType() == viewType.value()) {
            controller.resetToNormal(getFocusItemIndex(), false);
        } else {
            controller.changeTextForm(getFocusItemIndex(), viewType);
        }
    }

    /**
     * Reads the style over start to end and makes it the editor's current typing style. Size and
     * colour are flagged as custom only when they differ from the configured size and
     * richTextColor. The host gets the style plus the title form when the editor is tagged "title"
     * and the focused entity has a title, else -1.
     */
    public void applyStyleToEditText(RichEditText editText, int start, int end) {
        if (editText != null) {
            StyleState style = editText.getStyleState(start, end);
            editText.setBold(style.bold);
            editText.setItalic(style.italic);
            editText.setUnderline(style.underline);
            editText.setStreak(style.streak);
            editText.changeFontSize(style.fontSize, style.fontSize != TextConfig.getInstance().getTextSize(getContext()));
            editText.changeFontColor(style.fontColor, style.fontColor != richTextColor);
            if (editTextImp != null) {
                editTextImp.onSelectionStyleChanged(style, "title".equals(editText.getTag()) && controller.isValidIndex(
                        getFocusItemIndex()) && adapter.getData().get(getFocusItemIndex()).titleEntity != null ? adapter.getData().get(getFocusItemIndex()).titleEntity.titleForm : -1);
            }
        }
    }
    /**
     * Works on focusEditText; when it is null nothing happens.
     */
    public void setSelectionIndex(int start, int end) {
        applyStyleToEditText(focusEditText, start, end);
    }

    /**
     * Negative values read as 0; the field itself is not changed.
     */
    public int getFocusItemIndex() {
        return focusItemIndex < 0 ? 0 : focusItemIndex;
    }

    /**
     * Saves the first fully visible and last visible positions, then rebinds all items, which
     * fires the data observer and so focusItemView's scroll restore.
     */
    public void updateScrollPosition() {
        firstCompletelyVisiblePosition = ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstCompletelyVisibleItemPosition();
        lastVisiblePosition = ((LinearLayoutManager) recyclerView.getLayoutManager()).findLastVisibleItemPosition();
        adapter.notifyDataSetChanged();
    }

    /**
     * Only text entities can be focused this way. Focus flags are cleared and the index set at
     * once; after 100 ms the editor is found from the item's view by its tag, focused with the
     * caret at the end, flagged for focus, and the list scrolled up one when it sits at or just
     * below the top.
     */
    public void setFocusItem(final int position) {
        if (!controller.isValidIndex(position)) {
            return;
        }
        BaseEntity bd = adapter.getData().get(position);
        if (bd.isText) {
            clearFocusState();
            focusItemIndex = position;
            final View[] viewArr = new View[]{null};
            recyclerView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (position >= 0 && position < adapter.getItemCount()) {
                        viewArr[0] = recyclerView.getLayoutManager().findViewByPosition(position);
                    }
                    if (viewArr[0] != null) {
                        // Wrappers tagged "0" hold the editor as riv_content; items tagged
                        // "normal" or "title" are the editor itself.
                        if ("0".equals(viewArr[0].getTag())) {
                            focusEditText = (RichEditText) viewArr[0].findViewById(R.id.riv_content);
                        } else if ("normal".equals(viewArr[0].getTag())
                                || "title".equals(viewArr[0].getTag())) {
                            focusEditText = (RichEditText) viewArr[0];
                        }
                    }
                    if (focusEditText != null) {
                        focusEditText.setFocusable(true);
                        focusEditText.setFocusableInTouchMode(true);
                        focusEditText.requestFocus();
                        focusEditText.setSelection(focusEditText.getText().length());
                        adapter.getData().get(position).setShouldFocus(true);
                        adapter.getData().get(position).setSelectIndex(focusEditText.getText().length());
                        int firstVisibleItem =
                                ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition();
                        if (focusItemIndex <= firstVisibleItem + 1) {
                            ((LinearLayoutManager) recyclerView.getLayoutManager()).scrollToPositionWithOffset(firstVisibleItem - 1, 0);
                        }
                    }
                }
            }, 100);
        }
    }
    /**
     * Clears the focus flag and resets the caret of the first flagged entity only.
     */
    public void clearFocusState() {
        clearFocusFlags(adapter.getData());
    }
    /**
     * Walks backwards over the list. Audio and images are removed when select is set and their
     * file does not exist; audio also goes when keepAudio is set and its duration is zero or less.
     * Remaining images are collected, and playback stops if the playing path is no longer listed.
     * With select set, text items are merged into their previous neighbour or, when both are
     * blank, dropped. Visible characters without newlines are summed for the word count.
     */
    public void cleanEntities(List<BaseEntity> baseDatas, boolean select, boolean keepAudio) {
        if (baseDatas == null) return;
        // Merging and blank removal happen only when select is true; toHtml passes false.
        boolean chain = select;
        List<String> imgList = new ArrayList<>();
        boolean isPlaying = AudioPlayerManager.getInstance().isPlaying();
        // Stays true unless an audio item still holds the playing path.
        boolean flag = true;
        int count = 0;
        for (int i = baseDatas.size() - 1; i >= 0; i--) {
            BaseEntity bd = baseDatas.get(i);
            if (bd.getEditType() == RichTextForm.RICH_TEXT_AUDIO.value()) {
                if ((select && bd.getContent() != null && !new File(bd.getContent()).exists())
                        || (keepAudio && bd.audioEntity != null
                        && bd.audioEntity.duration <= 0)) {
                    baseDatas.remove(i);
                } else {
                    if (isPlaying && bd.getContent() != null && bd.getContent().equals(AudioPlayerManager.getInstance().getPlayingPath())) {
                        flag = false;
                    }
                }
            } else {
                if (bd.getEditType() == RichTextForm.RICH_TEXT_DIVIDE.value()) {
                    continue;
                } else if (bd.getEditType() == RichTextForm.RICH_TEXT_IMAGE.value()) {
                    if (select && bd.getContent() != null && !new File(bd.getContent()).exists()) {
                        baseDatas.remove(i);
                    } else {
                        // Collected from last to first and reversed before reporting, so the
                        // listener gets document order.
                        imgList.add(bd.getContent());
                    }
                    continue;
                } else if (i - 1 >= 0 && chain) {
                    // Two blank normal items in a row lose the later one; otherwise
                    // mergeWithPrevious may join them.
                    if (!isBlankEntity(bd) || !isBlankEntity(baseDatas.get(i - 1))) {
                        int sizeBeforeMerge = baseDatas.size();
                        // Example: normal "a" then normal "b" at index 1 become one entity
                        // "a<br>b" and index 0 is removed. The shrink is detected by size and
                        // counting is skipped; the loop then reaches the merged entity at index 0
                        // and counts it there.
                        mergeWithPrevious(baseDatas, i, bd, baseDatas.get(i - 1));
                        if (baseDatas.size() < sizeBeforeMerge) {
                            continue;
                        }
                    } else {
                        // continue keeps the removed entity out of the count.
                        baseDatas.remove(i);
                        continue;
                    }
                }
                // Counts characters after HTML parsing, with newlines and literal <br> removed.
                String text = HtmlParser.fromHtml(bd.getContent()).toString()
                        .replaceAll("\n", "").replaceAll("<br>",
                                "");
                if (!TextUtils.isEmpty(text)) {
                    count += text.length();
                }
            }
        }
        // Stop playback when the playing audio is no longer in the list
        if (flag && isPlaying) {
            AudioPlayerManager.getInstance().stop();
        }
        if (contentChangeListener != null) {
            contentChangeListener.onWordCountChanged(count);
            // The character count and image list are reported only when a listener is set.
            Collections.reverse(imgList);
            contentChangeListener.onImagesChanged(imgList);
        }
    }

    /**
     * Builds the view in dependency order: text size on TextConfig, inflate, adapter with the
     * colours and tints, layout manager, then the controller, which the adapter and this editor
     * both hold. Change animations are turned off so notifyItemChanged rebinds in place without a
     * cross-fade.
     */
    private void initView(Context context) {
        this.context = context;
        TextConfig.getInstance().setStandardSize(context, standardSize);
        View view =
                LayoutInflater.from(context).inflate(R.layout.view_rich_editor, this, true);
        recyclerView = view.findViewById(R.id.rv_edit);
        editorListener = new EditorEventDispatcher(this);
        adapter = new RichEditorAdapter(context, recyclerView, richTextColor, editorListener, checkedTint, uncheckedTint);
        recyclerView.setAdapter(adapter);
        layoutManager = new CatchExceptionLinearLayoutManager(context);
        recyclerView.setLayoutManager(layoutManager);
        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        controller = new EditorController(getContext(), recyclerView, adapter, this);
        adapter.setController(controller);
        adapter.setEditor(this);
        // Only onChanged is overridden, which notifyDataSetChanged fires; single-item change
        // notifications do not restore focus.
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                super.onChanged();
                adapterChanged = true;
                // Reports a pending content change once and re-arms firstFocusPending so the next
                // focus can scroll.
                if (contentChanged && contentChangeListener != null) {
                    contentChangeListener.onContentChanged();
                    contentChanged = false;
                    firstFocusPending = true;
                }
                // After 100 ms, focus, caret and scroll are restored and the controller's
                // refreshing flag is cleared. The Handler uses the looper of the thread running
                // onChanged.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        focusItemView();
                        controller.setRefreshing(false);
                    }
                }, 100); // 延迟100毫秒
            }
        });
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView,
                                             int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                RichEditText focusEdit = focusEditText;
            }
        });
        // Registers onInterceptTouchEvent so touches on the list are blocked while recording.
        recyclerView.addOnItemTouchListener(this);
        // AudioPlayerManager is a singleton, so only the most recently created or attached editor
        // receives play state changes; a detached editor unregisters itself.
        AudioPlayerManager.getInstance().setOnPlayStateListener(this);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        AudioPlayerManager.getInstance().setOnPlayStateListener(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        AudioPlayerManager.getInstance().setOnPlayStateListener(null);
        super.onDetachedFromWindow();
    }

    /**
     * Starts playerManager on url, rebinds the previously playing item when it differs, then
     * records and rebinds the new one.
     */
    public void setFocusAudioIndex(int index, String url) {
        playerManager.play(getContext(), url);
        if (lastFocusedPosition != -1 && lastFocusedPosition != index) {
            adapter.notifyItemChanged(lastFocusedPosition);
        }
        lastFocusedPosition = index;
        adapter.notifyItemChanged(index);
    }

    public void setRefreshTextStyle(boolean flag) {
        refreshTextStyle = flag;
    }

    public void setContentChange(boolean flag) {
        contentChanged = flag;
    }
    public void onTextChangeEnd() {
    }

    /**
     * Joins only two normal, unindented items with the same layout: the previous content, a <br>,
     * then the current content, and removes the previous entry. Otherwise nothing changes, which
     * cleanEntities detects by the list size.
     */
    public void mergeWithPrevious(List<BaseEntity> baseDatas, int index, BaseEntity currentEntity, BaseEntity previousEntity) {
        if (currentEntity.getEditType() == RichTextForm.RICH_TEXT_NORMAL.value() && previousEntity.getEditType() == RichTextForm.RICH_TEXT_NORMAL.value()
                && currentEntity.getIndentCount() == 0 && previousEntity.getIndentCount() == 0
                && currentEntity.getRichLayoutForm() == previousEntity.getRichLayoutForm()) {
            currentEntity.setContent(previousEntity.getContent() + "<br>" + currentEntity.getContent());
            baseDatas.remove(index - 1);
        }
    }

    /**
     * Stops playback before inserting at the clamped focus index with a duration of 0;
     * updateAudioDuration fills it in later, and until then focusItemView treats it as the
     * recording item while recording.
     */
    public void insertAudio(String filePath) {
        if (playerManager.isPlaying()) {
            playerManager.stop();
        }
        controller.insertAudio(getFocusItemIndex(), filePath, 0L);

    }

    @Override
    public void onItemLongClick(View view) {
    }

    public boolean[] getTextStyle() {
        return this.textStyle;
    }

    public void setFocusEditText(RichEditText focusEditText) {
        this.focusEditText = focusEditText;
    }

    public RichEditText getFocusEditText() {
        return this.focusEditText;
    }

    public void setRichHintText(String hintText) {
        this.hintText = hintText;
    }

    public void setShowEditCursorVisible(boolean showEditCursorVisible) {
        this.showEditCursorVisible = showEditCursorVisible;
    }

    public void onImageClick(View view, String url) {
        if (editTextImp != null) {
            editTextImp.onImageClick(url);
        }
    }

    public void setTextChangeFromUser(boolean textChangeFromUser) {
        this.textChangeFromUser = textChangeFromUser;
    }

    /**
     * Also passes the listener to the controller so both report to the same host.
     */
    public void setActionCallBackListener(
            ActionCallBackListener listener) {
        this.editTextImp = listener;
        this.controller.setActionCallBackListener(editTextImp);
    }

    public void clearFocusFlags(List<BaseEntity> entities) {
        if (entities == null) return;
        for (BaseEntity entity : entities) {
            if (entity.isShouldFocus()) {
                entity.setShouldFocus(false);
                entity.setSelectIndex(0);
                return;
            }
        }
    }

    /**
     * Also handed to the controller so both report to the same listener.
     */
    public void setContentChangeListener(ContentChangeListener changeListener) {
        this.contentChangeListener = changeListener;
        this.controller.setContentChangeListener(contentChangeListener);
    }

    /**
     * Must be called before any method that plays or stops through playerManager.
     */
    public void setPlayerManager(AudioPlayerManager mediaManager) {
        this.playerManager = mediaManager;
    }

    public void setDeleteRecordListener(DeleteRecordListener deleteRecordListener) {
        this.deleteRecordListener = deleteRecordListener;
    }

    /**
     * Writes to TextConfig only when the value differs from the current one.
     */
    public void setLineSpace(float lineSpace) {
        if (lineSpace != TextConfig.getInstance().getLineSpace(getContext())) {
            TextConfig.getInstance().setLineSpace(getContext(), lineSpace);
        }
    }

    public void setLastRecordViewIndex(int lastRecordIndex) {
        this.lastRecordPosition = lastRecordIndex;
    }

    /**
     * Only the index is stored; url is not read.
     */
    public void setFocusRecordIndex(int index, String url) {
        this.lastRecordPosition = index;
    }

    /**
     * Keeps empty items, since toHtml is called with false.
     */
    public String getContent() {
        return this.toHtml(false);
    }

    /**
     * Sets the list as given, without cleaning, a trailing text item or the textChangeFromUser
     * guard.
     */
    public void setDatas(List<BaseEntity> datas) {
        this.adapter.setData(datas);
    }


    /**
     * Only changes the value used to decide whether a colour counts as custom; the adapter keeps
     * the colour it got in initView.
     */
    public void setRichTextColor(int richTextColor) {
        this.richTextColor = richTextColor;
    }

    public void setFocusItemIndex(int focusItemIndex) {
    }

    /**
     * Updates the field and TextConfig; context is the one saved in initView.
     */
    public void setStandardSize(float standardSize) {
        this.standardSize = standardSize;
        TextConfig.getInstance().setStandardSize(context, standardSize);
    }

    public int getSubTitleColor() {
        return subTitleColor;
    }

    public void setSubTitleColor(int subTitleColor) {
        this.subTitleColor = subTitleColor;
    }

    public void setMaxTextSize(float maxTextSize) {
        TextConfig.getInstance().setMaxTextSize(context, maxTextSize);
    }

    /**
     * Applies the colour to the focused editor, flagged as custom when it differs from
     * richTextColor. The entity is saved and the change reported only for a non-empty selection.
     */
    public void setTextColor(int fontColor) {
        if (focusEditText != null) {
            focusEditText.changeFontColor(fontColor, fontColor != richTextColor);
            if (focusEditText.getSelectionStart() < focusEditText.getSelectionEnd()) {
                if (controller.isValidIndex(focusItemIndex)) {
                    adapter.getData().get(focusItemIndex).setContent(focusEditText.getHtmlStrText());
                }
                if (contentChangeListener != null) {
                    contentChangeListener.onContentChanged();
                }
            }
        }
    }

    public void setAllTextSize(int fontSize) {
        TextConfig.getInstance().setAllTextSize(getContext(), fontSize);
    }
    /**
     * Set in the constructor before initView; null when the attributes could not be read, in which
     * case onCheckChanged leaves the tint alone.
     */
    private ColorStateList checkedTint;
    private ColorStateList uncheckedTint;

    @Override
    @SuppressLint("RestrictedApi")
    public void onCheckChanged(final CheckBox checkBox, final boolean isChecked) {
        if (isChecked) {
            if (checkedTint != null) {
                ((AppCompatCheckBox) checkBox).setSupportButtonTintList(checkedTint);
            }
        } else {
            if (uncheckedTint != null) {
                ((AppCompatCheckBox) checkBox).setSupportButtonTintList(uncheckedTint);
            }
        }
        controller.onCheckChanged(checkBox, isChecked);
        if (contentChangeListener != null && !textChangeFromUser) {
            contentChangeListener.onContentChanged();
        }
    }


    @Override
    public void onPlayStateChanged(boolean hasFocus) {
        notifyFocusChanged(hasFocus);
    }

}
