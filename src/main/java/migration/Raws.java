package migration;

import com.evdabex.aliveecg.R;

/**
 * Raw resources of the record screen.
 */
public final class Raws {
    public static int record_video = R.raw.record_video;
}
