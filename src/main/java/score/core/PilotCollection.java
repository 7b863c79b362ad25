package score.core;

import java.util.Iterator;

import org.slf4j.Logger;

import score.Main;
import score.enums.Divisions;
import score.io.MergeMetrics;
import score.util.ScoreLoggerFactory;

/**
 * Contains the list of pilots.
 *
 */
public class PilotCollection extends _BaseCollection<Pilot>
{
	/**
	 * Default constructor.
	 */
	public PilotCollection()
	{
		super(Main.pilotRecordChangeNotifier);
	}


	/**
	 * Search for the pilot with the given primary ID.
	 * 
	 * @param primaryId the primary ID of the pilot.
	 * @return a Pilot object, or null if not found.
	 */
	public Pilot search(String primaryId)
	{
		for (int i = 0; i < size(); i++)
		{
			Pilot pilot = get(i);
			// Matches exactly, case included. Primary IDs are never null, so a null argument
			// matches no pilot.
			if (pilot.getPrimaryId().equals(primaryId))
				return pilot;
		}
		return null;
	}


	/**
	 * Merges the pilots of 'otherList' into this collection. Every pilot of 'otherList' is added
	 * to this collection; a pilot of this collection with the same primary ID is replaced by it.
	 * 
	 * @param otherList the list to merge with this list.
	 * @param apply whether to apply the merge operation onto this object list (false: a dry-run that only counts).
	 * @return a MergeMetrics object containing information about the merge operation.
	 */
	public MergeMetrics merge(PilotCollection otherList, boolean apply)
	{
		// The keep test is always false, so an incoming pilot always replaces the pilot here with
		// the same primary ID.
		return mergeReplacing(otherList, apply, other -> search(other.getPrimaryId()), (mine, other) -> false);
	}


	/**
	 * Remove every pilot that is not active (pre-registered and never checked in).
	 * <p>
	 * The registered record change listeners will be notified.
	 */
	public void purgeInactives()
	{
		// Removing through the iterator avoids a ConcurrentModificationException during the loop.
		Iterator<_BaseObject> iter = list.iterator();
		while (iter.hasNext())
		{
			Pilot pilot = (Pilot)iter.next();
			if (!pilot.isActive())
			{
				logger.info("Purging inactive pilot " + pilot.getName() + " (" + pilot.getPrimaryId() + ").");
				iter.remove();
				setDirty(true);
			}
		}
		// After a purge the selection goes back to the first pilot, even when nothing was removed.
		setCurrentIndex(0);
	}


	/**
	 * Make 'pilot' the current record; null (or a pilot not in the collection) selects none.
	 * 
	 * @param pilot the pilot to select.
	 */
	public void setCurrentPilot(Pilot pilot)
	{
		// indexOf gives -1 for null or for a pilot that is not in the list.
		setCurrentIndex(getList().indexOf(pilot));
	}


	/**
	 * Count the active pilots whose (first) division is 'division'.
	 * 
	 * @param division the division to count.
	 * @return the count of pilots.
	 */
	public int getCountByDivision(Divisions division)
	{
		int count = 0;
		for (int i = 0; i < size(); i++)
		{
			Pilot pilot = get(i);
			// Inactive pilots are left out. A pilot with no division counts toward the first
			// allowed division.
			if (pilot.isActive() && pilot.getFirstDivision() == division)
				count++;
		}
		return count;
	}


	private static final Logger logger = ScoreLoggerFactory.make();
}
