/*
 * Holds the colours, sizes, typefaces and widths used to draw rendered text, and copies them onto
 * a Paint on request. createBuilder fills a Builder with density-scaled widths and paddings
 * through Dip, build() freezes the values into final fields, and each apply method then overwrites
 * only the paint properties that have a configured value. Zero colours, null typefaces,
 * non-positive text sizes and the width sentinels checked in each method mean unset, so the paint
 * keeps its current value or gets a fallback derived from it. The getters compute layout values
 * with the same fallback style.
 */
package app.ui.style;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;

import spannable.ColorUtils;
import io.noties.markwon.utils.Dip;

import java.util.Arrays;
import java.util.Locale;

public class TextStyle {

    protected final int linkColor;
    protected final boolean underlineLinks;
    protected final int maxWidth;
    protected final int margin;
    protected final int codeBackgroundColor;
    protected final int strokeColor;
    protected final int strokeWidth;
    protected final int imageWidth;
    protected final int textColor;
    protected final int blockColor;
    protected final int codeColor;
    protected final int headingColor;
    protected final int blockPadding;
    protected final Typeface codeTypeface;
    protected final Typeface blockTypeface;
    protected final int textSize;
    protected final int blockTextSize;
    protected final int listStrokeWidth;
    protected final int listColor;
    protected final Typeface headingTypeface;
    protected final float[] headingSizes;
    protected final int quoteColor;
    protected final int quoteStrokeWidth;

    /**
     * Multipliers for heading levels 1 to 6, indexed by level minus one, used when no headingSizes
     * are configured.
     */
    private static final float[] DEFAULT_HEADING_SIZES =
            new float[] {
                    2.f,
                    1.5f,
                    1.17f,
                    1.f,
                    0.83f,
                    0.67f
            };

    /**
     * Dip converts these dp values to pixels for the context's display density, so at density 2
     * the 8 dp block padding becomes 16 px; other fields stay at the Builder defaults.
     */
    public static Builder createBuilder(Context context) {
        Dip dimensionUtils = Dip.create(context);
        return new Builder()
                .blockPadding(dimensionUtils.toPx(8))
                .maxWidth(dimensionUtils.toPx(24))
                .margin(dimensionUtils.toPx(4))
                .strokeWidth(dimensionUtils.toPx(1))
                .listStrokeWidth(dimensionUtils.toPx(1))
                .quoteStrokeWidth(dimensionUtils.toPx(4));
    }

    /**
     * Copies each builder field once; headingSizes keeps the same array reference the builder
     * holds.
     */
    protected TextStyle(Builder builder) {
        linkColor = builder.linkColor;
        underlineLinks = builder.underlineLinks;
        maxWidth = builder.maxWidth;
        margin = builder.margin;
        codeBackgroundColor = builder.codeBackgroundColor;
        strokeColor = builder.strokeColor;
        strokeWidth = builder.strokeWidth;
        imageWidth = builder.imageWidth;
        textColor = builder.textColor;
        blockColor = builder.blockColor;
        codeColor = builder.codeColor;
        headingColor = builder.headingColor;
        blockPadding = builder.blockPadding;
        codeTypeface = builder.codeTypeface;
        blockTypeface = builder.blockTypeface;
        textSize = builder.textSize;
        blockTextSize = builder.blockTextSize;
        listStrokeWidth = builder.listStrokeWidth;
        listColor = builder.listColor;
        headingTypeface = builder.headingTypeface;
        headingSizes = builder.headingSizes;
        quoteColor = builder.quoteColor;
        quoteStrokeWidth = builder.quoteStrokeWidth;

    }

    public void applyCodeStyle(Paint paint) {
        int backgroundColor = codeBackgroundColor;
        // A zero background falls back to ColorUtils.withAlpha applied to the paint's current
        // colour with 25, so the fill follows whatever colour the paint already has.
        if (backgroundColor == 0) {
            backgroundColor = ColorUtils.withAlpha(paint.getColor(), 25);
        }
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(backgroundColor);
    }

    public void applyBlockStyle(Paint paint) {
        // Colour falls back from blockColor to textColor and is left untouched when both are zero;
        // the typeface falls back from blockTypeface to codeTypeface to MONOSPACE.
        int color = blockColor;
        if (color == 0) {
            color = textColor;
        }
        if (color != 0) {
            paint.setColor(color);
        }
        Typeface typeface = blockTypeface;
        if (typeface == null) {
            typeface = codeTypeface;
        }
        // With a configured typeface an unset size leaves the paint's size alone, while the
        // monospace branch below shrinks it instead.
        if (typeface != null) {
            paint.setTypeface(typeface);
            int size = blockTextSize;
            if (size <= 0) {
                size = textSize;
            }
            if (size > 0) {
                paint.setTextSize(size);
            }
        } else {
            paint.setTypeface(Typeface.MONOSPACE);
            int size = blockTextSize;
            if (size <= 0) {
                size = textSize;
            }
            if (size > 0) {
                paint.setTextSize(size);
            } else {
                // With no configured size the monospace text is drawn at 87% of the current size,
                // e.g. 20 px becomes 17.4 px.
                paint.setTextSize(paint.getTextSize() * 0.87f);
            }
        }
    }

    /**
     * Same typeface and size rules as applyBlockStyle, but using only codeTypeface and textSize
     * with no block-level override.
     */
    public void applyTextStyle(Paint paint) {
        if (textColor != 0) {
            paint.setColor(textColor);
        }
        Typeface typeface = codeTypeface;
        if (typeface != null) {
            paint.setTypeface(typeface);
            if (textSize > 0) {
                paint.setTextSize(textSize);
            }
        } else {
            paint.setTypeface(Typeface.MONOSPACE);
            if (textSize > 0) {
                paint.setTextSize(textSize);
            } else {
                paint.setTextSize(paint.getTextSize() * 0.87f);
            }
        }
    }

    public void applyListStyle(Paint paint) {
        int color = listColor;
        if (color == 0) {
            // An unset list colour derives from the paint's current colour via
            // ColorUtils.withAlpha with 75, a larger value than the 25 used for code and quotes.
            color = ColorUtils.withAlpha(paint.getColor(), 75);
        }
        paint.setColor(color);
        paint.setStyle(Paint.Style.FILL);
        // The Builder default of -1 leaves the stroke width alone; zero is applied, which Android
        // draws as a hairline.
        if (listStrokeWidth >= 0) {
            paint.setStrokeWidth(listStrokeWidth);
        }
    }

    /**
     * heading is a 1-based level: with the default sizes level 2 turns a 16 px paint into 24 px,
     * and level 7 throws because only six sizes exist.
     */
    public void applyHeadingStyle(Paint paint, int heading) {
        // A missing heading typeface is replaced by synthetic bold on the paint's current
        // typeface.
        if (headingTypeface == null) {
           paint.setFakeBoldText(true);
        } else {
           paint.setTypeface(headingTypeface);
        }
        float[] sizes = headingSizes != null ? headingSizes : DEFAULT_HEADING_SIZES;
        // The size is scaled relative to the paint's current text size, so calling this twice on
        // the same paint compounds the multiplier.
        if (sizes != null && sizes.length >= heading) {
            paint.setTextSize(paint.getTextSize() * sizes[heading - 1]);
        } else {
            throw new IllegalStateException(
                    String.format(Locale.US,
                            "Supplied heading level: %d is invalid, where configured heading sizes are: `%s`",
                            heading, Arrays.toString(sizes)));
        }
    }

    /**
     * Underlining is always set, true by Builder default; an unset link colour falls back to the
     * linkColor field the TextPaint already carries.
     */
    public void applyLinkStyle(TextPaint paint) {
        paint.setUnderlineText(underlineLinks);
        if (linkColor != 0) {
            paint.setColor(linkColor);
        } else {
            paint.setColor(paint.linkColor);
        }
    }

    public void applyStrokeStyle(Paint paint) {
        // Zero strokeColor keeps the current colour and zero strokeWidth keeps the current width,
        // so only configured values change the paint.
        paint.setColor(strokeColor == 0 ? paint.getColor() : strokeColor);
        if (strokeWidth != 0) {
            paint.setStrokeWidth(strokeWidth);
        }
    }

    public void applyQuoteStyle(Paint paint) {
        int color = quoteColor;
        if (color == 0) {
            color = ColorUtils.withAlpha(paint.getColor(), 25);
        }
        paint.setColor(color);
        paint.setStyle(Paint.Style.FILL);
        // Same -1 sentinel as the list stroke; createBuilder sets 4 dp here versus 1 dp for lists.
        if (quoteStrokeWidth >= 0) {
            paint.setStrokeWidth(quoteStrokeWidth);
        }
    }

    public int getMaxWidth() {
        return maxWidth;
    }

    public int getMargin() {
        // A zero margin falls back to a quarter of maxWidth rounded to nearest: maxWidth 48 gives
        // (int)(0.5 + 12) = 12, and maxWidth 50 gives (int)(13.0) = 13.
        return margin == 0 ? (int) (0.5f + maxWidth * 0.25f) : margin;
    }

    public int getImageWidth(int width) {
        // The cap is half the smaller of maxWidth and the available width; maxWidth 48 and width
        // 30 give 15, so a configured imageWidth of 20 is replaced by 15, and an unset one also
        // yields 15.
        int maxImageWidth = Math.min(maxWidth, width) / 2;
        return imageWidth != 0 && imageWidth <= maxImageWidth ? imageWidth : maxImageWidth;
    }

    public int getCodeColor(Paint paint) {
        // An unset codeColor derives from the paint's colour via ColorUtils.withAlpha with 25.
        return codeColor == 0 ? ColorUtils.withAlpha(paint.getColor(), 25) : codeColor;
    }

    public int getHeadingColor(Paint paint) {
        // Falls back from headingColor to codeColor, then to the same paint-derived colour
        // getCodeColor uses.
        int color = headingColor;
        if (color == 0) {
            color = codeColor;
        }
        if (color == 0) {
            color = ColorUtils.withAlpha(paint.getColor(), 25);
        }
        return color;
    }

    public int getBlockPadding() {
        return blockPadding;
    }

    /**
     * Mutable holder read by the TextStyle constructor; its constructor is package-private, so
     * outside code gets one from createBuilder, and every setter returns the builder for chaining.
     */
    public static class Builder {

        private int linkColor;
        private boolean underlineLinks = true;
        private int maxWidth;
        private int margin;
        private int codeBackgroundColor;
        private int strokeColor;
        private int strokeWidth;
        private int imageWidth;
        private int textColor;
        private int blockColor;
        private int codeColor;
        private int headingColor;
        private int blockPadding;
        private Typeface codeTypeface;
        private Typeface blockTypeface;
        private int textSize;
        private int blockTextSize;
        /**
         * -1 marks the list and quote stroke widths as unset, since zero is a meaningful width for
         * them.
         */
        private int listStrokeWidth = -1;
        private int listColor;
        private Typeface headingTypeface;
        private float[] headingSizes;
        private int quoteColor;
        private int quoteStrokeWidth = -1;

        Builder() {
        }

        public Builder strokeWidth(int strokeWidth) {
            this.strokeWidth = strokeWidth;
            return this;
        }

        public Builder blockPadding(int blockPadding) {
            this.blockPadding = blockPadding;
            return this;
        }

        public Builder listStrokeWidth(int listStrokeWidth) {
            this.listStrokeWidth = listStrokeWidth;
            return this;
        }

        public Builder quoteStrokeWidth(int quoteStrokeWidth) {
            this.quoteStrokeWidth = quoteStrokeWidth;
            return this;
        }

        public Builder maxWidth(int maxWidth) {
            this.maxWidth = maxWidth;
            return this;
        }

        public Builder margin(int margin) {
            this.margin = margin;
            return this;
        }

        /**
         * Each call creates a new TextStyle from the current builder values, and the builder can
         * still be changed afterwards.
         */
        public TextStyle build() {
            return new TextStyle(this);
        }
    }
}
