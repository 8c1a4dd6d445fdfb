package helpers;

import android.content.Context;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.style.StyleSpan;

import com.evdabex.telekardia.models.network.ClinicianAvailabilitySlotInfo;

import java.util.List;

import kotlin.Pair;

/**
 * Helpers of the time slot screen.
 */
public final class SlotHelper {

    private SlotHelper() {
    }

    /**
     * The position of the selected slot in the list, with the slot; null when nothing is selected
     * or the list does not hold it.
     */
    public static Pair<Integer, ClinicianAvailabilitySlotInfo> findSlot(List<ClinicianAvailabilitySlotInfo> slots,
                                                                          ClinicianAvailabilitySlotInfo selected) {
        if (slots == null || selected == null) {
            return null;
        }
        int index = slots.indexOf(selected);
        return index < 0 ? null : new Pair<>(index, slots.get(index));
    }

    /**
     * Puts the time left into the message's placeholder and shows it in bold.
     */
    public static CharSequence formatStyledText(String message, String timeout, Context context) {
        String text = String.format(context.getResources().getConfiguration().getLocales().get(0), message, timeout);
        SpannableString styled = new SpannableString(text);
        int start = text.indexOf(timeout);
        if (start >= 0) {
            styled.setSpan(new StyleSpan(Typeface.BOLD), start, start + timeout.length(), SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return styled;
    }
}
