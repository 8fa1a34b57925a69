package Internal;

import java.net.Socket;

/**
 * Contains string message to be sent as well as the socket where
 * it should be sent
 */
public class OutgoingPacket {
	private final Socket _socket;
	private final String _message;
	
	/**
	 * Constructor
	 * Ensures the outgoing message is not null or empty
	 * @param message
	 * @param socket
	 */
	public OutgoingPacket(String message, Socket socket) {
		// Empty or null input is refused up front, so Network never writes a blank line or to a
		// null socket.
		if(socket == null || message == null || message.length() == 0) {
			throw new IllegalArgumentException();
		}
		_socket = socket;
		_message = message;
	}
	
	public Socket getSocket() {
		return _socket;
	}
	
	public String getMessage() {
		return _message;
	}

}
