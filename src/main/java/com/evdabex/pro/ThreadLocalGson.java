/*
 * Gives each thread its own Gson with default settings. It is created lazily on the first getGson
 * call in that thread and logged with the thread id, and later calls on the same thread reuse it.
 */
package com.evdabex.pro;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

class ThreadLocalGson {
    private static ThreadLocal<Gson> instance = new ThreadLocal<>();
    public static Gson createGson() {
        return new GsonBuilder()
                .create();
    }
    public static Gson getGson() {
        if (instance.get() == null) {
            timber.log.Timber.d("threadLocalGson: created on thread %d", Thread.currentThread().getId());
            instance.set(createGson());
        }
        return instance.get();
    }
}
