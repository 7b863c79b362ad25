package score.core;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.function.BiPredicate;
import java.util.function.Function;

import org.slf4j.Logger;

import score.io.MergeMetrics;
import score.util.ScoreLoggerFactory;

/**
 * Abstract class that contains some common implementation methods that can be reused
 * in derived collection classes.
 *
 */
public abstract class _BaseCollection<T>
{
	/**
	 * Protected constructor so that only derived classes can instantiate this object.
	 * @param recordChangeNotifier
	 */
	protected _BaseCollection(RecordChangeNotifier recordChangeNotifier)
	{
		this.recordChangeNotifier = recordChangeNotifier;
	}


	
	/**
	 * Returns the size of the collection.
	 * @return count of items in the collection.
	 */
	public int size()
	{
		return list.size();
	}
	
	
	/**
	 * Get the current index into the list of objects. An index of -1 indicates non-selected.
	 * @return index of the currently selected item in the list.
	 */
	public int getCurrentIndex()
	{
		// An index left stale by removals is reported as -1 instead of out of range.
		if (index >= 0 && index < this.size())
			return index;
		else
			return -1;
	}

	
	/**
	 * Set the current index into the list of objects. Set index to -1 to indicate no item
	 * is selected.
	 * <p>
	 * If an invalid index is passed in, it will be set to -1.
	 * <p>
	 * The registered record change listeners will be notified.
	 */
	public void setCurrentIndex(int index)
	{
		// Any out-of-range value, including on an empty list, becomes -1, and listeners are
		// notified even when nothing changed.
		if (index < 0 || index >= this.size())
			index = -1;
		this.index = index;
		recordChangeNotifier.notifyListeners();
	}


	/**
	 * Get the object at 'index'.
	 * @param index into the underlying list. Caller is responsible for it to be in range. 
	 * @return generically described object .
	 */
	@SuppressWarnings("unchecked")
	public T get(int index)
	{
		return (T)list.get(index);
	}

	
	/**
	 * Return the object at the current position.
	 * 
	 * @return A generically described object.
	 */
	@SuppressWarnings("unchecked")
	public T getCurrentRecord()
	{
		if (index >= 0 && index < list.size())
			return (T)list.get(index);
		else
			return null;
	}

	
	/**
	 * Add object 'object' onto the end of the list.
	 * @param object, generically described object to add.
	 * @return the result of the underlying list.add() method (true, false).
	 */
	public boolean add(T object)
	{
	    // Adding selects the new last element, which also notifies listeners.
	    boolean rc = list.add((_BaseObject)object);
	    setDirty(true);
	    setCurrentIndex(this.size() - 1);
	    return rc;
	}

	
	/**
	 * Add items from 'otherList' to the first one. Not a cut/move; the same item references are appended.
	 * @param otherList list of items to append to the existing list.
	 */
	public void addAll(_BaseCollection<?> otherList)
	{
		int n = otherList.size();
		for (int i = 0; i < n; i++)
		{
			// The cast assumes otherList holds _BaseObject subclasses; anything else throws
			// ClassCastException.
			_BaseObject obj = (_BaseObject)otherList.get(i);
			list.add(obj);
		}
		setDirty(true);
		recordChangeNotifier.notifyListeners();
	}
	
	
	/**
	 * Merges 'otherList' into this collection: every record of 'otherList' is added, replacing the
	 * record of this collection that 'match' finds for it (null when there is none). Where 'keep'
	 * holds for a pair (this collection's record, the other record), the other record is skipped.
	 * <p>
	 * If 'apply' is not passed into this method as true, it only counts how many records would be
	 * replaced (a safe dry-run).
	 * 
	 * @return a MergeMetrics object containing information about the merge operation.
	 */
	protected MergeMetrics mergeReplacing(_BaseCollection<T> otherList, boolean apply, Function<T, T> match,
			BiPredicate<T, T> keep)
	{
		MergeMetrics metrics = new MergeMetrics();

		// If the otherList has no entries, then there is nothing to do.
		if (otherList.size() == 0)
			return metrics;

		// If the current list is empty, then just add in the entries from the other list.
		if (size() == 0)
		{
			if (apply)
			{
				this.addAll(otherList);
				this.setCurrentIndex(0);
			}
			return metrics;
		}

		int otherN = otherList.size();
		for (int otherIndex = 0; otherIndex < otherN; otherIndex++)
		{
			T other = otherList.get(otherIndex);
			T mine = match.apply(other);
			if (mine != null)
			{
				if (keep.test(mine, other))
					continue;
				metrics.replaceCount++;
				if (apply)
					this.remove((_BaseObject)mine);
			}
			if (apply)
				this.add(other);
		}
		if (apply)
		{
			this.setDirty(true);
			this.setCurrentIndex(0);
		}

		return metrics;
	}


	/**
	 * Remove the object at index 'index' from the collection.
	 * @param index where to remove the item located at.
	 */
	public void remove(int index)
	{
		list.remove(index);
		setDirty(true);
		recordChangeNotifier.notifyListeners();
	}

	
	/**
	 * Remove the object 'target' from the collection.
	 * @param target object to find and remove from the collection.
	 */
	public void remove(_BaseObject target)
	{
		int n = list.size();
		for (int i = 0; i < n; i++)
		{
			_BaseObject candidate = list.get(i);
			if (candidate == target)
			{
				// Matches by identity, not equals; only the first occurrence is removed, and
				// listeners are notified twice.
				this.remove(i);
				recordChangeNotifier.notifyListeners();
				return;
			}
		}
	}


	/**
	 * Remove current record from the collection.
	 * <p>
	 * The registered record change listeners will be notified.
	 */
	public void removeCurrent()
	{
		// With no current record (index -1) this throws IndexOutOfBoundsException. Re-setting the
		// same index selects the next item, or -1 once the last item is gone.
		list.remove(index);
		setCurrentIndex(index);
		setDirty(true);
		recordChangeNotifier.notifyListeners();
	}

	
	/**
	 * Remove all items from the collection, leaving an empty collection of objects.
	 * <p>
	 * The registered record change listeners will be notified.
	 */
	public void removeAll()
	{
		list.clear();
		setDirty(true);
		recordChangeNotifier.notifyListeners();
	}	
	
	
	/**
	 * Sort the collection, using the implementation of compareTo() of the generically underlying object.
	 * <p>
	 * The registered record change listeners will be notified.
	 */
	public void sort()
	{
		// With the default compareTo always 0, the stable sort leaves order unchanged unless
		// subclasses override it.
		Collections.sort(list);
		setDirty(true);
		recordChangeNotifier.notifyListeners();
	}

	
	
	/**
	 * Returns whether or not the underlying Collection and its children members are dirty.
	 * @return, Boolean
	 */
	public boolean isDirty()
	{
		if (dirty)
			return true;

		// A collection is dirty if it or any member is, so member edits show without touching the
		// collection flag.
		Iterator<_BaseObject> iter = list.iterator();
		while (iter.hasNext())
		{
			_BaseObject obj = iter.next();
			if (obj.isDirty())
				return true;
		}
		return false;
	}


	/**
	 * Sets the dirty indicator of the Collection.
	 */
	public void setDirty(boolean dirty)
	{
		this.dirty = dirty;
	}
	
	
	/**
	 * Sets the dirty indicator of the Collection. Also applies the 
	 * set operation to the members of the collection objects.
	 */
	public void setDirtyRecursively(boolean dirty)
	{
		this.dirty = dirty;
		Iterator<_BaseObject> iter = list.iterator();
		while (iter.hasNext())
		{
			_BaseObject obj = iter.next();
			obj.setDirty(dirty);
		}
		
		// Listeners are notified only when marking dirty, not when clearing.
		if (dirty)
			recordChangeNotifier.notifyListeners();
	}
	
	
	/**
	 * Return the underlying list object.
	 * @return the collection List that this collection object is wrapping around.
	 */
	@SuppressWarnings("unchecked")
	public ArrayList<T> getList()
	{
		// The list is returned directly; changes made through it skip the dirty flag and
		// notifications.
		return (ArrayList<T>)list;
	}
	
	private static final Logger logger = ScoreLoggerFactory.make();
	
	private RecordChangeNotifier recordChangeNotifier;
	protected ArrayList<_BaseObject> list = new ArrayList<_BaseObject>();
	private int index = -1;
	private boolean dirty;
}
