/*
 * Gathers many entry-point interfaces into one abstract type that a Hilt-generated component can
 * implement, so a single object answers the dependency lookups declared by the classes that own
 * those interfaces. It declares no members of its own: every method it exposes is inherited from
 * the listed interfaces, and any concrete subclass must implement all of them. Alongside the app's
 * own interfaces it lists Hilt's entry points for building activity-retained and service
 * components and for the fragment context flag, plus the GeneratedComponent marker.
 */
package com.evdabex.aliveecg;

import share.ShareMenu;

import app.audio2.AudioFileUtils;
import app.data.CursorParser;
import app.data.EcgCursorFactory;
import app.data.RecordingRepository;
import app.ecg.manager.EcgRecordManager;
import app.ecg.manager.TelekardiaManager;
import app.repository.ActivityRepository;
import app.repository.BpRepository;
import app.repository.CarePlanRepository;
import app.repository.CarePlanTaskRepo;
import app.repository.CaregiverRepository;
import app.repository.DrugRepository;
import app.repository.HealthProgressRepository;
import app.repository.LockedDeviceRepository;
import app.repository.MedicationAllergySync;
import app.repository.MedicationRepository;
import app.repository.NotesRepository;
import app.repository.OverreadRepository;
import app.repository.SurgicalHistoryRepository;
import app.repository.SymptomsRepo;
import app.repository.UserSettingsRepository;
import app.repository.WeightRepository;
import app.webapp.WebAppService;
import analytics.AnalyticsTracker;
import com.evdabex.telekardia.utils.AppUtils;
import database.loader.RoomCursorLoader;
import dagger.hilt.internal.GeneratedComponent;

import com.evdabex.aliveecg.kardiav2.MainActivityViewModel;
import com.evdabex.aliveecg.kardiav2.model.diary.EKGDiaryItem;
import com.evdabex.aliveecg.kardiav2.model.profile.MedicationDataViewModel;
import com.evdabex.aliveecg.kardiav2.ui.history.soldatec.SoldaTecViewModel;
import com.evdabex.aliveecg.kardiav2.viewmodel.ConfirmOrderViewModel;
import com.evdabex.aliveecg.kardiav2.viewmodel.SendReportViewModel;
import com.evdabex.aliveecg.stethio.repository.SpotSoundDetailsRepositoryImpl;
import com.evdabex.aliveecg.stethio.repository.StethIOOverReadRepositoryImpl;
import com.evdabex.ecg.record.ConsumerEkgViewModel;
import com.evdabex.ecg.record.EcgHistoryDetailViewModel;
import com.evdabex.ecg.tagsandnotes.TagsViewModel;
import com.evdabex.sync.AliveSyncAdapter;
import com.evdabex.sync.EcgJsonMapper;

import dagger.hilt.android.internal.managers.HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedComponentBuilderEntryPoint;
import dagger.hilt.android.internal.managers.ServiceComponentManager;

import dagger.hilt.android.flags.FragmentGetContextFix;

/**
 * Two owners share the simple name MainActivityViewModel, so the onboarding one is written fully
 * qualified to keep it apart from the imported one. Most listed names are interfaces nested in
 * their owning class, so renaming or removing such an interface means editing this list as well.
 * Where two interfaces declare the same method signature, Java lets one implementation satisfy
 * both. As a result, a subclass may have fewer methods to provide than the interfaces declare in
 * total.
 */
public abstract class AppEntryPoints implements AliveECGAppInjector, EventAdapter.RepositoryProvider, AudioFileUtils.DbRepositoryProvider, MainActivityViewModel.AppComponent, EKGDiaryItem.EKGDiaryItemEntryPoint, MedicationDataViewModel.MedicationDataViewModelEntryPoint, SoldaTecViewModel.DbRepositoryProvider, ConfirmOrderViewModel.DbRepositoryEntryPoint, SendReportViewModel.CursorFactoryProvider, ShareMenu.ReportProvider, SpotSoundDetailsRepositoryImpl.SpotSoundDetailsEntryPoint, StethIOOverReadRepositoryImpl.OverReadEntryPoint, EcgRecordManager.RepositoryProvider, TelekardiaManager.AppDatabaseProvider, CursorParser.DbProvider, EcgCursorFactory.DatabaseProvider, RecordingRepository.DaoProvider, RoomCursorLoader.DatabaseComponent, ActivityRepository.ActivityComponent, BpRepository.BpDependencies, CarePlanTaskRepo.CarePlanDbProvider, CarePlanRepository.CarePlanComponent, CaregiverRepository.CaregiverDbProvider, DrugRepository.DbComponent, HealthProgressRepository.ProgressDatabase, LockedDeviceRepository.LockedDevicesDatabase, MedicationAllergySync.AllergyDataProvider, MedicationRepository.MedicationDependencies, NotesRepository.NotesComponent, OverreadRepository.OverreadEntryPoint, SurgicalHistoryRepository.DatabaseComponent, SymptomsRepo.SymptomsDbProvider, UserSettingsRepository.DatabaseComponent, WeightRepository.WeightDbProvider, ConsumerEkgViewModel.ViewModelDependencies, EcgHistoryDetailViewModel.DbRepositoryProvider, TagsViewModel.HiltEntryPoint, com.evdabex.onboarding.MainActivityViewModel.CursorFactoryEntryPoint, EcgJsonMapper.DatabaseProvider, AliveSyncAdapter.DatabaseProvider, WebAppService.DatabaseProvider, AnalyticsTracker.RepositoryProvider, AppUtils.AppUtilsProvider, FragmentGetContextFix.FragmentGetContextFixEntryPoint, HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedComponentBuilderEntryPoint, ServiceComponentManager.ServiceComponentBuilderEntryPoint, GeneratedComponent {

}
