/*
 * Keeps blood-pressure device pairings in step with a web service: local changes are uploaded
 * first, then server changes are downloaded. One shared stream runs syncUpAll to completion before
 * syncDownAll. Dirty local entries are posted in one batch, and the devices the server returns are
 * saved back locally. The download reads a summary of start and end tokens, then fetches pages one
 * after another by following each page's continuation header. Each page's devices are saved before
 * its token is stored in shared preferences, and that stored token becomes the start token of the
 * next download.
 */
package app.repository;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.evdabex.aliveecg.AppPreferencesActivity;
import com.evdabex.aliveecg.bluetooth.IxdadexDeviceManager;
import com.evdabex.data.models.BpDevice;
import com.evdabex.data.models.BpDeviceListBody;
import com.evdabex.data.models.BpDeviceSyncSummary;
import com.evdabex.data.models.bluetooth.IxdadexDeviceEntry;

import app.util.Pair2;
import app.webapp.WebAppService;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.ResponseBody;

import org.reactivestreams.Publisher;

import retrofit2.Response;

public class BpDeviceSyncRepository {
    private static BpDeviceSyncRepository instance;
    private final Context context;
    /**
     * Built once in the constructor. share() lets subscribers that overlap in time use one
     * upload-then-download run; a subscription made after a run has completed starts a new run.
     */
    private final Flowable<IxdadexDeviceEntry> deviceEntries;

    private BpDeviceSyncRepository(Context context) {
        this.context = context.getApplicationContext();
        this.deviceEntries = createEntryStream().share();
    }

    /**
     * Creates the instance lazily under the class lock, so the context from the first call is the
     * only one used.
     */
    public static synchronized BpDeviceSyncRepository getInstance(Context context) {
        if (instance == null) {
            instance = new BpDeviceSyncRepository(context);
        }
        return instance;
    }

    public Flowable<IxdadexDeviceEntry> getEntries() {
        return deviceEntries;
    }

    Flowable<IxdadexDeviceEntry> createEntryStream() {
        // concatWith subscribes to the download only after the upload completes, so local edits
        // are posted before any server page is saved locally.
        return syncUpAll().concatWith(syncDownAll());
    }

    public Flowable<IxdadexDeviceEntry> syncUpAll() {
        // The first subscribeOn(io) is the one nearest the source, so loading and posting start on
        // an I/O thread, and the later mainThread subscribeOn does not move them. The saved
        // entries are rebuilt from the server's reply by toEntry, not taken from the posted local
        // entries.
        return BpSyncHelper.loadDirtyEntries()
                .doOnNext(BpDeviceSyncRepository::logDirtyEntry)
                .compose(BpSyncHelper::postDevices)
                .subscribeOn(Schedulers.io())
                .doOnNext(BpDeviceSyncRepository::logSyncedDevice)
                .map(BpSyncHelper::toEntry)
                .doOnNext(IxdadexDeviceManager.getInstance()::savePairedDevice)
                .subscribeOn(AndroidSchedulers.mainThread());
    }

    private static void logDirtyEntry(IxdadexDeviceEntry entry) throws Exception {
        timber.log.Timber.d("syncUp(): Dirty Recording: %s", entry);
    }

    private static void logSyncedDevice(BpDevice device) throws Exception {
        timber.log.Timber.d("Synced up %s", device);
    }

    public Flowable<IxdadexDeviceEntry> syncDownAll() {

        // concatMap keeps the pages in order, so each page's devices and token are saved before
        // the next page is handled.
        return BpSyncHelper.fetchSyncSummary()
                .map(this::applyStartToken)
                .concatMap(BpDeviceSyncRepository::syncDownPages)
                .concatMap(this::syncUpPage);
    }

    /**
     * Works on a copy of the server summary. A stored, non-empty token replaces the start token. A
     * missing key (null) or an empty stored value keeps the server's start token.
     */
    private BpDeviceSyncSummary applyStartToken(BpDeviceSyncSummary summary) throws Exception {
        timber.log.Timber.d("Got sync summary %s", summary);
        BpDeviceSyncSummary updatedSummary = new BpDeviceSyncSummary(summary);

        String lastKnownToken = loadToken();
        timber.log.Timber.d("Loaded Previous start_token: %s", lastKnownToken);
        if (!TextUtils.isEmpty(lastKnownToken)) {
            timber.log.Timber.d("Loaded last-known token %s", lastKnownToken);
            updatedSummary = updatedSummary.withStartToken(lastKnownToken);
        }
        timber.log.Timber.d("Updated sync summary is %s", updatedSummary);
        return updatedSummary;
    }

    private static Publisher<SyncPage> syncDownPages(BpDeviceSyncSummary summary) throws Exception {
        // && binds tighter than ||, so this reads: the end token equals the start token, or both
        // are null or empty. For example, start "a" and end "a" makes no request, while start null
        // and end "b" fetches pages.
        if (summary.getEndToken() != null && summary.getEndToken().equals(summary.getStartToken())
                || TextUtils.isEmpty(summary.getEndToken()) && TextUtils.isEmpty(summary.getStartToken())) {
            timber.log.Timber.d("syncDown(): No new data. Returning empty");
            return Flowable.empty();
        }

        timber.log.Timber.d("syncDown(): New data available.  Getting all pages");
        return BpSyncHelper.fetchPages(summary);
    }

    private Publisher<IxdadexDeviceEntry> syncUpPage(SyncPage page) throws Exception {
        // Converts each downloaded device to an entry and saves it as paired. The page's
        // continuation token is stored only after every item has been saved, so an error part-way
        // through a page leaves the earlier token in place for the next run.
        return Flowable.just(page)
                .map(BpDeviceSyncRepository::getPageItems)
                .flatMap(Flowable::fromIterable)
                .map(BpSyncHelper::toEntry)
                .doOnNext(BpDeviceSyncRepository::updateDevice)
                .subscribeOn(AndroidSchedulers.mainThread())
                .doOnComplete(() -> this.saveSyncToken(page));
    }

    private static List<BpDevice> getPageItems(SyncPage page) throws Exception {
        return page.items;
    }

    private static void updateDevice(IxdadexDeviceEntry entry) throws Exception {
        IxdadexDeviceManager.getInstance().savePairedDevice(entry);
    }

    private void saveSyncToken(SyncPage page) throws Exception {
        // A page without the continuation header has a null token, and that null is what gets
        // stored here.
        storeToken(page.continuationToken);
    }

    private SharedPreferences getPreferences() {
        return AppPreferencesActivity.getDefaultPrefsForContext(this.context);
    }

    /**
     * Returns null when the key was never written; otherwise it returns the stored string.
     */
    private String loadToken() {
        SharedPreferences prefs = this.getPreferences();
        if (prefs.contains("last BP Device sync continuation token 2")) {
            return prefs.getString("last BP Device sync continuation token 2", "");
        }
        return null;
    }

    private boolean storeToken(String token) {
        return this.getPreferences()
                .edit()
                .putString("last BP Device sync continuation token 2", token)
                .commit();
    }

    public static class BpSyncHelper {

        public static Flowable<BpDeviceSyncSummary> fetchSyncSummary() {
            return Flowable.fromCallable(WebAppService.getInstance()::getBpDeviceSummary)
                    .subscribeOn(Schedulers.io());
        }

        /**
         * Fetches pages recursively: each page's continuation token becomes the next request's
         * start token. With end token "c", a first page with token "b" is emitted and a fetch from
         * "b" follows; if that page's token is "c", it is emitted and paging stops.
         */
        public static Flowable<SyncPage> fetchPages(BpDeviceSyncSummary summary) {
            return fetchFirstPage(summary)
                    .concatMap(page -> fetchNextPages(summary, page));
        }

        public static Flowable<SyncPage> fetchFirstPage(BpDeviceSyncSummary csm) {
            return Flowable.just(csm)
                    .map(WebAppService.getInstance()::getBpDeviceWithSync)
                    .subscribeOn(Schedulers.io())
                    .map(BpSyncHelper::parsePage);
        }

        /**
         * The final page is still emitted, so its items are saved even though no further request
         * is made.
         */
        private static Publisher<SyncPage> fetchNextPages(BpDeviceSyncSummary summary, SyncPage page) throws Exception {
            String contToken = page.continuationToken;
            String endToken = summary.getEndToken();
            timber.log.Timber.d("Got sync page with continuation token %s. Current endToken is %s", contToken, endToken);
            if (contToken != null
                    && !contToken.equals(endToken)) {
                BpDeviceSyncSummary updatedSummary = summary.withStartToken(contToken);
                timber.log.Timber.d("Updated start_token: %s", updatedSummary.getStartToken());
                timber.log.Timber.d("Existing end_token: %s", updatedSummary.getEndToken());
                return Flowable.just(page)
                        .concatWith(fetchPages(updatedSummary));
            } else {
                timber.log.Timber.d("Got last page.  Completing.");
                return Flowable.just(page);
            }

        }

        private static SyncPage parsePage(Response<ResponseBody> response) throws Exception {
            return new SyncPage(extractToken(response), BpDeviceListBody.parse(response.body().byteStream()).getItems());
        }

        /**
         * A missing header gives null, which fetchNextPages treats as the last page.
         */
        private static String extractToken(Response<ResponseBody> response) {
            if (response.headers() != null && response.headers().names().contains("X-Continuation-Token")) {
                return response.headers().get("X-Continuation-Token");
            } else {
                return null;
            }
        }

        /**
         * Collects every converted entry into one list, so all dirty devices go out in a single
         * request. The flow then emits the devices from the response body one by one.
         */
        public static Flowable<BpDevice> postDevices(Flowable<IxdadexDeviceEntry> deviceEntryFlowable) {
            return deviceEntryFlowable
                    .map(BpSyncHelper::toDevice)
                    .doOnNext(BpSyncHelper::logServerModel)
                    .toList()
                    .toFlowable()
                    .map(BpDeviceListBody::new)
                    .concatMap(BpSyncHelper::postDirtyDevices)
                    .map(BpDeviceListBody::getItems)
                    .flatMap(Flowable::fromIterable);
        }

        private static void logServerModel(BpDevice device) throws Exception {
            timber.log.Timber.d("postUpdate: Server model %s", device);
        }

        private static Publisher<BpDeviceListBody> postDirtyDevices(BpDeviceListBody body) throws Exception {
            // With no dirty devices, no request is sent and syncUpAll has nothing to save.
            if (body.getItems().isEmpty()) {
                timber.log.Timber.d("No dirty devices. Skipping");
                return Flowable.empty();
            }

            timber.log.Timber.d("POSTing %d devices", body.getItems().size());
            return Flowable.just(body)
                    .map(WebAppService.getInstance()::updateBpDevices)
                    .subscribeOn(Schedulers.io());
        }


        public static Flowable<IxdadexDeviceEntry> loadDirtyEntries() {

            // fromCallable delays reading the paired-device list until subscription, and only
            // entries flagged dirty pass the filter.
            return Flowable.fromCallable(() ->
                    BpSyncHelper.loadAllEntries()
            )
                    .flatMap(Flowable::fromIterable)
                    .filter(IxdadexDeviceEntry::isDirty);
        }


        private static List<IxdadexDeviceEntry> loadAllEntries() throws Exception {
            return IxdadexDeviceManager.getInstance().getAllPairedDevices();
        }

        /**
         * Model details come from the device config matched by the group ids parsed from the local
         * name. Without a match, the entry has no model series, category or name, and only a
         * warning is logged. The category is parsed with Integer.parseInt, so a non-numeric value
         * throws and fails the stream.
         */
        public static IxdadexDeviceEntry toEntry(BpDevice device) {
            IxdadexDeviceEntry entry = new IxdadexDeviceEntry();
            entry.setLocalName(device.getLocalName());
            entry.setSelectedUser(device.getUserNumber());
            entry.setDeleted(device.getDeleted());
            entry.setUuid("");
            entry.setSerialId(device.getSerialNumber());

            Pair2<Integer, Integer> pair = IxdadexDeviceManager.parseGroupIds(device.getLocalName());

            HashMap<String, String> deviceData = IxdadexDeviceManager.getInstance().findDeviceConfigForIdPair(pair);
            if (deviceData != null) {
                entry.setModelSeries(deviceData.get("modelSeries"));
                entry.setCategory(Integer.parseInt(deviceData.get("category")));
                entry.setModelName(deviceData.get("modelName"));
            } else {
                timber.log.Timber.w("Could not find device data for %s", device.getDeviceModelName());
            }
            return entry;
        }

        public static BpDevice toDevice(IxdadexDeviceEntry entry) {
            Pair2<Integer, Integer> pair = IxdadexDeviceManager.parseGroupIds(entry.getLocalName());
            HashMap<String, String> deviceData = IxdadexDeviceManager.getInstance().findDeviceConfigForIdPair(pair);
            // Identifier and model name come from the same config lookup as toEntry, and both are
            // null when no config matches.
            return new BpDevice(entry.getSelectedUser(), entry.getLocalName(), deviceData != null ? deviceData.get("identifier") : null, deviceData != null ? deviceData.get("modelName") : null, entry.getSerialId(), entry.isDeleted());
        }
    }

    private static class SyncPage {
        final String continuationToken;
        final List<BpDevice> items;

        SyncPage(String continuationToken, List<BpDevice> items) {
            this.continuationToken = continuationToken;
            // A null item list becomes an empty one, so the page can always be iterated.
            this.items = (items == null) ? new ArrayList<>() : items;
        }
    }
}
