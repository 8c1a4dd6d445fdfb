/*
 * Draws one line of text onto a PDF page canvas with its own typeface, size, color and rotation,
 * plus an optional underline, strike-through and rounded background. Callers build a label, set
 * its text and position, then call draw or drawWithPadding; getWidth and getHeight let them size
 * the label before placing it, as the plotter does to center axis numbers. The position marks the
 * top-left of the text, not its baseline.
 */
package sdk.ekg.repository;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.pdf.PdfDocument;

public class TextLabel {
    protected float originX = 0;
    protected float originY = 0;
    protected String text;
    protected Typeface typeface;
    private int rotationDegrees = 0;
    private Paint.Align alignment = Paint.Align.LEFT;
    protected Typeface fallbackTypeface;
    private int textColor = Color.BLACK;
    /**
     * Default size in page units when no size is given.
     */
    private float textSize = 10;
    private boolean underlined = false;
    private boolean struckThrough = false;
    private boolean roundedBackground = false;
    private Paint strokePaint;
    private float cornerRadius;

    public TextLabel(Typeface font) {
        this.typeface = font;
    }

    private float getTextSize(){
        return textSize;
    }

    /**
     * A null size cannot be unboxed and throws.
     */
    public TextLabel(Typeface font, Float size) {
        this.typeface = font;
        this.textSize = size;
    }

    public TextLabel setTextColor(int textColor) {
        this.textColor = textColor;
        return this;
    }

    public TextLabel setTypefaceAndSize(Typeface typeface,  float textSize) {
        this.typeface = typeface;
        this.textSize = textSize;
        return this;
    }

    public void setPositionDouble(double x, double y) {
        setPosition((float) x, (float) y);
    }


    public void setPosition(float x, float y) {
        this.originX = x;
        this.originY = y;
    }

    public void setStrokePaint(Paint strokePaint){
        this.strokePaint=strokePaint;
    }

    public void setFallbackTypeface(Typeface fallbackTypeface) {
        this.fallbackTypeface = fallbackTypeface;
    }


    public void setRoundedBackground(boolean roundedBackground) {
        this.roundedBackground = roundedBackground;
    }

    public float[] draw(PdfDocument.Page page) throws Exception {
        return drawWithPadding(page, 3.0f);
    }

    public float[] drawWithPadding(PdfDocument.Page page, float padding) throws Exception {
        Canvas canvas = page.getCanvas();
        // With no canvas or no text, nothing is drawn and the origin comes back unchanged.
        if (canvas == null || text == null || text.equals("")) {
            return new float[]{originX, originY};
        }
        // save and restore keep the rotation from leaking into later drawing on the same page
        // canvas.
        canvas.save();
        canvas.rotate(rotationDegrees, originX, originY);
        Paint paint = new Paint();
        paint.setTypeface(this.typeface);
        paint.setColor(textColor);
        paint.setTextSize(getTextSize());
        paint.setTextAlign(alignment);
        float ascent = paint.getFontMetrics().ascent;
        float descent = paint.getFontMetrics().descent;
        // The background uses strokePaint, so that must be set before turning this on; the box
        // extends padding beyond getWidth and getHeight on each side.
        if (roundedBackground) {
            RectF roundRect = new RectF();
            roundRect.set(originX - padding, originY - padding,
                    originX + getWidth() + padding, originY + getHeight() + padding);
            canvas.drawRoundRect(roundRect,cornerRadius, cornerRadius ,strokePaint);
        }
        // ascent is negative, so subtracting it moves the baseline down by the text's ascent and
        // leaves originY at the top of the text.
        canvas.drawText(text, originX, originY-ascent, paint);
        if (underlined) {
            paint.setStyle(Paint.Style.STROKE);
            // Line thickness scales with size: 10 gives about 0.83.
            paint.setStrokeWidth(textSize / 12);
            canvas.drawLine(originX, originY + descent, originX + paint.measureText(text),
                    originY + descent, paint);
        }
        if (struckThrough) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(getTextSize() / 12);
            canvas.drawLine(originX, originY- ascent/2, originX + paint.measureText(text),
                    originY- ascent/2, paint);
        }

        canvas.restore();
        float width = paint.measureText(text);
        float height =Math.abs(ascent)+Math.abs(descent);

        // At 0 degrees this gives (originX + width, originY + height); at 90 degrees the x offset
        // is the height and the y offset the width.
        float xOffset = (float) (width*Math.cos(Math.toRadians(rotationDegrees))+
                height*Math.sin(Math.toRadians(rotationDegrees)));
        float yOffset = (float) (width*Math.sin(Math.toRadians(rotationDegrees))+
                height*Math.cos(Math.toRadians(rotationDegrees)));

        return new float[] {originX +xOffset, originY +yOffset};//end point of the label in rotation adjusted coordinates
    }

    public TextLabel setTypeface(Typeface typeface){
        this.typeface = typeface;
        return this;
    }

    public TextLabel setText(String text){
        this.text = text;
        return this;
    }

    public void setRotationDegrees(int degrees) {
        this.rotationDegrees = degrees;
    }

    public void setTextSize(float textSize) {
        this.textSize = textSize;
    }

    public void setCornerRadius(float cornerRadius) {
        this.cornerRadius = cornerRadius;
    }

    /**
     * Uses a default Paint, so the label's typeface is not taken into account; the height is
     * -ascent + descent at the label's size.
     */
    public float getHeight() {
        float size = getTextSize();
        Paint paint = new Paint();
        paint.setTextSize(size);
        return  -paint.ascent() + paint.descent();

    }

    public String getText() {
        return text;
    }

    /**
     * Measured with the default typeface at textSize, which can differ from the drawn width when
     * another typeface is set.
     */
    public float getWidth(){
        Paint paint = new Paint();
        paint.setTextSize(textSize);
        return paint.measureText(text);
    }
}
