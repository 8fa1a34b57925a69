/*
 * Marks a request for help; the constructor ignores its JSON, so the message carries nothing
 * beyond its GET_HELP_REQUEST type.
 */
package Message.Incoming;

import Message.Message;

import com.google.gson.JsonElement;

public class GetHelpRequest implements Message {

    /**
     * Create GetHelpRequest
     * @param getHelpRequest
     */
    public GetHelpRequest(JsonElement getHelpRequest){};

    /**
     * Returns GET_HELP_REQUEST
     * @return
     */
    public MessageType getType(){
        return MessageType.GET_HELP_REQUEST;
    }
}
