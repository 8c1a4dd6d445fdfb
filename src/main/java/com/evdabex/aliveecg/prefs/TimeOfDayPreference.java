/*
 * Stores a time of day as one int, milliseconds since midnight, in preferences, and supplies a
 * dialog layout to edit it. setTime turns a LocalTime into that int, or into -1 when the time is
 * null, and setMillisOfDay keeps the field and the persisted value in step. On first attach,
 * onSetInitialValue picks either the persisted value or the XML default. When the preference is
 * not persistent, the value survives configuration changes through a small Parcelable saved state.
 */
package com.evdabex.aliveecg.prefs;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;

import androidx.preference.DialogPreference;
import androidx.preference.Preference;

import com.evdabex.aliveecg.LayoutIds2;

import androidx.preference.R;

import logging.Logger2;

import org.joda.time.LocalTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class TimeOfDayPreference extends DialogPreference {

    /**
     * Display patterns: 19:05 formats as "7:05 PM" with the 12-hour form and as "19:05" with the
     * 24-hour form.
     */
    public static final DateTimeFormatter TIME_FORMAT_12H = DateTimeFormat.forPattern("h:mm a");

    public static final DateTimeFormatter TIME_FORMAT_24H = DateTimeFormat.forPattern("H:mm");

    public TimeOfDayPreference(Context context, AttributeSet attrs) {
        super(context, attrs, R.attr.dialogPreferenceStyle);
    }

    /**
     * -1 means no time is set; any other value runs from 0 up to just under 86,400,000.
     */
    private int millisOfDay = -1;
    private int hour = -1;
    private int minute = -1;

    @Override
    public int getDialogLayoutResource() {
        return LayoutIds2.timeOfDayDialog;
    }

    public int getHour() {
        return hour;
    }
    public int getMinute() {
        return this.minute;
    }

    /**
     * Writes through to storage at once. persistInt does nothing when the preference is not
     * persistent, so in that case the field is the only copy.
     */
    public void setMillisOfDay(int millisOfDay) {
        this.millisOfDay = millisOfDay;
        persistInt(millisOfDay);
    }

    public int getMillisOfDay() {
        return this.millisOfDay;
    }

    public void setTime(LocalTime time) {
        if (time == null) {
            Logger2.d("Setting time: [[UNSET]]");
            setMillisOfDay(-1);
        } else {
            Logger2.d("Setting time: %d:%d", time.getHourOfDay(), time.getMinuteOfHour());
            // For 7:30 this stores 7 × 3,600,000 + 30 × 60,000 = 27,000,000.
            this.setMillisOfDay(time.getMillisOfDay());
        }
    }

    @Override
    protected Object onGetDefaultValue(TypedArray a, int index) {
        Logger2.d("onGetDefaultValue: Default Value is %d", a.getInteger(index, -1));
        // The XML default must be an integer millis-of-day; a missing attribute gives -1, which
        // means unset.
        return a.getInteger(index, -1);
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {

        /*
         * Check whether we saved the state in onSaveInstanceState
         */
        if (state == null || !state.getClass().equals(SingleIntSavedState.class)) {
            /*
             * Didn't save the state, so call superclass
             */
            super.onRestoreInstanceState(state);
            return;
        }

        /*
         * Cast state to custom SingleIntSavedState and pass to superclass
         */
        SingleIntSavedState customState = (SingleIntSavedState) state;
        // Restores the superclass part first, then takes the int that writeToParcel wrote.
        super.onRestoreInstanceState(customState.getSuperState());
        this.millisOfDay = customState.value;
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        final Parcelable superState = super.onSaveInstanceState();
        // A persistent preference reloads its value from storage in onSetInitialValue, so only a
        // non-persistent one needs the extra state.
        if (isPersistent()) {
            // No need to save instance state since it's persistent
            return superState;
        }

        final SingleIntSavedState myState = new SingleIntSavedState(superState);
        myState.value = this.millisOfDay;
        return myState;
    }

    @Override
    protected void onSetInitialValue(boolean restorePersistedValue, Object defaultValue) {

        Logger2.d("onSetInitialValue: restorePersistedValue? %b : default %s", restorePersistedValue, defaultValue);

        // The cast works because onGetDefaultValue returns a boxed Integer; a null default is
        // treated as unset.
        this.millisOfDay = restorePersistedValue ? getPersistedInt(-1) : defaultValue == null ? -1 : ((Integer)defaultValue);
        if (!restorePersistedValue) {
            // Persisting the default straight away means later restores find a stored value
            // instead of falling back to -1.
            persistInt(this.millisOfDay);
        }
    }

    private static class SingleIntSavedState extends Preference.BaseSavedState {

        int value;

        SingleIntSavedState(Parcelable superState) {
            super(superState);
        }

        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);
            out.writeInt(this.value);
        }

        public static final Creator<SingleIntSavedState> CREATOR = new Creator<SingleIntSavedState>() {
            public SingleIntSavedState createFromParcel(Parcel in) {
                return new SingleIntSavedState(in);
            }

            public SingleIntSavedState[] newArray(int size) {
                return new SingleIntSavedState[size];
            }
        };

        /**
         * Must read in the same order writeToParcel wrote: the superclass data first, then the
         * int.
         */
        SingleIntSavedState(Parcel in) {
            super(in);
            this.value = in.readInt();
        }
    }
}
