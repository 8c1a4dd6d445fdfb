/*
 * Lists clinician availability slots as buttons and tracks one selected slot. The selected slot is
 * drawn filled with the primary colour, and the others are outlined. setSelectedSlot swaps the
 * selection and asks RecyclerView to rebind the old and new rows. Each bind then compares its slot
 * with the selection by equals to choose the look.
 */
package app.booking.adapter;

import app.attrs.StringIds;
import app.attrs.DimenIds;
import app.attrs.DrawableIds;
import app.attrs.StringIds2;
import app.attrs.ViewIds;

import com.evdabex.telekardia.models.network.ClinicianAvailabilitySlotInfo;
import com.evdabex.telekardia.utils.AppUtils;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.button.MaterialButton;

import java.util.List;

// Adapter used to show available appointment time slots
public class TimeSlotAdapter extends RecyclerView.Adapter<TimeSlotAdapter.SlotViewHolder> {
    /**
     * Stored as the constructors receive it and read on every bind and count.
     */
    private List<ClinicianAvailabilitySlotInfo> slots;
    /**
     * Null means no slot is selected, which is how the one-argument constructor starts.
     */
    private ClinicianAvailabilitySlotInfo selectedSlot;

    public TimeSlotAdapter(List<ClinicianAvailabilitySlotInfo> slots, ClinicianAvailabilitySlotInfo selectedSlot) {
        this.slots = slots;
        this.selectedSlot = selectedSlot;
    }

    @NonNull
    @Override
    public SlotViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(StringIds2.timeSlotItem, parent, false);
        return new SlotViewHolder(view);
    }

    /**
     * The rows at the previous and new slots' indexes are notified; indexOf uses equals(), the same
     * test bind uses to pick the selected look.
     */
    public void setSelectedSlot(ClinicianAvailabilitySlotInfo slotInfo) {
        // The old index is found before the field changes. For example, moving the selection from
        // row 2 to row 5 refreshes row 2 and then row 5.
        int previousIndex = selectedSlot == null ? -1 : slots.indexOf(selectedSlot);
        this.selectedSlot = slotInfo;
        // When there was no selection, or the old slot is not in the list, the index is -1 and
        // that refresh is skipped.
        if (previousIndex >= 0) {
            notifyItemChanged(previousIndex);
        }
        notifyItemChanged(slots.indexOf(slotInfo));
    }

    @Override
    public void onBindViewHolder(@NonNull SlotViewHolder holder, int i) {
        holder.bind(slots.get(i), selectedSlot);
    }

    @Override
    public int getItemCount() {
        return slots.size();
    }

    /**
     * Starts with no selection, so every slot binds in the unselected look until setSelectedSlot
     * is called.
     */
    public TimeSlotAdapter(List<ClinicianAvailabilitySlotInfo> timeSlotList) {
        this.slots = timeSlotList;
        this.selectedSlot = null;
    }


    static class SlotViewHolder extends RecyclerView.ViewHolder {
        private final Context context;
        MaterialButton slotButton;

        public SlotViewHolder(View view) {
            super(view);
            context = view.getContext();
            slotButton = view.findViewById(ViewIds.slotButton);
        }

        public void bind(ClinicianAvailabilitySlotInfo slotInfo, ClinicianAvailabilitySlotInfo selectionSlotInfo) {
            String slotText = AppUtils.formatTimeRangeStart(context, slotInfo.getSlotTiming());
            slotButton.setText(slotText);
            // getDimension returns pixels as a float, and the cast drops any fraction before it
            // becomes the icon padding.
            int space = (int) itemView.getContext().getResources().getDimension(DimenIds.slotIconPadding);
            slotButton.setIconPadding(space);
            // Both branches set text colour, stroke, icon tint, background and icon, so a recycled
            // button never keeps the other state's colours.
            if (slotInfo.equals(selectionSlotInfo)) {
                // Selected look: primary fill with onPrimary text and icon.
                slotButton.setTextColor(context.getColor(StringIds.onPrimary));
                slotButton.setStrokeColor(ColorStateList.valueOf(context.getColor(StringIds.primary)));
                slotButton.setBackgroundColor(context.getColor(StringIds.primary));
                slotButton.setIconTint(ColorStateList.valueOf(context.getColor(StringIds.onPrimary)));
                slotButton.setIcon(ContextCompat.getDrawable(context, DrawableIds.selectedSlotIcon));
            } else {
                // Unselected look: the colours are swapped, keeping the same primary stroke.
                slotButton.setTextColor(context.getColor(StringIds.primary));
                slotButton.setStrokeColor(ColorStateList.valueOf(context.getColor(StringIds.primary)));
                slotButton.setIconTint(ColorStateList.valueOf(context.getColor(StringIds.primary)));
                slotButton.setBackgroundColor(context.getColor(StringIds.onPrimary));
                slotButton.setIcon(ContextCompat.getDrawable(context, DrawableIds.unselectedSlotIcon));
            }
        }

    }
}
