package score.core;

import java.util.ArrayList;

/**
 * Keeps the record change listeners of one kind of collection and tells them of changes.
 */
public class RecordChangeNotifier
{
	/**
	 * Listeners are kept and told in registration order. Adding the same listener twice means it
	 * is told twice.
	 */
	public void addListener(RecordChangeListener listener)
	{
		listeners.add(listener);
	}

	public void notifyListeners()
	{
		// A copy, so that a listener may register another while being notified.
		for (RecordChangeListener listener : new ArrayList<RecordChangeListener>(listeners))
			listener.handleRecordChange();
	}

	private ArrayList<RecordChangeListener> listeners = new ArrayList<RecordChangeListener>();
}
