/*
 * Plays sounds on the alarm stream: short bundled samples through a SoundPool, and ringtone URIs
 * through one reused MediaPlayer. A ringtone is prepared asynchronously and starts in onPrepared.
 * About ten seconds later stopTask queues the actual stop on the IO executor. The default URI, and
 * any failure while setting up a URI, fall back to the bundled R.raw.bongo sample.
 */
package app.common;

import android.app.Application;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.net.Uri;

import com.task.notes.R;

import app.executor.MainThreadHandler;
import app.executor.ThreadPools;
import app.util.AppHolder;

import java.util.HashMap;
import java.util.Map;

public class RingtonePlayer implements SoundPool.OnLoadCompleteListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener {
    private static RingtonePlayer instance;
    private final SoundPool soundPool;
    /**
     * Maps a raw resource id to the sample id that SoundPool.load returned, so each resource is
     * loaded only once.
     */
    private final Map<Integer, Integer> soundIds = new HashMap<>();
    private MediaPlayer mediaPlayer;
    /**
     * True from a successful playRingtone until completion or stopPlayback; scheduleStop does
     * nothing while it is false.
     */
    private boolean playing;
    /**
     * Runs scheduleStop. onPrepared posts it for 10 s after playback starts, and playRingtone and
     * onCompletion cancel it.
     */
    private final Runnable stopTask = this::scheduleStop;
    public static final Uri DEFAULT_URI = Uri.parse("content://media/default");

    private RingtonePlayer() {
        // Up to 5 samples can play at once, all on the alarm stream.
        soundPool = new SoundPool(5, AudioManager.STREAM_ALARM, 0);
        soundPool.setOnLoadCompleteListener(this);
    }

    public static RingtonePlayer getInstance() {
        if (instance == null)
            synchronized (RingtonePlayer.class) {
                if (instance == null) {
                    instance = new RingtonePlayer();
                }
            }
        return instance;
    }

    private synchronized void stopPlayback() {
        try {
            if (mediaPlayer != null && mediaPlayer.isPlaying())
                mediaPlayer.stop();
            playing = false;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The first call for a resource only starts loading it and returns, and onLoadComplete plays
     * it once it is ready. Later calls play the cached sample at once. If load returns 0, nothing
     * is stored or played.
     */
    public void playSound(int resId) {
        try {
            Integer soundId = soundIds.get(resId);
            if (soundId == null) {
                Application application = AppHolder.getInstance().getApplication();
                if (application != null) {
                    // A newly loaded sample is played from onLoadComplete
                    int loadedId = soundPool.load(application, resId, 0);
                    if (loadedId != 0) {
                        soundIds.put(resId, loadedId);
                        return;
                    }
                }
            }
            if (soundId != null)
                soundPool.play(soundId, 1F, 1F, 0, 0, 1F);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public synchronized void playRingtone(Context context, Uri ringtoneUri) {
        if (ringtoneUri == null)
            return;
        try {
            // The default URI is sent to the catch block so that it plays the bundled sample.
            if (ringtoneUri.equals(DEFAULT_URI))
                throw new IllegalStateException();
            // Cancels a stop still pending from an earlier ringtone so that it cannot cut this one
            // short.
            MainThreadHandler.getInstance().cancel(stopTask);
            if (mediaPlayer == null) {
                mediaPlayer = new MediaPlayer();
                mediaPlayer.setAudioStreamType(AudioManager.STREAM_ALARM);
                mediaPlayer.setOnPreparedListener(this);
                mediaPlayer.setOnCompletionListener(this);
            }
            // reset puts a reused player back into the idle state that setDataSource needs.
            mediaPlayer.reset();
            mediaPlayer.setDataSource(context, ringtoneUri);
            mediaPlayer.prepareAsync();
            playing = true;
        } catch (Exception e) {
            playSound(R.raw.bongo);
        }
    }

    public void scheduleStop() {
        if (!playing)
            return;
        // The stop runs 250 ms later, on the IO executor.
        MainThreadHandler.postDelayed("Ringtone-stop", () -> ThreadPools.getIoExecutor().execute(this::stopPlayback), 250);
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        playing = false;
        MainThreadHandler.getInstance().cancel(stopTask);
    }

    @Override
    public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
        try {
            soundPool.play(sampleId, 1F, 1F, 0, 0, 1F);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        mediaPlayer.start();
        MainThreadHandler.getInstance().postDelayed(stopTask, 10000);
    }
}
