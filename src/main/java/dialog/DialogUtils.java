/*
 * Builds tip dialogs from a DialogBuilder and shows or dismisses them through DialogHelper.
 * TipDialog supplies what DialogHelper asks for: a background, rounded when cornerRadii has four
 * values, and a content view. That view is either the builder's contentView alone or a frame
 * holding the message, the custom view and the buttons in that order.
 */
package dialog;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.dialog.DialogHelper;

/**
 * Tip dialogs: title, message, an optional custom view and up to two buttons, all from a
 * DialogBuilder.
 */
public class DialogUtils {

    public static void show(Activity activity, DialogBuilder builder) {
        // A finishing activity can no longer host a new dialog window, so nothing is shown.
        if (activity.isFinishing()) {
            return;
        }
        createDialog(activity, builder).show();
    }

    /**
     * Returns the dialog without showing it, for callers that show it later.
     */
    public static DialogHelper createDialog(Activity activity, DialogBuilder builder) {
        return new TipDialog(activity, builder);
    }

    /**
     * Closes the dialog shown from the builder (a DialogBuilder or list DialogOptions).
     */
    public static void dismiss(Activity activity, DialogHelper.Config builder) {
        DialogHelper.dismissDialog(activity, builder);
    }

    public static class DialogBuilder extends DialogHelper.DialogBase {
        public String message;
        public String positiveText;
        public DialogInterface.OnClickListener positiveListener;
        /**
         * Shown below the message, above the buttons.
         */
        public View customView;
        /**
         * Replaces the whole content; its owner then wires its own buttons.
         */
        public View contentView;
        /**
         * Top-left, top-right, bottom-right and bottom-left radius of the background.
         */
        public float[] cornerRadii;

        public static DialogBuilder create(Context context) {
            return create(context, true);
        }

        public static DialogBuilder create(Context context, boolean lightBackground) {
            DialogBuilder builder = new DialogBuilder();
            builder.init(context, lightBackground);
            return builder;
        }
    }

    private static class TipDialog extends DialogHelper {

        TipDialog(Activity activity, DialogBuilder builder) {
            super(activity, builder);
        }

        @Override
        protected Drawable createBackground() {
            DialogBuilder builder = (DialogBuilder) config;
            Drawable background = builder.background;
            // Fewer than four radii leave the background as given.
            if (builder.cornerRadii == null || builder.cornerRadii.length < 4) {
                return background;
            }
            GradientDrawable shape;
            if (background instanceof GradientDrawable) {
                // mutate gives this drawable its own state, so other views sharing the same
                // drawable keep their corners.
                shape = (GradientDrawable) background.mutate();
            } else if (background instanceof ColorDrawable) {
                // A plain colour becomes a shape of the same colour so it can take corner radii;
                // any other drawable is returned unchanged.
                shape = new GradientDrawable();
                shape.setColor(((ColorDrawable) background).getColor());
            } else {
                return background;
            }
            float[] r = builder.cornerRadii;
            // GradientDrawable takes an x and a y radius per corner, so each value is doubled:
            // {12, 12, 0, 0} rounds only the top corners.
            shape.setCornerRadii(new float[]{r[0], r[0], r[1], r[1], r[2], r[2], r[3], r[3]});
            return shape;
        }

        @Override
        protected View createContentView(Context context, Config config) {
            DialogBuilder builder = (DialogBuilder) config;
            // A full content view skips the message, the custom view and the default buttons.
            if (builder.contentView != null) {
                return detach(builder.contentView);
            }
            LinearLayout frame = createFrame(context, builder);
            if (builder.message != null) {
                TextView messageView = new TextView(context);
                messageView.setText(builder.message);
                messageView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
                messageView.setTextColor(builder.defaultMessageColor());
                messageView.setLineSpacing(0, 1.2f);
                frame.addView(messageView);
            }
            if (builder.customView != null) {
                frame.addView(detach(builder.customView));
            }
            // Buttons go last so they sit under the message and the custom view.
            addButtons(frame, builder, builder.positiveText, builder.positiveListener);
            return frame;
        }
    }
}
