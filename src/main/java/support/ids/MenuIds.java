/*
 * Gives int ids readable names. Six are fixed literals; the other nine copy the values of R.menu
 * fields when this class is initialized.
 */
package support.ids;

import com.evdabex.aliveecg.R;

public final class MenuIds {

    public static int layoutHome = 0x7f0d0048;
    public static int layoutDetail = 0x7f0d0057;
    public static int layoutProgress = 0x7f0d005b;
    public static int layoutError = 0x7f0d005c;
    public static int layoutDialog = 0x7f0d0069;
    public static int layoutEmpty = 0x7f0d038f;
    /**
     * These copies are taken once at class initialization; because the fields are non-final,
     * reassigning one here does not change R.menu.
     */
    public static int aliveAccountMenu = R.menu.alive_account_menu;
    public static int bpHistory = R.menu.bp_history;
    public static int drug_plan_edit = R.menu.drug_plan_edit;
    public static int editTag = R.menu.edit_tag;
    public static int medicationAppearance = R.menu.medication_appearance;
    public static int planList = R.menu.plan_list;
    public static int medicationReminders = R.menu.medication_reminders;
    public static int menu_user_profile = R.menu.menu_user_profile;
    public static int weightDetail = R.menu.weight_detail;
}
