/*
 * Shows one local reminder read-only, with a switch to enable or disable it and a button into edit
 * mode. The title, icon resource id, time text and days text come straight from the intent extras.
 * The switch state comes from the activity-scoped BasicReminderViewModel, which the
 * "local_reminder" extra points at the right reminder.
 */
package com.evdabex.aliveecg.kardiav2.ui.profile;

import app.util2.ClickListener;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import app.reminder.ReminderType;

import com.evdabex.aliveecg.AliveECGApp;
import com.evdabex.aliveecg.kardiav2.viewmodel.BasicReminderViewModel;
import com.evdabex.aliveecg.ResourceIds;
import com.evdabex.aliveecg.LayoutIds2;

public class BasicReminderFragment extends Fragment {


    TextView titleView;

    ImageView iconView;

    TextView timeView;

    SwitchCompat enabledSwitch;

    TextView daysView;

    Button editButton;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        final View view = inflater.inflate(LayoutIds2.basicReminderFragment, container, false);

        titleView = view.findViewById(ResourceIds.reminderTitle);
        iconView = view.findViewById(ResourceIds.reminderIcon);
        timeView = view.findViewById(ResourceIds.reminderTime);
        enabledSwitch = view.findViewById(ResourceIds.reminderSwitch);
        daysView = view.findViewById(ResourceIds.reminderDays);
        editButton = view.findViewById(ResourceIds.editButton);

        view.findViewById(ResourceIds.backButton).setOnClickListener(new ClickListener() {
            @Override
            public void doClick(View v) {
                requireActivity().finish();
            }
        });

        Bundle extras = requireActivity().getIntent().getExtras();

        BasicReminderViewModel viewModel = new ViewModelProvider(requireActivity()).get(BasicReminderViewModel.class);
        viewModel.setReminder(ReminderType.valueOf(extras.getString("local_reminder")));

        // The time and days labels show preformatted extras strings, not values read from the view
        // model.
        titleView.setText(extras.getString("key_title"));
        // "key_icon" must hold a drawable resource id, which is resolved through the application
        // context.
        iconView.setImageDrawable(ContextCompat.getDrawable(AliveECGApp.getAppContext(), extras.getInt("key_icon")));
        timeView.setText(extras.getString("key_time"));
        daysView.setText(extras.getString("key_days"));

        // The switch state is set before its listener is attached, so showing it does not save
        // anything; each later toggle saves at once with the new value.
        enabledSwitch.setChecked(viewModel.isEnabled());
        enabledSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                viewModel.saveReminder(isChecked);
            }
        });

        // The host must be a BasicReminderActivity, because the click casts getActivity() to it.
        editButton.setOnClickListener(new ClickListener() {
            @Override
            public void doClick(View v) {
                ((BasicReminderActivity) getActivity()).enterEditMode();
            }
        });

        return view;
    }

}
