package com.evdabex.aliveecg.kardiav2.ui.clinicianreview;

import android.content.Context;
import android.os.Bundle;

import androidx.activity.contextaware.OnContextAvailableListener;
import androidx.lifecycle.ViewModelProvider;

import b9.b_2;
import b9.d_2;

import com.evdabex.aliveecg.BaseActivity;

import dagger.hilt.android.internal.managers.ActivityComponentManager;
import dagger.hilt.android.internal.managers.SavedStateHandleHolder;

/**
 * Hilt base that injects ClinicianReviewActivity and exposes its component through b_2.
 */
public abstract class ClinicianReviewBaseActivity extends BaseActivity implements b_2 {

    private volatile ActivityComponentManager cachedComponentManager;

    private final Object componentLock = new Object();

    private boolean injected = false;
    private SavedStateHandleHolder savedStateHolder;

    ClinicianReviewBaseActivity() {
        // Registered in the constructor so injection runs as soon as a context exists, before
        // subclass onCreate code reads injected fields.
        _initHiltInternal();
    }
    private void _initHiltInternal() {
        addOnContextAvailableListener(new OnContextAvailableListener() {
            @Override
            public void onContextAvailable(Context context) {
                inject();
            }
        });
    }
    private void initSavedStateHandleHolder() {
        // The holder is created only when the application implements b_2. Otherwise it stays null,
        // which onDestroy allows for.
        if (getApplication() instanceof b_2) {
            savedStateHolder = componentManager().b();
            if (savedStateHolder.b()) {
                savedStateHolder.c(getDefaultViewModelCreationExtras());
            }
        }
    }
    public final ActivityComponentManager componentManager() {
        // Double-checked locking. The field is volatile so other threads never see a partly built
        // manager.
        if (cachedComponentManager == null) {
            synchronized (componentLock) {
                if (cachedComponentManager == null) {
                    cachedComponentManager = createComponentManager();
                }
            }
        }
        return cachedComponentManager;
    }

    /**
     * Creates the ActivityComponentManager.
     *
     * <p>Subclasses can override this method to provide custom implementations.
     */
    protected ActivityComponentManager createComponentManager() {
        return new ActivityComponentManager(this);
    }

    @Override
    public final Object generatedComponent() {
        return componentManager().generatedComponent();
    }

    @Override
    public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
        return U8.a_2.a(
                this, super.getDefaultViewModelProviderFactory());
    }

    protected void inject() {
        // The flag keeps injection to a single run even if the listener fires again.
        if (!injected) {
            injected = true;
            ((ClinicianReviewActivityInjector) generatedComponent()).injectActivity((ClinicianReviewActivity) d_2.a(this));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initSavedStateHandleHolder();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Null when onCreate never set up the holder.
        if (savedStateHolder != null) {
            savedStateHolder.a();
        }
    }
}
