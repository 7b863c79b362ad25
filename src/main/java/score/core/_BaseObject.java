package score.core;

import com.fasterxml.jackson.annotation.JsonIgnore;

import org.slf4j.Logger;

import score.util.ScoreLoggerFactory;

/**
 * Abstract class that is the base class for most objects, giving them common methods and members.
 *
 */
public abstract class _BaseObject implements Comparable<_BaseObject>
{
	/**
	 * Kept as a String so it can be concatenated directly into display text.
	 */
	public static final String DIRTY_INDICATOR = "~";  // string, not a char
	
	
	/**
	 * Protected constructor; the field change notifier is supplied by the derived object.
	 */
	protected _BaseObject(FieldChangeNotifier fieldChangeNotifier)
	{
		this.fieldChangeNotifier = fieldChangeNotifier;
	}

	
	/**
	 * This is the default 'stub', and it is up to the subclasses to determine how to override/implement
	 * this method. As this stands right now, it always returns 0, so that sorting keeps items
	 * in their initial order.
	 * @param other, the object to compare to 'this'.
	 * @return 0, see method description.
	 */
	@Override
	public int compareTo(_BaseObject other)
	{
		// Returning 0 makes all objects equal, so a stable sort keeps insertion order.
		return 0;
	}

	
	/**
	 * Notify the field change listeners.
	 */
	protected void notifyFieldChangeListeners()
	{
		fieldChangeNotifier.notifyListeners();
	}
	
	
	/**
	 * Get dirty indicator.
	 * @return the 'dirtiness' of the object.
	 */
	public boolean isDirty()
	{
		return dirty;
	}
	
	
	/**
	 * Set dirty indicator.
	 * @param dirty whether this object is dirty (true) or not (false).
	 */
	public void setDirty(boolean dirty)
	{
		this.dirty = dirty;
	}
	
	private static final Logger logger = ScoreLoggerFactory.make();

	protected FieldChangeNotifier fieldChangeNotifier;
	/**
	 * The dirty flag is transient editing state and is excluded from JSON serialization.
	 */
	@JsonIgnore
	protected boolean dirty;
}
