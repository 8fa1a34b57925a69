/*
 * Hands out customer ids anon_0, anon_1 and so on from a class-locked counter.
 */
package Internal;

public class IdGenerator 
{
	static int _lastId = 0;
	
	public synchronized static String getNextCustomerId()
	{
		return new StringBuilder("anon_").append(_lastId++).toString();
	}
}
