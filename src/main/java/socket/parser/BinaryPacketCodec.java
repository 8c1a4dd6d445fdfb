/*
 * Splits binary payloads out of a socket packet's JSON data and puts them back. Deconstruction
 * walks the data depth-first through JSON arrays and objects, replaces each byte[] it meets with a
 * placeholder object holding an index, and collects the arrays in that order. Reconstruction walks
 * the tree again and replaces each placeholder with the array at its index. The packet's
 * attachments field records how many arrays were taken out, and is set to -1 once they are
 * restored.
 */
package socket.parser;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BinaryPacketCodec {

    private static final Logger LOGGER = Logger.getLogger(BinaryPacketCodec.class.getName());

    /**
     * Builds a new tree instead of changing the input; values that are neither byte[] nor JSON
     * containers are returned as they are.
     */
    private static Object extractBinary(Object data, List<byte[]> buffers) {
        if (data == null) {
            return null;
        }

        if (data instanceof byte[]) {
            JSONObject placeholder = new JSONObject();
            try {
                placeholder.put("_placeholder", true);
                // The index is the buffer count before this array is added, so the first byte[]
                // met gets 0, the second 1, and so on.
                placeholder.put("num", buffers.size());
            } catch (JSONException e) {
                LOGGER.log(Level.WARNING, "An error occured while putting data to JSONObject", e);
                return null;
            }
            buffers.add((byte[])data);
            return placeholder;
        }
        if (data instanceof JSONArray) {
            JSONArray array = new JSONArray();
            JSONArray _data = (JSONArray)data;
            int len = _data.length();
            for (int i = 0; i < len; i++) {
                try {
                    array.put(i, extractBinary(_data.get(i), buffers));
                } catch (JSONException e) {
                    LOGGER.log(Level.WARNING, "An error occured while putting packet data to JSONObject", e);
                    // A failed put abandons the whole array and yields null for this subtree.
                    return null;
                }
            }
            return array;
        }
        if (data instanceof JSONObject) {
            JSONObject json = new JSONObject();
            JSONObject _data = (JSONObject) data;
            Iterator<String> keys = _data.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                try {
                    json.put(key, extractBinary(_data.get(key), buffers));
                } catch (JSONException e) {
                    LOGGER.log(Level.WARNING, "An error occured while putting data to JSONObject", e);
                    return null;
                }
            }
            return json;
        }

        return data;
    }

    /**
     * Unlike extraction, this edits arrays and objects in place and returns the same instance.
     */
    private static Object restoreBinary(Object data, byte[][] buffers) {
        if (data instanceof JSONArray) {
            JSONArray _data = (JSONArray) data;
            int len = _data.length();
            for (int i = 0; i < len; i++) {
                try {
                    _data.put(i, restoreBinary(_data.get(i), buffers));
                } catch (JSONException e) {
                    LOGGER.log(Level.WARNING, "An error occured while putting packet data to JSONObject", e);
                    return null;
                }
            }
        } else if (data instanceof JSONObject) {
            JSONObject _data = (JSONObject) data;
            // optBoolean returns false when the key is missing, so ordinary objects are walked
            // instead of being treated as placeholders.
            if (_data.optBoolean("_placeholder")) {
                int index = _data.optInt("num", -1);
                // A placeholder with no num (read as -1), or with num outside buffers, becomes
                // null; for example, num 2 with two buffers is out of range.
                return index >= 0 && index < buffers.length ? buffers[index] : null;
            } else {
                Iterator<String> keys = _data.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    try {
                        _data.put(key, restoreBinary(_data.get(key), buffers));
                    } catch (JSONException e) {
                        LOGGER.log(Level.WARNING, "An error occured while putting data to JSONObject", e);
                        return null;
                    }
                }
            }
        }

        return data;
    }

    /**
     * Replaces every byte[] in packet.data with {"_placeholder": true, "num": index} and collects the byte arrays.
     */
    public static DeconstructedPacket deconstructPacket(Packet packet) {
        List<byte[]> buffers = new ArrayList<byte[]>();
        // Example: ["x", bytesA, {"b": bytesB}] becomes ["x", {"_placeholder":true,"num":0},
        // {"b":{"_placeholder":true,"num":1}}], with buffers [bytesA, bytesB] and attachments 2.
        packet.data = extractBinary(packet.data, buffers);
        packet.attachments = buffers.size();

        DeconstructedPacket result = new DeconstructedPacket();
        result.packet = packet;
        result.buffers = buffers.toArray(new byte[buffers.size()][]);
        return result;
    }

    /**
     * Replaces every placeholder in packet.data with a byte[] in buffers.
     */
    public static Packet reconstructPacket(Packet packet, byte[][] buffers) {
        packet.data = restoreBinary(packet.data, buffers);
        packet.attachments = -1;
        return packet;
    }

    /**
     * Pairs the placeholder-bearing packet with its byte arrays, ordered so that each num indexes
     * buffers directly.
     */
    public static class DeconstructedPacket {
        public Packet packet;
        public byte[][] buffers;
    }

}
