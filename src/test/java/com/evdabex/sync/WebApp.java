package com.evdabex.sync;

import java.io.IOException;

import org.junit.rules.ExternalResource;

import standin.web.WebAppStandIn;

/**
 * A test class's web API stand-in (as a class rule), with the app's server setting pointed at it
 * before the app starts.
 */
public final class WebApp extends ExternalResource {
    private WebAppStandIn web;

    public WebAppStandIn get() {
        return web;
    }

    @Override
    protected void before() throws IOException {
        web = new WebAppStandIn();
        System.setProperty("app_server", web.getUrl());
    }

    @Override
    protected void after() {
        System.clearProperty("app_server");
        try {
            web.close();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A new account on the stand-in, signed in on the app. */
    public WebAppUser signIn(String email) throws Exception {
        return WebAppUser.signIn(web, email);
    }
}
