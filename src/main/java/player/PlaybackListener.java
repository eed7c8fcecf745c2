package player;

import com.prisario.richeditorlibrary.entity.Video;

/**
 * Callbacks of the video player, on the main thread.
 */
public interface PlaybackListener {

    /**
     * A video was opened; canPlay is false when it could not be prepared.
     */
    void onVideoLoaded(Video video, boolean canPlay);

    void setPlaying(boolean isPlaying);

    /**
     * The position in ms, about twice a second while playing.
     */
    void onPlaybackProgress(int currentTime);
}
