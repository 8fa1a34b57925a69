/*
 * Parses a transfer request by reading its id member as a string, which getTransferId then
 * returns; the message holds no other data.
 */
package Message.Incoming;

import Message.Message;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public class TransferRequest implements Message {

    private final String _transferId;

    private static final String ID_PROPERTY = "id";

    public TransferRequest(JsonElement incomingJsonMessage){
        // The cast needs a JSON object, and a missing id member makes get return null, so
        // getAsString throws.
        JsonObject transferRequestMessage = (JsonObject)incomingJsonMessage;
        _transferId = transferRequestMessage.get(ID_PROPERTY).getAsString();
    }
    /**
     * Returns TRANSFER_REQUEST type
     *
     * @return request type
     */
    public Message.MessageType getType() {
        return Message.MessageType.TRANSFER_REQUEST;
    }

    public String getTransferId(){
        return _transferId;
    }


}
