package com.evdabex.aliveecg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.evdabex.data.models.AccountType;
import com.evdabex.sync.Screens;
import com.evdabex.telekardia.utils.AppUtils;

import com.evdabex.aliveecg.kardiav2.MainActivity;
import com.evdabex.aliveecg.presenter.onboard.OnboardActivity;
import com.evdabex.sync.AccountFlowTest;
import com.evdabex.sync.AliveAccountAuthenticatorActivity;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** A connect code that the server holds is checked and redeemed; the account's plan becomes the one it grants. */
@RunWith(RobolectricTestRunner.class)
@Config(application = ServedAliveECGApp.class)
public class KardiaConnectCodeActivityTest {

    /** The server holds the codes abcd1234efgh and mail5678code (which needs a mailing address), newly issued; both grant KardiaCare. */
    @Before
    public void holdCode() {
        for (String code : new String[]{"abcd1234efgh", "mail5678code"}) {
            ServedAliveECGApp.web().holdCode("{\"public_id\":\"" + code + "\",\"paymentRequired\":false,\"addressRequired\":" + code.startsWith("mail")
                    + ",\"plan\":{\"status\":\"kardia_care\",\"kardiaCareStatus\":\"kardia_care_active\"}}");
        }
    }

    /** The welcome's "Have a connection code?" link and the code screen that it opens. */
    private static KardiaConnectCodeActivity haveACode(AliveAccountAuthenticatorActivity welcome) throws InterruptedException {
        Screens.tap(welcome.findViewById(ResourceIds.connectCodeLink));
        return Screens.open(KardiaConnectCodeActivity.class, welcome);
    }

    /** The screen as the diary opens it, with the code typed in and sent. */
    private static KardiaConnectCodeActivity enter(String code) {
        return enter(Robolectric.buildActivity(KardiaConnectCodeActivity.class).setup().get(), code);
    }

    private static KardiaConnectCodeActivity enter(KardiaConnectCodeActivity screen, String code) {
        ((EditText) screen.findViewById(R.id.codeSegment1)).setText(code.substring(0, 4));
        ((EditText) screen.findViewById(R.id.codeSegment2)).setText(code.substring(4, 8));
        ((EditText) screen.findViewById(R.id.codeSegment3)).setText(code.substring(8));
        screen.findViewById(R.id.submitButton).performClick();
        return screen;
    }

    /** Welcome › "Have a connection code?": the code is verified, the new user signs up, and the main screen redeems it for the new account. */
    @Test
    public void welcomesCodeIsVerifiedThenRedeemedForTheNewAccount() throws Exception {
        AliveAccountAuthenticatorActivity welcome = AccountFlowTest.welcome();
        KardiaConnectCodeActivity verify = enter(haveACode(welcome), "ABCD1234EFGH");
        CoreUser.idleUntil(verify::isFinishing);
        shadowOf(welcome).receiveResult(verify.getIntent(), shadowOf(verify).getResultCode(), shadowOf(verify).getResultIntent());
        OnboardActivity onboard = Screens.open(OnboardActivity.class, welcome);
        View terms = Screens.await(() -> onboard.findViewById(R.id.agree_layout));
        AccountFlowTest.agreeToTerms(terms.getRootView());
        View create = Screens.await(() -> onboard.findViewById(R.id.create_account_continue_button));
        ((EditText) onboard.findViewById(R.id.email_editText)).setText("cody@example.com");
        ((EditText) onboard.findViewById(R.id.password_editText)).setText("Secret123");
        ((EditText) onboard.findViewById(R.id.password_confirm_editText)).setText("Secret123");
        AccountFlowTest.chooseCountry(onboard.findViewById(android.R.id.content), "United States");
        Screens.tap(create);
        Screens.await(() -> onboard.findViewById(R.id.fieldFirstName));
        AccountFlowTest.fillProfile(onboard, "Cody", "Lee", "Female");
        CoreUser.idleUntil(onboard::isFinishing);
        shadowOf(welcome).receiveResult(onboard.getIntent(), shadowOf(onboard).getResultCode(), shadowOf(onboard).getResultIntent());
        KardiaConnectCodeActivity redeem = Screens.open(KardiaConnectCodeActivity.class, Screens.open(MainActivity.class, welcome));
        CoreUser.idleUntil(redeem::isFinishing);

        assertEquals(AccountType.KARDIA_CARE, UserProfile.load().getPlanStatus().getAccountType());
        assertEquals("cody@example.com", UserProfile.load().email);
    }

    @Test
    public void redeemedCodeGrantsItsPlan() throws Exception {
        CoreUser.signIn();
        KardiaConnectCodeActivity screen = enter("ABCD1234EFGH");
        CoreUser.idleUntil(screen::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertTrue(shadowOf(screen).getResultIntent().getBooleanExtra("KC_CODE_REDEEMED_SUCCESS", false));
        assertEquals(AccountType.KARDIA_CARE, UserProfile.load().getPlanStatus().getAccountType());
    }

    /** Continue on a code that needs a mailing address opens the address form; the verified address is saved, then the code redeemed. */
    @Test
    public void codeThatNeedsAnAddressTakesItBeforeRedeeming() throws Exception {
        CoreUser.signIn();
        KardiaConnectCodeActivity screen = enter("MAIL5678CODE");
        Screens.tap(Screens.await(() -> screen.findViewById(R.id.resultContainer).isShown() ? screen.findViewById(R.id.resultContainer) : null));
        View form = Screens.await(() -> {
            DialogFragment address = (DialogFragment) screen.getSupportFragmentManager().findFragmentByTag("address entry");
            return address == null || address.getDialog() == null ? null : address.getDialog().getWindow().getDecorView();
        });
        assertFalse(form.findViewById(R.id.warningView).isShown());
        ((EditText) form.findViewById(R.id.streetField)).setText("Ann");
        ((EditText) form.findViewById(R.id.streetSuffixField)).setText("Lee");
        ((EditText) form.findViewById(R.id.line2Field)).setText("12 Main St");
        ((EditText) form.findViewById(R.id.postalCodeField)).setText("Springfield");
        ((EditText) form.findViewById(R.id.zipField)).setText("90000");
        ((Spinner) form.findViewById(R.id.stateSpinner)).setSelection(Arrays.asList(AppUtils.states).indexOf("CA")); // the ZIP code's state
        Screens.tap(form.findViewById(R.id.submitButton));
        Screens.await(() -> form.findViewById(R.id.saveButton).isShown());
        Screens.tap(form.findViewById(R.id.saveButton));
        CoreUser.idleUntil(screen::isFinishing);

        assertEquals("Ann Lee", UserProfile.load().mailingAddress.name);
        assertEquals(AccountType.KARDIA_CARE, UserProfile.load().getPlanStatus().getAccountType());
    }

    @Test
    public void unknownAndSpentCodesAreRefused() throws Exception {
        KardiaConnectCodeActivity verify = enter(haveACode(AccountFlowTest.welcome()), "ZZZZ9999YYYY");
        TextView invalid = verify.findViewById(R.id.statusMessage);
        CoreUser.idleUntil(() -> invalid.getText().toString().equals(verify.getString(R.string.stringInvalidCodeMessage)));
        assertFalse(verify.isFinishing());

        CoreUser.signIn();
        TextView status = enter("ZZZZ9999YYYY").findViewById(R.id.statusMessage);
        CoreUser.idleUntil(() -> status.getText().toString().equals(status.getContext().getString(R.string.stringInvalidCodeMessage)));

        CoreUser.idleUntil(enter("ABCD1234EFGH")::isFinishing);
        KardiaConnectCodeActivity again = enter("ABCD1234EFGH");
        TextView spent = again.findViewById(R.id.statusMessage);
        CoreUser.idleUntil(() -> spent.getText().toString().equals(again.getString(R.string.stringAlreadyRedeemedError)));
        assertFalse(again.isFinishing());
    }
}
