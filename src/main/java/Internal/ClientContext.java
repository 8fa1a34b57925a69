package Internal;

import User.User;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.Socket;
import java.util.List;

/**
 * One instance per connected socket. run reads newline-terminated messages and hands each one to
 * its own MessageHandler thread.
 */
public class ClientContext implements Runnable
{
	private final Socket _socket;
	private User _user;

	/**
	 * The peer in the current conversation, or null. disconnectConnectedClientContext clears the
	 * link on both sides.
	 */
	private ClientContext _connectedClientContext;

	public ClientContext(Socket socket)
	{
		_socket = socket;
	}

	public User getUser()
	{
		return _user;
	}

	public Socket getSocket()
	{
		return _socket;
	}

	public ClientContext getConnectedClientContext()
	{
		return _connectedClientContext;
	}

	public void setUser(User user)
	{
		_user = user;
	}

	public void disconnectConnectedClientContext()
	{
		if(_connectedClientContext != null)
		{
			// Handle server disconnect from other client
			_connectedClientContext.setConnectedClientContext(null);
			_connectedClientContext = null;
		}
	}

	public void setConnectedClientContext(ClientContext connectedClientContext)
	{ 
		_connectedClientContext = connectedClientContext;
	}

	public void run()
	{
		try 
		{
			InputStream inputStream = _socket.getInputStream();
			BufferedReader receiveRead = new BufferedReader(new InputStreamReader(inputStream));
			String receivedMessage;

			// readLine returns null once the peer closes its stream, which ends the loop.
			while((receivedMessage = receiveRead.readLine()) != null) 
			{
				// start a new thread to answer the message
				// The thread reference is not kept; each handler is fire and forget.
				new Thread(new MessageHandler(this, receivedMessage)).start();

			}

			inputStream.close();
			_socket.close();
			logout();

			System.out.println("Client Disconnected.");

		} 
		catch(IOException e) 
		{
			// Handle logout incase disconnect did not happen properly.
			try
			{
				_socket.close();
			}
			catch(IOException ex)
			{
			}
			logout();

			System.out.println("Client Disconnected Incorrectly.");
		}
	}

	public void logout()
	{
		// Process and send the logout only if a user is logged in
		if(_user != null)
		{
			List<OutgoingPacket> outgoingPackets = ProcessMessage.processLogout(this);
			Network.sendMessages(outgoingPackets);
		}
	}
}
