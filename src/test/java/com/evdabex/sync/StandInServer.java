package com.evdabex.sync;

import org.junit.rules.ExternalResource;

import standin.web.WebAppStandIn;

/** The web API stand-in, running for a test class with the app's server setting pointed at it. */
public final class StandInServer extends ExternalResource {
    private WebAppStandIn web;

    public WebAppStandIn get() {
        return web;
    }

    @Override
    protected void before() throws Throwable {
        web = new WebAppStandIn();
        System.setProperty("app_server", web.getUrl());
    }

    @Override
    protected void after() {
        System.clearProperty("app_server");
        try {
            web.close();
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
