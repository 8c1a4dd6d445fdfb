/*
 * Inflates the second care-plan page, with attachToRoot false because the fragment manager places
 * the returned view. The layout's close button ends the whole walkthrough by finishing the
 * activity rather than going back one page.
 */
package com.evdabex.aliveecg.kardiav2.ui.learnmore;

import app.util2.ClickListener;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import app.attrs.ViewIds;
import com.evdabex.aliveecg.LayoutIds;

public class CarePlanLearnMoreFragmentPage2 extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(LayoutIds.carePlanPage2, container, false);
        View closeKey = view.findViewById(ViewIds.closeButton);
        closeKey.setOnClickListener(new ClickListener() {
            @Override
            public void doClick(View view) {
                // Finishes the host activity rather than popping the back stack. requireActivity
                // throws IllegalStateException if the fragment is already detached.
                requireActivity().finish();
            }
        });
        return view;
    }
}
