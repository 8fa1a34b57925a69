/*
 * Holds a process-wide FIFO of waiting customer contexts. Every queue method is synchronized on
 * the class, so each check or update runs alone. addToQueue also calls notify on a separate lock
 * object, which getLock hands out, so a thread waiting on that object wakes when a customer
 * arrives.
 */
package Internal;

import Exception.ErrorCode;
import Exception.ServerException;

import java.util.LinkedList;
import java.util.Queue;

public class CustomerQueue
{
	private static Object _lock = new Object();
	private static Queue<ClientContext> _anonQueue;

	static
	{
		_anonQueue = new LinkedList<ClientContext>();
	}

	/**
	 * Removes and returns the longest-waiting context, or null when the queue is empty.
	 */
	public synchronized static ClientContext pop()
	{
		return _anonQueue.poll();
	}

	/**
	 * Returns the queue size before the add, that is, how many customers are ahead; the first
	 * customer into an empty queue gets 0. A context that is already queued throws
	 * ALREADY_IN_QUEUE, and null throws INTERNAL_ERROR.
	 */
	public synchronized static int addToQueue(ClientContext anonClient) throws ServerException
	{
		if(_anonQueue.contains(anonClient))
		{
			throw new ServerException(ErrorCode.ALREADY_IN_QUEUE);
		}

		int rc = _anonQueue.size();
		if(anonClient != null)
		{
			synchronized (_lock)
			{
				_anonQueue.add(anonClient);
				// notify wakes one waiting thread and must be called while _lock is held, which is
				// why the call sits inside this inner block.
				_lock.notify();
			}
		}
		else
		{
			throw new ServerException(ErrorCode.INTERNAL_ERROR);
		}

		return rc;
	}

	public synchronized static int getCurrentSize()
	{
		return _anonQueue.size();
	}

	public synchronized static boolean contains(ClientContext clientHandler)
	{
		return  _anonQueue.contains(clientHandler);
	}

	public synchronized static boolean remove(ClientContext clientHandler)
	{
		return _anonQueue.remove(clientHandler);
	}

	public static Object getLock()
	{
		return _lock;
	}

}
