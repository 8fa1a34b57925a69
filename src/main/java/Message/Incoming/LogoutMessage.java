package Message.Incoming;

import Message.Message_2;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * An incoming logout carries no data. The same class also builds the outgoing form through
 * generateLogoutMessage.
 */
public class LogoutMessage implements Message_2 {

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
        return Message_2.MessageType.LOGOUT;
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
