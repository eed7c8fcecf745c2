/*
 * Coordinates formatting commands, focus, the soft keyboard, cursor scrolling and undo/redo for a
 * rich-text editor layout whose editing state is saved and restored by subclasses. Subclasses
 * supply snapshotState, restoreState, onStateRestored and applyCurrentStyle as strings and hooks,
 * while the formatting methods here call saveState before changing the focused RichEditText so
 * each change becomes one undo step. The focused editor is tracked in currentEditor, which
 * onEditorFocusChanged sets, and most commands do nothing while it is null. Button and focus state
 * go out through stateListener, and every undo or redo triggers an autosave through a weakly held
 * NoteSaveHelper. The constructor registers this object with the layout and the SearchManager
 * singleton, and release() undoes both.
 */
package com.prisario.richeditorlibrary.editor;

import android.text.Layout;
import android.text.Selection;
import android.text.TextUtils;
import android.view.View;

import com.prisario.richeditorlibrary.editor.span.HeadlineSpan;
import com.prisario.richeditorlibrary.editor.view.RichEditText;
import com.prisario.richeditorlibrary.editor.view.RichTextEditorLayout;

import utils.DensityUtils;
import app.util.DateFormatter;
import utils.KeyboardUtil;
import app.util.Logger2;

import app.common.AppUtils;
import app.common.UrlChecker;
import app.executor.MainThreadHandler;

import java.lang.ref.WeakReference;
import java.util.LinkedList;

import net.calrorex.notes.activity.base.BaseActivity;

import audio.AudioPlayer;

/**
 * Acts as the layout's outside-click listener and as an AudioPlayer listener, and it is the object
 * handed to SearchManager.addListener, so it must outlive neither registration without release()
 * being called.
 */
public abstract class RichEditorController implements AudioPlayer.AudioPlayerListener, RichTextEditorLayout.OnOutSideClickListener {

    /**
     * Held weakly so this controller does not keep the save helper alive; notifyStateChanged
     * treats an unset or collected reference as a no-op.
     */
    private WeakReference<NoteSaveHelper> callbackRef;
    protected BaseActivity activity;
    protected RichTextEditorLayout editorLayout;
    protected RichEditorCallback stateListener;
    /**
     * Saved snapshots with the newest at the head, since push and pop both work on the front;
     * saveState caps it at 128 entries by dropping from the tail.
     */
    private final LinkedList<String> undoStack = new LinkedList<>();
    /**
     * Filled only by undo, and emptied whenever saveState records a new change, so redo is
     * available only straight after one or more undos.
     */
    private final LinkedList<String> redoStack = new LinkedList<>();
    /**
     * View whose top edge the cursor line should stay above when scrolling; null until
     * setAnchorView is called, and scheduleAnchorScroll does nothing while it is null.
     */
    private View anchorView;
    protected RichEditText currentEditor;
    /**
     * Only stored and read back through isEnabled in this class.
     */
    protected boolean enabled = true;
    /**
     * Editor remembered by saveAndClearFocus so that restoreFocus can return focus to it later.
     */
    protected RichEditText lastFocusedEditor;

    public RichEditorController(BaseActivity activity, RichTextEditorLayout editorLayout) {
        this.activity = activity;
        this.editorLayout = editorLayout;
        editorLayout.setOnOutSideClickListener(this);
        SearchManager.getInstance().addListener(this);
    }

    /**
     * A one-shot restore: the remembered editor is cleared once used, so a second call does
     * nothing until saveAndClearFocus runs again.
     */
    public void restoreFocus() {
        if (lastFocusedEditor != null) {
            currentEditor = lastFocusedEditor;
            lastFocusedEditor = null;
            // Android ignores requestFocus on a view that is not focusable, so focusability is
            // switched back on first.
            currentEditor.setFocusable(true);
            currentEditor.requestFocus();
        }
    }

    /**
     * Passing true shows the keyboard after the 230 ms delay used by showKeyboardIf(true), once
     * focus has been requested.
     */
    public void restoreFocus(boolean showKeyboard) {
        restoreFocus();
        if (showKeyboard) {
            showKeyboardIf(true);
        }
    }

    protected abstract void applyCurrentStyle();

    // 保存焦点和清除焦点和键盘
    public void saveAndClearFocus(boolean isClearFocus) {
        // The current editor is always recorded, even when isClearFocus is false or when it is
        // null, so an earlier remembered editor is overwritten by null when nothing has focus.
        lastFocusedEditor = currentEditor;
        if (lastFocusedEditor != null && isClearFocus) {
            lastFocusedEditor.clearFocus();
            hideKeyboard();
        }
    }

    public void scheduleAnchorScroll() {
        if (anchorView != null) {
            // Posted on the anchor's own message queue with a 230 ms delay.
            anchorView.postDelayed(() -> scrollToView(anchorView), 230);
        }
    }

    public void scrollToView(View v) {
        if (v == null) {
            return;
        }
        // Keeps a 16 dp gap between the cursor line and the top of the given view.
        scrollToCursorAbove(v, DensityUtils.dp2px(activity, 16.0F), true);
    }

    /**
     * Scrolls the editor layout down just enough that the bottom of the cursor's line sits margin
     * pixels above v's top edge; it does nothing when the current editor lacks focus or has not
     * been laid out yet, and it never scrolls the other way.
     */
    public void scrollToCursorAbove(View v, int margin, boolean smoothScroll) {
        RichEditText editText = currentEditor;
        if (editText == null || !editText.hasFocus()) return;
        Layout layout = editText.getLayout();
        if (layout == null) return;
        final int[] viewLocation = new int[2];
        v.getLocationOnScreen(viewLocation);
        final int[] editTextLocation = new int[2];
        editText.getLocationOnScreen(editTextLocation);
        int cursorOffset = Selection.getSelectionStart(editText.getText());
        // With no selection, getSelectionStart returns -1 and the first line is used.
        int line = cursorOffset != -1 ? layout.getLineForOffset(cursorOffset) : 0;

        int lineBottom = layout.getLineBottom(line);
        int marginTop = viewLocation[1] - editTextLocation[1];
        // Both positions are screen coordinates, so the difference is v's distance below the
        // editor's top. Example: v at y 1000, editor at y 200, so marginTop is 800; with
        // lineBottom 780 and margin 48 the result is -28, and the layout is scrolled by 28 pixels.
        int scrollUpY = marginTop - lineBottom - margin;
        if (scrollUpY < 0) {
            int scrollUpOffset = -scrollUpY;
            if (smoothScroll) {
                editorLayout.smoothScrollBy(0, scrollUpOffset);
            } else {
                editorLayout.scrollBy(0, scrollUpOffset);
            }
        }
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void applyFontBackgroundColor(int color) {
        RichEditText editText = getCurrentEditor();
        // Colour is not applied, and no undo step is saved, while the editor reports isChecked().
        if (editText != null && !editText.isChecked()) {
            saveState();
            editText.setFontBackgroundColor(color);
        }
    }

    public void applyFontColor(int color) {
        RichEditText editText = getCurrentEditor();
        if (editText != null && !editText.isChecked()) {
            saveState();
            editText.setFontColor(color);
        }
    }

    public void applyFontSize(int size) {
        RichEditText editText = getCurrentEditor();
        if (editText != null) {
            saveState();
            editText.setFontSize(size);
        }
    }

    public void applyHeadline(int token) {
        RichEditText editText = getCurrentEditor();
        // An invalid token changes nothing and records no undo step. A valid one records a single
        // undo step for all three changes: bold, font size, then the headline mark.
        if (editText != null && HeadlineSpan.isValid(token)) {
            saveState();
            editText.setBold(HeadlineSpan.isBold(token));
            editText.setFontSize(HeadlineSpan.getFontSize(token));
            editText.setHeadline(token);
        }
    }

    public void setStateListener(RichEditorCallback stateListener) {
        this.stateListener = stateListener;
    }

    public void setCallback(NoteSaveHelper callback) {
        callbackRef = new WeakReference<>(callback);
    }

    public void setAnchorView(View v) {
        anchorView = v;
    }

    public void applyStyle(int id, boolean enabled) {
        RichEditText editText = getCurrentEditor();
        if (editText == null) {
            return;
        }

        // Ids 0 to 3 map to bold, italic, underline and strikethrough; any other id is ignored
        // without saving state.
        if (id == 0) {
            saveState();
            editText.setBold(enabled);
        } else if (id == 1) {
            saveState();
            editText.setItalic(enabled);
        } else if (id == 2) {
            saveState();
            editText.setUnderline(enabled);
        } else if (id == 3) {
            saveState();
            editText.setStrikethrough(enabled);
        }
    }

    public void dismissStylePanel() {
        // Pauses SearchManager only when it reports that it is playing.
        if (SearchManager.getInstance().isPlaying()) {
            SearchManager.getInstance().pause();
        }
    }

    public void hideKeyboard() {
        KeyboardUtil.hideSoftInput(currentEditor, activity);
    }

    public void showKeyboard() {
        KeyboardUtil.showSoftInput(currentEditor, activity);
    }

    public void showKeyboardDelayed(int delay) {
        // Posted through the shared MainThreadHandler, so it runs on the main thread after delay
        // milliseconds against whichever editor is current at that time.
        MainThreadHandler.getInstance().postDelayed(this::showKeyboard, delay);
    }

    public void showKeyboardIf(boolean show) {
        // True shows the keyboard after 230 ms; false shows it immediately.
        if (show) {
            showKeyboardDelayed(230);
        } else {
            showKeyboard();
        }
    }

    public final void undo() {
        if (!undoStack.isEmpty()) {
            // A playing SearchManager is reset before the text is replaced.
            if (SearchManager.getInstance().isPlaying()) {
                SearchManager.getInstance().reset();
            }
            // The target state is popped before the current one is snapshotted onto the redo
            // stack, so a following redo returns exactly to the text as it was before this undo.
            String s = undoStack.pop();
            redoStack.push(snapshotState());
            restoreState(s);
            // Autosave is requested before the subclass hook and before the undo/redo buttons are
            // refreshed.
            notifyStateChanged();
            onStateRestored();
            updateUndoRedoState();
        }
    }


    /**
     * Position updates are ignored.
     */
    @Override
    public void onPositionChanged(int position, int maxDuration) {

    }

    @Override
    public abstract void onPlayStateChanged(boolean isPlaying);

    @Override
    public void onOutSideClick(RichTextEditorLayout layout) {
        // Delegates the outside click to RichEditorHelper.focusIfSelected with the current editor,
        // which may be null.
        RichEditorHelper.focusIfSelected(currentEditor);
    }

    @Override
    public void onSourceChanged(String source) {

    }

    @Override
    public void onPlaybackCompleted() {
        // Completion and errors are both reported to the subclass as playback having stopped.
        onPlayStateChanged(false);
    }

    @Override
    public void onPlaybackError(int errorCode) {
        onPlayStateChanged(false);
    }

    /**
     * Must be called before a change so the snapshot holds the state to undo to. Each call clears
     * redo, and once the stack holds 129 entries the oldest is dropped, so at most 128 steps can
     * be undone.
     */
    public final void saveState() {
        String savedState = snapshotState();
        redoStack.clear();
        undoStack.push(savedState);
        if (undoStack.size() > 128) {
            undoStack.removeLast();
        }
        updateUndoRedoState();
    }

    protected abstract String snapshotState();

    public void scheduleStyleCheck() {
        // Runs applyCurrentStyle on the main thread 150 ms later, under the key
        // "checkAndUpdateTextStyle", and only while a state listener is set. Any exception from
        // the subclass is logged rather than thrown out of the posted task.
        MainThreadHandler.postDelayed("checkAndUpdateTextStyle", new Runnable() {
            @Override
            public void run() {
                try {
                    DateFormatter.startTiming();
                    if (stateListener != null) {
                        applyCurrentStyle();
                    }
                    DateFormatter.logElapsed("myout-checkAndUpdateTextStyle");
                } catch (Exception e) {
                    Logger2.error("myout", e.toString());
                }
            }
        }, 150L);
    }

    protected abstract void restoreState(String savedState);

    protected abstract void onStateRestored();

    /**
     * Empties both stacks and tells the listener that neither undo nor redo is available.
     */
    public final void clearHistory() {
        undoStack.clear();
        redoStack.clear();
        updateUndoRedoState();
    }

    /**
     * Called after each undo and redo to trigger an autosave through the weakly held helper.
     */
    public void notifyStateChanged() {
        if (callbackRef == null) return;
        NoteSaveHelper callback = callbackRef.get();
        if (callback == null) return;
        callback.autoSave();
    }

    public BaseActivity getActivity() {
        return activity;
    }

    public RichEditText getCurrentEditor() {
        return currentEditor;
    }

    public boolean hasFocusedEditor() {
        return currentEditor != null && currentEditor.hasFocus();
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void updateUndoRedoState() {
        boolean canUndo = !undoStack.isEmpty();
        boolean canRedo = !redoStack.isEmpty();
        // The third flag is true whenever either stack holds anything, so after a single undo it
        // stays true even with the undo stack empty.
        boolean contentChanged = canUndo || canRedo;
        if (stateListener != null) {
            stateListener.onStyleChanged(canUndo, canRedo, contentChanged);
        }
    }

    public void notifyProgress(boolean hasFocus) {
        if (stateListener != null) {
            stateListener.onEditableChanged(hasFocus);
        }
    }

    /**
     * Unregisters from the layout and SearchManager and resets SearchManager; the controller
     * should not be reused afterwards.
     */
    public void release() {
        editorLayout.setOnOutSideClickListener(null);
        SearchManager.getInstance().removeListener(this);
        SearchManager.getInstance().reset();
    }

    public void onEditorFocusChanged(View v, boolean hasFocus) {
        Logger2.debug("myout", "v = [" + v.getTag() + "], hasFocus = [" + hasFocus + "]");
        // Reset first, so a view losing focus, or a gaining view that is not a RichEditText,
        // leaves no current editor.
        currentEditor = null;
        if (hasFocus && (v instanceof RichEditText)) {
            currentEditor = (RichEditText) v;
        }
        if (stateListener != null) {
            stateListener.onFocusChange(v, hasFocus);
        }
        // The style check is scheduled on every focus change, gained or lost.
        scheduleStyleCheck();
    }

    /**
     * Returns true when the text was handed to an email, web or dialer action instead of being
     * pasted; empty or null text returns false.
     */
    public boolean handlePastedText(String text) {
        if (!TextUtils.isEmpty(text)) {
            // All whitespace is stripped, so "a b\n c" is tested as "abc". Only UrlChecker sees
            // the raw text; the checks run in the order email, URL, phone, and the first match
            // wins.
            String validInfo = text.replaceAll("\\s+", "");
            if (LinkMatcher.isEmail(validInfo)) {
                AppUtils.sendEmail(activity, validInfo);
                return true;
            } else if (UrlChecker.isUrl(text) || LinkMatcher.isWebUrl(validInfo)) {
                AppUtils.openWebPage(activity, validInfo);
                return true;
            } else if (LinkMatcher.isPhoneNumber(validInfo)) {
                AppUtils.dialPhone(validInfo, activity);
                return true;
            }
        }
        return false;
    }

    /**
     * The search box in the title bar gained or lost focus; the style bar is brought up to date.
     */
    public void onSearchFocusChanged() {
        scheduleStyleCheck();
    }

    /**
     * Forwards the matched range to the listener unchanged.
     */
    public void onSearchResult(int start, int end) {
        if (stateListener != null) {
            stateListener.onSelectionChanged(start, end);
        }
    }

    public final void redo() {
        if (!redoStack.isEmpty()) {
            // Mirrors undo: the current snapshot goes back onto the undo stack before the popped
            // state is restored, followed by autosave, the subclass hook and the button refresh.
            String pop = redoStack.pop();
            undoStack.push(snapshotState());
            restoreState(pop);
            notifyStateChanged();
            onStateRestored();
            updateUndoRedoState();
        }
    }
}
