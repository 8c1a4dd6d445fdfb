/*
 * Combines, in one member-less abstract type, many per-screen injection interfaces with Hilt's
 * ActivityComponent, its ViewModel and fragment entry points, and GeneratedComponent. An object of
 * this type therefore passes each cast the base activities make on their component, such as to
 * EcgDetailsCallback or EcgReviewListener. It can also serve Hilt's lookups for the default
 * ViewModel factory and fragment component builders.
 */
package com.evdabex.aliveecg;

import com.evdabex.aliveecg.kardiav2.MainActivityComponent;
import com.evdabex.aliveecg.kardiav2.ui.bp.AddBloodPressureInjector;
import com.evdabex.aliveecg.kardiav2.ui.care.purchase.PurchaseKCActivityInjector;
import com.evdabex.aliveecg.kardiav2.ui.clinicianreview.ClinicianReviewActivityInjector;
import com.evdabex.aliveecg.kardiav2.ui.familyhistory.FamilyHistoryActivityComponent;
import com.evdabex.aliveecg.kardiav2.ui.profile.FragmentContainerListener;
import com.evdabex.aliveecg.kardiav2.ui.profile.MedicalConditionsComponent;
import com.evdabex.aliveecg.kardiav2.ui.profile.MedicationAllergiesComponent;
import com.evdabex.aliveecg.kardiav2.ui.profile.MedicationsComponent;
import com.evdabex.aliveecg.kardiav2.ui.profile.ProfileHealthDetailCallback;
import com.evdabex.aliveecg.kardiav2.ui.profile.SurgicalHistoryCallback;
import com.evdabex.aliveecg.kardiav2.ui.profile.ManageDevicesListener;
import com.evdabex.aliveecg.presenter.bp.BpDetailActivityInjector;
import com.evdabex.aliveecg.presenter.bp.BpHistoryActivityInjector;
import com.evdabex.aliveecg.presenter.bp.RecordBloodPressureActivityInjector;
import com.evdabex.aliveecg.presenter.onboard.OnboardInjector;
import com.evdabex.aliveecg.presenter.weight.WeightHistoryComponent;
import com.evdabex.aliveecg.stethio.ui.RecordSoundActivity_GeneratedInjector;
import com.evdabex.ecg.ActivityInjector;
import com.evdabex.ecg.record.EcgHistoryDetailMembersInjector;
import com.evdabex.ecg.record.EkgActivityCallback;
import com.evdabex.ecg.record.HistoryDetailListener;
import com.evdabex.ecg.record.HistoryDetailInjector;
import com.evdabex.ecg.tagsandnotes.EKGTagsAndNotesComponent;
import com.evdabex.overread.AnalysisReportInjector;
import com.evdabex.sync.AccountActivityInjector;

import dagger.hilt.android.internal.managers.FragmentComponentManager;

/**
 * All behaviour comes from the listed interfaces. A screen whose base activity casts its component
 * to a new injector interface needs that interface added here; without it, the cast in that
 * activity's inject method fails with ClassCastException at startup.
 */
public abstract class AllInjectors
    implements EcgDetailsCallback,
        EcgReviewListener,
        EkgHistoryListener,
        TagsAndNoteCallback,
        UserProfileListener,
        MainActivityComponent,
        AddBloodPressureInjector,
        PurchaseKCActivityInjector,
        ClinicianReviewActivityInjector,
        FamilyHistoryActivityComponent,
        FragmentContainerListener,
        ManageDevicesListener,
        MedicalConditionsComponent,
        MedicationAllergiesComponent,
        MedicationsComponent,
        ProfileHealthDetailCallback,
        SurgicalHistoryCallback,
        BpDetailActivityInjector,
        BpHistoryActivityInjector,
        RecordBloodPressureActivityInjector,
        OnboardInjector,
        WeightHistoryComponent,
        RecordSoundActivity_GeneratedInjector,
        ActivityInjector,
        EkgActivityCallback,
        EcgHistoryDetailMembersInjector,
        HistoryDetailListener,
        HistoryDetailInjector,
        EKGTagsAndNotesComponent,
        com.evdabex.ecg.tagsandnotes.TagsAndNotesComponent,
        AnalysisReportInjector,
        AccountActivityInjector,
        dagger.hilt.android.components.ActivityComponent,
        dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories.ActivityEntryPoint,
        FragmentComponentManager.FragmentComponentBuilderEntryPoint,
        dagger.hilt.internal.GeneratedComponent {}
