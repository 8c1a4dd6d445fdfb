package com.evdabex.aliveecg.kardiav2.ui.diary;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.evdabex.aliveecg.ResourceIds;
import com.evdabex.aliveecg.ServedAliveECGApp;
import com.evdabex.aliveecg.kardiav2.MainActivity;
import com.evdabex.aliveecg.kardiav2.ui.care.upsell.UpSellActivity;
import com.evdabex.sync.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The home tab's KardiaCare join card of a basic user: Join opens the up-sell, and a closed card stays closed. */
@RunWith(RobolectricTestRunner.class)
@Config(application = ServedAliveECGApp.class)
public class KardiaCareCardJobTest {

    /** The join card, the list's last row, scrolled to as a user does. */
    private static View card(MainActivity main) {
        RecyclerView list = DiaryJob.list(main);
        return DiaryJob.row(list, list.getAdapter().getItemCount() - 1);
    }

    @Test
    public void closedJoinCardStaysHiddenWhenHomeIsShownAgain() throws Exception {
        DiaryJob.signIn();
        MainActivity main = DiaryJob.startMain().get();
        while (shadowOf(main).getNextStartedActivity() != null) {
            // Screens that the main screen opened on its own.
        }
        Screens.tap(card(main).findViewById(ResourceIds.kardiaCareJoinButton));
        assertEquals(UpSellActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        Screens.tap(card(main).findViewById(ResourceIds.kardiaCareCloseButton));
        DiaryJob.settle();
        assertEquals(View.GONE, card(main).getVisibility());
        assertEquals(View.GONE, card(DiaryJob.startMain().get()).getVisibility());
    }
}
