package net.calrorex.notes.ui;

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
import java.util.List;

import app.event.ThemeManager;
import app.notes.data.db.NoteDataManager;
import net.calrorex.notes.entity.Note;
import net.calrorex.notes.entity.NoteFolder;
import net.calrorex.notes.tool.ViewUtils;
import net.calrorex.notes.ui.base.ActivityBase;
import net.calrorex.notes.view.CustomToolbarLayout;

/**
 * Picks labels for a single note or a batch of notes, and can create new labels from the title
 * field. The checked set is applied and returned only when back is pressed.
 */
public class ActivityLabelSelect extends ActivityBase
        implements View.OnFocusChangeListener, TextWatcher, View.OnClickListener {

    /**
     * In batch mode nothing starts checked. On back, each note gets the same checked list.
     */
    public static void launch(Activity activity, ArrayList<Note> noteDataList, int requestCode) {
        Intent intent = new Intent(activity, ActivityLabelSelect.class);
        intent.putExtra("KEY_NOTES", noteDataList);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * selectedFolderList marks which rows start checked, matched by folder id.
     */
    public static void launchForNote(Activity activity, Note note,
                                     ArrayList<NoteFolder> selectedFolderList, int requestCode) {
        Intent intent = new Intent(activity, ActivityLabelSelect.class);
        intent.putExtra("KEY_NOTE", note);
        intent.putExtra("KEY_SELECTED_FOLDER", selectedFolderList);
        activity.startActivityForResult(intent, requestCode);
    }

    private CustomToolbarLayout toolbar;
    private RecyclerView recyclerView;
    private LabelSelectAdapter adapter;
    private EditText nameEdit;
    private TextView createLabelText;
    private View createView;

    @Override
    public void applyNightMode(boolean isNightMode) {
        super.applyNightMode(isNightMode);
        toolbar.unbindToolbar();
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onBackPressed() {
        // While the create panel is showing, back only moves focus off the name field. The focus
        // listener then brings the list back, and the activity stays open.
        if (createView.getVisibility() == View.VISIBLE) {
            KeyboardUtil.hideSoftInput(nameEdit, this);
            ((View) nameEdit.getParent()).requestFocus();
        } else {
            // The result follows list order, which puts newly created labels first.
            ArrayList<NoteFolder> selectedFolders = new ArrayList<>();
            for (SelectFolderItem folderItem : this.adapter.items) {
                if (folderItem.selected) {
                    selectedFolders.add(folderItem.folder);
                }
            }
            if (getIntent().hasExtra("KEY_NOTE")) {
                Note note = getIntent().getParcelableExtra("KEY_NOTE");
                // A note with id 0 or less is not saved yet, so its folders travel only in the
                // result.
                if (note.getId() > 0) {
                    NoteDataManager.getInstance().updateNoteFolders(note, selectedFolders);
                }
            } else if (getIntent().hasExtra("KEY_NOTES")) {
                List<Note> notes = getIntent().getParcelableArrayListExtra("KEY_NOTES");
                for (Note note : notes) {
                    NoteDataManager.getInstance().updateNoteFolders(note, selectedFolders);
                }
            }

            Intent intent = new Intent();
            intent.putExtra("KEY_SELECTED_FOLDER", selectedFolders);
            // Always RESULT_OK with the checked list, even when that list is empty.
            setResult(RESULT_OK, intent);
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        // A tap on the list background only hides the keyboard. The remaining click source is the
        // create panel, which creates a label.
        if (v.getId() == R.id.recycler_view_parent) {
            KeyboardUtil.hideSoftInput(nameEdit, this);
        } else {
            String name = EditTextUtils.getText(nameEdit, false);
            if (TextUtils.isEmpty(name)) {
                ToastUtils.showToast(ActivityLabelSelect.this, R.string.input_empty);
                return;
            }
            // Cleared before the duplicate check, so a rejected name is dropped from the field.
            nameEdit.setText("");
            if (NoteDataManager.getInstance().countFolderByName(name) > 0) {
                ToastUtils.showToastText(this, this.getResources().getString(R.string.label_tip));
                return;
            }

            KeyboardUtil.hideSoftInput(nameEdit, this);
            NoteFolder noteFolder = new NoteFolder();
            noteFolder.setCreatedDate(System.currentTimeMillis());
            noteFolder.setModifiedDate(noteFolder.getCreatedDate());
            noteFolder.setTitle(name);
            adapter.addLabel(new SelectFolderItem(noteFolder));
        }
        ((View) nameEdit.getParent()).requestFocus();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_label_select);
        toolbar = findViewById(R.id.custom_toolbar_layout);
        toolbar.setupBackButton(this, "");
        View toolbarView = getLayoutInflater().inflate(R.layout.layout_label_select_title, null);
        ThemeManager.getInstance().applyTheme(toolbarView);
        Toolbar.LayoutParams layoutParams =
                new Toolbar.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        toolbar.getToolbar().addView(toolbarView, layoutParams);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_black_24dp);
        // The title view is made focusable so it can take focus away from nameEdit. That loss of
        // focus is what closes the create panel.
        toolbarView.setFocusable(true);
        toolbarView.setFocusableInTouchMode(true);

        nameEdit = toolbarView.findViewById(R.id.label_select_edit_text);
        nameEdit.setOnFocusChangeListener(this);
        nameEdit.addTextChangedListener(this);
        nameEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The listener always returns false, so the editor's default Done handling runs
                // after this too.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    String name = EditTextUtils.getText(nameEdit, false);
                    if (TextUtils.isEmpty(name)) {
                        ToastUtils.showToast(ActivityLabelSelect.this, R.string.input_empty);
                        return false;
                    }
                    nameEdit.setText("");
                    if (NoteDataManager.getInstance().countFolderByName(name) > 0) {
                        ToastUtils.showToastText(ActivityLabelSelect.this, ActivityLabelSelect.this.getResources().getString(R.string.label_tip));
                        return false;
                    }
                    KeyboardUtil.hideSoftInput(nameEdit, ActivityLabelSelect.this);
                    NoteFolder noteFolder = new NoteFolder();
                    noteFolder.setCreatedDate(System.currentTimeMillis());
                    noteFolder.setModifiedDate(noteFolder.getCreatedDate());
                    noteFolder.setTitle(name);
                    adapter.addLabel(new SelectFolderItem(noteFolder));
                    ((View) nameEdit.getParent()).requestFocus();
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

        List<NoteFolder> folderList = NoteDataManager.getInstance().getAllFolders();
        List<SelectFolderItem> qItemList = new ArrayList<>(folderList.size());
        for (NoteFolder folder : folderList) {
            qItemList.add(new SelectFolderItem(folder));
        }

        if (getIntent().hasExtra("KEY_NOTE")) {
            ArrayList<NoteFolder> noteFolders = getIntent().getParcelableArrayListExtra("KEY_SELECTED_FOLDER");
            if (Logger2.DEBUG) {
                Log.e("ActivityLabelSelect", "existsNoteFolders: folders->" + noteFolders.size());
            }

            // Matched by id rather than by equals, because folders read from the Intent are new
            // unparcelled objects.
            if (noteFolders != null) {
                for (SelectFolderItem qItem : qItemList) {
                    for (NoteFolder noteFolder : noteFolders) {
                        if (qItem.folder.getId() == noteFolder.getId()) {
                            qItem.selected = true;
                            break;
                        }
                    }
                }
            }
        }

        adapter.setItems(qItemList);
        recyclerView.setAdapter(adapter);


        applyNightMode(ThemeManager.getInstance().isNightMode());
    }


    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Focus on the name field swaps the label list for the create panel. Only one of them is
        // visible at a time.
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
        // Updated on every keystroke; an empty field shows empty quotes.
        createLabelText.setText(getString(R.string.create_new_labels) + " \"" + s + "\"");
    }

    private static class SelectFolderItem {

        NoteFolder folder;
        boolean selected;

        public SelectFolderItem(NoteFolder folder) {
            this.folder = folder;
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (obj != null && SelectFolderItem.class == obj.getClass()) {
                SelectFolderItem item = (SelectFolderItem) obj;
                return Objects.equals(folder, item.folder);
            }
            return false;
        }
    }

    private class LabelSelectAdapter extends RecyclerView.Adapter<LabelSelectHolder> {

        private List<SelectFolderItem> items;

        @NonNull
        @Override
        public LabelSelectHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new LabelSelectHolder(getLayoutInflater().inflate(R.layout.item_label_select, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull LabelSelectHolder holder, int position) {
            SelectFolderItem item = items.get(position);
            holder.bind(item);
        }

        @Override
        public int getItemCount() {
            return ViewUtils.size(items);
        }

        @SuppressLint("NotifyDataSetChanged")
        public void setItems(List<SelectFolderItem> items) {
            this.items = items;
            notifyDataSetChanged();
        }

        @SuppressLint("NotifyDataSetChanged")
        public void addLabel(SelectFolderItem item) {
            NoteDataManager.getInstance().createFolder(item.folder);
            if (this.items != null) {
                // A label created here starts checked, so it is applied when back is pressed.
                item.selected = true;
                this.items.add(0, item);
                notifyDataSetChanged();
            }
        }
    }

    private class LabelSelectHolder extends RecyclerView.ViewHolder implements CompoundButton.OnCheckedChangeListener {

        private CheckBox checkBox;
        private TextView nameView;
        private SelectFolderItem item;

        public LabelSelectHolder(@NonNull View itemView) {
            super(itemView);
            checkBox = itemView.findViewById(R.id.item_label_select_check);
            nameView = itemView.findViewById(R.id.item_label_select_name);
            ImageView image = itemView.findViewById(R.id.item_label_select_image);
        }

        public void bind(SelectFolderItem item) {
            ThemeManager.getInstance().applyTheme(itemView);
            this.item = item;
            // setChecked fires the listener. Detaching it during bind keeps binding itself from
            // writing into the item.
            checkBox.setOnCheckedChangeListener(null);
            checkBox.setChecked(item.selected);
            checkBox.setOnCheckedChangeListener(this);
            nameView.setText(this.item.folder.getTitle());
        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // The checked state lives only in the item until back is pressed.
            item.selected = isChecked;
        }
    }
}
