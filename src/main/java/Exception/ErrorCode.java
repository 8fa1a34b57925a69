/*
 * Lists the error conditions the server reports. Each constant is bound to a fixed integer code
 * that getCode returns.
 */
package Exception;

public enum ErrorCode
{
	// Internal Errors
	INTERNAL_ERROR(0x9001),
	UNRECOGNIZED_MESSAGE(0x9002),

	// Message Error
	INVALID_RECIPIENT(0x9003),

	// Login/Logout
	ALREADY_LOGGED_IN(0x9004),
	ACCESS_DENIED(0x9005),
	ALREADY_CONNECTED(0x9006),
	ALREADY_IN_QUEUE(0x9007),
	NOT_IN_CONVO(0x9008),
	AUTHORIZATION_FAILED(0x9009),
	NOT_LOGGED_IN(0x9010),

	/**
	 * The lone semicolon ends the constant list so that the field and constructor can follow.
	 */
	;
	
	private final int _code;

	private ErrorCode(int code)
	{
		_code = code;
	}

	public int getCode()
	{
		return _code;
	}
}
