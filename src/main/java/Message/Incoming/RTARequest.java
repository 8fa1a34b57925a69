package Message.Incoming;

import Message.Message;

import com.google.gson.JsonElement;

/**
 * Ready-to-accept signal with no payload. The constructor ignores its argument.
 */
public class RTARequest implements Message {

    /**
     * Instantiates RTA ready to accept message
     * @param readytoAcceptRequest
     */
    public RTARequest(JsonElement readytoAcceptRequest) {}

    /**
     * returns READY_TO_ACCEPT request object type
     * @return request type
     */
    public MessageType getType() {
        return MessageType.READY_TO_ACCEPT;
    }
}
