package Internal;

import Exception.ErrorCode;
import Exception.ServerException;

import Message.Common.EndConversationMessage;
import Message.Common.PingMessage;
import Message.Common.SmsHdMessage;
import Message.Common.SmsMessage;
import Message.Incoming.AuthRequest;
import Message.Incoming.GetHelpRequest;
import Message.Incoming.HdAgentListRequest;
import Message.Incoming.LogoutMessage;
import Message.Incoming.RTARequest;
import Message.Incoming.TransferRequest;
import Message.Message;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * Object to deserialize the incoming json messages
 */
public class MessageDeserializer {

	// Json strings that signify what type of message has been sent
	private static final String PING = "ping";
	private static final String AUTHENTICATION_REQUEST = "authenticationRequest";
	private static final String SMS_MESSAGE = "sms";
	private static final String END_CONVERSATION = "endConversation";
	private static final String LOGOUT = "logout";
	private static final String HD_AGENT_LIST_REQUEST = "HDAgentListRequest";
	private static final String SMS_HD = "smsHD";
	private static final String READY_TO_ACCEPT = "readyToAccept";
	private static final String TRANSFER_REQUEST = "transferRequest";
	private static final String GET_HELP_REQUEST = "getHelpRequest";
	
	/**
	 * Deserializes the json message and calls the respective message constructor.
	 * JsonSyntaxException is thrown inside the parse method call if given format is invalid
	 * Error reponses based on missing parameters are thrown in sublcass constructors
	 * 
	 * @param jsonMessage - serialized json message
	 * @return - Message object with individual message data fields exposed via gets
	 * @throws ServerException
	 */
	
	
    public Message deserializeMessage(String jsonMessage) throws ServerException {
    	// Input that is not a JSON object makes getAsJsonObject throw rather than raise a
    	// ServerException, so the caller reports it as an internal error.
    	JsonObject rcvdJsonMessage = new JsonParser().parse(jsonMessage).getAsJsonObject();
    	 // Get each incoming message attribute
    	JsonElement ping = rcvdJsonMessage.get(PING);
    	JsonElement authRequest = rcvdJsonMessage.get(AUTHENTICATION_REQUEST);
    	JsonElement hdAgentListRequest = rcvdJsonMessage.get(HD_AGENT_LIST_REQUEST);
    	JsonElement smsHd = rcvdJsonMessage.get(SMS_HD);
    	JsonElement readytoAcceptRequest = rcvdJsonMessage.get(READY_TO_ACCEPT);
    	JsonElement getHelpRequest = rcvdJsonMessage.get(GET_HELP_REQUEST);
    	JsonElement smsMessage = rcvdJsonMessage.get(SMS_MESSAGE);
    	JsonElement transferRequest = rcvdJsonMessage.get(TRANSFER_REQUEST);
    	JsonElement endConversation = rcvdJsonMessage.get(END_CONVERSATION);
    	JsonElement logout = rcvdJsonMessage.get(LOGOUT);
    	Message deserializedMessage;
    	try {
    		// The order of these checks decides which key wins when one object carries several.
    		// For example, an object with both "sms" and "logout" becomes an SmsMessage.
    		if (ping != null) {
    			deserializedMessage = new PingMessage(ping);
    		} else if (authRequest != null) {
    			deserializedMessage = new AuthRequest(authRequest);
    		} else if (smsMessage != null) {
    			deserializedMessage = new SmsMessage(smsMessage);
    		} else if (endConversation != null) {
    			deserializedMessage = new EndConversationMessage(endConversation);
    		} else if(logout != null) {
    			deserializedMessage = new LogoutMessage(logout);
    		}else if (hdAgentListRequest != null) {
    			deserializedMessage = new HdAgentListRequest(hdAgentListRequest);
    		} else if (smsHd != null) {
    			deserializedMessage = new SmsHdMessage(smsHd);
    		} else if (readytoAcceptRequest != null) {
    			deserializedMessage = new RTARequest(readytoAcceptRequest);
    		} else if (transferRequest != null) {
    			deserializedMessage = new TransferRequest(transferRequest);
    		} else if (getHelpRequest != null) {
    			deserializedMessage = new GetHelpRequest(getHelpRequest);
    		} else {
    			// None of the known keys is present.
    			throw new ServerException(ErrorCode.UNRECOGNIZED_MESSAGE);
    		}
    	} catch (NullPointerException e) {
    		throw new ServerException(ErrorCode.UNRECOGNIZED_MESSAGE, e);
    	}
    	return deserializedMessage;
    }
}
