/*
 * Base holder for rows edited in a RichEditText. It acts as the field's text watcher and as its
 * span, selection and focus listener, and keeps the bound entity in step with the field. Before
 * each edit it saves editor state, and after each edit it re-parses word info. Span changes are
 * serialized into the entity, and selection changes record the cursor. detach removes these
 * listeners, so a recycled holder stops writing to its previous entity.
 */
package holder;

import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;

import com.prisario.richeditorlibrary.editor.RichEditorHelper;
import com.prisario.richeditorlibrary.editor.RichTextEditor;
import com.prisario.richeditorlibrary.editor.SpanSerializer;
import com.prisario.richeditorlibrary.editor.SpanUtils;
import com.prisario.richeditorlibrary.editor.entity.DataEntity;
import com.prisario.richeditorlibrary.editor.view.RichEditText;
import com.task.notes.R;

import java.util.List;

public class TextItemHolder extends BaseItemHolder implements RichEditText.OnSpanChangedListener, RichEditText.OnSelectionChangedListener, View.OnFocusChangeListener, TextWatcher {
    /**
     * A shared zero-length array used to clear the field's input filters.
     */
    public static final InputFilter[] emptyFilters = new InputFilter[0];
    protected RichEditText editText;

    public TextItemHolder(View itemView, RichTextEditor editor) {
        super(itemView, editor);
        editText = (RichEditText) itemView.findViewById(R.id.edit_text);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        editor.saveState();
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        editor.parseWordInfo(false);
    }

    @Override
    public void onSpanChanged(RichEditText editor) {
        entity.setSpan(SpanSerializer.serializeEditText(editor));
        this.editor.notifyStateChanged();
    }

    @Override
    public void notifySelectionChanged(RichEditText editText, int selStart, int selEnd) {
        // Reports whether a range is selected, which is true when start and end differ. If
        // removing empty spans changes anything, that counts as a span change and is serialized at
        // once.
        editor.notifyProgress(selStart != selEnd);
        if (SpanUtils.clearEmptySpans(editText, false)) {
            onSpanChanged(editText);
        }
        entity.setCursor(selStart);
        editor.scheduleStyleCheck();
    }

    @Override
    public void attach() {
        super.attach();
        editText.setEnabled(false);
        editText.setEnabled(true);
    }

    @Override
    public void detach() {
        super.detach();
        editText.setOnSpanChangedListener(null);
        editText.setOnSelectionChangedListener(null);
        editText.setOnFocusChangeListener(null);
        editText.removeTextChangedListener(this);
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Focus is recorded in the entity only while the editor is enabled, but the editor is told
        // about every focus change.
        if (editor.isEnabled()) {
            entity.setHasFocus(hasFocus);
        }
        editor.onEditorFocusChanged(v, hasFocus);
    }

    public void refreshEditor() {
        editText.clearSearchHighlight();
    }

    public RichEditText getEditText() {
        return editText;
    }

    public RichEditText getEditTextView() {
        // Returns the same field as getEditText.
        return editText;
    }

    public void setKeyword(String keyword) {
        editText.setKeyword(keyword);
    }

    // True for the last item, or for an item after media that is not followed by a trailing text item
    protected boolean needsSeparator() {
        int adapterPosition = getAdapterPosition();
        List<DataEntity> entities = editor.getEntities();
        boolean isLastIndex = entities.size() - 1 == adapterPosition;
        // Example: with 5 entities, position 3 after a media item and followed by the last item as
        // text gives false. Position 2 after a media item gives true, because position 3 is not
        // the last index.
        boolean isImage = RichEditorHelper.isMediaAt(entities, adapterPosition - 1);
        boolean isImage2 = !RichEditorHelper.isTextAt(entities, adapterPosition + 1) || adapterPosition + 1 != entities.size() - 1;
        return isLastIndex || (isImage && isImage2);
    }
}
