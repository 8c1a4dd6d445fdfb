/*
 * Converts care plan data to and from display strings: dates between a fixed yyyy-MM-dd form and a
 * default-locale MMM dd, yyyy form, times between 24-hour HH:mm and 12-hour hh:mm a, weekday
 * numbers to localized names, and list indices to interval labels. The methods are static and
 * independent; the date and time conversions create their own SimpleDateFormat per call, while
 * formatTime12 reuses one shared instance. Conversions catch parse errors, log them through
 * Logger2 and return an empty string or null rather than throwing. Task times carrying a deletion
 * value are filtered out by removeDeleted before formatting.
 */
package app.util2;

import android.content.Context;
import android.text.TextUtils;

import com.evdabex.aliveecg.StringResources;
import com.evdabex.aliveecg.kardiav2.model.care.CareDataIndexID;
import com.evdabex.data.models.CarePlanTask;
import com.evdabex.data.models.CarePlanTime;

import logging.Logger2;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class CarePlanFormats {
    private static final SimpleDateFormat TIME_12H_FORMAT = new SimpleDateFormat("hh:mm a", Locale.US);

    public static String formatLocaleDate(Date testDate) {
        // Null input returns an empty string instead of formatting.
        String date = "";
        if (testDate == null)
            return date;

        try {
            SimpleDateFormat dateFormat = new SimpleDateFormat("MMM dd, yyyy", Locale.getDefault());
            date = dateFormat.format(testDate);
        }
        catch (Exception e) {
            Logger2.i(e, "dateToLocaleDate: Date conversion error");
        }
        return date;
    }

    public static String formatTimes(CarePlanTask task) {
        StringBuilder buf = new StringBuilder();
        // Each active time gets a comma separator in front, e.g. 08:00 and 20:30 build ", 08:00
        // AM, 08:30 PM", and the leading two characters are cut below.
        for (CarePlanTime time : removeDeleted(task.getTimes())) {
            buf.append(", ").append(time24To12(time.getTime()));
        }
        String times = buf.toString();
        // With no active times the buffer is empty and is returned as is.
        return times.length() > 2 ? times.substring(2) : times;
    }

    public static ArrayList<CarePlanTime> getActiveTimes(CarePlanTask carePlanTask) {
        // A null task or null time list yields a new empty list rather than null.
        if ((carePlanTask != null) && (carePlanTask.getTimes() != null))
            return removeDeleted(carePlanTask.getTimes());
        else
            return new ArrayList<>();
    }

    public static ArrayList<CarePlanTime> removeDeleted(ArrayList<CarePlanTime> timeList) {
        ArrayList<CarePlanTime> allList = new ArrayList<>();
        if (timeList != null) {
            for (CarePlanTime carePlanTime : timeList) {
                // Keeps only times whose deletion value is null or empty, in a new list that
                // leaves the input unchanged; a null input gives an empty list.
                if (TextUtils.isEmpty(carePlanTime.getDeletedAt())) {
                    allList.add(carePlanTime);
                }
            }
        }
        return allList;
    }

    public static String formatDays(int[] days, Context context) {
        String names = "";
        if (days != null) {
            // Any seven-element array is shown as the every-day label without checking its values.
            if (days.length == 7) {
                return context.getString(StringResources.everyDay);
            } else {
                for (int day : days) {
                    // Values follow java.util.Calendar numbering, SUNDAY 1 through SATURDAY 7, so
                    // {2, 4} yields the Monday and Wednesday strings joined by a comma.
                    switch (day) {
                        case Calendar.SUNDAY:
                            names = names + context.getString(StringResources.sunday);
                            break;
                        case Calendar.MONDAY:
                            names = names + context.getString(StringResources.monday);
                            break;
                        case Calendar.TUESDAY:
                            names = names + context.getString(StringResources.tuesday);
                            break;
                        case Calendar.WEDNESDAY:
                            names = names + context.getString(StringResources.wednesday);
                            break;
                        case Calendar.THURSDAY:
                            names = names + context.getString(StringResources.thursday);
                            break;
                        case Calendar.FRIDAY:
                            names = names + context.getString(StringResources.friday);
                            break;
                        case Calendar.SATURDAY:
                            names = names + context.getString(StringResources.saturday);
                            break;
                    }
                    names = names + ", ";
                }
                // Drops the final ", "; an empty array leaves names empty and skips the trim.
                if (!TextUtils.isEmpty(names))
                    names = names.substring(0, names.length() - 2);
            }

        }
        return names;
    }

    public static CarePlanTask createTask(int ecgType) {
        CarePlanTask task = new CarePlanTask();
        // An id matching none of the four cases leaves the type at the new task's default.
        switch (ecgType) {
            case CareDataIndexID.CARE_PLAN_MY_TASK_CARD_TYPE_WEIGHT_ID:
                task.setType("weight");
                break;
            case CareDataIndexID.CARE_PLAN_MY_TASK_CARD_TYPE_ECG_ID:
                task.setType("ekg");
                break;
            case CareDataIndexID.CARE_PLAN_MY_TASK_CARD_TYPE_BP_ID:
                task.setType("blood_pressure");
                break;
            case CareDataIndexID.CARE_PLAN_MY_TASK_CARD_TYPE_MEDICINE_ID:
                task.setType("medication");
                break;
        }
        return task;
    }

    public static String[] buildDayLabels(Context context) {
        // Builds 30 labels indexed by the interval in days: 0 is the never label, 1 the every-day
        // label, and 2 to 29 join prefix, number and suffix with spaces, so index 5 reads prefix 5
        // suffix.
        String[] choices = new String[30];
        String never = context.getString(StringResources.never);
        String everyD = context.getString(StringResources.everyDay);
        String on = context.getString(StringResources.intervalPrefix);
        String day = context.getString(StringResources.intervalSuffix);
        choices[0] = never;
        choices[1] = everyD;
        for (int i = 2; i < 30; i++) {
            choices[i] = on + " " + i + " " + day;
        }
        return choices;
    }
    
    public static String kardiaToLocaleDate(String kardiaDate) {
        String date = "";

        // Null or empty input returns an empty string without parsing.
        if ((kardiaDate == null) || (kardiaDate.isEmpty()))
            return date;

        try {
            SimpleDateFormat localeFormat = new SimpleDateFormat("MMM dd, yyyy", Locale.getDefault());
            // The stored form is parsed with a fixed US locale so it reads the same on every
            // device, then re-formatted in the device locale.
            Date parsedDate = new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(kardiaDate);
            if (parsedDate != null)
                date = localeFormat.format(parsedDate);
        }
        catch (Exception e) {
            Logger2.i(e, "Time data conversion error. dateFormat");
        }
        return date;
    }

    public static String localeToKardiaDate(String localeDate) {
        String date = "";
        try {
            SimpleDateFormat localeFormat = new SimpleDateFormat("MMM dd, yyyy", Locale.getDefault());
            SimpleDateFormat kardiaFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
            // Inverse of kardiaToLocaleDate: the text must match MMM dd, yyyy in the current
            // default locale, otherwise the error is logged and an empty string returned.
            Date parsedDate = localeFormat.parse(localeDate);
            if (parsedDate != null)
                date = kardiaFormat.format(parsedDate);
        }
        catch (Exception e) {
            Logger2.log("localeDateToKardiaDate: Time data conversion error.");
        }
        return date;
    }
    
    public static String time12To24(String time12) {
        String time = "";
        try {
            SimpleDateFormat format24 = new SimpleDateFormat("HH:mm", Locale.US);
            Date parsedTime = new SimpleDateFormat("hh:mm a", Locale.US).parse(time12);
            time = format24.format(parsedTime);
            // Seconds are always appended as :00, so 08:30 PM becomes 20:30:00.
            time += ":00";
        }
        catch (Exception e) {
            Logger2.i(e, "time12to24: Time data conversion error. time12to24(%s)", time12);
        }
        return time;
    }

    public static String time24To12(String time24) {
        String time = "";
        try {
            SimpleDateFormat format24 = new SimpleDateFormat("HH:mm", Locale.US);
            SimpleDateFormat format12 = new SimpleDateFormat("hh:mm a", Locale.US);
            // DateFormat.parse reads only the leading HH:mm, so a value with seconds such as
            // 20:30:00 from time12To24 converts back to 08:30 PM.
            time = format12.format(format24.parse(time24));
        }
        catch (Exception e) {
            Logger2.i(e, "time24to12: Time data conversion error. time24to12(%s)", time24);
        }
        return time;
    }

    public static String formatTime12(Date date) {
        // Uses the shared hh:mm a formatter with US locale, giving e.g. 09:05 AM.
        return TIME_12H_FORMAT.format(date);
    }

    public static Date parseKardiaDate(String kardiaDate) {
        if (!TextUtils.isEmpty(kardiaDate)) {
            try {
                // Parses the MMM dd, yyyy default-locale form, the same form kardiaToLocaleDate
                // produces; empty input or a parse failure returns null.
                SimpleDateFormat dateFormat = new SimpleDateFormat("MMM dd, yyyy", Locale.getDefault());
                return dateFormat.parse(kardiaDate);
            }
            catch (Exception e) {
                Logger2.i(e, "kardiaDateToLocaleDate: kardiaDate(%s)", kardiaDate);
            }
        }
        return null;
    }
}
