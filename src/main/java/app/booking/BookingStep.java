/*
 * Contract for a booking step: its header texts and its position in the flow.
 */
package app.booking;

import androidx.annotation.StringRes;

public interface BookingStep {
    @StringRes
    int getTitleRes();

    @StringRes
    int getSubtitleRes();

    int getTotalSteps();

    int getCurrentStep();
}
