/*
 * Plays a local audio file through one MediaPlayer and turns its events into handler messages that
 * the PlaybackController base class delivers to listeners on the main thread. load prepares the
 * file on an IO executor thread, then either starts playback or posts a paused state. start, pause
 * and stop take the shared lock and do nothing unless isReady, so calls made before a prepare
 * succeeds, or after a failed one, have no effect. The atStart flag is set by stop and by
 * completion, and it makes the next start seek back to zero.
 */
package audio;

import android.media.MediaPlayer;

import app.executor.ThreadPools;

import app.util.Logger2;
import app.executor.MainThreadHandler;

/**
 * 本地音频播放
 *
 */
public class AudioPlayer extends PlaybackController<AudioPlayer.AudioPlayerListener> implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {
	/**
	 * Guards the MediaPlayer and the flags below; it is taken re-entrantly, e.g. load holds it
	 * while calling internalReset, start and isReady.
	 */
	protected final Object lock = new Object();
	protected MediaPlayer mediaPlayer;
	/**
	 * Length in ms, cached once prepare succeeds; getDuration reports it only while isReady and
	 * returns 0 otherwise.
	 */
	protected int duration;
	protected boolean valid = true;
	/**
	 * Set only after a prepare in load succeeds and cleared by internalReset; together with valid
	 * it gates the playback calls.
	 */
	protected boolean prepared = false;
	/**
	 * When true, the next start seeks to 0 before playing, so playing after stop or completion
	 * restarts from the beginning.
	 */
	protected boolean atStart = true;

	public AudioPlayer() {
		mediaPlayer = new MediaPlayer();
		mediaPlayer.setOnCompletionListener(this);
		mediaPlayer.setOnErrorListener(this);
	}

	private void internalReset(boolean sendState) {
		synchronized (lock) {
			try {
				// Nothing to stop until a prepare has succeeded; the reset always runs.
				// 正在播放则先停止
				if (isReady() && mediaPlayer.isPlaying()) {
					mediaPlayer.stop();
				}
				mediaPlayer.reset();
				duration = 0;
				atStart = true;
				prepared = false;
				// Drops any queued progress tick so no stale position reaches listeners after the
				// reset.
				handler.removeMessages(MSG_TICK);
				if (sendState) {
					handler.obtainMessage(MSG_STATE, false).sendToTarget();
				}
			} catch (Exception e) {
				Logger2.logError("internalReset: " + e);
			}
		}
	}

	@Override
	public int getPosition() {
		synchronized (lock) {
			try {
				if (isReady()) {
					return mediaPlayer.getCurrentPosition();
				}
			} catch (Exception e) {
				Logger2.logError("getCurrentPosition: " + e);
			}
		}
		return 0;
	}

	@Override
	public int getDuration() {
		if (isReady()) {
			return duration;
		}
		return 0;
	}

	@Override
	public boolean isPlaying() {
		synchronized (lock) {
			try {
				return isReady() && mediaPlayer.isPlaying();
			} catch (Exception e) {
				Logger2.logError("isPlaying: " + e);
			}
		}
		return false;
	}

	@Override
	public void pause() {
		synchronized (lock) {
			try {
				if (isReady() && isPlaying()) {
					mediaPlayer.pause();
					handler.removeMessages(MSG_TICK);
					handler.obtainMessage(MSG_STATE, false).sendToTarget();
				}
			} catch (Exception e) {
				Logger2.logError("pause: " + e);
			}
		}
	}

	@Override
	public void start() {
		synchronized (lock) {
			try {
				if (isReady() && !isPlaying()) {
					if (atStart) {
						// 需要从头播放
						atStart = false;
						mediaPlayer.seekTo(0);
					}
					mediaPlayer.start();
					// Any queued tick is cleared before announcing playing=true, because the
					// MSG_STATE handler starts a fresh tick chain; repeated starts therefore never
					// stack two chains.
					handler.removeMessages(MSG_TICK);
					handler.obtainMessage(MSG_STATE, true).sendToTarget();
				}
			} catch (Exception e) {
				Logger2.logError("start: " + e);
			}
		}
	}

	protected int getTickInterval() {
		return 1000;
	}

	/**
	 * 是否准备就绪
	 */
	public boolean isReady() {
		synchronized (lock) {
			return valid && prepared;
		}
	}

	/**
	 * 播放音乐发生变化
	 */
	public void notifySourceChanged(final String source) {
		// On the main thread listeners are called directly; from any other thread the call
		// re-posts itself, so listeners only ever receive it on the main thread.
		if (ThreadPools.isMainThread()) {
			for (AudioPlayerListener listener : listeners) {
				listener.onSourceChanged(source);
			}
		} else {
			//异步回调
			MainThreadHandler.getInstance().post(new Runnable() {
				@Override
				public void run() {
					notifySourceChanged(source);
				}
			});
		}
	}

	/**
	 * 重置
	 */
	public void reset() {
		internalReset(true);
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		// The next start will replay from 0; MSG_COMPLETED lets the base class report the full
		// position and completion.
		atStart = true;
		handler.removeMessages(MSG_TICK);
		handler.sendEmptyMessage(MSG_COMPLETED);
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		// Error code -38 is absorbed: true is returned without posting MSG_ERROR, so listeners
		// never hear of it.
		if (what == -38) {
			// 忽略 -38 错误
			return true;
		}
		handler.removeMessages(MSG_TICK);
		handler.sendMessage(handler.obtainMessage(MSG_ERROR, what, extra));
		return true;
	}

	/**
	 * 加载音乐文件
	 *
	 * @param path 文件路径
	 * @param play 是否开始启动进行播放
	 * @param callback 准备回调
	 */
	public void load(final String path, final boolean play, final Runnable callback) {
		// prepare blocks, so loading runs on the IO executor under the lock; the callback also
		// runs on that thread, not on the main thread.
		ThreadPools.getIoExecutor().execute(new Runnable() {
			@Override
			public void run() {
				synchronized (lock) {
					internalReset(false);
					try {
						mediaPlayer.setDataSource(path);
						mediaPlayer.prepare();
						// 准备
						duration = mediaPlayer.getDuration();
						interval = getTickInterval();
						prepared = true;
						// A freshly prepared source already sits at 0, so no seek is needed on the
						// first start.
						atStart = false;
						notifySourceChanged(path);
						// 准备好了，判断是否立即播放
						if (play) {
							start();
						} else {
							handler.obtainMessage(MSG_STATE, false).sendToTarget();
						}
						if (callback != null) {
							callback.run();
						}
					} catch (Exception e) {
						// On any failure the player is reset, which announces playing=false, and
						// an error with a fixed code is posted as if MediaPlayer had reported it.
						reset();
						onError(null, 1879048193, 0);
					}
				}
			}
		});
	}

	/**
	 * Pauses instead of stopping the MediaPlayer so it stays prepared; atStart makes the next
	 * start seek back to 0.
	 */
	public void stop() {
		synchronized (lock) {
			try {
				if (isReady()) {
					if (mediaPlayer.isPlaying()) {
						mediaPlayer.pause();
					}
					handler.removeMessages(MSG_TICK);
					handler.obtainMessage(MSG_STATE, false).sendToTarget();
					atStart = true;
				}
			} catch (Exception e) {
				Logger2.logError("stop: " + e);
			}
		}
	}

	public interface AudioPlayerListener extends PlaybackListener {
		/**
		 * 播放的文件发生变化
		 *
		 * @param path 路径
		 */
		void onSourceChanged(String path);
	}
}
