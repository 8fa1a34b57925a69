/*
 * Exercises the help desk server end to end over loopback sockets, one JSON object per line. Each
 * test builds Client objects, sends request lines and asserts on the exact replies or on error
 * codes read through errorFor. The server keeps its online agents in OnlineHdAgents and its
 * waiting customers in CustomerQueue, and both are static, so they outlive a single test.
 * closeClients therefore waits until both are empty again before the next test runs. Because the
 * server handles each line on its own threads, tests that have no reply to read use await to poll
 * server state.
 */
package Internal;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import Exception.ErrorCode;
import Exception.ServerException;

import Message.Incoming.TransferRequest;

import User.HdAgentBean;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Drives the server over real sockets. Customers connect to Server.main; agents begin behind the
 * agent login: the test accepts their socket and runs a ClientContext that holds an HdAgentBean.
 */
public class ServerTest
{
	/**
	 * Chosen once in startServer and shared by every test, since the server thread keeps listening
	 * for the whole run.
	 */
	private static int _port;
	/**
	 * Bound to a free port. agent() connects here and wraps the accepted end in a ClientContext
	 * itself, so agents never go through the server's login.
	 */
	private static ServerSocket _agentListener;
	/**
	 * Under JUnit's default per-method lifecycle each test gets a new instance, so this list holds
	 * only the current test's connections.
	 */
	private final List<Client> _clients = new ArrayList<Client>();

	@BeforeAll
	static void startServer() throws Exception
	{
		// Binding port 0 makes the system pick a free port. The probe is closed at once so
		// Server.main can bind that same number.
		try(ServerSocket probe = new ServerSocket(0))
		{
			_port = probe.getLocalPort();
		}
		// Server.main loops on accept forever, so it needs its own thread. Making it a daemon lets
		// the JVM exit when the tests finish.
		Thread server = new Thread(() -> {
			try
			{
				Server.main(new String[] {String.valueOf(_port)});
			}
			catch(IOException e)
			{
				// Runnable cannot throw a checked IOException, so it is rethrown unchecked.
				throw new RuntimeException(e);
			}
		});
		server.setDaemon(true);
		server.start();
		_agentListener = new ServerSocket(0);
		// Returns only once a connection succeeds, so no test sends before the server listens. The
		// probe socket is closed right away, so its server thread sees the stream end.
		await(() -> {
			try(Socket probe = new Socket("127.0.0.1", _port))
			{
				return true;
			}
			catch(IOException e)
			{
				return false;
			}
		});
	}

	/**
	 * Closes every client of the test and waits until the server has logged them all out.
	 */
	@AfterEach
	void closeClients() throws Exception
	{
		for(Client client : _clients)
		{
			// Closing a socket makes its server thread see end of stream, and that path logs the
			// user out, as logoutEndsConversationAndClosingSocketLogsOut shows for a customer.
			client._socket.close();
		}
		// Without this wait, the next test's checks such as getCurrentSize() == 1 could count
		// customers or agents left over from this one.
		await(() -> OnlineHdAgents.getHDAgentContexts().isEmpty() && CustomerQueue.getCurrentSize() == 0);
	}

	@Test
	void pingIsAnswered() throws Exception
	{
		Client client = connect();
		client.send("{\"ping\":true}");
		assertEquals("{\"ping\":true}", client.readLine());
	}

	@Test
	void customerLogsInOnce() throws Exception
	{
		Client client = connect();
		client.send("{\"authenticationRequest\":{\"type\":0,\"displayName\":\"Ann\"}}");
		JsonObject response = client.read().getAsJsonObject("authenticationResponse");
		assertTrue(response.get("authenciated").getAsBoolean());
		assertTrue(response.get("id").getAsString().startsWith("anon_"));
		assertEquals("Ann", response.get("displayName").getAsString());

		// Sent on the same connection that is already logged in, so the session, not the display
		// name, is what gets refused.
		assertEquals(ErrorCode.ALREADY_LOGGED_IN.getCode(), client.errorFor("{\"authenticationRequest\":{\"type\":0,\"displayName\":\"Ann\"}}"));
	}

	@Test
	void agentLoginRefusesUnknownUserAndWrongPassword() throws Exception
	{
		Client client = connect();
		// An unknown user and wrong passwords all get the same code, so the reply does not reveal
		// which part was wrong.
		assertEquals(ErrorCode.AUTHORIZATION_FAILED.getCode(), client.errorFor("{\"authenticationRequest\":{\"type\":1,\"username\":\"nobody\",\"password\":\"x\"}}"));
		assertEquals(ErrorCode.AUTHORIZATION_FAILED.getCode(), client.errorFor("{\"authenticationRequest\":{\"type\":1,\"username\":\"HDUser0\",\"password\":\"wrong\"}}"));
		assertEquals(ErrorCode.AUTHORIZATION_FAILED.getCode(), client.errorFor("{\"authenticationRequest\":{\"type\":1,\"username\":\"HDUser0\",\"password\":\"guess102\"}}"));
	}

	@Test
	void getHelpQueuesLoggedInCustomerOnce() throws Exception
	{
		Client client = connect();
		// Before any login the request is refused as ACCESS_DENIED rather than queued.
		assertEquals(ErrorCode.ACCESS_DENIED.getCode(), client.errorFor("{\"getHelpRequest\":true}"));

		Client customer = customer("Ann");
		customer.send("{\"getHelpRequest\":true}");
		// Queuing sends no line back to the customer, so the queue size is polled instead. The
		// next line the customer reads is then the ALREADY_IN_QUEUE error.
		await(() -> CustomerQueue.getCurrentSize() == 1);
		assertEquals(ErrorCode.ALREADY_IN_QUEUE.getCode(), customer.errorFor("{\"getHelpRequest\":true}"));
	}

	@Test
	void readyToAcceptPairsAgentWithQueuedCustomer() throws Exception
	{
		Client customer = customer("Ann");
		Client agent = agent("hd_pair", "Bob");
		customer.send("{\"getHelpRequest\":true}");
		await(() -> CustomerQueue.getCurrentSize() == 1);
		agent.send("{\"readyToAccept\":true}");

		JsonObject toCustomer = customer.read().getAsJsonObject("newConversation");
		assertEquals("hd_pair", toCustomer.get("id").getAsString());
		assertEquals("Bob", toCustomer.get("displayName").getAsString());
		// A fresh pairing is flagged false. transfer() checks that the new agent's notice after a
		// transfer carries true.
		assertFalse(toCustomer.get("transfer").getAsBoolean());
		JsonObject toAgent = agent.read().getAsJsonObject("newConversation");
		assertEquals(customer._id, toAgent.get("id").getAsString());
		assertEquals("Ann", toAgent.get("displayName").getAsString());
	}

	@Test
	void smsReachesPartnerOnly() throws Exception
	{
		Client customer = customer("Ann");
		Client agent = agent("hd_sms", "Bob");
		pair(agent, customer);
		customer.send("{\"sms\":{\"msg\":\"hello\"}}");
		// The partner receives the sender's line unchanged.
		assertEquals("{\"sms\":{\"msg\":\"hello\"}}", agent.readLine());

		Client alone = customer("Cy");
		assertEquals(ErrorCode.NOT_IN_CONVO.getCode(), alone.errorFor("{\"sms\":{\"msg\":\"hello\"}}"));
	}

	@Test
	void endConversationTellsPartnerAndUnlinksBoth() throws Exception
	{
		Client customer = customer("Ann");
		Client agent = agent("hd_end", "Bob");
		pair(agent, customer);
		customer.send("{\"endConversation\":true}");
		assertEquals("{\"endConversation\":true}", agent.readLine());

		// Ending the conversation unlinks the agent too, so the agent's next sms is refused.
		assertEquals(ErrorCode.NOT_IN_CONVO.getCode(), agent.errorFor("{\"sms\":{\"msg\":\"still there?\"}}"));
	}

	@Test
	void logoutEndsConversationAndClosingSocketLogsOut() throws Exception
	{
		Client agent = agent("hd_logout", "Bob");
		Client customer = customer("Ann");
		pair(agent, customer);
		customer.send("{\"logout\":true}");
		assertEquals("{\"endConversation\":true}", agent.readLine());
		// Logout ends the conversation but keeps the socket open, so a second logout on it is
		// answered with NOT_LOGGED_IN.
		assertEquals(ErrorCode.NOT_LOGGED_IN.getCode(), customer.errorFor("{\"logout\":true}"));

		Client leaving = customer("Cy");
		pair(agent, leaving);
		// Dropping the connection without a logout line still sends the partner an
		// endConversation.
		leaving._socket.close();
		assertEquals("{\"endConversation\":true}", agent.readLine());
	}

	@Test
	void agentListNamesOtherAgentsAndFollowsLogout() throws Exception
	{
		Client first = agent("hd_list1", "Bob");
		Client second = agent("hd_list2", "Dee");
		first.send("{\"HDAgentListRequest\":true}");
		JsonArray agents = first.read().getAsJsonArray("HDAgentListResponse");
		// The requesting agent is left out, so with two agents online the list has one entry.
		assertEquals(1, agents.size());
		assertEquals("hd_list2", agents.get(0).getAsJsonObject().get("id").getAsString());
		assertEquals("Dee", agents.get(0).getAsJsonObject().get("displayName").getAsString());

		second.send("{\"logout\":true}");
		// No request is sent here. The server pushes a fresh list to the remaining agent when
		// another logs out, and that list is now empty.
		assertEquals(0, first.read().getAsJsonArray("HDAgentListResponse").size());

		Client customer = customer("Ann");
		assertEquals(ErrorCode.ACCESS_DENIED.getCode(), customer.errorFor("{\"HDAgentListRequest\":true}"));

		// A login while another thread walks the online agents leaves that walk intact.
		Iterator<ClientContext> walk = OnlineHdAgents.getHDAgentContexts().iterator();
		// The iterator was taken before this login. next() must then neither throw
		// ConcurrentModificationException nor find the walk empty, since the first agent is still
		// online.
		agent("hd_list3", "Eve");
		walk.next();
	}

	@Test
	void smsHdReachesNamedAgent() throws Exception
	{
		Client sender = agent("hd_from", "Bob");
		Client receiver = agent("hd_to", "Dee");
		sender.send("{\"smsHD\":{\"to\":\"hd_to\",\"sms\":\"hi\"}}");
		JsonObject message = receiver.read().getAsJsonObject("smsHD");
		assertEquals("hd_from", message.get("from").getAsString());
		assertEquals("Bob", message.get("fromDisplay").getAsString());
		assertEquals("hi", message.get("sms").getAsString());

		// An id that belongs to no online agent is refused as INVALID_RECIPIENT.
		assertEquals(ErrorCode.INVALID_RECIPIENT.getCode(), sender.errorFor("{\"smsHD\":{\"to\":\"hd_none\",\"sms\":\"hi\"}}"));
	}

	@Test
	void transferMovesCustomerToFreeAgent() throws Exception
	{
		Client customer = customer("Ann");
		Client oldAgent = agent("hd_old", "Bob");
		Client newAgent = agent("hd_new", "Dee");
		pair(oldAgent, customer);
		// The customer's alert names the new agent. After it, the customer's messages go to that
		// agent.
		assertEquals("Dee", transfer(oldAgent, customer, newAgent).get("displayName").getAsString());
		customer.send("{\"sms\":{\"msg\":\"hello\"}}");
		assertEquals("{\"sms\":{\"msg\":\"hello\"}}", newAgent.readLine());

		assertEquals(ErrorCode.INVALID_RECIPIENT.getCode(), newAgent.errorFor("{\"transferRequest\":{\"id\":\"hd_none\"}}"));

		// The conversation may end between the gate's check and the transfer.
		ClientContext idle = new ClientContext(null);
		idle.setUser(new HdAgentBean("HDUser0", "hd_idle", "Eve"));
		ServerException refused = assertThrows(ServerException.class, () -> ProcessMessage.processTransfer(idle, new TransferRequest(JsonParser.parseString("{\"id\":\"hd_old\"}"))));
		assertEquals(ErrorCode.NOT_IN_CONVO, refused.getError());
	}

	@Test
	void waitingAgentThatReceivesTransferTakesNoSecondCustomer() throws Exception
	{
		Client ann = customer("Ann");
		Client oldAgent = agent("hd_give", "Bob");
		Client waitingAgent = agent("hd_wait", "Dee");
		pair(oldAgent, ann);
		waitingAgent.send("{\"readyToAccept\":true}");
		// readyToAccept with an empty queue keeps a server thread inside processRTA until a
		// customer arrives. agentWaits detects that by its stack frame.
		await(ServerTest::agentWaits);
		transfer(oldAgent, ann, waitingAgent);

		// Queuing Cy wakes the blocked processRTA. Because the waiting agent already holds Ann
		// through the transfer, Cy must stay in the queue, so the size stays 1 and the agent's sms
		// still reaches Ann.
		customer("Cy").send("{\"getHelpRequest\":true}");
		await(() -> !agentWaits());
		assertEquals(1, CustomerQueue.getCurrentSize());
		waitingAgent.send("{\"sms\":{\"msg\":\"hello Ann\"}}");
		assertEquals("{\"sms\":{\"msg\":\"hello Ann\"}}", ann.readLine());
	}

	@Test
	void unknownAndMalformedLinesGetErrors() throws Exception
	{
		Client client = connect();
		assertEquals(ErrorCode.UNRECOGNIZED_MESSAGE.getCode(), client.errorFor("{\"hello\":true}"));
		// Input that is not JSON fails with INTERNAL_ERROR rather than UNRECOGNIZED_MESSAGE.
		assertEquals(ErrorCode.INTERNAL_ERROR.getCode(), client.errorFor("not json"));
		// An unknown login type, or a customer login with no displayName, counts as an
		// unrecognized message.
		assertEquals(ErrorCode.UNRECOGNIZED_MESSAGE.getCode(), client.errorFor("{\"authenticationRequest\":{\"type\":2}}"));
		assertEquals(ErrorCode.UNRECOGNIZED_MESSAGE.getCode(), client.errorFor("{\"authenticationRequest\":{\"type\":0}}"));
	}

	@Test
	void requestsOutsideTheUsersRoleOrStateAreRefused() throws Exception
	{
		Client customer = customer("Ann");
		assertEquals(ErrorCode.ACCESS_DENIED.getCode(), customer.errorFor("{\"readyToAccept\":true}"));

		Client agent = agent("hd_role", "Bob");
		Client busyAgent = agent("hd_busy", "Dee");
		// An agent with no conversation has no customer to transfer.
		assertEquals(ErrorCode.ACCESS_DENIED.getCode(), agent.errorFor("{\"transferRequest\":{\"id\":\"hd_busy\"}}"));

		pair(agent, customer);
		pair(busyAgent, customer("Cy"));
		// A paired agent may not ask for another customer, and a paired customer may not queue
		// again.
		assertEquals(ErrorCode.ACCESS_DENIED.getCode(), agent.errorFor("{\"readyToAccept\":true}"));
		assertEquals(ErrorCode.ALREADY_CONNECTED.getCode(), customer.errorFor("{\"getHelpRequest\":true}"));
		// The target of a transfer must be free, so an agent already in a conversation is refused
		// as INVALID_RECIPIENT.
		assertEquals(ErrorCode.INVALID_RECIPIENT.getCode(), agent.errorFor("{\"transferRequest\":{\"id\":\"hd_busy\"}}"));
	}

	/**
	 * Opens a connection to the server.
	 */
	private Client connect() throws Exception
	{
		Client client = new Client(new Socket("127.0.0.1", _port));
		// Recorded so closeClients closes it after the test.
		_clients.add(client);
		return client;
	}

	/**
	 * Connects and logs in a customer with the given display name.
	 */
	private Client customer(String displayName) throws Exception
	{
		Client client = connect();
		client.send("{\"authenticationRequest\":{\"type\":0,\"displayName\":\"" + displayName + "\"}}");
		// The server assigns the id. Tests compare it with the ids in the agent's conversation
		// notices.
		client._id = client.read().getAsJsonObject("authenticationResponse").get("id").getAsString();
		return client;
	}

	/**
	 * Connects an agent that is already past the login, registered online as the login does.
	 */
	private Client agent(String id, String displayName) throws Exception
	{
		// The client connects before accept() is called, since accept() blocks until a connection
		// is pending.
		Client client = new Client(new Socket("127.0.0.1", _agentListener.getLocalPort()));
		_clients.add(client);
		ClientContext context = new ClientContext(_agentListener.accept());
		context.setUser(new HdAgentBean("HDUser0", id, displayName));
		// Registered before the thread starts, so the agent is already listed online when the
		// caller's first line arrives.
		OnlineHdAgents.addAgentContext(context);
		new Thread(context).start();
		client._id = id;
		return client;
	}

	/**
	 * Queues the customer and has the agent accept it; reads both conversation notices.
	 */
	private static void pair(Client agent, Client customer) throws Exception
	{
		customer.send("{\"getHelpRequest\":true}");
		// Assumes the queue was empty before, so size 1 means this customer is queued.
		await(() -> CustomerQueue.getCurrentSize() == 1);
		agent.send("{\"readyToAccept\":true}");
		assertNotNull(customer.read().getAsJsonObject("newConversation"));
		assertNotNull(agent.read().getAsJsonObject("newConversation"));
	}

	/**
	 * Has the customer's agent transfer it to the other agent; checks the three notices and
	 * returns the customer's transfer alert.
	 */
	private static JsonObject transfer(Client from, Client customer, Client to) throws Exception
	{
		from.send("{\"transferRequest\":{\"id\":\"" + to._id + "\"}}");
		JsonObject alert = customer.read().getAsJsonObject("userTransferAlert");
		assertEquals(to._id, alert.get("id").getAsString());
		JsonObject conversation = to.read().getAsJsonObject("newConversation");
		assertEquals(customer._id, conversation.get("id").getAsString());
		assertTrue(conversation.get("transfer").getAsBoolean());
		// The old agent's confirmation is checked last, after the customer's alert and the new
		// agent's notice.
		assertEquals("{\"transferResponse\":true}", from.readLine());
		return alert;
	}

	/**
	 * Tells whether a readyToAccept is waiting for a customer on some server thread.
	 */
	private static boolean agentWaits()
	{
		// Scans the stacks of every live thread in the JVM for a frame of a method named
		// processRTA.
		return Thread.getAllStackTraces().values().stream().anyMatch(stack -> Arrays.stream(stack).anyMatch(frame -> frame.getMethodName().equals("processRTA")));
	}

	/**
	 * Polls the condition for up to five seconds and fails if it never holds.
	 */
	private static void await(BooleanSupplier condition) throws InterruptedException
	{
		long end = System.currentTimeMillis() + 5000;
		while(!condition.getAsBoolean() && System.currentTimeMillis() < end)
		{
			Thread.sleep(10);
		}
		// Evaluates the condition once more, so a timeout fails the test here instead of letting
		// it continue.
		assertTrue(condition.getAsBoolean());
	}

	/**
	 * A test's end of one connection: writes lines and reads replies with a timeout.
	 */
	private static class Client
	{
		private final Socket _socket;
		private final BufferedReader _reader;
		private final PrintWriter _writer;
		private String _id;

		Client(Socket socket) throws IOException
		{
			_socket = socket;
			// With a 5000 ms read timeout, a reply that never comes makes readLine throw instead
			// of hanging the test.
			_socket.setSoTimeout(5000);
			_reader = new BufferedReader(new InputStreamReader(socket.getInputStream()));
			// Autoflush makes println send each line at once, which the server needs before it can
			// reply.
			_writer = new PrintWriter(socket.getOutputStream(), true);
		}

		void send(String line)
		{
			_writer.println(line);
		}

		String readLine() throws IOException
		{
			String line = _reader.readLine();
			// A null line means the server closed the connection.
			assertNotNull(line);
			return line;
		}

		JsonObject read() throws IOException
		{
			return JsonParser.parseString(readLine()).getAsJsonObject();
		}

		/**
		 * Sends the line and returns the code of the error that answers it.
		 */
		int errorFor(String line) throws IOException
		{
			send(line);
			// Error replies have the shape {"error":{"id":code}}. Any other reply makes this
			// lookup fail.
			return read().getAsJsonObject("error").get("id").getAsInt();
		}
	}
}
