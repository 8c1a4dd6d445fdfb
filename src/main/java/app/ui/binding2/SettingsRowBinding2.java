/*
 * Binds a settings row whose root is a ConstraintLayout holding five text views, an action button,
 * two switch rows each with a switch, and a divider. There is no inflate method, so the caller
 * supplies an existing root to bind. bind looks up eleven child ids in order and returns a binding
 * only when all are present; otherwise it throws, naming the first one missing.
 */
package app.ui.binding2;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SwitchCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.evdabex.aliveecg.ResourceIds;

public final class SettingsRowBinding2 implements ViewBinding {
    /**
     * The view given to bind, cast to ConstraintLayout; exposed through getRoot.
     */
    private final ConstraintLayout rootView;

    public final Button actionButton;

    public final ConstraintLayout firstSwitchRow;

    public final SwitchCompat firstSwitch;

    public final ConstraintLayout secondSwitchRow;

    public final SwitchCompat secondSwitch;

    public final TextView detailText;

    public final View dividerView;

    public final TextView hintText;

    /**
     * This is the root view itself, not a child: bind assigns the cast root to both this field and
     * rootView.
     */
    public final ConstraintLayout rowLayout;

    public final TextView titleText;

    public final TextView summaryText;

    public final TextView valueText;

    /**
     * The wiring is positional. Five TextView, three ConstraintLayout and two SwitchCompat
     * parameters share types, so a swapped argument in bind compiles and binds the wrong view.
     */
    private SettingsRowBinding2(@NonNull ConstraintLayout rootView, @NonNull Button actionButton,
            @NonNull ConstraintLayout firstSwitchRow, @NonNull SwitchCompat firstSwitch,
            @NonNull ConstraintLayout secondSwitchRow, @NonNull SwitchCompat secondSwitch,
            @NonNull TextView detailText, @NonNull View dividerView, @NonNull TextView hintText,
            @NonNull ConstraintLayout rowLayout, @NonNull TextView titleText,
            @NonNull TextView summaryText, @NonNull TextView valueText) {
        this.rootView = rootView;
        this.actionButton = actionButton;
        this.firstSwitchRow = firstSwitchRow;
        this.firstSwitch = firstSwitch;
        this.secondSwitchRow = secondSwitchRow;
        this.secondSwitch = secondSwitch;
        this.detailText = detailText;
        this.dividerView = dividerView;
        this.hintText = hintText;
        this.rowLayout = rowLayout;
        this.titleText = titleText;
        this.summaryText = summaryText;
        this.valueText = valueText;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static SettingsRowBinding2 bind(@NonNull View rootView) {
        // Each required child is looked up in turn; the first missing one is reported by name.
        int id;
        missingId: {
            id = ResourceIds.settings_title_text;
            TextView titleText = ViewBindings.findChildViewById(rootView, id);
            if (titleText == null) {
                break missingId;
            }

            // The root cast sits after the first lookup. A missing title is therefore reported
            // through the NullPointerException path even if the root has the wrong type, and only
            // once the title is found does a non-ConstraintLayout root raise ClassCastException.
            ConstraintLayout rowLayout = (ConstraintLayout) rootView;

            id = ResourceIds.settings_action_button;
            Button actionButton = ViewBindings.findChildViewById(rootView, id);
            if (actionButton == null) {
                break missingId;
            }

            id = ResourceIds.settings_summary_text;
            TextView summaryText = ViewBindings.findChildViewById(rootView, id);
            if (summaryText == null) {
                break missingId;
            }

            id = ResourceIds.settings_value_text;
            TextView valueText = ViewBindings.findChildViewById(rootView, id);
            if (valueText == null) {
                break missingId;
            }

            id = ResourceIds.settings_detail_text;
            TextView detailText = ViewBindings.findChildViewById(rootView, id);
            if (detailText == null) {
                break missingId;
            }

            id = ResourceIds.settings_hint_text;
            TextView hintText = ViewBindings.findChildViewById(rootView, id);
            if (hintText == null) {
                break missingId;
            }

            id = ResourceIds.settings_first_switch_row;
            // The two switch rows are looked up before the switches themselves. When a row and its
            // switch are both absent, the row's id is the one reported.
            ConstraintLayout firstSwitchRow = ViewBindings.findChildViewById(rootView, id);
            if (firstSwitchRow == null) {
                break missingId;
            }

            id = ResourceIds.settings_second_switch_row;
            ConstraintLayout secondSwitchRow = ViewBindings.findChildViewById(rootView, id);
            if (secondSwitchRow == null) {
                break missingId;
            }

            id = ResourceIds.settings_first_switch;
            SwitchCompat firstSwitch = ViewBindings.findChildViewById(rootView, id);
            if (firstSwitch == null) {
                break missingId;
            }

            id = ResourceIds.settings_second_switch;
            SwitchCompat secondSwitch = ViewBindings.findChildViewById(rootView, id);
            if (secondSwitch == null) {
                break missingId;
            }

            id = ResourceIds.settings_divider;
            View dividerView = ViewBindings.findChildViewById(rootView, id);
            if (dividerView == null) {
                break missingId;
            }

            // rootView is cast again here, and this cannot fail once the cast for rowLayout above
            // has passed.
            return new SettingsRowBinding2((ConstraintLayout) rootView, actionButton, firstSwitchRow,
                    firstSwitch, secondSwitchRow, secondSwitch, detailText, dividerView, hintText,
                    rowLayout, titleText, summaryText, valueText);
        }
        // getResourceName throws Resources.NotFoundException if id is not defined in these
        // resources, which would replace the intended message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
