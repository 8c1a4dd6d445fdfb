/*
 * Static helpers used with telecom code: a timestamp string, a loading dialog that cannot be
 * cancelled, and a local time-of-day string for a Date.
 */
package app.telecom;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.evdabex.telecommunication.ViewIds;
import com.evdabex.telecommunication.LayoutIds;

import dates.DateStrings;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class TelecomUtils {

    public static String currentTimestamp() {
        // Uses the device's default time zone and locale, with a 24-hour clock (HH).
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(Calendar.getInstance().getTime());
    }

    public static AlertDialog createLoadingDialog(Activity activity, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        // The layout must contain a view with id idMessageInput; otherwise messageView is null and
        // setText throws.
        View contentView = activity.getLayoutInflater().inflate(LayoutIds.layoutPlaceholder, null);
        builder.setView(contentView);
        // Back presses and outside taps don't dismiss the dialog, so the caller must show it and
        // dismiss the returned dialog itself.
        builder.setCancelable(false);

        TextView messageView = contentView.findViewById(ViewIds.idMessageInput);
        messageView.setText(message);
        return builder.create();
    }

    // Reads the date as a GMT timestamp and formats it with the device's time format.
    public static String formatTime(Context context, Date date) {
        try {
            // The formatIso text must start with the yyyy-MM-dd'T'HH:mm:ss.SSS pattern; otherwise
            // parse throws and the method returns an empty string.
            String formatted = DateStrings.formatIso(date);
            DateFormat utcInput = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS");
            utcInput.setTimeZone(TimeZone.getTimeZone("GMT"));
            Date input = utcInput.parse(formatted);
            utcInput.setTimeZone(TimeZone.getDefault());
            // Follows the user's 12- or 24-hour setting for the given context.
            DateFormat outputLocalTime = android.text.format.DateFormat.getTimeFormat(context);
            if (input != null) {
                return outputLocalTime.format(input);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return "";
    }
}
