package score.core;

/**
 * Implemented by whoever shows a record: told when a field of a record changes.
 */
public interface FieldChangeListener
{
	/**
	 * Called after a field of a shown record has changed; which field changed is not passed.
	 */
	void handleFieldChange();
}
