/*
 * Serializes through Gson to {"from", "type", "body": {"text": msg}}, wrapping the message string
 * in an inner TextBody so it sits one level down.
 */
package app.messaging.info;

import com.google.gson.annotations.SerializedName;

public class TypedTextMessageInfo extends MessageInfo {

    @SerializedName("from")
    private final String memberId;
    @SerializedName("type")
    private String messageType;
    @SerializedName("body")
    private TextBody body;

    public TypedTextMessageInfo(String memberId, String messageType, String msg) {
        this.memberId = memberId;
        this.messageType = messageType;
        body = new TextBody(msg);
    }

    private class TextBody {
        @SerializedName("text")
        private final String textMessage;

        TextBody(String msg) { this.textMessage = msg; }

        @Override
        public String toString() {
            return "body{" +
                    "textMessage='" + textMessage + '\'' +
                    '}';
        }
    }



    /**
     * Embeds TextBody.toString for the body. For example, memberId "m1", type "chat" and msg "hi"
     * give TextMessageInfo{memberId='m1', messageType='chat', body=body{textMessage='hi'}}.
     */
    @Override
    public String toString() {
        return "TextMessageInfo{memberId='" + memberId + '\'' +
                ", messageType='" + messageType + '\'' +
                ", body=" + body +
                '}';
    }

}
