/*
 * Shows the appointment-consent step: a required consent checkbox, an optional recording checkbox,
 * and a consent message whose two link phrases open an in-app web page. initViews connects both
 * checkboxes to onCheckedChanged, builds the clickable message, and hides the location warning
 * when the profile's location matches a stored restricted state. The inherited nextImage is
 * enabled only while the consent box is checked. onViewCreated disables it at first, and each
 * toggle of the box updates it. When onClick gets the continue button with consent checked, it
 * records the recording choice on the activity intent and on the current appointment request. It
 * then navigates to one of two destinations, depending on whether instant analysis was requested.
 * If consent is unchecked, it shows a snackbar instead.
 */
package com.evdabex.telekardia.ui.consent;

import com.evdabex.telecommunication.ColorIds;
import com.evdabex.aliveecg.LayoutIds;
import app.attrs.StringResIds;
import app.attrs.ViewIds;

import app.booking.AppointmentFlowFragment;

import androidx.navigation.Navigation;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.evdabex.telekardia.AppointmentManager;
import com.evdabex.telekardia.models.WelnoNiaAppointment;
import com.evdabex.telekardia.models.network.UserProfileInfo;
import com.evdabex.telekardia.utils.AppUtils;
import com.evdabex.telekardia.utils.EncryptedPreferences;

import java.util.Set;

/**
 * A Fragment instance for the Appointment Consent checkboxes. Displays a check box for agreeing to
 * the consent text. Displays a check box for agreeing to the recording consent.
 */
public class ProvideConsentFragment extends AppointmentFlowFragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    View consentContainer;
    /**
     * Set INVISIBLE by initViews when the profile location matches a restricted state, and also
     * passed to AppUtils.showSnackbar in showConsentRequiredMessage.
     */
    View locationWarningView;
    TextView titleText;
    TextView consentText;
    CheckBox consentCheckBox;
    CheckBox recordingCheckBox;
    /**
     * Passed together with locationWarningView to AppUtils.showSnackbar when consent is missing.
     */
    RelativeLayout rootLayout;

    /**
     * Initializes all of the views needed for this Fragment page
     * @param root The inflated root view of the Fragment
     */
    private void initViews(View root) {
        // Kept local because the title text is set once here; the titleText field is looked up
        // from a different id.
        TextView titleTextView = root.findViewById(ViewIds.titleTextId);
        rootLayout = root.findViewById(ViewIds.rootLayoutId);
        consentCheckBox = root.findViewById(ViewIds.consentCheckBoxId);
        recordingCheckBox = root.findViewById(ViewIds.recordingCheckBoxId);
        consentContainer = root.findViewById(ViewIds.consentContainerId);
        locationWarningView = root.findViewById(ViewIds.locationWarningId);
        titleText = root.findViewById(ViewIds.titleId);
        consentText = root.findViewById(ViewIds.consentTextId);
        titleTextView.setText(StringResIds.consentTitle);
        // Both boxes share this fragment as their listener; onCheckedChanged tells them apart by
        // view id.
        consentCheckBox.setOnCheckedChangeListener(this);
        recordingCheckBox.setOnCheckedChangeListener(this);
        // Must follow the findViewById calls above because it writes into consentText, and it
        // calls getString, so the fragment must be attached.
        setupClickableConsentText();
        // A null profile skips the check entirely, leaving the warning view with the visibility
        // the layout gives it.
        UserProfileInfo profile = AppointmentManager.getInstance().getSession().getUserProfile();
        if(profile != null) {
            String userState = profile.getLocation();
            // isEmpty is called directly on the returned set, so getRestrictedStates must return a
            // non-null set.
            Set<String> stateSet = EncryptedPreferences.getRestrictedStates();
            // Hides the warning view when the user's location is in the stored set
            if(userState != null && !stateSet.isEmpty()) {
                // Matching uses String.equals, so it is exact and case-sensitive: a location only
                // matches an identical stored string. The loop continues after a match, which only
                // repeats the same visibility call.
                for (String state : stateSet) {
                    if (userState.equals(state)) {
                        // INVISIBLE rather than GONE, so the warning still takes up its space in
                        // the layout.
                        locationWarningView.setVisibility(View.INVISIBLE);
                    }
                }
            }
        }
    }

    /**
     * Handles the opening of a URL from the link provided in the clickable text of this Fragment.
     * @param view The View to use when trying for the navigation handler
     */
    private void openConsentLink(View view) {
        // Reached from the second clickable span and sends the same page through openWebsite.
        openWebsite(view, "https://www.company.example/app-redirect/telehealth-consent");
    }

    /**
     * Handles the opening of a URL from the link provided in a clickable span of this Fragment.
     * @param view The View to use when trying for the navigation handler
     */
    private void openConsentLinkFromSpan(View view) {
        // Reached from the first clickable span.
        openWebsite(view, "https://www.company.example/app-redirect/telehealth-consent");
    }

    /**
     * Navigates to the in-app website screen with the given URL.
     * @param view The View to use when trying for the navigation handler
     * @param urlString The URL to open
     */
    private void openWebsite(View view, String urlString) {
        Bundle args = new Bundle();
        // The destination of websiteActionId reads the page address from this argument key.
        args.putString("arg_website_url_string", urlString);
        // findNavController walks up from the given view to its NavHost, so the tapped TextView
        // works as the anchor.
        Navigation.findNavController(view).navigate(ViewIds.websiteActionId, args);
    }

    /**
     * Builds the consent text with colored clickable spans that open the consent website.
     */
    private void setupClickableConsentText() {
        String stringId = getString(StringResIds.consentLinkText);
        String stringId2 = getString(StringResIds.consentTermsLinkText);
        // Both link phrases are substituted into the consentMessage format, and then located again
        // below so the spans cover exactly their text.
        String consentString = getString(StringResIds.consentMessage, stringId, stringId2);
        // indexOf finds the first occurrence. For example, in "Read A and B" with phrases "A" and
        // "B", the first span covers 5 to 6 and the second covers 11 to 12.
        int id1Start = consentString.indexOf(stringId);
        int id1End = id1Start + stringId.length();
        int id2Start = consentString.indexOf(stringId2);
        int id2End = id2Start + stringId2.length();
        SpannableStringBuilder spanString = new SpannableStringBuilder(consentString);
        UnderlineSpan us = new UnderlineSpan();
        UnderlineSpan us2 = new UnderlineSpan();
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                openConsentLinkFromSpan(widget);
            }

            // Not calling super skips ClickableSpan's default link styling, so this span recolours
            // the phrase but does not underline it.
            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                ds.setColor(Color.RED);
                // The colour is resolved from getContext each time the span is drawn, so the
                // fragment must still be attached then.
                ds.setColor(ContextCompat.getColor(getContext(), ColorIds.linkColor));
            }
        };

        ClickableSpan clickableSpan2 = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                openConsentLink(widget);
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                ds.setColor(ContextCompat.getColor(getContext(), ColorIds.linkColor));
            }
        };

        // SPAN_EXCLUSIVE_EXCLUSIVE keeps each span from growing over text inserted at its edges.
        spanString.setSpan(clickableSpan, id1Start, id1End, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanString.setSpan(clickableSpan2, id2Start, id2End, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        consentText.setText(spanString);
        // Without LinkMovementMethod the TextView would not route taps to the ClickableSpans, and
        // the links would do nothing.
        consentText.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Shows a message that the consent check box must be checked in order to continue.
     */
    private void showConsentRequiredMessage() {
        // getContext is used without a null check, so this must only run while attached; onClick
        // calls it from a button tap.
        Context context = getContext();
        String message = context.getString(StringResIds.consentRequiredMessage);
        AppUtils.showSnackbar(requireActivity(), locationWarningView, rootLayout, message, 0);
    }

    /**
     * Reports step 2 whether or not instant analysis was requested.
     */
    @Override
    public int getCurrentStep() {
        boolean isInstantRequested = isInstantAnalysis();

        int currentStep;
        if(isInstantRequested) {
            currentStep = 2;
        }
        else {
            currentStep = 2;
        }
        return currentStep;
    }

    @Override
    public int getSubtitleRes() {
        return StringResIds.consentSubtitle;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Comparing against the event's view id lets one listener serve both checkboxes.
        int consentId = ViewIds.consentCheckBoxId;
        int recordingId = ViewIds.recordingCheckBoxId;

        if(buttonView.getId() == consentId) {
            if (isChecked) {
                // Checking the box removes its background drawable; unchecking does not restore
                // it.
                consentCheckBox.setBackground(null);
                // nextImage is inherited. Together with onViewCreated, this keeps it enabled
                // exactly while consent is checked.
                nextImage.setEnabled(true);
            }
            else {
                nextImage.setEnabled(false);
            }
        }
        else if(buttonView.getId() == recordingId) {
            if (isChecked) {
                // The recording box gates nothing; its state is only read when continuing.
                recordingCheckBox.setBackground(null);
            }
        }
    }

    @Override
    public void onClick(View v) {
        int backId = ViewIds.backButton;
        int closeId = ViewIds.closeButtonId;
        int nextId = ViewIds.nextActionId;
        int alternateId = ViewIds.alternateActionId;
        int continueId = ViewIds.nextButton;
        if(v.getId() == closeId) {
            AppUtils.showCloseBookingDialog(getChildFragmentManager());
        }
        else if(v.getId() == backId) {
            Navigation.findNavController(v).navigateUp();
        }
        else if(v.getId() == continueId) {
            // Consent is the only required box; the recording box may have either value.
            if(consentCheckBox.isChecked()) {
                Intent intent = requireActivity().getIntent();
                boolean accepted = recordingCheckBox.isChecked();
                // Written to the host activity's intent so later screens in that activity can read
                // it, and also stored on the current request.
                intent.putExtra("arg_accepted_recording_consent", accepted);
                WelnoNiaAppointment.getCurrentRequest().setRecordingConsent(accepted);
                Bundle args = new Bundle();
                args.putBoolean("edit_rfv_action", false);
                boolean isInstantRequested = isInstantAnalysis();
                // Both destinations receive the same arguments; only the action id differs.
                if(isInstantRequested) {
                    Navigation.findNavController(v).navigate(nextId, args);
                }
                else {
                    Navigation.findNavController(v).navigate(alternateId, args);
                }
            }
            else {
                showConsentRequiredMessage();
            }
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view itself.
        View root = inflater.inflate(LayoutIds.layoutProvideConsent, container, false);
        // Runs here, before onViewCreated, so consentCheckBox is already set when onViewCreated
        // reads it.
        initViews(root);
        return root;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // This only disables; enabling is left to onCheckedChanged when the box becomes checked.
        if(!consentCheckBox.isChecked()) {
            nextImage.setEnabled(false);
        }
    }
}
