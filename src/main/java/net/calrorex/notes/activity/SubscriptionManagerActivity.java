/*
 * Shows a help page with three collapsible sections and two subscribe buttons, both of which open
 * RemoveAdsActivity. Each title's selected state decides whether its description shows: clicks
 * flip that state and updateDescribeVisibility mirrors it. Which button is visible depends on
 * ThemeConfig.enabled. onEvent sets this both at start and when a LabelChangedEvent arrives.
 * applyTo colors the tagged title, message and divider views from the current theme.
 */
package net.calrorex.notes.activity;

import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.ImageViewCompat;

import com.task.notes.R;

import app.common.ColorUtils;
import utils.DensityUtils;
import utils.StatusBarHelper;
import utils.ViewUtils;

import app.event.Theme;
import app.event.ThemeManager;
import app.theme2.ThemeConfig;

import net.calrorex.notes.activity.base.BaseActivity;

import app.message.LabelChangedEvent;

/**
 * 引导订阅页
 */
public class SubscriptionManagerActivity extends BaseActivity implements View.OnClickListener {
    private View title1, title2, title3;
    private TextView describe1, describe2, describe3;
    private View subscribeButton;
    private View subscribeVipButton;

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        StatusBarHelper.applyStatusBarSpace(view.findViewById(R.id.status_bar_space));
        Toolbar toolbar = view.findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(v -> onBackPressed());
        subscribeButton = view.findViewById(R.id.subscribe);
        // The subscribe background is a rounded shape with 4 dp corners built from the theme's
        // link color, which is read once here.
        Drawable drawable = ColorUtils.createRoundedDrawable(ThemeManager.getInstance().getTheme().getLinkColor(), 0x26FFFFFF, DensityUtils.dpToPx(this, 4));
        ViewUtils.setBackground(subscribeButton, drawable);
        subscribeButton.setOnClickListener(this);
        subscribeVipButton = view.findViewById(R.id.subscribe_vip);
        subscribeVipButton.setOnClickListener(this);
        title1 = view.findViewById(R.id.title_1);
        title2 = view.findViewById(R.id.title_2);
        title3 = view.findViewById(R.id.title_3);
        describe1 = view.findViewById(R.id.describe_1);
        describe2 = view.findViewById(R.id.describe_2);
        describe3 = view.findViewById(R.id.describe_3);
        // The string resource holds HTML markup; the movement method makes its links respond to
        // taps.
        describe2.setText(Html.fromHtml(getResources().getString(R.string.manage_subscription_describe_2)));
        describe2.setMovementMethod(LinkMovementMethod.getInstance());
        // The feedback address from ThemeConfig is formatted into the third description.
        describe3.setText(getString(R.string.manage_subscription_describe_3, ThemeConfig.getFeedbackEmail()));
        // Only the first section starts open; the three update calls then sync each description
        // with its title before any click.
        title1.setSelected(true);
        updateDescribeVisibility(title1, describe1);
        updateDescribeVisibility(title2, describe2);
        updateDescribeVisibility(title3, describe3);
        title1.setOnClickListener(this);
        title2.setOnClickListener(this);
        title3.setOnClickListener(this);
        // Calls onEvent directly so the initial button visibility and later label-change handling
        // share one path; subscribeButton and subscribeVipButton must already be assigned.
        onEvent(new LabelChangedEvent());
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_subscription_manager;
    }

    @Override
    public boolean applyTo(Theme theme, Object target, View view) {
        // Titles may be text or icons: text gets the caption color, and icons get it as a tint.
        if ("subscriptionTitle".equals(target)) {
            if (view instanceof TextView) {
                ((TextView) view).setTextColor(theme.getCaptionColor());
            } else if (view instanceof ImageView) {
                ImageViewCompat.setImageTintList((ImageView) view, ColorStateList.valueOf(theme.getCaptionColor()));
            }
            return true;
        } else if ("subscriptionMessage".equals(target)) {
            if (view instanceof TextView) {
                ((TextView) view).setTextColor(theme.getHintColor());
            }
            return true;
        } else if ("subscriptionDivider".equals(target)) {
            // Divider at alpha 0x1A (about 10%) of black in light mode or white in dark mode.
            view.setBackgroundColor(theme.isLightMode() ? 0x1A000000 : 0x1AFFFFFF);
            return true;
        }
        return super.applyTo(theme, target, view);
    }

    @Override
    public void onClick(View view) {
        // Titles toggle independently, so several sections can be open at once.
        if (view == title1) {
            title1.setSelected(!title1.isSelected());
            updateDescribeVisibility(title1, describe1);
        } else if (view == title2) {
            title2.setSelected(!title2.isSelected());
            updateDescribeVisibility(title2, describe2);
        } else if (view == title3) {
            title3.setSelected(!title3.isSelected());
            updateDescribeVisibility(title3, describe3);
        } else if (view == subscribeButton || view == subscribeVipButton) {
            RemoveAdsActivity.start(this);
        }
    }

    private void updateDescribeVisibility(View titleView, TextView describeView) {
        ViewUtils.setVisible(describeView, titleView.isSelected());
    }

    @Override
    public void onEvent(Object event) {
        if (event instanceof LabelChangedEvent) {
            // For either value of ThemeConfig.enabled, exactly one of the two buttons is visible.
            subscribeButton.setVisibility(ThemeConfig.enabled ? View.VISIBLE : View.GONE);
            subscribeVipButton.setVisibility(ThemeConfig.enabled ? View.GONE : View.VISIBLE);
        }
    }
}
