/*
 * Lets the user type a new label title or pick a suggested one, then validates and stores it.
 * createContentView wires the buttons and starts a LabelLoader on the IO executor. The loader
 * reads existing titles off the main thread and posts a LabelChipsUpdater back to it, which calls
 * addPresetLabels and focuses the input. onClick validates the title, creates the label, notifies
 * listeners and starts a sync. Dismissal always hides the keyboard.
 */
package app.dialog;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.google.android.flexbox.FlexboxLayout;
import com.task.notes.R;

import app.common.ColorUtils;
import utils.DensityUtils;
import utils.EditTextUtils;
import utils.KeyboardUtil;
import utils.ToastUtils;
import utils.ViewUtils;

import ui.dialog.ThemedDialog;

import java.util.Set;
import java.util.concurrent.Executor;

import app.executor.ThreadPools;

import app.event.Theme;
import app.event.ThemeManager;
import app.dao.LabelDao;
import app.prefs.store.LabelFactory;
import app.events.LabelsChangedEvent;
import app.common.EventBus;
import app.cloudsync.SyncManager;

import net.calrorex.notes.activity.LabelSelectActivity;
import net.calrorex.notes.activity.base.BaseActivity;
import net.calrorex.notes.entity.Label;

public class CreateLabelDialog extends ThemedDialog implements View.OnClickListener {

    /**
     * Title resources offered as suggestion chips, in this order; only the first six not already
     * used as label titles are shown.
     */
    private int[] presetLabelIds = new int[]{R.string.lables_shopping, R.string.lables_personal, R.string.lables_diary, R.string.lables_study, R.string.lables_recipes, R.string.lables_school, R.string.lables_math, R.string.lables_songs, R.string.lables_sports, R.string.lables_health,};
    /**
     * Package-visible because LabelChipsUpdater focuses it after the chips are added.
     */
    EditText inputEditText;

    public CreateLabelDialog(@NonNull BaseActivity activity) {
        super(activity);
    }

    /**
     * Must run on the main thread because it adds views. count only grows when a chip is added, so
     * used titles don't take slots; if shopping and diary exist, the chips are personal, study,
     * recipes, school, math and songs.
     */
    final void addPresetLabels(LayoutInflater inflater, FlexboxLayout layout, Set<String> labelTitles) {
        Theme theme = ThemeManager.getInstance().getTheme();
        int count = 0;
        for (int i : presetLabelIds) {
            if (count >= 6) {
                break;
            }
            String lable = activity.getResources().getString(i);
            if (!labelTitles.contains(lable)) {
                TextView labelTextView = (TextView) inflater.inflate(R.layout.dailog_create_label_item, layout, false);
                labelTextView.setText(lable);
                // Tapping a chip only fills the input and puts the cursor at the end; nothing is
                // created until OK.
                labelTextView.setOnClickListener(v -> {
                    inputEditText.setText(lable);
                    inputEditText.requestFocus();
                    inputEditText.setSelection(inputEditText.getText().length());
                });

                // The chip is themed through applyTo with whatever tag its layout gives it.
                applyTo(theme, labelTextView.getTag(), labelTextView);
                layout.addView(labelTextView);
                count++;
            }
        }
    }

    @Override
    public boolean applyTo(Theme theme, Object tag, View view) {

        if ("editTextBg".equals(tag)) {
            ViewUtils.setBackground(view, ColorUtils.createRoundedDrawable(theme.isLightMode() ? 0x0C000000 : 0x0CFFFFFF, theme.getTitleColor(), DensityUtils.dpToPx(activity, 5)));
            return true;
        }

        // Reports the tag as handled even when the view is not a TextView, so the superclass never
        // sees it.
        if ("editTextContent".equals(tag)) {
            if (view instanceof TextView) {
                TextView tv = ((TextView) view);
                tv.setTextColor(theme.isLightMode() ? 0xFF000000 : 0xFFFFFFFF);
                tv.setHintTextColor(0xFF808080);
            }
            return true;
        }

        if ("selectText".equals(tag)) {

            if (view instanceof TextView) {
                TextView tv = ((TextView) view);
                tv.setTextColor(theme.isLightMode() ? 0xFF808080 : 0xFFFFFFFF);
                ViewUtils.setBackground(view, ColorUtils.createRoundedDrawable(theme.isLightMode() ? 0x0C000000 : 0x0CFFFFFF, theme.getTitleColor(), DensityUtils.dpToPx(activity, 5)));
            }
            return true;
        }

        return super.applyTo(theme, tag, view);
    }

    @Override
    protected int getSoftInputMode() {
        return 37;
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.dialog_button_cancel: {
                dismiss();
            }
            break;

            case R.id.dialog_button_ok: {
                String title = EditTextUtils.getText(inputEditText, false);

                // Text equal to the lables_start string is rejected like empty input. Validation
                // failures return early and leave the dialog open for editing.
                if (TextUtils.isEmpty(title) || activity.getResources().getText(R.string.lables_start).equals(title)) {
                    ToastUtils.showToast(activity, R.string.input_empty);
                    return;
                }

                // Duplicate titles are caught before the insert, with their own message.
                if (LabelDao.getInstance().isTitleExists(title)) {
                    ToastUtils.showToast(activity, activity.getResources().getString(R.string.label_tip));
                    return;
                }

                Label label = LabelFactory.createNamedLabel(title);
                boolean success = LabelDao.getInstance().createLabel(label);

                // On success the bus event, a direct update of a LabelSelectActivity host and a
                // default sync all run before the toast.
                if (success) {
                    EventBus.getInstance().post(new LabelsChangedEvent());

                    if (activity instanceof LabelSelectActivity) {
                        LabelSelectActivity labelSelectActivity = (LabelSelectActivity) activity;
                        labelSelectActivity.addLabel(label);
                    }

                    SyncManager.startSyncDefault();
                    ToastUtils.showToast(activity, R.string.create_label_success);
                } else {
                    ToastUtils.showToast(activity, R.string.create_label_fail);
                }
                // Reached after both success and failure, so a failed insert also closes the
                // dialog.
                dismiss();
            }
            break;
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        KeyboardUtil.hideKeyboard(inputEditText, activity);
    }

    @Override
    public View createContentView(LayoutInflater inflater, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dailog_create_label, null);

        View cancelView = view.findViewById(R.id.dialog_button_cancel);
        cancelView.setOnClickListener(this);

        View okView = view.findViewById(R.id.dialog_button_ok);
        okView.setOnClickListener(this);

        inputEditText = view.findViewById(R.id.editText);
        // Caps label titles at 120 characters.
        EditTextUtils.setMaxLength(inputEditText, 120);

        FlexboxLayout layout = view.findViewById(R.id.FlexboxLayout);
        // Existing label titles are loaded off the main thread, then preset chips are added
        Executor ioExecutor = ThreadPools.getIoExecutor();
        // The runnable holds the dialog, inflater and layout. Chips appear later, when the posted
        // main-thread task runs, not before this method returns.
        ioExecutor.execute(new LabelLoader(this, inflater, layout));
        return view;
    }
}
