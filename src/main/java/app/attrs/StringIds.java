package app.attrs;

/**
 * These are not final, so they are not compile-time constants. They cannot be case labels, and an
 * assignment changes the value for every reader.
 */
public final class StringIds {
    /**
     * Values rise with the index from stringRes1 through stringRes27.
     */
    public static int stringRes1 = 2131099737;
    public static int stringRes2 = 2131099766;
    public static int stringRes3 = 2131099785;
    public static int stringRes4 = 2131099789;
    public static int stringRes5 = 2131099791;
    public static int stringRes6 = 2131099793;
    public static int stringRes7 = 2131099794;
    public static int stringRes8 = 2131099795;
    public static int stringRes9 = 2131099811;
    public static int stringRes10 = 2131099813;
    public static int stringRes11 = 2131099821;
    public static int stringRes12 = 2131099830;
    public static int stringRes13 = 2131099833;
    public static int stringRes14 = 2131099839;
    public static int stringRes15 = 2131099840;
    public static int stringRes16 = 2131099841;
    public static int stringRes17 = 2131099849;
    public static int stringRes18 = 2131099853;
    public static int stringRes19 = 2131099885;
    public static int stringRes20 = 2131099978;
    public static int stringRes21 = 2131099979;
    public static int stringRes22 = 2131099980;
    public static int stringRes23 = 2131099981;
    public static int stringRes24 = 2131100086;
    public static int stringRes25 = 2131100875;
    public static int stringRes26 = 2131100936;
    public static int stringRes27 = 2131100942;
}
