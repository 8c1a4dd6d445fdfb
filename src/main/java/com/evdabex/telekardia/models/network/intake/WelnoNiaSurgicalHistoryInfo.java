/*
 * Surgical-history selection entry that adds a surgery date kept as an "M/yyyy" string, such as
 * "3/2021". getCalendar parses that string, and the display, month and year getters all read from
 * its result. The raw string is what gets sent in the update request.
 */
package com.evdabex.telekardia.models.network.intake;

import com.evdabex.telekardia.utils.AppUtils;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class WelnoNiaSurgicalHistoryInfo extends WelnoNiaBaseIntakeFormSelectionInfo {

    @Expose
    @SerializedName("surgeryDate")
    private String surgeryDate;

    public WelnoNiaSurgicalHistoryInfo() {
        super();
    }

    /**
     * Returns the current date and time when surgeryDate is null, empty or unparseable; a parse
     * failure is only printed. The English locale keeps parsing independent of the device locale.
     * The missing day defaults to 1, so "3/2021" becomes 1 March 2021. Lenient parsing makes
     * "13/2021" roll over to January 2022.
     */
    private Calendar getCalendar() {
        if (surgeryDate == null || surgeryDate.isEmpty()) {
            return Calendar.getInstance();
        }

        Calendar calendar = Calendar.getInstance();
        SimpleDateFormat dateFormat = new SimpleDateFormat("M/yyyy", Locale.ENGLISH);
        try {
            calendar.setTime(dateFormat.parse(surgeryDate));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return calendar;
    }

    public String getSurgeryDate() {
        return surgeryDate;
    }

    public String getSurgeryDateString() {
        //surgeryDate = M/yyyy format -> January 2021
        if (surgeryDate == null || surgeryDate.equals("")) {
            return "";
        }

        Calendar calendar = getCalendar();
        // Month names follow AppUtils.getSystemLocale, so "3/2021" reads "March 2021" only in an
        // English locale.
        SimpleDateFormat formatter = new SimpleDateFormat("MMMM yyyy", AppUtils.getSystemLocale());
        return formatter.format(calendar.getTime());
    }

    /**
     * Zero-based as in Calendar, so "3/2021" gives 2; with no usable date it is the current month.
     */
    public Integer getSurgeryMonth() {
        return getCalendar().get(Calendar.MONTH);
    }

    /**
     * The current year when surgeryDate is null, empty or unparseable.
     */
    public Integer getSurgeryYear() {
        return getCalendar().get(Calendar.YEAR);
    }

    public void setSurgeryDate(String surgeryDate) {
        this.surgeryDate = surgeryDate;
    }
}
