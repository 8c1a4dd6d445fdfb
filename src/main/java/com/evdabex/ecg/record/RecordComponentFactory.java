/*
 * Builds the record screen's injector. A builder collects the app context module and the AI
 * component, and build() returns an implementation that fills fields of record-flow objects
 * through static setter helpers. Targets receive the app context, sessions from one shared
 * provider, the AI runner or evaluator, or a freshly made EcgUtils. setAppModule and
 * setAiComponent must both be called before build(), which checks them; the record module is
 * created on demand.
 */
package com.evdabex.ecg.record;


import di.ContextModule;

import com.evdabex.ai.AiComponent;
import com.evdabex.ai.AbstractClassifierRunner;

import inject.provider.DoubleCheck;
import dagger.internal.Preconditions;
import inject.provider.Provider;

/**
 * Component that wires the record screen objects to the app module and the AI component.
 */
public final class RecordComponentFactory {
    public static RecordComponentFactory.RecordComponentBuilder builder() {
        return new RecordComponentFactory.RecordComponentBuilder();
    }

    /**
     * Each setter rejects a null argument at once, so build() only fails on a module whose setter
     * was skipped.
     */
    public static final class RecordComponentBuilder {
        private ContextModule appModule;
        private EcgRecordFactory recordModule;
        private AiComponent aiComponent;

        private RecordComponentBuilder() {
        }

        public RecordComponentFactory.RecordComponentBuilder setAppModule(ContextModule appModule) {
            this.appModule = Preconditions.checkNotNull(appModule);
            return this;
        }

        public RecordComponentFactory.RecordComponentBuilder setAiComponent(AiComponent aiComponent) {
            this.aiComponent = Preconditions.checkNotNull(aiComponent);
            return this;
        }

        public EcgRecordComponent build() {
            Preconditions.checkBuilderRequirement(this.appModule, ContextModule.class);
            // A default EcgRecordFactory is created here whenever none is held.
            if (this.recordModule == null) {
                this.recordModule = new EcgRecordFactory();
            }

            Preconditions.checkBuilderRequirement(this.aiComponent, AiComponent.class);
            return new RecordComponentFactory.RecordComponentImpl(this.appModule, this.recordModule, this.aiComponent);
        }
    }

    private static final class RecordComponentImpl implements EcgRecordComponent {
        private final AiComponent aiComponent;
        private final RecordComponentImpl componentInstance;
        private final ContextModule appModule;
        private Provider<EcgSession> presenterProvider;

        private RecordComponentImpl(ContextModule appModule, EcgRecordFactory recordModule, AiComponent aiComponent) {
            componentInstance = this;
            this.aiComponent = aiComponent;
            this.appModule = appModule;
            initialize(appModule, recordModule, aiComponent);
        }

        private void initialize(ContextModule appModule, EcgRecordFactory recordModule, AiComponent aiComponent) {
            // The session provider is built once from the record module's factory and wrapped by
            // DoubleCheck. Every inject method reads sessions through this one field, so it has to
            // be set before any injection, which the constructor does.
            presenterProvider = DoubleCheck.provider(ProvidedDependencyFactory.create(recordModule));
        }

        @Override
        public AbstractClassifierRunner getAiFactory() {
            // A null runner from the AI component fails the component null check here instead of
            // reaching the caller.
            return Preconditions.checkNotNullFromComponent(aiComponent.getRunner());
        }

        @Override
        public void injectFragment(EcgSession session) {
            injectEcgSession(session);
        }

        private EcgSession injectEcgSession(EcgSession session) {
            ContextInjector.setContext(session, appModule.provideContext());
            return session;
        }

        @Override
        public void injectDialog(ReadingHolder holder) {
            injectReadingHolder(holder);
        }

        private ReadingHolder injectReadingHolder(ReadingHolder holder) {
            RecordFieldSetter.setSession(holder, presenterProvider.get());
            return holder;
        }

        @Override
        public void injectView(InjectableTarget target) {
            injectInjectableTarget(target);
        }

        /**
         * Views receive a session and an EcgUtils from provideEcgUtils, which was itself filled
         * with a session from the same provider.
         */
        private InjectableTarget injectInjectableTarget(InjectableTarget target) {
            FieldInjector.injectSession(target, presenterProvider.get());
            FieldInjector.injectUtils(target, provideEcgUtils());
            return target;
        }

        @Override
        public void injectAdapter(EcgUtils utils) {
            injectEcgUtils(utils);
        }

        /**
         * Makes a new EcgUtils on each call, so each injected view gets its own utils object,
         * filled the same way as one passed to injectAdapter.
         */
        private EcgUtils provideEcgUtils() {
            return injectEcgUtils(EcgUtilsFactory.create());
        }

        private EcgUtils injectEcgUtils(EcgUtils utils) {
            EcgUtilsInjector.setController(utils, presenterProvider.get());
            EcgUtilsInjector.setContext(utils, appModule.provideContext());
            return utils;
        }

        @Override
        public void injectHolder(PrefsFragment fragment) {
            injectPrefsFragment(fragment);
        }

        private PrefsFragment injectPrefsFragment(PrefsFragment fragment) {
            ObjectFieldSetter.setRecordField(fragment, presenterProvider.get());
            return fragment;
        }

        @Override
        public void injectModel(ResultHolder resultHolder) {
            injectResultHolder(resultHolder);
        }

        private ResultHolder injectResultHolder(ResultHolder resultHolder) {
            ResultFieldSetter.setHolderSource(resultHolder, presenterProvider.get());
            return resultHolder;
        }

        @Override
        public void injectEcgMonitorViewModel(EcgMonitorViewModel viewModel) {
            injectEcgMonitorViewModel2(viewModel);
        }

        /**
         * Context and data source are set first, so a null evaluator from the AI component fails
         * the check only after those two setters have run.
         */
        private EcgMonitorViewModel injectEcgMonitorViewModel2(EcgMonitorViewModel viewModel) {
            EcgMonitorViewModelSetters.setContext(viewModel, appModule.provideContext());
            EcgMonitorViewModelSetters.setDataSource(viewModel, presenterProvider.get());
            EcgMonitorViewModelSetters.setDetector(viewModel, Preconditions.checkNotNullFromComponent(aiComponent.getEvaluator()));
            return viewModel;
        }

        @Override
        public void injectDeviceConnection(DeviceConnectionManager manager) {
            injectDeviceConnectionManager(manager);
        }

        /**
         * As with injectEcgSession, the connection manager receives only the app context, not a
         * session.
         */
        private DeviceConnectionManager injectDeviceConnectionManager(DeviceConnectionManager manager) {
            ContextInjector.setContext(manager, appModule.provideContext());
            return manager;
        }
    }
}
