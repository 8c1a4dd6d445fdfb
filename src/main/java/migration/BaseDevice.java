package migration;

import com.evdabex.aliveecg.R;

/**
 * Ids of the record flow: its navigation host, destinations and actions, the answers that advance
 * it, and the record screen's views that the tutorials anchor to.
 */
public final class BaseDevice {
    public static int navHostFragment = R.id.navHostFragment;
    public static int recordingDestination = R.id.recordingDestination;
    public static int actionNext = R.id.actionNext;
    public static int doneOption = R.id.doneOption;
    public static int skipOption = R.id.skipOption;
    public static int sendOption = R.id.sendOption;
    public static int placeDevice = R.id.placeDevice;
    public static int recordEkgTimer = R.id.recordEkgTimer;
    public static int connectAnotherDevice = R.id.connectAnotherDevice;
    public static int recordTwoTypes = R.id.recordTwoTypes;
    public static int spinner = R.id.spinner;
}
