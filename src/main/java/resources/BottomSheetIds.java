package resources;

/**
 * Resource ids that the callers reach by name, held as public static fields.
 */
public final class BottomSheetIds {
    public static int bottom_sheet = com.google.android.material.R.id.design_bottom_sheet;
}
