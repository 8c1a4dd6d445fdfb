package com.evdabex.aliveecg;

import java.io.IOException;
import java.io.UncheckedIOException;

import standin.web.WebAppStandIn;

/**
 * StartedAliveECGApp on a host that serves the web API: the stand-in runs (one for all tests) and
 * the host's server setting points at it before the app starts, as in the README's start.
 */
public class ServedAliveECGApp extends StartedAliveECGApp {
    private static WebAppStandIn web;

    public static WebAppStandIn web() {
        return web;
    }

    @Override
    public void onCreate() {
        try {
            if (web == null) {
                web = new WebAppStandIn();
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        System.setProperty("app_server", web.getUrl());
        super.onCreate();
    }
}
