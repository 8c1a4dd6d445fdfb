/*
 * Lists the user's reminders and warns when notification permission is missing, with a button into
 * this app's system settings page. The list arrives through the activity-scoped
 * ManageRemindersViewModel's LiveData, observed for the view's lifetime. onResume rechecks the
 * permission and reloads the list each time the screen returns to the foreground, so a permission
 * granted in settings shows on return.
 */
package com.evdabex.aliveecg.kardiav2.ui.profile;

import app.util2.ClickListener;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import analytics.Permissions;

import app.adapters.ReminderListAdapter;

import com.evdabex.aliveecg.StringResources;
import com.evdabex.aliveecg.kardiav2.model.profile.ReminderListItem;
import com.evdabex.aliveecg.kardiav2.viewmodel.ManageRemindersViewModel;
import com.evdabex.aliveecg.ResourceIds;
import com.evdabex.aliveecg.LayoutIds2;

import java.util.List;

public class ManageRemindersFragment extends Fragment {

    private ManageRemindersViewModel viewModel;
    /**
     * The permission-warning view, visible only while notification permission is missing.
     */
    private View emptyView;
    RecyclerView reminderList;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        final View view = inflater.inflate(LayoutIds2.manageRemindersFragment, container, false);

        reminderList = view.findViewById(ResourceIds.reminderList);

        TextView header = view.findViewById(ResourceIds.headerTitle);
        TextView summary = view.findViewById(ResourceIds.headerSubtitle);
        Button settings = view.findViewById(ResourceIds.settingsButton);

        settings.setText(getString(StringResources.openSettings));
        settings.setVisibility(View.VISIBLE);

        header.setText(getString(StringResources.manageRemindersTitle));
        summary.setText(getString(StringResources.manageRemindersSubtitle));

        emptyView = view.findViewById(ResourceIds.permissionWarning);

        // Also run here so the warning is correct on first display.
        updateEmptyView();

        view.findViewById(ResourceIds.backButton).setOnClickListener(new ClickListener() {
            @Override
            public void doClick(View v) {
                requireActivity().finish(); // back button pressed
            }
        });

        settings.setOnClickListener(new ClickListener() {
            @Override
            public void doClick(View v) {
                // Opens the system's app-details settings page, addressed by a "package" URI built
                // from this app's package name.
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                Uri uri = Uri.fromParts("package", requireActivity().getPackageName(), null);
                intent.setData(uri);
                startActivity(intent);
            }
        });

        viewModel = new ViewModelProvider(requireActivity()).get(ManageRemindersViewModel.class);

        // Tied to the view's lifecycle owner so updates stop once the view is destroyed.
        viewModel.getReminders().observe(getViewLifecycleOwner(), this::showReminders);

        return view;
    }


    @Override
    public void onResume() {
        super.onResume();
        updateEmptyView();
        // The reload result reaches showReminders through the observer set in onCreateView.
        viewModel.loadReminders();
    }

    private void updateEmptyView() {
        if (Permissions.hasNotificationPermission(requireContext())) {
            emptyView.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    private void showReminders(List<ReminderListItem> reminders) {

        // Each emission gets a fresh adapter and layout manager rather than updating the old
        // adapter.
        ReminderListAdapter adapter = new ReminderListAdapter(reminders);
        reminderList.setLayoutManager(new LinearLayoutManager(requireContext()));
        reminderList.setNestedScrollingEnabled(false);
        reminderList.setHasFixedSize(false);
        reminderList.setAdapter(adapter);
    }

}
