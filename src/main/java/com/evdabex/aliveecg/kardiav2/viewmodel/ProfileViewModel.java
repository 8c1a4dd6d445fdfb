/*
 * Holds the user's profile and health-progress data for the screens and keeps both current through
 * RxJava loads. The constructor first wires the database and server health sources into one merged
 * LiveData. It then starts loading the stored profile and both health sources, and whichever
 * health result is posted last is what observers see. Saving turns a ProfileForm into the stored
 * UserProfile on an IO thread, marks it dirty and saves it, then starts a sync and republishes it
 * on the main thread. fetchUserProfile overwrites the stored profile from the server's UserId and
 * hands its Disposable to the caller.
 */
package com.evdabex.aliveecg.kardiav2.viewmodel;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.evdabex.aliveecg.AppPreferencesActivity;
import com.evdabex.aliveecg.ErrorReporter;
import com.evdabex.aliveecg.UserProfile;
import com.evdabex.aliveecg.bluetooth.IxdadexDeviceManager;
import com.evdabex.aliveecg.kardiav2.ui.care.purchase.CarePurchase;
import com.evdabex.data.local.model.HealthDetailsProgressEntity;
import com.evdabex.data.models.Product;
import com.evdabex.data.models.UserId;
import com.evdabex.data.models.bluetooth.IxdadexDeviceEntry;
import com.evdabex.sync.SyncManager;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

import logging.Logger2;

import app.repository.HealthProgressRepository;

import device.DeviceType;

import retrofit2.adapter.rxjava2.Result;

import app.webapp.WebAppService;

public class ProfileViewModel extends ViewModel {
    private final MutableLiveData<UserProfile> profileLiveData = new MutableLiveData<>();
    private final MutableLiveData<Throwable> errorLiveData = new MutableLiveData<>();
    private final MutableLiveData<Boolean> profileLoading = new MutableLiveData<>();
    private final MutableLiveData<Boolean> profileUpdated = new MutableLiveData<>();

    /**
     * Fed by both dbHealthDetails and serverHealthDetails, and each new value from either source
     * replaces the current one. So a server result that arrives after the database result wins,
     * and the reverse also holds.
     */
    private final MediatorLiveData<HealthDetailsProgressEntity> healthDetails = new MediatorLiveData<>();

    // Source to monitor db health data
    private final MutableLiveData<HealthDetailsProgressEntity> dbHealthDetails = new MutableLiveData<>();

    // Source to monitor api health data
    private final MutableLiveData<HealthDetailsProgressEntity> serverHealthDetails = new MutableLiveData<>();

    /**
     * Read-only view of healthDetails, which as a MediatorLiveData only forwards source changes
     * while it has an active observer.
     */
    public LiveData<HealthDetailsProgressEntity> healthDetailsLiveData = healthDetails;

    /**
     * Replaced on every observeUserProfile call, and the previous one is disposed first so only
     * the latest profile load delivers.
     */
    private Disposable profileSubscription;
    private Disposable saveSubscription;
    /**
     * Each loadHealthDetails call adds two more subscriptions here, and all of them are disposed
     * together in onCleared.
     */
    private final CompositeDisposable healthSubscriptions = new CompositeDisposable();

    /**
     * Sources are attached before the loads start, so the values posted by the first database and
     * server loads reach healthDetails.
     */
    public ProfileViewModel() {
        addHealthDetailsSources();
        observeUserProfile();
    }

    private void mergeServerDetails(HealthDetailsProgressEntity esp){
        healthDetails.postValue(esp);
    }

    /**
     * Runs on the IO thread. A missing response or body skips the profile update but still clears
     * the loading flag, and because this post comes after postUserIdProfile's true, the last value
     * delivered is false.
     */
    private void onUserProfileFetched(Result<UserId> spec) throws Exception {
        if (spec.response() != null && spec.response().body() != null) {
            Logger2.debug("fetchUserProfile: %s", spec.response().body());
            final UserId response = spec.response().body();
            postUserIdProfile(response);
        }
        profileLoading.postValue(false);
    }

    /**
     * Only clears the loading flag and logs; this error is not forwarded to errorLiveData.
     */
    private void onUserProfileError(Throwable e) throws Exception {
        profileLoading.postValue(false);
        Logger2.error(e, "fetchUserProfile: Getting User profile failed");
    }

    @SuppressLint("LogConditional")
    private static void logDbProgressError(Throwable e) throws Exception {
        Logger2.error(e, "Error in getHealthDetailsProgress db ");
    }

    /**
     * Runs on the IO thread, hence postValue; mergeDbDetails then copies the value into
     * healthDetails.
     */
    private void onDbDetailsLoaded(HealthDetailsProgressEntity hie) throws Exception {
        // Update LiveData
        dbHealthDetails.postValue(hie);
        Logger2.debug("Data in getHealthDetailsProgress from db %s", hie);

    }

    private static void logDbProgressFailure(Throwable e) throws Exception {
        Logger2.error(e, "Error in getHealthDetailsProgress db");
    }

    @SuppressLint("LogConditional")
    private static void logServerProgressError(Throwable e) throws Exception {
        Logger2.error(e, "Error in getHealthDetailsProgress");
    }

    /**
     * Runs on the IO thread; mergeServerDetails then copies the value into healthDetails,
     * replacing any database value already shown.
     */
    private void onServerDetailsLoaded(HealthDetailsProgressEntity hie) throws Exception {
        // Update LiveData
        serverHealthDetails.postValue(hie);
        Logger2.debug("Data in getHealthDetailsProgress from server %s", hie);
    }

    private static void logServerProgressFailure(Throwable e) throws Exception {
        Logger2.error(e, "Error in getHealthDetailsProgress");
    }

    /**
     * Starts from the stored profile so fields outside the form are kept, copies the seven form
     * fields, and marks it dirty before saving. It runs inside Single.fromCallable on an IO
     * thread, so an exception from load or save reaches postError.
     */
    private static UserProfile toUserProfile(ProfileForm profileForm) throws Exception {
        UserProfile profile = new UserProfile().load();
        profile.medicalConditions = profileForm.medicalConditions;
        profile.bloodPressureDia = profileForm.bloodPressureDia;
        profile.bloodPressureSys = profileForm.bloodPressureSys;
        profile.cholesterolTotal = profileForm.cholesterolTotal;
        profile.cholesterolHdl = profileForm.cholesterolHdl;
        profile.otherCardiacDescription = profileForm.otherCardiacDesc;
        profile.otherArrhythmiaDescription = profileForm.otherArrhythmiaDesc;
        profile.dirty = true;
        profile.save();
        return profile;
    }

    /**
     * Starts a sync only after the save above has returned without error, then republishes the
     * saved profile.
     */
    private void onProfileSaved(UserProfile profile) throws Exception {
        SyncManager.getInstance().startSync();
        postProfile(profile);
    }

    private void postProfile(UserProfile profile) {
        profileLiveData.postValue(profile);
    }

    /**
     * setValue has to run on the main thread; both callers subscribe with observeOn(mainThread).
     */
    private void postError(Throwable e) {
        errorLiveData.setValue(e);
    }

    /**
     * Called on the IO thread from onUserProfileFetched. It merges the server UserId into the
     * stored profile, saves it and posts the result.
     */
    private void postUserIdProfile(UserId userProfile) {
        UserProfile profile = new UserProfile().load();
        profile.updateFromUserId(userProfile).save();
        postProfile(profile);
        profileLoading.postValue(true);
    }

    /**
     * Both loads are subscribed on IO at the same time, so their order of arrival decides what
     * healthDetails ends up holding.
     */
    private void loadHealthDetails() {
        //Load local data
        loadDbHealthDetails();
        //Load latest server data
        //Once loaded, updates LiveData
        loadServerHealthDetails();
    }

    private void loadDbHealthDetails() {
        healthSubscriptions.add(HealthProgressRepository.Companion.getInstance().getLocalProgress()
                .subscribeOn(Schedulers.io())
                .doOnError(ErrorReporter.INSTANCE::recordException)
                .doOnError(ProfileViewModel::logDbProgressError)
                .subscribe(this::onDbDetailsLoaded, ProfileViewModel::logDbProgressFailure));
    }

    private void loadServerHealthDetails() {
        healthSubscriptions.add(HealthProgressRepository.Companion.getInstance().getProgress()
                .subscribeOn(Schedulers.io())
                .doOnError(ErrorReporter.INSTANCE::recordException)
                .doOnError(ProfileViewModel::logServerProgressError)
                .subscribe(this::onServerDetailsLoaded, ProfileViewModel::logServerProgressFailure));
    }

    private void mergeDbDetails(HealthDetailsProgressEntity esp){
        healthDetails.postValue(esp);
    }

    /**
     * Public so screens can reload. Each call also starts fresh database and server health loads.
     */
    public void observeUserProfile() {
        if (profileSubscription != null && !profileSubscription.isDisposed()) {
            profileSubscription.dispose();
        }
        profileSubscription = UserProfile.loadProfileAsync()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::postProfile, this::postError);
        this.loadHealthDetails();
    }

    /**
     * Only the latest save delivers a result: an unfinished earlier save is disposed, though its
     * callable may already have written to storage.
     */
    public void saveProfile(ProfileForm profileForm) {
        if (saveSubscription != null && !saveSubscription.isDisposed()) {
            saveSubscription.dispose();
        }

        saveSubscription = Single.fromCallable(() -> toUserProfile(profileForm))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onProfileSaved, this::postError);
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        // A disposed CompositeDisposable also disposes anything added to it later, so health loads
        // started after this never deliver.
        healthSubscriptions.dispose();
        if (profileSubscription != null) {
            profileSubscription.dispose();
        }
    }

    public LiveData<UserProfile> getProfileLiveData() {
        return profileLiveData;
    }

    /**
     * The constructor already calls this. A second call passes new method-reference observers for
     * the same sources, which MediatorLiveData rejects with an IllegalArgumentException.
     */
    public void addHealthDetailsSources() {
        healthDetails.addSource(dbHealthDetails, this::mergeDbDetails);
        healthDetails.addSource(serverHealthDetails, this::mergeServerDetails);
    }

    // User Information

    public Disposable fetchUserProfile() {
        // There is no observeOn, so both callbacks run on the IO thread, which is why they use
        // postValue. The caller keeps and disposes the returned Disposable.
        return WebAppService.getInstance()
                .getUserProfile()
                .subscribeOn(Schedulers.io())
                .doOnError(ErrorReporter.INSTANCE::recordException)
                .subscribe(this::onUserProfileFetched, this::onUserProfileError);
    }

    /**
     * Returns the first non-null product whose ID contains the annual payment ID anywhere as a
     * substring. It returns null for a null or empty list or when nothing matches.
     */
    public Product findAnnualProduct(List<Product> products) {
        if (products != null && !products.isEmpty()) {
            for (Product prod : products) {
                if (prod != null &&
                        !TextUtils.isEmpty(prod.getProductID()) &&
                        prod.getProductID().contains(CarePurchase.PaymentType.PAYMENT_ANNUAL.getId())) {
                    return prod;
                }
            }
        }
        return null;
    }

    public IxdadexDeviceEntry getIxdadexDevice() {
        return IxdadexDeviceManager.getInstance().getFirstPairedDevice();
    }

    public MutableLiveData<Boolean> getProfileLoading() {
        return profileLoading;
    }

    /**
     * Builds a new form from the current profile on each call, so edits to it leave the LiveData
     * value untouched. Returns null until a profile has been posted.
     */
    @Nullable
    public ProfileForm getProfileForm() {
        if (profileLiveData.getValue() != null) {
            return new ProfileForm(profileLiveData.getValue());
        }
        return null;
    }

    public DeviceType getPreferences() {
        return AppPreferencesActivity.getDebugEkgDevice();
    }

    public static class ProfileForm {
        public int medicalConditions;
        public int bloodPressureSys;
        public int bloodPressureDia;
        public int cholesterolTotal;
        public int cholesterolHdl;

        @Nullable
        public String otherCardiacDesc;

        @Nullable
        public String otherArrhythmiaDesc;

        /**
         * Missing int keys read as 0. The two descriptions stay null when their keys are absent
         * and are trimmed when present.
         */
        public ProfileForm(Bundle extras) {
            medicalConditions = extras.getInt("medical_conditions");
            bloodPressureSys = extras.getInt("blood_pressure_sys");
            bloodPressureDia = extras.getInt("blood_pressure_dia");
            cholesterolTotal = extras.getInt("cholesterol_total");
            cholesterolHdl = extras.getInt("cholesterol_hdl");
            if (extras.containsKey("other_cardiac_desc")) {
                otherCardiacDesc = extras.getString("other_cardiac_desc").trim();
            }
            if (extras.containsKey("other_arrhythmia_desc")) {
                otherArrhythmiaDesc = extras.getString("other_arrhythmia_desc").trim();
            }
        }

        /**
         * Null descriptions become empty strings here, whereas the Bundle constructor leaves
         * absent ones null.
         */
        public ProfileForm(@NonNull UserProfile profile) {
            medicalConditions = profile.medicalConditions;
            bloodPressureDia = profile.bloodPressureDia;
            bloodPressureSys = profile.bloodPressureSys;
            cholesterolTotal = profile.cholesterolTotal;
            cholesterolHdl = profile.cholesterolHdl;
            otherArrhythmiaDesc = profile.otherArrhythmiaDescription != null ? profile.otherArrhythmiaDescription : "";
            otherCardiacDesc = profile.otherCardiacDescription != null ? profile.otherCardiacDescription : "";
        }
    }
}
