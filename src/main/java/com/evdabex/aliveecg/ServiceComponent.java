package com.evdabex.aliveecg;

import com.evdabex.fcm.AnalysisReportNotificationComponent;

/**
 * The service-scoped component type that AliveAppComponents builds; services cast their generated
 * component to the injector interfaces listed here.
 */
public abstract class ServiceComponent implements AnalysisReportNotificationComponent,
    dagger.hilt.android.components.ServiceComponent,
    dagger.hilt.internal.GeneratedComponent {
}
