/*
 * Converts between bytes and numbers or text. It covers hex encoding and decoding, signed and
 * unsigned reads of 1, 2 or 4 bytes in either byte order, and splitting SFLOAT values into
 * mantissa and exponent from bytes or from decimal strings. It also writes longs and shorts back
 * as bytes. The private readUnsigned and readSigned do the multi-byte reads behind the 8- and
 * 16-bit wrappers and sfloatFromBytes, and longToBytes builds big-endian bytes and calls
 * reverseBytes for little-endian output. The helpers are static and keep no state.
 */
package ble.ieee;

import android.nfc.FormatException;
import android.os.Bundle;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;

public class ByteUtils {

    private static final String TAG = "b";

    public enum ByteOrder { LITTLE_ENDIAN, BIG_ENDIAN }

    /**
     * Plain holder for a mantissa and a signed exponent, filled by sfloatFromBytes and
     * parseSfloatString; its fields are public and mutable.
     */
    public static class SFloat {   public long mantissa;  public int exponent;
        public SFloat(final long mantissa, final int exponent) {
            this.mantissa = mantissa; this.exponent = exponent;
        }
    }


    /**
     * Two lower-case hex digits, left-padded: (byte)0x0A gives "0a", and (byte)-1 gives "ff"
     * because b&0xFF drops the sign extension.
     */
    public static String byteToHex(final byte b){
        final StringBuffer sb = new StringBuffer();
        final String tmp = Integer.toHexString(b&0xFF);
        if (tmp.length() == 1){ sb.append("0");}
        sb.append(tmp); return sb.toString();
    }

    /**
     * Joins byteToHex for each byte with no separator, so {0x01,(byte)0xAB} gives "01ab"; null
     * input returns null.
     */
    public static String bytesToHex(final byte[] bytes) {
        if (bytes == null) {
            return null;
        }
        StringBuffer buffer = new StringBuffer();
        for (byte b : bytes) {
            String hex = byteToHex(b);
            buffer.append(hex);
        }
        return buffer.toString();
    }

    /**
     * Produces the same text as bytesToHex by inlining its padding; null gives null.
     */
    static public String bytesToHexString(byte[] data) {
        if (data == null) {
            return null;
        }
        StringBuffer ret = new StringBuffer();
        for   (byte val: data) {
            String hex = Integer.toHexString(val & 0xFF);
            if (hex.length() == 1) {
                ret.append("0");}
            ret.append(hex); }
        return ret.toString();
    }

    /**
     * Accumulates byteLength bytes into an int, walking from the highest index for little-endian
     * and from index 0 for big-endian: {0x34,0x12} read little-endian gives 0x1234 = 4660. Only
     * the first byteLength bytes are read, and a shorter array is rejected.
     */
    private static int readUnsigned(final byte[] bytes, final int byteLength, final ByteOrder order)
    {
        if (bytes.length < byteLength) { throw new IllegalArgumentException("byte length is illegal");}

        int result = 0;
        if (order == ByteOrder.LITTLE_ENDIAN) {
            for (int i = byteLength - 1; i >= 0; i--) {
                result *= 256; result += bytes[i] & 0xFF; }
        } else {
            for (int i = 0; i < byteLength; i++) {
                result *= 256; result += bytes[i] & 0xFF; }
        }
        return result;
    }

    public static int readUnsigned8(final byte data)
    {
        return readUnsigned(new byte[]{data}, 1, ByteOrder.LITTLE_ENDIAN);
    }
    public static int readUnsigned16(final byte[] bytes, final ByteOrder order)
    {
        return readUnsigned(bytes, 2, order);
    }
    /**
     * Seeds the result with -1 when the most significant byte is negative so the multiplications
     * carry the sign: little-endian {0x00,0x80} goes from -1 to -128 to -32768, while {0xFF,0xFF}
     * stays -1.
     */
    private static int readSigned(final byte[] bytes, final int byteLength, final ByteOrder order)
    {
        if (bytes.length < byteLength) {  throw new IllegalArgumentException("byte length is illegal"); }

        int result;
        if (order == ByteOrder.LITTLE_ENDIAN) {
            result = (bytes[byteLength - 1] >= 0)? 0:-1;
            for (int i = byteLength - 1; i >= 0; i--) { result *= 256;
                result += bytes[i] & 0xFF; }
        } else { result = (bytes[0] >= 0)? 0:-1;
            for (int i = 0; i < byteLength; i++) {  result *= 256;
                result += bytes[i] & 0xFF; } }
        return result;
    }

    public static int readSigned8(byte data)  {
        return readSigned(new byte[] {data}, 1, ByteOrder.LITTLE_ENDIAN);
    }
    public static int readSigned16(final byte[] bytes, final ByteOrder order)  {
        return readSigned(bytes, 2, order);
    }

    // SFLOAT: 4-bit signed exponent in the upper bits, 12-bit signed mantissa in the lower bits
    public static SFloat sfloatFromBytes(final byte[] bytes, final ByteOrder order)
    {
        // For little-endian {0x72,0xF0} the raw 16 bits are 0xF072, the mantissa field is 0x072 =
        // 114 and the exponent nibble is 0xF, giving mantissa 114 and exponent -1.
        final int commonFloat  = readSigned16(bytes, order);
        final int mantissa     = commonFloat  & 0xFFF;
        final int exp          = (commonFloat >> 12) & 0x0F;
        // Nibble values 8 to 15 are negative in two's complement: 0xF gives -1 and 0x8 gives -8.
        final int signedExp    = (exp & 0x08) != 0? -(16-exp):exp;
        // The 12-bit mantissa is sign-extended the same way: 0x800 gives -2048 and 0xFFF gives -1.
        final int signedMant   = (mantissa & 0x800) != 0? -(4096-mantissa):mantissa;
        return new SFloat(signedMant, signedExp);
    }

    /**
     * Returned as a long so that 0xFFFFFFFF stays 4294967295 instead of wrapping; the array needs
     * at least four bytes, or indexing throws ArrayIndexOutOfBoundsException.
     */
    public static long readUnsigned32(final byte[] bytes, final ByteOrder order)
    {
        long ret = 0;
        if(order == ByteOrder.LITTLE_ENDIAN) {
            for (int i=3; i>=0; i--) { ret *= 256; ret += (bytes[i] & 0xFF); }
        } else {
            for (int i=0; i<4; i++) {  ret *= 256;  ret += (bytes[i] & 0xFF); }
        } return ret;
    }

    /**
     * Returns an empty list when the bundle or either label is null, and skips keys that are null
     * or map to null. Each remaining entry yields one record that receives the value's toString
     * paired with valueStr and the key paired with keyStr.
     */
    public static ArrayList<records.BundleRecord> bundleToEntries(final Bundle bundle, final String keyStr, final String valueStr)
    {
        final ArrayList<records.BundleRecord> responseList = new ArrayList<records.BundleRecord>();

        if(bundle != null && keyStr != null && valueStr != null) {
            for (final String key : bundle.keySet()) {
                if (key == null || bundle.containsKey(key) == false || bundle.get(key) == null) {
                    continue; }
                final String value = bundle.get(key).toString();
                final records.BundleRecord record = new records.BundleRecord();
                record.put(value, valueStr);
                record.put(key, keyStr);
                responseList.add(record);
            }
        }
        return responseList; }
    /**
     * Null or empty input gives ""; otherwise only the text before the first NUL is decoded, so
     * {0x41,0x00,0x42} yields "A". copyOfRange makes a new array, so the caller's bytes are not
     * changed.
     */
    public static String decodeUtf8(byte[] bytes)
    {
        String  retStr = "";
        if(bytes == null || bytes.length == 0) {
            return retStr; }

        // cut the string at the first NUL byte
        for (int i = 0; i < bytes.length; ++i) {
            if (bytes[i] == 0) {
                bytes = Arrays.copyOfRange(bytes, 0, i);
                break; } }

        try {
            retStr = new String(bytes, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            LogWriter.error(TAG, DebugLog.LogKind.M, e.getMessage());
            retStr =  new String(bytes, Charset.defaultCharset());
        }
        return retStr;
    }
    /**
     * Rounds half up to a multiple of resolution by adding half a step before truncating: 123 with
     * resolution 10 gives 128/10 = 12, so 120, and 125 gives 130.
     */
    public static long roundToResolution(final double srcValue, final long resolution)
    {
        long tempValue = (long)((srcValue + (double)resolution / 2) / (double)resolution);
        return   (tempValue * resolution); }

    /**
     * Parses two hex characters per byte in either case: "0aFF" gives {0x0A,(byte)0xFF}. A
     * trailing odd character is ignored, null gives an empty array, and non-hex text throws
     * NumberFormatException.
     */
    public static byte[] hexToBytes(final String hexStr) {
        if (hexStr == null){ return new byte[0];}
        final byte[] bytes = new byte[hexStr.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hexStr.substring(2*i, 2*(i+1)), 16); }
        return bytes; }

    /**
     * Takes the low byteLength bytes of value, most significant first, and reverses them for
     * little-endian: 0x1234 with length 2 gives {0x12,0x34} big-endian or {0x34,0x12}
     * little-endian. Higher bytes are dropped, and lengths outside 1 to 8 return null.
     */
    public static byte[] longToBytes(long value, final ByteOrder order, final int byteLength)
    {
        if(byteLength <= 0 || 8 < byteLength) {
            return null;}
        final byte[] resultBytes = new byte[byteLength];

        for(int i = byteLength; i > 0; i--) {
            resultBytes[i-1] = (byte)((value >>> ((byteLength - i) * 8)) & 0xFF); }
        return (order == ByteOrder.LITTLE_ENDIAN)? reverseBytes(resultBytes):resultBytes; }

    /**
     * Returns a new reversed array and leaves the input as it was; null is logged as a warning and
     * returns null.
     */
    public static byte[] reverseBytes(final byte[] data) {
        if(data == null){
            LogWriter.warn(TAG, DebugLog.LogKind.M, "data is null");
            return null;
        }
        byte[] reverse = new byte[data.length];
        System.arraycopy(data, 0, reverse, 0, data.length);

        for(int i = 0; i < data.length; i++) {
            reverse[i] = data[data.length - 1 - i]; } return reverse; }

    /**
     * Turns a plain decimal string into an SFloat by removing the dot and counting the fraction
     * digits: "12.34" gives mantissa 1234 and exponent -2, and "-5" gives -5 and 0.
     */
    public static SFloat parseSfloatString(String stringValue) throws FormatException,NullPointerException
    {
        if (stringValue == null) {
            throw new NullPointerException("stringValue is null");
        }
        // The trailing dot is checked here because split discards trailing empty strings, so "12."
        // would otherwise pass as "12".
        if (stringValue.length() == 0 || stringValue.charAt(stringValue.length()-1) == '.') {
            throw new FormatException("String can not convert sfloat, because of format error.");
        }

        String[] splittedValue = stringValue.split("\\.");

        // A string with more than one dot, such as "1.2.3", yields three parts and is rejected.
        if (splittedValue.length != 1 && splittedValue.length != 2) {
            throw new FormatException("String can not convert sfloat, because of format error.");
        }

        // Each part must be non-empty and must parse as a long, so ".5" and "1a.2" raise
        // FormatException.
        for(int i = 0; i < splittedValue.length; i++) {
            if (splittedValue[i].length() == 0) {
                throw new FormatException("String can not convert sfloat, because of format error.");
            } else {
            try{
                Long.parseLong(splittedValue[i]);
                    continue;
            } catch(NumberFormatException e) {
                    throw new FormatException("String can not convert sfloat, because of format error.");
                } 
            } }

        String mantissaString = splittedValue[0];
        int exponent = 0;
        if (splittedValue.length == 2) {
            mantissaString += splittedValue[1];
            exponent = splittedValue[1].length();
            exponent = exponent * (-1); 
        }
        long mantissa = Long.parseLong(mantissaString);


        SFloat curSfloat = new SFloat(mantissa, exponent);

        return curSfloat; }

    /**
     * Uses only the low 16 bits of data: 0x1234 gives {0x34,0x12} little-endian and {0x12,0x34}
     * big-endian.
     */
    public static byte[] shortToBytes(int data, final ByteOrder order) {
        byte[] byteData = new byte[2];
        if (order == ByteOrder.LITTLE_ENDIAN) {
            byteData[1] = (byte) ((data & 0xFF00) >> 8);
            byteData[0] = (byte) (data & 0xFF);
        } else {
            byteData[0] = (byte) ((data & 0xFF00) >> 8);
            byteData[1] = (byte) (data & 0xFF); }
        return byteData; }


}
