/*
 * A bottom-sheet dialog for renaming a note label. newInstance passes the label as a parcelable
 * argument; onCreateView falls back to a default label when it is missing and prefills the edit
 * box. On OK, the name is checked against empty input, a reserved string and existing titles. A
 * valid name is saved through LabelDao, announced with two EventBus posts and followed by a
 * default sync. Dismissing the dialog hides the soft keyboard.
 */
package app.dialog;

import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.task.notes.R;

import app.common.EventBus;
import app.dao.LabelDao;
import app.events.LabelHolder;
import app.events.LabelsChangedEvent;
import app.prefs.store.LabelFactory;
import app.cloudsync.SyncManager;
import app.event.Theme;
import app.common.ColorUtils;
import utils.DensityUtils;
import utils.EditTextUtils;
import utils.KeyboardUtil;
import utils.ToastUtils;
import utils.ViewUtils;

import ui.dialog.ThemedBottomFragment;

import net.calrorex.notes.entity.Label;

public class RenameLabelDialog extends ThemedBottomFragment implements View.OnClickListener {
    private EditText nameEdit;
    private Label label;

    public static RenameLabelDialog newInstance(Label folder) {
        RenameLabelDialog dialog = new RenameLabelDialog();
        Bundle bundle = new Bundle();
        bundle.putParcelable("label", folder);
        dialog.setArguments(bundle);
        return dialog;
    }

    @Override
    protected int getDialogStyle() {
        return 37;
    }

    @Override
    public boolean applyTo(Theme theme, Object key, View view) {
        // The edit box background is a rounded drawable built from a faint black or white fill
        // (alpha 0x0c, about 5%) and the theme title color, with a 5dp radius.
        if ("editTextBg".equals(key)) {
            int layerColor = theme.isLightMode() ? 0x0c000000 : 0x0cffffff;
            Drawable drawable = ColorUtils.createRoundedDrawable(layerColor, theme.getTitleColor(), DensityUtils.dpToPx(activity, 5));
            ViewUtils.setBackground(view, drawable);
            return true;
        } else if ("editTextContent".equals(key)) {
            // In light mode the hint is grey and the text is black; in dark mode both are white.
            if (view instanceof TextView) {
                TextView textView = (TextView) view;
                textView.setTextColor(theme.isLightMode() ? 0xff000000 : 0xffffffff);
                textView.setHintTextColor(theme.isLightMode() ? 0xff808080 : 0xffffffff);
            }
            return true;
        }
        return super.applyTo(theme, key, view);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dialog_button_cancel:
                dismiss();
                break;
            case R.id.dialog_button_ok:
                String name = EditTextUtils.getText(nameEdit, false);
                // Rejects an empty name and a name equal to the lables_start string resource; both
                // cases show the input_empty toast and keep the dialog open.
                if (!TextUtils.isEmpty(name) && !activity.getResources().getText(R.string.lables_start).equals(name)) {
                    // The duplicate check is skipped when the name is unchanged, so confirming a
                    // label under its own title succeeds instead of being reported as already
                    // existing.
                    if (!name.equals(label.getTitle()) && LabelDao.getInstance().isTitleExists(name)) {
                        ToastUtils.show(activity, activity.getResources().getString(R.string.label_tip));
                    } else {
                        // The in-memory label is updated before the events are posted, so
                        // LabelHolder carries the new title. The DAO call takes its own timestamp,
                        // which may differ slightly from the one set on the object.
                        label.setModifiedDate(System.currentTimeMillis());
                        label.setTitle(name);

                        LabelDao.getInstance().updateLabelTitle(label.getId(), name, System.currentTimeMillis());
                        // Two events are posted: one carrying the renamed label, and a generic
                        // signal that the label list changed.
                        EventBus.getInstance().post(new LabelHolder(label));
                        EventBus.getInstance().post(new LabelsChangedEvent());

                        SyncManager.startSyncDefault();

                        ToastUtils.show(activity, R.string.rename_folder_succeed);
                        dismiss();
                    }
                } else {
                    ToastUtils.show(activity, R.string.input_empty);
                }
                break;
            default:
                break;
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Arguments are absent when the dialog is built without newInstance; a default label is
        // used instead, so later code never sees a null label.
        Bundle arguments = getArguments();
        if (arguments != null) {
            label = arguments.getParcelable("label");
        }
        if (label == null) {
            label = LabelFactory.createDefaultLabel();
        }
        View rootView = inflater.inflate(R.layout.dialog_rename_label, container, false);
        rootView.findViewById(R.id.dialog_button_cancel).setOnClickListener(this);
        rootView.findViewById(R.id.dialog_button_ok).setOnClickListener(this);
        nameEdit = rootView.findViewById(R.id.editText);
        nameEdit.setText(label.getTitle());
        nameEdit.setFocusable(true);
        nameEdit.setFocusableInTouchMode(true);
        nameEdit.requestFocus();
        // Caps the title at 120 characters while typing, so no separate length check is needed on
        // OK.
        EditTextUtils.setMaxLength(nameEdit, 120);
        return rootView;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Hides the soft keyboard that requestFocus in onCreateView may have opened.
        KeyboardUtil.hide(nameEdit, activity);
    }
}
