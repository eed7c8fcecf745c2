/*
 * Search bar built from an inflated layout holding an edit field, a magnifier icon and a close
 * button. Each text edit is forwarded to an OnQueryTextListener as a change event. The keyboard's
 * search or done action, or a tap on the icon, submits the current text. The close button empties
 * the field and is visible only while the field holds text.
 */
package net.calrorex.notes.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.task.notes.R;

public class SearchView extends LinearLayout implements View.OnClickListener, TextWatcher
        , TextView.OnEditorActionListener {

    public interface OnQueryTextListener {

        boolean onQueryTextChange(String newText);


        boolean onQueryTextSubmit(String query);
    }

    private EditText editText;
    private View closeButton;
    /**
     * This listener is optional; while it is null, changes and submits are not reported.
     */
    private OnQueryTextListener queryListener;

    public SearchView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SearchView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.layout_search_view_detail,
                this, true);
        closeButton = findViewById(R.id.search_close_btn);
        editText = (EditText) this.findViewById(R.id.search_src_text);
        findViewById(R.id.search_mag_icon).setOnClickListener(this);
        closeButton.setOnClickListener(this);
        editText.addTextChangedListener(this);
        editText.setOnEditorActionListener(this);
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        editText.requestFocus();


    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_DONE) {
            submitQuery();
        }

        // Returning false leaves the editor's default handling of the action in place.
        return false;
    }

    private void submitQuery() {
        if (queryListener != null) {
            // The listener's boolean result is not used.
            queryListener.onQueryTextSubmit(editText.getText().toString());
        }
    }

    @Override
    public void onClick(View v) {
        if (v == closeButton) {
            // Clearing the field fires onTextChanged, which reports an empty query and hides this
            // button.
            editText.setText("");
        } else if (v.getId() == R.id.search_mag_icon) {
            submitQuery();
        }

    }

    //TextWatcher
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (s == null) {
            s = "";
        }
        if (queryListener != null) {
            queryListener.onQueryTextChange(s.toString());
        }

        // INVISIBLE, unlike GONE, keeps the button's space in the layout.
        closeButton.setVisibility(s.length() > 0 ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    public void setOnQueryTextListener(OnQueryTextListener listener) {
        queryListener = listener;
    }

    /**
     * Text set this way also passes through the watcher, so the listener receives it as a change.
     */
    public void setEditText(String string) {
        this.editText.setText(string);
    }

    public EditText getEditText() {
        return this.editText;
    }
}
