package Message.Common;

import Message.Message;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * Has no payload. The incoming element is ignored, and only the type identifies the message.
 */
public class EndConversationMessage implements Message {

    private static final String END_CONVERSATION = "endConversation";

    /**
     * Create End Conversation Message
     * @param endConversation
     */
    public EndConversationMessage(JsonElement endConversation) {}

    /**
     * Returns END_CONVERSATION type
     * @return
     */
    public MessageType getType() {
        return MessageType.END_CONVERSATION;
    }

    /**
     * Serialize end conversation message to be sent out
     * @return serialized message
     */
    public static String generateEndConversationMessage() {
        // Always serializes to {"endConversation":true}. The flag carries no information beyond
        // being present.
        JsonObject jsonEndConvo = new JsonObject();
        jsonEndConvo.addProperty(END_CONVERSATION, true);
        return jsonEndConvo.toString();
    }

}
