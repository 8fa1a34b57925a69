package Internal;

import Exception.ErrorCode;
import Exception.ServerException;

import Message.Common.SmsHdMessage;
import Message.Common.SmsMessage;
import Message.Incoming.AuthRequest;
import Message.Incoming.TransferRequest;
import Message.Message;
import Message.Outgoing.ErrorMessage;

import java.net.Socket;
import java.util.List;

/**
 * The main message handling class, handles concurrent thread's execution
 */
public class MessageHandler implements Runnable{
	private final ClientContext _clientContext;
	private final Socket _socket;
	private final String _currentMessage;
	/**
	 * The deserializer holds only constant fields, so one instance is shared by every handler
	 * thread.
	 */
	private static final MessageDeserializer DESERIALIZER = new MessageDeserializer();
	
	/**
	 * Constructor
	 * @param clientContext - details of the client that sent the message
	 * @param currentMessage - current message to be processed
	 */
	public MessageHandler(ClientContext clientContext, String currentMessage) {
		_clientContext = clientContext;
		_socket = clientContext.getSocket();
		_currentMessage = currentMessage;
	}
	
	/**
	 * Thread execution starts here
	 */
	@Override
	public void run() {
		// Each incoming message gets its own handler run, so several of these can execute at once
		// for the same or different clients.
		try {
				// Message content is not logged since it may contain credentials
				System.out.println("rcvd from: ////" + _socket.getPort());
				// Creates a different type of message objects based on the outcome of the deserialization
				Message incomingMsg = DESERIALIZER.deserializeMessage(_currentMessage);
				Message.MessageType messageType = incomingMsg.getType();
				
				// If this throws a ServerException, nothing is processed and only the error reply
				// goes back to the sender.
				GateKeeper.grantAccess(_clientContext, messageType); // Check if the current user is authorized to make this request
				List<OutgoingPacket> outgoingPackets;
				switch (messageType) {
				case PING:
					outgoingPackets = ProcessMessage.processPing(_clientContext);
					break;
				case AUTHENTICATION:
					// These casts rely on the deserializer pairing each message type with its
					// class.
					AuthRequest auth = (AuthRequest) incomingMsg;
					outgoingPackets = ProcessMessage.processAuth(_clientContext, auth);
					break;
				case SMS_MESSAGE:
					SmsMessage smsMessage = (SmsMessage) incomingMsg;
					outgoingPackets = ProcessMessage.processSms(_clientContext, smsMessage);
					break;
				case END_CONVERSATION:
					outgoingPackets = ProcessMessage.processEndConversation(_clientContext);
					break;
				case LOGOUT:
					outgoingPackets = ProcessMessage.processLogout(_clientContext);
					break;
				case HD_AGENT_LIST_REQUEST:
					outgoingPackets = ProcessMessage.processHdAgentList(_clientContext);
					break;
				case SMS_HD:
					SmsHdMessage smsHdMessage = (SmsHdMessage) incomingMsg;
					outgoingPackets = ProcessMessage.processSmsHd(_clientContext, smsHdMessage);
					break;
				case READY_TO_ACCEPT:
					outgoingPackets = ProcessMessage.processRTA(_clientContext);
					break;
				case TRANSFER_REQUEST:
					TransferRequest transferRequest = (TransferRequest) incomingMsg;
					outgoingPackets = ProcessMessage.processTransfer(_clientContext, transferRequest);
					break;
				case GET_HELP_REQUEST:
					outgoingPackets = ProcessMessage.processGetHelpRequest(_clientContext);
					break;
				default:
					throw new ServerException(ErrorCode.ALREADY_CONNECTED);
					
				}
			
				// Packets go out only after processing completes, so a ServerException thrown
				// during processing sends the error alone and no partial results.
				Network.sendMessages(outgoingPackets);
		} catch (ServerException e) {
			// Error message when client attempts disallowed request
			try {
				Network.sendMessage(new OutgoingPacket(ErrorMessage.generateResponse(e), _socket));
			} catch (Exception ex) {	
			}
			} catch (Exception e) {
				// For any other exception, the stack trace is logged and the client is sent
				// INTERNAL_ERROR, with the exception wrapped as the cause.
				try {
					e.printStackTrace(System.out);
					Network.sendMessage(new OutgoingPacket(ErrorMessage.generateResponse(new ServerException(ErrorCode.INTERNAL_ERROR, e)), _socket));
				} catch (Exception ex) {
				}
		}
	}

	
}
