/*
 * Turns an incoming SMS, a ringing incoming call or a status-bar notification into a small alert
 * record made of a category id, an identifier and a text, and encodes that record as bytes. Each
 * parse method takes the category and identifier from the given OhqStatus's getType and getCode.
 * The text comes from the event: the sender's contact name or number for SMS and calls, and a
 * title or first text line for notifications. toBytes packs the record into at most 20 bytes.
 */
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

public class NewAlert {
    private static final String TAG;
    private int categoryId;
    private int notificationIdentifier;
    private String textString;

    private NewAlert(int categoryId, int notificationIdentifier, String textString) {
        LogKind logKind = LogKind.START;
        this.categoryId = categoryId;
        this.notificationIdentifier = notificationIdentifier;
        this.textString = textString;
    }

    /**
     * Looks up the display name for a phone number through the contacts PhoneLookup filter URI. It
     * returns null for a null argument, a null cursor or no matching row, and the first row's name
     * when a row matches. When reading contacts is refused with a SecurityException, it returns an
     * empty string.
     */
    private static String lookupContactName(Context context, String number) {
        LogKind logKind = LogKind.START;
        if (context == null || number == null) {
            OhqLog.logFailure(TAG, LogKind.MESSAGE, "argument is null");
            return null;
        }
        String name = null;
        Cursor cursor = null;
        try {
            Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
            String[] projection = new String[]{"display_name"};
            cursor = context.getContentResolver().query(uri, projection, null, null, null);
            if (cursor == null) {
                return null;
            }
            if (cursor.moveToFirst()) {
                name = cursor.getString(cursor.getColumnIndex("display_name"));
            }
            cursor.close();
        }
        catch (SecurityException e) {
            Object[] logArgs = new Object[]{e.getMessage()};
            OhqLog.logError(TAG, LogKind.MESSAGE, e, logArgs);
            name = "";
        }
        return name;
    }

    /**
     * Returns null when the intent has no extras, no "pdus" entry or zero PDUs. The alert text is
     * the sender of the first PDU only, and the message body is not used.
     */
    protected static synchronized NewAlert parseSms(Context context, Intent intent, OhqStatus ohqStatus) {
        LogKind logKind = LogKind.START;
        if (intent.getExtras() == null) {
            return null;
        }
        Object[] pdus = (Object[])intent.getExtras().get("pdus");
        if (pdus == null) {
            return null;
        }
        SmsMessage[] messages = new SmsMessage[pdus.length];
        for (int i = 0; i < pdus.length; ++i) {
            messages[i] = SmsMessage.createFromPdu((byte[])pdus[i]);
        }
        NewAlert newAlert = null;
        if (messages.length != 0) {
            String sender = NewAlert.lookupContactName(context, messages[0].getDisplayOriginatingAddress());
            // An empty name from a refused contacts lookup is not null, so it is kept in place of
            // the raw originating address.
            if (sender == null) {
                sender = messages[0].getDisplayOriginatingAddress();
            }
            newAlert = new NewAlert(ohqStatus.getType(), ohqStatus.getCode(), sender);
        }
        LogKind logKind2 = LogKind.START;
        return newAlert;
    }

    /**
     * Only the ringing state produces an alert. A missing or empty number is dropped only when
     * lastCallState is also the ringing state. Otherwise the alert is built anyway, with null text
     * for a null number.
     */
    protected static synchronized NewAlert parseIncomingCall(Context context, Intent intent, OhqStatus ohqStatus, String lastCallState) {
        LogKind logKind = LogKind.START;
        String state = intent.getStringExtra("state");
        String ringing = TelephonyManager.EXTRA_STATE_RINGING;
        if (!ringing.equals(state)) {
            return null;
        }
        String number = intent.getStringExtra("incoming_number");
        if ((number == null || number.isEmpty()) && ringing.equals(lastCallState)) {
            return null;
        }
        String name = NewAlert.lookupContactName(context, number);
        // Only null falls back to the number. An empty name from a refused lookup is sent as it
        // is.
        if (name == null) {
            OhqLog.logInfo(TAG, LogKind.MESSAGE, new Object[]{"contactName:", name});
            name = number;
        }
        return new NewAlert(ohqStatus.getType(), ohqStatus.getCode(), name);
    }

    /**
     * A notification that belongs to a group but lacks the group-summary flag (bit 512) yields
     * null. The title extra may be absent, and then the alert carries null text.
     */
    protected static synchronized NewAlert parseNotification(StatusBarNotification statusBarNotification, OhqStatus ohqStatus) {
        boolean hasText;
        LogKind logKind = LogKind.START;
        Notification notification = statusBarNotification.getNotification();
        String group = notification.getGroup();
        String text = null;
        if (group == null) {
            text = notification.extras.getString("android.title");
            hasText = true;
        } else if ((512 & notification.flags) == 512) {
            // group summary: prefer the first text line
            CharSequence[] textLines = notification.extras.getCharSequenceArray("android.textLines");
            // Falls back to the title when the summary has no text lines or has an empty array.
            if (textLines != null && textLines.length != 0) {
                text = textLines[0].toString();
                hasText = true;
            } else {
                text = notification.extras.getString("android.title");
                hasText = true;
            }
        } else {
            hasText = false;
        }
        NewAlert newAlert = null;
        if (hasText) {
            newAlert = new NewAlert(ohqStatus.getType(), ohqStatus.getCode(), text);
        }
        return newAlert;
    }

    // category and identifier bytes followed by at most 18 bytes of UTF-8 text
    public final byte[] toBytes() {
        LogKind logKind = LogKind.START;
        byte[] bytes = new byte[]{};
        try {
            // Each int keeps only its low 8 bits. For example, a categoryId of 300 becomes 44.
            bytes = new byte[]{(byte)this.categoryId, (byte)this.notificationIdentifier};
            String text = this.textString;
            // A null text leaves just these two header bytes.
            if (text != null) {
                byte[] part;
                byte[] textBytes = text.getBytes("UTF8");
                // The cut counts bytes, not characters, so a multi-byte character that crosses
                // byte 18 is cut partway through its encoding.
                if (textBytes.length > 18) {
                    textBytes = Arrays.copyOf(textBytes, 18);
                }
                int length = 0;
                // The header and the text are joined in that order. For example, header {2, 7} and
                // text "Bob" give {2, 7, 66, 111, 98}, which is 5 bytes.
                byte[][] parts = new byte[][]{bytes, textBytes};
                for (byte[] piece : parts) {
                    length += piece.length;
                }
                byte[] joined = new byte[length];
                int offset = 0;
                byte[][] copyParts = new byte[][]{bytes, textBytes};
                int count = copyParts.length;
                int index = 0;
                while (index < count) {
                    part = copyParts[index];
                    System.arraycopy(part, 0, joined, offset, part.length);
                    offset += part.length;
                    ++index;
                }
                logKind = LogKind.START;
                bytes = joined;
            }
        }
        catch (UnsupportedEncodingException e) {
            // When the encoding fails, the two header bytes assigned before getBytes are returned
            // without text.
            e.printStackTrace();
        }
        logKind = LogKind.START;
        return bytes;
    }

    @Override
    public String toString() {
        return "NewAlert{CategoryId=" + this.categoryId + ", NotificationIdentifier=" + this.notificationIdentifier + ", TextString=" + this.textString + "}";
    }

    static {
        TAG = "e";
    }
}
