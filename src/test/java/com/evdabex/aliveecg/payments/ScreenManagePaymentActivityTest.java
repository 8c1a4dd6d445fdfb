package com.evdabex.aliveecg.payments;

import static org.junit.Assert.assertTrue;

import androidx.fragment.app.FragmentManager;

import com.evdabex.aliveecg.ResourceIds;
import com.evdabex.aliveecg.Settle;
import com.evdabex.aliveecg.StartedAliveECGApp;
import com.evdabex.sync.WebApp;
import com.evdabex.sync.WebAppUser;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Managing payment methods fetches the payment token from the server and lists the cards on file;
 * the payment service has none (unpaid), so the new-card form opens, and closing it leaves.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StartedAliveECGApp.class)
public class ScreenManagePaymentActivityTest {

    @ClassRule
    public static final WebApp web = new WebApp();

    @Test
    public void withNoCardOnFileTheNewCardFormOpens() throws Exception {
        WebAppUser.signIn(web.get(), "ann@example.com");
        ScreenManagePaymentActivity payment = Robolectric.buildActivity(ScreenManagePaymentActivity.class).setup().get();
        FragmentManager shown = payment.getSupportFragmentManager();
        Settle.until(() -> shown.findFragmentByTag("enter new card") != null);
        assertTrue(shown.findFragmentByTag("Card List") instanceof PaymentMethodListFragment);
        AddCardDialogFragment newCard = (AddCardDialogFragment) shown.findFragmentByTag("enter new card");

        newCard.requireView().findViewById(ResourceIds.closeButton).performClick();
        Settle.briefly();
        assertTrue(payment.isFinishing());
    }
}
