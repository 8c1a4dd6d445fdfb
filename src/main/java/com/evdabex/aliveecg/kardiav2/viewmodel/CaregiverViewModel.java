/*
 * Backs the caregiver sharing screens. It holds the form being filled in (name, email, report
 * interval label and chosen days), exposes validation flags and results as LiveData, and runs
 * CaregiverRepository calls on the io scheduler. saveNewCaregivers builds a new caregiver from the
 * form once the user profile loads. The selected caregiver is updated or deleted through the
 * repository, and each caregiver the server returns is upserted locally. loadCaregivers streams
 * the stored list into caregivers, while loadCaregiverList reads the database only to check the
 * entered email against it. Background results arrive through postValue, but the refresh methods
 * use setValue and so need the main thread.
 */
package com.evdabex.aliveecg.kardiav2.viewmodel;

import android.content.Context;
import android.text.TextUtils;
import android.util.Patterns;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.evdabex.aliveecg.AliveECGApp;
import com.evdabex.aliveecg.DrawableResources;
import com.evdabex.aliveecg.ErrorReporter;
import com.evdabex.aliveecg.StringResources;
import com.evdabex.aliveecg.UserProfile;
import com.evdabex.data.models.Caregiver;
import com.evdabex.data.models.PlanStatus;

import org.reactivestreams.Publisher;

import logging.Logger2;

import io.reactivex.Flowable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import app.repository.CaregiverRepository;

import analytics.AnalyticsUtils;

public class CaregiverViewModel extends ViewModel {
    private String name = "";
    private String email = "";
    private String intervalLabel = "";
    private List<String> selectedDays = new ArrayList<>();
    /**
     * Only stored and read back through setShareState and getShareState; submitCaregiver derives
     * its own state from the interval.
     */
    private Caregiver.SHARED_STATE shareState;
    /**
     * Handle to the current loadCaregivers stream, kept so that a reload or onCleared can dispose
     * it.
     */
    private Disposable caregiverListSubscription;
    private Caregiver selectedCaregiver;
    private String sharedLabel = "";
    /**
     * Result of validateNewEmail, posted because that check runs on the io scheduler.
     */
    private final MutableLiveData<Boolean> emailValid = new MutableLiveData<>();
    private final MutableLiveData<Boolean> intervalSelected = new MutableLiveData<>();
    private final MutableLiveData<Boolean> daysSelected = new MutableLiveData<>();
    /**
     * Holds the last submit, update or save failure wrapped in an Error; submit and update
     * successes post null to clear it.
     */
    public MutableLiveData<Error> error = new MutableLiveData<>();
    /**
     * Posts true for each caregiver the delete call returns, and false if the delete stream fails.
     */
    public MutableLiveData<Boolean> deleteResult = new MutableLiveData<>();
    private final MutableLiveData<PlanStatus> planStatus = new MutableLiveData<>();

    public MutableLiveData<List<Caregiver>> caregivers = new MutableLiveData<>();

    public void setSharedLabel(String sharedLabel) {
        this.sharedLabel = sharedLabel;
    }

    /**
     * Maps the localized interval label back to a day count by comparing it with the string
     * resources. The monthly label gives 30 and the weekly label 7. An empty or unrecognised label
     * gives 0, which submitCaregiver treats as sharing turned off.
     */
    public int intervalToDays(String interval) {
        Context appContext = AliveECGApp.getAppContext();
        if (TextUtils.isEmpty(interval)) {
            return 0;
        }
        if (appContext.getString(StringResources.INTERVAL_MONTHLY).equals(interval)) {
            return 30;
        }
        if (appContext.getString(StringResources.INTERVAL_WEEKLY).equals(interval)) {
            return 7;
        }
        return 0;
    }

    public void loadCaregivers() {
        // Only one list stream is kept alive, so a second call drops the earlier subscription
        // before starting a new one.
        if (caregiverListSubscription != null && !caregiverListSubscription.isDisposed()) {
            caregiverListSubscription.dispose();
        }

        // The consumer runs on an io thread, so the filtered list reaches caregivers through
        // postValue; errors and completion are only logged.
        caregiverListSubscription = CaregiverRepository.getInstance(AliveECGApp.getAppContext())
                .getCaregivers()
                .subscribeOn(Schedulers.io())
                .subscribe(
                        caregiverListConsumer(),
                        throwable -> {
                            logListLoadError(throwable);
                        }, () -> {
                            logListLoadComplete();
                        }
                );
    }

    public Caregiver getSelectedCaregiver() {
        return selectedCaregiver;
    }

    /**
     * Joins, with ", ", the names of caregivers that have a name and a non-zero report interval. A
     * name is skipped when it already occurs anywhere in the text built so far, found by substring
     * search, so Ann, Bob, Ann gives "Ann, Bob". An empty list gives "".
     */
    public String buildSharedNamesSummary(List<Caregiver> caregiverList) {
        StringBuilder stringBuilder = new StringBuilder();
        boolean isFirst = true;
        for (Caregiver caregiver : caregiverList) {
            if (!TextUtils.isEmpty(caregiver.name) && (caregiver.reportIntervalDays != 0)) {
                if (isFirst) {
                    stringBuilder.append(caregiver.name);
                    isFirst = false;
                } else {
                    if (!stringBuilder.toString().contains(caregiver.name)) {
                        stringBuilder.append(", ");
                        stringBuilder.append(caregiver.name);
                    }
                }
            }
        }
        return stringBuilder.toString();
    }

    public String getIntervalLabel() {
        return intervalLabel;
    }

    public List<String> getSelectedDays() {
        return selectedDays;
    }

    public String getSelectedDaysText() {
        // List.toString gives "[Mon, Wed]"; dropping the first and last characters leaves "Mon,
        // Wed", and an empty list gives "".
        String s = selectedDays.toString();
        return s.substring(1, s.length() - 1);
    }

    public String getEmail() {
        return email;
    }

    public String getName() {
        return name;
    }

    public LiveData<List<Caregiver>> getCaregivers() {
        return caregivers;
    }

    /**
     * Same joining as buildSharedNamesSummary but without the interval filter, so caregivers with
     * sharing off are included.
     */
    public String buildNamesSummary(List<Caregiver> caregiverList) {
        StringBuilder stringBuilder = new StringBuilder();
        boolean isFirst = true;
        for (Caregiver caregiver : caregiverList) {
            if (!TextUtils.isEmpty(caregiver.name)) {
                if (isFirst) {
                    stringBuilder.append(caregiver.name);
                    isFirst = false;
                } else {
                    if (!stringBuilder.toString().contains(caregiver.name)) {
                        stringBuilder.append(", ");
                        stringBuilder.append(caregiver.name);
                    }
                }
            }
        }
        return stringBuilder.toString();
    }

    /**
     * The checks run in this order, so a profile that passes isSharingAllowed gets the sharing
     * message even if the higher-tier check would also pass. The default is returned only when
     * none of the three plan checks match.
     */
    public int getNoCaregiverMessageId() {
        if (isSharingAllowed())
            return DrawableResources.EMPTY_CAREGIVERS_SHARING;
        if (hasFamilyPlan())
            return DrawableResources.EMPTY_CAREGIVERS_FAMILY;
        if (UserProfile.load().isNiterraPlan())
            return DrawableResources.EMPTY_CAREGIVERS_PARTNER;
        return DrawableResources.EMPTY_CAREGIVERS_DEFAULT;
    }

    public Caregiver.SHARED_STATE getShareState() {
        return shareState;
    }

    public String getSharedLabel() {
        return sharedLabel;
    }

    /**
     * Does nothing when no caregiver is selected.
     */
    public void deleteSelectedCaregiver() {
        Caregiver selectedCaregiver = getSelectedCaregiver();
        if (selectedCaregiver != null) {
            selectedCaregiver.setDirty(true);
            // The repository emits lists, and flatMap splits them so that each returned caregiver
            // is upserted locally before posting true to deleteResult. An error goes to
            // ErrorReporter before onDeleteError posts false.
            CaregiverRepository.getInstance(AliveECGApp.getAppContext()).deleteCaregivers(Arrays.asList(selectedCaregiver))
                    .subscribeOn(Schedulers.io())
                    .flatMap(Flowable::fromIterable)
                    .doOnNext(caregiver -> saveCaregiver(caregiver))
                    .doOnError(ErrorReporter.INSTANCE::recordException)
                    .subscribe(
                            (caregiver) -> onDeleteSuccess(caregiver),
                            (throwable) -> onDeleteError(throwable),
                            () -> onDeleteComplete()
                    );
        }

    }

    /**
     * Loads the profile asynchronously and hands its publicId to submitCaregiver. submitForProfile
     * returns an empty Flowable, so this stream completes without items and onSaveSuccess receives
     * none. The submit result arrives through the onSubmit callbacks and the error LiveData. The
     * form is not validated here; emailValid is computed separately by loadCaregiverList.
     */
    public void saveNewCaregivers() {
        UserProfile.loadProfileAsync()
                .flatMapPublisher((profile) -> submitForProfile(profile))
                .subscribe(
                        (c) -> onSaveSuccess(c),
                        (throwable) -> onSaveError(throwable), () -> onSaveComplete());
    }

    /**
     * The dirty caregiver is cached locally on an io thread, a failed write only printed, and
     * sent as an update. Each caregiver the server returns is upserted again before
     * onUpdateSuccess clears the error.
     */
    public void updateSelectedCaregiver() {
        Caregiver c = getSelectedCaregiver();
        if (c != null) {
            c.setDirty(true);
            // The local cache write and the server update are two independent io subscriptions, so
            // which one finishes first is not fixed.
            CaregiverRepository.getInstance(AliveECGApp.getAppContext()).cacheCaregivers(Arrays.asList(c))
                    .subscribeOn(Schedulers.io())
                    .subscribe(cached -> { }, Throwable::printStackTrace);

            CaregiverRepository.getInstance(AliveECGApp.getAppContext()).updateCaregivers(Arrays.asList(c))
                    .subscribeOn(Schedulers.io())
                    .flatMap(Flowable::fromIterable)
                    .doOnNext(caregiver -> saveCaregiver(caregiver))
                    .doOnError(ErrorReporter.INSTANCE::recordException)
                    .subscribe(
                            (caregiver) -> onUpdateSuccess(caregiver),
                            (throwable) -> onUpdateError(throwable),
                            () -> logUpdateComplete()
                    );
        }
    }

    public boolean isInviteEnabled() {
        return AnalyticsUtils.isAnalyticsEnabled();
    }

    public LiveData<Boolean> getIntervalSelected() {
        return intervalSelected;
    }

    public LiveData<Boolean> getEmailValid() {
        return emailValid;
    }

    public LiveData<Boolean> getDaysSelected() {
        return daysSelected;
    }

    public boolean isSharingAllowed() {
        // Each call builds a new UserProfile and calls load2 on it; nothing is cached in the view
        // model.
        return new UserProfile().load2().isKardiaCarePlus();
    }

    private boolean hasFamilyPlan() {
        return new UserProfile().load2().isKardiaCarePlusHigherTier();
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        // Stops the list stream when the view model is destroyed.
        if (caregiverListSubscription != null && !caregiverListSubscription.isDisposed()) {
            caregiverListSubscription.dispose();
        }
    }

    public void removeDay(String day) {
        // Removes the first matching entry; a day that is not in the list leaves the list
        // unchanged.
        selectedDays.remove(day);
    }

    public void setSelectedCaregiver(Caregiver caregiver) {
        this.selectedCaregiver = caregiver;
    }

    public void addDay(String day) {
        // Duplicates are ignored, so a day added through this method appears at most once.
        if (!selectedDays.contains(day)) {
            selectedDays.add(day);
        }
    }

    public void setIntervalLabel(String intervalLabel) {
        this.intervalLabel = intervalLabel;
    }

    public void refreshIntervalSelected() {
        // True when the interval label is non-empty. It uses setValue, so it must be called on the
        // main thread.
        intervalSelected.setValue(!TextUtils.isEmpty(getIntervalLabel()));
    }

    public void setSelectedDays(List<String> selectedDays) {
        // Stores the caller's list itself, so later addDay and removeDay calls change that same
        // list.
        this.selectedDays = selectedDays;
    }

    /**
     * Reads the stored caregivers only to run validateNewEmail against them; the caregivers
     * LiveData is not updated here.
     */
    public void loadCaregiverList() {
        CaregiverRepository.getInstance(AliveECGApp.getAppContext())
                .loadFromDb()
                .subscribeOn(Schedulers.io())
                .subscribe(
                        this::onCaregiverListLoaded,
                        CaregiverViewModel::logListUpdateError,
                        CaregiverViewModel::logListUpdateSuccess
                );
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void refreshDaysSelected() {
        // True when at least one day is chosen; setValue requires the main thread.
        daysSelected.setValue(getSelectedDays().size() > 0);
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setShareState(Caregiver.SHARED_STATE shareState) {
        this.shareState = shareState;
    }

    /**
     * Trims the entered email, then requires it to be non-empty, to match Patterns.EMAIL_ADDRESS,
     * and not to equal any listed caregiver's email ignoring case. An entry that differs from a
     * stored email only in letter case or surrounding spaces posts false. The trimmed copy is
     * local, so the email field keeps its spaces.
     */
    private boolean validateNewEmail(List<Caregiver> caregiverList) {
        String email = getEmail();
        email = email.trim();
        if (!TextUtils.isEmpty(email) && (Patterns.EMAIL_ADDRESS.matcher(email).matches())) {
            if (containsEmail(email, caregiverList)) {
                emailValid.postValue(false);
                return false;
            } else {
                //New Valid Email Found
                emailValid.postValue(true);
                return true;
            }
        } else {
            emailValid.postValue(false);
            return false;
        }
    }

    /**
     * Joins the chosen days in list order with a bare comma and no space: [Mon, Wed] gives
     * "Mon,Wed" and an empty list gives "".
     */
    private String joinSelectedDays(Caregiver caregiver) {
        String days = "";
        for (String day : selectedDays) {
            if (days.isEmpty()) {
                days = day;
            } else {
                days += "," + day;
            }
        }
        return days;
    }

    private void saveCaregiver(Caregiver caregiver) {
        CaregiverRepository.getInstance(AliveECGApp.getAppContext())
                .upsertCaregiver(caregiver);
    }

    /**
     * Builds a Caregiver from the form for the given publicId. A zero interval means sharing OFF
     * with null shareFields; otherwise the state starts as PENDING and shareFields holds the
     * joined days. For example, the weekly label with Mon and Fri chosen gives reportIntervalDays
     * 7, PENDING and shareFields "Mon,Fri".
     */
    private void submitCaregiver(String publicId) {
        Caregiver c = new Caregiver(publicId);
        c.name = name;
        // The email is trimmed here just as in validateNewEmail, while the name is stored as
        // entered.
        c.email = email.trim();
        c.reportIntervalDays = intervalToDays(intervalLabel);
        c.setShareState(c.reportIntervalDays == 0 ? Caregiver.SHARED_STATE.OFF : Caregiver.SHARED_STATE.PENDING);
        c.shareFields = c.reportIntervalDays == 0 ? null : joinSelectedDays(c);
        c.setDirty(true);
        // Each caregiver the submit returns clears the error LiveData. A failure is reported to
        // ErrorReporter and then posted as an Error.
        CaregiverRepository
                .getInstance(AliveECGApp.getAppContext())
                .submitCaregiverList(Collections.singletonList(c))
                .subscribeOn(Schedulers.io())
                .doOnError(ErrorReporter.INSTANCE::recordException)
                .subscribe(
                        (caregiver) -> onSubmitSuccess(caregiver),
                        (throwable) -> onSubmitError(throwable),
                        () -> onSubmitComplete()
                );
    }


    private boolean containsEmail(String email, List<Caregiver> caregiverList) {
        for (Caregiver c : caregiverList) {
            if (c.email.equalsIgnoreCase(email)) {
                return true;
            }
        }
        return false;
    }

    private static void onSubmitComplete() throws Exception {
        Logger2.debug("Submit caregivers complete");
    }

    private void onSubmitError(Throwable throwable) throws Exception {
        Logger2.warn(throwable, "Submit caregivers failed");
        error.postValue(new Error(throwable));
    }

    private void onSubmitSuccess(Caregiver caregiver) throws Exception {
        Logger2.debug("Submit caregivers success %s", caregiver);
        error.postValue(null);
    }

    private static void logListLoadComplete() {
        Logger2.debug("updateCaregiverList succeed.");
    }

    private static void logListLoadError(Throwable throwable) {
        Logger2.error(throwable, "updateCaregiverList failed.");
    }


    private static void logUpdateComplete() {
        Logger2.debug("Update caregivers succeed");
    }

    private void onUpdateError(Throwable throwable) {
        Logger2.warn(throwable, "Update caregivers failed");
        error.postValue(new Error(throwable));
    }

    private void onUpdateSuccess(Caregiver caregiver) {
        error.postValue(null);
    }

    private static void onSaveComplete() {
        Logger2.debug("handleSave new caregivers complete");
    }

    private void onSaveError(Throwable throwable) {
        Logger2.warn(throwable, "handleSave new caregivers failed");
        error.postValue(new Error(throwable));
    }

    private void onSaveSuccess(Object c) {
        Logger2.debug("handleSave new caregivers complete %s", c);
    }

    /**
     * Starts the submit as a side effect and returns an empty publisher, so the outer save stream
     * completes right after the profile loads.
     */
    private Publisher<Object> submitForProfile(UserProfile profile) {
        submitCaregiver(profile.publicId);
        return Flowable.empty();
    }

    private void onDeleteError(Throwable throwable) {
        Logger2.error(throwable, "Delete caregivers failed");
        deleteResult.postValue(false);
    }

    private void onDeleteSuccess(Caregiver caregiver) {
        Logger2.debug("Delete caregivers successful");
        deleteResult.postValue(true);
    }

    private static void onDeleteComplete() {
        Logger2.debug("Delete caregivers completed");
    }

    private Consumer<List<Caregiver>> caregiverListConsumer() {
        return caregiverList -> {
            filterDeletedCaregivers(caregiverList);
        };
    }

    /**
     * Keeps only caregivers whose deleted time is null, and posts a new list rather than the
     * repository's list.
     */
    private void filterDeletedCaregivers(List<Caregiver> caregiverList) {
        ArrayList<Caregiver> filteredList = new ArrayList<>();
        for (Caregiver caregiver : caregiverList) {
            if (caregiver.getDeletedTime() == null)
                filteredList.add(caregiver);
        }
        caregivers.postValue(filteredList);
    }

    private static void logListUpdateSuccess() {
        Logger2.debug("updateCaregiverList succeed.");
    }

    private static void logListUpdateError(Throwable throwable) {
        Logger2.error(throwable, "updateCaregiverList failed.");
    }

    /**
     * The boolean result is dropped; only the emailValid update matters here.
     */
    private void onCaregiverListLoaded(List<Caregiver> caregiverList) {
        validateNewEmail(caregiverList);
    }
}
