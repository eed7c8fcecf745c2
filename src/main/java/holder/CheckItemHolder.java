/*
 * Edits one text entity that may also be a checklist item, adding a checkbox, drag handle and
 * delete icon to the TextItemHolder behaviour. bind first detaches this holder's watcher and
 * filter, then loads the stored text with its serialized spans and passes it through LinkMatcher.
 * It sets the text, restores the cursor, and only then re-attaches the selection listener, the
 * text watcher and itself as the only input filter. After that, each edit runs span saving, emoji
 * replacement, then span cleanup and a write back to the entity. The filter and key listener turn
 * Enter and Backspace into item splits and merges.
 */
package holder;

import android.content.res.Resources;
import android.text.Editable;
import android.text.InputFilter;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.UnderlineSpan;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.core.graphics.ColorUtils;
import androidx.core.widget.CompoundButtonCompat;

import com.prisario.richeditorlibrary.editor.LinkMatcher;
import com.prisario.richeditorlibrary.editor.MovementMethodExtra;
import com.prisario.richeditorlibrary.editor.RichTextEditor;
import com.prisario.richeditorlibrary.editor.SpanKeeper;
import com.prisario.richeditorlibrary.editor.SpanSerializer;
import com.prisario.richeditorlibrary.editor.SpanUtils;
import com.prisario.richeditorlibrary.editor.entity.DataEntity;
import com.prisario.richeditorlibrary.editor.span.CustomUnderlineSpan;
import com.task.notes.R;

import app.common.RichTextPreferences;
import app.emoji.EmojiSpanner;
import utils.ColorUtils2;
import utils.DensityUtils;

public class CheckItemHolder extends TextItemHolder implements View.OnKeyListener, InputFilter, MovementMethodExtra.OnMovementListener, View.OnTouchListener {

    private View checkLayout;
    private CheckBox checkBox;
    protected ImageView dragHandle;
    protected ImageView deleteIcon;
    /**
     * Holds the spans saved before each edit so afterTextChanged can restore them once the text
     * has changed.
     */
    private SpanKeeper textChangeHelper;

    public CheckItemHolder(View itemView, RichTextEditor editor) {
        super(itemView, editor);
        checkLayout = itemView.findViewById(R.id.check_layout);
        dragHandle = (ImageView) checkLayout.findViewById(R.id.drag);
        FrameLayout checkBoxLayout = (FrameLayout) checkLayout.findViewById(R.id.checkbox_layout);
        checkBox = (CheckBox) checkBoxLayout.findViewById(R.id.checkbox);
        deleteIcon = (ImageView) itemView.findViewById(R.id.delete);
        deleteIcon.setOnClickListener(this);
        dragHandle.setOnTouchListener(this);
        checkBoxLayout.setOnClickListener(this);
        textChangeHelper = new SpanKeeper();
    }

    private void applyChecked() {
        boolean checked = entity.isChecked();
        checkBox.setChecked(checked);
        // The button tint combines textColor at alpha 200 of 255 with the theme color, so the
        // checkbox follows the current text color.
        CompoundButtonCompat.setButtonTintList(checkBox,
                ColorUtils2.createColorStateList(ColorUtils.setAlphaComponent(textColor, 200),
                        checkBox.getResources().getColor(R.color.color_theme)));
        editText.setChecked(checked);
        dragHandle.setColorFilter(textColor);
        deleteIcon.setColorFilter(textColor);
    }

    private void updateCheckLayout() {
        // INVISIBLE keeps the delete icon's space on checklist rows, so focus changes can show it
        // without shifting the layout. Plain text rows drop the icon entirely.
        deleteIcon.setVisibility(entity.isCheckList() ? View.INVISIBLE : View.GONE);
        checkLayout.setVisibility(entity.isCheckList() ? View.VISIBLE : View.GONE);
        if (entity.isCheckList()) {
            // Checklist rows get 3 dp of padding on every side, converted to pixels for the
            // current density; plain rows get none.
            int padding = DensityUtils.dp2px(activity, 3.0f);
            editText.setPadding(padding, padding, padding, padding);
        } else {
            editText.setPadding(0, 0, 0, 0);
        }
        // Clears the checked style on every row. bind calls applyChecked after this only for
        // checklist rows, so only those end up with their stored state.
        editText.setChecked(false);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        if (editText.isAbortCallback()) {
            return;
        }
        textChangeHelper.saveSpans(editText);
        super.beforeTextChanged(s, start, count, after);
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (editText.isAbortCallback()) {
            return;
        }
        // Only the changed range, from start to start + count, is scanned for emojis. For example,
        // inserting 4 characters at offset 10 scans 10 to 14.
        EmojiSpanner.getInstance().replaceEmojisInRange(activity, s, start, start + count);
        super.onTextChanged(s, start, before, count);
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (editText.isAbortCallback()) {
            return;
        }

        // The paste flag is cleared right away, so legacy span conversion runs once per paste.
        if (editText.isPasteAction()) {
            editText.setPasteAction(false);
            SpanUtils.convertLegacySpans(s);
        }

        String content = s != null ? s.toString() : "";

        // Drops plain UnderlineSpans from the text while keeping the editor's own
        // CustomUnderlineSpan instances.
        SpanUtils.removeAllSpansMatching(
                editText.getEditableText(),
                UnderlineSpan.class,
                s2 -> !(s2 instanceof CustomUnderlineSpan)
        );

        SpanUtils.clearEmptySpans(editText, true);

        SpanUtils.fixSpanFlags(editText);

        // The plain text, captured before span cleanup, is stored in the entity. The saved spans
        // are then restored, onSpanChanged serializes them into the entity, and super re-parses
        // word info.
        entity.setText(content);

        textChangeHelper.restoreSpans(editText);

        onSpanChanged(editText);
        super.afterTextChanged(s);
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        if (editText.isAbortCallback()) {
            return null;
        }
        // Only a single typed newline is intercepted. Inserted text that contains newlines has a
        // length above one and passes through unchanged.
        if (source != null
                && source.length() == 1
                && source.charAt(0) == '\n')
        {
            if (entity.isCheckList()) {
                // On a checklist row, Enter splits the item at this position, and the empty string
                // drops the newline. On other rows the newline is kept (null) after applyListType
                // receives the replaced range.
                editor.splitCheckListItem(getAdapterPosition());
                return "";
            }
            editText.applyListType(dstart, dend);
        }
        return null;
    }

    @Override
    public boolean handleLink(String text) {
        return editor.handlePastedText(text);
    }

    @Override
    public void bind(DataEntity entity, int position) {
        super.bind(entity, position);

        editText.setOnSpanChangedListener(this);
        editText.setOnSelectionChangedListener(null);
        editText.setOnKeyListener(this);
        editText.setMovementMethodExtra(this);
        editText.setOnFocusChangeListener(null);
        // The watcher and filters are removed before setText. This way, loading stored text does
        // not save editor state, write back to the entity or pass through this holder's filter.
        editText.removeTextChangedListener(this);
        editText.setFilters(emptyFilters);

        editText.setLineSpacing(RichTextPreferences.getInstance().getTextSpacePx(activity), 1.0f);
        editText.setTextSize(textSize);

        editText.setTypeface(typeface);
        editText.setTextColor(textColor);
        // -1 is opaque white, so white text gets a white hint and any other color gets a black
        // one, both at alpha 0x61, about 38 percent.
        editText.setHintTextColor(textColor == -1 ? 0x61FFFFFF : 0x61000000);
        if (needsSeparator()) {
            Resources resources = editText.getContext().getResources();
            editText.setHint(resources.getString(R.string.note_null));
        } else {
            editText.setHint("");
        }
        SpannableStringBuilder styled = SpanSerializer.deserialize(
                activity,
                entity.getText(),
                entity.getSpan()
        );

        final String email2 = "[a-zA-Z_]{0,}[0-9]{0,}@" +
                "(([a-zA-Z0-9]-*){1,}\\.){1,3}" +
                "[a-zA-Z\\-]{1,}";

        final String number2 =
                "((((13|16)[0-9])|" +
                        "(14[5|7])|" +
                        "(15([0-3]|[5-9]))|" +
                        "(18[0,5-9]))\\d{8})|" +
                        "(0\\d{3}(|\\s+)(|-)(|\\s+)\\d{7,8})";

        final String webUrl2 = "([hH][tT]{2}[pP]://|[hH][tT]{2}[pP][sS]://|" +
                "[wW]{3}.|[wW][aA][pP].|[fF][tT][pP].|[fF][iI][lL][eE].)" +
                "[-A-Za-z0-9+&@#/%?=~_|!:,.;]+[-A-Za-z0-9+&@#/%=~_|]";

        // The text, already styled from the entity's span data, goes through LinkMatcher.linkify
        // with the three patterns above, and the result is what the field shows.
        CharSequence pattern = LinkMatcher.linkify(styled, email2, number2, webUrl2);

        editText.setText(pattern);
        updateCheckLayout();
        if (entity.isCheckList()) {
            applyChecked();
        }
        if (!TextUtils.isEmpty(editText.getText())) {
            // The stored cursor is clamped to the text length: a cursor of 12 in 5 characters
            // becomes 5, and a negative one becomes 0. Empty text skips this step.
            int cursor = Math.max(0, Math.min(entity.getCursor(), editText.length()));
            editText.setSelection(cursor);
        }

        editText.setFocusable(false);
        // When readOnly is false, focus returns on the next frame, together with the focus
        // listener and any focus the entity held. When true, the field stays unfocusable and no
        // focus listener is set here.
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
        editText.setOnSelectionChangedListener(this);
        editText.addTextChangedListener(this);
        editText.setFilters(new InputFilter[]{this});
    }

    @Override
    public void detach() {
        super.detach();
        editText.setOnKeyListener(null);
        editText.setFilters(emptyFilters);
        editText.setMovementMethodExtra(null);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.checkbox_layout) {
            // Editor state is saved before the toggle. The new checked value is then mirrored into
            // the checkbox, the entity and the text style before the editor moves the item and is
            // notified.
            editor.saveState();
            checkBox.setChecked(!checkBox.isChecked());
            entity.setChecked(checkBox.isChecked());
            editText.setChecked(checkBox.isChecked());
            editor.moveCheckItem(entity);
            editor.notifyStateChanged();
        } else if (v.getId() == R.id.delete) {
            // The delete icon removes the entity directly, without a confirmation dialog.
            editor.removeEntity(entity);
        } else {
            super.onClick(v);
        }
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        super.onFocusChange(v, hasFocus);
        if (entity.isCheckList()) {
            // On checklist rows the delete icon is visible only while the field has focus.
            deleteIcon.setVisibility(hasFocus ? View.VISIBLE : View.INVISIBLE);
        } else {
            deleteIcon.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_DEL) {
            int selectionStart = editText.getSelectionStart();
            // Backspace at the very start hands the field to the editor and returns false, so the
            // key still reaches the view. Otherwise, when handleListDeletion reports it handled
            // the key, the entity's text and spans are updated here and the key is consumed.
            if (selectionStart <= 0) {
                editor.handleBackspace(editText);
            } else {
                if (editText.handleListDeletion(editor, selectionStart)) {
                    Editable text = editText.getEditableText();
                    entity.setText(text.toString());
                    onSpanChanged(editText);
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returns false, so touches on the drag handle are not consumed.
        return false;
    }
}
