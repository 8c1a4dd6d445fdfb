package com.evdabex.aliveecg;

/**
 * Resource ids that the callers reach by name, held as public static fields.
 */
public final class AnimIds {
    public static int back_exit = R.anim.back_exit;
    public static int close_enter = R.anim.close_enter;
    public static int prompt_enter = R.anim.prompt_enter;
    public static int report_enter = R.anim.report_enter;
    public static int report_exit = R.anim.report_exit;
    public static int stay = R.anim.stay;
    public static int transition_enter = R.anim.transition_enter;
    public static int transition_exit = R.anim.transition_exit;
    public static int tutorial_in = R.anim.tutorial_in;
    public static int tutorial_out = R.anim.tutorial_out;
}
