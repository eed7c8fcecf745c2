/*
 * Lists every note folder as an editable label and writes each add, rename and delete straight to
 * NoteDataManager. A top input row creates a folder through its tick image or the keyboard's Done
 * action after empty-name and duplicate-name checks, and adapter.addLabel stores it and inserts it
 * at the top. Each row holder enters or confirms renaming through adapter.setSelectedItem. That
 * method marks at most one FolderItem as selected and rebinds every row. When a row is rebound
 * after leaving edit mode, bind saves what was typed. The screen is started for a result with
 * request code 1001.
 */
package net.calrorex.notes.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lb.library.AndroidUtil;
import com.lb.library.EditTextUtil;
import com.lb.library.KeyboardUtil;
import com.lb.library.ObjectUtil;
import com.lb.library.ToastUtil;
import com.lb.library.dialog.CommonDialog;
import com.lb.library.dialog.DialogManager;
import com.task.notes.R;

import java.util.ArrayList;
import java.util.List;

import app.theme.skin.ThemeManager;
import app.notes.data.db.NoteDataManager;
import net.calrorex.notes.entity.NoteFolder;
import net.calrorex.notes.tool.ViewUtils;
import net.calrorex.notes.ui.base.ActivityBase;
import net.calrorex.notes.view.CustomToolbarLayout;

public class ActivityLabelEdit extends ActivityBase implements View.OnClickListener {

    /**
     * A target of 1 opens with the new-label field focused; any other value leaves focus as the
     * layout sets it. The request code is always 1001.
     */
    public static void launch(Activity activity, int target) {
        Intent intent = new Intent(activity, ActivityLabelEdit.class);
        intent.putExtra("KEY_TARGET", target);
        activity.startActivityForResult(intent, 1001);
    }

    private CustomToolbarLayout toolbar;
    private RecyclerView recyclerView;
    private LabelEditAdapter adapter;
    private ImageView leftImage;
    private ImageView rightImage;

    private EditText nameEdit;

    @Override
    public void applyNightMode(boolean isNightMode) {
        super.applyNightMode(isNightMode);
        toolbar.unbindToolbar();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        AndroidUtil.end(this);
    }

    @Override
    public void onClick(View v) {
        // The top row's left image clears the new-name field and hides the keyboard. The right
        // image creates a folder from the field.
        if (v == leftImage) {
            KeyboardUtil.hideSoftInput(nameEdit, this);
            nameEdit.setText("");
        } else if (v == rightImage) {
            String name = EditTextUtil.getText(nameEdit, false);
            if (TextUtils.isEmpty(name)) {
                ToastUtil.showToast(this, R.string.input_empty);
                return;
            }
            // Cleared before the duplicate check, so a rejected name is gone from the field when
            // its toast shows.
            nameEdit.setText("");
            if (NoteDataManager.getInstance().countFolderByName(name) > 0) {
                ToastUtil.showToastText(this, this.getResources().getString(R.string.label_tip));
                return;
            }

            KeyboardUtil.hideSoftInput(nameEdit, this);
            // A new folder's created and modified dates are set to the same instant; it is stored
            // only inside adapter.addLabel.
            NoteFolder noteFolder = new NoteFolder();
            noteFolder.setCreatedDate(System.currentTimeMillis());
            noteFolder.setModifiedDate(noteFolder.getCreatedDate());
            noteFolder.setTitle(name);
            adapter.addLabel(new FolderItem(noteFolder));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_label_edit);
        toolbar = findViewById(R.id.custom_toolbar_layout);
        toolbar.setTitleResource(this, R.string.edit_labels_title);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_black_24dp);
        recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        adapter = new LabelEditAdapter();

        List<NoteFolder> folderList = NoteDataManager.getInstance().getAllFolders();
        List<FolderItem> qItemList = new ArrayList<>(folderList.size());
        for (NoteFolder folder : folderList) {
            qItemList.add(new FolderItem(folder));
        }
        adapter.setItems(qItemList);
        recyclerView.setAdapter(adapter);

        leftImage = findViewById(R.id.item_label_edit_image_left);
        leftImage.setOnClickListener(this);
        rightImage = findViewById(R.id.item_label_edit_image_right);
        rightImage.setOnClickListener(this);
        nameEdit = findViewById(R.id.item_label_edit_name);
        // Same checks as the right-image path. An empty name returns false, so the action is left
        // unconsumed. A duplicate or a successful create returns true.
        nameEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    String name = EditTextUtil.getText(nameEdit, false);
                    if (TextUtils.isEmpty(name)) {
                        ToastUtil.showToast(ActivityLabelEdit.this, R.string.input_empty);
                        return false;
                    }
                    nameEdit.setText("");
                    if (NoteDataManager.getInstance().countFolderByName(name) > 0) {
                        ToastUtil.showToastText(ActivityLabelEdit.this, ActivityLabelEdit.this.getResources().getString(R.string.label_tip));
                        return true;
                    }
                    KeyboardUtil.hideSoftInput(nameEdit, ActivityLabelEdit.this);
                    NoteFolder noteFolder = new NoteFolder();
                    noteFolder.setCreatedDate(System.currentTimeMillis());
                    noteFolder.setModifiedDate(noteFolder.getCreatedDate());
                    noteFolder.setTitle(name);
                    adapter.addLabel(new FolderItem(noteFolder));
                    return true;
                }
                return false;
            }
        });
        // Target 1 opens the screen with the new label input focused
        int target = getIntent().getIntExtra("KEY_TARGET", 0);
        if (target == 1) {
            nameEdit.setFocusableInTouchMode(true);
            nameEdit.setFocusable(true);
            nameEdit.requestFocus();
        }
        // Applied last, so that every view used by applyNightMode already exists.
        applyNightMode(ThemeManager.getInstance().isNightMode());
    }

    /**
     * selected marks the one row in rename mode. equals compares only the folder, which is what
     * lets items.remove in removeLabel find the row.
     */
    private static class FolderItem {

        NoteFolder folder;
        boolean selected;

        public FolderItem(NoteFolder folder) {
            this.folder = folder;
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (obj != null && FolderItem.class == obj.getClass()) {
                FolderItem item = (FolderItem) obj;
                return ObjectUtil.equals(folder, item.folder);
            }
            return false;
        }
    }


    /**
     * Declared with the raw holder type, so onBindViewHolder casts to LabelEditHolder.
     */
    private class LabelEditAdapter extends RecyclerView.Adapter {

        private List<FolderItem> items;

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new LabelEditHolder(getLayoutInflater().inflate(R.layout.item_label_edit, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            FolderItem item = items.get(position);
            ((LabelEditHolder) holder).bind(item);
        }

        @Override
        public int getItemViewType(int position) {
            // 1 << 1 is 2, returned for every position, so all rows share one view type.
            return 1 << 1;
        }

        @Override
        public int getItemCount() {
            return ViewUtils.size(items);
        }

        @SuppressLint("NotifyDataSetChanged")
        public void setItems(List<FolderItem> items) {
            this.items = items;
            notifyDataSetChanged();
        }

        @SuppressLint("NotifyDataSetChanged")
        public void addLabel(FolderItem item) {
            // Stored before it is inserted; if setItems has not run yet the folder is stored but
            // not listed.
            NoteDataManager.getInstance().createFolder(item.folder);
            if (this.items != null) {
                this.items.add(0, item);
                notifyDataSetChanged();
            }
        }

        /**
         * Deletes from storage, then removes the first equal item. setSelectedItem(null, null)
         * clears every selection and rebinds, so any other row left in edit mode is saved through
         * bind.
         */
        public void removeLabel(FolderItem item) {
            NoteDataManager.getInstance().deleteFolder(item.folder);
            if (this.items != null) {
                this.items.remove(item);
                setSelectedItem(null, null);
            }
        }

        /**
         * Only the passed item ends up selected, or none when it is null. notifyDataSetChanged
         * rebinds all rows, and a row that was editing sees its item unselected and saves. The
         * keyboard is shown for a new selection and hidden otherwise.
         */
        public void setSelectedItem(FolderItem item, EditText editText) {
            for (FolderItem qItem : items) {
                qItem.selected = qItem == item;
            }
            notifyDataSetChanged();
            if (item != null) {
                KeyboardUtil.showSoftInput(editText, ActivityLabelEdit.this);

            } else {
                KeyboardUtil.hideSoftInput(editText, ActivityLabelEdit.this);
            }
        }
    }

    /**
     * The left image's selected state doubles as the row's "editing" flag, which bind compares
     * with item.selected.
     */
    private class LabelEditHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private ImageView leftImage;
        private ImageView rightImage;
        private EditText nameEdit;
        private FolderItem item;

        LabelEditHolder(@NonNull View itemView) {
            super(itemView);
            leftImage = itemView.findViewById(R.id.item_label_edit_image_left);
            rightImage = itemView.findViewById(R.id.item_label_edit_image_right);
            nameEdit = itemView.findViewById(R.id.item_label_edit_name);
            leftImage.setOnClickListener(this);
            rightImage.setOnClickListener(this);
        }

        /**
         * In edit mode the delete image is enabled, both images show their selected look, and the
         * name field is enabled and focused with its text fully selected; leaving edit mode
         * disables the field.
         */
        private void setEditing(boolean selected) {
            leftImage.setEnabled(selected);
            rightImage.setSelected(selected);
            leftImage.setSelected(selected);
            nameEdit.setEnabled(selected);
            if (selected) {
                nameEdit.requestFocus();
                nameEdit.selectAll();
            }
        }

        public void bind(FolderItem item) {
            ThemeManager.getInstance().applyTheme(itemView);
            // Rebinds only when the holder gets a different item or the item's selected flag no
            // longer matches the view, so a plain refresh does not overwrite text being typed.
            // Example: row A is editing and the user taps B's edit image; setSelectedItem(B)
            // clears A.selected while A's left image is still selected, so A's typed name is
            // saved, then its title is reloaded and edit mode ends.
            if (item != this.item || item.selected != leftImage.isSelected()) {
                if (leftImage.isSelected() && !item.selected) {
                    saveName();

                }
                this.item = item;
                nameEdit.setText(this.item.folder.getTitle());
                setEditing(item.selected);
            }
        }

        /**
         * With an empty field it only shows a toast. When called from bind, bind then reloads the
         * stored title and ends editing, so the empty edit is discarded.
         */
        public void saveName() {
            String name = EditTextUtil.getText(nameEdit, false);
            if (TextUtils.isEmpty(name)) {
                ToastUtil.showToast(ActivityLabelEdit.this, R.string.input_empty);
                return;
            }
            item.folder.setModifiedDate(System.currentTimeMillis());
            item.folder.setTitle(name);
            NoteDataManager.getInstance().updateFolder(item.folder);
            setEditing(false);
            item.selected = false;
        }

        @Override
        public void onClick(View v) {
            if (v == leftImage) {
                // Delete needs confirmation in a dialog that cannot be dismissed without its
                // buttons; confirming closes all dialogs and removes the row and its folder.
                CommonDialog.Params params = CommonDialog.Params.create(ActivityLabelEdit.this);
                params.messageColor = params.titleColor = ThemeManager.getInstance().getThemeColor();
                params.background = ActivityLabelEdit.this.getResources()
                        .getDrawable(ThemeManager.getInstance().isNightMode() ? R.drawable.shape_dialog_fragment_night_bg
                                : R.drawable.shape_dialog_fragment_bg);
                params.positiveButtonText = ActivityLabelEdit.this.getString(R.string.confirm);
                params.negativeButtonText = ActivityLabelEdit.this.getString(R.string.cancel);
                params.positiveButtonColor = -16003443;
                params.negativeButtonColor = -16003443;
                params.cancelable = false;
                params.title = ActivityLabelEdit.this.getString(R.string.delete_label);
                params.message = ActivityLabelEdit.this.getString(R.string.delete_label_msg);
                params.positiveListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        DialogManager.dismissAll();
                        adapter.removeLabel(item);
                        ToastUtil.showToast(ActivityLabelEdit.this, R.string.delete_label_toast);
                    }
                };
                CommonDialog.show(ActivityLabelEdit.this, params);
            } else if (v == rightImage) {
                // An unselected right image means the row is not editing, so a tap starts editing
                // it. A selected one confirms the rename.
                if (!v.isSelected()) {
                    adapter.setSelectedItem(item, nameEdit);
                } else {
                    String name = EditTextUtil.getText(nameEdit, false);
                    if (TextUtils.isEmpty(name)) {
                        ToastUtil.showToast(ActivityLabelEdit.this, R.string.input_empty);
                        return;
                    }
                    // The duplicate-name check is skipped when the name is unchanged. Confirming
                    // "Work" as "Work" just stores it again with a new modified date.
                    if (!name.equals(item.folder.getTitle())
                            && NoteDataManager.getInstance().countFolderByName(name) > 0) {
                        ToastUtil.showToastText(ActivityLabelEdit.this, ActivityLabelEdit.this.getResources().getString(R.string.label_tip));
                        return;
                    }
                    item.folder.setModifiedDate(System.currentTimeMillis());
                    item.folder.setTitle(name);
                    NoteDataManager.getInstance().updateFolder(item.folder);
                    ToastUtil.showToast(ActivityLabelEdit.this, R.string.rename_folder_succeed);
                    setEditing(false);
                    // Cleared after setEditing so that the next bind finds the view and the item
                    // in agreement and does not save a second time.
                    item.selected = false;
                }
            }
        }
    }
}
