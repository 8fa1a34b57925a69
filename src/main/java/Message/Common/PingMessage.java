package Message.Common;

import Message.Message;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * A ping has no fields, so the constructor ignores the incoming JSON.
 */
public class PingMessage implements Message {
    private static final String PING_PROPERTY = "ping";

    /**
     * Create ping message
     */
    public PingMessage(JsonElement jsonObj){};

    /**
     * Returns PING type
     * @return
     */
    public MessageType getType() {
        return MessageType.PING;
    }

    /**
     * Serialize ping message to be sent out
     * @return serialized message
     */
    public static String generatePing(){
        // Always produces {"ping":true}.
        JsonObject jsonPing = new JsonObject();
        jsonPing.addProperty(PING_PROPERTY, true);
        return jsonPing.toString();
    }
}
