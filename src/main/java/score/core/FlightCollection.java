package score.core;

import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Objects;
import java.util.function.Predicate;

import org.slf4j.Logger;

import score.Main;
import score.enums.Divisions;
import score.enums.Types;
import score.io.MergeMetrics;
import score.util.Popup;
import score.util.ScoreLoggerFactory;

/**
 * Contains the list of flights (one record per pilot, type, round, sequence and judge).
 *
 */
public class FlightCollection extends _BaseCollection<Flight>
{
	/**
	 * Default constructor.
	 */
	public FlightCollection()
	{
		// Flight collections report to the one notifier held by Main, so every flight collection
		// tells the same record change listeners.
		super(Main.flightRecordChangeNotifier);
	}


	/**
	 * Search for the flight of a pilot, type, round, sequence and judge.
	 * 
	 * @return a Flight object, or null if not found.
	 */
	public Flight search(String pilotId, Types type, int round, int seq, int judge)
	{
		// Scans the list in order and returns the first match, so if two flights share a key the
		// later one is never found.
		for (int i = 0; i < size(); i++)
		{
			Flight flight = get(i);
			if (sameKey(flight, pilotId, type, round, seq, judge))
				return flight;
		}
		return null;
	}


	/**
	 * Pilot IDs are compared null-safely, so a flight with a null pilot ID matches only a null
	 * pilotId.
	 */
	private static boolean sameKey(Flight flight, String pilotId, Types type, int round, int seq, int judge)
	{
		return flight.getType() == type && flight.getRoundNumber() == round && flight.getSequenceNumber() == seq
				&& flight.getJudgeNumber() == judge && Objects.equals(flight.getPilotPrimaryId(), pilotId);
	}


	/**
	 * Merges the flights of 'otherList' into this collection; see merge(FlightCollection, boolean, boolean).
	 * A flight of this collection with the same pilot, type, round, sequence and judge is replaced.
	 */
	public MergeMetrics merge(FlightCollection otherList, boolean apply)
	{
		// Without keepNewer, every matching flight is replaced.
		return merge(otherList, apply, false);
	}


	/**
	 * Merges the flights of 'otherList' into this collection. Every flight of 'otherList' is added to
	 * this collection, replacing a flight with the same pilot, type, round, sequence and judge.
	 * <p>
	 * If 'keepNewer' is true (the repeated ScorePad import), a matching flight is only replaced when the
	 * other flight was scored later (latest figure time stamp); otherwise the other flight is skipped,
	 * so that corrections made here since the previous import are kept.
	 * 
	 * @param otherList the list to merge with this list.
	 * @param apply whether to apply the merge operation onto this object list (false: a dry-run that only counts).
	 * @param keepNewer whether a matching flight is kept when it is not older than the other one.
	 * @return a MergeMetrics object containing information about the merge operation.
	 */
	public MergeMetrics merge(FlightCollection otherList, boolean apply, boolean keepNewer)
	{
		// The second lambda keeps this collection's flight only under keepNewer and only when the
		// other flight is not later. Equal stamps, such as both 0 when nothing was stamped, keep
		// the flight here.
		return mergeReplacing(otherList, apply,
				other -> search(other.getPilotPrimaryId(), other.getType(), other.getRoundNumber(),
						other.getSequenceNumber(), other.getJudgeNumber()),
				(mine, other) -> keepNewer && latestTimeStamp(other) <= latestTimeStamp(mine));
	}


	/**
	 * @return the latest time stamp of the figures of 'flight' (0 if none is set).
	 */
	private static long latestTimeStamp(Flight flight)
	{
		// Starting at 0 makes a flight with no stamped figures the oldest possible. As many figure
		// slots are scanned as the preferences allow per sequence.
		long latest = 0;
		for (int i = 0; i < Main.appPrefs.getMaxFiguresPerSequence(); i++)
			latest = Math.max(latest, flight.getTimeStamp(i));
		return latest;
	}


	/**
	 * Move the flights of pilot 'oldId' to pilot 'newId'.
	 * 
	 * @return the number of flights changed.
	 */
	public int changePilotId(String oldId, String newId)
	{
		// Flights are changed in place. A null oldId matches flights whose pilot ID is null.
		int count = 0;
		for (int i = 0; i < size(); i++)
		{
			Flight flight = get(i);
			if (Objects.equals(flight.getPilotPrimaryId(), oldId))
			{
				flight.setPilotId(newId);
				count++;
			}
		}
		return count;
	}


	/**
	 * Returns 0 for an empty collection.
	 */
	private int count(Predicate<Flight> test)
	{
		int count = 0;
		for (int i = 0; i < size(); i++)
		{
			if (test.test(get(i)))
				count++;
		}
		return count;
	}


	public int countForPilot(String pilotId)
	{
		return count(f -> Objects.equals(f.getPilotPrimaryId(), pilotId));
	}


	public int countForPilotAndType(String pilotId, Types type)
	{
		return count(f -> f.getType() == type && Objects.equals(f.getPilotPrimaryId(), pilotId));
	}


	public int countForType(Types type)
	{
		return count(f -> f.getType() == type);
	}


	/**
	 * Count the flights of pilots whose (first) division is 'division'.
	 */
	public int countForDivision(Divisions division)
	{
		return count(f -> f.getDivision() == division);
	}


	/**
	 * @return the lowest judge number of the pilot's flights of 'type', 0 if there are none.
	 */
	public int minJudgeForPilotAndType(String pilotId, Types type)
	{
		// 0 stands for "none found yet", and it is also the result when no flight matches.
		int min = 0;
		for (int i = 0; i < size(); i++)
		{
			Flight f = get(i);
			if (f.getType() == type && Objects.equals(f.getPilotPrimaryId(), pilotId) && (min == 0 || f.getJudgeNumber() < min))
				min = f.getJudgeNumber();
		}
		return min;
	}


	/**
	 * @return the highest judge number of the pilot's flights of 'type', 0 if there are none.
	 */
	public int maxJudgeForPilotAndType(String pilotId, Types type)
	{
		// Because the maximum starts at 0, a judge number of 0 or below never raises it. The
		// result is 0 when no flight matches.
		int max = 0;
		for (int i = 0; i < size(); i++)
		{
			Flight f = get(i);
			if (f.getType() == type && Objects.equals(f.getPilotPrimaryId(), pilotId) && f.getJudgeNumber() > max)
				max = f.getJudgeNumber();
		}
		return max;
	}


	/**
	 * Remove every flight.
	 * <p>
	 * The registered record change listeners will be notified.
	 */
	public void deleteAllFlights()
	{
		removeAll();
		// Marked changed even when the collection was already empty.
		setDirty(true);
	}


	/**
	 * Remove the flights that pass 'test'.
	 * <p>
	 * The registered record change listeners will be notified.
	 */
	private void deleteAll(Predicate<Flight> test)
	{
		// Removing through the iterator avoids the ConcurrentModificationException that removing
		// from the list during the loop could throw.
		Iterator<_BaseObject> iter = list.iterator();
		while (iter.hasNext())
		{
			if (test.test((Flight)iter.next()))
			{
				iter.remove();
				// The collection is marked changed only when a flight is actually removed.
				setDirty(true);
			}
		}
		// The current index is set again because the removals may have shortened the list or
		// shifted the record at that position.
		setCurrentIndex(getCurrentIndex());
	}


	public void deleteAllForPilot(Pilot pilot)
	{
		// Matches only by primary ID, so the Pilot object passed in need not be in the pilot list.
		deleteAll(f -> Objects.equals(f.getPilotPrimaryId(), pilot.getPrimaryId()));
	}


	/**
	 * Remove the flights that are scored against 'sequence' (the sequence found for their division,
	 * type and round).
	 */
	public void deleteAllForSequence(Sequence sequence)
	{
		// Compares by identity: only flights whose looked-up sequence is this very object are
		// removed.
		deleteAll(f -> Main.sequences.search(f.getDivision(), f.getType(), f.getRoundNumber()) == sequence);
	}


	/**
	 * Warn about flights that cannot be saved: flights of pilots that are not in the pilot list, and
	 * flights for which no sequence is defined.
	 */
	public void checkIntegrity()
	{
		// Linked sets report each missing pilot or sequence once, in the order it was first met.
		LinkedHashSet<String> missingPilots = new LinkedHashSet<String>();
		LinkedHashSet<String> missingSequences = new LinkedHashSet<String>();
		for (int i = 0; i < size(); i++)
		{
			Flight flight = get(i);
			Divisions division = flight.getDivision();
			// A flight with no division is reported as a missing pilot, and its sequence is then
			// not checked.
			if (division == null)
				missingPilots.add(flight.getPilotPrimaryId());
			else if (flight.getSequence() == null)
			{
				String s = flight.getType().toLongString() + " Round " + flight.getRoundNumber();
				// Only division-specific types get the division prefix. For example, "Freestyle
				// Round 1" stays as it is, while "Known Round 2" becomes the division's long name
				// followed by "Known Round 2".
				if (flight.getType().isDivisionSpecific())
					s = division.toLongString() + " " + s;
				missingSequences.add(s);
			}
		}

		StringBuffer msg = new StringBuffer();
		if (!missingPilots.isEmpty())
		{
			msg.append("Flights are recorded for pilot IDs that are not in the pilot list\n");
			msg.append("(these flights will not be saved):\n");
			for (String id : missingPilots)
				msg.append("   - ").append(id).append("\n");
		}
		if (!missingSequences.isEmpty())
		{
			// The blank separating line is added only when both sections are present.
			if (msg.length() > 0)
				msg.append("\n");
			msg.append("Flights are recorded without a sequence definition for:\n");
			for (String s : missingSequences)
				msg.append("   - ").append(s).append("\n");
			msg.append("\nThese need to be fixed in the \"Sequences\" tab.");
		}

		// Warn the user that there are problems.
		if (msg.length() > 0)
			Popup.message(Popup.Level.WARNING, msg.toString());
	}


	private static final Logger logger = ScoreLoggerFactory.make();
}
