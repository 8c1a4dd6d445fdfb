/*
 * Screen listing care plan tasks in a RecyclerView. It shares three activity-scoped view models
 * with the adapter and pushes each loaded task list into the adapter through updateTasks. It opens
 * CarePlanAddSheet whenever carePlanEnabled turns true. Every onResume reloads care plan and daily
 * tasks, so changes made elsewhere, such as in the activity the add sheet starts, show up when the
 * user returns.
 */
package app.careplan.ui;

import app.adapters.CarePlanAdapter;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evdabex.aliveecg.kardiav2.MainActivityViewModel;
import com.evdabex.aliveecg.kardiav2.viewmodel.CarePlanTasksViewModel;
import com.evdabex.aliveecg.kardiav2.viewmodel.CarePlanViewModel;
import com.evdabex.aliveecg.LayoutIds2;
import com.evdabex.aliveecg.ResourceIds;
import com.evdabex.data.models.CarePlanTask;

import java.util.List;

public class CarePlanListFragment extends Fragment {

    private CarePlanAdapter adapter;
    private CarePlanTasksViewModel tasksViewModel;
    private CarePlanViewModel planViewModel;

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        View inflate = layoutInflater.inflate(LayoutIds2.carePlanListFragment, viewGroup, false);
        // Scoped to the activity, so sheets and other fragments that ask the same provider get
        // these same instances and their state.
        MainActivityViewModel mainViewModel = new ViewModelProvider(this.requireActivity()).get(MainActivityViewModel.class);
        planViewModel = new ViewModelProvider(this.requireActivity()).get(CarePlanViewModel.class);
        tasksViewModel = new ViewModelProvider(this.requireActivity()).get(CarePlanTasksViewModel.class);
        tasksViewModel.getCarePlanTasks().observe(this.getViewLifecycleOwner(),
                tasks -> updateTasks(tasks));

        planViewModel.carePlanEnabled.observe(this.getViewLifecycleOwner(),
                enabled -> showAddSheetIfRequested(enabled));
        RecyclerView carePlanRecyclerView = inflate.findViewById(ResourceIds.carePlanRecyclerView);
        carePlanRecyclerView.setLayoutManager(new LinearLayoutManager(requireContext()));
        adapter = new CarePlanAdapter(mainViewModel, planViewModel, tasksViewModel);
        carePlanRecyclerView.setAdapter(adapter);

        return inflate;
    }

    /**
     * Treats carePlanEnabled as a one-shot request. After showing the sheet it writes false back,
     * so when the observer fires again with the stored value, for example when the view is
     * recreated, a second sheet does not open.
     */
    private void showAddSheetIfRequested(Boolean enabled) {
        if (enabled) {
            CarePlanAddSheet sheet = new CarePlanAddSheet();
            sheet.show(CarePlanListFragment.this.getChildFragmentManager(), sheet.getTag());
            planViewModel.carePlanEnabled.setValue(false);
        }
    }

    /**
     * The null check covers task lists that arrive before the adapter is created.
     */
    private void updateTasks(List<CarePlanTask> items) {
        if (adapter != null) {
            adapter.onTasksLoaded(items);
        }
    }

    private void refreshAdapter() {
        if (adapter != null) adapter.removeKardiaCareItem();
    }

    @Override
    public void onResume() {
        super.onResume();
        tasksViewModel.loadCarePlanTasks(false);
        tasksViewModel.loadDailyTasks();
        refreshAdapter();
    }
}
