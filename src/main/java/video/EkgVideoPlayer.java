package video;

import android.media.MediaPlayer;

/**
 * The player of an EKG instruction video, kept by the view model across configuration changes
 * and released when it is cleared.
 */
public class EkgVideoPlayer {
    private final MediaPlayer player;

    public EkgVideoPlayer(MediaPlayer player) {
        this.player = player;
    }

    public void release() {
        player.release();
    }
}
