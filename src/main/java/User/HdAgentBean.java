/*
 * Agent User holding a username, id and display name, built from values or from a JSON object
 * string; encode writes the same three keys, so its output parses back through the JSON
 * constructor.
 */
package User;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

public class HdAgentBean implements User {
    /**
     * Same code as EncryptedHdAgentBean.TYPE.
     */
    public static final int TYPE = 1;

    /**
     * Keys shared by parsing and encode, so renaming one changes both formats.
     */
    private final static String USERNAME_PROPERTY = "username";
    private final static String ID_PROPERTY = "id";
    private final static String DISPLAY_NAME_PROPERTY = "display_name";

    private final String USERNAME;
    private final String DISPLAY_NAME;
    private final String ID;

    public HdAgentBean(String username, String id, String displayName){
        USERNAME = username;
        ID = id;
        DISPLAY_NAME = displayName;

    }

    public HdAgentBean(String jsonMessage){
        // Non-object JSON fails here; a missing key gives null from get, so the getAsString calls
        // below throw.
        JsonObject hdAgentBeanMessage = new JsonParser().parse(jsonMessage).getAsJsonObject();
        USERNAME = hdAgentBeanMessage.get(USERNAME_PROPERTY).getAsString();
        ID = hdAgentBeanMessage.get(ID_PROPERTY).getAsString();
        DISPLAY_NAME = hdAgentBeanMessage.get(DISPLAY_NAME_PROPERTY).getAsString();
    }

    public String getUsername(){
        return USERNAME;
    }

    @Override
    public String getId() {
        return ID;
    }

    @Override
    public int getType() {
        return TYPE;
    }

    @Override
    public String getDisplayName() {
        return DISPLAY_NAME;
    }

    public String encode(){
        JsonObject hdAgentJson = new JsonObject();
        hdAgentJson.addProperty(USERNAME_PROPERTY, USERNAME);
        hdAgentJson.addProperty(ID_PROPERTY, ID);
        hdAgentJson.addProperty(DISPLAY_NAME_PROPERTY, DISPLAY_NAME);

        return hdAgentJson.toString();
    }
}
