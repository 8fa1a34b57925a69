package Internal;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.Socket;
import java.util.List;

/**
 * Sending messages to connected clients
 */
public class Network {
	/**
	 * Helper method to send messages
	 * 
	 * @param outgoingMessage - message and socket stored together
	 * @throws IOException
	 */
	public static void sendMessage(OutgoingPacket outgoingMessage) throws IOException {
		Socket socket = outgoingMessage.getSocket();
		String message = outgoingMessage.getMessage();
		System.out.println("Sending: " + message + " ////" + socket.getPort());
		OutputStream outputStream = socket.getOutputStream();
		// The writer is never closed, because closing it would close the socket's stream. println
		// ends each message with the line separator, so messages are line-delimited on the wire.
		PrintWriter printWriter = new PrintWriter(outputStream, true);
		// One message at a time per socket, so lines from concurrent handlers do not interleave.
		synchronized(outputStream) {
			printWriter.println(message);
			printWriter.flush();
		}
		// PrintWriter keeps write failures to itself; checkError reports them.
		if(printWriter.checkError()) {
			throw new IOException("Sending failed ////" + socket.getPort());
		}
	}
	
	/**
	 * Send messages
	 * 
	 * @param outgoingMessages - messages list to be sent
	 */
	public static void sendMessages(List<OutgoingPacket> outgoingMessages) {
		// An IOException on one packet does not stop delivery of the rest.
		for (int i = 0; i < outgoingMessages.size(); i++) {
			try {
				sendMessage(outgoingMessages.get(i));
			} catch (IOException e) {
				// Packets that fail to send are skipped
			}
		}

	}
}
