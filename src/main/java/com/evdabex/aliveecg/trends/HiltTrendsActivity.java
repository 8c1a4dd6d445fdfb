package com.evdabex.aliveecg.trends;

import com.evdabex.aliveecg.BaseActivity;

import dagger.hilt.android.internal.managers.ActivityComponentManager;
import dagger.hilt.internal.GeneratedComponentManager;

/**
 * Hilt base for TrendsActivity. The activity itself has nothing injected; it holds the activity
 * component that its chart fragments (EKG, blood pressure, weight) are injected from.
 */
abstract class HiltTrendsActivity extends BaseActivity implements GeneratedComponentManager<Object> {
    private final ActivityComponentManager componentManager = new ActivityComponentManager(this);

    @Override
    public final Object generatedComponent() {
        return componentManager.generatedComponent();
    }
}
