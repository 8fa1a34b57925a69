/*
 * Builds the notice that opens a conversation, naming the other party by id and display name and
 * flagging whether the conversation arrived by transfer.
 */
package Message.Outgoing;

import com.google.gson.JsonObject;

public class NewConversationMessage {

    private static final String ID_PROPERTY = "id";
    private static final String DISPLAY_NAME_PROPERTY = "displayName";
    private static final String TRANSFER_PROPERTY = "transfer";
    private static final String NEW_CONVERSASTION_MESSAGE = "newConversation";

    /**
     * Generates a new conversation message that gets sent down to the client
     * @param id
     * @param displayName
     * @return
     */
    public static String generateMessage(String id, String displayName, boolean transfer){
        JsonObject newConvoMessage = new JsonObject();
        newConvoMessage.addProperty(DISPLAY_NAME_PROPERTY, displayName);
        newConvoMessage.addProperty(ID_PROPERTY, id);
        // transfer is written as a JSON boolean, so id "x", name "Bo" and transfer false yield
        // {"newConversation":{"displayName":"Bo","id":"x","transfer":false}}.
        newConvoMessage.addProperty(TRANSFER_PROPERTY, transfer);

        JsonObject respsonse = new JsonObject();
        respsonse.add(NEW_CONVERSASTION_MESSAGE, newConvoMessage);

        return respsonse.toString();
    }

}
