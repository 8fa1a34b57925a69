/*
 * Serializes an alert that names a user by id and display name, nested under userTransferAlert,
 * through one static call that keeps no state between calls.
 */
package Message.Outgoing;

import com.google.gson.JsonObject;

public class UserTranserAlert {

    private final static String USER_TRANSFER_ALERT = "userTransferAlert";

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
        // The display name is added before the id, so Gson emits them in that order, as the
        // documented example shows.
        JsonObject transferAlert = new JsonObject();
        transferAlert.addProperty(DISPLAY_NAME_PROPERTY, displayName);
        transferAlert.addProperty(ID_PROPERTY, id);

        JsonObject respsonse = new JsonObject();
        respsonse.add(USER_TRANSFER_ALERT, transferAlert);

        return respsonse.toString();
    }

}
