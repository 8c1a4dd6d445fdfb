/*
 * Edits and server-verifies the user's mailing address in a frameless dialog with two panels. The
 * form panel starts filled from the saved profile. Submitting trims the fields, posts the address
 * as JSON to verify_address, replaces the edited address with the server's reply, and animates in
 * a result panel with a summary and a status message. Accepting sends that address marked "ok" to
 * the address endpoint, saves it into the local profile, then sends a report prompt flag. Only
 * after that step does the fragment notify a host implementing OnAddressConfirmedListener and
 * close. One shared progress dialog covers each request chain and is dismissed on error or at the
 * end.
 */
package com.evdabex.aliveecg.kardiav2.ui.profile;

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
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.evdabex.aliveecg.AliveECGApp;
import com.evdabex.aliveecg.AppPreferencesActivity;
import com.evdabex.aliveecg.AttrIds;
import com.evdabex.aliveecg.LayoutIds2;
import com.evdabex.aliveecg.PremiumOfferDialogFragment;
import com.evdabex.aliveecg.ResourceIds;
import com.evdabex.aliveecg.StringResources;
import com.evdabex.aliveecg.ThemeStyleIds;
import com.evdabex.aliveecg.UserProfile;
import com.evdabex.sync.ServerUrls;

import com.evdabex.telekardia.utils.AppUtils;
import app.util2.ClickListener;
import app.util2.MainThreadCallback;
import app.webapp.WebAppService;

import okhttp3.Call;

import json.JsonNavigator;
import json.JsonWriter;

import logging.Logger2;

import java.io.IOException;
import java.util.Arrays;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class MailingAddressDialogFragment extends DialogFragment {
	/**
	 * Set in onAttach only when the host context implements OnAddressConfirmedListener, and
	 * cleared in onDetach; while it is null, notifyListenerAndDismiss skips the callback and just
	 * closes.
	 */
	private OnAddressConfirmedListener listener;
	/**
	 * Filled from the "firstname" and "lastname" arguments in onCreate; either may stay null, and
	 * the submit handler joins whichever are present into the address name.
	 */
	private String firstName;
	private String lastName;


	/**
	 * Receives this fragment together with the final address, once the address PUT and the prompt
	 * step have both succeeded.
	 */
	public interface OnAddressConfirmedListener {
		void onAddressConfirmed(MailingAddressDialogFragment frag, UserProfile.MailingAddress address);
	}

	/**
	 * Holds the input fields and the submit button; it and resultPanel are swapped by animation,
	 * and after each swap finishes only one of them is visible.
	 */
	private View formPanel;
	private TextView line1Field;
	private TextView line2Field;
	private TextView cityField;
	private TextView postalCodeField;
	private Spinner stateSpinner;
	private TextView errorText;
	private Button submitButton;
	private View resultPanel;
	private TextView addressSummary;
	private ImageButton closeButton;
	private View confirmButton;
	/**
	 * Shows on the result panel either the verification outcome or a request failure message.
	 */
	private TextView statusText;
	private View useAddressButton;
	/**
	 * Created on the first showProgress call and reused for every later request, so each request
	 * path must reach dismissProgressDialog on both success and error.
	 */
	private ProgressDialog progressDialog;

	/**
	 * Argument key read by requestPromptDialog; when it is true, the report dialog is shown after
	 * a successful prompt request instead of closing straight away.
	 */
	public static String SHOW_REPORT_DIALOG_ARG = "show report dialog";

	/**
	 * Used by the click handlers so they act on the current address, which showVerificationResult
	 * swaps for the server's version.
	 */
	protected UserProfile.MailingAddress getAddress() { return address; }

   // The address being edited.
	private UserProfile.MailingAddress address;


	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// Only a context implementing the interface is kept; any other host leaves the listener
		// null rather than failing the cast.
		listener = context instanceof OnAddressConfirmedListener ? (OnAddressConfirmedListener) context : null;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The style is set in onCreate, before the dialog is built, so the frameless address theme
		// takes effect.
		setStyle(STYLE_NO_FRAME, ThemeStyleIds.addressDialogTheme);

		// Without arguments both names stay null and the submit handler leaves the address name
		// unchanged.
		if (getArguments() != null) {
			this.firstName = getArguments().getString("firstname");
			this.lastName = getArguments().getString("lastname");
		}
	}


	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container,
			Bundle savedInstanceState) {
		// Pan the window so that the focused input stays visible above the keyboard.
		getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

		// The  address being edited.
		UserProfile profile  = new UserProfile().load2();
		// Builds a new MailingAddress from the profile's saved one, or an empty one when the
		// profile has none; the profile is saved only after the server accepts the address.
		address  = (profile.mailingAddress != null ?
				new UserProfile.MailingAddress(profile.mailingAddress): new UserProfile.MailingAddress());

		View view = inflater.inflate(LayoutIds2.dialogMailingAddress, container, false);

		closeButton = (ImageButton) view.findViewById(ResourceIds.closeButton);
		formPanel = view.findViewById(ResourceIds.addressFormPanel);
		line1Field = (TextView) view.findViewById(ResourceIds.addressLine1);
		line2Field = (TextView) view.findViewById(ResourceIds.addressLine2);
		cityField = (TextView) view.findViewById(ResourceIds.addressCity);
		postalCodeField = (TextView) view.findViewById(ResourceIds.addressZipCode);
		stateSpinner = (Spinner) view.findViewById(ResourceIds.addressState);
		errorText = (TextView) view.findViewById(ResourceIds.addressError);
		submitButton = (Button) view.findViewById(ResourceIds.addressSubmit);
		confirmButton = view.findViewById(ResourceIds.addressConfirm);
		resultPanel = view.findViewById(ResourceIds.addressResultPanel);
		addressSummary= (TextView) view.findViewById(ResourceIds.addressSummary);
		statusText = (TextView) view.findViewById(ResourceIds.addressStatus);
		useAddressButton = view.findViewById(ResourceIds.addressUse);

		closeButton.setOnClickListener(new ClickListener() {
			@Override
			public void doClick(View view) {
				dismiss();
			}
		});

		line1Field.addTextChangedListener(textWatcher);
		cityField.addTextChangedListener(textWatcher);
		postalCodeField.addTextChangedListener(textWatcher);

		// Adapter positions match AppUtils.states indices; this lets the submit handler map the
		// spinner position straight back to a state string.
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(
				getContext(), android.R.layout.simple_spinner_item, AppUtils.states);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		stateSpinner.setAdapter(adapter);

		submitButton.setOnClickListener(new ClickListener() {
			@Override
			public void doClick(View view) {
				Logger2.d( "onClick() submit address");

				getAddress().city = cityField.getText().toString().trim();
				getAddress().primaryLine = line1Field.getText().toString().trim();

				getAddress().secondaryLine = line2Field.getText().toString().trim();
				getAddress().state = AppUtils.states[stateSpinner.getSelectedItemPosition()];

				getAddress().zipCode = postalCodeField.getText().toString().trim();

				String json = AliveECGApp.getGson().toJson(getAddress());

				if (errorText.getVisibility() == View.VISIBLE) {
					errorText.setVisibility(View.INVISIBLE);
				}
				showProgress();
				Request.Builder reqBuilder = new Request.Builder()
						.url(ServerUrls.getKardiaV1Url() + "/verify_address")
						.addHeader("Authorization", "RestController.autoAuthtoken")
						.post(RequestBody.create(MediaType.parse("application/json"), json));

				final Request req = reqBuilder.build();
				WebAppService.getInstance().httpClient().newCall(req)
						.enqueue(new MainThreadCallback() {
							@Override
							public void onError(Call call, IOException e, String response) {
								dismissProgressDialog();
								Logger2.i(e, "Could not update address" );
								errorText.setVisibility(View.VISIBLE);
							}

							@Override
							public void onSuccess(Call call, Response response, String body) throws IOException {
								Logger2.d( "Submitted address for verification.  Resp %s", body);
								dismissProgressDialog();
								showVerificationResult(body);

							}
						});


			}
		});

		// Copies the trimmed form values into the address and posts it for verification. A
		// successful reply moves the dialog to the result panel; a failure shows the error text
		// and leaves the form in place for another try.
		submitButton.setOnClickListener(new ClickListener() {
			@Override
			public void doClick(View view) {
				Logger2.d( "onClick() submit address");

				String firstName = MailingAddressDialogFragment.this.firstName;
				String lastName = MailingAddressDialogFragment.this.lastName;

				// Joins the names with a space and trims the result. For example, "Ann" with a
				// null last name becomes "Ann " and then "Ann". If both are null the builder stays
				// empty and the existing name is kept.
				StringBuilder sb = new StringBuilder();
				if (firstName != null) {
					sb.append(firstName);
					sb.append(" ");
				}
				if (lastName != null) {
					sb.append(lastName);
				}
				if (sb.length() > 0) {
					getAddress().name = sb.toString().trim();
				}
				getAddress().city = cityField.getText().toString().trim();
				getAddress().primaryLine = line1Field.getText().toString().trim();

				getAddress().secondaryLine = line2Field.getText().toString().trim();
				getAddress().state = AppUtils.states[stateSpinner.getSelectedItemPosition()];

				getAddress().zipCode = postalCodeField.getText().toString().trim();

				// The whole address is serialized, including the name just set and any
				// verification value carried over from the profile.
				String json = AliveECGApp.getGson().toJson(getAddress());

				// Clears the error left by a previous failed attempt before the new request
				// starts.
				if (errorText.getVisibility() == View.VISIBLE) {
					errorText.setVisibility(View.INVISIBLE);
				}
				showProgress();
				Request.Builder reqBuilder = new Request.Builder()
						.url(ServerUrls.getKardiaV1Url() + "/verify_address")
						.addHeader("Authorization", "RestController.autoAuthtoken")
						.post(RequestBody.create(MediaType.parse("application/json"), json));

				final Request req = reqBuilder.build();
				WebAppService.getInstance().httpClient().newCall(req)
						.enqueue(new MainThreadCallback() {
							// Dismisses the progress dialog and shows the error text; the form
							// panel stays visible, so the user can resubmit.
							@Override
							public void onError(Call call, IOException e, String response) {
								dismissProgressDialog();
								Logger2.i(e, "Could not update address" );
								errorText.setVisibility(View.VISIBLE);
							}

							@Override
							public void onSuccess(Call call, Response response, String body) throws IOException {
								Logger2.d( "Submitted address for verification.  Resp %s", body);
								dismissProgressDialog();
								showVerificationResult(body);

							}
						});


			}
		});


		// Returns from the result panel to the form. The form is made visible when the result exit
		// animation starts, so both panels animate together. The result panel is set GONE only
		// when its exit animation ends, so the exit still plays.
		ClickListener backListener = new ClickListener() {
			@Override
			public void doClick(View view) {
				Logger2.d( "onClick() confirm address");
				formPanel.startAnimation(AnimationUtils.loadAnimation(view.getContext(), AttrIds.formEnterAnim));
				Animation a = AnimationUtils.loadAnimation(view.getContext(), AttrIds.resultExitAnim);
				a.setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {
						formPanel.setVisibility(View.VISIBLE);

					}

					@Override
					public void onAnimationEnd(Animation animation) {
						resultPanel.setVisibility(View.GONE);
					}

					@Override
					public void onAnimationRepeat(Animation animation) {

					}

				});

				resultPanel.startAnimation(a);


			}
		};

		confirmButton.setOnClickListener(backListener);


		// Confirms the verified address. It sends a copy marked verification "ok", so the held
		// address itself is not changed before the PUT.
		useAddressButton.setOnClickListener(new ClickListener() {
			@Override
			public void doClick(View view) {
				UserProfile.MailingAddress addressUpdate = new UserProfile.MailingAddress(getAddress());
				addressUpdate.verification = "ok";
				String json = AliveECGApp.getGson().toJson(addressUpdate);

				// The progress dialog stays up on success and is dismissed later by
				// requestPromptDialog's callbacks or by notifyListenerAndDismiss.
				showProgress();
				Request.Builder reqBuilder = new Request.Builder()
						.url(ServerUrls.getKardiaV1Url() + "/address")
						.addHeader("Authorization", "RestController.autoAuthtoken")
						.put(RequestBody.create(MediaType.parse("application/json"), json));

				final Request req = reqBuilder.build();
				WebAppService.getInstance().httpClient().newCall(req)
						.enqueue(new MainThreadCallback() {
							@Override
							public void onError(Call call, IOException e, String response) {
								// A failed PUT leaves the result panel open with a failure
								// message, so the user can press the button again.
								dismissProgressDialog();
								statusText.setVisibility(View.VISIBLE);
								statusText.setText(StringResources.requestFailed);
							}

							@Override
							public void onSuccess(Call call, Response response, String body) throws IOException {
								Logger2.d( "Updated address: %s", body);
								// Update local address.
								UserProfile profile = new UserProfile().load2();
								profile.mailingAddress = getAddress();
								profile.save();
								requestPromptDialog();
							}
						});

			}
		});

		// Runs after all views and watchers are set up; see the watcher note above.
		populateFields(address);

		return view;
	}

	/**
	 * Copies the address fields into the form and picks the matching state in the spinner.
	 */
	private void populateFields(UserProfile.MailingAddress address) {
		line1Field.setText(address.primaryLine);
		line2Field.setText(address.secondaryLine);
		cityField.setText(address.city);
		postalCodeField.setText(address.zipCode);
		// Arrays.binarySearch expects AppUtils.states to be sorted, and it returns a negative
		// value when the state is absent. A null state, or any miss such as a result of -3, falls
		// back to position 0, the first state.
		int spinnerPos = (address.state == null ? 0 : Arrays.binarySearch(AppUtils.states, address.state));
		spinnerPos = (spinnerPos > -1) ? spinnerPos : 0;
		stateSpinner.setSelection(spinnerPos);

	}

	@Override
	public void onDetach() {
		this.listener = null;
		super.onDetach();
	}

	/**
	 * Recomputes the submit button's enabled state after every edit to a watched field.
	 */
	private final TextWatcher textWatcher = new TextWatcher() {

		public void afterTextChanged(Editable s) {
			submitButton.setEnabled(hasRequiredFields());
		}

		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

	};

	private boolean hasRequiredFields() {
		return !TextUtils.isEmpty(line1Field.getText().toString().trim()) &&
				!TextUtils.isEmpty(cityField.getText().toString().trim()) &&
				!TextUtils.isEmpty(postalCodeField.getText().toString().trim())  ;
	}


	/**
	 * Replaces the held address with the server's reply, so later steps use the corrected address.
	 * It then fills the summary, sets the status for the verification value, and swaps the form
	 * panel for the result panel.
	 */
	private void showVerificationResult(String json) {

		FragmentActivity activity = getActivity();

		address = AliveECGApp.getGson().fromJson(json, UserProfile.MailingAddress.class);

		String formatted = "" +
				address.name +
				(AppUtils.isNullOrEmpty(address.primaryLine) ? "" : "\n" + address.primaryLine) +
				(AppUtils.isNullOrEmpty(address.secondaryLine) ? "" : "\n" + address.secondaryLine) +
				"\n" +
				(AppUtils.isNullOrEmpty(address.city) ? "" : address.city) +
				(AppUtils.isNullOrEmpty(address.state) ? "" : ", " + address.state) +
				(AppUtils.isNullOrEmpty(address.zipCode) ? "" : ", " + address.zipCode);


		// The verification value is read directly from the raw JSON, separately from the
		// Gson-parsed address.
		JsonNavigator nav = JsonNavigator.parse(json);
		String verification = nav.getStringValue("verification");


		// "ok" and "missingSecondary" enable the use button, while "notFound" and "extraSecondary"
		// disable it. Any other value leaves the status text and the button as a previous reply
		// left them.
		if ("ok".equals(verification)) {
			// Hide any status text.
			statusText.setVisibility(View.GONE);

			useAddressButton.setEnabled(true);
		}

		if ("notFound".equals(verification)) {
			// Show status text if original was not found.
			statusText.setVisibility(View.VISIBLE);
			statusText.setText(StringResources.addressNotFound);
			useAddressButton.setEnabled(false);
		}

		if ("missingSecondary".equals(verification)) {
			// Show status text if original was missing secondary.
			statusText.setVisibility(View.VISIBLE);
			statusText.setText(StringResources.addressMissingSecondary);
			useAddressButton.setEnabled(true);
		}

		if ("extraSecondary".equals(verification)) {
			// Show status text if original had too much secondary.
			statusText.setVisibility(View.VISIBLE);
			statusText.setText(StringResources.addressExtraSecondary);
			useAddressButton.setEnabled(false);
		}

		// The result panel is made visible before its enter animation starts, so the animation can
		// be seen.
		resultPanel.setVisibility(View.VISIBLE);
		formPanel.startAnimation(AnimationUtils.loadAnimation(activity, AttrIds.formExitAnim));
		resultPanel.startAnimation(AnimationUtils.loadAnimation(activity, AttrIds.resultEnterAnim));

		formPanel.setVisibility(View.GONE);
		addressSummary.setText(formatted);

	}

	/**
	 * Creates the shared dialog the first time; later calls re-show the same instance.
	 */
	private void showProgress() {
		if (progressDialog == null) {
			progressDialog = AppUtils.showProgressDialog(getActivity(),StringResources.pleaseWait);
		} else {
			progressDialog.show();
		}
	}
	/**
	 * Sends {"getReport": true} to prompt_address after the address is saved. Success either shows
	 * the report dialog or finishes directly. Failure shows a message on the result panel and
	 * keeps the fragment open.
	 */
	private void requestPromptDialog() {
			Request req = new Request.Builder()
					.url(ServerUrls.getKardiaV1Url() + "/prompt_address")
					.addHeader("Authorization", "RestController.autoAuthtoken")
					.put(RequestBody.create(MediaType.parse("application/json"),
							new JsonWriter().writeNamedBoolean("getReport", true).toString()))
					.build();


        Logger2.d("updatePrompt: %s", req);
        WebAppService.getInstance().httpClient().newCall(req)
                .enqueue(new MainThreadCallback() {
                    @Override
                    public void onError(Call call, IOException e, String response) {
                        statusText.setVisibility(View.VISIBLE);
                        statusText.setText(StringResources.requestFailed);
						dismissProgressDialog();
                    }

                    @Override
                    public void onSuccess(Call call, Response response, String body) throws IOException {

                        Logger2.d( "updatePrompt: call done");
						AliveECGApp.loggingEnabled = false;
						// Records through AppPreferencesActivity that the enter-address step has
						// been seen, before deciding whether to show the report dialog.
						AppPreferencesActivity.setSeenEnterAddress(true);

                        // The report dialog appears only when the argument is present and true; a
                        // missing argument or no arguments at all go straight to notifying and
                        // closing.
                        if (getArguments() != null &&
								getArguments().getBoolean(SHOW_REPORT_DIALOG_ARG, false)) {
                            Logger2.d( "updatePrompt: showing dialog");

                            View contentView =  getLayoutInflater().inflate(LayoutIds2.dialogAddressReport, null, false);
                            final Dialog dialog = AppUtils.createDialogForView(contentView);

                            final TextView okBtn = (TextView) dialog.findViewById(ResourceIds.reportPremiumButton);
                            final TextView manualBtn = (TextView) dialog.findViewById(ResourceIds.reportDismissButton);

                            // Premium users get the premium message and only the dismiss button.
                            // Other users also get an offer button that opens
                            // PremiumOfferDialogFragment before this fragment closes.
                            if (UserProfile.load().isPremiumTier()) {
                                okBtn.setVisibility(View.GONE);
                                TextView prompt = (TextView) contentView.findViewById(ResourceIds.reportMessage);
                                prompt.setText(StringResources.reportPremiumMessage);
                            } else {
                                // Non-premium.
                                okBtn.setText(StringResources.reportPremiumButton);

                                okBtn.setOnClickListener(new ClickListener() {
                                    @Override
                                    public void doClick(View view) {
                                        dialog.dismiss();
										new PremiumOfferDialogFragment().show(getParentFragmentManager(), "premium info");

										notifyListenerAndDismiss();
                                    }
                                });
                            }

                            manualBtn.setText(StringResources.reportDismissButton);
                            // Both buttons close the report dialog first and then notify and close
                            // this fragment, so the host is notified on either choice.
                            manualBtn.setOnClickListener(new ClickListener() {
                                @Override
                                public void doClick(View view) {
                                    dialog.dismiss();
									notifyListenerAndDismiss();
                                }
                            });

                            dialog.show();
                        } else {
                            Logger2.d( "updatePrompt: finishing");
                            notifyListenerAndDismiss();
                        }


                    }
                });

    }

	/**
	 * Passes the held address, which by now is the server-verified version. The progress dialog is
	 * dismissed before the fragment itself closes.
	 */
	protected void notifyListenerAndDismiss() {
		if (listener != null) {
			listener.onAddressConfirmed(MailingAddressDialogFragment.this, address);
        }

        dismissProgressDialog();
		dismiss();
	}

	/**
	 * Only hides the dialog and keeps the instance, so showProgress can show it again.
	 */
	private void dismissProgressDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
        }
	}


}
