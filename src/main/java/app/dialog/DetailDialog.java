/*
 * Bottom sheet that shows a note's creation and modification dates, plus word,
 * character-with-spaces and character counts taken from a WordInfo. newInstance parcels a copy of
 * the note with its data emptied, together with the WordInfo, into the fragment arguments.
 * onCreateView reads both back before filling the text views, and the OK button only dismisses.
 */
package app.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.prisario.richeditorlibrary.editor.entity.WordInfo;
import com.task.notes.R;

import app.common.AppUtils;

import ui.dialog.ThemedBottomFragment;

import net.calrorex.notes.entity.Note;

import app.event.Theme;

public class DetailDialog extends ThemedBottomFragment implements View.OnClickListener {

    private Note note;
    private WordInfo wordInfo;

    public static DetailDialog newInstance(Note note, WordInfo wordInfo) {
        // Copying before setData leaves the caller's note untouched, while the parceled copy
        // carries no body data.
        Note noteCopy = note.copy();
        noteCopy.setData("");
        DetailDialog dialog = new DetailDialog();
        Bundle bundle = new Bundle();
        bundle.putParcelable("note", noteCopy);
        bundle.putParcelable("info", wordInfo);
        dialog.setArguments(bundle);
        return dialog;
    }

    @Override
    public boolean applyTo(Theme theme, Object tag, View view) {
        // Item titles get a translucent black or white depending on the theme. Returning true for
        // these tags stops the superclass from styling them, even if the view is not a TextView.
        if ("ItemTitle".equals(tag)) {
            if (view instanceof TextView) {
                ((TextView) view).setTextColor(theme.isLightTheme() ? 0x99000000 : 0x99FFFFFF);
            }
            return true;
        } else if ("ItemContent".equals(tag)) {
            if (view instanceof TextView) {
                ((TextView) view).setTextColor(theme.getIconColor());
            }
            return true;
        }
        return super.applyTo(theme, tag, view);
    }

    @Override
    public void onClick(View v) {
        dismiss();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The arguments set in newInstance are required; without them getArguments returns null
        // here.
        note = getArguments().getParcelable("note");
        wordInfo = getArguments().getParcelable("info");
        View view = inflater.inflate(R.layout.dialog_detail, container, false);
        view.findViewById(R.id.dialog_button_ok).setOnClickListener(this);
        TextView createDate = view.findViewById(R.id.tv_create_date);
        TextView modifiedDate = view.findViewById(R.id.tv_last_modified);
        TextView wordNumCountText = view.findViewById(R.id.tv_word_count);
        TextView characterNumCountText = view.findViewById(R.id.tv_character_count_spaces);
        TextView characterCountText = view.findViewById(R.id.tv_character_count);
        if (!note.isValid()) { // 新建类型，设置当前时间
            long time = System.currentTimeMillis();
            // Only the parceled copy is stamped, so for an unsaved note both dates show the moment
            // the dialog opened.
            note.setCreatedDate(time);
            note.setModifiedDate(time);
        }
        createDate.setText(AppUtils.formatYearOnly(note.getCreatedDate()));
        modifiedDate.setText(AppUtils.formatYearOnly(note.getModifiedDate()));
        wordNumCountText.setText(String.valueOf(wordInfo.getWordCount()));
        characterNumCountText.setText(String.valueOf(wordInfo.getCharCountWithSpace()));
        characterCountText.setText(String.valueOf(wordInfo.getCharCount()));
        return view;
    }
}
