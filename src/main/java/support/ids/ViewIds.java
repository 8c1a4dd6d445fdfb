/*
 * Names twenty-one int view ids in static fields grouped by comment headings. None is final, so
 * each can be reassigned at run time and callers read the current value.
 */
package support.ids;

public final class ViewIds {

    // Buttons
    public static int buttonCancel = 0x7f0a04a2;
    public static int buttonConfirm = 0x7f0a04a3;
    public static int buttonRetry = 0x7f0a04a4;

    // Text Views
    public static int textTitle = 0x7f0a04dc;
    public static int textMessage = 0x7f0a0a1d;
    public static int textStatus = 0x7f0a0a1e;

    // Images
    public static int imageLogo = 0x7f0a0b2f;

    // Lists
    public static int listItems = 0x7f0a0dec;

    // Containers
    public static int containerMain = 0x7f0a0f19;
    public static int containerFooter = 0x7f0a0f81;

    // Misc
    public static int progressBar = 0x7f0a1005;
    public static int cardPrimary = 0x7f0a10b7;

    /**
     * labelTimer through groupEmpty fall under the Misc heading above; the grouping is by comment
     * only and has no effect on the values.
     */
    public static int labelTimer = 0x7f0a114a;
    public static int labelCount = 0x7f0a1187;
    public static int groupContent = 0x7f0a1293;
    public static int groupEmpty = 0x7f0a1294;

    // Interaction
    public static int tabLayout = 0x7f0a158f;
    public static int tabPager = 0x7f0a1594;
    public static int switchToggle = 0x7f0a15e6;
    public static int checkboxTerms = 0x7f0a15e7;
    public static int inputField = 0x7f0a15e8;
}
