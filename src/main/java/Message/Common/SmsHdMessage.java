/*
 * Parses an incoming SMS-HD request that holds a recipient and a text. It then builds the outgoing
 * payload, which wraps the stored text with sender details supplied by the caller. The constructor
 * reads both fields once, and generateResponse adds only from and fromDisplay, so one parsed
 * message can be rendered for any sender.
 */
package Message.Common;

import Exception.ServerException;

import Message.Message;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public class SmsHdMessage implements Message {

    private final String _msg;
    private final String _to;
    
    private static final String SMS_HD = "smsHD";
    private static final String SMS_PROPERTY = "sms";
    private static final String FROM_PROPERTY = "from";
    private static final String FROM_DISPLAY_PROPERTY = "fromDisplay";
    private static final String TO_PROPERTY = "to";

    /**
     * Create new SmsHD message
     * @param incomingJsonMessage
     * @throws ServerException
     */
    public SmsHdMessage(JsonElement incomingJsonMessage) throws ServerException {
        // The cast requires a JSON object, and a missing to or sms member makes get return null,
        // so the following getAsString call throws.
        JsonObject hdToHdRequestObj = (JsonObject)incomingJsonMessage;
        _to = hdToHdRequestObj.get(TO_PROPERTY).getAsString();
        _msg = hdToHdRequestObj.get(SMS_PROPERTY).getAsString();
    }

    /**
     * Generates serialized SMS HD response carrying the sender and the message
     * @param from
     * @param fromDisplay
     * @return
     */
    public String generateResponse(String from, String fromDisplay) {
        JsonObject smsHdObj = new JsonObject();
        smsHdObj.addProperty(FROM_PROPERTY, from);
        smsHdObj.addProperty(FROM_DISPLAY_PROPERTY, fromDisplay);
        smsHdObj.addProperty(SMS_PROPERTY, _msg);

        // Nests the fields under smsHD, so from "a", fromDisplay "A" and text "hi" give
        // {"smsHD":{"from":"a","fromDisplay":"A","sms":"hi"}}.
        JsonObject smsHdResponse = new JsonObject();
        smsHdResponse.add(SMS_HD, smsHdObj);

        return smsHdResponse.toString();
    }

    /**
     * Returns SMS_HD type
     * @return
     */
    public MessageType getType() {
        return MessageType.SMS_HD;
    }

    public String getTo() {
        return _to;
    }
}
