package com.evdabex.ecg.record;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

/**
 * Base of the record screen's fragments: the record component injects the recording session, and
 * the monitor view model is shared by the host activity.
 */
public abstract class PrefsFragment extends Fragment {
    EcgSession session;

    protected EcgMonitorViewModel getMonitorViewModel() {
        return new ViewModelProvider(requireActivity()).get(EcgMonitorViewModel.class);
    }
}
