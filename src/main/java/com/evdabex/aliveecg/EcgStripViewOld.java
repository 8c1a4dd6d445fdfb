package com.evdabex.aliveecg;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

import com.evdabex.ecg.record.EcgStripView;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.Executor;

import ecgfile.EcgFileReader;
import logging.Logger2;
import storage.FileStorage;

/**
 * The strip of the older review screens. With the muscle filter off it draws the recording's
 * original file instead of the enhanced one, and it stays blank while drawing is turned off.
 */
public class EcgStripViewOld extends EcgStripView {
    private boolean drawEnabled = true;
    private boolean muscleFilter = true;

    public EcgStripViewOld(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDrawEnabled(boolean drawEnabled) {
        this.drawEnabled = drawEnabled;
        invalidate();
    }

    public void setMuscleFilter(boolean muscleFilter) {
        this.muscleFilter = muscleFilter;
    }

    public void loadRecord(EcgRecord record, Executor executor) {
        loadWaveform(record.uuid, record.isInverted(), executor);
    }

    @Override
    protected short[] readLead(String uuid) {
        if (muscleFilter) {
            return super.readLead(uuid);
        }
        File file = FileStorage.getRawAtcFile(uuid);
        try (EcgFileReader reader = new EcgFileReader()) {
            return file.exists() && reader.open(file) ? reader.readLead(EcgFileReader.Lead.LEAD_1) : null;
        } catch (IOException e) {
            Logger2.warn(e, "Could not read %s", file);
            return null;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (drawEnabled) {
            super.onDraw(canvas);
        }
    }
}
