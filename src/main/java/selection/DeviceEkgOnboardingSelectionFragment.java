package selection;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.evdabex.onboarding.EkgDeviceOnboardingViewModel;

import app.util2.ClickListener;
import device.DeviceType;

/**
 * The device choice of the EKG onboarding: one button for each device the profile supports. A tap
 * hands the device to the activity's view model, which moves the onboarding to its next step.
 */
public class DeviceEkgOnboardingSelectionFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        EkgDeviceOnboardingViewModel viewModel =
                new ViewModelProvider(requireActivity()).get(EkgDeviceOnboardingViewModel.class);
        LinearLayout deviceList = new LinearLayout(requireContext());
        deviceList.setOrientation(LinearLayout.VERTICAL);
        for (DeviceType device : viewModel.getSupportedDevices()) {
            Button button = new Button(requireContext());
            button.setText(device.getName());
            button.setOnClickListener(new ClickListener() {
                @Override
                public void doClick(View v) {
                    viewModel.selectDevice(device);
                }
            });
            deviceList.addView(button);
        }
        return deviceList;
    }
}
