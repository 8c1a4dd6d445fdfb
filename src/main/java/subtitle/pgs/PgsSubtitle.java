/*
 * Holds one fixed cue list for the whole sample: a single event at time 0, no next event index,
 * and getCues returns the same list for any time.
 */
package subtitle.pgs;

import java.util.List;

import com.google.android.exoplayer2.text.Cue;
import com.google.android.exoplayer2.text.Subtitle;

final class PgsSubtitle implements Subtitle {

    private final List<Cue> cues;
    public PgsSubtitle(List<Cue> cues) {
        this.cues = cues;
    }
    @Override
    public int getNextEventTimeIndex(long timeUs) {
        return -1;
    }

    @Override
    public List<Cue> getCues(long timeUs) {
        return cues;
    }

    @Override
    public long getEventTime(int index) {
        return 0L;
    }

    @Override
    public int getEventTimeCount() {
        return 1;
    }
}
