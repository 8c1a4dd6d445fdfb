package com.evdabex.aliveecg;

/**
 * Resource ids that the callers reach by name, held as public static fields.
 */
public final class ViewIdResources {
    public static int subscribeButtonId = R.id.subscribeButtonId;
    public static int toolbarId = R.id.toolbarId;
}
