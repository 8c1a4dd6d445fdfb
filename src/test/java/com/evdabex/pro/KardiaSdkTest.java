package com.evdabex.pro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.evdabex.aliveecg.ServedAliveECGApp;
import com.evdabex.api.EvdaBexKit;
import com.evdabex.api.KitCaller;

import java.util.Collections;
import java.util.List;

import io.reactivex.schedulers.Schedulers;
import org.joda.time.DateTime;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The pro SDK keeps recordings in its own database and uploads only for a signed-in member; the
 * recording kit that records into it starts only once its licence server allows it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class) // needs none of the app's start
public class KardiaSdkTest {

    private static KardiaEcgEntity recording(String id) {
        KardiaEcgEntity e = new KardiaEcgEntity();
        e.setLocalId(id);
        e.setFinalDetermination("normal");
        e.setAverageHeartRate(72f);
        e.setRecordedAt(new DateTime(2026, 12, 1, 8, 30));
        e.setMetadata(Collections.singletonMap("itemId", "team-1"));
        return e;
    }

    @Test
    public void savedDirtyRecordingIsFoundAndUploadWithoutSignInFailsUntouched() {
        EcgRepository repository = KardiaSdk.initialize(
                RuntimeEnvironment.getApplication(), Environment2.STAGING_US).getRepository();

        KardiaEcgEntity dirty = recording("a");
        dirty.setDirty(true);
        repository.saveAndReturn(dirty).subscribeOn(Schedulers.io()).blockingGet();
        repository.saveAndReturn(recording("b")).subscribeOn(Schedulers.io()).blockingGet();
        List<KardiaEcgEntity> found = repository.getEntities().toList().blockingGet();
        assertEquals(1, found.size());
        assertEquals("a", found.get(0).getLocalId());

        KardiaEcgEntity fresh = recording("c");
        Throwable error = repository.uploadEntity(fresh).ignoreElement().blockingGet();
        assertTrue(error instanceof IllegalStateException);
        assertEquals(1, repository.getEntities().toList().blockingGet().size());
    }

    /** A caller's start of the recording kit asks the kit's licence server, which refuses here: the caller hears of it. */
    @Test
    @Config(application = ServedAliveECGApp.class)
    public void kitStartIsRefusedByItsLicenceServer() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        assertNotNull(KitCaller.initialize(app, KitCaller.signIn(app, "kit.caller@example.com")));
        assertTrue(EvdaBexKit.get().getSupportedDevices().isEmpty());
    }
}
