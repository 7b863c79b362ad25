package score.util;

/**
 * Describes a frame of the current call stack.
 */
public class Trace
{
	private Trace() {}

	/**
	 * @param callerCount how many further frames to go up past the first frame outside Trace and Popup.
	 * @return "class.method(file:line)" of that frame, or "" when the stack is not that deep.
	 */
	public static String trace(int callerCount)
	{
		StackTraceElement[] frames = new Throwable().getStackTrace();
		int i = 0;
		// The frames of Trace and Popup are skipped, so counting starts at their caller. A
		// callerCount of 0 gives that frame, and 1 gives the frame that called it.
		while (i < frames.length && (frames[i].getClassName().equals(Trace.class.getName())
				|| frames[i].getClassName().equals(Popup.class.getName())))
			i++;
		i += callerCount;
		// A negative callerCount that reaches past the start of the stack, or a count past its
		// end, gives "".
		if (i < 0 || i >= frames.length)
			return "";
		return frames[i].toString();
	}
}
