package com.evdabex.aliveecg.payments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import androidx.fragment.app.FragmentManager;

import com.evdabex.aliveecg.ResourceIds;
import com.evdabex.aliveecg.Settle;
import com.evdabex.aliveecg.StartedAliveECGApp;
import com.evdabex.sync.Screens;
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

    /** A new card sent with the keyboard's Enter key is added once: the next visit lists one card. */
    @Test
    public void aCardSentWithTheEnterKeyIsAddedOnce() throws Exception {
        WebAppUser.signIn(web.get(), "bo@example.com");
        FragmentManager shown = Robolectric.buildActivity(ScreenManagePaymentActivity.class).setup().get().getSupportFragmentManager();
        AddCardDialogFragment newCard = Screens.await(() -> (AddCardDialogFragment) shown.findFragmentByTag("enter new card"));
        View form = Screens.await(() -> newCard.getView() == null ? null : newCard.getView().findViewById(ResourceIds.cardPostalField) == null ? null : newCard.getView());
        ((EditText) form.findViewById(ResourceIds.cardNumberField)).setText("4111111111111111");
        ((EditText) form.findViewById(ResourceIds.cardExpirationField)).setText("12/39");
        ((EditText) form.findViewById(ResourceIds.cardCvvField)).setText("123");
        EditText postal = form.findViewById(ResourceIds.cardPostalField);
        postal.setText("94107");
        postal.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        postal.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        Settle.until(() -> shown.findFragmentByTag("enter new card") == null);
        Settle.briefly();

        FragmentManager again = Robolectric.buildActivity(ScreenManagePaymentActivity.class).setup().get().getSupportFragmentManager();
        ListView cards = Screens.await(() -> again.findFragmentByTag("Card List") == null || again.findFragmentByTag("Card List").getView() == null ? null
                : again.findFragmentByTag("Card List").getView().findViewById(ResourceIds.paymentMethodList));
        Settle.until(() -> cards.getAdapter() != null);
        assertEquals(1, cards.getAdapter().getCount());
    }
}
