/*
 * Builds the permission guide dialogs used by the storage, record-audio and notification flows.
 * createDialog is the PermissionDialogFactory entry point. It picks the "ask again" layout when
 * again is true and the first-time guide layout otherwise. Both paths share the window settings
 * from createDialogBuilder, theme their content with DialogThemeApplier, and wire the layout's
 * allow and cancel buttons to the caller's listeners. The type given to the constructor then
 * selects the banner, message and tip texts. A type with no matching branch keeps whatever the
 * inflated layout shows.
 */
package app.permission;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.widget.ImageView;
import android.widget.TextView;

import com.task.notes.R;

import app.dialog.DialogHelper;
import dialog.DialogUtils;

import permissions.PermissionDialogFactory;

import app.event.ThemeManager;

import utils.DensityUtils;

public class PermissionGuideDialog implements PermissionDialogFactory {
    /**
     * The builders compare these values with ==. Each constant selects one branch of resources,
     * and no constant has the value 2.
     */
    public final static int DIALOG_TYPE_STORAGE = 0;
    public final static int DIALOG_TYPE_RECORD_AUDIO = 1;
    public final static int DIALOG_TYPE_NOTIFICATION = 3;
    public final static int DIALOG_TYPE_SHORTCUT = 4;

    /**
     * Fixed per instance, so one factory always produces dialogs of the same kind.
     */
    private final int type;

    public PermissionGuideDialog(int type) {
        this.type = type;
    }

    private DialogUtils.DialogBuilder createDialogBuilder(Activity activity) {
        ThemeManager.getInstance().getTheme().shouldShow(activity.getApplicationContext());

        DialogUtils.DialogBuilder dialogBuilder = DialogUtils.DialogBuilder.create(activity, true);
        // 24 dp converted to pixels for the screen density, e.g. 72 px at 3x density. It is used
        // only as the corner radius, since all paddings below are set to 0.
        int padding = DensityUtils.dp2px(activity, 24f);
        dialogBuilder.dimAmount = 0.5f;
        // Neither back press nor an outside touch closes the dialog, so the user leaves it through
        // the allow or cancel button.
        dialogBuilder.cancelable = false;
        dialogBuilder.cancelOnTouchOutside = false;
        dialogBuilder.windowAnimations = 0;
        dialogBuilder.background = ThemeManager.getInstance().getTheme().getWindowBackground();

        float f = padding;

        // Only the top corners are rounded
        dialogBuilder.cornerRadii = new float[] { f, f, 0, 0 };

        dialogBuilder.paddingTop = 0;
        dialogBuilder.paddingBottom = 0;
        dialogBuilder.paddingLeft = 0;
        dialogBuilder.paddingRight = 0;
        dialogBuilder.gravity = 0;
        dialogBuilder.lightBackground = ThemeManager.getInstance().getTheme().isLightBackground();
        return dialogBuilder;
    }

    private Dialog buildAgainDialog(Activity activity, final DialogInterface.OnClickListener allowListener, final DialogInterface.OnClickListener cancelListener) {
        DialogUtils.DialogBuilder dialogBuilder = createDialogBuilder(activity);

        // Inflated with a null root, so the root's XML layout params are not applied here. The
        // dialog attaches the view later.
        dialogBuilder.contentView = activity.getLayoutInflater().inflate(R.layout.dialog_permission_guide_again, null);
        // Theming runs before the dialog is created, so the tagged views (dialogTitle,
        // dialogConfirm and so on) are already colored when it first appears.
        ThemeManager.getInstance().applyWith(dialogBuilder.contentView, new DialogThemeApplier());
        //创建对话框
        final DialogHelper dialog = DialogUtils.createDialog(activity, dialogBuilder);

        //同意按钮设置监听
        TextView allowBtn = (TextView) dialogBuilder.contentView.findViewById(R.id.permission_allow);
        // The buttons report BUTTON_POSITIVE and BUTTON_NEGATIVE as which, the same constants a
        // standard AlertDialog passes.
        allowBtn.setOnClickListener(v -> allowListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE));
        //取消按钮设置监听
        TextView cancelBtn = (TextView) dialogBuilder.contentView.findViewById(R.id.permission_cancel);
        cancelBtn.setOnClickListener(v -> cancelListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE));

        // These views are looked up unconditionally, so the again layout must contain every one of
        // these ids or the setters below throw NullPointerException.
        ImageView bannerView = (ImageView) dialogBuilder.contentView.findViewById(R.id.dialog_banner);
        TextView msgView = (TextView) dialogBuilder.contentView.findViewById(R.id.dialog_msg);

        TextView tip01 = (TextView) dialogBuilder.contentView.findViewById(R.id.dialog_tip_01);
        TextView tip02 = (TextView) dialogBuilder.contentView.findViewById(R.id.dialog_tip_02);
        TextView tip03 = (TextView) dialogBuilder.contentView.findViewById(R.id.dialog_tip_03);

        // Only storage and record audio have ask-again texts. Any other type keeps the layout's
        // default banner, message and tips.
        if (type == DIALOG_TYPE_STORAGE) {
            bannerView.setImageResource(R.drawable.permission_banner);
            msgView.setText(R.string.permission_storage_ask_again_2);
            tip01.setText(R.string.permission_storage_again_tip_01);
            tip02.setText(R.string.permission_storage_again_tip_02);
            tip03.setText(R.string.permission_storage_again_tip_03);
        } else if (type == DIALOG_TYPE_RECORD_AUDIO) {
            bannerView.setImageResource(R.drawable.permission_banner);
            msgView.setText(R.string.permissions_record_ask_again);
            tip01.setText(R.string.permission_record_again_tip_01);
            tip02.setText(R.string.permission_record_again_tip_02);
            tip03.setText(R.string.permission_record_again_tip_03);
        }
        return dialog;
    }

    private Dialog buildGuideDialog(Activity activity, final DialogInterface.OnClickListener allowListener, final DialogInterface.OnClickListener cancelListener) {
        DialogUtils.DialogBuilder dialogBuilder = createDialogBuilder(activity);

        dialogBuilder.contentView = activity.getLayoutInflater().inflate(R.layout.dialog_permission_guide, null);
        ThemeManager.getInstance().applyWith(dialogBuilder.contentView, new DialogThemeApplier());
        //创建对话框
        final DialogHelper dialog = DialogUtils.createDialog(activity, dialogBuilder);

        //同意按钮设置监听
        TextView allowBtn = (TextView) dialogBuilder.contentView.findViewById(R.id.permission_allow);
        allowBtn.setOnClickListener(v -> allowListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE));
        //取消按钮设置监听
        TextView cancelBtn = (TextView) dialogBuilder.contentView.findViewById(R.id.permission_cancel);
        cancelBtn.setOnClickListener(v -> cancelListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE));

        ImageView bannerView = (ImageView) dialogBuilder.contentView.findViewById(R.id.dialog_banner);
        TextView msgView = (TextView) dialogBuilder.contentView.findViewById(R.id.dialog_msg);

        // Notification and shortcut lead to a settings screen, so their allow button label is
        // replaced. Storage and record audio keep the layout's label.
        if (type == DIALOG_TYPE_STORAGE) {
            bannerView.setImageResource(R.drawable.permission_banner);
            msgView.setText(R.string.permission_storage_ask_2);
        } else if (type == DIALOG_TYPE_RECORD_AUDIO) {
            bannerView.setImageResource(R.drawable.permission_banner);
            msgView.setText(R.string.permissions_record_ask);
        } else if (type == DIALOG_TYPE_NOTIFICATION) {
            bannerView.setImageResource(R.drawable.permission_banner);
            msgView.setText(R.string.permission_notification_ask);
            allowBtn.setText(R.string.permission_open_setting);
        } else if (type == DIALOG_TYPE_SHORTCUT) {
            // Shortcut is the only type with its own banner image.
            bannerView.setImageResource(R.drawable.permission_banner_short_cut);
            msgView.setText(R.string.permission_shortcut_ask);
            allowBtn.setText(R.string.permission_open_setting);
        }

        return dialog;
    }

    @Override
    public Dialog createDialog(Activity activity, boolean again, DialogInterface.OnClickListener allowListener, DialogInterface.OnClickListener cancelListener) {
        // NotificationPermission always passes false here, so notification dialogs always use the
        // first-time layout.
        if (again) {
            return buildAgainDialog(activity, allowListener, cancelListener);
        }
        return buildGuideDialog(activity, allowListener, cancelListener);
    }
}
