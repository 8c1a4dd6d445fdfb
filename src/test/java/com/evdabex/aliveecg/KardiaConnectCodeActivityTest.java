package com.evdabex.aliveecg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;

import com.evdabex.data.models.AccountType;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.web.WebAppStandIn;

/** A connect code that the server holds is checked and redeemed; the account's plan becomes the one it grants. */
@RunWith(RobolectricTestRunner.class)
@Config(application = StartedAliveECGApp.class)
public class KardiaConnectCodeActivityTest {

    private static WebAppStandIn web;

    @BeforeClass
    public static void startWebApp() throws Exception {
        web = new WebAppStandIn();
        System.setProperty("app_server", web.getUrl());
    }

    @AfterClass
    public static void stopWebApp() throws Exception {
        System.clearProperty("app_server");
        web.close();
    }

    @Test
    public void redeemedCodeGrantsItsPlan() throws Exception {
        String token = CoreUser.signInAt(web);
        new OkHttpClient().newCall(new Request.Builder().url(web.getUrl() + "/i/v1/code").header("Authorization", token)
                .post(RequestBody.create(MediaType.parse("application/json"), "{\"public_id\":\"abcd1234efgh\",\"paymentRequired\":false,"
                        + "\"addressRequired\":false,\"plan\":{\"status\":\"kardia_care\",\"kardiaCareStatus\":\"kardia_care_active\"}}"))
                .build()).execute().close();

        KardiaConnectCodeActivity screen = Robolectric.buildActivity(KardiaConnectCodeActivity.class).setup().get();
        ((EditText) screen.findViewById(R.id.codeSegment1)).setText("ABCD");
        ((EditText) screen.findViewById(R.id.codeSegment2)).setText("1234");
        ((EditText) screen.findViewById(R.id.codeSegment3)).setText("EFGH");
        screen.findViewById(R.id.submitButton).performClick();
        CoreUser.idleUntil(screen::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertTrue(shadowOf(screen).getResultIntent().getBooleanExtra("KC_CODE_REDEEMED_SUCCESS", false));
        assertEquals(AccountType.KARDIA_CARE, UserProfile.load().getPlanStatus().getAccountType());
    }
}
