/*
 * Drives a 0–100 seek bar that sets an opacity fraction and shows the value as a percentage. Every
 * progress change updates the label. A change reaches the activity as a fraction only when it is
 * flagged as coming from the user and the activity implements SkinChangeListener. setFraction and
 * getFraction convert between the bar and a 0.0–1.0 value.
 */
package app.notes.ui;

import android.view.View;
import android.widget.TextView;

import com.prisario.music.view.SeekBar;
import com.task.notes.R;

import app.skin.SkinChangeListener;

import net.calrorex.notes.activity.base.BaseActivity;

public class AlphaSeekPanel implements SeekBar.OnSeekBarChangeListener {
    private final BaseActivity activity;
    private final SeekBar seekBar;
    private final TextView valueText;

    public AlphaSeekPanel(BaseActivity baseActivity, View rootView) {
        this.activity = baseActivity;
        View root = rootView.findViewById(R.id.layout_widget_alpha);
        this.valueText = root.findViewById(R.id.text);
        SeekBar seekBar2 = root.findViewById(R.id.seekbar);
        this.seekBar = seekBar2;
        seekBar2.setOnSeekBarChangeListener(this);
        // With a max of 100 the progress equals the percent shown, e.g. progress 40 reads as 40%.
        this.seekBar.setMax(100);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar2) {
        // Paired with onStopTrackingTouch, which passes false.
        if (this.activity instanceof SkinChangeListener) {
            ((SkinChangeListener) this.activity).requestDisallowInterceptTouchEvent(true);
        }
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar2) {
        if (this.activity instanceof SkinChangeListener) {
            ((SkinChangeListener) this.activity).requestDisallowInterceptTouchEvent(false);
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar2, int i, boolean z) {
        this.valueText.setText(i + "%");
        // Only changes flagged by z reach the activity, e.g. 40 of 100 becomes 0.4; other changes
        // just refresh the label.
        if (z) {
            float f = (1.0f * ((float) i)) / ((float) seekBar2.getMax());
            if (this.activity instanceof SkinChangeListener) {
                ((SkinChangeListener) this.activity).onAlphaChanged(f);
            }
        }
    }

    public float getFraction() {
        return (1.0f * ((float) this.seekBar.getProgress())) / ((float) this.seekBar.getMax());
    }

    public void setFraction(float f) {
        // Clamps to 0..1 and rounds, so 0.456 becomes progress 46 and 1.3 becomes 100.
        this.seekBar.setProgress(Math.round(Math.max(0.0f, Math.min(1.0f, f)) * this.seekBar.getMax()));
    }
}
