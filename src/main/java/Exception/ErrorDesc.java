/*
 * Pairs an ErrorCode with a readable sentence. A static map is filled once when the class loads,
 * and each instance wraps one code and exposes both its number and its text.
 */
package Exception;

import java.util.HashMap;
import java.util.Map;

public class ErrorDesc
{
	private static final Map <ErrorCode, String> ERROR_DESCRIPTION;
	private final ErrorCode _errorCode;

	static
	{
		// Load Errors
		ERROR_DESCRIPTION = new HashMap <ErrorCode, String>();

		ERROR_DESCRIPTION.put(ErrorCode.INTERNAL_ERROR, "An internal server error has occurred.");
		ERROR_DESCRIPTION.put(ErrorCode.UNRECOGNIZED_MESSAGE, "An unrecognized message was recieved.");
		ERROR_DESCRIPTION.put(ErrorCode.INVALID_RECIPIENT, "The message recipent is invalid.");
		ERROR_DESCRIPTION.put(ErrorCode.ALREADY_LOGGED_IN, "Already logged in. Log out first.");
		ERROR_DESCRIPTION.put(ErrorCode.ACCESS_DENIED, "Access Denied.");
		ERROR_DESCRIPTION.put(ErrorCode.ALREADY_CONNECTED, "Already connected to another user. Please disconnect first.");
		ERROR_DESCRIPTION.put(ErrorCode.ALREADY_IN_QUEUE, "Client already in queue.");
		ERROR_DESCRIPTION.put(ErrorCode.NOT_IN_CONVO, "Currently not in conversation.");
		ERROR_DESCRIPTION.put(ErrorCode.AUTHORIZATION_FAILED, "Authentication Failed.");
		ERROR_DESCRIPTION.put(ErrorCode.NOT_LOGGED_IN, "Not logged in.");
	}

	public ErrorDesc(ErrorCode errorCode)
	{
		_errorCode = errorCode;
	}

	/**
	 * Returns the enum's numeric value. For example, ACCESS_DENIED gives 0x9005, which is 36869.
	 */
	public int getErrorCode()
	{
		return _errorCode.getCode();
	}

	/**
	 * Looks the text up in the shared map. A code with no entry falls back to the generic
	 * unknown-error sentence, and so does a null code, because HashMap.get(null) returns null when
	 * no null key was stored.
	 */
	public String getDescription()
	{
		String description = ERROR_DESCRIPTION.get(_errorCode);
		if(description == null)
		{
			description = "An unknown error occourred.";
		}

		return description;
	}
}
