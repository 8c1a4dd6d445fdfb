package com.evdabex.aliveecg;

/**
 * Resource ids that the callers reach by name, held as public static fields.
 */
public final class AnimResources {
    public static int formEnter = R.anim.form_enter;
    public static int formExit = R.anim.form_exit;
    public static int resultEnter = R.anim.result_enter;
    public static int resultExit = R.anim.result_exit;
}
