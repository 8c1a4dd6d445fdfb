package com.evdabex.aliveecg;

/**
 * Resource ids that the callers reach by name, held as public static fields.
 */
public final class NavigationResources {
    public static int activityNavGraph = R.xml.activity_nav_graph;
    public static int basicReminderGraph = R.xml.basic_reminder_graph;
    public static int bluetoothFlow = R.xml.bluetooth_flow;
    public static int f = R.xml.f;
    public static int g = R.xml.g;
    public static int i = R.xml.i;
    public static int kardia_card_learn_about_graph = R.xml.kardia_card_learn_about_graph;
    public static int medicationGraph = R.xml.medication_graph;
    public static int medicationNavGraph = R.xml.medication_nav_graph;
    public static int recordSoundNavGraph = R.xml.record_sound_nav_graph;
    public static int setupNavGraph = R.xml.setup_nav_graph;
    public static int symptomNavGraph = R.xml.symptom_nav_graph;
}
