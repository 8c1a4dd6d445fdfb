package com.evdabex.aliveecg;

import okhttp3.logging.HttpLoggingInterceptor;

/**
 * Compile-time flags. Most take their values from BooleanConstants.
 */
public class LoggingConfig {
    public static final boolean analyticsEnabled = BooleanConstants.TRUE_VALUE;
    public static final boolean crashReportingEnabled = BooleanConstants.INACTIVE;
    public static final boolean verboseLogging        = BooleanConstants.UNSET;
    public static final boolean debugMenuEnabled      = BooleanConstants.ENABLED;
    public static final boolean betaFeaturesEnabled = BooleanConstants.FALSE_VALUE;
    // Beta builds show the beta banner in place of the welcome video.
    public static final boolean VISUAL_BETA = betaFeaturesEnabled;

    public static final boolean mockPaymentsEnabled = false;
    /** Partner builds put the partner's logo on reports. */
    public static final boolean partnerBuild = BooleanConstants.FALSE_VALUE;

    public static final boolean httpLogging  = BooleanConstants.DISABLED;
    /**
     * The HTTP interceptor logs full bodies only when httpLogging is true, and otherwise logs
     * nothing.
     */
    public static final HttpLoggingInterceptor.Level httpLogLevel = httpLogging ? HttpLoggingInterceptor.Level.BODY : HttpLoggingInterceptor.Level.NONE;
}
