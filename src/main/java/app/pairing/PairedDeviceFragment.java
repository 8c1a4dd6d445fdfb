/*
 * A step showing an already paired device in a layout chosen by the caller. newInstance packs the
 * layout id and the device into arguments; onCreate reads the device back and onCreateView
 * inflates the given layout. The primary button, labelled unpair, closes the dialog and hands the
 * device to the host activity's callback.
 */
package app.pairing;

import app.util2.ClickListener;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evdabex.aliveecg.BloodPressureEntryFragment;
import com.evdabex.aliveecg.StringResources;
import com.evdabex.data.models.bluetooth.IxdadexDeviceEntry;

public class PairedDeviceFragment extends PairingDialogFragment.StepFragment {
    private BloodPressureEntryFragment.Callback listener;
    private IxdadexDeviceEntry device;

    /**
     * The keys written here must match those read in onCreate and onCreateView; a mismatch yields
     * 0 for the layout or a null device.
     */
    public static PairedDeviceFragment newInstance(int layoutResId, IxdadexDeviceEntry pairedDevice) {
        Bundle args = new Bundle();
        args.putInt("layout resid", layoutResId);
        args.putParcelable("paired device", pairedDevice);
        PairedDeviceFragment result = new PairedDeviceFragment();
        result.setArguments(args);
        return result;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The hosting activity must implement Callback, otherwise attaching throws
        // ClassCastException.
        listener = (BloodPressureEntryFragment.Callback) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A fragment made with the no-argument constructor has no arguments and fails here, at
        // creation, rather than later when inflating.
        if (getArguments() == null) {
            throw new IllegalArgumentException("No Arguments.  Use #createWithLayout");
        }

        device = (IxdadexDeviceEntry) getArguments().getParcelable("paired device");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout id comes from arguments, which the framework keeps across recreation, so the
        // same layout is restored.
        return inflater.inflate(getArguments().getInt("layout resid"), container, false);
    }

    /**
     * Secondary is untouched; when reached through showStep it stays hidden after the reset.
     */
    @Override
    public void configureButtons(final PairingDialogFragment dialog, TextView primaryText, TextView secondaryText) {
        primaryText.setVisibility(View.VISIBLE);
        primaryText.setOnClickListener(new ClickListener() {
            @Override
            public void doClick(View v) {
                // Dismissal comes first; the listener and device are fields, so they remain usable
                // for the callback after the dialog goes away.
                dialog.dismiss();
                listener.onIxdadexDeviceSelected(device);
            }
        });
        primaryText.setText(StringResources.unpairLabel);
    }
}
