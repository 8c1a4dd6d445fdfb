/*
 * Plain mutable packet model used by the encoder and decoder contracts; type and id start at -1
 * until assigned.
 */
package socket.parser;

public class Packet<T> {
    public int type = -1;
    public int id = -1;
    public String nsp;
    public int attachments;
    public T data;
    public String query;

    public Packet() {
    }

    public Packet(int type) {
        this.type = type;
    }

    public Packet(int type, T data) {
        this.type = type;
        this.data = data;
    }
}
