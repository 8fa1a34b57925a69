/*
 * Decides whether a client may send a message type in its current state, and throws
 * ServerException to refuse instead of returning a result. Agent messages need an HdAgentBean
 * user, and some of them also depend on whether the client is paired with another context.
 * GET_HELP_REQUEST needs a customer, conversation messages need a pairing, and LOGOUT needs a
 * login; every other type passes unchecked.
 */
package Internal;

import Exception.ErrorCode;
import Exception.ServerException;

import Message.Message;

import User.CustomerBean;
import User.HdAgentBean;
import User.User;

public class GateKeeper
{
	public static void grantAccess(ClientContext clientContext, Message.MessageType messageType) throws ServerException
	{
		User user = clientContext.getUser();
		
		switch(messageType)
		{
			case HD_AGENT_LIST_REQUEST:
			case SMS_HD:
				if(user == null || user.getType() != HdAgentBean.TYPE)
				{
					throw new ServerException(ErrorCode.ACCESS_DENIED);
				}
			break;
			
			// An agent who is already paired is refused, so each agent takes one conversation at a
			// time.
			case READY_TO_ACCEPT:
				if(user == null || user.getType() != HdAgentBean.TYPE || clientContext.getConnectedClientContext() != null)
				{
					throw new ServerException(ErrorCode.ACCESS_DENIED);
				}
			break;
			
			// A transfer needs an active pairing to hand over.
			case TRANSFER_REQUEST:
				if(user == null || user.getType() != HdAgentBean.TYPE || clientContext.getConnectedClientContext() == null)
				{
					throw new ServerException(ErrorCode.ACCESS_DENIED);
				}
			break;
			
			case GET_HELP_REQUEST:
				if(user == null || user.getType() != CustomerBean.TYPE)
				{
					throw new ServerException(ErrorCode.ACCESS_DENIED);
				}
			break;
			
			// There is no user check here: a pairing alone suffices, and a missing pairing is
			// reported as NOT_IN_CONVO rather than ACCESS_DENIED.
			case SMS_MESSAGE:
			case END_CONVERSATION:
				if(clientContext.getConnectedClientContext() == null)
				{
					throw new ServerException(ErrorCode.NOT_IN_CONVO);
				}
			break;
			
			case LOGOUT:
				if(clientContext.getUser() == null)
				{
					throw new ServerException(ErrorCode.NOT_LOGGED_IN);
				}
			break;

			default:
			break;
		}
	}
}
