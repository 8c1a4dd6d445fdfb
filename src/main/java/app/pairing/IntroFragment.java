/*
 * The first step of the dialog. It inflates a static layout and sets up the dialog's two shared
 * buttons: primary moves to the device-choice step and secondary dismisses the dialog.
 */
package app.pairing;

import app.util2.ClickListener;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;

import com.evdabex.aliveecg.LayoutIds2;
import com.evdabex.aliveecg.StringResources;

public class IntroFragment extends PairingDialogFragment.StepFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(LayoutIds2.layoutIntro, container, false);

        return v;
    }

    /**
     * Runs from showStep after both buttons were cleared and hidden, so only what is set here
     * shows.
     */
    @Override
    public void configureButtons(final PairingDialogFragment dialog, TextView primaryText, TextView secondaryText) {
        primaryText.setVisibility(View.VISIBLE);
        primaryText.setText(StringResources.pairNowLabel);
        primaryText.setOnClickListener(new ClickListener() {
            @Override
            public void doClick(View v) {
                // Uses the dialog's child manager, the same back stack the steps and the dialog's
                // back handling share.
                FragmentTransaction transaction = dialog.getChildFragmentManager().beginTransaction();
                PairingDialogFragment.applyFadeTransition(transaction);
                // The named entry raises the back-stack count above one, so back press from device
                // choice pops back to intro rather than closing.
                transaction.replace(PairingDialogFragment.containerId, new ChooseDeviceFragment()).addToBackStack("pair prompt");
                transaction.commit();
            }
        });

        secondaryText.setVisibility(View.VISIBLE);
        secondaryText.setText(StringResources.dismissLabel);
        secondaryText.setOnClickListener(new ClickListener() {
            @Override
            public void doClick(View v) {
                dialog.dismiss();
            }
        });

    }
}
