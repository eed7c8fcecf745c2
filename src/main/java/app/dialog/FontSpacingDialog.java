/*
 * A bottom-sheet dialog for choosing the line-spacing scale of note text, with a live preview on a
 * sample paragraph. The seek bar runs from 0 to 140, and progressToScale maps that linearly to a
 * scale from 1.0 to 15.0; scaleToProgress is its inverse. onCreateView seeds the bar from
 * RichTextPreferences, and onProgressChanged updates the percent label and the preview. Only the
 * OK button writes the chosen scale back and asks a SettingsActivity host to refresh.
 */
package app.dialog;

import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.task.notes.R;

import app.common.RichTextPreferences;
import app.event.Theme;
import utils.DensityUtils;

import ui.dialog.ThemedBottomFragment;

import net.calrorex.notes.activity.SettingsActivity;

public class FontSpacingDialog extends ThemedBottomFragment implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {

    private SeekBar seekBar;
    private TextView previewText;
    private TextView percentText;

    /**
     * Inverse of progressToScale, rounded to the nearest step: a scale of 2.5 gives (1.5 / 10) *
     * 100 = 15. A scale below 1 would yield negative progress.
     */
    public static int scaleToProgress(float scale) {
        return Math.round(((scale - 1.0f) / 10.0f) * 100f);
    }

    /**
     * Each 10 progress points add 1.0 to the scale: progress 0 gives 1.0, and 140 (the bar
     * maximum) gives 15.0.
     */
    public static float progressToScale(int progress) {
        return (progress / 100f) * 10f + 1f;
    }

    /**
     * Builds the percent label for the saved spacing, using the same conversion as the seek bar.
     */
    public static String currentScaleText() {
        return formatPercent(scaleToProgress(RichTextPreferences.getInstance().getTextSpace()));
    }

    /**
     * The label is the progress offset by 50, not the scale itself: progress 0 shows "50%" and
     * progress 140 shows "190%".
     */
    public static String formatPercent(int progress) {
        Float value = progress + 50f;
        return value.intValue() + "%";
    }

    @Override
    public boolean applyTo(Theme theme, Object key, View view) {
        // Views keyed "message" get grey text in light mode and translucent white in dark mode;
        // other keys fall through to the base themer.
        if ("message".equals(key)) {
            if (view instanceof TextView) {
                ((TextView) view).setTextColor(theme.isLightMode() ? 0xff6e6e6e : 0x8affffff);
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
                // The preference is written only here, so dragging the bar and then cancelling
                // leaves the stored spacing unchanged.
                float value = progressToScale(seekBar.getProgress());
                RichTextPreferences.getInstance().setTextSpace(value);
                if (activity instanceof SettingsActivity) {
                    ((SettingsActivity) activity).refreshThemeSettings();
                }
                dismiss();
                break;
            default:
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.dialog_set_font_divider, container, false);
        rootView.findViewById(R.id.dialog_button_cancel).setOnClickListener(this);
        rootView.findViewById(R.id.dialog_button_ok).setOnClickListener(this);
        String content = activity.getResources().getString(R.string.adjust_item_height_tip);

        previewText = rootView.findViewById(R.id.font_text);
        StringBuilder builder = new StringBuilder();
        // Repeats the tip six times so the preview spans many lines and the spacing is visible;
        // the scrolling movement method lets it scroll inside the dialog.
        for (int i = 0; i < 6; i++) {
            builder.append(content);
        }
        previewText.setText(builder.toString());
        previewText.setMovementMethod(ScrollingMovementMethod.getInstance());

        percentText = rootView.findViewById(R.id.font_percent);
        seekBar = rootView.findViewById(R.id.font_progress);
        // The listener is attached before the progress is set, so a nonzero stored value fires
        // onProgressChanged and applies the preview spacing at once.
        seekBar.setOnSeekBarChangeListener(this);
        // The max must be raised before setProgress; otherwise a stored progress above the default
        // max of 100 would be clamped.
        seekBar.setMax(140);
        seekBar.setProgress(scaleToProgress(RichTextPreferences.getInstance().getTextSpace()));
        percentText.setText(formatPercent(seekBar.getProgress()));
        return rootView;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean b) {
        percentText.setText(formatPercent(progress));
        float scale = progressToScale(progress);
        // The density-scaled value is applied as extra spacing with a multiplier of 1, so only the
        // added gap between lines changes.
        previewText.setLineSpacing(DensityUtils.scaleFloat(activity, scale), 1);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
