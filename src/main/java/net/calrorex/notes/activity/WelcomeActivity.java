/*
 * Runs startup work behind a splash screen, then hands off to the next activity. On the first
 * launch in a process it initializes ads and runs loading tasks on a background thread. That
 * thread posts message 0 to the main-thread handler no sooner than 1500 ms after it began; later
 * launches post the same message after a flat 1500 ms. executeAfterDataSucceed then opens a
 * requested target activity or, after an interstitial, MainActivity. Back is ignored once startApp
 * has run.
 */
package net.calrorex.notes.activity;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

import com.prisario.richeditorlibrary.editor.EditorMetrics;
import com.prisario.richeditorlibrary.model.workmanager.ReminderWork;
import com.lb.library.AndroidUtil;
import com.task.notes.R;

import app.util.AppHolder;
import utils.StatusBarHelper;
import app.util.Logger2;
import utils.ReceiverRegistrar;

import app.ads.AppLockManager;
import app.cloudsync.SyncManager;
import app.common.CountdownTicker;
import app.common.FontManager;
import app.common.NoteChangeNotifier;
import app.common.ShareUtil;
import app.dao.NoteDao;
import app.emoji.EmojiTree;
import app.prefs.store.AdManager;
import app.prefs.store.WidgetUtils;
import app.theme.ThemeManager;

import net.calrorex.notes.activity.base.BaseActivity;

/**
 * 进入app时的欢迎页
 * 做一些初始工作
 */
public class WelcomeActivity extends BaseActivity {
    private boolean canExit = true;

    /**
     * Created on the main thread with the default constructor, so message 0 is handled on the main
     * looper, where the next activity is started.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                executeAfterDataSucceed();
            }
        }
    };

    private void loadDataAsync() {
        Thread thread = new Thread() {
            @Override
            public void run() {
                // The start time is taken before all loading steps so the splash can be padded to
                // a minimum length.
                long startTime = SystemClock.elapsedRealtime();
                //加载字体
                FontManager.getInstance().loadTypeface(getApplicationContext());
                // 初始化基础数据
                EditorMetrics.getInstance().init(getApplicationContext());
                // 初始化分享相关
                ShareUtil.clearShareCache();
                // 删除已过期的回收站内容
                NoteDao.getInstance().deleteExpiredTrash();
                ReminderWork.rescheduleAll(WelcomeActivity.this);
                CountdownTicker.getInstance().restoreTick();
                WidgetUtils.refreshAllWidgets(getApplicationContext());
                NoteChangeNotifier.createShortcuts(getApplicationContext());
                SyncManager.startSyncAfter(0);
                EmojiTree.initRoot();
                long minTime = 1500;
                long costTime = SystemClock.elapsedRealtime() - startTime;
                // Pads the splash to 1500 ms: a 400 ms load waits 1100 ms more, while a 2000 ms
                // load is dispatched at once.
                long delayTime = costTime > minTime ? 0 : minTime - costTime;
                handler.sendMessageDelayed(handler.obtainMessage(0), delayTime);
            }
        };
        thread.start();
    }

    private void goToMain() {
        AppLockManager.getInstance().setUnlocked(true);
        // Drops any queued message 0 so executeAfterDataSucceed cannot run again after the
        // hand-off.
        handler.removeCallbacksAndMessages(null);
        // The launch intent, after resolveIntent, is reused so its extras carry over to
        // MainActivity.
        Intent intent = ReceiverRegistrar.resolveIntent(getIntent());
        intent.setClass(this, MainActivity.class);
        startActivity(intent);
        AndroidUtil.end(this);
    }

    private void executeAfterDataSucceed() {
        Intent intent = ReceiverRegistrar.resolveIntent(getIntent());
        String target = intent.getStringExtra("KEY_TARGET_CLASS_NAME");
        // A target is followed only when BaseActivity sent it; any other launch goes to the main screen.
        PendingIntent sender = intent.getParcelableExtra("KEY_TARGET_SENDER");
        if (Logger2.isDebug) {
            Log.e("WelcomeActivity", "executeAfterDataSucceed:" + target);
        }
        // getCreatorPackage reports which app built the PendingIntent, so comparing it with
        // getPackageName ties the target to a sender from this app; a missing target or sender
        // also falls through to the main screen.
        if (target != null && sender != null && getPackageName().equals(sender.getCreatorPackage())) {
            AppLockManager.getInstance().setUnlocked(true);
            intent.setClassName(this, target);
            startActivity(intent);
            AndroidUtil.end(this);
        } else {
            // 加载广告
            AdManager.showMainInterstitial(this, new Runnable() {
                @Override
                public void run() {
                    goToMain();
                }
            });
        }
    }

    public void startApp() {
        // Set first so back is ignored for the rest of the splash.
        canExit = false;
        // The holder flag limits ad setup and data loading to one run while it stays set; later
        // launches skip straight to the fixed delay.
        if (!AppHolder.getInstance().isInitialized()) {
            AdManager.prepareAdsPlaceholder(getApplicationContext());
            AdManager.initAds(getApplicationContext());
            AppHolder.getInstance().setInitialized(true);
            loadDataAsync();
        } else {
            handler.sendMessageDelayed(handler.obtainMessage(0), 1500);
        }
    }

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        // A splash launched on top of an existing task finishes at once without starting anything.
        if (!isTaskRoot()) {
            finish();
            return;
        }
        if (ThemeManager.getInstance().isDarkTheme()) {
            ((AppCompatImageView) findViewById(R.id.welcome_title)).setImageResource(R.drawable.ic_welcome_color_notes_dark);
        }
        AdManager.applyHideAdExtra(getIntent());
        startApp();
    }

    @Override
    protected boolean onPreCreate(Bundle savedInstanceState) {
        // The translucent status bar is set before BaseActivity's pre-create step runs.
        StatusBarHelper.setTranslucent(this, true, true);
        return super.onPreCreate(savedInstanceState);
    }

    @Override
    protected boolean shouldDrawEdgeToEdge() {
        return true;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_welcome;
    }

    @Override
    protected boolean shouldCheckAppLock() {
        // Opts the splash out of the app-lock check; both exits set the lock manager to unlocked
        // when leaving.
        return false;
    }

    @Override
    public void onBackPressed() {
        // canExit is false once startApp has run, so back does nothing while loading.
        if (canExit) {
            super.onBackPressed();
        }
    }
}
