package holder;

import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.View;

import com.prisario.richeditorlibrary.editor.SpanSerializer;
import com.prisario.richeditorlibrary.editor.RichTextEditor;
import com.prisario.richeditorlibrary.editor.entity.DataEntity;

/**
 * The note's title row: one bold line, a little larger than the body text. Like the text rows it
 * writes its text, spans, cursor and focus back into the entity.
 */
public class TitleItemHolder extends TextItemHolder {

    public TitleItemHolder(View itemView, RichTextEditor editor) {
        super(itemView, editor);
    }

    @Override
    public void bind(DataEntity entity, int position) {
        super.bind(entity, position);
        // Listeners are detached while the entity is loaded so that loading does not write back.
        editText.setOnSpanChangedListener(null);
        editText.setOnSelectionChangedListener(null);
        editText.setOnFocusChangeListener(null);
        editText.removeTextChangedListener(this);
        editText.setFilters(emptyFilters);

        editText.setTextSize(textSize + 4);
        editText.setTypeface(Typeface.create(typeface, Typeface.BOLD));
        editText.setTextColor(textColor);
        editText.setHintTextColor(textColor == -1 ? 0x61FFFFFF : 0x61000000);
        editText.setText(SpanSerializer.deserialize(activity, entity.getText(), entity.getSpan()));
        if (!TextUtils.isEmpty(editText.getText())) {
            editText.setSelection(Math.max(0, Math.min(entity.getCursor(), editText.length())));
        }

        editText.setFocusable(false);
        if (!readOnly) {
            editText.post(() -> {
                editText.setFocusable(true);
                editText.setFocusableInTouchMode(true);
                editText.setOnFocusChangeListener(this);
                if (entity.isHasFocus()) {
                    editText.requestFocus();
                }
            });
        }
        editText.setOnSpanChangedListener(this);
        editText.setOnSelectionChangedListener(this);
        editText.addTextChangedListener(this);
    }

    @Override
    public void afterTextChanged(android.text.Editable s) {
        entity.setText(s.toString());
        super.afterTextChanged(s);
    }
}
