/*
 * Base fragment that inflates the action layout, binds its title, icon, bottom text and button,
 * and sends button clicks to the subclass's onAction; getViewModel gives subclasses the monitor
 * view model shared by the hosting activity.
 */
package com.evdabex.ecg.record;

import app.res.Ids;
import res.Layouts;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

public abstract class BaseActionFragment extends Fragment {
    TextView titleText;
    ImageView iconView;
    TextView bottomText;
    Button actionButton;

    abstract void onAction();

    private void onActionClicked(View v) {
        onAction();
    }

    /**
     * The provider is scoped to the activity, so every fragment in that activity gets the same
     * view model instance; requireActivity throws IllegalStateException if the fragment is not
     * attached.
     */
    protected EcgMonitorViewModel getViewModel() {
        ViewModelProvider provider = new ViewModelProvider(requireActivity());
        return provider.get(EcgMonitorViewModel.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(Layouts.actionFragment, container, false);
        titleText = (TextView) view.findViewById(Ids.title);
        iconView = (ImageView) view.findViewById(Ids.icon);
        bottomText = (TextView) view.findViewById(Ids.bottomText);
        actionButton = (Button) view.findViewById(Ids.action);
        actionButton.setOnClickListener(this::onActionClicked);
        return view;
    }
}
