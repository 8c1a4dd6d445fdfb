package com.evdabex.aliveecg.kardiav2.ui.clinicianreview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.navigation.fragment.NavHostFragment;

import com.evdabex.aliveecg.R;
import com.evdabex.aliveecg.ResourceIds;
import com.evdabex.aliveecg.ServedAliveECGApp;
import com.evdabex.aliveecg.Settle;
import com.evdabex.aliveecg.StringResources;
import com.evdabex.aliveecg.kardiav2.MainActivity;
import com.evdabex.aliveecg.kardiav2.ui.diary.DiaryJob;
import com.evdabex.aliveecg.payments.AddCardDialogFragment;
import com.evdabex.data.models.OverreadOrder;
import com.evdabex.ecg.record.ConsumerEkgActivity;
import com.evdabex.ecg.record.ConsumerEkgViewModel;
import com.evdabex.ecg.record.EcgHistoryDetailActivity;
import com.evdabex.ecg.record.RecordedEkgs;
import com.evdabex.sync.Screens;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import app.attrs.ViewIds;
import app.repository.OverreadRepository;
import payments.TransactionSuccessFragment;

import org.joda.time.LocalDate;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * A KardiaCare member orders a clinician review of a recording with the plan's review credit; without
 * a credit left, the card entered pays for it and the gateway's decline is shown. A US member whose
 * analysis is locked has each new recording sent for the review that unlocks it; a higher-tier member's, for the plan's
 * automatic review.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ServedAliveECGApp.class)
public class ClinicianReviewJobTest {

    @Rule
    public RecordedEkgs.Input folder = new RecordedEkgs.Input();
    private EcgHistoryDetailActivity detail;

    @Test
    public void aMemberRedeemsACreditForAReviewOfARecording() throws Exception {
        ClinicianReviewActivity review = openReview(1);
        ViewGroup choices = review.findViewById(R.id.resultsOptionsGroup);
        choices.getChildAt(0).findViewById(R.id.redeemButton).performClick(); // the credit, above the purchase
        RecordedEkgs.idle(1);
        View next = review.findViewById(R.id.checkpointLabelThree);
        Screens.await(next::isEnabled);
        Screens.tap(next); // to the order's confirmation
        RecordedEkgs.idle(2);
        String confirm = Screens.texts(review.getWindow().getDecorView());
        assertFalse(confirm, confirm.contains("Default") || confirm.contains("Remove"));
        Screens.tap(review.findViewById(R.id.checkpointLabelTwo)); // back to the choice, which is asked again, and on again
        RecordedEkgs.idle(2);
        assertFalse(next.isEnabled());
        Screens.tap(((ViewGroup) review.findViewById(R.id.resultsOptionsGroup)).getChildAt(0).findViewById(R.id.redeemButton));
        Screens.await(next::isEnabled);
        Screens.tap(next);
        RecordedEkgs.idle(2);
        Screens.tap(next); // the order
        RecordedEkgs.idle(6);

        JsonObject order = JsonParser.parseString(DiaryJob.server("GET", "/api/v1/overread_orders", null)).getAsJsonArray().get(0).getAsJsonObject();
        assertEquals("cardio", order.get("overread_type_public_id").getAsString());
        assertEquals("true", order.get("use_credit").getAsString());
        assertEquals(Activity.RESULT_OK, shadowOf(review).getResultCode());
        OverreadOrder kept = new OverreadRepository().getOrdersForEcg(order.get("recording_public_id").getAsString()).get(0);
        assertEquals("awaiting_overread", kept.getState());
        Fragment success = review.getSupportFragmentManager().findFragmentById(ViewIds.contentContainer);
        assertTrue(success instanceof TransactionSuccessFragment);
        assertFalse(Screens.texts(success.getView()), Screens.texts(success.getView()).contains("Subtext"));
    }

    /** A credit plan's member confirms the review on a new recording's result with a credit spent meanwhile elsewhere: the order's progress shows until the order fails. */
    @Test
    public void aCreditPlansFailedReviewFromTheResultClosesItsProgress() throws Exception {
        account(1, "", "", ",\"currentProductID\":\"niterra-kardia-care-plus\"");
        RecordedEkgs.recorder(folder.newFile("ecg.txt"));
        ConsumerEkgActivity activity = RecordedEkgs.recordToResult();
        DiaryJob.server("POST", "/api/v1/sync", "{\"user_changes\":[{\"field\":\"plan\",\"value\":{\"overreadCredits\":0}}]}");
        View actions = activity.findViewById(ResourceIds.actionContainer);
        Screens.tap(Screens.first(actions, v -> v.hasOnClickListeners() && Screens.texts(v).toLowerCase().startsWith("clinician review\n")));
        Screens.row(Screens.shownDialog("Use a credit").getWindow().getDecorView(), "Use a credit").performClick(); // the sheet's confirm
        Screens.await(() -> "Order failed".equals(ShadowToast.getTextOfLatestToast()));
        RecordedEkgs.idle(1);
        assertEquals(null, Screens.dialogOver(actions));
    }

    @Test
    public void withoutACreditTheCardIsChargedAndItsDeclineShown() throws Exception {
        ClinicianReviewActivity review = openReview(0);
        // The purchase, the one option and so already chosen: a tap on Buy review goes on to the card step.
        Screens.tap(((ViewGroup) review.findViewById(R.id.resultsOptionsGroup)).getChildAt(0).findViewById(R.id.redeemButton));
        View form = cardForm(review);
        // The card step shows the review's order, not the plan purchase's change, shipping and cancel rows; its price in cents.
        String cardStep = Screens.texts(review.getWindow().getDecorView());
        assertFalse(cardStep, cardStep.contains("Change plan") || cardStep.contains("Shipping address") || cardStep.contains("Cancel order"));
        assertTrue(cardStep, cardStep.contains("Payment information") && !cardStep.contains("Order summary") && cardStep.contains("$29.00"));
        enterCard(form, "4111111111111111");
        View next = review.findViewById(R.id.checkpointLabelThree);
        Screens.await(next::isEnabled);
        Screens.tap(next); // to the order's confirmation
        RecordedEkgs.idle(2);
        Screens.tap(next); // the order
        RecordedEkgs.idle(6);
        // The gateway declines the card: the app's own error dialog, back at the card step, and no order.
        String failed = review.getString(StringResources.somethingWentWrongMessage);
        Screens.await(() -> ShadowDialog.getLatestDialog() != null && Screens.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(failed));
        NavHostFragment steps = (NavHostFragment) review.getSupportFragmentManager().findFragmentById(ResourceIds.mainFragmentContainer);
        assertEquals(ViewIds.thirdStepDestination, steps.getNavController().getCurrentDestination().getId());
        assertEquals("[]", DiaryJob.server("GET", "/api/v1/overread_orders", null));
        assertEquals(Activity.RESULT_CANCELED, shadowOf(review).getResultCode());
        // Past the error's OK, another card, added at the card step's list, is on file too.
        Screens.tap(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        Screens.tap(review.findViewById(ResourceIds.addCardButton));
        enterCard(cardForm(review), "5555555555554444");
        Screens.await(() -> ((ListView) review.findViewById(ResourceIds.paymentMethodList)).getAdapter().getCount() == 2);

        // The card stays on file: the next review lists it; Continue waits until it is picked, and Back goes to step 1.
        RecordedEkgs.tapOption(detail, R.string.clinicianReview);
        ClinicianReviewActivity again = open(detail);
        View back = again.findViewById(R.id.checkpointLabelTwo), onward = again.findViewById(R.id.checkpointLabelThree);
        NavHostFragment againSteps = (NavHostFragment) again.getSupportFragmentManager().findFragmentById(ResourceIds.mainFragmentContainer);
        for (int visit = 0; visit < 2; visit++) {
            ((ViewGroup) again.findViewById(R.id.resultsOptionsGroup)).getChildAt(0).findViewById(R.id.redeemButton).performClick();
            Screens.await(() -> again.findViewById(ResourceIds.paymentMethodList) != null
                    && ((ListView) again.findViewById(ResourceIds.paymentMethodList)).getAdapter() != null);
            RecordedEkgs.idle(1);
            assertFalse(onward.isEnabled());
            if (visit == 0) {
                Screens.tap(back);
                RecordedEkgs.idle(1);
                assertEquals(ViewIds.firstStepDestination, againSteps.getNavController().getCurrentDestination().getId());
            }
        }
        // Both cards are listed; the second, scrolled into view, is picked with a tap.
        ListView cards = again.findViewById(ResourceIds.paymentMethodList);
        View second = cards.getChildAt(1);
        if (second != null) {
            second.requestRectangleOnScreen(new Rect(0, 0, second.getWidth(), second.getHeight()), true);
            RecordedEkgs.idle(1);
        }
        assertTrue(Screens.texts(cards), second != null && second.getGlobalVisibleRect(new Rect()) && Screens.texts(second).startsWith("MasterCard"));
        Screens.touchRow(cards, second);
        RecordedEkgs.idle(1);
        Screens.tap(again.findViewById(ResourceIds.paymentActionButton));
        Screens.tap(onward); // to the order's confirmation
        RecordedEkgs.idle(2);
        String confirm = Screens.texts(again.getWindow().getDecorView());
        assertTrue(confirm, confirm.contains("MasterCard ending in 4444") && confirm.contains("$29.00") && !confirm.contains("Remove"));
        Screens.tap(onward); // the order, with the picked card: declined
        RecordedEkgs.idle(6);
        Screens.await(() -> ShadowDialog.getLatestDialog() != null && Screens.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(failed));
        assertEquals(ViewIds.thirdStepDestination, againSteps.getNavController().getCurrentDestination().getId());
    }

    @Test
    public void aLockedUsAccountsNewEkgIsSentForReviewOnce() throws Exception {
        account(0, "\"aiv2\":true", ",{\"field\":\"country\",\"value\":\"us\"},{\"field\":\"lock_status_v2\",\"value\":\"locked\"}");
        RecordedEkgs.recorder(folder.newFile("ecg.txt"));
        ConsumerEkgActivity activity = RecordedEkgs.recordToResult(); // the review is asked for after the upload
        View card = RecordedEkgs.result(activity).requireView().findViewById(ResourceIds.clinicianReviewCard);
        String inReview = activity.getString(R.string.clinician_review_pending);
        Settle.until(() -> Screens.texts(card).contains(inReview));
        assertTrue(Screens.texts(card), card.isShown() && Screens.texts(card).contains(inReview));
        JsonArray orders = JsonParser.parseString(DiaryJob.server("GET", "/api/v1/overread_orders", null)).getAsJsonArray();
        assertEquals(orders.toString(), 1, orders.size());
        assertEquals("KAIv2", orders.get(0).getAsJsonObject().get("unlock_type").getAsString());
    }

    @Test
    public void aHigherTierMembersNewEkgIsSentForItsAutomaticReview() throws Exception {
        // The plan reviews each recording automatically (its setting 11 on), five a month, with two review credits.
        account(2, "", ",{\"field\":\"maxAutoOverRead\",\"value\":5}", ",\"isHigherTier\":true,\"autoOverreadDeterminations\":[\"afib\"],\"userSettings\":"
                + "[{\"settingId\":11,\"setting\":\"toggle_kcht_auto_overread\",\"value\":\"true\",\"category\":\"htkc\",\"status\":\"active\"}]");
        RecordedEkgs.recorder(folder.newFile("ecg.txt"));
        String first = recordForAutomaticReview(1);
        RecordedEkgs.openMain(); // the next start welcomes the member to the plan: "Go to my diary" closes that sheet
        Screens.tap(Screens.await(Screens::shownDialog).findViewById(R.id.secondButton));
        assertNotEquals(first, recordForAutomaticReview(2)); // the second recording, with its own review
    }

    /** A higher-tier member with automatic review off and reviews left: the new recording's review tip counts them. */
    @Test
    public void aHigherTierMembersReviewTipCountsTheReviewsLeft() throws Exception {
        account(2, "", ",{\"field\":\"maxAutoOverRead\",\"value\":5}", ",\"isHigherTier\":true,\"autoOverreadDeterminations\":[\"no_analysis\"]");
        RecordedEkgs.recorder(folder.newFile("ecg.txt")); // a recording that the analysis leaves unread
        ConsumerEkgActivity activity = RecordedEkgs.recordToResult();
        TextView tip = Screens.await(() -> (TextView) activity.findViewById(ResourceIds.tipMessage));
        assertEquals(activity.getString(StringResources.autoOverreadCount, 5), tip.getText().toString());
    }

    /** A higher-tier member's recording, its review confirmation open when Android ends the app, comes back with its options. */
    @Test
    public void aHigherTierMembersRecordingComesBackWithItsReviewConfirmationOpen() throws Exception {
        account(2, "", "", ",\"isHigherTier\":true,\"autoOverreadDeterminations\":[\"afib\"]");
        RecordedEkgs.recorder(folder.newFile("ecg.txt"));
        RecordedEkgs.save(RecordedEkgs.recordToResult());
        MainActivity main = RecordedEkgs.openMain();
        Screens.tap(Screens.await(Screens::shownDialog).findViewById(R.id.secondButton)); // "Go to my diary" closes the plan's welcome
        ActivityController<EcgHistoryDetailActivity> screen = Robolectric.buildActivity(EcgHistoryDetailActivity.class, DiaryJob.tap(main, 0)).setup();
        detail = screen.get();
        RecordedEkgs.idle(2);
        RecordedEkgs.tapOption(detail, R.string.clinicianReview);
        Settle.briefly();
        Bundle saved = new Bundle();
        screen.saveInstanceState(saved);
        EcgHistoryDetailActivity restored = Robolectric.buildActivity(EcgHistoryDetailActivity.class, detail.getIntent()).setup(saved).get();
        Settle.briefly();
        assertTrue(restored.findViewById(R.id.moreOptionsContainer).isShown());
    }

    /** Records from the record button: the result shows the automatic review's card, and the stand-in holds that recording's order, the last of the given number; its recording's server id. */
    private static String recordForAutomaticReview(int orders) throws Exception {
        ConsumerEkgActivity activity = RecordedEkgs.recordToResult();
        View card = RecordedEkgs.result(activity).requireView().findViewById(ResourceIds.clinicianReviewCard);
        String automatic = activity.getString(R.string.review_pending_message_automatic);
        Settle.until(() -> Screens.texts(card).contains(automatic));
        assertTrue(Screens.texts(card), card.isShown() && Screens.texts(card).contains(automatic)
                && card.findViewById(ResourceIds.reviewCardLearnMore).isShown());
        JsonArray kept = JsonParser.parseString(DiaryJob.server("GET", "/api/v1/overread_orders", null)).getAsJsonArray();
        assertEquals(kept.toString(), orders, kept.size());
        String recording = new ViewModelProvider(activity).get(ConsumerEkgViewModel.class).getEcgLiveRecord().getValue().serverId;
        assertEquals(recording, kept.get(orders - 1).getAsJsonObject().get("recording_public_id").getAsString());
        return recording;
    }

    /** The card form of the add-card dialog that the review's card step shows. */
    private static View cardForm(ClinicianReviewActivity review) throws InterruptedException {
        AddCardDialogFragment newCard = Screens.await(() -> {
            Fragment shown = review.getSupportFragmentManager().findFragmentById(ResourceIds.mainFragmentContainer).getChildFragmentManager().getPrimaryNavigationFragment();
            return shown == null ? null : (AddCardDialogFragment) shown.getChildFragmentManager().findFragmentByTag("enter new card");
        });
        return Screens.await(() -> newCard.getView() == null ? null : newCard.getView().findViewById(ResourceIds.cardCtaButton) == null ? null : newCard.getView());
    }

    private static void enterCard(View form, String number) {
        ((EditText) form.findViewById(ResourceIds.cardNumberField)).setText(number);
        ((EditText) form.findViewById(ResourceIds.cardExpirationField)).setText("12/39");
        ((EditText) form.findViewById(ResourceIds.cardCvvField)).setText("123");
        ((EditText) form.findViewById(ResourceIds.cardPostalField)).setText("94107");
        form.findViewById(ResourceIds.cardCtaButton).performClick();
    }

    /** A recording's clinician review, opened from its screen, with the server's cardiologist review and a plan that holds the given review credits. */
    private ClinicianReviewActivity openReview(int credits) throws Exception {
        account(credits, "\"clinician_review_credits_eligible\":true", "");
        detail = RecordedEkgs.recordAndOpen(folder.newFile("ecg.txt"));
        RecordedEkgs.tapOption(detail, R.string.clinicianReview);
        return open(detail);
    }

    /** A new account at the stand-in with its cardiologist review, a plan that holds the given review credits (and the plan fields given), the app features and the further fields given. */
    private static void account(int credits, String features, String fields, String... plan) throws Exception {
        DiaryJob.signIn();
        DiaryJob.server("POST", "/api/v1/overread_partners", "{\"id\":\"partner\"}");
        DiaryJob.server("POST", "/api/v1/overread_types", "{\"public_id\":\"cardio\",\"display_name\":\"Cardiologist review\","
                + "\"price\":29,\"currency\":\"USD\",\"marketing_label\":\"cardiologist\",\"overread_partner_id\":\"partner\"}");
        DiaryJob.server("POST", "/api/v1/sync", "{\"user_changes\":[{\"field\":\"overread_type_public_ids\",\"value\":[\"cardio\"]},"
                + "{\"field\":\"app_features\",\"value\":{" + features + "}},"
                + "{\"field\":\"plan\",\"value\":{\"kardiaCareStatus\":\"kardia_care_active\",\"overreadsEnabled\":true,"
                + "\"overreadCredits\":" + credits + String.join("", plan) + ",\"subscriptionEndsAt\":\"" + LocalDate.now().plusYears(1) + "\"}}" + fields + "]}");
    }

    private static ClinicianReviewActivity open(Activity from) throws InterruptedException {
        RecordedEkgs.idle(1);
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(ClinicianReviewActivity.class.getName(), intent.getComponent().getClassName());
        ClinicianReviewActivity review = Robolectric.buildActivity(ClinicianReviewActivity.class, intent).setup().get();
        RecordedEkgs.idle(3);
        return review;
    }
}
