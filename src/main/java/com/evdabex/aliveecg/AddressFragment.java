/*
 * Shows a dialog form for a mailing address, prefilled from the saved user profile, and takes it
 * through three server calls in order. Submitting copies the form into mailingAddress and posts it
 * for verification. applyVerification then replaces mailingAddress with the server's reply, shows
 * a summary, and enables or disables the save button according to the verification result. Save
 * sends a copy marked as verified, stores mailingAddress in the profile, and calls
 * requestReportPrompt, whose success path may show a prompt dialog and then notifies the listener
 * and dismisses. Every network callback goes through MainThreadCallback, and all of them share the
 * mailingAddress field and one progress dialog.
 */
package com.evdabex.aliveecg;

import app.attrs.ViewIds;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import app.util2.ClickListener;
import app.util2.MainThreadCallback;
import app.webapp.WebAppService;

import com.evdabex.aliveecg.UserProfile.MailingAddress;
import com.evdabex.sync.ServerUrls;

import json.JsonNavigator;
import json.JsonWriter;

import logging.Logger2;

import java.io.IOException;
import java.util.Arrays;

import com.evdabex.telekardia.utils.AppUtils;

import okhttp3.Call;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class AddressFragment extends DialogFragment {

    /**
     * Host callback set in onAttach and cleared in onDetach; it can be null, so
     * notifyListenerAndDismiss checks it before calling it.
     */
    private AddressListener listener;
    private View formPanel;
    private TextView streetField;
    private TextView streetSuffixField;
    private TextView line2Field;
    private TextView cityField;
    private TextView postalCodeField;
    private TextView zipField;
    private Spinner stateSpinner;
    /**
     * Shown when the verification request fails, and hidden again at the start of the next submit.
     */
    private TextView warningView;
    private View submitButton;

    private View resultPanel;
    private View confirmButton;
    /**
     * Holds the multi-line address text that applyVerification builds from the server's reply.
     */
    private TextView summaryText;
    private TextView errorText;
    private View saveButton;

    /**
     * Created lazily by showProgress and then reused for every later request, so only one progress
     * dialog exists per fragment.
     */
    private ProgressDialog progressDialog;
    /**
     * Working copy of the address. The submit handler writes form values into it,
     * applyVerification replaces it with the server's reply, the save step stores it in the
     * profile, and the listener finally receives it.
     */
    private MailingAddress mailingAddress;

    /**
     * Argument key. When the fragment's arguments hold true under it, a successful report prompt
     * shows the prompt dialog instead of closing at once.
     */
    public static String showDialogKey = "show report dialog";

    /**
     * One watcher is shared by five form fields. After any edit it recomputes the submit button's
     * enabled state from isFormComplete, so submit stays disabled until every checked field has
     * non-blank text.
     */
    private final TextWatcher addressWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(final Editable s) {
            submitButton.setEnabled(isFormComplete());
        }
    };

    /**
     * Called with this fragment and its final address once the save and report-prompt steps have
     * both succeeded.
     */
    public interface AddressListener {
        void onAddressSaved(AddressFragment fragment, MailingAddress newAddress);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The listener comes from the attaching context through AppUtils and may be null; later
        // code tolerates that.
        listener = AppUtils.getListener(context, AddressListener.class);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_FRAME, StyleResources.dialogTheme);
    }

    @Override
    public View onCreateView(final LayoutInflater 		inflater,
                             final ViewGroup 		container,
                             final Bundle 			savedInstanceState)
    {
        inflater.getContext();
        // The pan mode is set on the host activity's window, not only on this dialog. The window
        // therefore pans to keep the focused field above the soft keyboard.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        // The saved address is copied rather than shared. Form edits and verification replies
        // therefore leave the stored profile unchanged until the save step writes it back. Without
        // a saved address, an empty one is used.
        UserProfile myProfile = new UserProfile().load2();
        if(myProfile.mailingAddress != null) {
            mailingAddress = new MailingAddress(myProfile.mailingAddress);
        } else {
            mailingAddress = new MailingAddress();
        }


        View rootView = 						inflater.inflate(LayoutIds.layoutAddressForm, container, false);
        formPanel = 							rootView.findViewById(ViewIds.formPanel);
        streetField = 				(TextView) 	rootView.findViewById(ViewIds.streetField);
        streetSuffixField = 				(TextView) 	rootView.findViewById(ViewIds.streetSuffixField);
        line2Field = 				(TextView) 	rootView.findViewById(ViewIds.line2Field);
        cityField = 							(TextView) 	rootView.findViewById(ViewIds.cityField);
        postalCodeField = 				(TextView) 	rootView.findViewById(ViewIds.postalCodeField);
        zipField = 							(TextView) 	rootView.findViewById(ViewIds.zipField);
        stateSpinner =        (Spinner)  rootView.findViewById(ViewIds.stateSpinner);
        warningView =              (TextView)    rootView.findViewById(ViewIds.warningView);
        submitButton =          					    rootView.findViewById(ViewIds.submitButton);
        confirmButton =         					    rootView.findViewById(ViewIds.confirmButton);

        resultPanel =                             rootView.findViewById(ViewIds.resultPanel);
        summaryText =              (TextView)    rootView.findViewById(ViewIds.summaryText);
        errorText = 							(TextView) 	rootView.findViewById(ViewIds.errorText);
        saveButton = 							rootView.findViewById(ViewIds.saveButton);

        // Re-check the required fields on every edit.
        streetField.addTextChangedListener(addressWatcher);
        streetSuffixField.addTextChangedListener(addressWatcher);
        line2Field.addTextChangedListener(addressWatcher);
        postalCodeField.addTextChangedListener(addressWatcher);
        // cityField gets no watcher, which matches isFormComplete, since that method does not
        // check it either.
        zipField.addTextChangedListener(addressWatcher);

        // The spinner lists AppUtils.states in array order. The submit handler and populateFields
        // both map between spinner position and array index directly.
        final ArrayAdapter<String> adapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_item, AppUtils.states);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        stateSpinner.setAdapter(adapter);
        stateSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                Logger2.d("onItemSelected() state: %s", adapter.getItem(position));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        submitButton.setOnClickListener(new ClickListener() {
            @Override
            public void doClick(View view) {
                Logger2.d("onClick() submit address");

                CharSequence streetText =           getStreetField(AddressFragment.this).getText();
                CharSequence streetSuffixText =     getStreetSuffixField(AddressFragment.this).getText();

                // The name is the street text, a space, then the suffix text; for example, "12"
                // and "Main" give "12 Main". trim drops the trailing space when only the street
                // part is filled in.
                StringBuilder names = new StringBuilder();
                if(streetText != null) {
                    names.append(streetText);
                    names.append(" ");
                }
                if(streetSuffixText != null) {
                    names.append(streetSuffixText);
                }

                if(names.length() > 0) {
                    getMailingAddress(AddressFragment.this).name = names.toString().trim();
                }
                // Fields are copied with this fixed pairing: postalCodeField into city, line2Field
                // into primaryLine, and cityField into secondaryLine. populateFields uses the same
                // pairing in reverse, so a saved address reloads into the same boxes.
                getMailingAddress(AddressFragment.this).city = getPostalCodeField(AddressFragment.this).getText().toString().trim();
                getMailingAddress(AddressFragment.this).primaryLine = getLine2Field(AddressFragment.this).getText().toString().trim();
                getMailingAddress(AddressFragment.this).secondaryLine = getCityField(AddressFragment.this).getText().toString().trim();
                // The state is the AppUtils.states entry at the spinner's selected position.
                getMailingAddress(AddressFragment.this).state = AppUtils.states[getStateSpinner(AddressFragment.this).getSelectedItemPosition()];
                getMailingAddress(AddressFragment.this).zipCode = getZipField(AddressFragment.this).getText().toString().trim();

                String addressJson = AliveECGApp.getGson().toJson(getMailingAddress(AddressFragment.this));
                // Clears a warning left by an earlier failed attempt before the retry starts.
                if(getWarningView(AddressFragment.this).getVisibility() == View.VISIBLE) {
                    getWarningView(AddressFragment.this).setVisibility(View.INVISIBLE);
                }

                showProgress();


                // Posts the address JSON for verification. The reply body is parsed by
                // applyVerification as a full MailingAddress plus a verification string.
                Request request = new Request.Builder()
                        .url(ServerUrls.getBaseUrl() + "/verify_address")
                        .addHeader("Authorization", "RestController.autoAuthtoken")
                        .post(RequestBody.create(MediaType.parse("application/json"), addressJson))
                        .build();
                WebAppService.getInstance().httpClient().newCall(request).enqueue(new MainThreadCallback() {
                    @Override
                    public void onSuccess(Call call, final Response resp, String json) throws IOException {
                        Logger2.d("Submitted address for verification.  Resp %s", json);

                        hideProgressDialog();

                        applyVerification(json);
                    }

                    @Override
                    public void onError(Call call, IOException ex, String errorBody) {
                        hideProgressDialog();
                        Logger2.i(ex, "Could not update address");
                        getWarningView(AddressFragment.this).setVisibility(View.VISIBLE);
                    }
                });
            }
        });


        // Returns from the result panel to the form. The form panel plays the enter animation and
        // the result panel its exit animation. The result panel is set GONE only when that
        // animation ends, so it stays visible while it animates out.
        final View.OnClickListener confirmListener = new ClickListener() {
            @Override
            public void doClick(View v) {
                Logger2.d("onClick() confirm address");
                Animation formExit = AnimationUtils.loadAnimation(v.getContext(), AnimResources.formEnter);
                getFormPanel(AddressFragment.this).startAnimation(formExit);
                Animation resultExit = AnimationUtils.loadAnimation(v.getContext(), AnimResources.resultExit);
                resultExit.setAnimationListener(new Animation.AnimationListener() {
                    @Override public void onAnimationStart(Animation animation) { }
                    @Override public void onAnimationRepeat(Animation animation) { }
                    @Override public void onAnimationEnd(Animation animation) {
                        getResultPanel(AddressFragment.this).setVisibility(View.GONE);
                    }
                });
                getResultPanel(AddressFragment.this).startAnimation(resultExit);
            }
        };


        confirmButton.setOnClickListener(confirmListener);
        // Back acts as the confirm step while the result panel is visible, and closes the dialog
        // otherwise.
        AppUtils.setBackButton(rootView, StringResources.backButtonText, new ClickListener() {
            @Override
            public void doClick(View v) {
                if(getResultPanel(AddressFragment.this).getVisibility() == View.VISIBLE) {
                    confirmListener.onClick(v);
                } else {
                    AddressFragment.this.dismiss();
                }
            }
        });

        // Reached only after applyVerification has enabled the save button for an accepted
        // verification result.
        saveButton.setOnClickListener(new ClickListener() {
            @Override
            public void doClick(View v) {
                // Only the copy sent to the server is marked verified; mailingAddress keeps the
                // verification value the server returned.
                MailingAddress verifiedAddress = new MailingAddress(getMailingAddress(AddressFragment.this));
                verifiedAddress.verification = "ok";
                String addressJson = AliveECGApp.getGson().toJson(verifiedAddress);
                showProgress();


                Request request = new Request.Builder()
                        .url(ServerUrls.getBaseUrl() + "/address")
                        .addHeader("Authorization", "RestController.autoAuthtoken")
                        .put(RequestBody.create(MediaType.parse("application/json"), addressJson))
                        .build();
                WebAppService.getInstance().httpClient().newCall(request).enqueue(new MainThreadCallback() {
                    @Override
                    public void onSuccess(Call call, final Response resp, String json) throws IOException {
                        Logger2.d("Updated address: %s", json);

                        UserProfile myProfile = new UserProfile().load2();
                        myProfile.mailingAddress = getMailingAddress(AddressFragment.this);
                        myProfile.save();

                        requestReportPrompt();
                    }

                    @Override
                    public void onError(Call call, IOException ex, String errorBody) {
                        hideProgressDialog();

                        getErrorText(AddressFragment.this).setVisibility(View.VISIBLE);
                        getErrorText(AddressFragment.this).setText(StringResources.requestErrorText);

                    }
                });
            }
        });

        // Prefills the form from the working copy made above.
        populateFields(mailingAddress);

        return rootView;
    }

    /**
     * The first call only creates the dialog through AppUtils and does not call show here; later
     * calls show the same instance again.
     */
    private void showProgress() {
        if(progressDialog == null) {
            progressDialog = AppUtils.createProgressDialog(getActivity(), StringResources.progressMessage);
        } else {
            progressDialog.show();
        }
    }

    /**
     * Does nothing before showProgress has ever run, so error paths can call it unconditionally.
     */
    private void hideProgressDialog() {
        if(progressDialog != null ) {
            progressDialog.dismiss();
        }
    }

    /**
     * The parsed reply replaces mailingAddress, so the save step and the listener both use the
     * server's version of the address.
     */
    private void applyVerification(String json) {
        FragmentActivity activity = getActivity();

        mailingAddress = AliveECGApp.getGson().fromJson(json, MailingAddress.class);

        // Example: name "12 Main", primaryLine "Apt 4", blank secondaryLine, city "Springfield",
        // state "IL" and zip "62701" give "12 Main\nApt 4\nSpringfield, IL, 62701". The name is
        // added without a blank check. With a blank city, the last line starts with ", ".
        String displayAddress =
                ""
                        + mailingAddress.name
                        + (AppUtils.isBlank(mailingAddress.primaryLine) ? "" : "\n" + mailingAddress.primaryLine)
                        + (AppUtils.isBlank(mailingAddress.secondaryLine) ? "" : "\n" + mailingAddress.secondaryLine)
                        + "\n"
                        + (AppUtils.isBlank(mailingAddress.city) ? "" : mailingAddress.city)
                        + (AppUtils.isBlank(mailingAddress.state) ? "" : ", " + mailingAddress.state)
                        + (AppUtils.isBlank(mailingAddress.zipCode) ? "" : ", " + mailingAddress.zipCode);


        // The reply is parsed again only to read the raw verification string. Any value other than
        // the four handled below, including a missing one, leaves the error text and the save
        // button as they were.
        JsonNavigator navigator = JsonNavigator.parse(json);
        String verification = navigator.getStringValue("verification");
        if("ok".equals(verification)) {
            //Looks good.  Enable the save button.
            errorText.setVisibility(View.GONE);
            saveButton.setEnabled(true);
        }
        if("notFound".equals(verification)) {
            // Not found: tell the user.
            errorText.setVisibility(View.VISIBLE);
            errorText.setText(StringResources.notFoundText);
            saveButton.setEnabled(false);

        }
        if("missingSecondary".equals(verification)) {
            // Let the user save without a secondary line.
            errorText.setVisibility(View.VISIBLE);
            errorText.setText(StringResources.missingSecondaryText);
            saveButton.setEnabled(true);
        }
        // An extra secondary line is reported and save stays disabled, like the not-found case.
        if("extraSecondary".equals(verification)) {
            errorText.setVisibility(View.VISIBLE);
            errorText.setText(StringResources.extraSecondaryText);
            saveButton.setEnabled(false);

        }

        // The result panel is made visible before its enter animation starts, so the animation has
        // something to show.
        resultPanel.setVisibility(View.VISIBLE);

        Animation formExit = 			AnimationUtils.loadAnimation(activity, AnimResources.formExit);
        Animation resultEntrance = 	AnimationUtils.loadAnimation(activity, AnimResources.resultEnter);
        formPanel.startAnimation(formExit);
        resultPanel.startAnimation(resultEntrance);

        summaryText.setText(displayAddress);
    }

    /**
     * Requires non-blank trimmed text in line2Field, postalCodeField, zipField, streetField and
     * streetSuffixField. cityField and the state spinner are not checked.
     */
    private boolean isFormComplete() {
        return  !TextUtils.isEmpty(line2Field.getText().toString().trim()) &&
                !TextUtils.isEmpty(postalCodeField.getText().toString().trim()) &&
                !TextUtils.isEmpty(zipField.getText().toString().trim())&&
                !TextUtils.isEmpty(streetField.getText().toString().trim()) &&
                !TextUtils.isEmpty(streetSuffixField.getText().toString().trim()) ;
    }

    /**
     * Static entry point used from the prompt callbacks and dialog buttons to finish the flow.
     */
    private static void dismissAfterAction(AddressFragment instance) {
        instance.notifyListenerAndDismiss();
    }

    /**
     * Passes the current mailingAddress, which after a successful save is the server's verified
     * reply. It then hides the progress dialog and closes the fragment.
     */
    private void notifyListenerAndDismiss() {
        if(listener != null) {
            listener.onAddressSaved(this, mailingAddress);
        }
        hideProgressDialog();
        dismiss();
    }

    @Override
    public void onDetach() {
        // Cleared before detaching, so a request that finishes later skips the listener call in
        // notifyListenerAndDismiss.
        listener = null;
        super.onDetach();
    }

    /**
     * Reads the field at call time, so callbacks see the latest value, including the one
     * applyVerification swapped in.
     */
    private static MailingAddress getMailingAddress(AddressFragment instance) {
        return instance.mailingAddress;
    }



    private static View getFormPanel(AddressFragment instance) {
        return instance.formPanel;
    }

    private static View getResultPanel(AddressFragment instance) {
        return instance.resultPanel;
    }


    private static TextView getStreetField(AddressFragment instance) {
        return instance.streetField;
    }

    private static TextView getStreetSuffixField(AddressFragment instance) {
        return instance.streetSuffixField;
    }

    private static TextView getCityField(AddressFragment instance) {
        return instance.cityField;
    }

    private static TextView getLine2Field(AddressFragment instance) {
        return instance.line2Field;
    }

    private static TextView getZipField(AddressFragment instance) {
        return instance.zipField;
    }




    private static Spinner getStateSpinner(AddressFragment instance) {
        return instance.stateSpinner;
    }

    private static TextView getPostalCodeField(AddressFragment instance) {
        return instance.postalCodeField;
    }

    private static TextView getWarningView(AddressFragment instance) {
        return instance.warningView;
    }

    private static TextView getErrorText(AddressFragment instance) {
        return instance.errorText;
    }

    /**
     * Sends a body with getReport set to true to the prompt endpoint. On success it turns off the
     * app's logging flag, records that the address entry was seen, and then either shows the
     * prompt dialog or finishes. On failure it shows the request error and hides progress, leaving
     * the fragment open.
     */
    private void requestReportPrompt() {
        String promptUrl = "/prompt_address";

        String bodyJson = new JsonWriter()
                .writeNamedBoolean("getReport", true)
                .toString();
        RequestBody body = RequestBody.create(MediaType.parse("application/json"), bodyJson);
        Request request = new Request.Builder()
                .url(ServerUrls.getBaseUrl() + promptUrl)
                .addHeader("Authorization", "RestController.autoAuthtoken")
                .put(body)
                .build();

        Logger2.d("updatePrompt: %s", request);
        WebAppService.getInstance().httpClient().newCall(request).enqueue(new MainThreadCallback() {

            @Override
            public void onSuccess(Call call, Response resp, String responseString) throws IOException {
                Logger2.d("updatePrompt: call done");
                AliveECGApp.loggingEnabled = false;


                AppPreferencesActivity.setSeenEnterAddress(true);

                // Missing arguments, or a false value under showDialogKey, skip the prompt dialog
                // and finish at once.
                if (getArguments() != null && getArguments().getBoolean(showDialogKey, false)) {
                    Logger2.d("updatePrompt: showing dialog");

                    LayoutInflater inflater = getLayoutInflater();
                    View dialogView = inflater.inflate(LayoutIds.layoutPromptDialog, null, false);
                    final Dialog dialog = AppUtils.createDialogForView(dialogView);

                    final TextView premiumLinkText = dialog.findViewById(ViewIds.premiumLink);
                    TextView okButton = dialog.findViewById(ViewIds.okButton);

                    // Non-basic users see the detailed-report message and no premium link. Basic
                    // users get a link that closes the prompt, opens the premium offer dialog, and
                    // then finishes this fragment.
                    boolean hasPremiumAccess = !AppUtils.isBasicUser();
                    if (hasPremiumAccess) {
                        premiumLinkText.setVisibility(View.GONE);
                        TextView newMessageTextView = dialogView.findViewById(ViewIds.message);
                        newMessageTextView.setText(StringResources.idr_detailed_report_available);
                    } else {
                        premiumLinkText.setText(StringResources.idr_boost_your_report);
                        premiumLinkText.setOnClickListener(new ClickListener() {
                            @Override
                            public void doClick(View v) {
                                dialog.dismiss();
                                new PremiumOfferDialogFragment().show(getParentFragmentManager(), "premium info");
                                dismissAfterAction(AddressFragment.this);
                            }
                        });
                    }



                    okButton.setText(StringResources.yes_text);
                    // Both prompt buttons close the prompt dialog first and then call
                    // dismissAfterAction. The progress dialog stays up until that happens.
                    okButton.setOnClickListener(new ClickListener() {
                        @Override
                        public void doClick(View v) {
                            dialog.dismiss();
                            dismissAfterAction(AddressFragment.this);
                        }
                    });

                    dialog.show();

                } else {
                    Logger2.d("updatePrompt: finishing");
                    dismissAfterAction(AddressFragment.this);
                }

            }

            @Override
            public void onError(Call call, IOException ex, String responseString) {
                // Same error display as a failed save; the address is already stored in the
                // profile at this point.
                AddressFragment.getErrorText(AddressFragment.this).setVisibility(View.VISIBLE);
                AddressFragment.getErrorText(AddressFragment.this).setText(StringResources.requestErrorText);
                hideProgressDialog();
            }
        });
    }

    /**
     * The name is split on single spaces. The last piece goes to the suffix field and the rest is
     * rejoined for the street field; for example, "123 Oak Street" gives "123 Oak" and "Street". A
     * single word fills only the street field.
     */
    private void populateFields(MailingAddress mailingAddress) {
        String name = mailingAddress.name;
        if(name != null) {
            // The last word goes to the second field, the rest to the first.
            String[] names = name.split(" ");
            if(names.length == 1) {
                getStreetField(AddressFragment.this).setText(names[0]);
            } else {
                StringBuilder streetNo = new StringBuilder();
                for (int i = 0; i < names.length-1; i++) {
                    streetNo.append(names[i]).append(' ');
                }
                getStreetField(AddressFragment.this).setText(streetNo.toString().trim());
                getStreetSuffixField(AddressFragment.this).setText(names[names.length-1]);
            }
        }

        getLine2Field(AddressFragment.this).setText(mailingAddress.primaryLine);
        getCityField(AddressFragment.this).setText(mailingAddress.secondaryLine);
        getPostalCodeField(AddressFragment.this).setText(mailingAddress.city);
        getZipField(AddressFragment.this).setText(mailingAddress.zipCode);

        // Arrays.binarySearch returns a negative value when the state is not in the array, and its
        // result is defined only for a sorted array. A null state or any negative result selects
        // the first entry.
        int stateIndex = (mailingAddress.state == null ? 0 : Arrays.binarySearch(AppUtils.states, mailingAddress.state));
        getStateSpinner(AddressFragment.this).setSelection(stateIndex > -1 ? stateIndex : 0);
    }
}
