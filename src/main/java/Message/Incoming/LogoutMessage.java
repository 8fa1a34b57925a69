package Message.Incoming;

import Message.Message;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * An incoming logout carries no data. The same class also builds the outgoing form through
 * generateLogoutMessage.
 */
public class LogoutMessage implements Message {

    private static final String LOGOUT_PROPERTY = "logout";

    /**
     * Create a logout message
     *
     */
    public LogoutMessage(JsonElement logout) {};

    /**
     * Returns LOGOUT type
     * @return
     */
    public MessageType getType() {
        return Message.MessageType.LOGOUT;
    }

    /**
     * Helper method for serializing a logout message
     */

    public static String generateLogoutMessage() {
        // Always yields {"logout":true}.
        JsonObject jsonLogout = new JsonObject();
        jsonLogout.addProperty(LOGOUT_PROPERTY, true);
        return jsonLogout.toString();
    }
}
