package medication.reminders;

import android.view.ViewGroup;
import android.widget.CompoundButton;

import java.util.List;

public final class ReminderCheckedListener implements CompoundButton.OnCheckedChangeListener {
    public final DrugRemindersFragment fragment;
    public final DrugRemindersFragment.DrugData data;
    public final String period;
    public final ViewGroup container;
    public final List drugs;

    public ReminderCheckedListener(DrugRemindersFragment fragment, DrugRemindersFragment.DrugData data, String period, ViewGroup container, List drugs) {
        this.fragment = fragment;
        this.data = data;
        this.period = period;
        this.container = container;
        this.drugs = drugs;
    }

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        DrugRemindersFragment.onReminderChecked(this.fragment, this.data, this.period, this.container, this.drugs, buttonView, isChecked);
    }
}
