package app.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Base of the app's window dialogs. The content comes from createContentView, the window from the
 * Config. While shown for an activity, a dialog is kept in dialogs under config.getKey(activity),
 * so it can be found and dismissed through its config.
 */
public abstract class DialogHelper extends Dialog {

    public static final Map<Object, DialogHelper> dialogs = new HashMap<>();

    protected final Config config;
    private final Activity activity;
    private final Object key;

    public DialogHelper(Context context, Config config) {
        super(context);
        this.config = config;
        this.activity = context instanceof Activity ? (Activity) context : null;
        this.key = activity != null ? config.getKey(activity) : null;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // setCanceledOnTouchOutside(true) also makes the dialog cancelable, so it goes first.
        setCanceledOnTouchOutside(config.cancelOnTouchOutside);
        setCancelable(config.cancelable);
        if (config instanceof DialogBase) {
            setOnCancelListener(((DialogBase) config).cancelListener);
            setOnDismissListener(((DialogBase) config).dismissListener);
        }
    }

    protected abstract View createContentView(Context context, Config config);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(createContentView(getContext(), config));
        applyWindow();
    }

    /**
     * The window background; subclasses may shape it.
     */
    protected Drawable createBackground() {
        return config.background;
    }

    private void applyWindow() {
        Window window = getWindow();
        Drawable background = createBackground();
        window.setBackgroundDrawable(background != null ? background : new ColorDrawable(0));
        WindowManager.LayoutParams params = window.getAttributes();
        DisplayMetrics metrics = getContext().getResources().getDisplayMetrics();
        // A ratio is taken of the shorter screen side, so landscape does not stretch the dialog.
        params.width = config.widthRatio > 0
                ? (int) (config.widthRatio * Math.min(metrics.widthPixels, metrics.heightPixels))
                : config.width;
        params.height = config.height;
        params.gravity = config.gravity;
        params.dimAmount = config.dimAmount;
        params.windowAnimations = config.windowAnimations;
        window.setAttributes(params);
        window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
    }

    /**
     * A dialog shown under the key of another one replaces it.
     */
    @Override
    public void show() {
        if (activity != null && activity.isFinishing()) {
            return;
        }
        if (key != null) {
            DialogHelper old = dialogs.put(key, this);
            if (old != null && old != this) {
                old.dismiss();
            }
        }
        super.show();
    }

    @Override
    public void dismiss() {
        if (key != null && dialogs.get(key) == this) {
            dialogs.remove(key);
        }
        super.dismiss();
    }

    /**
     * Dismisses the dialog shown for the config in this activity, if there is one.
     */
    public static void dismissDialog(Activity activity, Config config) {
        DialogHelper dialog = dialogs.get(config.getKey(activity));
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    public static void dismissAll() {
        dismissAll(null);
    }

    /**
     * A null activity dismisses the dialogs of every activity.
     */
    public static void dismissAll(Activity activity) {
        for (DialogHelper dialog : new ArrayList<>(dialogs.values())) {
            if (activity == null || dialog.activity == activity) {
                dialog.dismiss();
            }
        }
    }

    public static void refresh() {
        refresh(null);
    }

    /**
     * Rebuilds the content and the window of the shown dialogs, e.g. for a new screen size.
     */
    public static void refresh(Activity activity) {
        for (DialogHelper dialog : new ArrayList<>(dialogs.values())) {
            if ((activity == null || dialog.activity == activity) && dialog.isShowing()) {
                dialog.setContentView(dialog.createContentView(dialog.getContext(), dialog.config));
                dialog.applyWindow();
            }
        }
    }

    protected static int dp(Context context, float value) {
        return (int) (value * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * Takes a view out of the content of an earlier show, so a rebuilt content can hold it.
     */
    protected static <V extends View> V detach(V view) {
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        return view;
    }

    /**
     * The vertical frame with the builder's paddings, and its title when one is set.
     */
    protected LinearLayout createFrame(Context context, DialogBase base) {
        LinearLayout frame = null;
        if (base.layoutRes != 0) {
            View view = getLayoutInflater().inflate(base.layoutRes, null);
            frame = view instanceof LinearLayout ? (LinearLayout) view : null;
        }
        if (frame == null) {
            frame = new LinearLayout(context);
        }
        frame.setOrientation(LinearLayout.VERTICAL);
        frame.setPadding(base.paddingLeft, base.paddingTop, base.paddingRight, base.paddingBottom);
        if (base.title != null) {
            TextView titleView = new TextView(context);
            titleView.setText(base.title);
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            titleView.setTextColor(base.titleColor != 0 ? base.titleColor : base.defaultTextColor());
            titleView.setTypeface(base.titleTypeface != null ? base.titleTypeface : Typeface.DEFAULT_BOLD);
            titleView.setPadding(0, 0, 0, dp(context, 12));
            frame.addView(titleView);
        }
        return frame;
    }

    /**
     * The button row. A button without a listener closes the dialog; the negative one cancels it,
     * so the cancel listener runs.
     */
    protected void addButtons(LinearLayout frame, DialogBase base, String positiveText,
                              final DialogInterface.OnClickListener positiveListener) {
        if (base.negativeText == null && positiveText == null) {
            return;
        }
        Context context = frame.getContext();
        LinearLayout row = new LinearLayout(context);
        row.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
        row.setPadding(0, dp(context, 8), 0, 0);
        if (base.negativeText != null) {
            TextView button = createButton(context, base, base.negativeText, base.negativeTextColor, base.negativeBackground);
            button.setOnClickListener(v -> {
                if (base.negativeListener != null) {
                    base.negativeListener.onClick(this, DialogInterface.BUTTON_NEGATIVE);
                } else {
                    cancel();
                }
            });
            row.addView(button);
        }
        if (positiveText != null) {
            TextView button = createButton(context, base, positiveText, base.positiveTextColor, base.positiveBackground);
            button.setOnClickListener(v -> {
                if (positiveListener != null) {
                    positiveListener.onClick(this, DialogInterface.BUTTON_POSITIVE);
                } else {
                    dismiss();
                }
            });
            row.addView(button);
        }
        frame.addView(row, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    private TextView createButton(Context context, DialogBase base, String text, int color, Drawable background) {
        TextView button = new TextView(context);
        button.setText(text);
        button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        button.setTextColor(color != 0 ? color : base.accentColor);
        button.setGravity(Gravity.CENTER);
        button.setMinWidth(dp(context, 64));
        button.setPadding(dp(context, 12), dp(context, 10), dp(context, 12), dp(context, 10));
        if (base.buttonTypeface != null) {
            button.setTypeface(base.buttonTypeface);
        }
        if (base.themed && background != null) {
            button.setBackground(background);
        } else {
            TypedValue value = new TypedValue();
            if (context.getTheme().resolveAttribute(android.R.attr.selectableItemBackground, value, true)) {
                button.setBackgroundResource(value.resourceId);
            }
        }
        return button;
    }

    /**
     * Window settings of a dialog.
     */
    public static class Config {
        public int width = ViewGroup.LayoutParams.WRAP_CONTENT;
        public int height = ViewGroup.LayoutParams.WRAP_CONTENT;
        /**
         * When above 0, the width is this part of the shorter screen side and width is ignored.
         */
        public float widthRatio;
        public int paddingLeft;
        public int paddingTop;
        public int paddingRight;
        public int paddingBottom;
        public Drawable background;
        public float dimAmount = 0.5f;
        public boolean cancelable = true;
        public boolean cancelOnTouchOutside = true;
        public int gravity = Gravity.CENTER;
        public int windowAnimations = android.R.style.Animation_Dialog;

        public Object getKey(Activity activity) {
            return Integer.toHexString(System.identityHashCode(activity)) + "/" + hashCode();
        }
    }

    /**
     * Texts, listeners and colors shared by the tip and the list dialogs. A color of 0 is unset
     * and falls back to the default for lightBackground.
     */
    public static class DialogBase extends Config {
        /**
         * Builders with the same tag stand for one dialog per activity.
         */
        public String tag;
        public int layoutRes;
        public String title;
        public String negativeText;
        public DialogInterface.OnClickListener negativeListener;
        public DialogInterface.OnCancelListener cancelListener;
        public DialogInterface.OnDismissListener dismissListener;
        /**
         * True when the colors come from the app theme; then the button backgrounds are used too.
         */
        public boolean themed;
        public boolean lightBackground = true;
        public int titleColor;
        public int messageColor;
        public int accentColor;
        public int iconColor;
        public int positiveTextColor;
        public int negativeTextColor;
        public Drawable positiveBackground;
        public Drawable negativeBackground;
        public Typeface titleTypeface;
        public Typeface buttonTypeface;

        /**
         * Defaults: 85% of the shorter screen side, a rounded plain background and a blue accent.
         */
        protected void init(Context context, boolean lightBackground) {
            this.lightBackground = lightBackground;
            widthRatio = 0.85f;
            paddingLeft = paddingRight = dp(context, 24);
            paddingTop = dp(context, 20);
            paddingBottom = dp(context, 8);
            GradientDrawable drawable = new GradientDrawable();
            drawable.setColor(lightBackground ? 0xffffffff : 0xff2b2b2b);
            drawable.setCornerRadius(dp(context, 8));
            background = drawable;
            accentColor = 0xff1e88e5;
        }

        /**
         * Text color of titles and list rows: the icon color, which themed builders take from the
         * theme, else a color for lightBackground.
         */
        public int defaultTextColor() {
            if (iconColor != 0) {
                return iconColor;
            }
            return lightBackground ? 0xde000000 : 0xdeffffff;
        }

        public int defaultMessageColor() {
            if (messageColor != 0) {
                return messageColor;
            }
            return lightBackground ? 0x8a000000 : 0xb3ffffff;
        }

        @Override
        public Object getKey(Activity activity) {
            return tag == null ? super.getKey(activity) : Integer.toHexString(System.identityHashCode(activity)) + "#" + tag;
        }
    }
}
