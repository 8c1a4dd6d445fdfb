/*
 * Same pattern as the action fragment but over the record layout, which adds a subtitle and treats
 * the action control as a plain TextView; clicks on it call the subclass's onAction.
 */
package com.evdabex.ecg.record;

import app.res.Ids;
import res.Layouts;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

public abstract class BaseRecordFragment extends Fragment {
    TextView titleText;
    TextView subtitleText;
    ImageView iconView;
    TextView bottomText;
    TextView actionButton;

    abstract void onAction();

    private void onActionClicked(View v) {
        onAction();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(Layouts.recordFragment, container, false);
        titleText = (TextView) view.findViewById(Ids.title);
        subtitleText = (TextView) view.findViewById(Ids.subtitle);
        iconView = (ImageView) view.findViewById(Ids.icon);
        bottomText = (TextView) view.findViewById(Ids.bottomText);
        // The cast is to TextView, so the layout may use a Button or any other TextView subclass
        // for this id; if the id is missing, the next line throws NullPointerException.
        actionButton = (TextView) view.findViewById(Ids.action);
        actionButton.setOnClickListener(this::onActionClicked);
        return view;
    }

    protected EcgMonitorViewModel getViewModel() {
        // getActivity returns null while the fragment is detached, so call this only while it is
        // attached.
        ViewModelProvider provider = new ViewModelProvider(getActivity());
        return provider.get(EcgMonitorViewModel.class);
    }
}
