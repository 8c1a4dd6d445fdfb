/*
 * Lists backend base URLs by tier and region. The chosen constant reaches the component through
 * setAuthModule and is passed on to ProModule.provideWebService.
 */
package com.evdabex.pro;

public enum Environment2 {
    STAGING_US("https://us-staging.service.example/i/v1/"),
    STAGING_EU("https://eu-staging.service.example/i/v1/"),
    STAGING_GLOBAL("https://global-staging.service.example/i/v1/"),


    PRODUCTION_US("https://us-production.service.example/i/v1/"),
    PRODUCTION_EU("https://eu-production.service.example/i/v1/"),
    PRODUCTION_GLOBAL("https://global-production.service.example/i/v1/"),

    DEVELOPMENT_US("https://us-k8s.development.service.example/i/v1"),
    DEVELOPMENT_EU("https://eu-k8s.development.service.example/i/v1"),

    CUSTOM_URL("");

    /**
     * Final, so each constant's URL is fixed.
     */
    public final String url;

    Environment2(String url) {
        this.url = url;
    }
}
