/*
 * Parses an authentication request whose numeric type member chooses which other members are read.
 * Type 0 reads a display name, and type 1 reads a username and password. Fields for the branch not
 * taken are set to null, so callers need to check getAuthType before relying on the other getters.
 */
package Message.Incoming;

import Exception.ErrorCode;
import Exception.ServerException;

import Message.Message;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/* {"type":0,"displayName":"<name>"}
   {"type": 1,"username":"test","password":"test"}
 */
public class AuthRequest implements Message {

    private final int _type;
    private final String _displayName;
    private final String _username;
    private final String _password;

    private static final String TYPE_PROPERTY = "type";
    private static final String DISPLAY_NAME_PROPERTY = "displayName";
    private static final String USERNAME_PROPERTY = "username";
    private static final String PASSWORD_PROPERTY = "password";

    public AuthRequest(JsonElement incomingJsonMessage) throws ServerException {

        JsonObject authRequestMessage = (JsonObject)incomingJsonMessage;
        // The type value must be read first because it decides which members the switch looks up.
        this._type = authRequestMessage.get(TYPE_PROPERTY).getAsInt();

        // Each case assigns all three final string fields, since Java requires every final field
        // to be set once on each path that completes; for example
        // {"type":1,"username":"u","password":"p"} leaves displayName null.
        switch (this._type) {
            case 0: // guest request
                this._displayName = authRequestMessage.get(DISPLAY_NAME_PROPERTY).getAsString();
                this._username = null;
                this._password = null;
            break;
            case 1: // Agent request
                this._username = authRequestMessage.get(USERNAME_PROPERTY).getAsString();
                this._password = authRequestMessage.get(PASSWORD_PROPERTY).getAsString();
                this._displayName = null;
            break;
            default:
                // Any type other than 0 or 1, such as 2, ends construction with
                // UNRECOGNIZED_MESSAGE instead of building a half-filled request.
                throw new ServerException(ErrorCode.UNRECOGNIZED_MESSAGE);
        }
    }

    /**
     * type is AUTHENTICATION
     *
     * @return AUTHENTICATION
     */
    public MessageType getType() {
        return MessageType.AUTHENTICATION;
    }

    /**
     * Returns authentication type: 0 for guest, 1 for agent
     *
     * @return authentication type
     */
    public int getAuthType() {
        return this._type;
    }

    /**
     * Returns displayName
     *
     * @return display name
     */
    public String getDisplayName() {
        return this._displayName;
    }

    /**
     * Returns username
     *
     * @return username
     */
    public String getUsername() {
        return this._username;
    }

    /**
     * Returns password
     *
     * @return password
     */
    public String getPassword() {
        return this._password;
    }

}
