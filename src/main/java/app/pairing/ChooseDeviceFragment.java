/*
 * A step screen of the pairing dialog with three buttons of its own. Pair swaps the tips step into
 * the shared container, skip reports cancellation to the host activity's callback, and the website
 * button opens a web page through a view intent. The callback is captured in onAttach, so the
 * click handlers rely on the fragment having been attached first.
 */
package app.pairing;

import app.util2.ClickListener;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentTransaction;

import com.evdabex.aliveecg.BloodPressureEntryFragment;
import com.evdabex.aliveecg.LayoutIds2;
import com.evdabex.aliveecg.ResourceIds;

/**
 * No configureButtons override, so the dialog's shared buttons get the StepFragment default:
 * primary hidden, secondary set to dismiss.
 */
public class ChooseDeviceFragment extends PairingDialogFragment.StepFragment {
    private BloodPressureEntryFragment.Callback listener;
    View pairButton;
    View skipButton;
    View websiteButton;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The hosting activity must implement Callback, otherwise attaching throws
        // ClassCastException.
        listener = (BloodPressureEntryFragment.Callback) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(LayoutIds2.layoutChooseDevice, container, false);

        pairButton = v.findViewById(ResourceIds.pairButtonId);
        skipButton = v.findViewById(ResourceIds.skipButtonId);
        websiteButton = v.findViewById(ResourceIds.websiteButtonId);

        pairButton.setOnClickListener(new ClickListener() {
            @Override
            public void doClick(View v) {
                // The parent fragment manager of a child step is the dialog's child manager, so
                // this entry lands on the same back stack the dialog's back press pops.
                FragmentTransaction transaction = getParentFragmentManager().beginTransaction();
                PairingDialogFragment.applyFadeTransition(transaction);
                transaction.replace(PairingDialogFragment.containerId, new TipsFragment());
                // Because the transaction is on the back stack, back press from tips returns here
                // instead of closing.
                transaction.addToBackStack(null);
                transaction.commit();
            }
        });

        skipButton.setOnClickListener(new ClickListener() {
            @Override
            public void doClick(View v) {
                listener.onMeasurementCancelled();
            }
        });

        websiteButton.setOnClickListener(new ClickListener() {
            @Override
            public void doClick(View v) {
                // ACTION_VIEW with an https URI lets the system pick a browser; startActivity
                // throws ActivityNotFoundException if nothing can handle it.
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("https://omronhealthcare.com/blood-pressure/"));
                startActivity(intent);
            }
        });

        return v;
    }
}
