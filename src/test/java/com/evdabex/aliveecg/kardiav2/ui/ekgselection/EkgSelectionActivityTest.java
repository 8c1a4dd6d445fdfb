package com.evdabex.aliveecg.kardiav2.ui.ekgselection;

import static com.evdabex.sync.Screens.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;

import com.evdabex.aliveecg.EcgRecord;
import com.evdabex.aliveecg.R;
import com.evdabex.aliveecg.StartedAliveECGApp;
import com.evdabex.ecg.record.ConsumerEkgActivity;
import com.evdabex.ecg.record.ConsumerEkgViewModel;
import com.evdabex.ecg.record.RecordedEkgs;
import com.evdabex.sync.WebApp;
import com.evdabex.sync.WebAppUser;
import com.evdabex.telekardia.utils.AppUtils;

import org.junit.ClassRule;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.util2.DateTimeUtil;

/** The recordings that exist are listed for review; the one picked is uploaded and the screen ends with its review status. */
@RunWith(RobolectricTestRunner.class)
@Config(application = StartedAliveECGApp.class)
public class EkgSelectionActivityTest {

    @ClassRule
    public static final WebApp web = new WebApp();

    @Rule
    public RecordedEkgs.Input folder = new RecordedEkgs.Input();

    @Test
    public void listsTheRecordingAndSendsThePickedOne() throws Exception {
        RecordedEkgs.signIn(folder.newFile("ecg.txt"));
        WebAppUser user = web.signIn("ann@example.com");
        ConsumerEkgActivity recorded = RecordedEkgs.recordToResult();
        EcgRecord saved = new ViewModelProvider(recorded).get(ConsumerEkgViewModel.class).getEcgLiveRecord().getValue();
        RecordedEkgs.save(recorded);

        EkgSelectionActivity selection = Robolectric.buildActivity(EkgSelectionActivity.class).setup().get();
        ViewGroup list = await(() -> {
            ViewGroup shown = selection.findViewById(R.id.ekg_selection_list);
            return shown.getChildCount() > 0 ? shown : null;
        });
        View row = list.findViewWithTag(saved.uuid);
        assertEquals(DateTimeUtil.formatTime12hJoda(DateTimeUtil.fromRecord(saved)), ((TextView) row).getText().toString());
        View send = selection.findViewById(R.id.ekg_selection_send);
        assertFalse(send.isEnabled());
        row.performClick();
        await(send::isEnabled);
        send.performClick();
        await(selection::isFinishing);

        // Uploaded first; the account is offered no cardiologist review, so it is not eligible.
        String serverId = AppUtils.findEcgRecord(saved.uuid).serverId;
        assertTrue(user.call("GET", "/api/v1/events", null).contains(serverId));
        assertEquals(EkgSelectionViewModel.ReviewStatus.NOT_ELIGIBLE.name(),
                shadowOf(selection).getResultIntent().getStringExtra(EkgSelectionFragment.EXTRA_REVIEW_STATUS));
    }
}
