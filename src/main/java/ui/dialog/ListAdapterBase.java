/*
 * Shared row binding for message popup lists. The constructor reads the list background's padding
 * once, for subclasses that position the popup. Rows are a fixed 43dp high, and each MessageSpec
 * fills an icon view and a text view styled from the theme. A priority of 0 hides the icon; hidden
 * items get smaller text at 60% alpha.
 */
package ui.dialog;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.prisario.base.activity.BActivity;

import utils.DensityUtils;

import app.event.Theme;
import app.message.MessageAdapter;
import app.message.MessageSpec;
import app.theme2.ThemeConfig;

public abstract class ListAdapterBase<T extends BActivity> extends MessageAdapter<T> {

    /**
     * Stays all zeros when getListBackground returns null or the drawable defines no padding.
     */
    protected final Rect padding = new Rect();

    public ListAdapterBase(T activity, boolean isInvertedLuminance) {
        super(activity, isInvertedLuminance);
        Drawable listBackground = getListBackground();
        if (listBackground != null) {
            listBackground.getPadding(padding);
        }
    }

    @Override
    protected int getIconSize(Context context) {
        // This fixed height per row is also what InsetListAdapter multiplies by the item count.
        return DensityUtils.dpToPx(context, 43f);
    }

    @Override
    protected void bindIcon(ImageView iconView, MessageSpec item, Theme theme) {
        // A non-zero priority is used directly as a drawable resource id; 0 means no icon, and the
        // view is collapsed with GONE.
        if (item.getPriority() != 0) {
            iconView.setVisibility(View.VISIBLE);
            iconView.setImageResource(item.getPriority());
            applyIconTint(iconView, item, theme);
        } else {
            iconView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void bindText(TextView titleView, MessageSpec item, Theme theme) {
        titleView.setText(item.resolveText(context));
        // Unit 2 is TypedValue.COMPLEX_UNIT_SP, so hidden items get 14sp text and the others 15sp.
        titleView.setTextSize(2, item.isHidden() ? 14f : 15f);
        applyTextColor(titleView, item, theme);
    }

    protected String getText(int resId) {
        return context.getString(resId);
    }

    protected void applyIconTint(ImageView iconView, MessageSpec item, Theme theme) {
        ThemeConfig.tintImage(iconView, theme.isShadowEnabled());
    }

    protected void applyTextColor(TextView titleView, MessageSpec item, Theme theme) {
        if (item.isHidden()) {
            // An alpha of 153 out of 255 is 60% opacity, which dims hidden items against the
            // normal status-bar-colored text.
            titleView.setTextColor(androidx.core.graphics.ColorUtils.setAlphaComponent(theme.getStatusBarColor(), 153));
        } else {
            titleView.setTextColor(theme.getStatusBarColor());
        }
    }
}
