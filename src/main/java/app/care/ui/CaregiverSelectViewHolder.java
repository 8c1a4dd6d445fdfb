/*
 * Shows a selectable caregiver row and keeps the checkbox, the bound CaregiverListItem and the row
 * styling in step. Tapping anywhere on the row flips the checkbox. The checkbox listener then
 * calls notifySelection, which writes the state into the item, restyles the row and passes the
 * state to the optional FlagHolder callback. bind must run before any tap, because notifySelection
 * uses the item that bind stores.
 */
package app.care.ui;

import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.evdabex.aliveecg.AliveECGApp;
import com.evdabex.aliveecg.kardiav2.model.care.CaregiverListItem;
import app.attrs.StringIds;
import com.evdabex.aliveecg.DrawableResources;
import com.evdabex.aliveecg.ResourceIds;

import analytics.FlagHolder;

public class CaregiverSelectViewHolder extends RecyclerView.ViewHolder {
    CheckBox selectCheckBox;
    RelativeLayout rowLayout;
    TextView nameText;
    TextView emailText;

    private CaregiverListItem item;
    private FlagHolder<Boolean> selectionCallback;

    public CaregiverSelectViewHolder(View itemView) {
        super(itemView);
        selectCheckBox = itemView.findViewById(ResourceIds.caregiverCheckBox);
        rowLayout = itemView.findViewById(ResourceIds.caregiverSelectRow);
        nameText = itemView.findViewById(ResourceIds.caregiverName);
        emailText = itemView.findViewById(ResourceIds.caregiverEmail);
    }

    /**
     * The new state is always the opposite of the current one, so setChecked always fires the
     * checked-change listener, which updates the item and the callback.
     */
    private void toggleChecked(View view) {
        boolean isChecked = !selectCheckBox.isChecked();
        selectCheckBox.setChecked(isChecked);
    }

    private void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        notifySelection();
    }

    private void notifySelection() {
        boolean isSelected = selectCheckBox.isChecked();
        item.setSelected(isSelected);
        updateStyle(isSelected);


        if (selectionCallback != null) {
            // enabled is set before update is called, so update sees the new selection.
            selectionCallback.enabled = isSelected;
            selectionCallback.update();
        }
    }

    /**
     * Both text colors and the row background switch together between the selected and unselected
     * resources.
     */
    private void updateStyle(boolean isSelected) {
        if (isSelected) {
            nameText.setTextColor(AliveECGApp.getAppContext().getColor(StringIds.selectedTextColor));
            emailText.setTextColor(AliveECGApp.getAppContext().getColor(StringIds.selectedTextColor));
            rowLayout.setBackground(ContextCompat.getDrawable(AliveECGApp.getAppContext(), DrawableResources.selectedRowBackground));
        } else {
            nameText.setTextColor(AliveECGApp.getAppContext().getColor(StringIds.unselectedTextColor));
            emailText.setTextColor(AliveECGApp.getAppContext().getColor(StringIds.unselectedTextColor));
            rowLayout.setBackground(ContextCompat.getDrawable(AliveECGApp.getAppContext(), DrawableResources.unselectedRowBackground));
        }
    }

    public void bind(CaregiverListItem caregiverListItem) {
        this.item = caregiverListItem;
        nameText.setText(caregiverListItem.getName());
        emailText.setText(item.getEmail());
        rowLayout.setOnClickListener(view -> toggleChecked(view));

        selectCheckBox.setButtonTintList(AliveECGApp.getAppContext().getColorStateList(StringIds.checkBoxTint));
        // setChecked runs before the new listener is attached. On a recycled holder, the listener
        // from the earlier bind is still attached at this point. If the state changes, it calls
        // notifySelection for the item already stored above.
        selectCheckBox.setChecked(item.isSelected());
        selectCheckBox.setOnCheckedChangeListener((CompoundButton compoundButton, boolean isChecked) -> onCheckedChanged(compoundButton, isChecked));

        // Styling is applied directly here because the listener may not fire when the checked
        // state is unchanged.
        updateStyle(item.isSelected());
    }

    public void setSelectionCallback(FlagHolder<Boolean> selectionCallback) {
        this.selectionCallback = selectionCallback;
    }
}
