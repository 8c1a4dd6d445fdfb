/*
 * Runs a full data sync through AliveSyncAdapter on the io scheduler, and lets callers who
 * subscribe at the same time share one run. refreshAllData defers to startOrJoinRefresh, which
 * either starts a new cached sync or hands back the one already running. When that sync finishes,
 * resetRefresh clears it so the next subscription starts a new one. The refreshRequested flag is
 * handed to each adapter. requestRefresh sets it, and it is cleared both when a sync starts and
 * when it ends.
 */
package app.data;

import android.content.Context;

import com.evdabex.aliveecg.ErrorReporter;
import com.evdabex.sync.AccountHelper;
import com.evdabex.sync.AliveSyncAdapter;

import logging.Logger2;

import io.reactivex.Completable;
import io.reactivex.CompletableSource;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.atomic.AtomicBoolean;

// Keeps the big sync in a single shared instance.
public class BigSyncManager {

    private static BigSyncManager instance;

    /**
     * The same AtomicBoolean object is passed to every AliveSyncAdapter created in runBigSync.
     */
    private final AtomicBoolean refreshRequested = new AtomicBoolean(false);

    private final Context context;
    /**
     * Non-null while a sync is running. It is read and written only inside the synchronized
     * startOrJoinRefresh and resetRefresh.
     */
    private Completable pendingSync;

    private BigSyncManager(final Context ctx) {
        this.context = ctx.getApplicationContext();
    }

    private Completable createSyncCompletable() {
        // fromAction delays runBigSync until someone subscribes. A thrown error is first reported,
        // then logged, and is still passed on to subscribers.
        return Completable.fromAction(() -> {
            runBigSync();
        })
                .doOnError(ErrorReporter.INSTANCE::recordException)
                .doOnError(BigSyncManager::logSyncError)
                .subscribeOn(Schedulers.io());
    }

    public synchronized static BigSyncManager getInstance(Context context) {
        if (instance == null) {
            instance = new BigSyncManager(context);
        }
        return instance;
    }

    private void runBigSync() throws Exception {
        AliveSyncAdapter syncAdapter = new AliveSyncAdapter(context, refreshRequested);
        syncAdapter.onPerformSync(
                AccountHelper.findAccount(context).getAccount()
        );
    }

    private static void logSyncError(Throwable t) throws Exception {
        Logger2.error(t, "Error doing Big Sync");
    }

    private synchronized CompletableSource startOrJoinRefresh() throws Exception {
        Logger2.debug("refreshAllData(): Someone Subscribed");
        if (pendingSync == null) {
            Logger2.debug("refreshAllData(): Starting new refresh");
            // cache() runs the upstream sync once and replays its completion or error to every
            // subscriber that joins while pendingSync is set.
            pendingSync = createSyncCompletable().cache();

            /* Explicitly reset for this case. */
            refreshRequested.set(false);

            return pendingSync;
        }

        Logger2.debug("refreshAllData(): Joining existing operation");
        return pendingSync;
    }

    /**
     * Clearing pendingSync lets the next refreshAllData subscription build a new sync.
     */
    private synchronized void resetRefresh() throws Exception {
        pendingSync = null;
        refreshRequested.set(false);
    }

    public void requestRefresh() {
        refreshRequested.set(true);
    }

    //
    // Main entry point.
    //
    public Completable refreshAllData() {
        // defer makes the join-or-start choice each time someone subscribes, not when
        // refreshAllData is called. doOnTerminate then clears pendingSync after completion or
        // error.
        return
                Completable.defer(() -> startOrJoinRefresh())
                        .subscribeOn(Schedulers.io())
                .doOnTerminate(() -> resetRefresh())
                .subscribeOn(Schedulers.io());
    }
}
