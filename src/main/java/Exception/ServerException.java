/*
 * Checked exception that carries an ErrorCode, optionally with a detail string or a cause passed
 * to Exception.
 */
package Exception;

public class ServerException extends Exception
{
	private static final long serialVersionUID = 1L;

	private final ErrorCode _errorType;

	public ServerException(ErrorCode errorCode)
	{
		_errorType = errorCode;
	}

	public ServerException(ErrorCode errorCode, String additionalParameters)
	{
		super(additionalParameters);
		_errorType = errorCode;

	}

	public ServerException(ErrorCode errorCode, Throwable t)
	{
		super(t);
		_errorType = errorCode;
	}

	public ErrorCode getError()
	{
		return _errorType;
	}

	/**
	 * Returns the detail string from the String constructor. With the Throwable constructor it is
	 * the cause's toString, and with the single-argument constructor it is null.
	 */
	public String getAdditionalParameters()
	{
		return super.getMessage();
	}

}
