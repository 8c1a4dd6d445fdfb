/*
 * Connects a record screen view to a presenter built on a view model scoped to the given activity.
 * attach creates a new presenter for each view it is given. detach drops the view and detaches and
 * releases the presenter, so a later attach starts fresh.
 */
package com.evdabex.ecg.record;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.ViewModelProvider;

public class EcgMonitorController {
    private RecordEventListener view;
    private RecordScreenPresenter presenter;
    private EcgMonitorViewModel viewModel;
    private LifecycleOwner lifecycleOwner;

    public EcgMonitorController(AppCompatActivity owner, LifecycleOwner lifecycleOwner) {
        // ViewModelProvider returns the same EcgMonitorViewModel for this activity to every
        // presenter created here.
        viewModel = new ViewModelProvider(owner).get(EcgMonitorViewModel.class);
        this.lifecycleOwner = lifecycleOwner;
    }

    public void detach() {
        view = null;
        if (presenter != null) {
            presenter.detach();
            presenter = null;
        }
    }

    public void attach(RecordEventListener view) {
        this.view = view;
        presenter = new RecordScreenPresenter(this.viewModel, this.lifecycleOwner);
        presenter.attach(view);
    }
}
