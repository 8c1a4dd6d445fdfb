package sdk.ekg.repository;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import androidx.datastore.preferences.core.Preferences;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.flow.FlowKt;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Holders made in one process share the preferences file's one DataStore, so each can read it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class) // needs none of the app's start
public class DataStoreHolderTest {

    @Test
    public void twoHoldersReadTheOneFile() throws Exception {
        DataStoreHolder first = new DataStoreHolder(RuntimeEnvironment.getApplication());
        DataStoreHolder second = new DataStoreHolder(RuntimeEnvironment.getApplication());
        Preferences read = BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, (scope, done) -> FlowKt.first(first.getDataStore().getData(), done));
        assertEquals(read, BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, (scope, done) -> FlowKt.first(second.getDataStore().getData(), done)));
    }
}
