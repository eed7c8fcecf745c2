/*
 * Plays a list of videos one at a time through a single MediaPlayer owned by a lazily created
 * shared instance. open releases the old player, builds a new one and prepares it asynchronously;
 * onPrepared writes size and duration into the Video, tells listeners and starts playback, while
 * onError or a failed setup tells them the video cannot play. A main-thread tick reports the
 * position every 500 ms while playing and is removed on pause, completion and release. The
 * prepared flag gates every call that needs a ready player.
 */
package player;

import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceHolder;

import com.prisario.richeditorlibrary.entity.Video;

import java.util.ArrayList;
import java.util.List;

import app.util.Logger2;

/**
 * The video player behind the video screen: one MediaPlayer for a list of videos, kept across
 * activity recreation. The size and duration of a video are filled in once it is prepared.
 */
public class TextBlockStyle implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener {

    private static final String TAG = "VideoPlayer";
    private static final long TICK = 500;
    /**
     * Created on the first getInstance and never cleared, so the list, listeners and player
     * outlive any one screen.
     */
    private static TextBlockStyle instance;

    /**
     * Bound to the main looper, so the progress tick runs on the main thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<PlaybackListener> listeners = new ArrayList<>();
    private final List<Video> videos = new ArrayList<>();
    private MediaPlayer mediaPlayer;
    private SurfaceHolder display;
    private int index;
    private boolean prepared;
    private boolean paused;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (isPlaying()) {
                int position = getCurrentPosition();
                // Iterates a copy so a listener may add or remove itself during the call.
                for (PlaybackListener listener : new ArrayList<>(listeners)) {
                    listener.onPlaybackProgress(position);
                }
                // Reschedules only while playing, so the chain ends by itself once isPlaying turns
                // false.
                handler.postDelayed(this, TICK);
            }
        }
    };

    public static TextBlockStyle getInstance() {
        if (instance == null) {
            instance = new TextBlockStyle();
        }
        return instance;
    }

    public void addListener(PlaybackListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(PlaybackListener listener) {
        listeners.remove(listener);
    }

    public void setDisplay(SurfaceHolder holder) {
        display = holder;
        if (mediaPlayer != null) {
            try {
                mediaPlayer.setDisplay(holder);
            } catch (Exception e) {
                Logger2.error(TAG, e);
            }
        }
    }

    public void play(List<Video> list, int position) {
        videos.clear();
        videos.addAll(list);
        if (!videos.isEmpty()) {
            // The index is clamped: position 7 on three videos opens index 2, and -1 opens index
            // 0; an empty list opens nothing.
            open(Math.max(0, Math.min(position, videos.size() - 1)));
        }
    }

    public Video getCurrentVideo() {
        return index < videos.size() ? videos.get(index) : null;
    }

    public void playNext() {
        // At either end of the list next and previous do nothing; there is no wrap-around.
        if (index + 1 < videos.size()) {
            open(index + 1);
        }
    }

    public void playPrevious() {
        if (index > 0) {
            open(index - 1);
        }
    }

    private void open(int position) {
        // Releasing first also stops the tick and clears prepared, so position and seek calls
        // return 0 or are ignored until the new player is ready.
        releasePlayer();
        index = position;
        paused = false;
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnErrorListener(this);
        try {
            mediaPlayer.setDataSource(getCurrentVideo().getPath());
            // Applies a surface handed over before this video was opened; a later setDisplay
            // reaches the player directly.
            if (display != null) {
                mediaPlayer.setDisplay(display);
            }
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            Logger2.error(TAG, e);
            onFailed();
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        prepared = true;
        Video video = getCurrentVideo();
        video.setWidth(mp.getVideoWidth());
        video.setHeight(mp.getVideoHeight());
        video.setDuration(mp.getDuration());
        for (PlaybackListener listener : new ArrayList<>(listeners)) {
            listener.onVideoLoaded(video, true);
        }
        start();
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // Progress is sent as the full duration so a progress bar ends full rather than at the
        // last tick.
        handler.removeCallbacks(tick);
        for (PlaybackListener listener : new ArrayList<>(listeners)) {
            listener.onPlaybackProgress(mp.getDuration());
            listener.setPlaying(false);
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        Logger2.error(TAG, "error " + what + "/" + extra);
        onFailed();
        // Returning true marks the error handled, so MediaPlayer does not go on to call
        // onCompletion.
        return true;
    }

    private void onFailed() {
        releasePlayer();
        Video video = getCurrentVideo();
        for (PlaybackListener listener : new ArrayList<>(listeners)) {
            listener.onVideoLoaded(video, false);
            listener.setPlaying(false);
        }
    }

    private void start() {
        if (mediaPlayer == null || !prepared) {
            return;
        }
        mediaPlayer.start();
        // Removing before posting keeps a single tick chain; two chains would report progress
        // twice as often.
        handler.removeCallbacks(tick);
        handler.post(tick);
        for (PlaybackListener listener : new ArrayList<>(listeners)) {
            listener.setPlaying(true);
        }
    }

    public void pause() {
        if (isPlaying()) {
            mediaPlayer.pause();
        }
        // Listeners are told playback stopped even when nothing was playing.
        handler.removeCallbacks(tick);
        for (PlaybackListener listener : new ArrayList<>(listeners)) {
            listener.setPlaying(false);
        }
    }

    public void resume() {
        paused = false;
        start();
    }

    public void togglePlayPause() {
        if (isPlaying()) {
            pause();
        } else {
            resume();
        }
    }

    public boolean isPlaying() {
        // A player that is missing or not prepared counts as not playing without being asked.
        return mediaPlayer != null && prepared && mediaPlayer.isPlaying();
    }

    /**
     * Marks playback as paused by the screen (not by the user), so it resumes on return.
     */
    public void setPaused(boolean paused) {
        this.paused = paused;
    }

    public boolean isPaused() {
        return paused;
    }

    public void seekTo(int position) {
        if (mediaPlayer != null && prepared) {
            mediaPlayer.seekTo(position);
        }
    }

    public int getCurrentPosition() {
        // Returns 0 before preparation and after release.
        return mediaPlayer != null && prepared ? mediaPlayer.getCurrentPosition() : 0;
    }

    private void releasePlayer() {
        handler.removeCallbacks(tick);
        prepared = false;
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    /**
     * Ends playback and forgets the list.
     */
    public void release() {
        // Unlike releasePlayer, also empties the list, so getCurrentVideo returns null until play
        // is called again.
        releasePlayer();
        videos.clear();
        index = 0;
        paused = false;
    }
}
