/*
 * Builds the settings screen by constructing each preference item against the root view, then
 * routes activity callbacks to the items it keeps in fields. Permission results go only to
 * generalSettings. Activity results pass through a fixed chain that stops at the first handler
 * returning true. Bus events fan out to ten of the stored items. Items created without a field get
 * none of these callbacks. The scroll position survives recreation as a fraction saved in
 * onSaveInstanceState and restored in initView once layout has run.
 */
package net.calrorex.notes.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.ScrollView;

import androidx.appcompat.widget.Toolbar;

import com.task.notes.R;

import utils.StatusBarHelper;

import app.prefs.AppLockPreference;
import app.prefs.BackgroundPreference;
import app.prefs.CheckUpdatePreference;
import app.prefs.ClearPasswordPreference;
import app.prefs.ClipboardDetectionPreference;
import app.prefs.DateFormatPreference;
import app.prefs.FeedbackPreference;
import app.prefs.FingerprintPreference;
import app.prefs.FontSizePreference;
import app.prefs.FontTypePreference;
import app.prefs.HotAppPreference;
import app.prefs.NotificationPreference;
import app.prefs.PasswordPreference;
import app.prefs.RateUsPreference;
import app.prefs.SecurityQuestionPreference;
import app.prefs.ShareAppPreference;
import app.prefs.SortCheckedItemPreference;
import app.prefs.TextHeightPreference;
import app.prefs.ThemeModePreference;
import app.prefs.TimeFormatPreference;
import app.prefs.UpdateReminderPreference;
import app.prefs.UseEnglishPreference;
import app.prefs.WeekStartDayPreference;
import app.event.Theme;
import app.theme2.ThemeConfig;
import setting.AboutPreference;
import setting.PrivacyPreference;
import app.common.DialogHelper;

import java.util.List;

import net.calrorex.notes.activity.base.BaseActivity;

public class SettingsActivity extends BaseActivity {
    private ScrollView scrollView;
    /**
     * Each field's type, not its name, tells which preference it holds; only items kept in fields
     * receive forwarded results, events or refreshes from this activity.
     */
    private NotificationPreference generalSettings;
    private TextHeightPreference themeSettings;
    private PasswordPreference fontSettings;
    private SecurityQuestionPreference layoutSettings;
    private FingerprintPreference sortSettings;
    private ClearPasswordPreference syncSettings;
    private AppLockPreference backupSettings;
    private FontSizePreference aboutSettings;
    private FontTypePreference privacySettings;
    private BackgroundPreference feedbackSettings;
    private HotAppPreference reminderSettings;

    /**
     * Only generalSettings sees permission results; it is null until initView runs, hence the
     * check.
     */
    @Override
    public void onPermissionsResult(int requestCode, List<String> perms) {
        if (generalSettings != null) {
            generalSettings.handleResult(requestCode, perms);
        }
    }

    /**
     * Public hook that updates the subtitle of the themeSettings item; it does nothing before
     * initView has assigned it.
     */
    public void refreshThemeSettings() {
        if (themeSettings != null) {
            themeSettings.refreshSubtitle();
        }
    }

    /**
     * Here savedInstanceState is the inflated root view and savedInstanceState1 is the saved
     * Bundle; every preference is constructed with this activity and that root view.
     */
    @Override
    protected void initView(View savedInstanceState, Bundle savedInstanceState1) {
        StatusBarHelper.applyStatusBarSpace(savedInstanceState.findViewById(R.id.status_bar_space));
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.vector_back);
        toolbar.setTitle(R.string.settings);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                SettingsActivity.this.onBackPressed();
            }
        });
        // The settings menu is inflated only when ThemeConfig.enabled is set.
        if (ThemeConfig.enabled) {
            toolbar.inflateMenu(R.menu.menu_activity_settings);
        }
        scrollView = findViewById(R.id.setting_scroll_view);
        // 初始化设置项
        generalSettings = new NotificationPreference(this, savedInstanceState);
        themeSettings = new TextHeightPreference(this, savedInstanceState);
        fontSettings = new PasswordPreference(this, savedInstanceState);
        layoutSettings = new SecurityQuestionPreference(this, savedInstanceState);
        sortSettings = new FingerprintPreference(this, savedInstanceState);
        syncSettings = new ClearPasswordPreference(this, savedInstanceState);
        backupSettings = new AppLockPreference(this, savedInstanceState);
        aboutSettings = new FontSizePreference(this, savedInstanceState);
        privacySettings = new FontTypePreference(this, savedInstanceState);
        feedbackSettings = new BackgroundPreference(this, savedInstanceState);
        // These items are created and then dropped; with no reference kept, they get no forwarded
        // results, events or refreshes from this activity.
        new SortCheckedItemPreference(this, savedInstanceState);
        new ClipboardDetectionPreference(this, savedInstanceState);
        new ThemeModePreference(this, savedInstanceState);
        new TimeFormatPreference(this, savedInstanceState);
        new DateFormatPreference(this, savedInstanceState);
        new WeekStartDayPreference(this, savedInstanceState);
        new AboutPreference(this, savedInstanceState);
        new UseEnglishPreference(this, savedInstanceState);
        new UpdateReminderPreference(this, savedInstanceState);
        new PrivacyPreference(this, savedInstanceState);
        new CheckUpdatePreference(this, savedInstanceState);
        reminderSettings = new HotAppPreference(this, savedInstanceState);
        new FeedbackPreference(this, savedInstanceState);
        new RateUsPreference(this, savedInstanceState);
        new ShareAppPreference(this, savedInstanceState);
        // A null Bundle means a fresh start, so no scroll is restored.
        if (savedInstanceState1 != null) {
            final float scrollPercent = savedInstanceState1.getFloat("scrollPercent", 0f);

            // Posted so the heights are read after layout, when they are no longer zero. The saved
            // fraction marks the bottom edge of the visible area, so subtracting the viewport
            // height gives the top: 0.4 of 4000 px content with a 1000 px viewport scrolls to 1600
            // - 1000 = 600.
            scrollView.post(new Runnable() {
                @Override
                public void run() {
                    int scrollViewHeight = scrollView.getHeight();
                    int contentHeight = scrollView.getChildAt(0).getHeight();
                    scrollView.scrollTo(0, (int) (scrollPercent * contentHeight - scrollViewHeight));
                }
            });
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_settings;
    }

    /**
     * Views tagged "divider" get black in light mode or white in dark mode at alpha 0x0f (about
     * 6%); every other target falls back to BaseActivity.
     */
    @Override
    public boolean applyTo(Theme theme, Object target, View view) {
        if ("divider".equals(target)) {
            view.setBackgroundColor(theme.isLightMode() ? 0x0f000000 : 0x0fffffff);
            return true;
        }
        return super.applyTo(theme, target, view);
    }

    /**
     * A true result from a handler ends the chain, so the order decides which item wins if two
     * claim the same request. backupSettings comes last, and its return value is ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (fontSettings != null && fontSettings.handleActivityResult(requestCode, resultCode, data)) {
            return;
        }
        if (layoutSettings != null && layoutSettings.handleActivityResult(requestCode, resultCode, data)) {
            return;
        }
        if (sortSettings != null && sortSettings.onActivityResult(requestCode, resultCode, data)) {
            return;
        }
        if (syncSettings != null && syncSettings.onActivityResult(requestCode, resultCode, data)) {
            return;
        }
        if (backupSettings != null) {
            backupSettings.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Passes this activity to DialogHelper.refreshTheme after each configuration change.
        DialogHelper.refreshTheme(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // generalSettings is refreshed on every resume, including the first one after initView.
        if (generalSettings != null) {
            generalSettings.refresh();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Nothing is saved before initView has set the view. The guard below skips zero content
        // height, which would store an infinite or NaN fraction.
        if (scrollView != null) {
            // 获取当前滚动位置
            int scrollY = scrollView.getScrollY();
            // 获取ScrollView的高度
            int scrollViewHeight = scrollView.getHeight();
            // 获取整个内容的高度
            int contentHeight = scrollView.getChildAt(0).getHeight();
            // 计算当前可见区域底部占总内容高度的比例
            if (contentHeight > 0) {
                // For scrollY 600, a 1000 px viewport and 4000 px of content, this gives (600 +
                // 1000) / 4000 = 0.4. A fraction still applies if the recreated layout is taller
                // or shorter.
                float scrollPercent = (float) (scrollY + scrollViewHeight) / contentHeight;
                outState.putFloat("scrollPercent", scrollPercent);
            }
        }
    }

    /**
     * After BaseActivity handles the event, it is forwarded to each stored item except
     * themeSettings.
     */
    @Override
    public void onEvent(Object event) {
        super.onEvent(event);
        if (generalSettings != null) {
            generalSettings.onEvent(event);
        }
        if (fontSettings != null) {
            fontSettings.onEvent(event);
        }
        if (layoutSettings != null) {
            layoutSettings.onEvent(event);
        }
        if (sortSettings != null) {
            sortSettings.onEvent(event);
        }
        if (syncSettings != null) {
            syncSettings.onEvent(event);
        }
        if (backupSettings != null) {
            backupSettings.onEvent(event);
        }
        if (aboutSettings != null) {
            aboutSettings.onEvent(event);
        }
        if (privacySettings != null) {
            privacySettings.onEvent(event);
        }
        if (feedbackSettings != null) {
            feedbackSettings.onEvent(event);
        }
        if (reminderSettings != null) {
            reminderSettings.onEvent(event);
        }
    }
}
