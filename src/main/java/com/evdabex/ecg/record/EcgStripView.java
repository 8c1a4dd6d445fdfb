package com.evdabex.ecg.record;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.Executor;

import ecgfile.EcgFileReader;
import logging.Logger2;
import storage.FileStorage;

/**
 * ECG paper with lead 1 of a recording drawn across it, read from the recording's enhanced file.
 * Inverted recordings are drawn upside down.
 */
public class EcgStripView extends EcgGridView {
    private static final float GRID_SIZE_CM = 1f;

    private final Paint tracePaint = new Paint();
    private final Path tracePath = new Path();
    private short[] samples;
    private boolean inverted;
    private boolean touchEnabled = true;
    private boolean centered;
    private boolean drawAnnotations = true;

    public EcgStripView(Context context, AttributeSet attrs) {
        super(context, attrs);
        tracePaint.setAntiAlias(true);
        tracePaint.setColor(Color.BLACK);
        tracePaint.setStrokeWidth(getResources().getDisplayMetrics().density);
        tracePaint.setStyle(Paint.Style.STROKE);
        setGridSize(GRID_SIZE_CM);
    }

    /**
     * Reads the recording on the executor and draws it on the main thread. The enhanced file is
     * looked up under its current name, its legacy name and the name of a copied-in sample.
     */
    public void loadWaveform(String uuid, boolean inverted, Executor executor) {
        this.inverted = inverted;
        executor.execute(() -> {
            short[] lead = readLead(uuid);
            post(() -> {
                samples = lead;
                buildTrace();
                invalidate();
            });
        });
    }

    /** Draws a sample recording that ships with the app, copied out of the tutorial assets. */
    public void loadSample(String sample, boolean inverted, Executor executor) {
        String fileName = "ecg-enhanced-" + sample + ".atc";
        analytics.ViewUtils.copyAssetToCache(getResources().getAssets(), "tutorial/" + fileName, fileName);
        loadWaveform(sample, inverted, executor);
    }

    /** Draws the record's trace; six-lead recordings are never shown inverted. */
    public void setRecord(com.evdabex.aliveecg.EcgRecord record, Executor executor) {
        loadWaveform(record.uuid, record.inverted && !record.isTriangleSixDevice(), executor);
    }

    /** Fits the loaded trace to the view again, as after a rotation. */
    public void refresh() {
        buildTrace();
        invalidate();
    }

    public void setInvertedECG(boolean inverted) {
        this.inverted = inverted;
        buildTrace();
        invalidate();
    }

    public void setTouchEnabled(boolean enabled) {
        touchEnabled = enabled;
    }

    /** A preview takes no touch. */
    public void setOnlyPreview(boolean onlyPreview) {
        setTouchEnabled(!onlyPreview);
    }

    /** Centres the trace between its lowest and highest sample instead of on its baseline. */
    public void setNeedToBeInCenter(boolean centered) {
        this.centered = centered;
        refresh();
    }

    /** This strip draws the trace alone; the flag is kept for the strips that mark beats. */
    public void setNeedDrawAnnotations(boolean drawAnnotations) {
        this.drawAnnotations = drawAnnotations;
    }

    public void setTraceThickness(float thickness) {
        tracePaint.setStrokeWidth(thickness);
        invalidate();
    }

    public void setTraceColor(int color) {
        tracePaint.setColor(color);
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return touchEnabled && super.onTouchEvent(event);
    }

    protected short[] readLead(String uuid) {
        File[] candidates = {
                FileStorage.getEnhancedAtcFile(uuid),
                FileStorage.getLegacyEnhancedFile(uuid),
                new File(FileStorage.getFilesDir(), "ecg-enhanced-" + uuid + ".atc")
        };
        for (File file : candidates) {
            if (!file.exists()) {
                continue;
            }
            try (EcgFileReader reader = new EcgFileReader()) {
                if (reader.open(file)) {
                    return reader.readLead(EcgFileReader.Lead.LEAD_1);
                }
            } catch (IOException e) {
                Logger2.warn(e, "Could not read %s", file);
            }
        }
        return null;
    }

    /**
     * Fits the whole trace to the view's width, with the baseline on the middle line and the
     * largest deflection reaching the edge.
     */
    private void buildTrace() {
        tracePath.rewind();
        if (samples == null || samples.length < 2 || getWidth() == 0) {
            return;
        }
        int peak = 1;
        int min = Short.MAX_VALUE;
        int max = Short.MIN_VALUE;
        for (short sample : samples) {
            peak = Math.max(peak, Math.abs((int) sample));
            min = Math.min(min, sample);
            max = Math.max(max, sample);
        }
        float base = centered ? (min + max) / 2f : 0f;
        if (centered) {
            peak = Math.max(1, (max - min + 1) / 2);
        }
        float middle = getHeight() / 2f;
        float yScale = (inverted ? 1f : -1f) * middle / peak;
        float xStep = (float) getWidth() / (samples.length - 1);
        tracePath.moveTo(0, middle + (samples[0] - base) * yScale);
        for (int i = 1; i < samples.length; i++) {
            tracePath.lineTo(i * xStep, middle + (samples[i] - base) * yScale);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        buildTrace();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawPath(tracePath, tracePaint);
    }
}
