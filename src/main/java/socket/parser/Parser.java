/*
 * Declares encoder and decoder contracts for packets. encode hands its output to a listener as an
 * Object[], while a decoder accepts string or byte[] input and has a listener for decoded packets.
 */
package socket.parser;

public interface Parser {
    String[] TYPE_NAMES = new String[]{"CONNECT", "DISCONNECT", "EVENT", "ACK", "ERROR", "BINARY_EVENT", "BINARY_ACK"};

    interface Encoder {
        void encode(Packet obj, OnEncodedListener fn);

        interface OnEncodedListener {
            void call(Object[] objects);
        }
    }

    interface Decoder {
        void add(String obj);

        void add(byte[] obj);

        void setOnDecodedListener(OnDecodedListener listener);

        void destroy();

        interface OnDecodedListener {
            void onDecoded(Packet packet);
        }
    }
}
