/*
 * Shared base for the app's activities, wiring start-up gating, locale, permissions, app lock and
 * theming. onInterceptCreate sends the user through WelcomeActivity while the app is not ready.
 * onStart may open the lock screen. onInitialized registers on EventBus and applies the current
 * theme through onResult, which subclasses extend through applyTo and the overridable hooks;
 * onDestroy unregisters. Activity results pass through the storage and record-audio permission
 * helpers before a one-shot ActivityResultListener.
 */
package net.calrorex.notes.activity.base;

import android.app.Application;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;

import com.prisario.base.activity.BActivity;

import app.util.AppHolder;
import app.common.IntentUtils;
import utils.StatusBarHelper;

import app.prefs.store.WallpaperPrefs;
import app.prefs.store.AdManager;

import app.permission.NotificationPermission;
import app.permission.RecordAudioPermission;
import app.permission.StoragePermission;

import permissions.PermissionUtils;

import app.common.EventBus;

import app.ads.AppLockManager;

import app.locale.LocaleHelper;

import app.common.DialogHelper;

import app.message.BaseTask;

import app.event.Theme;
import app.event.ThemeManager;
import app.event.ViewThemer;

import app.theme2.AppInitializer;

import ui.dialog.BaseBottomSheetDialog;

import java.util.ArrayList;
import java.util.List;

import net.calrorex.notes.activity.AppLockVerifyActivity;
import net.calrorex.notes.activity.WelcomeActivity;

public abstract class BaseActivity extends BActivity implements
        PermissionUtils.PermissionCallback, EventBus.Listener, ViewThemer {

    /**
     * Held for a single result only; onActivityResult clears it before calling it.
     */
    private ActivityResultListener resultListener;
    /**
     * Changed only by addSelectedItem and removeSelectedItem, and only when supportsSelection
     * returns true.
     */
    protected List<BaseBottomSheetDialog> selectedItems = new ArrayList<>();
    public Context context;
    /**
     * True for an activity re-created from saved state, and cleared at the end of the first
     * onStart.
     */
    private boolean restored;

    // ========== 权限回调 ==========
    @Override
    public void onPermissionsResult(int requestCode, List<String> perms) {
        // The storage helper gets the first chance; when it reports the request handled, the
        // record-audio helper is not asked.
        if (StoragePermission.onRequestPermissionsResult(this, requestCode, perms))
            return;
        RecordAudioPermission.onRequestPermissionsResult(this, requestCode, perms);
    }

    /**
     * Denials are tried on the notification, storage and record-audio helpers in that order,
     * stopping at the first that reports the request handled.
     */
    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        if (NotificationPermission.onRequestDenied(this, requestCode, perms))
            return;
        if (StoragePermission.onPermissionDenied(this, requestCode, perms))
            return;
        RecordAudioPermission.onPermissionDenied(this, requestCode, perms);
    }

    @Override public void onProgress(int progress) {}

    // ========== EventBus ==========
    @Override public void onEvent(Object msg) {}

    // ========== 回调接口 ==========
    public interface ActivityResultListener {
        boolean onActivityResult(int requestCode, int resultCode, Intent data);
    }

    // ========== Helper 方法 ==========
    @Override protected boolean onInterceptCreate(Bundle savedInstanceState) {
        // Returning true tells the caller creation was taken over; false lets it go on normally.
        if (isImmersive()) {
            applyImmersiveFlags();
        }

        restored = savedInstanceState != null;
        LocaleHelper.applyLocale(this, savedInstanceState);
        AdManager.handleIntentAds(getIntent());

        // When the app is not ready and the subclass does not skip the check, the original intent
        // is copied and redirected to WelcomeActivity with this class's name, and this activity
        // finishes.
        if (!skipStartupCheck() && !AppHolder.getInstance().isReady()) {
            Intent target = IntentUtils.copyIntent(getIntent());
            target.setClass(this, WelcomeActivity.class);
            target.putExtra("KEY_TARGET_CLASS_NAME", getClass().getName());
            // Only this app can make a PendingIntent that names it as creator, so WelcomeActivity
            // follows the class name only when this sender comes with it.
            target.putExtra("KEY_TARGET_SENDER", PendingIntent.getActivity(this, 0, new Intent(this, WelcomeActivity.class), PendingIntent.FLAG_IMMUTABLE));
            target.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(target);
            finish();
            return true;
        }
        return false;
    }

    @Override protected void onSetupWindow(Bundle savedInstanceState) {
        if (isSystemBarEnabled()) {
            StatusBarHelper.configureWindow(this, false, true);
        }
    }

    protected void applyImmersiveFlags() {
        View decorView = getWindow().getDecorView();
        // ORs into the current flags so other visibility flags stay set.
        int flags = decorView.getSystemUiVisibility();
        flags |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        decorView.setSystemUiVisibility(flags);
    }

    public boolean isImmersive() {
        return false;
    }

    // ========== ViewThemer ==========
    @Override
    public boolean applyTo(Theme theme, Object tag, View view) {
        // The base themes no tagged views itself; subclasses return true for tags they painted.
        return false;
    }

    // ========== 子类可重写的钩子 ==========

    /**
     * 是否支持选中项管理，默认 false
     */
    protected boolean supportsSelection() {
        return false;
    }

    /**
     * 是否检查 AppLock，默认 true
     */
    protected boolean shouldCheckAppLock() {
        return true;
    }

    /**
     * 是否应用主题，默认 true
     */
    protected boolean shouldApplyTheme() {
        return true;
    }

    /**
     * 是否深色状态栏（图标），默认跟随 isLightMode
     */
    protected boolean isLightStatusBar(Theme theme) {
        return theme.isLightMode();
    }

    /**
     * 是否浅色导航栏（图标），默认跟随 isLightStatusBar
     */
    protected boolean isLightNavigationBar(Theme theme) {
        return theme.isLightStatusBar();
    }

    /**
     * 状态栏偏移量，默认 0
     */
    protected int getBarOffset(Theme theme) {
        return 0;
    }

    // ========== 内部方法（子类不应需要调用） ==========

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The storage and record-audio helpers may consume the result first, before any listener
        // sees it.
        if (StoragePermission.onActivityResult(this, requestCode, resultCode, data))
            return;
        if (RecordAudioPermission.onActivityResult(this, requestCode, resultCode, data))
            return;
        ActivityResultListener listener = resultListener;
        // Cleared before the call, so the listener fires once, and a listener set during the
        // callback is kept for the next result.
        resultListener = null;
        if (listener == null || !listener.onActivityResult(requestCode, resultCode, data))
            super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        LocaleHelper.updateLocale(this, newConfig);
        // Tasks tied to this activity are cancelled and open dialogs are closed when the
        // configuration changes.
        BaseTask.cancelTasks(this);
        DialogHelper.dismissAll();
    }

    @Override
    protected void onDestroy() {
        LocaleHelper.detach(this);
        // Matches the register call in onInitialized.
        EventBus.getInstance().unregister(this);
        BaseTask.cancelTasks(this);
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // New intents get the same ad handling that onInterceptCreate gives the first one.
        AdManager.handleIntentAds(intent);
        super.onNewIntent(intent);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // This activity is passed as the PermissionCallback, which is how onPermissionsResult and
        // onPermissionsDenied are reached.
        PermissionUtils.dispatchResult(requestCode, permissions, grantResults, this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        LocaleHelper.refresh(this);
    }

    @Override
    protected void onStart() {
        AppLockManager.getInstance().setInForeground(true);
        // The lock screen opens only when the subclass allows it, a lock is required and a
        // password is set, and either this is not a re-creation or the lock has timed out. For
        // example, an activity re-created after rotation skips it unless timed out.
        if (shouldCheckAppLock()
                && AppLockManager.getInstance().isLockRequired()
                && WallpaperPrefs.hasLockPassword()
                && (!restored || AppLockManager.getInstance().isLockTimedOut())) {
            AppLockVerifyActivity.startForVerify(this, 33333);
        }
        // Reset so that every later start of this instance is checked without the re-creation
        // exemption.
        restored = false;
        super.onStart();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus && isImmersive()) {
            applyImmersiveFlags();
        }
    }

    // ========== 权限辅助 ==========
    public void runAfterPermissionGrant(Runnable callback) {
        // Runs the callback once record-audio permission is granted.
        RecordAudioPermission.requestPermission(this, callback);
    }

    public void runAfterPermissionGrantAlt(Runnable callback) {
        // The storage-permission counterpart of runAfterPermissionGrant.
        StoragePermission.requestPermission(this, callback);
    }

    public void setActivityResultListener(ActivityResultListener lst) {
        // Replaces any listener still waiting; it fires on the next result that the permission
        // helpers do not consume.
        this.resultListener = lst;
    }

    public void removeSelectedItem(BaseBottomSheetDialog dialog) {
        if (supportsSelection()) {
            this.selectedItems.remove(dialog);
        }
    }

    public void addSelectedItem(BaseBottomSheetDialog dialog) {
        // Duplicates are ignored, so a dialog appears in the list at most once.
        if (supportsSelection() && !this.selectedItems.contains(dialog)) {
            this.selectedItems.add(dialog);
        }
    }

    @Override
    public void onResult(Theme theme) {
        if (shouldApplyTheme()) {
            // Walks the root view tree with this activity as the ViewThemer, so applyTo overrides
            // get their tags.
            ThemeManager.getInstance().applyTree(rootView, theme, this);
            if (isSystemBarEnabled()) {
                StatusBarHelper.applySystemBarStyle(this, isLightNavigationBar(theme), 0, isLightStatusBar(theme), getBarOffset(theme));
            }
            onThemeChanged(theme);
        }
    }

    @Override
    protected void onInitialized() {
        // Registers first, then applies the current theme at once so the screen does not wait for
        // a theme event.
        EventBus.getInstance().register(this);
        if (shouldApplyTheme()) {
            onResult(ThemeManager.getInstance().getCurrentTheme());
        }
    }

    @Override
    public void initApplication(Application application) {
        super.initApplication(application);
        // Same start-up as MyApplication.initApplication.
        new AppInitializer().onCreated(application);
    }

    @Override
    protected void attachBaseContext(Context base) {
        // Keeps the unwrapped base context, while the framework gets the locale-wrapped one.
        this.context = base;
        super.attachBaseContext(LocaleHelper.wrapContext(base));
    }
}
