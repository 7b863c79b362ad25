package score.core;

/**
 * Implemented by whoever shows a collection: told when records are added, removed or re-selected.
 */
public interface RecordChangeListener
{
	/**
	 * RecordChangeNotifier calls this form, in the order the listeners were registered.
	 */
	void handleRecordChange();

	void handleRecordChange(String message);
}
