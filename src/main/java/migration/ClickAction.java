package migration;

import com.evdabex.aliveecg.R;

/**
 * Navigation actions that the record flow's host starts.
 */
public final class ClickAction {
    public static int startRecording = R.id.startRecording;
}
