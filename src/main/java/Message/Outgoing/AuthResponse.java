/*
 * Serializes a successful authentication reply for a user, always setting the result flag to true
 * and copying the id and display name from the User object.
 */
package Message.Outgoing;

import User.User;

import com.google.gson.JsonObject;

public class AuthResponse{

    private final static String AUTHENTICATION_RESPONSE = "authenticationResponse";
    private static final String AUTHENTICATED_PROPERTY = "authenciated";
    private static final String ID_PROPERTY = "id";
    private static final String DISPLAY_NAME_PROPERTY = "displayName";

    /**
     * Serialize authentication response:
     *     serialized id will vary on guest/agent status
     *     i.e.
     *          - {"authenticationResponse":{"authenciated":true,"id":"guest-<uuid>","displayName":"<name>"}}
     *          - {"authenticationResponse":{"authenciated":true,"id":"hdagent-<uuid>","displayName":"<name>"}}
     *
     * @param client
     * @return
     */
    public static String generateResponse(User client) {
        // The flag is the constant true, so id "x" and name "Ann" give
        // {"authenticationResponse":{"authenciated":true,"id":"x","displayName":"Ann"}}.
        JsonObject authResponse = new JsonObject();
        authResponse.addProperty(AUTHENTICATED_PROPERTY, true);
        authResponse.addProperty(ID_PROPERTY, client.getId());
        authResponse.addProperty(DISPLAY_NAME_PROPERTY, client.getDisplayName());

        JsonObject respsonse = new JsonObject();
        respsonse.add(AUTHENTICATION_RESPONSE, authResponse);

        return respsonse.toString();
    }

}
