/*
 * Lets the user tick labels for one note or a batch of notes, create new labels inline, and
 * applies the ticked set when back is pressed. initView loads all stored labels in sorted order
 * and wraps each in a SelectLabelItem. For a single saved note it pre-ticks that note's stored
 * labels. The checkbox holders write each tap straight into those items. Focusing the name field
 * in the toolbar swaps the list for a create row whose caption follows the typing, and createLabel
 * stores a new label and puts it ticked at the top. On back, the ticked items become both the
 * stored label set of the passed notes and the RESULT_OK payload.
 */
package net.calrorex.notes.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import utils.EditTextUtils;
import utils.KeyboardUtil;
import app.util.Logger2;
import java.util.Objects;
import utils.ToastUtils;
import com.task.notes.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import app.cloudsync.SyncManager;
import app.common.CollectionUtils;
import app.common.EventBus;
import app.dao.LabelDao;
import app.event.ThemeManager;
import app.events.LabelsChangedEvent;
import app.events.NotesChangedEvent;
import app.prefs.store.LabelFactory;
import app.prefs.store.NoteSorter;
import net.calrorex.notes.activity.base.BaseActivity;
import net.calrorex.notes.entity.Label;
import net.calrorex.notes.entity.Note;
import net.calrorex.notes.view.CustomToolbarLayout;

public class LabelSelectActivity extends BaseActivity
        implements View.OnFocusChangeListener, TextWatcher, View.OnClickListener {

    /**
     * Opens the screen for several notes, with nothing ticked, because initView pre-ticks only for
     * the single-note extra; the ticked set is later saved for every note in the list.
     */
    public static void launchForResult(Activity activity, List<Note> notes, int requestCode) {
        Intent intent = new Intent(activity, LabelSelectActivity.class);
        // Copied into an ArrayList because putParcelableArrayListExtra accepts only that type.
        intent.putParcelableArrayListExtra("LabelSelectActivity_key_notes", new ArrayList<>(notes));
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * The note's stored labels start checked.
     */
    public static void open(Activity activity, Note note, int requestCode) {
        Intent intent = new Intent(activity, LabelSelectActivity.class);
        intent.putExtra("LabelSelectActivity_key_note", note);
        activity.startActivityForResult(intent, requestCode);
    }

    private CustomToolbarLayout toolbar;
    private RecyclerView recyclerView;
    private LabelSelectAdapter adapter;
    private EditText nameEdit;
    private TextView createLabelText;
    /**
     * The create row shown instead of the list while the name field has focus; onBackPressed
     * checks its visibility to decide between leaving the field and finishing.
     */
    private View createView;

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onBackPressed() {
        // While the create row is up, back keeps the screen open: it drops the keyboard and asks
        // the field's parent for focus, and when focus leaves the field onFocusChange restores the
        // list.
        if (createView.getVisibility() == View.VISIBLE) {
            KeyboardUtil.hideSoftInput(nameEdit, this);
            ((View) nameEdit.getParent()).requestFocus();
        } else {
            ArrayList<Label> selectedLabels = new ArrayList<>();
            // LinkedHashSet keeps list order and drops repeated ids; the same set instance becomes
            // the value for every note in the map.
            Set<Long> labelIds = new LinkedHashSet<>();
            for (SelectLabelItem labelItem : this.adapter.items) {
                if (labelItem.selected) {
                    selectedLabels.add(labelItem.label);
                    labelIds.add(labelItem.label.getId());
                }
            }
            Map<Long, Set<Long>> noteLabels = new HashMap<>();
            if (getIntent().hasExtra("LabelSelectActivity_key_note")) {
                Note note = getIntent().getParcelableExtra("LabelSelectActivity_key_note");
                // A note with id 0 or less is not saved yet, so its labels travel only in the
                // result.
                if (note.getId() > 0) {
                    noteLabels.put(note.getId(), labelIds);
                }
            } else if (getIntent().hasExtra("LabelSelectActivity_key_notes")) {
                // Unlike the single-note path, every listed note is mapped with no id check.
                List<Note> notes = getIntent().getParcelableArrayListExtra("LabelSelectActivity_key_notes");
                for (Note note : notes) {
                    noteLabels.put(note.getId(), labelIds);
                }
            }
            // With an empty map (for example a single note whose id is 0), nothing is stored, no
            // NotesChangedEvent is posted and no sync starts.
            if (!noteLabels.isEmpty()) {
                LabelDao.getInstance().saveNoteLabels(noteLabels);
                EventBus.getInstance().post(new NotesChangedEvent());
                SyncManager.startSyncDefault();
            }

            // The result always carries the ticked Label objects, even when nothing was stored, so
            // a caller holding an unsaved note can keep them.
            Intent intent = new Intent();
            intent.putParcelableArrayListExtra("LabelSelectActivity_key_labels", selectedLabels);
            setResult(RESULT_OK, intent);
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        // A tap on the list background only hides the keyboard; any other registered click (the
        // create row) tries to create a label, and on failure focus stays in the field so the user
        // can correct the name.
        if (v.getId() == R.id.recycler_view_parent) {
            KeyboardUtil.hideSoftInput(nameEdit, this);
        } else {
            if (!createLabel()) {
                return;
            }
        }
        ((View) nameEdit.getParent()).requestFocus();
    }

    /**
     * Creates a label from the name field. Returns false when the name is empty or already used.
     */
    private boolean createLabel() {
        String name = EditTextUtils.getText(nameEdit, false);
        if (TextUtils.isEmpty(name)) {
            ToastUtils.showToast(LabelSelectActivity.this, R.string.input_empty);
            return false;
        }
        // The field is cleared after the empty check but before the duplicate check, so a rejected
        // duplicate name is gone from the field when its toast shows.
        nameEdit.setText("");
        if (LabelDao.getInstance().isTitleExists(name)) {
            ToastUtils.showToastText(this, this.getResources().getString(R.string.label_tip));
            return false;
        }

        KeyboardUtil.hideSoftInput(nameEdit, this);
        Label label = LabelFactory.createNamedLabel(name);
        // True here only means the name passed both checks; the row is inserted only when storing
        // succeeds, and only then is LabelsChangedEvent posted.
        if (LabelDao.getInstance().createLabel(label)) {
            EventBus.getInstance().post(new LabelsChangedEvent());
            addLabel(label);
        }
        return true;
    }

    /**
     * Adds a stored label to the top of the list, checked, so it is applied when back is pressed.
     */
    public void addLabel(Label label) {
        adapter.addLabel(new SelectLabelItem(label));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_label_select;
    }

    @Override
    protected void initView(View root, Bundle savedInstanceState) {
        toolbar = findViewById(R.id.custom_toolbar_layout);
        toolbar.setupBackButton(this, "");
        // The inflated title layout holds the name field and is themed before it is placed in the
        // toolbar across its full width.
        View toolbarView = getLayoutInflater().inflate(R.layout.layout_label_select_title, null);
        ThemeManager.getInstance().applyTheme(toolbarView);
        Toolbar.LayoutParams layoutParams =
                new Toolbar.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        toolbar.getToolbar().addView(toolbarView, layoutParams);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_black_24dp);
        // Lets the title view take focus in touch mode when requested.
        toolbarView.setFocusable(true);
        toolbarView.setFocusableInTouchMode(true);

        nameEdit = toolbarView.findViewById(R.id.label_select_edit_text);
        nameEdit.setOnFocusChangeListener(this);
        nameEdit.addTextChangedListener(this);
        // The keyboard's Done action runs the same createLabel path as tapping the create row.
        // Returning false leaves the action unconsumed.
        nameEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    if (createLabel()) {
                        ((View) nameEdit.getParent()).requestFocus();
                    }
                }
                return false;
            }
        });
        createView = findViewById(R.id.label_select_create);
        createView.setOnClickListener(this);
        createLabelText = createView.findViewById(R.id.label_select_input_text);

        FrameLayout recyclerViewLayout = findViewById(R.id.recycler_view_parent);
        recyclerViewLayout.setOnClickListener(this);
        recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        adapter = new LabelSelectAdapter();

        // Labels come with their note counts and are shown in the order NoteSorter returns.
        List<Label> labelList = NoteSorter.sortLabels(LabelDao.getInstance().getLabelsWithNoteCount());
        List<SelectLabelItem> qItemList = new ArrayList<>(labelList.size());
        for (Label label : labelList) {
            qItemList.add(new SelectLabelItem(label));
        }

        if (getIntent().hasExtra("LabelSelectActivity_key_note")) {
            Note note = getIntent().getParcelableExtra("LabelSelectActivity_key_note");
            // A note with id 0 or less has no stored mappings to read, so it starts with nothing
            // ticked.
            List<Long> noteLabelIds = note.getId() > 0
                    ? LabelDao.getInstance().getLabelIdsByNote(note.getId()) : new ArrayList<Long>();
            if (Logger2.DEBUG) {
                Log.e("LabelSelectActivity", "existsNoteLabels: labels->" + noteLabelIds.size());
            }

            // Matched by id, because the stored mappings hold only label ids.
            for (SelectLabelItem qItem : qItemList) {
                qItem.selected = noteLabelIds.contains(qItem.label.getId());
            }
        }

        // The adapter keeps this same list, so rows added by addLabel and taps recorded by the
        // holders are what onBackPressed reads from adapter.items.
        adapter.setItems(qItemList);
        recyclerView.setAdapter(adapter);
    }


    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Focus in the field hides the list and shows the create row; losing focus reverses it.
        if (hasFocus) {
            recyclerView.setVisibility(View.GONE);
            createView.setVisibility(View.VISIBLE);
        } else {
            recyclerView.setVisibility(View.VISIBLE);
            createView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Typing "Work" makes the row read the create_new_labels string followed by a space and
        // "Work" in quotes.
        createLabelText.setText(getString(R.string.create_new_labels) + " \"" + s + "\"");
    }

    /**
     * Pairs a label with its tick state; equals compares only the label, so the same label is
     * equal whether ticked or not.
     */
    private static class SelectLabelItem {

        Label label;
        boolean selected;

        public SelectLabelItem(Label label) {
            this.label = label;
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (obj != null && SelectLabelItem.class == obj.getClass()) {
                SelectLabelItem item = (SelectLabelItem) obj;
                return Objects.equals(label, item.label);
            }
            return false;
        }
    }

    private class LabelSelectAdapter extends RecyclerView.Adapter<LabelSelectHolder> {

        /**
         * Stays null until setItems runs.
         */
        private List<SelectLabelItem> items;

        @NonNull
        @Override
        public LabelSelectHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new LabelSelectHolder(getLayoutInflater().inflate(R.layout.item_label_select, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull LabelSelectHolder holder, int position) {
            SelectLabelItem item = items.get(position);
            holder.bind(item);
        }

        @Override
        public int getItemCount() {
            return CollectionUtils.size(items);
        }

        @SuppressLint("NotifyDataSetChanged")
        public void setItems(List<SelectLabelItem> items) {
            this.items = items;
            notifyDataSetChanged();
        }

        @SuppressLint("NotifyDataSetChanged")
        public void addLabel(SelectLabelItem item) {
            // Before setItems the item is dropped without being shown; otherwise it goes to
            // position 0 already ticked, because a newly created label is meant to be applied.
            if (this.items != null) {
                item.selected = true;
                this.items.add(0, item);
                notifyDataSetChanged();
            }
        }
    }

    private class LabelSelectHolder extends RecyclerView.ViewHolder implements CompoundButton.OnCheckedChangeListener {

        private CheckBox checkBox;
        private TextView nameView;
        private SelectLabelItem item;

        public LabelSelectHolder(@NonNull View itemView) {
            super(itemView);
            checkBox = itemView.findViewById(R.id.item_label_select_check);
            nameView = itemView.findViewById(R.id.item_label_select_name);
            ImageView image = itemView.findViewById(R.id.item_label_select_image);
        }

        public void bind(SelectLabelItem item) {
            ThemeManager.getInstance().applyTheme(itemView);
            this.item = item;
            // The listener is detached while the stored state is restored, so only user taps call
            // onCheckedChanged and write back into the item.
            checkBox.setOnCheckedChangeListener(null);
            checkBox.setChecked(item.selected);
            checkBox.setOnCheckedChangeListener(this);
            nameView.setText(this.item.label.getTitle());
        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            item.selected = isChecked;
        }
    }
}
