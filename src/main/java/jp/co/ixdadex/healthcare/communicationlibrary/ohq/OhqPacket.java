/*
 * Builds and checks fixed-layout byte frames and pairs a request with its response. Byte 0 holds
 * the frame's total length, byte 1 a type, bytes 2–4 a three-byte address and byte 5 a parameter.
 * An optional payload follows, then a zero byte, and last the XOR of every earlier byte. The
 * static builders produce frames. An instance keeps a request, the response passed to
 * acceptResponse, and a timeout and retry count. Its getters read the status, address, payload and
 * checksum out of the stored response. Request and response are read and written only under the
 * object's own lock.
 */
package jp.co.ixdadex.healthcare.communicationlibrary.ohq;

import ble.ieee.DebugLog.LogKind;
import app.ohq.OhqLog;

import java.util.Arrays;

public class OhqPacket
implements Cloneable {
    private static final String TAG;
    /**
     * QUERY_HEADER is the template for ack frames. REPLY_HEADER is the pattern isReplyHeader
     * compares against. Its type 0x81 is query type 1 with the top bit set, the same rule that
     * matchFrames applies.
     */
    private static final byte[] QUERY_HEADER;
    private static final byte[] REPLY_HEADER;
    /**
     * Starts at 0 and is only read in this class. clone does not copy it.
     */
    protected int sequence = 0;
    private int timeout = 10;
    private int retries = 3;
    private byte[] request = null;
    private byte[] response = null;

    public OhqPacket(int timeout, int retries) {
        LogKind logKind = LogKind.START;
        this.timeout = timeout;
        this.retries = retries;
    }

    /**
     * The encoding is inverted: true becomes 0 and false becomes 1.
     */
    private static byte encodeBit(boolean flag) {
        LogKind logKind = LogKind.START;
        int bit = flag ? 0 : 1;
        String objectToLog = Integer.toHexString(bit);
        return (byte)bit;
    }

    // XOR of the first length bytes
    private static byte checksum(byte[] data, int length) {
        LogKind logKind = LogKind.START;
        // For example, {8, 15, 0, 0, 0, 1, 0} gives 8^15 = 7, then 7^1 = 6. A length past
        // data.length throws.
        byte sum = 0;
        for (int i = 0; i < length; ++i) {
            sum = (byte)(sum ^ data[i]);
        }
        LogKind logKind2 = LogKind.START;
        String objectToLog = Integer.toHexString(sum);
        return sum;
    }

    /**
     * For example, -1 becomes 255 and -128 becomes 128. Non-negative values are unchanged.
     */
    private static int toUnsigned(byte value) {
        int unsigned = value;
        LogKind logKind = LogKind.START;
        if (unsigned < 0) {
            unsigned += 256;
        }
        return unsigned;
    }

    // the last byte holds the XOR of all bytes before it
    protected static synchronized boolean verifyChecksum(byte[] frame) {
        // A frame shorter than 2 bytes cannot hold data plus a checksum. For example, {8, 15, 0,
        // 0, 0, 0, 0, 7} passes because 8^15 = 7.
        LogKind logKind = LogKind.START;
        if (frame == null || frame.length < 2) {
            OhqLog.logFailure(TAG, LogKind.MESSAGE, "data size error");
            return false;
        }
        byte sum = 0;
        int last = frame.length - 1;
        for (int i = 0; i < last; ++i) {
            sum = (byte)(sum ^ frame[i]);
        }
        LogKind logKind2 = LogKind.START;
        String objectToLog = Integer.toHexString(sum);
        String objectToLog2 = Integer.toHexString(frame[last]);
        byte stored = frame[last];
        return sum == frame[last];
    }

    /**
     * A response answers a request when its type equals the request type with the top bit set:
     * type 15 (0x0F) expects 0x8F. Only for type 1 requests must bytes 2–5, the address and
     * parameter, also match exactly. For other types those bytes are ignored.
     */
    public static synchronized boolean matchFrames(byte[] request, byte[] response) {
        LogKind logKind = LogKind.START;
        if (request.length < 6 || response.length < 6) {
            OhqLog.logFailure(TAG, LogKind.END, "Invalid argument");
            return false;
        }
        byte[] expected = new byte[]{(byte)(request[1] | -128), request[2], request[3], request[4], request[5]};
        byte[] actual = new byte[]{response[1], response[2], response[3], response[4], response[5]};
        if (1 != request[1]) {
            return expected[0] == actual[0];
        }
        boolean equal = Arrays.equals(expected, actual);
        return true == equal;
    }

    /**
     * Builds a type 15 frame with an all-zero address. With flag false, byte 5 is 1 and the
     * checksum is 6. With flag true, byte 5 is 0 and the checksum is 7.
     */
    public static synchronized byte[] buildSetupFrame(boolean flag) {
        LogKind logKind = LogKind.START;
        byte[] frame = new byte[8];
        frame[0] = 8;
        frame[1] = 15;
        frame[5] = OhqPacket.encodeBit(flag);
        frame[6] = 0;
        frame[7] = OhqPacket.checksum(frame, 7);
        return frame;
    }

    /**
     * Same as the setup frame but with address FF FF FF. The three 0xFF bytes XOR to 0xFF, so the
     * checksum is 0xF9 for flag false and 0xF8 for flag true.
     */
    public static synchronized byte[] buildBroadcastFrame(boolean flag) {
        LogKind logKind = LogKind.START;
        byte[] frame = new byte[8];
        frame[0] = 8;
        frame[1] = 15;
        frame[2] = -1;
        frame[3] = -1;
        frame[4] = -1;
        frame[5] = OhqPacket.encodeBit(flag);
        frame[6] = 0;
        frame[7] = OhqPacket.checksum(frame, 7);
        return frame;
    }

    /**
     * Builds a type 0 frame with a zero address. The parameter is 0x10 when flag is true and 0x11
     * otherwise, which gives checksums 0x18 and 0x19.
     */
    public static synchronized byte[] buildModeFrame(boolean flag) {
        LogKind logKind = LogKind.START;
        byte[] frame = new byte[8];
        frame[0] = 8;
        frame[1] = 0;
        byte mode = flag ? (byte)16 : (byte)17;
        String objectToLog = Integer.toHexString(mode);
        frame[5] = mode;
        frame[6] = 0;
        frame[7] = OhqPacket.checksum(frame, 7);
        return frame;
    }

    /**
     * Type 1 frame. The address must be exactly 3 bytes, and the top nibble of its first byte must
     * be clear because flag bits are ORed into it. When noPayload is false, the payload must be
     * present and its length must equal parameter read as unsigned. When noPayload is true, the
     * payload is ignored but parameter is still written to byte 5. Invalid input returns null.
     */
    public static synchronized byte[] buildAddressedFrame(byte[] address, byte[] payload, byte parameter, boolean noPayload) {
        LogKind logKind = LogKind.START;
        if (address == null || 3 != address.length) {
            OhqLog.logFailure(TAG, LogKind.MESSAGE, "bad address size");
            return null;
        }
        if ((240 & address[0]) != 0) {
            OhqLog.logFailure(TAG, LogKind.MESSAGE, "illegal address");
            return null;
        }
        if (!noPayload) {
            if (payload == null) {
                OhqLog.logFailure(TAG, LogKind.MESSAGE, "illegal argument");
                return null;
            }
            if (payload.length != (255 & parameter)) {
                OhqLog.logFailure(TAG, LogKind.MESSAGE, "illegal argument");
                return null;
            }
        }
        int length = 8;
        if (!noPayload) {
            length += payload.length;
        }
        byte[] frame = new byte[length];
        frame[0] = (byte)length;
        frame[1] = 1;
        byte[] addressBytes = new byte[3];
        // With a payload, the top two bits of byte 2 are set to 0xC0. For example, address {1, 2,
        // 3}, parameter 2 and payload {0xAA, 0xBB} give {10, 1, 0xC1, 2, 3, 2, 0xAA, 0xBB, 0,
        // 0xD8}.
        addressBytes[0] = (byte)(noPayload ? 0 : 192);
        addressBytes[0] = (byte)(addressBytes[0] | address[0]);
        addressBytes[1] = (byte)(addressBytes[1] | address[1]);
        addressBytes[2] = (byte)(addressBytes[2] | address[2]);
        frame[2] = addressBytes[0];
        frame[3] = addressBytes[1];
        frame[4] = addressBytes[2];
        frame[5] = parameter;
        int offset = 6;
        if (!noPayload) {
            for (int i = 0; i < payload.length; ++i) {
                frame[offset] = payload[i];
                ++offset;
            }
        }
        // At this point offset equals length - 2, so the zero lands at length - 2 and the checksum
        // over bytes 0..length-2 lands at length - 1.
        int checksumIndex = offset + 1;
        frame[offset] = 0;
        frame[checksumIndex] = OhqPacket.checksum(frame, length - 1);
        LogKind logKind2 = LogKind.START;
        return frame;
    }

    /**
     * Builds a type 1 query with the address ORed in and parameter 0. A wrong address length is
     * only logged: a shorter array then throws ArrayIndexOutOfBoundsException, and extra bytes are
     * ignored.
     */
    public static synchronized byte[] buildAckFrame(byte[] address) {
        LogKind logKind = LogKind.START;
        if (3 != address.length) {
            OhqLog.logFailure(TAG, LogKind.END, "Argument data was shorter or longer than expected");
        }
        byte[] frame = new byte[8];
        frame[0] = QUERY_HEADER[0];
        frame[1] = QUERY_HEADER[1];
        frame[2] = (byte)(QUERY_HEADER[2] | address[0]);
        frame[3] = address[1];
        frame[4] = address[2];
        frame[5] = QUERY_HEADER[5];
        frame[6] = 0;
        frame[7] = 0;
        frame[7] = OhqPacket.checksum(frame, 7);
        return frame;
    }

    /**
     * Returns 8, the length byte of a reply header.
     */
    public static synchronized int getReplyHeaderByte() {
        LogKind logKind = LogKind.START;
        return OhqPacket.REPLY_HEADER[0];
    }

    /**
     * The header needs at least 6 bytes. Bytes 3 and 4 are ignored, and byte 2 only needs a zero
     * top nibble. For example, {8, 0x81, 0x05, 0x12, 0x34, 0} matches, but the same header with
     * byte 2 = 0xC1 does not.
     */
    public static synchronized boolean isReplyHeader(byte[] header) {
        LogKind logKind = LogKind.START;
        if (header == null || header.length < REPLY_HEADER.length) {
            return false;
        }
        byte[] masked = new byte[]{header[0], header[1], (byte)(header[2] & 240), 0, 0, header[5]};
        boolean equal = Arrays.equals(masked, REPLY_HEADER);
        return true == equal;
    }

    /**
     * The copy shares the same request and response arrays, and its sequence is 0. The match
     * result of acceptResponse is discarded here.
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
     * Returns 0 when the response is missing or at most 2 bytes long, so a status of 0 looks the
     * same as no response.
     */
    public int getResponseStatus() {
        LogKind logKind = LogKind.START;
        synchronized (this) {
            int status = 0;
            if (this.response != null && this.response.length > 2) {
                status = OhqPacket.toUnsigned(this.response[2]);
            }
            return status;
        }
    }

    /**
     * Only types 0x80, 0x81 and 0xB0 yield a payload. Other types return null without a log entry.
     * The payload length is byte 0 minus 8, copied from index 6. For example, {10, 0x81, s, a, a,
     * p, x, y, 0, c} gives {x, y}. A length byte under 8, or one that reaches past the array's
     * end, is rejected.
     */
    public byte[] getPayload() {
        LogKind logKind = LogKind.START;
        synchronized (this) {
            byte[] payload = null;
            if (this.response != null && this.response.length >= 2) {
                int type = OhqPacket.toUnsigned(this.response[1]);
                int length = OhqPacket.toUnsigned(this.response[0]);
                if (length < 8 || 6 + (length - 8) > this.response.length) {
                    OhqLog.logFailure(TAG, LogKind.MESSAGE, "data size error");
                    return null;
                }
                if (128 == type) {
                    length -= 8;
                    payload = new byte[length];
                    System.arraycopy(this.response, 6, payload, 0, length);
                } else if (129 == type) {
                    length -= 8;
                    payload = new byte[length];
                    System.arraycopy(this.response, 6, payload, 0, length);
                } else if (176 == type) {
                    length -= 8;
                    payload = new byte[length];
                    System.arraycopy(this.response, 6, payload, 0, length);
                }
            }
            return payload;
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
            byte checksum = -1;
            if (this.response != null && this.response.length >= 2) {
                checksum = this.response[-1 + this.response.length];
            }
            return checksum;
        }
    }

    public int getSequence() {
        LogKind logKind = LogKind.START;
        return this.sequence;
    }

    /**
     * Copies only bytes 3 and 4, not byte 2. Returns {0, 0} when the response is shorter than 5
     * bytes.
     */
    public byte[] getResponseAddress() {
        LogKind logKind = LogKind.START;
        byte[] address = new byte[]{0, 0};
        synchronized (this) {
            if (this.response != null && this.response.length >= 5) {
                byte[] copy = new byte[2];
                System.arraycopy(this.response, 3, copy, 0, 2);
                address = copy;
            }
            return address;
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

    public void setRequest(byte[] request) {
        LogKind logKind = LogKind.START;
        synchronized (this) {
            this.request = request;
            return;
        }
    }

    /**
     * The response is stored before any check, so the getters see it even when this returns false.
     * Returns false when either frame is null or shorter than 6 bytes, and otherwise the result of
     * matchFrames.
     */
    public boolean acceptResponse(byte[] response) {
        boolean matched;
        LogKind logKind = LogKind.START;
        synchronized (this) {
            this.response = response;
            if (response == null || this.request == null) {
                return false;
            }
            if (this.request.length < 6 || response.length < 6) {
                return false;
            }
            matched = OhqPacket.matchFrames(this.request, response);
        }
        return true == matched;
    }

    static {
        QUERY_HEADER = new byte[]{8, 1, 0, 0, 0, 0};
        REPLY_HEADER = new byte[]{8, (byte)-127, 0, 0, 0, 0};
        TAG = "c";
    }
}
