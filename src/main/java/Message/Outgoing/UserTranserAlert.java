package Message.Outgoing;

import com.google.gson.JsonObject;

public class UserTranserAlert {

    /**
     * Despite the constant's name, it holds the userTransferAlert key.
     */
    private final static String TRANSFER_RESPONSE = "userTransferAlert";

    private static final String ID_PROPERTY = "id";
    private static final String DISPLAY_NAME_PROPERTY = "displayName";

    /**
     * Serialize user transfer alert:
     *     i.e.
     *          - {"userTransferAlert":{"displayName":"<name>","id":"<id>"}}
     *
     * @return
     */
    public static String generateResponse(String id, String displayName) {
        // Arguments come as id then displayName, but the JSON lists displayName first.
        JsonObject transferResponse = new JsonObject();
        transferResponse.addProperty(DISPLAY_NAME_PROPERTY, displayName);
        transferResponse.addProperty(ID_PROPERTY, id);

        JsonObject respsonse = new JsonObject();
        respsonse.add(TRANSFER_RESPONSE, transferResponse);

        return respsonse.toString();
    }

}
