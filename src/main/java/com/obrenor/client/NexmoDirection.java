package com.obrenor.client;

import android.os.Parcel;
import android.os.Parcelable;

import com.obrenor.clientcore.model.member.Direction;

import java.io.Serializable;
import java.util.Objects;

import logging.DebugLogger;
import com.obrenor.clientcore.model.enums.ChannelType;

/**
 * This class is used to represent a direction, and has a {@link DirectionType type} of destination
 * and the data needed for that type. For instance for a phone number type, the data is the
 * number to be called.
 * <br/><br/>
 * Make sure to check the type, as depending on it, different data will be available.
 * <br/><br/>
 * If the type is VBC, then the data will be the VBC extension number.
 */

public class NexmoDirection implements Serializable, Parcelable {

    private final String data;
    private final DirectionType type;

    private static final String TAG = NexmoDirection.class.getSimpleName();
    public static final Creator<NexmoDirection> CREATOR = new Creator<NexmoDirection>() {
        @Override
        public NexmoDirection createFromParcel(Parcel in) {
            return new NexmoDirection(in);
        }

        @Override
        public NexmoDirection[] newArray(int size) {
            return new NexmoDirection[size];
        }
    };

    /**
     * Get the direction type from a direction object
     */
    NexmoDirection(Direction direction) {
        // direction must not be null: getType() is called on it here before extractData's null
        // check runs.
        this(DirectionType.fromApiType(direction.getType()), extractData(direction));
    }

    private static String extractData(Direction direction) {
        if (direction == null) return null;

        String extractedData = null;
        // Channel types without a case here leave data null, so callers must check the type before
        // using data.
        switch (direction.getType()) {
            case PHONE:
                extractedData = direction.getNumber();
                break;
            // SIP and WebSocket directions both carry a URI as their data.
            case SIP:
            case WEBSOCKET:
                extractedData = direction.getUri();
                break;
            case VBC:
                extractedData = direction.getExtension();
                break;
            case APP:
                extractedData = direction.getUser();
                break;
        }

        return extractedData;
    }

    /**
     * Enum representing all supported direction types
     */
    public enum DirectionType {
        APP,
        PHONE,
        SIP,
        WEBSOCKET,
        VBC,
        UNKNOWN;

        static DirectionType fromApiType(ChannelType apiType) {
            // Any channel type not listed maps to UNKNOWN. A null apiType throws
            // NullPointerException at the switch.
            switch (apiType) {
                case APP:
                    return APP;
                case PHONE:
                    return PHONE;
                case SIP:
                    return SIP;
                case WEBSOCKET:
                    return WEBSOCKET;
                case VBC:
                    return VBC;
                default:
                    return UNKNOWN;
            }
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        if (!(o instanceof NexmoDirection)) return false;

        NexmoDirection that = (NexmoDirection) o;

        if (type != that.type) return false;
        return Objects.equals(data, that.data);

    }

    @Override
    public int hashCode() {
        // Null-tolerant, to stay consistent with equals, which compares data through
        // Objects.equals.
        int result = type != null ? type.hashCode() : 0;
        result = 31 * result + (data != null ? data.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return TAG + "{" + super.toString() + "', " +
                "type='" + type + "', " +
                "data='" + data + "'}";
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The type is stored by ordinal and read back by index, so writer and reader must agree on
        // the DirectionType constant order. type must be non-null here.
        dest.writeInt(this.type.ordinal());
        dest.writeString(this.data);
    }

    NexmoDirection(DirectionType type, String data) {
        DebugLogger.debug(TAG, "Ctor with type " + type + " and data " + data);

        this.type = type;
        this.data = data;
    }

    NexmoDirection(Parcel in) {
        // Reads in the order writeToParcel wrote: type ordinal, then data.
        type = DirectionType.values()[in.readInt()];
        data = in.readString();
    }
}
