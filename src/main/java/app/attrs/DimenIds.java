/*
 * Static table of dimension resource ids: the first six are integer literals, and the rest come
 * from the generated R.dimen class.
 */
package app.attrs;

import com.evdabex.aliveecg.R;

public final class DimenIds {
    /**
     * Every field here is public, static and non-final, so any code can reassign these ids at
     * runtime.
     */
    public static int dimenRes1 = 2131165267;
    public static int dimenRes2 = 2131166400;
    public static int dimenRes3 = 2131166401;
    public static int dimenRes4 = 2131166451;
    public static int dimenRes5 = 2131166460;
    public static int dimenRes6 = 2131166462;
    public static int listItemSpacing = R.dimen.listItemSpacing;
    public static int recordsListSpacing = R.dimen.recordsListSpacing;
    public static int roundLayoutPrimary = R.dimen.roundLayoutPrimary;
    public static int roundLayoutSecondary = R.dimen.roundLayoutSecondary;
    public static int sheet_hidden_offset = R.dimen.sheet_hidden_offset;
    public static int slotIconPadding = R.dimen.slotIconPadding;
    public static int warningTextSize = R.dimen.warningTextSize;
}
