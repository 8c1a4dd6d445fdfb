package jp.co.ixdadex.healthcare.communicationlibrary.ohq;

import ble.ieee.DebugLog.LogKind;
import app.ohq.OhqLog;

import java.util.Arrays;

/**
 * Builds and checks frames with a fixed layout. Byte 0 is the total length, byte 1 the frame type,
 * bytes 2 to 4 an address and byte 5 a parameter. Any payload follows, then a zero byte, then an
 * XOR checksum as the last byte. An instance holds one request/response pair with its timeout and
 * retry count.
 */
public class OhqPacket
implements Cloneable {
    private static final String TAG;
    private static final byte[] QUERY_HEADER;
    private static final byte[] REPLY_HEADER;
    protected int sequence = 0;
    private int timeout = 10;
    private int retries = 3;
    private byte[] request = null;
    private byte[] response = null;

    /**
     * This is the only place timeout and retries are set, so the field defaults are always
     * replaced.
     */
    public OhqPacket(int n, int n2) {
        LogKind logKind = LogKind.START;
        this.timeout = n;
        this.retries = n2;
    }

    /**
     * The encoding is inverted: true becomes 0 and false becomes 1.
     */
    private static byte encodeBit(boolean bl) {
        LogKind logKind = LogKind.START;
        int n = bl ? 0 : 1;
        String objectToLog = Integer.toHexString(n);
        return (byte)n;
    }

    // XOR of the first n bytes
    private static byte checksum(byte[] arrby, int n) {
        // Example: a setup frame with flag true is 8,15,0,0,0,0,0, which gives 8^15 = 7. With flag
        // false, byte 5 is 1 and the result is 6.
        LogKind logKind = LogKind.START;
        byte by = 0;
        for (int i = 0; i < n; ++i) {
            by = (byte)(by ^ arrby[i]);
        }
        LogKind logKind2 = LogKind.START;
        String objectToLog = Integer.toHexString(by);
        return by;
    }

    /**
     * Maps a signed byte to 0..255; for example -127 (0x81) becomes 129.
     */
    private static int toUnsigned(byte by) {
        int n = by;
        LogKind logKind = LogKind.START;
        if (n < 0) {
            n += 256;
        }
        return n;
    }

    // the last byte holds the XOR of all bytes before it
    protected static synchronized boolean verifyChecksum(byte[] arrby) {
        LogKind logKind = LogKind.START;
        if (arrby == null || arrby.length < 2) {
            OhqLog.logFailure(TAG, LogKind.MESSAGE, "data size error");
            return false;
        }
        byte by = 0;
        int n = arrby.length - 1;
        for (int i = 0; i < n; ++i) {
            by = (byte)(by ^ arrby[i]);
        }
        LogKind logKind2 = LogKind.START;
        String objectToLog = Integer.toHexString(by);
        String objectToLog2 = Integer.toHexString(arrby[n]);
        byte by2 = arrby[n];
        return by == arrby[n];
    }

    /**
     * A response matches when its type equals the request type with the high bit set, so 1 becomes
     * 0x81. For type 1 requests, bytes 2 to 5 must also be equal; for other types only the type
     * byte is compared. Either frame under 6 bytes fails.
     */
    public static synchronized boolean matchFrames(byte[] arrby, byte[] lArrby) {
        LogKind logKind = LogKind.START;
        if (arrby.length < 6 || lArrby.length < 6) {
            OhqLog.logFailure(TAG, LogKind.END, "Invalid argument");
            return false;
        }
        byte[] arrby2 = new byte[]{(byte)(arrby[1] | -128), arrby[2], arrby[3], arrby[4], arrby[5]};
        byte[] arrby3 = new byte[]{lArrby[1], lArrby[2], lArrby[3], lArrby[4], lArrby[5]};
        if (1 != arrby[1]) {
            return arrby2[0] == arrby3[0];
        }
        boolean bl = Arrays.equals(arrby2, arrby3);
        return true == bl;
    }

    /**
     * Setup frame: type 15, zero address, byte 5 from encodeBit.
     */
    public static synchronized byte[] buildSetupFrame(boolean bl) {
        LogKind logKind = LogKind.START;
        byte[] arrby = new byte[8];
        arrby[0] = 8;
        arrby[1] = 15;
        arrby[5] = OhqPacket.encodeBit(bl);
        arrby[6] = 0;
        arrby[7] = OhqPacket.checksum(arrby, 7);
        return arrby;
    }

    /**
     * Same as the setup frame but with address FF FF FF.
     */
    public static synchronized byte[] buildBroadcastFrame(boolean bl) {
        LogKind logKind = LogKind.START;
        byte[] arrby = new byte[8];
        arrby[0] = 8;
        arrby[1] = 15;
        arrby[2] = -1;
        arrby[3] = -1;
        arrby[4] = -1;
        arrby[5] = OhqPacket.encodeBit(bl);
        arrby[6] = 0;
        arrby[7] = OhqPacket.checksum(arrby, 7);
        return arrby;
    }

    /**
     * Type 0 frame. Byte 5 is 0x10 for true and 0x11 for false, so the checksums are 0x18 and
     * 0x19.
     */
    public static synchronized byte[] buildModeFrame(boolean bl) {
        LogKind logKind = LogKind.START;
        byte[] arrby = new byte[8];
        arrby[0] = 8;
        arrby[1] = 0;
        byte by = bl ? (byte)16 : (byte)17;
        String objectToLog = Integer.toHexString(by);
        arrby[5] = by;
        arrby[6] = 0;
        arrby[7] = OhqPacket.checksum(arrby, 7);
        return arrby;
    }

    /**
     * Type 1 frame. The address must be exactly 3 bytes, and the top nibble of its first byte must
     * be clear because flag bits are ORed into it. When bl is false, the payload must be present
     * and its length must equal by read as unsigned. When bl is true, the payload is ignored but
     * by is still written to byte 5. Invalid input returns null.
     */
    public static synchronized byte[] buildAddressedFrame(byte[] arrby, byte[] arrby2, byte by, boolean bl) {
        LogKind logKind = LogKind.START;
        if (arrby == null || 3 != arrby.length) {
            OhqLog.logFailure(TAG, LogKind.MESSAGE, "bad address size");
            return null;
        }
        if ((240 & arrby[0]) != 0) {
            OhqLog.logFailure(TAG, LogKind.MESSAGE, "illegal address");
            return null;
        }
        if (!bl) {
            if (arrby2 == null) {
                OhqLog.logFailure(TAG, LogKind.MESSAGE, "illegal argument");
                return null;
            }
            if (arrby2.length != (255 & by)) {
                OhqLog.logFailure(TAG, LogKind.MESSAGE, "illegal argument");
                return null;
            }
        }
        // Example: a 2-byte payload gives a 10-byte frame: 10, 1, 0xC0|a0, a1, a2, 2, p0, p1, 0,
        // checksum.
        int n = 8;
        if (!bl) {
            n += arrby2.length;
        }
        byte[] arrby3 = new byte[n];
        arrby3[0] = (byte)n;
        arrby3[1] = 1;
        byte[] arrby4 = new byte[3];
        // 0xC0 marks a frame that carries a payload.
        arrby4[0] = (byte)(bl ? 0 : 192);
        byte[] arrby5 = arrby4;
        arrby5[0] = (byte)(arrby5[0] | arrby[0]);
        byte[] arrby6 = arrby4;
        arrby6[1] = (byte)(arrby6[1] | arrby[1]);
        byte[] arrby7 = arrby4;
        arrby7[2] = (byte)(arrby7[2] | arrby[2]);
        arrby3[2] = arrby4[0];
        arrby3[3] = arrby4[1];
        arrby3[4] = arrby4[2];
        arrby3[5] = by;
        int n2 = 6;
        if (!bl) {
            for (int i = 0; i < arrby2.length; ++i) {
                arrby3[n2] = arrby2[i];
                ++n2;
            }
        }
        // At this point n2 equals n - 2, so the zero lands at n - 2 and the checksum over bytes
        // 0..n-2 lands at n - 1.
        int n3 = n2 + 1;
        arrby3[n2] = 0;
        arrby3[n3] = OhqPacket.checksum(arrby3, n - 1);
        LogKind logKind2 = LogKind.START;
        byte[] arrby8 = arrby3;
        return arrby8;
    }

    /**
     * The query header with the 3-byte address merged into bytes 2 to 4. A wrong address length is
     * only logged, not rejected.
     */
    public static synchronized byte[] buildAckFrame(byte[] arrby) {
        LogKind logKind = LogKind.START;
        if (3 != arrby.length) {
            OhqLog.logFailure(TAG, LogKind.END, "Argument data was shorter or longer than expected");
        }
        byte[] arrby2 = new byte[8];
        arrby2[0] = QUERY_HEADER[0];
        arrby2[1] = QUERY_HEADER[1];
        arrby2[2] = (byte)(QUERY_HEADER[2] | arrby[0]);
        arrby2[3] = arrby[1];
        arrby2[4] = arrby[2];
        arrby2[5] = QUERY_HEADER[5];
        arrby2[6] = 0;
        arrby2[7] = 0;
        arrby2[7] = OhqPacket.checksum(arrby2, 7);
        return arrby2;
    }

    public static synchronized int getReplyHeaderByte() {
        LogKind logKind = LogKind.START;
        return OhqPacket.REPLY_HEADER[0];
    }

    /**
     * Matches only 8-byte headers of type 0x81 whose byte 5 and top nibble of byte 2 are zero.
     * Address bits are masked out, so any device address passes.
     */
    public static synchronized boolean isReplyHeader(byte[] lArrby) {
        LogKind logKind = LogKind.START;
        if (lArrby == null || lArrby.length < REPLY_HEADER.length) {
            return false;
        }
        byte[] arrby = new byte[]{lArrby[0], lArrby[1], (byte)(lArrby[2] & 240), 0, 0, lArrby[5]};
        boolean bl = Arrays.equals(arrby, REPLY_HEADER);
        return true == bl;
    }

    /**
     * The copy shares the request and response arrays with this packet and starts with sequence 0.
     * The match result of acceptResponse is dropped.
     */
    @Override
    public OhqPacket clone() {
        LogKind logKind = LogKind.START;
        synchronized (this) {
            OhqPacket ohqPacket = new OhqPacket(this.timeout, this.retries);
            ohqPacket.setRequest(this.request);
            ohqPacket.acceptResponse(this.response);
            return ohqPacket;
        }
    }

    /**
     * Returns byte 2 of the response read as unsigned, or 0 when there is no response or it has at
     * most 2 bytes.
     */
    public int getResponseStatus() {
        LogKind logKind = LogKind.START;
        synchronized (this) {
            int n = 0;
            if (this.response != null && this.response.length > 2) {
                n = OhqPacket.toUnsigned(this.response[2]);
            }
            return n;
        }
    }

    /**
     * Payload is returned only for types 0x80, 0x81 and 0xB0; byte 0 must be at least 8 and the
     * payload must fit in the array. Example: a length byte of 10 yields the 2 bytes at indices 6
     * and 7. Other types, or a missing or 1-byte response, give null.
     */
    public byte[] getPayload() {
        LogKind logKind = LogKind.START;
        synchronized (this) {
            byte[] arrby = null;
            if (this.response != null && this.response.length >= 2) {
                int n = OhqPacket.toUnsigned(this.response[1]);
                int n2 = OhqPacket.toUnsigned(this.response[0]);
                if (n2 < 8 || 6 + (n2 - 8) > this.response.length) {
                    OhqLog.logFailure(TAG, LogKind.MESSAGE, "data size error");
                    return null;
                }
                if (128 == n) {
                    n2 -= 8;
                    arrby = new byte[n2];
                    System.arraycopy(this.response, 6, arrby, 0, n2);
                } else if (129 == n) {
                    n2 -= 8;
                    arrby = new byte[n2];
                    System.arraycopy(this.response, 6, arrby, 0, n2);
                } else if (176 == n) {
                    n2 -= 8;
                    arrby = new byte[n2];
                    System.arraycopy(this.response, 6, arrby, 0, n2);
                }
            }
            return arrby;
        }
    }

    public byte[] getRequest() {
        synchronized (this) {
            LogKind logKind = LogKind.START;
            return this.request;
        }
    }

    public byte[] getResponse() {
        synchronized (this) {
            LogKind logKind = LogKind.START;
            return this.response;
        }
    }

    /**
     * Returns the last response byte, or -1 when the response is missing or shorter than
     * 2 bytes.
     */
    public byte getResponseChecksum() {
        LogKind logKind = LogKind.START;
        synchronized (this) {
            byte by = -1;
            if (this.response != null && this.response.length >= 2) {
                by = this.response[-1 + this.response.length];
            }
            return by;
        }
    }

    public int getSequence() {
        LogKind logKind = LogKind.START;
        return this.sequence;
    }

    /**
     * Returns bytes 3 and 4 only, without byte 2. Falls back to 0,0 when the response is shorter
     * than 5 bytes.
     */
    public byte[] getResponseAddress() {
        LogKind logKind = LogKind.START;
        byte[] arrby = new byte[]{0, 0};
        synchronized (this) {
            if (this.response != null && this.response.length >= 5) {
                byte[] arrby2 = new byte[2];
                System.arraycopy(this.response, 3, arrby2, 0, 2);
                arrby = arrby2;
            }
            return arrby;
        }
    }

    public int getRetries() {
        LogKind logKind = LogKind.START;
        return this.retries;
    }

    public int getTimeout() {
        LogKind logKind = LogKind.START;
        return this.timeout;
    }

    public void setRequest(byte[] arrby) {
        LogKind logKind = LogKind.START;
        synchronized (this) {
            this.request = arrby;
            return;
        }
    }

    /**
     * The response is stored even when rejected. Returns false for null input, a missing request,
     * either frame under 6 bytes, or a mismatch.
     */
    public boolean acceptResponse(byte[] arrby) {
        boolean bl;
        LogKind logKind = LogKind.START;
        synchronized (this) {
            this.response = arrby;
            if (arrby == null || this.request == null) {
                return false;
            }
            if (this.request.length < 6 || arrby.length < 6) {
                return false;
            }
            bl = OhqPacket.matchFrames(this.request, arrby);
        }
        return true == bl;
    }

    static {
        // A reply type is the query type with the high bit set: 1 becomes 0x81.
        QUERY_HEADER = new byte[]{8, 1, 0, 0, 0, 0};
        REPLY_HEADER = new byte[]{8, (byte)-127, 0, 0, 0, 0};
        TAG = "c";
    }
}
