/*
 * Base for app dialogs: subclasses give a layout id and bind its views in setBodyView, and
 * onCreate inflates that layout and styles the window. Defaults are 80% of screen width, wrapped
 * height, centred, half dim, scale animation and cancel on outside touch. Width, height, gravity
 * and background can be overridden.
 */
package ui.dialog2;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatDialog;

import com.task.notes.R;

import utils.ScreenUtils;

import androidx.appcompat.content.res.AppCompatResources;

import net.calrorex.notes.activity.base.BaseActivity;

public abstract class BaseDialog extends AppCompatDialog {
    protected BaseActivity activity;

    private View contentView;

    protected BaseDialog(BaseActivity activity) {
        super(activity);
        this.activity = activity;
    }

    /**
     * On a 1080-pixel-wide screen this gives 864.
     */
    protected int getWidth() { return (int)(ScreenUtils.getScreenWidth(this.activity) * 0.8F); }

    /**
     * -2 is WindowManager.LayoutParams WRAP_CONTENT, so the height follows the content.
     */
    protected int getHeight() { return -2; }

    private float getDimAmount() { return 0.5F; }

    protected Drawable getBackgroundDrawable() { return AppCompatResources.getDrawable(this.activity, R.drawable.dialog_background); }

    /**
     * 17 is Gravity.CENTER.
     */
    protected int getGravity() { return 17; }

    private int getAnimationStyle() { return R.style.Animation_Scale; }

    private boolean isCancelOnTouchOutsideEnabled() { return true; }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.contentView = LayoutInflater.from(this.activity).inflate(getLayoutId(), null);
        // Views are bound before setContentView, and the window attributes are set only after it,
        // once the window holds the content.
        setBodyView(this.contentView);
        setContentView(this.contentView);
        Window window = getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.width = getWidth();
        layoutParams.height = getHeight();
        window.setAttributes(layoutParams);
        window.setBackgroundDrawable(getBackgroundDrawable());
        window.setDimAmount(getDimAmount());
        window.setGravity(getGravity());
        window.setWindowAnimations(getAnimationStyle());
        setCanceledOnTouchOutside(isCancelOnTouchOutsideEnabled());
    }

    protected abstract void setBodyView(View view);

    protected abstract int getLayoutId();
}
