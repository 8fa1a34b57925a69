package Message.Incoming;

import Message.Message;

import com.google.gson.JsonElement;

/**
 * Carries no fields. Only its HD_AGENT_LIST_REQUEST type matters, and the incoming element is
 * ignored.
 */
public class HdAgentListRequest implements Message {

    /**
     * Create new message object representing request to retrieve list of HD agents
     * @param hdAgentListRequest
     */
    public HdAgentListRequest(JsonElement hdAgentListRequest){}

    /**
     * returns HD_AGENT_LIST_REQUEST
     * @return HD_AGENT_LIST_REQUEST
     */
    public MessageType getType(){
        return MessageType.HD_AGENT_LIST_REQUEST;
    }
}
