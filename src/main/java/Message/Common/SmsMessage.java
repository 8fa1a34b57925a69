/*
 * Reads the text of an incoming plain SMS message from its msg member and re-serializes it for
 * sending, keeping only that text between parsing and output.
 */
package Message.Common;

import Message.Message;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public class SmsMessage implements Message {

    private final String _smsMessage;

    private static final String SMS_MESSAGE = "sms";
    private static final String MSG_PROPERTY = "msg";



    public SmsMessage(JsonElement incomingJsonMessage) {
        JsonObject smsMessage = (JsonObject)incomingJsonMessage;
        _smsMessage = smsMessage.get(MSG_PROPERTY).getAsString();
    }

    /**
     * Returns SMS_MESSAGE type
     * @return
     */
    public MessageType getType() {
       return MessageType.SMS_MESSAGE;
    }

    /**
     * Returns serialized string version of the sms message
     * @return serilized response
     */
    public String getSmsMessage() {
        // Rebuilds the payload under an sms wrapper, so a stored text of "hi" yields
        // {"sms":{"msg":"hi"}}.
        JsonObject smsMessage = new JsonObject();
        smsMessage.addProperty(MSG_PROPERTY, _smsMessage);

        JsonObject respsonse = new JsonObject();
        respsonse.add(SMS_MESSAGE, smsMessage);
        return respsonse.toString();
    }

}
