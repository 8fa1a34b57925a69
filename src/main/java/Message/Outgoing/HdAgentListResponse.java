package Message.Outgoing;

import Internal.ClientContext;
import Internal.OnlineHdAgents;

import User.HdAgentBean;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.Iterator;

public class HdAgentListResponse {
    private static final String HD_AGENT_LIST_RESPONSE = "HDAgentListResponse";
    private static final String DISPLAY_NAME_PROPERTY = "displayName";
    private static final String ID_PROPERTY = "id";

    /**
     * Generates a list of all current HD agents online
     * @return
     */
    public static String generateResponse(String excludedId) {
        // get list of HD users from currently authenticated clients. Make sure not to return
        // self in list of HD users.
        Iterator<ClientContext> contextIterator = OnlineHdAgents.getHDAgentContexts().iterator();
        JsonArray HDAgents = new JsonArray();

        while (contextIterator.hasNext()) {
            ClientContext currentContext = contextIterator.next();
            // Every online context is cast to HdAgentBean, so a context holding any other user
            // type throws ClassCastException.
            HdAgentBean currentHDAgent = (HdAgentBean)currentContext.getUser();
            JsonObject currentHDAgentObj = new JsonObject();
            currentHDAgentObj.addProperty(DISPLAY_NAME_PROPERTY, currentHDAgent.getDisplayName());
            currentHDAgentObj.addProperty(ID_PROPERTY, currentHDAgent.getId());
            // dont add requesting HDAgent to list.
            if (!currentHDAgent.getId().equals(excludedId)) {
                // The requester is dropped by id comparison, and every other agent is listed.
                HDAgents.add(currentHDAgentObj);
            }
        }

        // With no other agents online, this sends {"HDAgentListResponse":[]}.
        JsonObject hdUsersResponse = new JsonObject();
        hdUsersResponse.add(HD_AGENT_LIST_RESPONSE, HDAgents);

       return hdUsersResponse.toString();
    }
}
