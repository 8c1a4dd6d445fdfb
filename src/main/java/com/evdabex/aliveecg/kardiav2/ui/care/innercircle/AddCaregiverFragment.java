/*
 * Collects a new caregiver's name and email. Each edit is written into a CaregiverViewModel that
 * is shared with the hosting activity, and errors are shown under each field. The view model's
 * email-validity LiveData drives the errors. When it reports an invalid address, the fragment
 * re-checks the format locally to choose between a format error and a rejected-address error, and
 * it also re-checks the name. Text watchers added in onStart clear a field's error as the user
 * types and push the current text into the view model after each change.
 */
package com.evdabex.aliveecg.kardiav2.ui.care.innercircle;

import app.util2.ClickListener;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.evdabex.aliveecg.StringResources;
import com.evdabex.aliveecg.kardiav2.viewmodel.CaregiverViewModel;
import com.evdabex.aliveecg.ResourceIds;
import com.evdabex.aliveecg.LayoutIds2;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

public class AddCaregiverFragment extends Fragment {

    private CaregiverViewModel viewModel;
    private TextInputLayout nameLayout;
    private TextInputLayout emailLayout;
    private TextInputEditText nameInput;
    private TextInputEditText emailInput;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(LayoutIds2.fragmentAddCaregiver, container, false);

        nameLayout = rootView.findViewById(ResourceIds.caregiverNameLayout);
        emailLayout = rootView.findViewById(ResourceIds.caregiverEmailLayout);
        nameInput = rootView.findViewById(ResourceIds.caregiverNameInput);
        emailInput = rootView.findViewById(ResourceIds.caregiverEmailInput);
        View backButton = rootView.findViewById(ResourceIds.backArrow);
        backButton.setOnClickListener(new ClickListener() {
            @Override
            public void doClick(View v) {
                requireActivity().finish();
            }
        });

        // Scoped to the activity, so other fragments in the same activity read and write the same
        // name and email.
        viewModel = new ViewModelProvider(requireActivity()).get(CaregiverViewModel.class);
        // Bound to the view lifecycle, so the observer stops when the view is destroyed and never
        // touches stale layouts.
        viewModel.getEmailValid().observe(getViewLifecycleOwner(), this::updateEmailError);

        return rootView;
    }

    /**
     * The Boolean is unboxed by the test, so the LiveData must not emit null. A false value never
     * clears the error. If the format fails, validateEmail has already set the invalid-format
     * message; if the format passes, the rejected message replaces it.
     */
    private void updateEmailError(Boolean validEmail) {
        if (validEmail) {
            emailLayout.setError(null);
        } else if (validateEmail()) {
            // The format is valid, but the address was not accepted
            emailLayout.setError(getString(StringResources.caregiverEmailRejected));
        }
        // Runs on every emission, so a name error can appear at the same time as an email result.
        validateName();
    }

    private boolean validateEmail() {
        // An empty field fails before the matcher runs. Otherwise the whole text must match the
        // platform email pattern; for example, "user@" fails.
        boolean validEmail = !TextUtils.isEmpty(emailInput.getText()) && Patterns.EMAIL_ADDRESS.matcher(emailInput.getText()).matches();
        if (validEmail) {
            emailLayout.setError(null);
        } else {
            emailLayout.setError(getString(StringResources.caregiverEmailInvalid));
        }
        return validEmail;
    }

    private boolean validateName() {
        // Null text counts as a missing name.
        if (nameInput.getText() == null) {
            nameLayout.setError(getString(StringResources.caregiverNameRequired));
            return false;
        }
        // Trims before testing, so a name of only spaces such as "   " still shows the
        // required-name error.
        boolean hasName = !TextUtils.isEmpty(String.valueOf(nameInput.getText()).trim());
        if (hasName) {
            nameLayout.setError(null);
        } else {
            nameLayout.setError(getString(StringResources.caregiverNameRequired));
        }
        return hasName;
    }

    @Override
    public void onStart() {
        super.onStart();
        nameInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Clears the error on the first keystroke so an old message does not sit over new
                // input.
                nameLayout.setError(null);
            }

            public void afterTextChanged(Editable editable) {
                // An empty editable is stored as "" rather than passed through.
                viewModel.setName(TextUtils.isEmpty(editable) ? "" : editable.toString());
            }
        });

        emailInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                emailLayout.setError(null);
            }

            public void afterTextChanged(Editable editable) {
                viewModel.setEmail(TextUtils.isEmpty(editable) ? "" : editable.toString());
            }
        });
    }
}
