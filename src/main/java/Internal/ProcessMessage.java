package Internal;

import Exception.ErrorCode;
import Exception.ServerException;

import Message.Common.EndConversationMessage;
import Message.Common.PingMessage;
import Message.Common.SmsHdMessage;
import Message.Common.SmsMessage;
import Message.Incoming.AuthRequest;
import Message.Incoming.TransferRequest;
import Message.Outgoing.AuthResponse;
import Message.Outgoing.HdAgentListResponse;
import Message.Outgoing.NewConversationMessage;
import Message.Outgoing.TransferResponse;
import Message.Outgoing.UserTranserAlert;

import User.CustomerBean;
import User.HdAgentBean;
import User.User;

import java.net.Socket;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Processes message (processing logic differs based on what type of message we
 * recieve)
 * 
 */
public class ProcessMessage {
	/**
	 * Packages a ping response to be sent to specific client
	 * 
	 * @param clientContext - information about client who initiated ping
	 * @return - wrapped ping message
	 */
	public static List<OutgoingPacket> processPing(ClientContext clientContext) {
		// The ping reply goes only to the sender.
		List<OutgoingPacket> outgoingPackets = new ArrayList<OutgoingPacket>();
		String pingMessage = PingMessage.generatePing();
		OutgoingPacket pingPacket = new OutgoingPacket(pingMessage, clientContext.getSocket());
		outgoingPackets.add(pingPacket);
		return outgoingPackets;
	}

	/**
	 * Processes an authentication request
	 * If valid, a corresponding authentication response is created. Customers get
	 * a new customerId; HD agents are added to the online agents and the other
	 * online agents are sent an updated HD agent list.
	 * If invalid, a ServerException is thrown.
	 * 
	 * @param clientContext - information about client who initiated request
	 * @param authMessage - details of the authentication request
	 * @return - wrapped authentication response
	 */
	public static List<OutgoingPacket> processAuth(ClientContext clientContext, AuthRequest authMessage)
			throws ServerException {
		List<OutgoingPacket> outgoingPackets = new ArrayList<OutgoingPacket>();
		// Authentication is only accepted on a connection with no user set. A second attempt on
		// the same connection gets ALREADY_LOGGED_IN.
		if (clientContext.getUser() == null) {
			User user;
			switch (authMessage.getAuthType()) {
			case 0: // customer: generate a new customerId
				String id = IdGenerator.getNextCustomerId();
				user = new CustomerBean(id, authMessage.getDisplayName());
				clientContext.setUser(user);
				break;
			case 1: // HD agent
				user = Authentication.authenticate(authMessage.getUsername(), authMessage.getPassword());
				// Only one live session is allowed per agent id.
				if(OnlineHdAgents.getHDClient(user.getId()) != null) {
					throw new ServerException(ErrorCode.ALREADY_LOGGED_IN); // Agent already logged in
				}
				// The user must be set before addAgentContext, which keys the entry by
				// getUser().getId().
				clientContext.setUser(user);
				// A login on another connection that passed the check above at the same moment is
				// refused here.
				if(!OnlineHdAgents.addAgentContext(clientContext)) {
					clientContext.setUser(null);
					throw new ServerException(ErrorCode.ALREADY_LOGGED_IN);
				}
				// Taken after the add, so the loop below also covers the agent just added.
				Collection<ClientContext> agents = OnlineHdAgents.getHDAgentContexts();
				for(ClientContext currentAgentContext : agents) {
					OutgoingPacket currentPacket = new OutgoingPacket(HdAgentListResponse.generateResponse(currentAgentContext.getUser().getId()), currentAgentContext.getSocket());
					outgoingPackets.add(currentPacket);
				}
				break;
			default:
				// incorrect authentication method
				throw new ServerException(ErrorCode.AUTHORIZATION_FAILED);
			}
			
			String authResponse = AuthResponse.generateResponse(user);
			OutgoingPacket authPacket = new OutgoingPacket(authResponse, clientContext.getSocket());
			// Inserted at index 0 so the sender's auth response goes out before the agent list
			// updates.
			outgoingPackets.add(0, authPacket);
		} else {
			// Already logged in
			throw new ServerException(ErrorCode.ALREADY_LOGGED_IN);
		}
		
		return outgoingPackets;
	}

	/**
	 * Forwards an sms message to the connected client
	 * 
	 * @param clientContext - information about client who initiated sms message
	 * @param smsMessage - details of the sms message
	 * @return - wrapped forwarding of sms message
	 * @throws ServerException
	 */
	public static List<OutgoingPacket> processSms(ClientContext clientContext, SmsMessage smsMessage)
			throws ServerException {
		List<OutgoingPacket> outgoingPackets = new ArrayList<OutgoingPacket>();
		ClientContext connectedClientContext = clientContext.getConnectedClientContext();

		if (connectedClientContext != null) {
			Socket connectedClientSocket = connectedClientContext.getSocket();
			// The payload is forwarded unchanged to the partner only, and the sender gets no
			// reply.
			OutgoingPacket smsPacket = new OutgoingPacket(smsMessage.getSmsMessage(), connectedClientSocket);
			outgoingPackets.add(smsPacket);
		} else {
			throw new ServerException(ErrorCode.INVALID_RECIPIENT);
		}
		return outgoingPackets;
	}

	/**
	 * Terminates a conversation
	 * 
	 * @param clientContext
	 * @return
	 * @throws ServerException
	 */
	public static List<OutgoingPacket> processEndConversation(ClientContext clientContext) throws ServerException {
		List<OutgoingPacket> outgoingPackets = new ArrayList<OutgoingPacket>();
		ClientContext connectedClientContext = clientContext.getConnectedClientContext();
		if (connectedClientContext != null) {
			// The partner's socket is read before the link is dropped. Only the partner is sent
			// the end message.
			Socket connectedClientSocket = connectedClientContext.getSocket();
			clientContext.disconnectConnectedClientContext();
			OutgoingPacket endConvoPacket = new OutgoingPacket(EndConversationMessage.generateEndConversationMessage(),
					connectedClientSocket);
			outgoingPackets.add(endConvoPacket);
		} else {
			throw new ServerException(ErrorCode.NOT_IN_CONVO);
		}
		return outgoingPackets;
	}

	/**
	 * Processes user logout request, ending any current conversation
	 * 
	 * @param clientContext - information about client who initiated logout request
	 * @return - 
	 */
	public static List<OutgoingPacket> processLogout(ClientContext clientContext){
		User user = clientContext.getUser();
		List<OutgoingPacket> outgoingPackets = new ArrayList<OutgoingPacket>();
		try {
			// Ends any conversation first. Having no conversation is not an error during logout,
			// so the exception is ignored.
			outgoingPackets.addAll(processEndConversation(clientContext));
		} catch (ServerException e) {
			// No one in the conversation 
		}
		
		// Both removals run for every user type.
		OnlineHdAgents.remove(clientContext); // removes from the online agents list
		CustomerQueue.remove(clientContext); // removes from the customer queue
		// The list goes out after removal, so the remaining agents receive it without the leaving
		// agent.
		if (user.getType() == HdAgentBean.TYPE) {
			Collection<ClientContext> agents = OnlineHdAgents.getHDAgentContexts();
			for(ClientContext currentAgentContext : agents) {
				OutgoingPacket currentPacket = new OutgoingPacket(HdAgentListResponse.generateResponse(currentAgentContext.getUser().getId()), currentAgentContext.getSocket());
				outgoingPackets.add(currentPacket);
			}
		}
		// Cleared last, because the steps above still read the user and its id.
		clientContext.setUser(null); // clears the logged in user
		return outgoingPackets;
	}

	/**
	 * Gets a list of all online HD agents
	 * 
	 * @param clientContext
	 * @return
	 */
	public static List<OutgoingPacket> processHdAgentList(ClientContext clientContext){
		List<OutgoingPacket> outgoingPackets = new ArrayList<OutgoingPacket>();
		// The requester must be logged in, since getUser() is dereferenced.
		String currentId = clientContext.getUser().getId();
		OutgoingPacket hdAgentsListPacket = new OutgoingPacket(HdAgentListResponse.generateResponse(currentId), clientContext.getSocket());
		outgoingPackets.add(hdAgentsListPacket);
		return outgoingPackets;
	}

	/**
	 * Sends a message directly to an online HD agent, addressed by id
	 * 
	 * @param clientContext
	 * @param smsHdMessage
	 * @return
	 */
	public static List<OutgoingPacket> processSmsHd(ClientContext clientContext, SmsHdMessage smsHdMessage) throws ServerException {
		List<OutgoingPacket> outgoingPackets = new ArrayList<OutgoingPacket>();
		String toId = smsHdMessage.getTo();
		ClientContext recieverClientContext = OnlineHdAgents.getHDClient(toId);
		if(recieverClientContext != null) {

			// The sender's id and display name come from the server-side context, not from the
			// message.
			OutgoingPacket smsHdPacket = new OutgoingPacket(smsHdMessage.generateResponse(clientContext.getUser().getId(), clientContext.getUser().getDisplayName()), recieverClientContext.getSocket());
			outgoingPackets.add(smsHdPacket);
		
		} else {
			throw new ServerException(ErrorCode.INVALID_RECIPIENT);
		}
		return outgoingPackets;
	}
	
	/**
	 * Indicates that an HD agent is ready to answer questions, pairs this agent with a waiting customer
	 * 
	 * @param clientContext
	 * @return
	 */
	public static List<OutgoingPacket> processRTA(ClientContext clientContext) throws ServerException {
		List<OutgoingPacket> outgoingPackets = new ArrayList<OutgoingPacket>();
		// An agent already in a conversation cannot take another customer.
		if(clientContext.getConnectedClientContext() == null) {
			Object lock = CustomerQueue.getLock();
			// A null pop means no customer is waiting. This thread then blocks in the loop until
			// one arrives or the agent logs out.
			ClientContext userClientContext = CustomerQueue.pop();
			while(true) {
				if(userClientContext != null) {
					HdAgentBean hdAgent = (HdAgentBean) clientContext.getUser();
					CustomerBean user = (CustomerBean) userClientContext.getUser();
				
					// Both contexts are linked to each other so that sms and end-conversation work
					// from either side.
					userClientContext.setConnectedClientContext(clientContext);
					clientContext.setConnectedClientContext(userClientContext);
					
					String connectedClientJson =  NewConversationMessage.generateMessage(hdAgent.getId(), hdAgent.getDisplayName(), false);
					OutgoingPacket connectedClientPacket = new OutgoingPacket(connectedClientJson, userClientContext.getSocket());
					outgoingPackets.add(connectedClientPacket);
					
					String clientJson = NewConversationMessage.generateMessage(user.getId(), user.getDisplayName(), false);
					OutgoingPacket clientPacket = new OutgoingPacket(clientJson, clientContext.getSocket());
					outgoingPackets.add(clientPacket);
					break;
				} else {
					synchronized(lock) {
						try {
							// Waits at most 5000 ms per round, so a logout from another thread,
							// which clears the user, or a transfer that puts the agent in a
							// conversation, is noticed within about 5 seconds. In that case an
							// empty list is returned.
							lock.wait(5000);
						} catch(InterruptedException e) {
							
						}
					}
					// Pops only after leaving the lock: addToQueue takes the queue's monitor before
					// the lock, so taking them in the other order here could deadlock.
					if(clientContext.getUser() != null && clientContext.getConnectedClientContext() == null) {
						userClientContext = CustomerQueue.pop();
					} else {
						break;
					}
				}
				
				
			}
		} else {
			throw new ServerException(ErrorCode.ALREADY_CONNECTED); //HD agent already connected to someone else
		}
		
		return outgoingPackets;
	}
	
	/**
	 * Allows an HD agent to transfer to another HD agent who is online, the customer is also made aware of this
	 * 
	 * @param clientContext
	 * @param transferRequest
	 * @return
	 * @throws ServerException - if transfer is invalid
	 */
	public static List<OutgoingPacket> processTransfer(ClientContext clientContext, TransferRequest transferRequest) throws ServerException {
		List<OutgoingPacket> outgoingPackets = new ArrayList<OutgoingPacket>();
		String transferId = transferRequest.getTransferId();
		ClientContext newAgentContext = OnlineHdAgents.getHDClient(transferId);
	
		if(newAgentContext == null) {
			throw new ServerException(ErrorCode.INVALID_RECIPIENT); //invalid transfer ID
		} else {
			ClientContext userClientContext = clientContext.getConnectedClientContext();
			// The conversation may have ended since the gate's check.
			if(userClientContext == null) {
				throw new ServerException(ErrorCode.NOT_IN_CONVO);
			}
			// The target agent must be free. An agent naming its own id while in a conversation is
			// refused here, because its own context is still linked.
			if(newAgentContext.getConnectedClientContext() == null) {
				// The old agent is unlinked before the customer is linked to the new agent.
				clientContext.disconnectConnectedClientContext();
				userClientContext.setConnectedClientContext(newAgentContext);
				newAgentContext.setConnectedClientContext(userClientContext);
				User newAgent = newAgentContext.getUser();
				// Three notices are sent in order: the customer, then the new agent, then the old
				// agent.
				OutgoingPacket userPacket = new OutgoingPacket(UserTranserAlert.generateResponse(newAgent.getId(), newAgent.getDisplayName()), userClientContext.getSocket());
				outgoingPackets.add(userPacket);
				CustomerBean userClient = (CustomerBean) userClientContext.getUser();
				OutgoingPacket newAgentPacket = new OutgoingPacket(NewConversationMessage.generateMessage(userClient.getId(), userClient.getDisplayName(), true), newAgentContext.getSocket());
				outgoingPackets.add(newAgentPacket);
				OutgoingPacket oldAgentPacket = new OutgoingPacket(TransferResponse.generateHdResponse(), clientContext.getSocket());
				outgoingPackets.add(oldAgentPacket);
				
			} else {
				throw new ServerException(ErrorCode.INVALID_RECIPIENT); //transfer ID to other connected HD agent
			}
		}
		return outgoingPackets;
	}
	
	/**
	 * Adds a customer to the customer queue
	 * @param clientContext - information about client who initiated request
	 * @return - 
	 * @throws ServerException - if the client is already connected or already in the queue
	 */
	public static List<OutgoingPacket> processGetHelpRequest(ClientContext clientContext) throws ServerException {
		List<OutgoingPacket> outgoingPackets = new ArrayList<OutgoingPacket>();
		ClientContext connectedClient = clientContext.getConnectedClientContext();
		
		if(connectedClient != null) {
			throw new ServerException(ErrorCode.ALREADY_CONNECTED); //client already in conversation
		}
		
		// A customer cannot be queued twice.
		if(CustomerQueue.contains(clientContext)) {
			throw new ServerException(ErrorCode.ALREADY_IN_QUEUE); //client already in queue
		}
		
		CustomerQueue.addToQueue(clientContext);

		// Success sends nothing. The customer next hears from the server when an agent's
		// ready-to-accept request pairs them.
		return outgoingPackets;
	}
	
}
