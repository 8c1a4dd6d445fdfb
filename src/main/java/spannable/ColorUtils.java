package spannable;

public abstract class ColorUtils {
    // Keeps the RGB part of the color and puts the given alpha in the top byte.
    public static int withAlpha(int color, int alpha) {
        // 16777215 is 0xFFFFFF. For example, color 0xFF336699 with alpha 0x80 gives 0x80336699.
        return alpha << 24 | color & 16777215;
    }
}
