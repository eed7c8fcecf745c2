/*
 * Progress dialog whose content is built in code: a vertical LinearLayout holding a
 * CommenProgressView and an optional caption. Config.createDefault supplies sizes, colors, timing
 * and flags, and createContentView reads them to build the view, keeping the cast Config in a
 * field. show2 looks up a dialog already stored in DialogHelper.dialogs under
 * config.getKey(activity), creates one otherwise, and shows it.
 */
package app.progress;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lb.library.progress.CommenProgressView;

import app.utils.ColorUtils;
import app.utils.DensityUtils;

import app.dialog.DialogHelper;

public class LoadingDialog extends DialogHelper {

    /**
     * Holds the config cast to this subclass's type once createContentView runs; null before then.
     */
    private Config config;

    public LoadingDialog(Context context, Config config) {
        super(context, config);
    }

    public static void show2(Activity activity, Config config) {
        // A finishing activity cannot show a window, so nothing is done.
        if (activity.isFinishing()) {
            return;
        }
        // A dialog already stored under this key is shown again rather than building another one.
        DialogHelper dialog = DialogHelper.dialogs.get(config.getKey(activity));
        if (dialog == null) {
            dialog = new LoadingDialog(activity, config);
        }
        dialog.show();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected View createContentView(Context context, DialogHelper.Config config) {
        // Throws ClassCastException for a plain DialogHelper.Config; callers must pass
        // LoadingDialog.Config.
        this.config = ((Config) config);
        // The flag is set only when notTouchModal is true. createDefault sets notTouchModal to
        // true, so by default touches outside the dialog are passed to the windows behind it.
        if (this.config.notTouchModal) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
        }
        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setPadding(this.config.paddingLeft, this.config.paddingTop, this.config.paddingRight, this.config.paddingBottom);
        linearLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        CommenProgressView commenProgressView = new CommenProgressView(context);
        commenProgressView.setAnimationDuration(this.config.duration);
        commenProgressView.setAnimationInterpolator(this.config.interpolator);
        commenProgressView.setAnimationRepeatMode(this.config.repeatMode);
        // When no drawable is set, a 4dp RingDrawable in config.color is created and stored back
        // into the config, so later views built from the same config reuse that drawable instance.
        if (this.config.progressDrawable == null) {
            RingDrawable ringDrawable = new RingDrawable(DensityUtils.dp2px(context, 4f));
            ringDrawable.setColor(this.config.color);
            this.config.progressDrawable = ringDrawable;
        }
        commenProgressView.setProgressDrawable(this.config.progressDrawable);
        // The progress view is a square of config.size pixels, 48dp under createDefault.
        linearLayout.addView(commenProgressView, new LinearLayout.LayoutParams(this.config.size, this.config.size));
        if (this.config.text != null) {
            TextView textView = new TextView(context);
            // Unit 0 is TypedValue.COMPLEX_UNIT_PX, so textSize is read as pixels, already
            // converted from 16sp in createDefault.
            textView.setTextSize(0, this.config.textSize);
            textView.setText(this.config.text);
            textView.setTextColor(this.config.textColor);
            textView.setGravity(Gravity.CENTER_HORIZONTAL);
            textView.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
            // -2 is WRAP_CONTENT for both width and height.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-2, -2);
            layoutParams.topMargin = this.config.textMargin;
            linearLayout.addView(textView, layoutParams);
        }
        return linearLayout;
    }


    /**
     * Extends the base config with progress and caption settings; the fields are public and read
     * directly when the view is built.
     */
    public static class Config extends DialogHelper.Config {

        public int size;
        public String text;
        public int textColor;
        public float textSize;
        public int duration;
        public Interpolator interpolator;
        public int repeatMode;
        public Drawable progressDrawable;
        public int color;
        public int textMargin;
        public boolean notTouchModal;

        public static Config createDefault(Context context) {
            Config config = new Config();
            config.size = DensityUtils.dp2px(context, 48f);
            config.width = DensityUtils.dp2px(context, 168f);
            config.height = -2;
            config.background = ColorUtils.makeMeasureSpec(DensityUtils.dp2px(context, 8f), 1073741824);
            config.notTouchModal = true;
            config.textSize = DensityUtils.sp2px(context, 16f);
            config.dimAmount = 0.35f;
            int dp2px = DensityUtils.dp2px(context, 16f);
            int dp2px2 = DensityUtils.dp2px(context, 24f);
            config.paddingLeft = dp2px;
            config.paddingRight = dp2px;
            config.paddingTop = dp2px2;
            config.paddingBottom = DensityUtils.dp2px(context, 16f);
            config.textMargin = DensityUtils.dp2px(context, 16f);
            config.textColor = -855638017;
            config.duration = 800;
            config.interpolator = new LinearInterpolator();
            config.repeatMode = 1;
            config.color = -1;
            config.cancelable = false;
            config.cancelOnTouchOutside = false;
            return config;
        }

        @Override
        public int hashCode() {
            // Combines the base hash with text, textMargin, size and textSize in a 31-multiplier
            // chain; color, duration, drawable and the other fields do not affect it, so configs
            // differing only in those hash alike.
            return ((((((super.hashCode() * 31) + (this.text == null ? 0 : this.text.hashCode())) * 31) + this.textMargin) * 31 + this.size) * 31) + Float.floatToIntBits(this.textSize);
        }
    }
}
