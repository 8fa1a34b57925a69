package Internal;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * Starts the help desk server. Each accepted socket is served by its own ClientContext thread.
 */
public class Server
{
	/**
	 * Port listened on when no port is given as the first argument.
	 */
	public static final int DEFAULT_PORT = 9090;

	/**
	 * Listens on the port given as the first argument, or DEFAULT_PORT, and starts a ClientContext
	 * thread for each client that connects.
	 */
	public static void main(String[] args) throws IOException
	{
		int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
		ServerSocket serverSocket = new ServerSocket(port);
		System.out.println("Listening on port " + serverSocket.getLocalPort());

		while(true)
		{
			Socket socket = serverSocket.accept();
			new Thread(new ClientContext(socket)).start();
		}
	}
}
