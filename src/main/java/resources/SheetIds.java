package resources;

/**
 * Resource ids that the callers reach by name, held as public static fields.
 */
public final class SheetIds {
    public static int bottomSheet = com.google.android.material.R.id.design_bottom_sheet;
}
