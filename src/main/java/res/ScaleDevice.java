package res;

/** Colours of the message dialog: q is the neutral button's text. */
public final class ScaleDevice {
    public static int q = android.R.color.black;
}
