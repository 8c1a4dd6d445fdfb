package com.evdabex.aliveecg.kardiav2.ui.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.Spinner;
import android.widget.TextView;

import com.evdabex.aliveecg.R;
import com.evdabex.aliveecg.ResourceIds;
import com.evdabex.aliveecg.ServedAliveECGApp;
import com.evdabex.aliveecg.UserProfile;
import com.evdabex.aliveecg.kardiav2.MainActivity;
import com.evdabex.aliveecg.kardiav2.ui.diary.DiaryJob;
import com.evdabex.sync.Screens;
import com.evdabex.telekardia.utils.AppUtils;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;

/** A premium member in the US checks a mailing address in About you before saving it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = ServedAliveECGApp.class)
public class AboutYouMailingAddressTest {

    @Test
    public void anAddressTheCheckRefusesCantBeUsedAndAGoodOneIsSaved() throws Exception {
        DiaryJob.signIn();
        DiaryJob.server("POST", "/api/v1/sync", "{\"user_changes\":[{\"field\":\"country\",\"value\":\"US\"},{\"field\":\"status\",\"value\":\"premium\"},"
                + "{\"field\":\"plan\",\"value\":{\"subscriptionEndsAt\":\"2099-01-01\"}}]}"); // a premium member in the US
        ShadowAlarmManager.setCanScheduleExactAlarms(true);
        MainActivity main = DiaryJob.startMain().get();
        main.selectNavItem(ResourceIds.fz);
        DiaryJob.settle();
        Screens.tap(main.findViewById(R.id.profileAboutYouRow));
        FragmentContainerActivity aboutYou = Screens.open(FragmentContainerActivity.class, main);
        DiaryJob.settle();
        Screens.tap(aboutYou.findViewById(ResourceIds.addressRow));
        Dialog form = Screens.await(Screens::shownDialog);
        assertFalse(form.findViewById(ResourceIds.addressError).isShown()); // nothing was checked yet
        Screens.type(form.findViewById(ResourceIds.addressLine1), "1 Main St");
        Screens.type(form.findViewById(ResourceIds.addressCity), "Springfield");
        ((Spinner) form.findViewById(ResourceIds.addressState)).setSelection(Arrays.asList(AppUtils.states).indexOf("IL"));
        for (String zip : new String[]{"99999", "62701"}) { // not an Illinois ZIP code, then one
            Screens.type(form.findViewById(ResourceIds.addressZipCode), zip);
            Screens.tap(form.findViewById(ResourceIds.addressSubmit));
            Screens.await(() -> form.findViewById(ResourceIds.addressResultPanel).isShown());
            DiaryJob.settle();
            if (zip.equals("99999")) {
                String shown = Screens.texts(form.findViewById(ResourceIds.addressResultPanel));
                assertTrue(shown, shown.contains(aboutYou.getString(R.string.addressNotFound)));
                assertFalse(form.findViewById(ResourceIds.addressUse).isEnabled());
                Screens.tap(form.findViewById(ResourceIds.addressConfirm));
                Screens.await(() -> form.findViewById(ResourceIds.addressFormPanel).isShown());
                DiaryJob.settle();
            }
        }
        Screens.tap(form.findViewById(ResourceIds.addressUse));
        Screens.await(() -> !form.isShowing());
        String row = ((TextView) aboutYou.findViewById(ResourceIds.addressText)).getText().toString();
        assertTrue(row, row.contains("1 Main St") && row.contains("Springfield, IL 62701"));
        assertEquals("62701", UserProfile.load().mailingAddress.zipCode);
    }
}
