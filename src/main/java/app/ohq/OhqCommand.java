/*
 * Builds request frames for the device and pairs one request with its reply. The static builders
 * make three kinds of frame: a 20-byte frame tagged '1' with a command and sub-command, a 20-byte
 * frame tagged '0', or a variable-length data frame tagged '4'. The caller stores the chosen frame
 * with setCommandData and later the reply with setResponseData. getResponseStatus then maps byte 1
 * of the reply to a result, and validateResponse checks a CRC from the reply against the caller's
 * value, but only for '1' frames. Instance state is read and written under the object's own lock,
 * and the timeout and retry count are fixed at construction.
 */
package app.ohq;

import device.codes.CommandLowFactory;
import ble.ieee.BaseValue;
import ble.ieee.ByteUtils;
import ble.ieee.ByteUtils.ByteOrder;
import ble.ieee.DebugLog.LogKind;
import ble.ieee.LogSpec;

public class OhqCommand {
    private static final String TAG = "d";
    /**
     * Both defaults are always replaced, since the only constructor assigns these fields.
     */
    private int timeout = 10;
    private int retryCount = 3;
    /**
     * Both arrays start null and are held by reference: setters keep the caller's array and
     * getters hand back that same array, so later writes to it change what this command sees.
     */
    private byte[] commandData = null;
    private byte[] responseData = null;
    private LogSpec buffer = new LogSpec();

    /**
     * Values are stored as given, with no check for zero or negative numbers.
     */
    public OhqCommand(int aiTimeOut, int aiRetryCount) {
        LogKind kind = LogKind.START;
        timeout = aiTimeOut;
        retryCount = aiRetryCount;
    }

    public byte[] getCommandData() {
        LogKind kind = LogKind.START;
        // Reading under the same lock that setCommandData uses lets a thread see an array stored
        // by another thread.
        synchronized (this) {
            return commandData;
        }
    }

    public byte[] getCommandPayload() {
        LogKind kind = LogKind.START;
        synchronized (this) {
            // Drops the first 3 bytes, so commandData must be non-null and at least 3 long. A
            // buildDataRequest frame built from 5 data bytes (8 bytes in all) returns those 5
            // bytes. A 20-byte buildRequest frame returns the 17 bytes from the sub-command on.
            byte[] lbPayload = new byte[commandData.length - 3];
            System.arraycopy(commandData, 3, lbPayload, 0, lbPayload.length);
            return lbPayload;
        }
    }

    public byte[] getResponseData() {
        LogKind kind = LogKind.START;
        synchronized (this) {
            return responseData;
        }
    }

    public BaseValue getResponseStatus() {
        LogKind kind = LogKind.START;
        // create(17) is the result both when no reply is stored yet and for any byte value the
        // switch does not list.
        BaseValue lResult = CommandLowFactory.create(17);

        synchronized (this) {
            if (responseData == null) {
                return lResult;
            }
            // Reads byte 1 of the reply, so a stored reply needs at least 2 bytes. The byte is
            // signed, so values from 0x80 up are negative and fall to the default case.
            switch (responseData[1]) {
                case 0:
                    lResult = CommandLowFactory.create(0);
                    break;
                case 0xd:
                    lResult = CommandLowFactory.create(21);
                    break;
                case 3:
                    lResult = CommandLowFactory.create(18);
                    break;
                case 4:
                    lResult = CommandLowFactory.create(19);
                    break;
                case 5:
                    lResult = CommandLowFactory.create(20);
                    break;
                case 0x18:
                    lResult = CommandLowFactory.create(22);
                    break;
                case 0x19:
                    lResult = CommandLowFactory.create(23);
                    break;
                default:
                    lResult = CommandLowFactory.create(17);

                    break;
            }
        }
        return lResult;
    }

    public int getRetryCount() {
        LogKind kind = LogKind.START;
        return retryCount;
    }

    public int getTimeout() {
        LogKind kind = LogKind.START;
        return timeout;
    }

    /**
     * Being static synchronized, this locks the class object, not any instance. Byte 0 is the
     * character '1' (value 49) and byte 1 is 1, the exact pair validateResponse checks before
     * comparing a CRC; bytes 4 to 19 stay zero.
     */
    public static synchronized byte[] buildRequest(byte cmd, byte subCmd) {
        LogKind kind = LogKind.START;
        byte[] lCommandData = new byte[20];
        lCommandData[0] = '1';
        lCommandData[1] = 1;
        lCommandData[2] = cmd;
        lCommandData[3] = subCmd;
        return lCommandData;
    }

    /**
     * Only byte 0 is set, to the character '0', so a frame from here never starts with 49 and
     * validateResponse skips its CRC check.
     */
    public static synchronized byte[] buildEmptyRequest() {
        LogKind kind = LogKind.START;
        byte[] lCommandData = new byte[20];
        lCommandData[0] = '0';
        return lCommandData;
    }

    public static synchronized byte[] buildDataRequest(byte aiType, byte[] abCommandData) {
        LogKind kind = LogKind.START;
        // A null array or one over 16 bytes is logged and yields null, so callers must check the
        // result. An empty array is allowed and gives a 3-byte header with length 0.
        if ((abCommandData == null) || (abCommandData.length > 16)) {
            OhqLog.logFailure(TAG, LogKind.MESSAGE, new Object[]{"illegal argument"});
            return null;
        }
        // At most 16 bytes reach this line, so the length fits in a byte with no sign change.
        byte lLen = (byte) (abCommandData.length & 0xFF);
        // A 3-byte header followed by the data: 5 data bytes give an 8-byte frame of '4', the
        // type, 5, then the data.
        byte[] lCommandData = new byte[3 + lLen];
        lCommandData[0] = '4';
        lCommandData[1] = aiType;
        lCommandData[2] = lLen;
        System.arraycopy(abCommandData, 0, lCommandData, 3, abCommandData.length);
        return lCommandData;
    }

    /**
     * Storing a new command leaves any earlier reply in place, so reusing this object for another
     * request needs setResponseData as well.
     */
    public void setCommandData(byte[] abCommandData) {
        LogKind kind = LogKind.START;
        synchronized (this) {
            commandData = abCommandData;
        }
    }

    public void setResponseData(byte[] abResponseData) {
        LogKind kind = LogKind.START;
        synchronized (this) {
            responseData = abResponseData;
        }
    }

    /**
     * Returns create(11) when either array is missing, create(24) on a CRC mismatch, and create(0)
     * otherwise.
     */
    public BaseValue validateResponse(int crcArg) {
        LogKind kind = LogKind.START;
        BaseValue lResult = CommandLowFactory.create(0);

        synchronized (this) {
            if ((commandData == null) || (responseData == null)) {
                OhqLog.logFailure(TAG, LogKind.MESSAGE, new Object[]{"commandData is null"});
                return CommandLowFactory.create(11);
            }
            if ((commandData != null) && (responseData != null)) {
                byte[] lbCommand = new byte[]{
                        0};
                System.arraycopy(commandData, 0, lbCommand, 0, lbCommand.length);
                byte[] lbVersion = new byte[]{
                        0};
                System.arraycopy(commandData, 1, lbVersion, 0, lbVersion.length);
                // 49 is the character '1', so only frames laid out like buildRequest's get the CRC
                // check; every other frame returns create(0) without reading the reply.
                if (lbCommand[0] == 49 && lbVersion[0] == 1) {
                    byte[] lbCrcData = new byte[]{
                            0, 0};
                    // Takes reply bytes 2 and 3 as a little-endian unsigned 16-bit value, so the
                    // reply needs at least 4 bytes. Bytes 0x34 then 0x12 read as 0x1234, which is
                    // 4660, and crcArg must equal that.
                    System.arraycopy(responseData, 2, lbCrcData, 0, lbCrcData.length);
                    int liCrc = ByteUtils.readUnsigned16(lbCrcData, ByteOrder.LITTLE_ENDIAN);
                    if (crcArg != liCrc) {
                        OhqLog.logFailure(TAG, LogKind.MESSAGE, new Object[]{"CRC Error"});
                        return CommandLowFactory.create(24);
                    }
                }
            }
        }
        return lResult;
    }
}
