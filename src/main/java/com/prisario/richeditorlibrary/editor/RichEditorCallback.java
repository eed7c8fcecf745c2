/*
 * Callback through which the editor reports action choices, editability, selection range,
 * bold/underline/strikethrough state and word info. It also receives focus changes through
 * View.OnFocusChangeListener.
 */
package com.prisario.richeditorlibrary.editor;

import android.view.View;

import com.prisario.richeditorlibrary.editor.entity.WordInfo;

public interface RichEditorCallback extends View.OnFocusChangeListener {
    void onActionSelected(EditorAction action);

    void onEditableChanged(boolean editable);

    void onSelectionChanged(int start, int end);

    void onStyleChanged(boolean bold, boolean underline, boolean strikethrough);

    void onWordInfoChanged(WordInfo wordInfo);
}
