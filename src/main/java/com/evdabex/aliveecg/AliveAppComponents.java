/*
 * Wires the app's objects together as a tree of dependency-injection components. One
 * application-level component owns the Room database, the DAO, the DAO facade, the cursor factory
 * and a writable SQLite database. Child components for retained activity state, services,
 * activities, fragments and view models keep references to their parents and read those shared
 * bindings from the application level. A caller starts at builder(), supplies a ContextHolder and
 * calls build(); every other component is then reached through the builder objects its parent
 * hands out. Activities, services and fragments receive dependencies through inject-style methods
 * that pass bindings into static setter helpers or fields, while view models are built on demand
 * through a map keyed by class name.
 */
package com.evdabex.aliveecg;

import android.app.Activity;
import android.app.Service;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.SavedStateHandle;
import androidx.lifecycle.ViewModel;
import androidx.sqlite.db.SupportSQLiteDatabase;

import analytics.FragmentNavigator2;

import context.ContextFactory;
import context.ContextHolder;

import app.data.dao.AppDao;

import app.data.EcgCursorFactory;

import app.database.wrapper.AliveDaoFacade;

import com.evdabex.aliveecg.insightstabhistory.InsightFragment;
import com.evdabex.aliveecg.insightstabhistory.InsightViewModel;
import com.evdabex.aliveecg.kardiav2.MainActivity;
import com.evdabex.aliveecg.kardiav2.ui.bp.AddBloodPressureActivity;
import com.evdabex.aliveecg.kardiav2.ui.care.purchase.PurchaseKCActivity;
import com.evdabex.aliveecg.kardiav2.ui.clinicianreview.ClinicianReviewActivity;
import com.evdabex.aliveecg.kardiav2.ui.clinicianreview.ClinicianReviewFragment;
import com.evdabex.aliveecg.kardiav2.ui.clinicianreview.ConfirmOrderFragment;
import com.evdabex.aliveecg.kardiav2.ui.familyhistory.FamilyHistoryActivity;
import com.evdabex.aliveecg.kardiav2.ui.familyhistory.FamilyHistoryFragment;
import com.evdabex.aliveecg.kardiav2.ui.history.EventListFragment;
import com.evdabex.aliveecg.kardiav2.ui.history.EventListFragmentInjector;
import com.evdabex.aliveecg.kardiav2.ui.history.HistoryHostFragment;
import com.evdabex.aliveecg.kardiav2.ui.profile.FragmentContainerActivity;
import com.evdabex.aliveecg.kardiav2.ui.profile.FragmentContainerInjector;
import com.evdabex.aliveecg.kardiav2.ui.profile.ManageDevicesActivity;
import com.evdabex.aliveecg.kardiav2.ui.profile.MedicalConditionsActivity;
import com.evdabex.aliveecg.kardiav2.ui.profile.MedicationAllergiesActivity;
import com.evdabex.aliveecg.kardiav2.ui.profile.MedicationsActivity;
import com.evdabex.aliveecg.kardiav2.ui.profile.ProfileFragment;
import com.evdabex.aliveecg.kardiav2.ui.profile.ProfileFragmentFieldInjector;
import com.evdabex.aliveecg.kardiav2.ui.profile.ProfileHealthDetailActivity;
import com.evdabex.aliveecg.kardiav2.ui.profile.SurgicalHistoryActivity;
import com.evdabex.aliveecg.kardiav2.viewholder.history.ekg.HistoryPremiumViewModel;
import com.evdabex.aliveecg.kardiav2.viewmodel.ClinicianReviewViewModel;
import com.evdabex.aliveecg.kardiav2.viewmodel.ManageDevicesViewModel;
import com.evdabex.aliveecg.kardiav2.viewmodel.MedicalConditionViewModel;
import com.evdabex.aliveecg.kardiav2.viewmodel.ProgressHealthDetailViewModel;
import com.evdabex.aliveecg.presenter.bp.BpDetailActivity;
import com.evdabex.aliveecg.presenter.bp.BpDetailActivityBinder;
import com.evdabex.aliveecg.presenter.bp.BpHistoryActivity;
import com.evdabex.aliveecg.presenter.bp.RecordBloodPressureActivity;
import com.evdabex.aliveecg.presenter.bp.RecordingBPViewModel;
import com.evdabex.aliveecg.presenter.bp.RecordingBpViewModelNameResolver;
import com.evdabex.aliveecg.presenter.onboard.OnboardActivity;
import com.evdabex.aliveecg.presenter.onboard.OnboardDatabaseBinder;
import com.evdabex.aliveecg.presenter.weight.WeightHistoryActivity;
import com.evdabex.aliveecg.stethio.repository.SpotSoundDetailsRepository;
import com.evdabex.aliveecg.stethio.repository.StethConfigRepository;
import com.evdabex.aliveecg.stethio.ui.RecordSoundActivity;
import com.evdabex.aliveecg.stethio.viewmodel.SoundDetailsViewModel;
import com.evdabex.aliveecg.stethio.viewmodel.SoundDetailsViewModel_HiltModules;
import com.evdabex.aliveecg.stethio.viewmodel.StethConfigViewModel;
import com.evdabex.aliveecg.stethio.viewmodel.StethConfigViewModel_HiltModules;
import com.evdabex.aliveecg.trends.BpChartFragment;
import com.evdabex.aliveecg.trends.BpChartFragment2;
import com.evdabex.aliveecg.trends.BpChartFragmentBinder;
import com.evdabex.aliveecg.trends.BpRepositoryBinder;
import com.evdabex.aliveecg.trends.EkgDataFragment;
import com.evdabex.aliveecg.trends.EkgDataFragmentBinder;
import com.evdabex.aliveecg.trends.WeightChartBinder;
import com.evdabex.aliveecg.trends.WeightChartFragment;
import com.evdabex.data.local.db.AliveRoomDatabase;
import com.evdabex.ecg.ShareYourEkgActivity;
import com.evdabex.ecg.record.ConsumerEkgActivity;
import com.evdabex.ecg.record.ConsumerEkgActivityInjector;
import com.evdabex.ecg.record.DummyEcgHistoryDetailActivity;
import com.evdabex.ecg.record.EcgHistoryDetailActivity;
import com.evdabex.ecg.record.EcgHistoryDetailBinder;
import com.evdabex.ecg.record.EcgHistoryDetailTraceActivity;
import com.evdabex.ecg.record.HistoryDetailFieldSetter;
import com.evdabex.ecg.tagsandnotes.EKGTagsAndNotesActivity;
import com.evdabex.ecg.tagsandnotes.TagsAndNotesActivity;
import com.evdabex.ecg.tagsandnotes.TagsAndNotesFieldInjector;
import com.evdabex.fcm.AnalysisReportNotificationFieldInjector;
import com.evdabex.fcm.AnalysisReportNotificationService;
import com.evdabex.overread.AnalysisReportActivity;
import com.evdabex.overread.ReportActivityBinder;
import com.evdabex.sync.ActivityDatabaseSetter;
import com.evdabex.sync.AliveAccountActivity;

import dagger.hilt.android.internal.managers.ActivityRetainedComponentManager_LifecycleModule_ProvideActivityRetainedLifecycleFactory;
import dagger.hilt.android.internal.managers.SavedStateHandleHolder;

import inject.provider.DoubleCheck;
import dagger.internal.Preconditions;
import inject.provider.Provider;

import app.chart.format.InsightViewModelNames;


import dagger.hilt.android.ActivityRetainedLifecycle;
import dagger.hilt.android.ViewModelLifecycle;

import modules.DatabaseModule;

import payments.PurchaseSuccessFragment;
import payments.TransactionSuccessFragment;

import app.premium.HistoryPremiumViewModelNameProvider;

import app.repository.OverreadRepository;

import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories_InternalFactoryFactory_Factory;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;

import java.util.Map;
import java.util.Set;

/**
 * The unchecked and raw-type warnings come from the (T) casts inside every switching provider and
 * from the raw Provider casts used to fill the view-model map.
 */
@SuppressWarnings({"unchecked", "rawtypes"})
public final class AliveAppComponents {
  // Each call returns a fresh builder with no state shared between builders, so two calls can
  // build two independent application components.
  public static AliveAppComponentBuilder builder() {
    return new AliveAppComponentBuilder();
  }

  // Collects the inputs for the application component. Only the ContextHolder must be supplied;
  // the builder's constructor is private, so instances come only from
  // AliveAppComponents.builder().
  public static final class AliveAppComponentBuilder {
    private ContextHolder contextHolder;

    /**
     * No setter assigns this field, so build() finds it null and creates a new DatabaseModule each
     * time it runs.
     */
    private DatabaseModule databaseModule;

    private AliveAppComponentBuilder() {
    }

    /**
     * Preconditions.checkNotNull throws a NullPointerException here on null, so a missing context
     * fails at the call site rather than later inside a provider.
     */
    public AliveAppComponentBuilder contextHolder(ContextHolder contextHolder) {
      this.contextHolder = Preconditions.checkNotNull(contextHolder);
      return this;
    }

    /**
     * checkBuilderRequirement throws an IllegalStateException naming ContextHolder if
     * contextHolder() was never called, before any component object exists.
     */
    public AppEntryPoints build() {
      Preconditions.checkBuilderRequirement(contextHolder, ContextHolder.class);
      if (databaseModule == null) {
        this.databaseModule = new DatabaseModule();
      }
      return new AliveAppComponentImpl(contextHolder, databaseModule);
    }
  }

  // Creates one retained component per build() call, all sharing the application component this
  // builder was made with. savedStateHandleHolder() must be called before build().
  private static final class ActivityRetainedComponentBuilder implements dagger.hilt.android.internal.builders.ActivityRetainedComponentBuilder {
    private final AliveAppComponentImpl appComponent;

    private SavedStateHandleHolder savedStateHandleHolder;

    private ActivityRetainedComponentBuilder(AliveAppComponentImpl appComponent) {
      this.appComponent = appComponent;
    }

    @Override
    public ActivityRetainedComponentBuilder savedStateHandleHolder(
        SavedStateHandleHolder handle) {
      this.savedStateHandleHolder = Preconditions.checkNotNull(handle);
      return this;
    }

    @Override
    public ActivityRetainedComponent build() {
      // Fails with IllegalStateException when the holder was never set, so a retained component is
      // never built without one.
      Preconditions.checkBuilderRequirement(savedStateHandleHolder, SavedStateHandleHolder.class);
      return new ActivityRetainedComponentImpl(appComponent, savedStateHandleHolder);
    }
  }

  // Builds a ServiceComponentImpl for a single Service; service() must be called first or build()
  // throws IllegalStateException.
  private static final class ServiceComponentBuilder implements dagger.hilt.android.internal.builders.ServiceComponentBuilder {
    private final AliveAppComponentImpl appComponent;

    private Service service;

    private ServiceComponentBuilder(AliveAppComponentImpl appComponent) {
      this.appComponent = appComponent;
    }

    @Override
    public ServiceComponentBuilder service(Service service) {
      this.service = Preconditions.checkNotNull(service);
      return this;
    }

    @Override
    public ServiceComponent build() {
      Preconditions.checkBuilderRequirement(service, Service.class);
      return new ServiceComponentImpl(appComponent, service);
    }
  }

  // Carries both the application and the retained component so the resulting activity component
  // can read app-wide bindings and later pass the retained component on to fragment and view-model
  // builders.
  private static final class ActivityComponentBuilder implements dagger.hilt.android.internal.builders.ActivityComponentBuilder {
    private final AliveAppComponentImpl appComponent;

    private final ActivityRetainedComponentImpl activityRetainedComponent;

    private Activity activity;

    private ActivityComponentBuilder(AliveAppComponentImpl appComponent,
        ActivityRetainedComponentImpl activityRetainedComponent) {
      this.appComponent = appComponent;
      this.activityRetainedComponent = activityRetainedComponent;
    }

    @Override
    public ActivityComponentBuilder activity(Activity activity) {
      this.activity = Preconditions.checkNotNull(activity);
      return this;
    }

    @Override
    public AllInjectors build() {
      Preconditions.checkBuilderRequirement(activity, Activity.class);
      // The returned object is typed as AllInjectors, the interface that activities use to request
      // their injection.
      return new ActivityComponentImpl(appComponent, activityRetainedComponent, activity);
    }
  }

  // Carries all three ancestor components so a fragment component can read app bindings directly
  // and delegate view-model factory requests to its activity component.
  private static final class FragmentComponentBuilder implements dagger.hilt.android.internal.builders.FragmentComponentBuilder {
    private final AliveAppComponentImpl appComponent;

    private final ActivityRetainedComponentImpl activityRetainedComponent;

    private final ActivityComponentImpl activityComponent;

    private Fragment fragment;

    private FragmentComponentBuilder(AliveAppComponentImpl appComponent,
        ActivityRetainedComponentImpl activityRetainedComponent,
        ActivityComponentImpl activityComponent) {
      this.appComponent = appComponent;
      this.activityRetainedComponent = activityRetainedComponent;
      this.activityComponent = activityComponent;
    }

    @Override
    public FragmentComponentBuilder fragment(Fragment fragment) {
      this.fragment = Preconditions.checkNotNull(fragment);
      return this;
    }

    @Override
    public FragmentComponent build() {
      Preconditions.checkBuilderRequirement(fragment, Fragment.class);
      return new FragmentComponentImpl(appComponent, activityRetainedComponent, activityComponent, fragment);
    }
  }

  // Both savedStateHandle() and viewModelLifecycle() are required. build() checks them in that
  // order, so if neither was set, the error names SavedStateHandle.
  private static final class ViewModelComponentBuilder implements dagger.hilt.android.internal.builders.ViewModelComponentBuilder {
    private final AliveAppComponentImpl appComponent;

    private final ActivityRetainedComponentImpl activityRetainedComponent;

    private SavedStateHandle owner;

    private ViewModelLifecycle lifecycle;

    private ViewModelComponentBuilder(AliveAppComponentImpl appComponent,
        ActivityRetainedComponentImpl activityRetainedComponent) {
      this.appComponent = appComponent;
      this.activityRetainedComponent = activityRetainedComponent;
    }

    @Override
    public ViewModelComponentBuilder savedStateHandle(SavedStateHandle owner) {
      this.owner = Preconditions.checkNotNull(owner);
      return this;
    }

    @Override
    public ViewModelComponentBuilder viewModelLifecycle(ViewModelLifecycle lifecycle) {
      this.lifecycle = Preconditions.checkNotNull(lifecycle);
      return this;
    }

    @Override
    public HiltBaseMarker build() {
      Preconditions.checkBuilderRequirement(owner, SavedStateHandle.class);
      Preconditions.checkBuilderRequirement(lifecycle, ViewModelLifecycle.class);
      return new ViewModelComponentImpl(appComponent, activityRetainedComponent, owner, lifecycle);
    }
  }

  // Application-level component. Its five providers are the only app-wide bindings; every
  // entry-point method below either reads one of them or constructs an OverreadRepository. Child
  // components read the provider fields directly.
  private static final class AliveAppComponentImpl extends AppEntryPoints {
    /**
     * A self-reference handed to each SwitchingProvider and child builder so they can reach this
     * component's fields when they run.
     */
    private final AliveAppComponentImpl aliveAppComponentImpl = this;

    /**
     * Besides the entry points below, child components read these provider fields directly;
     * ServiceComponentImpl, for example, reads daoFacadeProvider.
     */
    private Provider<AppDao> appDaoProvider;

    private Provider<AliveRoomDatabase> roomDatabaseProvider;

    private Provider<AliveDaoFacade> daoFacadeProvider;

    private Provider<EcgCursorFactory> ecgCursorFactoryProvider;

    private Provider<SupportSQLiteDatabase> supportDatabaseProvider;

    private final DatabaseModule databaseModule;

    private final ContextHolder contextHolder;

    /**
     * databaseModule and contextHolder are assigned before initialize() runs.
     * SwitchingProvider.get() reads both through this object, so they must be in place before any
     * provider is asked for a value.
     */
    private AliveAppComponentImpl(ContextHolder contextHolderParam,
        DatabaseModule databaseModuleParam) {

      this.databaseModule = databaseModuleParam;
      this.contextHolder = contextHolderParam;
      initialize(contextHolderParam, databaseModuleParam);

    }

    /**
     * Calls provideSpotSoundDetailsRepository again on every call, passing the AppDao from
     * appDaoProvider. Within this component only SoundDetailsViewModel's provider uses it.
     */
    private SpotSoundDetailsRepository spotSoundDetailsRepository() {
      return databaseModule.provideSpotSoundDetailsRepository(appDaoProvider.get());
    }

    /**
     * Assigns an integer id to each binding; the id picks the case in SwitchingProvider.get(). The
     * providers read sibling fields only when get() runs, so assignment order here matters only in
     * that all five must be set before the first get(). Trace for dbRepository():
     * daoFacadeProvider (id 0) asks appDaoProvider (id 1), which asks roomDatabaseProvider (id 2),
     * which builds the database from the context.
     */
    @SuppressWarnings("unchecked")
    private void initialize(final ContextHolder contextHolderParam,
        final DatabaseModule databaseModuleParam) {
      // Each SwitchingProvider calls its DatabaseModule method on every get(); the
      // DoubleCheck.provider wrapper sits in front of it, so any reuse of these objects between
      // callers comes from that wrapper.
      this.roomDatabaseProvider = DoubleCheck.provider(new SwitchingProvider<AliveRoomDatabase>(aliveAppComponentImpl, 2));
      this.appDaoProvider = DoubleCheck.provider(new SwitchingProvider<AppDao>(aliveAppComponentImpl, 1));
      this.daoFacadeProvider = DoubleCheck.provider(new SwitchingProvider<AliveDaoFacade>(aliveAppComponentImpl, 0));
      this.ecgCursorFactoryProvider = DoubleCheck.provider(new SwitchingProvider<EcgCursorFactory>(aliveAppComponentImpl, 3));
      this.supportDatabaseProvider = DoubleCheck.provider(new SwitchingProvider<SupportSQLiteDatabase>(aliveAppComponentImpl, 4));
    }

    /**
     * Runs provideStethConfigRepository on the AppDao each time it is called. Both
     * ClinicianReviewViewModel and StethConfigViewModel are built from it, so each of them gets
     * the result of a separate call.
     */
    public StethConfigRepository getStethConfigRepository() {
      return databaseModule.provideStethConfigRepository(appDaoProvider.get());
    }

    /**
     * Returns the cursor factory from provider id 3. That binding has no inputs, so it does not
     * depend on the Room database chain.
     */
    @Override
    public EcgCursorFactory ecgCursorFactory() {
      return ecgCursorFactoryProvider.get();
    }

    @Override
    public SupportSQLiteDatabase getWritableDatabase() {
      // Comes from provider id 4, which the module builds from the application context on its own,
      // not from the AliveRoomDatabase instance.
      return supportDatabaseProvider.get();
    }

    /**
     * Built with new on each call and not routed through any provider, so two callers receive two
     * separate OverreadRepository objects.
     */
    @Override
    public OverreadRepository overreadRepository() {
      return new OverreadRepository();
    }

    /**
     * This reads the same provider as ecgCursorFactory(); the two names return the same thing.
     */
    @Override
    public EcgCursorFactory getRepository() {
      return ecgCursorFactoryProvider.get();
    }

    // The entry points below name the same bindings in their callers' terms.
    @Override
    public EcgCursorFactory getReportRepository() {
      return ecgCursorFactoryProvider.get();
    }

    /**
     * Despite its name, this returns the EcgCursorFactory rather than the AppDao; getDao() further
     * down is the method that returns the AppDao.
     */
    @Override
    public EcgCursorFactory dao() {
      return ecgCursorFactoryProvider.get();
    }

    @Override
    public EcgCursorFactory getStore() {
      return ecgCursorFactoryProvider.get();
    }

    @Override
    public EcgCursorFactory cursorFactory() {
      return ecgCursorFactoryProvider.get();
    }

    @Override
    public EcgCursorFactory getEcgCursorFactory() {
      return ecgCursorFactoryProvider.get();
    }

    @Override
    public EcgCursorFactory getTagDao() {
      return ecgCursorFactoryProvider.get();
    }

    /**
     * This get() is an entry-point method that returns the shared cursor factory; it is not the
     * get() of a Provider.
     */
    @Override
    public EcgCursorFactory get() {
      return ecgCursorFactoryProvider.get();
    }

    /**
     * database(), writableDatabase() and getDatabase() all read supportDatabaseProvider and return
     * the same binding as getWritableDatabase().
     */
    @Override
    public SupportSQLiteDatabase database() {
      return supportDatabaseProvider.get();
    }

    @Override
    public SupportSQLiteDatabase writableDatabase() {
      return supportDatabaseProvider.get();
    }

    @Override
    public SupportSQLiteDatabase getDatabase() {
      return supportDatabaseProvider.get();
    }

    /**
     * Like overreadRepository(), this constructs a new instance on each call, so it never returns
     * the object that the other method handed out.
     */
    @Override
    public OverreadRepository getOverreadDao() {
      return new OverreadRepository();
    }

    /**
     * dBRepository(), dbRepository() and getDaoFacade() all read daoFacadeProvider and differ only in
     * name.
     */
    @Override
    public AliveDaoFacade dBRepository() {
      return daoFacadeProvider.get();
    }

    @Override
    public AliveDaoFacade dbRepository() {
      return daoFacadeProvider.get();
    }

    @Override
    public AliveDaoFacade getDaoFacade() {
      return daoFacadeProvider.get();
    }

    /**
     * Each call makes a new builder, so every service ends up with its own ServiceComponentImpl
     * that shares this component's providers.
     */
    @Override
    public dagger.hilt.android.internal.builders.ServiceComponentBuilder serviceComponentBuilder() {
      return new ServiceComponentBuilder(aliveAppComponentImpl);
    }

    /**
     * An empty set, so this component contributes no value for the fragment getContext flag.
     */
    @Override
    public Set<Boolean> getDisableFragmentGetContextFix() {
      return ImmutableSet.<Boolean>of();
    }

    @Override
    public AppDao getDao() {
      // Reads appDaoProvider, the same AppDao that the facade, the steth repositories and the
      // spot-sound repository are built on.
      return appDaoProvider.get();
    }

    /**
     * Nothing is injected into the application object. The method exists because AppEntryPoints
     * declares it.
     */
    @Override
    public void inject(AliveECGApp app) {

    }

    /**
     * Returns a new builder per call; each retained component made from it shares this application
     * component's providers.
     */
    @Override
    public dagger.hilt.android.internal.builders.ActivityRetainedComponentBuilder retainedComponentBuilder() {
      return new ActivityRetainedComponentBuilder(aliveAppComponentImpl);
    }

    /**
     * A single class serves all five app-wide bindings, chosen by the integer id passed to the
     * constructor. The casts to T hold only because initialize() pairs each id with the matching
     * type parameter.
     */
    private static final class SwitchingProvider<T> implements Provider<T> {
      private final AliveAppComponentImpl aliveAppComponentImpl;

      private final int id;

      SwitchingProvider(AliveAppComponentImpl aliveAppComponentImpl, int id) {
        this.aliveAppComponentImpl = aliveAppComponentImpl;
        this.id = id;
      }

      @Override
      @SuppressWarnings("unchecked")
      public T get() {
        // Ids 0 to 4 must match the assignments in initialize(). Any other id, for example 5,
        // throws AssertionError(5) the first time the value is requested, not when the provider is
        // constructed.
        switch (id) {
          case 0: // app.database.wrapper.AliveDaoFacade
          // The facade is built on the AppDao, so asking for it also resolves ids 1 and 2 if they
          // have not been resolved yet.
          return (T) aliveAppComponentImpl.databaseModule.provideDbRepository(aliveAppComponentImpl.appDaoProvider.get());

          case 1: // app.data.dao.AppDao
          // The AppDao is taken from the Room database produced by id 2.
          return (T) aliveAppComponentImpl.databaseModule.provideDao(aliveAppComponentImpl.roomDatabaseProvider.get());

          case 2: // com.evdabex.data.local.db.AliveRoomDatabase
          // ContextFactory.provideContext turns the builder's ContextHolder into the Context that
          // the module needs to open the Room database.
          return (T) aliveAppComponentImpl.databaseModule.provideRoomDatabase(ContextFactory.provideContext(aliveAppComponentImpl.contextHolder));

          case 3: // app.data.EcgCursorFactory
          // This binding takes no arguments from the graph.
          return (T) aliveAppComponentImpl.databaseModule.provideSyncService();

          case 4: // androidx.sqlite.db.SupportSQLiteDatabase
          // The writable database gets the same context but is produced by its own module method,
          // separate from the Room database in case 2.
          return (T) aliveAppComponentImpl.databaseModule.provideSupportDatabase(ContextFactory.provideContext(aliveAppComponentImpl.contextHolder));

          default: throw new AssertionError(id);
        }
      }
    }
  }

  // Handles service injection; among the shown types only AnalysisReportNotificationService has an
  // inject method here, and it reads the facade from the application component.
  private static final class ServiceComponentImpl extends ServiceComponent {
    private final ServiceComponentImpl serviceComponentImpl = this;

    private final AliveAppComponentImpl appComponent;

    private AnalysisReportNotificationService injectAnalysisReportNotificationService(
        AnalysisReportNotificationService analysisReportNotificationService) {
      // Hands the shared AliveDaoFacade to the service through a static setter helper rather than
      // a constructor, because the service object already exists when this runs.
      AnalysisReportNotificationFieldInjector.setDao(analysisReportNotificationService, appComponent.daoFacadeProvider.get());
      return analysisReportNotificationService;
    }

    @Override
    public void inject(AnalysisReportNotificationService service) {
      injectAnalysisReportNotificationService(service);
    }

    /**
     * The service argument is required by the builder but is not stored; only the application
     * component is kept.
     */
    private ServiceComponentImpl(AliveAppComponentImpl appComponent, Service serviceParam) {
      this.appComponent = appComponent;
    }
  }

  // Retained component that outlives a single activity instance. It owns one provider, for
  // ActivityRetainedLifecycle, and is the parent of both activity components and view-model
  // components.
  private static final class ActivityRetainedComponentImpl extends ActivityRetainedComponent {
    private Provider<ActivityRetainedLifecycle> activityRetainedLifecycleProvider;

    private final ActivityRetainedComponentImpl activityRetainedComponentImpl = this;

    private final AliveAppComponentImpl appComponent;

    /**
     * Only id 0 exists for this component's switching provider; the holder parameter is not read
     * here.
     */
    @SuppressWarnings("unchecked")
    private void initialize(final SavedStateHandleHolder savedStateHandleHolderParam) {
      this.activityRetainedLifecycleProvider = DoubleCheck.provider(new ActivityRetainedSwitchingProvider<ActivityRetainedLifecycle>(appComponent, activityRetainedComponentImpl, 0));
    }

    @Override
    public dagger.hilt.android.internal.builders.ActivityComponentBuilder activityComponentBuilder() {
      // Every activity component built from this retained component shares its lifecycle provider.
      return new ActivityComponentBuilder(appComponent, activityRetainedComponentImpl);
    }

    @Override
    public ActivityRetainedLifecycle getActivityRetainedLifecycle() {
      // Reads through the DoubleCheck-wrapped provider set in initialize(); a call before
      // initialize() completes would find the field null.
      return activityRetainedLifecycleProvider.get();
    }

    private ActivityRetainedComponentImpl(AliveAppComponentImpl appComponent,
        SavedStateHandleHolder savedStateHandleHolderParam) {
      this.appComponent = appComponent;

      initialize(savedStateHandleHolderParam);

    }

    /**
     * Same id-switch pattern as the application-level provider, with a single case; any other id
     * throws AssertionError.
     */
    private static final class ActivityRetainedSwitchingProvider<T> implements Provider<T> {
      private final AliveAppComponentImpl appComponent;

      private final ActivityRetainedComponentImpl activityRetainedComponentImpl;

      private final int id;

      ActivityRetainedSwitchingProvider(AliveAppComponentImpl appComponent,
          ActivityRetainedComponentImpl activityRetainedComponentImpl, int id) {
        this.appComponent = appComponent;
        this.activityRetainedComponentImpl = activityRetainedComponentImpl;
        this.id = id;
      }

      @Override
      @SuppressWarnings("unchecked")
      public T get() {
        switch (id) {
          case 0: // dagger.hilt.android.ActivityRetainedLifecycle
          // The lifecycle object comes from a factory method that takes no inputs from this
          // component.
          return (T) ActivityRetainedComponentManager_LifecycleModule_ProvideActivityRetainedLifecycleFactory.provideActivityRetainedLifecycle();

          default: throw new AssertionError(id);
        }
      }
    }
  }

  // One instance per ViewModelComponentBuilder.build(). Its nine providers are not wrapped in
  // DoubleCheck, and each case in get() uses new, so every get() constructs a fresh view model.
  private static final class ViewModelComponentImpl extends HiltBaseMarker {
    private Provider<ClinicianReviewViewModel> clinicianReviewViewModelProvider;

    private Provider<HistoryPremiumViewModel> historyPremiumViewModelProvider;

    private Provider<InsightViewModel> insightViewModelProvider;

    private Provider<ManageDevicesViewModel> manageDevicesViewModelProvider;

    private Provider<MedicalConditionViewModel> medicalConditionViewModelProvider;

    private Provider<ProgressHealthDetailViewModel> progressHealthDetailViewModelProvider;

    private Provider<RecordingBPViewModel> recordingBPViewModelProvider;

    private Provider<SoundDetailsViewModel> soundDetailsViewModelProvider;

    private Provider<StethConfigViewModel> stethConfigViewModelProvider;

    private final ViewModelComponentImpl viewModelComponentImpl = this;

    private final AliveAppComponentImpl appComponent;

    private final ActivityRetainedComponentImpl activityRetainedComponent;

    /**
     * Ids 0 to 8 here must match the cases in ViewModelSwitchingProvider.get(); the parameters are
     * accepted but not read.
     */
    @SuppressWarnings("unchecked")
    private void initialize(final SavedStateHandle savedStateHandleParam,
        final ViewModelLifecycle viewModelLifecycleParam) {
      this.clinicianReviewViewModelProvider = new ViewModelSwitchingProvider<ClinicianReviewViewModel>(appComponent, activityRetainedComponent, viewModelComponentImpl, 0);
      this.historyPremiumViewModelProvider = new ViewModelSwitchingProvider<HistoryPremiumViewModel>(appComponent, activityRetainedComponent, viewModelComponentImpl, 1);
      this.insightViewModelProvider = new ViewModelSwitchingProvider<InsightViewModel>(appComponent, activityRetainedComponent, viewModelComponentImpl, 2);
      this.manageDevicesViewModelProvider = new ViewModelSwitchingProvider<ManageDevicesViewModel>(appComponent, activityRetainedComponent, viewModelComponentImpl, 3);
      this.medicalConditionViewModelProvider = new ViewModelSwitchingProvider<MedicalConditionViewModel>(appComponent, activityRetainedComponent, viewModelComponentImpl, 4);
      this.progressHealthDetailViewModelProvider = new ViewModelSwitchingProvider<ProgressHealthDetailViewModel>(appComponent, activityRetainedComponent, viewModelComponentImpl, 5);
      this.recordingBPViewModelProvider = new ViewModelSwitchingProvider<RecordingBPViewModel>(appComponent, activityRetainedComponent, viewModelComponentImpl, 6);
      this.soundDetailsViewModelProvider = new ViewModelSwitchingProvider<SoundDetailsViewModel>(appComponent, activityRetainedComponent, viewModelComponentImpl, 7);
      this.stethConfigViewModelProvider = new ViewModelSwitchingProvider<StethConfigViewModel>(appComponent, activityRetainedComponent, viewModelComponentImpl, 8);
    }

    /**
     * Keys are fully qualified class names, and each maps to the provider with the matching id.
     * Guava's ImmutableMap throws at build() if two puts share a key. Example: a lookup of
     * "com.evdabex.aliveecg.insightstabhistory.InsightViewModel" returns insightViewModelProvider,
     * whose get() runs case 2. The size hint of 9 matches the nine entries.
     */
    @Override
    public Map<String, javax.inject.Provider<ViewModel>> getHiltViewModelMap() {
      return ImmutableMap.<String, javax.inject.Provider<ViewModel>>builderWithExpectedSize(9).put("com.evdabex.aliveecg.kardiav2.viewmodel.ClinicianReviewViewModel", ((Provider) clinicianReviewViewModelProvider)).put("com.evdabex.aliveecg.kardiav2.viewholder.history.ekg.HistoryPremiumViewModel", ((Provider) historyPremiumViewModelProvider)).put("com.evdabex.aliveecg.insightstabhistory.InsightViewModel", ((Provider) insightViewModelProvider)).put("com.evdabex.aliveecg.kardiav2.viewmodel.ManageDevicesViewModel", ((Provider) manageDevicesViewModelProvider)).put("com.evdabex.aliveecg.kardiav2.viewmodel.MedicalConditionViewModel", ((Provider) medicalConditionViewModelProvider)).put("com.evdabex.aliveecg.kardiav2.viewmodel.ProgressHealthDetailViewModel", ((Provider) progressHealthDetailViewModelProvider)).put("com.evdabex.aliveecg.presenter.bp.RecordingBPViewModel", ((Provider) recordingBPViewModelProvider)).put("com.evdabex.aliveecg.stethio.viewmodel.SoundDetailsViewModel", ((Provider) soundDetailsViewModelProvider)).put("com.evdabex.aliveecg.stethio.viewmodel.StethConfigViewModel", ((Provider) stethConfigViewModelProvider)).build();
    }

    @Override
    public Map<String, Object> getHiltViewModelAssistedMap() {
      // No view model here takes assisted arguments, so this map is empty.
      return ImmutableMap.<String, Object>of();
    }

    /**
     * Stores the parent components before initialize(), because the switching providers receive
     * those references as they are created there.
     */
    private ViewModelComponentImpl(AliveAppComponentImpl appComponent,
        ActivityRetainedComponentImpl activityRetainedComponent, SavedStateHandle savedStateHandleParam,
        ViewModelLifecycle viewModelLifecycleParam) {
      this.appComponent = appComponent;
      this.activityRetainedComponent = activityRetainedComponent;

      initialize(savedStateHandleParam, viewModelLifecycleParam);

    }

    /**
     * Builds view models by id. It holds all three components, but only the application component
     * is read by the shown cases.
     */
    private static final class ViewModelSwitchingProvider<T> implements Provider<T> {
      private final AliveAppComponentImpl appComponent;

      private final ActivityRetainedComponentImpl activityRetainedComponent;

      private final ViewModelComponentImpl viewModelComponent;

      private final int id;

      ViewModelSwitchingProvider(AliveAppComponentImpl appComponent,
          ActivityRetainedComponentImpl activityRetainedComponent,
          ViewModelComponentImpl viewModelComponent, int id) {
        this.appComponent = appComponent;
        this.activityRetainedComponent = activityRetainedComponent;
        this.viewModelComponent = viewModelComponent;
        this.id = id;
      }

      @Override
      @SuppressWarnings("unchecked")
      public T get() {
        // Each case builds its view model from app-level bindings at the moment of the request. An
        // id outside 0 to 8 throws AssertionError carrying the id.
        switch (id) {
          case 0: // com.evdabex.aliveecg.kardiav2.viewmodel.ClinicianReviewViewModel
          // Receives the StethConfigRepository produced by a separate getStethConfigRepository()
          // call, not one shared with StethConfigViewModel.
          return (T) new ClinicianReviewViewModel(appComponent.getStethConfigRepository());

          case 1: // com.evdabex.aliveecg.kardiav2.viewholder.history.ekg.HistoryPremiumViewModel
          // Cases 1 and 2 both take the application context and the facade from daoFacadeProvider.
          return (T) new HistoryPremiumViewModel(ContextFactory.provideContext(appComponent.contextHolder), appComponent.daoFacadeProvider.get());

          case 2: // com.evdabex.aliveecg.insightstabhistory.InsightViewModel
          return (T) new InsightViewModel(ContextFactory.provideContext(appComponent.contextHolder), appComponent.daoFacadeProvider.get());

          case 3: // com.evdabex.aliveecg.kardiav2.viewmodel.ManageDevicesViewModel
          // Cases 3, 4 and 5 need only the application context.
          return (T) new ManageDevicesViewModel(ContextFactory.provideContext(appComponent.contextHolder));

          case 4: // com.evdabex.aliveecg.kardiav2.viewmodel.MedicalConditionViewModel
          return (T) new MedicalConditionViewModel(ContextFactory.provideContext(appComponent.contextHolder));

          case 5: // com.evdabex.aliveecg.kardiav2.viewmodel.ProgressHealthDetailViewModel
          return (T) new ProgressHealthDetailViewModel(ContextFactory.provideContext(appComponent.contextHolder));

          case 6: // com.evdabex.aliveecg.presenter.bp.RecordingBPViewModel
          // Built on the cursor factory binding (id 3 of the application component), not on the
          // facade.
          return (T) new RecordingBPViewModel(appComponent.ecgCursorFactoryProvider.get());

          case 7: // com.evdabex.aliveecg.stethio.viewmodel.SoundDetailsViewModel
          // Goes through spotSoundDetailsRepository(), which runs the module method again for each
          // new view model.
          return (T) new SoundDetailsViewModel(appComponent.spotSoundDetailsRepository());

          case 8: // com.evdabex.aliveecg.stethio.viewmodel.StethConfigViewModel
          return (T) new StethConfigViewModel(appComponent.getStethConfigRepository());

          default: throw new AssertionError(id);
        }
      }
    }
  }

  // Activity-level component. Each public inject-style method forwards to a private helper that
  // passes app bindings into the activity through static setter helpers. Several methods have
  // empty bodies, so those activities receive nothing from this component. It also supplies the
  // view-model factory used by activities and, by delegation, by fragments.
  private static final class ActivityComponentImpl extends AllInjectors {
    private final ActivityComponentImpl activityComponentImpl = this;

    private final AliveAppComponentImpl appComponent;

    private final ActivityRetainedComponentImpl activityRetainedComponent;

    private AliveAccountActivity injectAliveAccountActivity(AliveAccountActivity activity) {
      // The activity receives the writable SupportSQLiteDatabase binding, not the Room database.
      ActivityDatabaseSetter.setDatabase(activity, appComponent.supportDatabaseProvider.get());
      return activity;
    }

    private AnalysisReportActivity injectAnalysisReportActivity(AnalysisReportActivity activity) {
      ReportActivityBinder.injectDependency(activity, appComponent.daoFacadeProvider.get());
      return activity;
    }

    private BpDetailActivity injectBpDetailActivity2(BpDetailActivity activity) {
      // The cursor factory goes into the activity through BpDetailActivityBinder.setDetailData.
      BpDetailActivityBinder.setDetailData(activity, appComponent.ecgCursorFactoryProvider.get());
      return activity;
    }

    private ConsumerEkgActivity injectConsumerEkgActivity(ConsumerEkgActivity activity) {
      // The cursor factory is passed to setStatusCallback, so this activity depends on id 3 of the
      // application component.
      ConsumerEkgActivityInjector.setStatusCallback(activity, appComponent.ecgCursorFactoryProvider.get());
      return activity;
    }

    private EcgHistoryDetailActivity injectEcgHistoryDetailActivity(
        EcgHistoryDetailActivity activity) {
      // The facade is handed over through EcgHistoryDetailBinder.injectUser.
      EcgHistoryDetailBinder.injectUser(activity, appComponent.daoFacadeProvider.get());
      return activity;
    }

    private EcgHistoryDetailTraceActivity injectEcgHistoryDetailTraceActivity(
        EcgHistoryDetailTraceActivity activity) {
      // Same facade binding as the detail activity above, set through a different helper.
      HistoryDetailFieldSetter.setDetailData(activity, appComponent.daoFacadeProvider.get());
      return activity;
    }

    private EcgReviewActivity injectEcgReviewActivity(EcgReviewActivity activity) {
      EcgReviewActivityInjector.setEcgReviewService(activity, appComponent.daoFacadeProvider.get());
      return activity;
    }

    private FragmentContainerActivity injectFragmentContainerActivity(
        FragmentContainerActivity activity) {
      // The navigator is constructed with new here, not taken from any provider, so each injection
      // creates its own FragmentNavigator2.
      FragmentContainerInjector.injectPresenter(activity, new FragmentNavigator2());
      return activity;
    }

    private OnboardActivity injectOnboardActivity(OnboardActivity activity) {
      OnboardDatabaseBinder.setDatabase(activity, appComponent.supportDatabaseProvider.get());
      return activity;
    }

    /**
     * Two bindings are set, the writable database first and then the facade; neither setter reads
     * the other's value here, so the order carries no dependency.
     */
    private TagsAndNoteActivity injectTagsAndNoteActivity(TagsAndNoteActivity activity) {
      TagsAndNoteBinder.setDatabase(activity, appComponent.supportDatabaseProvider.get());
      TagsAndNoteBinder.setStore(activity, appComponent.daoFacadeProvider.get());
      return activity;
    }

    /**
     * Sets the facade first and the writable database second; this mirrors TagsAndNoteActivity
     * above with the two setters in the opposite order.
     */
    private TagsAndNotesActivity injectTagsAndNotesActivity(TagsAndNotesActivity activity) {
      TagsAndNotesFieldInjector.setDao(activity, appComponent.daoFacadeProvider.get());
      TagsAndNotesFieldInjector.setDatabase(activity, appComponent.supportDatabaseProvider.get());
      return activity;
    }

    private UserProfileActivity injectUserProfileActivity(UserProfileActivity activity) {
      // Receives both the facade and the cursor factory, the two app-level data bindings.
      UserProfileActivityInjector.setUserProfileService(activity, appComponent.daoFacadeProvider.get());
      UserProfileActivityInjector.setUserProfileRepository(activity, appComponent.ecgCursorFactoryProvider.get());
      return activity;
    }

    /**
     * Overloads of inject(...) are chosen at compile time by the argument's static type, so an
     * activity must be passed as its own class for the right overload to run.
     */
    @Override
    public void inject(OnboardActivity activity) {
      injectOnboardActivity(activity);
    }

    @Override
    public void onUserProfileReady(UserProfileActivity activity) {
      injectUserProfileActivity(activity);
    }

    /**
     * Empty body: an EKGTagsAndNotesActivity passed here gets no fields set.
     */
    @Override
    public void inject(EKGTagsAndNotesActivity eKGTagsAndNotesActivity) {

    }

    @Override
    public void injectBpDetailActivity(BpDetailActivity activity) {
      injectBpDetailActivity2(activity);
    }

    @Override
    public void injectActivity(AliveAccountActivity activity) {
      injectAliveAccountActivity(activity);
    }

    @Override
    public void onEcgReviewReady(EcgReviewActivity activity) {
      injectEcgReviewActivity(activity);
    }

    @Override
    public dagger.hilt.android.internal.builders.FragmentComponentBuilder fragmentComponentBuilder() {
      return new FragmentComponentBuilder(appComponent, activityRetainedComponent, activityComponentImpl);
    }

    /**
     * A view model is looked up by class name both in this set and in ViewModelComponentImpl's
     * map, so adding one means adding the same string in both places. Several names come from
     * helper methods instead of class literals, and each must produce the same string used as that
     * view model's map key.
     */
    public Set<String> getViewModelKeys() {
      return ImmutableSet.of(ClinicianReviewViewModel.class.getName(), HistoryPremiumViewModelNameProvider.provideName(), InsightViewModelNames.getViewModelClassName(), ManageDevicesViewModel.class.getName(), MedicalConditionViewModel.class.getName(), ProgressHealthDetailViewModel.class.getName(), RecordingBpViewModelNameResolver.getViewModelClassNameResolved(), SoundDetailsViewModel_HiltModules.KeyModule.provide(), StethConfigViewModel_HiltModules.KeyModule.provide());
    }

    /**
     * Each call pairs the key set with a new ViewModelComponentBuilder, so view models requested
     * through different factory instances come from separate view-model components.
     */
    @Override
    public DefaultViewModelFactories.InternalFactoryFactory getHiltInternalFactoryFactory() {
      return DefaultViewModelFactories_InternalFactoryFactory_Factory.newInstance(getViewModelKeys(), new ViewModelComponentBuilder(appComponent, activityRetainedComponent));
    }

    @Override
    public void injectMedications(MedicationsActivity medicationsActivity) {

    }

    @Override
    public void onFragmentContainer(FragmentContainerActivity activity) {
      // The only path that reaches injectFragmentContainerActivity, which supplies the navigator.
      injectFragmentContainerActivity(activity);
    }

    @Override
    public void onProfileHealthDetail(ProfileHealthDetailActivity profileHealthDetailActivity) {

    }

    @Override
    public void inject(TagsAndNotesActivity activity) {
      injectTagsAndNotesActivity(activity);
    }

    @Override
    public void injectPurchaseKCActivity(PurchaseKCActivity purchaseKCActivity) {

    }

    @Override
    public void injectActivity(ShareYourEkgActivity shareYourEkgActivity) {

    }

    @Override
    public void injectMedicationAllergies(MedicationAllergiesActivity medicationAllergiesActivity) {

    }

    @Override
    public void injectRecordBloodPressureActivity(RecordBloodPressureActivity recordBloodPressureActivity) {

    }

    @Override
    public void injectRecordSoundActivity(RecordSoundActivity recordSoundActivity) {

    }

    @Override
    public void inject(DummyEcgHistoryDetailActivity dummyEcgHistoryDetailActivity) {

    }

    @Override
    public void injectMainActivity(MainActivity mainActivity) {

    }

    @Override
    public void onActivityReady(ConsumerEkgActivity activity) {
      injectConsumerEkgActivity(activity);
    }

    @Override
    public void injectActivity(AnalysisReportActivity activity) {
      injectAnalysisReportActivity(activity);
    }

    @Override
    public void handleDetails(EcgDetailsActivity ecgDetailsActivity) {

    }

    @Override
    public void injectAddBloodPressureActivity(AddBloodPressureActivity addBloodPressureActivity) {

    }

    @Override
    public void onManageDevices(ManageDevicesActivity manageDevicesActivity) {

    }

    @Override
    public void injectActivity(ClinicianReviewActivity clinicianReviewActivity) {

    }

    @Override
    public void onSurgicalHistory(SurgicalHistoryActivity surgicalHistoryActivity) {

    }

    @Override
    public void onEkgHistoryOpened(EkgHistoryActivity ekgHistoryActivity) {

    }

    /**
     * Despite the name accept, this performs the full TagsAndNoteActivity injection, setting both
     * the database and the facade.
     */
    @Override
    public void accept(TagsAndNoteActivity tagsAndNoteActivity) {
      injectTagsAndNoteActivity(tagsAndNoteActivity);
    }

    @Override
    public void injectMedicalConditions(MedicalConditionsActivity medicalConditionsActivity) {

    }

    @Override
    public void inject(WeightHistoryActivity weightHistoryActivity) {

    }

    @Override
    public void onHistoryDetailReady(EcgHistoryDetailTraceActivity activity) {
      injectEcgHistoryDetailTraceActivity(activity);
    }

    @Override
    public void inject(FamilyHistoryActivity familyHistoryActivity) {

    }

    @Override
    public void inject(EcgHistoryDetailActivity activity) {
      injectEcgHistoryDetailActivity(activity);
    }

    @Override
    public void injectBpHistoryActivity(BpHistoryActivity bpHistoryActivity) {

    }

    /**
     * The activity argument is checked for null by the builder but not stored; only the two parent
     * components are kept.
     */
    private ActivityComponentImpl(AliveAppComponentImpl appComponent,
        ActivityRetainedComponentImpl activityRetainedComponent, Activity activityParam) {
      this.appComponent = appComponent;
      this.activityRetainedComponent = activityRetainedComponent;
    }
  }

  // Fragment-level component. It injects fragments either by assigning a field directly or through
  // static binder helpers, and it hands view-model factory requests to its parent activity
  // component.
  private static final class FragmentComponentImpl extends FragmentComponent {
    private final FragmentComponentImpl fragmentComponentImpl = this;

    private final AliveAppComponentImpl appComponent;

    private final ActivityRetainedComponentImpl activityRetainedComponent;

    private final ActivityComponentImpl activityComponent;

    private TransactionSuccessFragment injectTransactionSuccessFragment(
        TransactionSuccessFragment transactionSuccessFragment) {
      // Assigns the field directly instead of through a setter helper, so the field must be
      // reachable from this package.
      transactionSuccessFragment.dbRepository = appComponent.daoFacadeProvider.get();
      return transactionSuccessFragment;
    }

    private WeightChartFragment injectWeightChartFragment2(WeightChartFragment weightChartFragment) {
      // The weight chart receives the cursor factory, as do the other chart and data fragments
      // below.
      WeightChartBinder.bindRepository(weightChartFragment, appComponent.ecgCursorFactoryProvider.get());
      return weightChartFragment;
    }

    private BpChartFragment injectBpChartFragment(BpChartFragment bpChartFragment) {
      BpChartFragmentBinder.setRepository(bpChartFragment, appComponent.ecgCursorFactoryProvider.get());
      return bpChartFragment;
    }

    private EkgDataFragment injectEkgDataFragment(EkgDataFragment ekgDataFragment) {
      EkgDataFragmentBinder.setRepository(ekgDataFragment, appComponent.ecgCursorFactoryProvider.get());
      return ekgDataFragment;
    }

    private BpChartFragment2 injectBpChartFragment2(BpChartFragment2 bpChartFragment) {
      BpRepositoryBinder.bindRepository(bpChartFragment, appComponent.ecgCursorFactoryProvider.get());
      return bpChartFragment;
    }

    private EventListFragment injectEventListFragment(EventListFragment eventListFragment) {
      // The event list receives the facade rather than the cursor factory.
      EventListFragmentInjector.setDbRepository(eventListFragment, appComponent.daoFacadeProvider.get());
      return eventListFragment;
    }

    private AppRaterDialogFragment injectAppRaterDialogFragment(
        AppRaterDialogFragment appRaterDialogFragment) {
      AppRaterFieldAccessor.setAppRaterStore(appRaterDialogFragment, appComponent.daoFacadeProvider.get());
      return appRaterDialogFragment;
    }

    private PurchaseSuccessFragment injectPurchaseSuccessFragment(
        PurchaseSuccessFragment purchaseSuccessFragment) {
      // Direct field assignment, the same pattern as TransactionSuccessFragment.
      purchaseSuccessFragment.dbRepository = appComponent.daoFacadeProvider.get();
      return purchaseSuccessFragment;
    }

    private PdfReportDialogFragment injectPdfReportDialogFragment(
        PdfReportDialogFragment pdfReportDialogFragment) {
      TargetFieldAccessor.setTargetMetadata(pdfReportDialogFragment, appComponent.daoFacadeProvider.get());
      return pdfReportDialogFragment;
    }

    private ProfileFragment injectProfileFragment(ProfileFragment profileFragment) {
      // Two bindings are set on the profile fragment: the facade first, then the cursor factory.
      ProfileFragmentFieldInjector.setDbRepository(profileFragment, appComponent.daoFacadeProvider.get());
      ProfileFragmentFieldInjector.setEcgCursorFactory(profileFragment, appComponent.ecgCursorFactoryProvider.get());
      return profileFragment;
    }

    private SendToEmrDialogFragment injectSendToEmrDialogFragment(
        SendToEmrDialogFragment sendToEmrDialogFragment) {
      // The facade is passed into setConfigValue, so this dialog depends on id 0 of the
      // application component.
      ConfigFieldSetter.setConfigValue(sendToEmrDialogFragment, appComponent.daoFacadeProvider.get());
      return sendToEmrDialogFragment;
    }

    @Override
    public DefaultViewModelFactories.InternalFactoryFactory getHiltInternalFactoryFactory() {
      // Delegates to the activity component, so fragments share the activity's key set, and each
      // call still gets a new ViewModelComponentBuilder.
      return activityComponent.getHiltInternalFactoryFactory();
    }

    @Override
    public void injectWeightChartFragment(WeightChartFragment weightChartFragment) {
      injectWeightChartFragment2(weightChartFragment);
    }

    @Override
    public void bindViewModel(InsightFragment insightFragment) {

    }

    /**
     * Takes a BpChartFragment2; the inject(BpChartFragment) overload further down handles the
     * other chart class with a different binder.
     */
    @Override
    public void injectBpChartFragment(BpChartFragment2 bpChartFragment) {
      injectBpChartFragment2(bpChartFragment);
    }

    @Override
    public void inject(HistoryHostFragment historyHostFragment) {

    }

    @Override
    public void inject(EkgDataFragment ekgDataFragment) {
      injectEkgDataFragment(ekgDataFragment);
    }

    @Override
    public void inject(EventListFragment eventListFragment) {
      injectEventListFragment(eventListFragment);
    }

    @Override
    public void inject(FamilyHistoryFragment familyHistoryFragment) {

    }

    @Override
    public void onTargetReady(PdfReportDialogFragment pdfReportDialogFragment) {
      injectPdfReportDialogFragment(pdfReportDialogFragment);
    }

    @Override
    public void onProfileFragment(ProfileFragment profileFragment) {
      injectProfileFragment(profileFragment);
    }

    @Override
    public void onSendDialogReady(SendToEmrDialogFragment sendToEmrDialogFragment) {
      injectSendToEmrDialogFragment(sendToEmrDialogFragment);
    }

    @Override
    public void inject(BpChartFragment bpChartFragment) {
      injectBpChartFragment(bpChartFragment);
    }

    @Override
    public void injectFragment(ConfirmOrderFragment confirmOrderFragment) {

    }

    @Override
    public void inject(AppRaterDialogFragment appRaterDialogFragment) {
      injectAppRaterDialogFragment(appRaterDialogFragment);
    }

    @Override
    public void inject(TransactionSuccessFragment transactionSuccessFragment) {
      injectTransactionSuccessFragment(transactionSuccessFragment);
    }

    @Override
    public void injectFragment(ClinicianReviewFragment clinicianReviewFragment) {

    }

    @Override
    public void inject(PurchaseSuccessFragment purchaseSuccessFragment) {
      injectPurchaseSuccessFragment(purchaseSuccessFragment);
    }

    /**
     * The fragment argument is not stored; the three parent components are kept so injections and
     * factory requests can reach them.
     */
    private FragmentComponentImpl(AliveAppComponentImpl appComponent,
        ActivityRetainedComponentImpl activityRetainedComponent,
        ActivityComponentImpl activityComponent, Fragment fragmentParam) {
      this.appComponent = appComponent;
      this.activityRetainedComponent = activityRetainedComponent;
      this.activityComponent = activityComponent;
    }
  }
}
