/*
 * Groups resource ID values as public static int fields. They are not final, so they are not
 * compile-time constants: any code can reassign them at runtime, and readers always see the
 * current value. Because they are not constants, they cannot be used as switch case labels.
 */
package app.ids;

public final class ResourceIds {

    /**
     * These fields are ordinary mutable statics with no synchronization. A write from one thread
     * has no guaranteed visibility to other threads.
     */
    public static int resIdUpperA = 2132019928;
    public static int resIdUpperB = 2132019929;
    public static int resIdUpperC = 2132019930;
    public static int resIdUpperD = 2132019931;
    public static int resIdUpperE = 2132019932;
    public static int resIdUpperF = 2132019933;
    public static int resIdUpperG = 2132019934;
    public static int resIdUpperH = 2132019935;
    public static int resIdUpperI = 2132019936;
    public static int resIdUpperJ = 2132019938;
    public static int resIdUpperK = 2132019939;

    /**
     * This group follows the same rules as the one above. The values are plain ints that are read
     * directly, with no lookup behind them.
     */
    public static int resIdA = 2132019900;
    public static int resIdB = 2132019901;
    public static int resIdC = 2132019902;
    public static int resIdD = 2132019903;
    public static int resIdE = 2132019904;
    public static int resIdF = 2132019905;
    public static int resIdG = 2132019906;
    public static int resIdH = 2132019907;
    public static int resIdI = 2132019908;
    public static int resIdJ = 2132019909;
    public static int resIdK = 2132019910;
    public static int resIdL = 2132019911;
    public static int resIdM = 2132019912;
    public static int resIdN = 2132019913;
    public static int resIdO = 2132019914;
    public static int resIdP = 2132019915;
    public static int resIdQ = 2132019916;
    public static int resIdR = 2132019917;
    public static int resIdS = 2132019918;
    public static int resIdT = 2132019919;
    public static int resIdU = 2132019920;
    public static int resIdV = 2132019923;
    public static int resIdW = 2132019924;
    public static int resIdX = 2132019925;
    public static int resIdY = 2132019926;
    public static int resIdZ = 2132019927;

}
