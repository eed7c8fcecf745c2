/*
 * Bottom sheet for entering a link title and address. Cancel dismisses; OK checks the address and
 * passes both values to insertContent when the host is NoteEditActivity.
 */
package app.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.task.notes.R;

import utils.EditTextUtils;
import utils.StringUtils;
import utils.ToastUtils;

import app.common.UrlChecker;

import ui.dialog.ThemedBottomFragment;

import net.calrorex.notes.activity.NoteEditActivity;

public class InsertLinkDialog extends ThemedBottomFragment implements View.OnClickListener {
    private EditText titleInput, urlInput;

    public static InsertLinkDialog newInstance() {
        return new InsertLinkDialog();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_insert_links, container, false);
        view.findViewById(R.id.dialog_button_cancel).setOnClickListener(this);
        view.findViewById(R.id.dialog_button_ok).setOnClickListener(this);
        titleInput = view.findViewById(R.id.text);
        urlInput = view.findViewById(R.id.url);
        return view;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.dialog_button_cancel:
                dismiss();
                break;
            case R.id.dialog_button_ok:
                // The title may be empty; only the address is checked below.
                String title = EditTextUtils.getText(titleInput, false);
                String url = EditTextUtils.getText(urlInput, true);
                // An empty address shows a toast and breaks out without dismissing, so the user
                // can correct it. An address rejected by UrlChecker does the same with a different
                // message.
                if (StringUtils.isEmpty(url)) {
                    ToastUtils.showToast(activity, R.string.address_empty_tips);
                    break;
                }
                if (!UrlChecker.isValidUrl(url)) {
                    ToastUtils.showToast(activity, R.string.address_invalid_tips);
                    break;
                }
                // When the host is not NoteEditActivity nothing is inserted, but the dialog still
                // closes.
                if (activity instanceof NoteEditActivity) {
                    ((NoteEditActivity) activity).insertContent(title, url);
                } 
                dismiss();
                break;
        }
    }
}
