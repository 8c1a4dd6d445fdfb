package jp.co.ixdadex.healthcare.communicationlibrary.ohq;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.service.notification.StatusBarNotification;
import android.telephony.SmsMessage;
import android.telephony.TelephonyManager;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;

import ble.ieee.DebugLog.LogKind;
import app.ohq.OhqLog;
import app.ohq.OhqStatus;

/**
 * One alert for the device: a category, an identifier and a short text, built from an SMS, a
 * ringing call or a status bar notification.
 */
public class NewAlert {
    private static final String TAG;
    private int categoryId;
    private int notificationIdentifier;
    private String textString;

    private NewAlert(int n, int n2, String string) {
        LogKind logKind = LogKind.START;
        this.categoryId = n;
        this.notificationIdentifier = n2;
        this.textString = string;
    }

    /**
     * Null means no name was found. A missing contacts permission yields an empty string instead,
     * which callers keep as the name rather than falling back to the number.
     */
    private static String lookupContactName(Context context, String string) {
        LogKind logKind = LogKind.START;
        if (context == null || string == null) {
            OhqLog.logFailure(TAG, LogKind.MESSAGE, "argument is null");
            return null;
        }
        String string2 = null;
        Cursor cursor = null;
        try {
            Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode((String)string));
            String[] arrstring = new String[]{"display_name"};
            cursor = context.getContentResolver().query(uri, arrstring, null, null, null);
            if (cursor == null) {
                return null;
            }
            if (cursor.moveToFirst()) {
                string2 = cursor.getString(cursor.getColumnIndex("display_name"));
            }
            cursor.close();
        }
        catch (SecurityException securityException) {
            Object[] arrobject = new Object[]{securityException.getMessage()};
            OhqLog.logError(TAG, LogKind.MESSAGE, securityException, arrobject);
            string2 = "";
        }
        return string2;
    }

    /**
     * Only the first message's sender is used; the message body is not. Missing extras, a missing
     * pdus entry or an empty array return null. Category and identifier come from the status type
     * and code.
     */
    protected static synchronized NewAlert parseSms(Context context, Intent intent, OhqStatus ohqStatus) {
        LogKind logKind = LogKind.START;
        if (intent.getExtras() == null) {
            return null;
        }
        Object[] arrobject = (Object[])intent.getExtras().get("pdus");
        if (arrobject == null) {
            return null;
        }
        SmsMessage[] arrsmsMessage = new SmsMessage[arrobject.length];
        for (int i = 0; i < arrobject.length; ++i) {
            arrsmsMessage[i] = SmsMessage.createFromPdu((byte[])((byte[])arrobject[i]));
        }
        NewAlert newAlert = null;
        if (arrsmsMessage.length != 0) {
            String string = NewAlert.lookupContactName(context, arrsmsMessage[0].getDisplayOriginatingAddress());
            if (string == null) {
                string = arrsmsMessage[0].getDisplayOriginatingAddress();
            }
            newAlert = new NewAlert(ohqStatus.getType(), ohqStatus.getCode(), string);
        }
        LogKind logKind2 = LogKind.START;
        return newAlert;
    }

    /**
     * Only the ringing state produces an alert. A missing or empty number is dropped only when
     * string is also the ringing state. Otherwise the alert is built anyway, with null text for a
     * null number.
     */
    protected static synchronized NewAlert parseIncomingCall(Context context, Intent intent, OhqStatus ohqStatus, String string) {
        LogKind logKind = LogKind.START;
        String string2 = intent.getStringExtra("state");
        String string3 = TelephonyManager.EXTRA_STATE_RINGING;
        if (!string3.equals(string2)) {
            return null;
        }
        String string4 = intent.getStringExtra("incoming_number");
        if ((string4 == null || string4.isEmpty()) && string3.equals(string)) {
            return null;
        }
        String string5 = NewAlert.lookupContactName(context, string4);
        if (string5 == null) {
            OhqLog.logInfo(TAG, LogKind.MESSAGE, new Object[]{"contactName:", string5});
            string5 = string4;
        }
        return new NewAlert(ohqStatus.getType(), ohqStatus.getCode(), string5);
    }

    /**
     * Ungrouped notifications use the title. Group summaries (flag 0x200) use the first text line,
     * or the title when there are no lines. Other group members produce no alert.
     */
    protected static synchronized NewAlert parseNotification(StatusBarNotification statusBarNotification, OhqStatus ohqStatus) {
        boolean bl;
        LogKind logKind = LogKind.START;
        Notification notification = statusBarNotification.getNotification();
        String string = notification.getGroup();
        String string2 = null;
        if (string == null) {
            string2 = notification.extras.getString("android.title");
            bl = true;
        } else if ((512 & notification.flags) == 512) {
            // group summary: prefer the first text line
            CharSequence[] arrcharSequence = notification.extras.getCharSequenceArray("android.textLines");
            if (arrcharSequence != null && arrcharSequence.length != 0) {
                string2 = arrcharSequence[0].toString();
                bl = true;
            } else {
                string2 = notification.extras.getString("android.title");
                bl = true;
            }
        } else {
            bl = false;
        }
        NewAlert newAlert = null;
        if (bl) {
            newAlert = new NewAlert(ohqStatus.getType(), ohqStatus.getCode(), string2);
        }
        return newAlert;
    }

    // category and identifier bytes followed by at most 18 bytes of UTF-8 text
    public final byte[] toBytes() {
        // Category and identifier are cut to their low byte. The 18-byte limit counts bytes, so a
        // multi-byte character at the cut can be split. Null text gives 2 bytes; "abc" gives 5,
        // and a 30-byte text gives 20.
        LogKind logKind = LogKind.START;
        byte[] arrby = new byte[]{};
        try {
            arrby = new byte[]{(byte)this.categoryId, (byte)this.notificationIdentifier};
            String string = this.textString;
            if (string != null) {
                byte[] arrby2;
                byte[] arrby4 = string.getBytes("UTF8");
                if (arrby4.length > 18) {
                    arrby4 = Arrays.copyOf(arrby4, 18);
                }
                int n2 = 0;
                byte[][] arrby5 = new byte[][]{arrby, arrby4};
                for (byte[] arrby3 : arrby5) {
                    n2 += arrby3.length;
                }
                byte[] arrby6 = new byte[n2];
                int n3 = 0;
                byte[][] arrby7 = new byte[][]{arrby, arrby4};
                int n4 = arrby7.length;
                int n5 = 0;
                while (n5 < n4) {
                    arrby2 = arrby7[n5];
                    System.arraycopy(arrby2, 0, arrby6, n3, arrby2.length);
                    n3 += arrby2.length;
                    ++n5;
                }
                logKind = LogKind.START;
                arrby = arrby6;
            }
        }
        catch (UnsupportedEncodingException unsupportedEncodingException) {
            // If this runs, the 2-byte header built above is returned.
            unsupportedEncodingException.printStackTrace();
        }
        logKind = LogKind.START;
        return arrby;
    }

    @Override
    public String toString() {
        return "NewAlert{CategoryId=" + this.categoryId + ", NotificationIdentifier=" + this.notificationIdentifier + ", TextString=" + this.textString + "}";
    }

    static {
        TAG = "e";
    }
}
