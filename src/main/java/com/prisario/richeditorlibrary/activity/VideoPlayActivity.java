/*
 * Full-screen video player that plays a list of Video items passed in through the launching Intent
 * and drives playback through the shared TextBlockStyle.getInstance() object. The activity
 * registers itself as that object's listener. Its loaded-video, progress and play-state callbacks
 * fill in the title, the times, both progress bars and the play button, while button taps,
 * seek-bar releases and taps on the video area call back into it. A main-thread Handler runs the
 * delayed tasks: it auto-hides the top and bottom bars after 5 seconds, tells single taps from
 * double taps, and re-sizes the surface after rotation. The surface holder is handed to the shared
 * object while it exists, and onDestroy removes the listener and every pending task.
 */
package com.prisario.richeditorlibrary.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.prisario.richeditorlibrary.editor.entity.VideoEntity;
import com.prisario.richeditorlibrary.entity.Video;
import com.prisario.richeditorlibrary.view.TouchLinearLayout;
import com.task.notes.R;

import util.AnimationListenerAdapter;
import app.util.DateFormatter;
import utils.DensityUtils;
import utils.ScreenUtils;
import utils.StatusBarHelper;
import util.ThemeHelper;

import player.PlaybackListener;
import player.TextBlockStyle;

import app.common.GlUtils;
import app.common.ShareUtil;
import app.common.SystemUiHelper;

import app.background.VideoDeleteHelper;

import java.util.ArrayList;
import java.util.List;

import net.calrorex.notes.activity.base.BaseActivity;

public class VideoPlayActivity extends BaseActivity implements View.OnClickListener, TouchLinearLayout.OnDispatchTouchListener, PlaybackListener, SeekBar.OnSeekBarChangeListener {

    /**
     * Both bars report every dispatched touch to onDispatchTouch, which holds off the auto-hide
     * while the user is touching them. The top bar's visibility alone serves as the shown or
     * hidden state for both bars.
     */
    private TouchLinearLayout topLayout;
    private TouchLinearLayout bottomLayout;
    private TextView titleView;


    private View videoContainer;

    /**
     * Bound to the main looper so the delayed runnables can touch views; all of its pending work
     * is dropped in onDestroy.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Hides the bars only if they are still visible, so a late run after the bars were already
     * hidden does nothing.
     */
    private Runnable hideControlsRunnable = new Runnable() {
        @Override
        public void run() {
            if (topLayout.getVisibility() == View.VISIBLE) {
                setControlsShown(false);
            }
        }
    };
    /**
     * Posted 180 ms after a first tap on the video area and cancelled if a second tap arrives
     * first, so only an isolated tap flips the bars.
     */
    private Runnable toggleControlsRunnable = new Runnable() {
        @Override
        public void run() {
            if (topLayout.getVisibility() == View.VISIBLE) {
                setControlsShown(false);
            } else {
                setControlsShown(true);
            }
        }
    };

    // 播放、暂停按钮
    private ImageView playPauseButton;

    /**
     * Thin progress line kept at alpha 0 while the bars are shown and faded in once they hide, so
     * progress stays visible without the controls.
     */
    private ProgressBar progressBar;
    private SeekBar seekBar;
    private TextView currentTimeView;
    private TextView totalTimeView;
    /**
     * Time of the previous tap on the video area and the number of taps that came less than 230 ms
     * apart; together they separate a double tap from a single one.
     */
    private long lastClickTime;
    private int clickCount;

    private View statusBarSpace;

    private SurfaceView surfaceView;

    /**
     * The 80 dp side padding narrows the container, and updateVideoLayout subtracts that padding
     * from the container width when it sizes the surface.
     */
    private void setFullscreen(boolean isFullscreen) {
        int padding = 0;
        if (isFullscreen) {
            padding = DensityUtils.dp2px(this, 80.0F);
        }
        videoContainer.setPadding(padding, 0, padding, 0);
        statusBarSpace.setVisibility(isFullscreen ? View.GONE : View.VISIBLE);
        SystemUiHelper.setFullscreen(this, isFullscreen);
    }

    /**
     * The list and the starting index travel as Intent extras under the two keys below and are
     * read back in initView.
     */
    public static void startPlayer(Activity activity, ArrayList<Video> list, int index) {
        Intent intent = new Intent(activity, VideoPlayActivity.class);
        intent.putParcelableArrayListExtra(KEY_VIDEO_LIST, list);
        intent.putExtra(KEY_VIDEO_INDEX, index);
        activity.startActivity(intent);
    }

    /**
     * Each VideoEntity keeps only its path and title; its width and height are passed as 0.
     */
    public static void startPlayerWithEntities(Activity activity, List<VideoEntity> list, int index) {
        ArrayList<Video> vls = new ArrayList<>();
        for (VideoEntity v : list) {
            vls.add(new Video(v.path, v.title, 0, 0));
        }
        startPlayer(activity, vls, index);
    }

    private static final String KEY_VIDEO_LIST = "KEY_VIDEO_LIST";
    private static final String KEY_VIDEO_INDEX = "KEY_VIDEO_INDEX";

    /**
     * Layout params are replaced only when the size actually changes, which avoids a needless
     * layout pass. A view whose params are null is left unchanged.
     */
    public static void setViewSize(View view, int width, int height) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params != null && (params.width != width || params.height != height)) {
            params.width = width;
            params.height = height;
            view.setLayoutParams(params);
        }
    }

    @Override
    protected boolean shouldApplyTheme() {
        return false;
    }


    @Override
    protected void initView(View rootView, Bundle savedInstanceState) {
        // Keeps the screen on during playback; onDestroy clears the flag.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        SystemUiHelper.setImmersiveSticky(this, true);
        SystemUiHelper.setNavigationBarColor(this, Color.BLACK);
        Intent intent = getIntent();
        // Missing extras fall back to an empty list and index 0, so the later calls never get a
        // null list.
        ArrayList<Video> videoList = null;
        int current = 0;
        if (intent != null) {
            videoList = intent.getParcelableArrayListExtra(KEY_VIDEO_LIST);
            current = intent.getIntExtra(KEY_VIDEO_INDEX, 0);
        }
        if (videoList == null) {
            videoList = new ArrayList<>();
        }

        statusBarSpace = findViewById(R.id.status_bar_space);
        StatusBarHelper.setup(statusBarSpace);

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.vector_back);
        toolbar.setTitle("");
        // 设置返回按钮
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        topLayout = findViewById(R.id.top_layout);
        topLayout.setOnClickListener(this);
        topLayout.setOnDispatchTouchListener(this);
        titleView = topLayout.findViewById(R.id.title);
        topLayout.findViewById(R.id.menu_share).setOnClickListener(this);
        topLayout.findViewById(R.id.menu_delete).setOnClickListener(this);


        bottomLayout = findViewById(R.id.bottom_layout);
        bottomLayout.setOnClickListener(this);
        bottomLayout.setOnDispatchTouchListener(this);
        bottomLayout.findViewById(R.id.play_previous).setOnClickListener(this);
        bottomLayout.findViewById(R.id.play_next).setOnClickListener(this);

        playPauseButton = bottomLayout.findViewById(R.id.play_pause);
        playPauseButton.setOnClickListener(this);
        currentTimeView = bottomLayout.findViewById(R.id.play_cur_time);
        totalTimeView = bottomLayout.findViewById(R.id.play_total_time);
        seekBar = bottomLayout.findViewById(R.id.play_progress);
        seekBar.setOnSeekBarChangeListener(this);

        progressBar = findViewById(R.id.progressBar);
        progressBar.setAlpha(0f);

        videoContainer = findViewById(R.id.video_container);
        videoContainer.setOnClickListener(this);

        surfaceView = findViewById(R.id.surfaceView);
        // The shared player gets the holder on every create or change and null on destroy, so it
        // only ever holds a surface that exists.
        surfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                TextBlockStyle.getInstance().setDisplay(holder);
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
                TextBlockStyle.getInstance().setDisplay(holder);
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                TextBlockStyle.getInstance().setDisplay(null);
            }
        });

        GlUtils.setRippleColor(seekBar, 0x3AFFFFFF);
        setLandscape(ScreenUtils.isLandscape(getResources().getConfiguration()));
        // Starts the first auto-hide countdown, so the bars disappear 5 seconds after opening
        // unless they are touched.
        handler.postDelayed(hideControlsRunnable, 5000L);

        // The listener is registered before play() so that callbacks raised while playback starts
        // are not missed.
        TextBlockStyle.getInstance().addListener(this);

        // On a fresh start the passed list plays from the given index. After recreation the shared
        // player still holds its state, so the UI is only refilled from its current video, play
        // state and position, and playback is not restarted.
        if (savedInstanceState == null) {
            TextBlockStyle.getInstance().play(videoList, current);
        } else {
            onVideoLoaded(TextBlockStyle.getInstance().getCurrentVideo(), true);
            setPlaying(TextBlockStyle.getInstance().isPlaying());
            onPlaybackProgress(TextBlockStyle.getInstance().getCurrentPosition());
        }
    }

    /**
     * Sizes the surface to the video's aspect ratio inside the container. A zero video size or an
     * unmeasured container hides the surface instead. With the flag true it fits the container
     * height, otherwise the width. Example with a 1000x600 container and a 1920x1080 video: true
     * gives scale 600/1080 and a 1066x600 surface, while false gives scale 1000/1920 and a
     * 1000x562 surface.
     */
    private void updateVideoLayout(int actualVideoWidth, int actualVideoHeight, boolean isPortrait) {
        {
            if (actualVideoWidth <= 0 || actualVideoHeight <= 0) {
                surfaceView.setVisibility(View.INVISIBLE);
                return;
            }
            int videoViewedPadding = videoContainer.getPaddingLeft() + videoContainer.getPaddingRight();
            int containerWidth = videoContainer.getWidth() - videoViewedPadding;
            int containerHeight = videoContainer.getHeight();
            if (containerWidth == 0 || containerHeight == 0) {
                surfaceView.setVisibility(View.INVISIBLE);
                return;
            }


            surfaceView.setVisibility(View.VISIBLE);
            if (isPortrait) {
                // fit the video to the container height
                float scale = 1.f * containerHeight / actualVideoHeight;
                int width = (int) (scale * actualVideoWidth);
                setViewSize(surfaceView, width, containerHeight);

            } else {
                // fit the video to the container width
                float scale = 1.f * containerWidth / actualVideoWidth;
                int height = (int) (scale * actualVideoHeight);
                setViewSize(surfaceView, containerWidth, height);
            }
        }
    }

    @Override
    public void onPlaybackProgress(int currentTime) {
        // While the seek bar is pressed, playback progress is skipped so the thumb does not jump
        // away from the finger; onStopTrackingTouch then syncs both bars.
        if (!seekBar.isPressed()) {
            progressBar.setProgress(currentTime);
            seekBar.setProgress(currentTime);
            currentTimeView.setText(DateFormatter.formatTime(currentTime));
        }
    }

    @Override
    public void setPlaying(boolean isPlaying) {
        playPauseButton.setSelected(isPlaying);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_video_play;
    }

    @Override
    protected boolean initWindow(Bundle savedInstanceState) {
        ThemeHelper.applyTheme(this);
        return super.initWindow(savedInstanceState);
    }

    /**
     * With a navigation bar, the system bars follow the controls, shown with them and hidden
     * without them; otherwise the window stays fullscreen. Any pending auto-hide is cancelled
     * here, and the show path re-arms it only after its animation ends.
     */
    private void setControlsShown(boolean isShown) {
        if (ScreenUtils.hasNavigationBar(this)) {
            SystemUiHelper.setFullscreen(this, !isShown);
        } else {
            SystemUiHelper.setFullscreen(this, true);
        }
        handler.removeCallbacks(hideControlsRunnable);
        animateControls(topLayout, bottomLayout, isShown);
    }

    private void animateControls(LinearLayout topLayout, LinearLayout bottomLayout, boolean show) {
        // Clearing running animations first lets a new show or hide start even if the previous one
        // is still running.
        topLayout.clearAnimation();
        bottomLayout.clearAnimation();

        if (show) {
            topLayout.setVisibility(View.VISIBLE);
            bottomLayout.setVisibility(View.VISIBLE);
            progressBar.animate().cancel();
            progressBar.setAlpha(0f);
            Animation topAnimation = AnimationUtils.loadAnimation(this, R.anim.video_group_top_show);
            Animation bottomAnimation = AnimationUtils.loadAnimation(this, R.anim.video_group_bottom_show);
            topLayout.startAnimation(topAnimation);
            bottomLayout.startAnimation(bottomAnimation);
            // The 5-second auto-hide countdown starts only when the show animation ends, not when
            // it begins.
            topAnimation.setAnimationListener(new AnimationListenerAdapter() {
                @Override
                public void onAnimationEnd(Animation animation) {
                    handler.postDelayed(hideControlsRunnable, 5000L);
                }
            });
        } else {
            Animation topAnimation = AnimationUtils.loadAnimation(this, R.anim.video_group_top_hide);
            Animation bottomAnimation = AnimationUtils.loadAnimation(this, R.anim.video_group_bottom_hide);
            topLayout.startAnimation(topAnimation);
            bottomLayout.startAnimation(bottomAnimation);
            // The bars become GONE only after the hide animation ends, so the slide-out stays
            // visible. The progress line then fades from 0 to 1 over 300 ms.
            topAnimation.setAnimationListener(new AnimationListenerAdapter() {
                @Override
                public void onAnimationEnd(Animation animation) {
                    progressBar.animate().cancel();
                    progressBar.setAlpha(0f);
                    progressBar.animate().alpha(1f).setDuration(300L).start();
                    VideoPlayActivity.this.topLayout.setVisibility(View.GONE);
                    VideoPlayActivity.this.bottomLayout.setVisibility(View.GONE);
                }
            });
        }
    }


    @Override
    public void onDispatchTouch(View view, MotionEvent event) {
        // A touch inside a bar stops the auto-hide countdown, and lifting or cancelling that touch
        // restarts the full 5 seconds.
        handler.removeCallbacks(hideControlsRunnable);
        if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            handler.postDelayed(hideControlsRunnable, 5000L);
        }
    }

    @Override
    public void onVideoLoaded(Video video, boolean canPlay) {
        // A video that cannot play is given a 0x0 size, which hides the surface. In both cases the
        // bars are reset to zero with the video's duration as their maximum.
        if (!canPlay) {
            updateVideoLayout(0, 0, ScreenUtils.isPortrait(this));
        } else {
            updateVideoLayout(video.getWidth(), video.getHeight(), ScreenUtils.isLandscape(getResources().getConfiguration()));
        }
        titleView.setText(video.getTitle());
        progressBar.setMax(video.getDuration());
        progressBar.setProgress(0);
        seekBar.setMax(video.getDuration());
        seekBar.setProgress(0);

        totalTimeView.setText(DateFormatter.formatTime(video.getDuration()));
        currentTimeView.setText(DateFormatter.formatTime(0L));
    }

    @Override
    public void onBackPressed() {
        // Releases the shared player before the back navigation goes on; the toolbar's back icon
        // also ends up here.
        TextBlockStyle.getInstance().release();
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.play_next:
                TextBlockStyle.getInstance().playNext();
                break;
            case R.id.play_pause:
                TextBlockStyle.getInstance().togglePlayPause();
                break;
            case R.id.play_previous:
                TextBlockStyle.getInstance().playPrevious();
                break;
            case R.id.menu_share:
                // Share and delete both act on whatever video the shared player currently holds.
                ShareUtil.shareVideo(this, TextBlockStyle.getInstance().getCurrentVideo().getPath());
                break;
            case R.id.menu_delete:
                VideoDeleteHelper.deleteVideo(this, TextBlockStyle.getInstance().getCurrentVideo());
                break;
            // Trace: a first tap at t=0 sets clickCount to 1 and posts the bar toggle for t=180. A
            // second tap at t=100 cancels that toggle, raises clickCount to 2, resets it and
            // toggles playback. A second tap between 180 and 230 ms lands after the toggle has
            // already run, so both the bars and playback flip.
            case R.id.video_container:
                // a double tap toggles playback, a single tap toggles the controls
                handler.removeCallbacks(toggleControlsRunnable);
                long click = System.currentTimeMillis();
                if (click - lastClickTime < 230) {
                    clickCount++;
                    if (clickCount >= 2) {
                        clickCount = 0;
                        TextBlockStyle.getInstance().togglePlayPause();
                    }
                } else {
                    clickCount = 1;
                    handler.postDelayed(toggleControlsRunnable, 180L);
                }
                lastClickTime = click;
                break;
        }
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The work waits 200 ms so that layout for the new orientation can run before
        // updateVideoLayout reads the container size. The landscape check then drives both the
        // fullscreen padding and the fitting mode.
        handler.postDelayed(() -> {
            boolean isPortrait = ScreenUtils.isLandscape(newConfig);
            setFullscreen(isPortrait);
            Video video = TextBlockStyle.getInstance().getCurrentVideo();
            updateVideoLayout(video.getWidth(), video.getHeight(), isPortrait);
        }, 200L);

    }

    @Override
    protected void onDestroy() {
        // Removing the listener and every pending runnable keeps player callbacks and delayed
        // tasks from reaching the views of a destroyed activity.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        TextBlockStyle.getInstance().removeListener(this);
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        // setPaused(true) marks playback as stopped by leaving the screen, so onResume resumes
        // only a video that was playing. A video the user had paused stays paused.
        if (TextBlockStyle.getInstance().isPlaying()) {
            TextBlockStyle.getInstance().setPaused(true);
            TextBlockStyle.getInstance().pause();
        }
        super.onPause();
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only user drags update the time label while dragging; the player is not sought until the
        // finger lifts.
        if (fromUser) {
            currentTimeView.setText(DateFormatter.formatTime(progress));
        }
    }

    @Override
    protected void onResume() {
        if (TextBlockStyle.getInstance().isPaused()) {
            TextBlockStyle.getInstance().resume();
        }
        super.onResume();
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Seeks once on release, then copies the position to the progress line, which had stopped
        // updating while the seek bar was pressed.
        TextBlockStyle.getInstance().seekTo(seekBar.getProgress());
        progressBar.setProgress(seekBar.getProgress());
        this.seekBar.setProgress(seekBar.getProgress());
    }
}
