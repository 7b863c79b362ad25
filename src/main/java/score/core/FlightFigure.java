package score.core;

/**
 * The score entry a judge gave one figure of a flight. Note that this
 * is one hierarchy below the Flight class.
 *
 */
class FlightFigure
{
	/**
	 * Get the score, in tenths (a perfect 10.0 is 100).
	 */
	public int getScaledScore()
	{
		return scaledScore;
	}

	public void setScaledScore(int scaledScore)
	{
		this.scaledScore = scaledScore;
	}

	public boolean getBoxError()
	{
		return boxError;
	}

	public void setBoxError(boolean boxError)
	{
		this.boxError = boxError;
	}

	public boolean getBreakError()
	{
		return breakError;
	}

	public void setBreakError(boolean breakError)
	{
		this.breakError = breakError;
	}

	public boolean isNotObserved()
	{
		return notObserved;
	}

	public void setNotObserved(boolean notObserved)
	{
		this.notObserved = notObserved;
	}

	/**
	 * The judge's comment on the figure; blank, never null.
	 */
	public String getComment()
	{
		return comment;
	}

	public void setComment(String comment)
	{
		// Null is stored as "", which keeps the getter's never-null promise.
		this.comment = (comment == null) ? "" : comment;
	}

	/**
	 * When the entry was last changed, in epoch seconds (0 if unknown).
	 */
	public long getTimeStamp()
	{
		return timeStamp;
	}

	/**
	 * FlightCollection takes the largest figure stamp as the flight's scoring time, so a higher
	 * stamp wins a keep-newer merge.
	 */
	public void setTimeStamp(long timeStamp)
	{
		this.timeStamp = timeStamp;
	}

	private int scaledScore;		// score in tenths of a point
	private boolean boxError;		// figure flown outside the box
	private boolean breakError;		// figure with a break (safety) error
	private boolean notObserved;	// the judge did not see the figure
	private String comment = "";	// judge's comment
	private long timeStamp;			// epoch seconds of the last change
}
