package com.evdabex.aliveecg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.evdabex.data.models.AccountType;
import com.evdabex.sync.Screens;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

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

    /** The signed-in user's server holds the codes abcd1234efgh and mail5678code (which needs a mailing address); both grant KardiaCare. */
    @Before
    public void holdCode() throws Exception {
        String token = CoreUser.signIn().account.get("auth_token").getAsString();
        for (String code : new String[]{"abcd1234efgh", "mail5678code"}) {
            new OkHttpClient().newCall(new Request.Builder().url(ServedAliveECGApp.web().getUrl() + "/i/v1/code").header("Authorization", token)
                    .post(RequestBody.create(MediaType.parse("application/json"), "{\"public_id\":\"" + code + "\",\"paymentRequired\":false,"
                            + "\"addressRequired\":" + code.startsWith("mail") + ",\"plan\":{\"status\":\"kardia_care\",\"kardiaCareStatus\":\"kardia_care_active\"}}"))
                    .build()).execute().close();
        }
    }

    /** The screen as the diary opens it, with the code typed in and sent. */
    private static KardiaConnectCodeActivity enter(String code) {
        KardiaConnectCodeActivity screen = Robolectric.buildActivity(KardiaConnectCodeActivity.class).setup().get();
        ((EditText) screen.findViewById(R.id.codeSegment1)).setText(code.substring(0, 4));
        ((EditText) screen.findViewById(R.id.codeSegment2)).setText(code.substring(4, 8));
        ((EditText) screen.findViewById(R.id.codeSegment3)).setText(code.substring(8));
        screen.findViewById(R.id.submitButton).performClick();
        return screen;
    }

    @Test
    public void redeemedCodeGrantsItsPlan() throws Exception {
        KardiaConnectCodeActivity screen = enter("ABCD1234EFGH");
        CoreUser.idleUntil(screen::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertTrue(shadowOf(screen).getResultIntent().getBooleanExtra("KC_CODE_REDEEMED_SUCCESS", false));
        assertEquals(AccountType.KARDIA_CARE, UserProfile.load().getPlanStatus().getAccountType());
    }

    /** Continue on a code that needs a mailing address opens the address form; the verified address is saved, then the code redeemed. */
    @Test
    public void codeThatNeedsAnAddressTakesItBeforeRedeeming() throws Exception {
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
        Screens.tap(form.findViewById(R.id.submitButton));
        Screens.await(() -> form.findViewById(R.id.saveButton).isShown());
        Screens.tap(form.findViewById(R.id.saveButton));
        CoreUser.idleUntil(screen::isFinishing);

        assertEquals("Ann Lee", UserProfile.load().mailingAddress.name);
        assertEquals(AccountType.KARDIA_CARE, UserProfile.load().getPlanStatus().getAccountType());
    }

    @Test
    public void unknownAndSpentCodesAreRefused() throws Exception {
        TextView status = enter("ZZZZ9999YYYY").findViewById(R.id.statusMessage);
        CoreUser.idleUntil(() -> status.getText().toString().equals(status.getContext().getString(R.string.stringInvalidCodeMessage)));

        CoreUser.idleUntil(enter("ABCD1234EFGH")::isFinishing);
        KardiaConnectCodeActivity again = enter("ABCD1234EFGH");
        TextView spent = again.findViewById(R.id.statusMessage);
        CoreUser.idleUntil(() -> spent.getText().toString().equals(again.getString(R.string.stringAlreadyRedeemedError)));
        assertFalse(again.isFinishing());
    }
}
