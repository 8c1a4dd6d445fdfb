/*
 * Wraps a fixed cue list as a Subtitle with one event at time 0. The cues show at every time from
 * 0 on and nothing shows before 0.
 */
package app.buffer;

import com.google.android.exoplayer2.text.Cue;
import com.google.android.exoplayer2.text.Subtitle;
import com.google.android.exoplayer2.util.Assertions;

import java.util.Collections;
import java.util.List;

final class StaticCueList implements Subtitle {
  private final List<Cue> cues;

  public StaticCueList(List<Cue> cues) {
    this.cues = cues;
  }

  @Override
  public int getNextEventTimeIndex(long timeUs) {
    // Index 0 is next for negative times; from 0 on there is no later event, so this returns -1.
    return timeUs < 0 ? 0 : -1;
  }

  @Override
  public List<Cue> getCues(long timeUs) {
    return timeUs >= 0 ? cues : Collections.emptyList();
  }

  @Override
  public long getEventTime(int cueIndex) {
    Assertions.checkArgument(cueIndex == 0);
    return 0;
  }

  @Override
  public int getEventTimeCount() {
    return 1;
  }
}
