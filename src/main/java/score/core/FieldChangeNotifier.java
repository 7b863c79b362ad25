package score.core;

import java.util.ArrayList;

/**
 * Keeps the field change listeners of one kind of record and tells them of changes.
 */
public class FieldChangeNotifier
{
	/**
	 * Listeners are kept and told in registration order. Adding the same listener twice means it
	 * is told twice.
	 */
	public void addListener(FieldChangeListener listener)
	{
		listeners.add(listener);
	}

	public void notifyListeners()
	{
		// A copy, so that a listener may register another while being notified.
		for (FieldChangeListener listener : new ArrayList<FieldChangeListener>(listeners))
			listener.handleFieldChange();
	}

	private ArrayList<FieldChangeListener> listeners = new ArrayList<FieldChangeListener>();
}
