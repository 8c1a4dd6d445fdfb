package com.evdabex.ecg.record;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.os.Parcel;

import com.evdabex.api.FilterType;
import com.evdabex.ecgcore.MainsFrequency;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The record screen hands its settings to the recording through a Parcel. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class) // needs none of the app's start
public class RecordingSettingsTest {

    private static RecordingSettings roundTrip(RecordingSettings settings) {
        Parcel parcel = Parcel.obtain();
        settings.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        RecordingSettings read = RecordingSettings.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        return read;
    }

    @Test
    public void settingsSurviveTheParcelIncludingUnsetChoices() {
        RecordingSettings read = roundTrip(new RecordingSettings(
                MainsFrequency.MAINS_50_HZ, FilterType.ENHANCED, 30000, 300000, false, true));
        assertEquals(MainsFrequency.MAINS_50_HZ, read.mainsFrequency);
        assertEquals(FilterType.ENHANCED, read.previewFilter);
        assertEquals(30000, read.minRecDurationMs);
        assertEquals(300000, read.maxRecDurationMs);
        assertEquals(false, read.noiseDetectorEnabled);
        assertEquals(true, read.voiceEnabled);

        RecordingSettings unset = roundTrip(new RecordingSettings(null, null, 0, 0, true, false));
        assertEquals(null, unset.mainsFrequency);
        assertEquals(null, unset.previewFilter);
        assertEquals(true, unset.noiseDetectorEnabled);
        assertEquals(false, unset.voiceEnabled);
    }
}
