/*
 * Carries a sender id, a caller-chosen "type" string and a free-form map that Gson writes out as
 * "body". The map is stored by reference, so changes the caller makes to it afterward show up in
 * serialization and in toString.
 */
package app.messaging.info;

import com.google.gson.annotations.SerializedName;

import java.util.HashMap;

public class TextMessageInfo extends MessageInfo {
    @SerializedName("from")
    private final String memberId;
    @SerializedName("type")
    private final String customType;
    @SerializedName("body")
    private final HashMap<String, Object> body;

    public TextMessageInfo(String memberId, String customType, HashMap<String, Object> body) {
        this.memberId = memberId;
        this.customType = customType;
        this.body = body;
    }

    @Override
    public String toString() {
        return "TextMessageInfo{memberId='" + memberId + '\'' +
                ", customType='" + customType + '\'' +
                ", body=" + body +
                '}';
    }

}
