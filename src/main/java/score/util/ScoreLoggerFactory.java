package score.util;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Makes the loggers of the application.
 */
public class ScoreLoggerFactory
{
	private ScoreLoggerFactory() {}

	/**
	 * @return a logger named after the class that calls this method.
	 */
	public static Logger make()
	{
		// RETAIN_CLASS_REFERENCE is required for getCallerClass. The result is the class calling
		// make, so a static field gets a logger named after its own class.
		return LoggerFactory.getLogger(StackWalker.getInstance(StackWalker.Option.RETAIN_CLASS_REFERENCE).getCallerClass());
	}

	/**
	 * @return the innermost cause of 't' (t itself when it has none).
	 */
	public static Throwable getCause(Throwable t)
	{
		Throwable cause = t;
		// The second test stops at a throwable whose getCause returns itself, rather than looping
		// on it forever.
		while (cause.getCause() != null && cause.getCause() != cause)
			cause = cause.getCause();
		return cause;
	}
}
