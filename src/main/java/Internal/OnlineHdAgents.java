package Internal;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * Class to keep track of currently active helpdesk agents, the objects are stored in a hashmap accessed through synchronized methods
 */
public class OnlineHdAgents {
	/**
	 * Keyed by user id. Every access goes through the synchronized static methods of this class.
	 */
	static Map<String, ClientContext> _activeHdAgents; // hashmap that stores entries for each active hd agent
	
	static {
		_activeHdAgents = new HashMap<String, ClientContext>();
	}
	
	public static synchronized Collection<ClientContext> getHDAgentContexts(){
		// Returns a copy taken under this class's lock, since callers iterate it outside the lock
		// while other threads add and remove agents.
		return new ArrayList<ClientContext>(_activeHdAgents.values());
	}
	
	/**
	 * getClient method to get an online HD agent client context
	 * 
	 * @param id
	 * @return
	 */
	public static synchronized ClientContext getHDClient(String id) {
		return _activeHdAgents.get(id);
	}
	
	/*
	 * Add allows to add a new active helpdesk agent's client context, keyed by the agent's id. 
	 * Returns whether the id's entry is this context, false if another context holds the id.
	 */
	public static synchronized boolean addAgentContext(ClientContext hdAgentContext) {
		// The first context registered for an id is kept; a second add with the same id leaves the
		// existing entry in place.
		if(_activeHdAgents.get(hdAgentContext.getUser().getId()) == null) {
			_activeHdAgents.put(hdAgentContext.getUser().getId(), hdAgentContext); 
		}
		return _activeHdAgents.get(hdAgentContext.getUser().getId()) == hdAgentContext;
	}
	
	/*
	 * Remove allows to remove an active helpdesk agent. 
	 */
	public static synchronized void remove(ClientContext hdAgentContext) {
		_activeHdAgents.remove(hdAgentContext.getUser().getId());
	}

}
