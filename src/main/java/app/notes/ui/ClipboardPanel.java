/*
 * Shows a tappable strip with clipboard text in the note editor, and inserts that text into the
 * editor when tapped. A check runs either 230 ms after detectClipboard, on the main thread, or
 * once on the next focus change after setPendingCheck(true). The check shows text only while
 * clipboard detection is enabled and only when ClipboardHelper.setIfChanged returns true. The
 * strip hides itself after 5000 ms through hideRunnable.
 */
package app.notes.ui;

import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.prisario.richeditorlibrary.editor.SpanUtils;
import com.prisario.richeditorlibrary.editor.RichTextEditor;
import com.task.notes.R;

import app.common.ClipboardHelper;
import app.executor.MainThreadHandler;
import app.prefs.store.AppSettings;

import app.common.ClickThrottle;

import net.calrorex.notes.activity.NoteEditActivity;

public class ClipboardPanel implements OnClickListener {

    private View panel;
    private TextView clipboardText;
    private ClipboardHelper clipboardHelper;
    private RichTextEditor editor;
    private boolean pendingCheck;

    public ClipboardPanel(NoteEditActivity noteEditActivity, RichTextEditor richTextEditor, View rootView) {
        this.editor = richTextEditor;
        panel = rootView.findViewById(R.id.clipboard_layout);
        clipboardText = panel.findViewById(R.id.clipboard);
        panel.setOnClickListener(this);
        clipboardHelper = new ClipboardHelper(noteEditActivity);
    }

    // Shows new clipboard text for a few seconds when clipboard detection is on.
    private void showClipboardContent() {
        if (AppSettings.getInstance().isClipboardDetectEnabled()) {
            CharSequence clipText = clipboardHelper.getText();
            if (clipboardHelper.setIfChanged(clipText)) {
                SpannableStringBuilder textvalue = new SpannableStringBuilder(clipText);
                // Stripping AbsoluteSizeSpan lets the copied text take the panel's own text size
                // instead of fixed sizes carried over from the source.
                SpanUtils.removeAllSpans(textvalue, AbsoluteSizeSpan.class);
                clipboardText.setText(textvalue);
                panel.setVisibility(View.VISIBLE);
                // Removing the pending hide before posting a new one restarts the timer. For
                // example, text shown again 4 s after the last clip stays a full 5 s instead of
                // vanishing 1 s later.
                panel.removeCallbacks(hideRunnable);
                panel.postDelayed(hideRunnable, 5000);
            }
        }
    }

    private final Runnable hideRunnable = () -> {
        if (panel != null)
            panel.setVisibility(View.GONE);
    };

    public void onViewFocused(View newFocus) {
        // Focus moving to the view tagged "richTitle" leaves the request pending. The flag is
        // cleared before the check, so later focus changes do not repeat it.
        if (pendingCheck && !"richTitle".equals(newFocus.getTag())) {
            pendingCheck = false;
            showClipboardContent();
        }
    }

    public void detectClipboard() {
        MainThreadHandler.postDelayed("detectClipboard", () -> showClipboardContent(), 230L);
    }

    public void setPendingCheck(boolean pendingCheck) {
        this.pendingCheck = pendingCheck;
    }

    @Override
    public void onClick(View v) {
        // Taps count only when ClickThrottle.allow() returns true.
        if (ClickThrottle.allow()) {
            panel.removeCallbacks(hideRunnable);
            panel.setVisibility(View.GONE);
            // Inserts the text as shown, with its size spans already removed, rather than reading
            // the clipboard again.
            CharSequence clipText = clipboardText.getText();
            editor.insertText(clipText);
        }
    }
}
