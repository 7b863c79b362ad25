package score.core;

import org.slf4j.Logger;

import score.Main;
import score.enums.Divisions;
import score.enums.Types;
import score.io.MergeMetrics;
import score.util.Popup;
import score.util.ScoreLoggerFactory;

/**
 * Contains the list of sequences.
 *
 */
public class SequenceCollection extends _BaseCollection<Sequence>
{
	/**
	 * Default constructor.
	 */
	public SequenceCollection()
	{
		super(Main.sequenceRecordChangeNotifier);
	}

	
	/**
	 * Search for a sequence that matches the division, the given flight type, and will be
	 * effective for the given round number.
	 * 
	 * @param division the division of the sequence.
	 * @param type flight type of the sequence.
	 * @param round the round number that the sequence must apply to.
	 * @return a Sequence object, or null if not found.
	 */
	public Sequence search(Divisions division, Types type, int round)
	{
		for (int i = 0; i < size(); i++)
		{
			Sequence sequence = get(i);
			// Special case for sequences that are for FREESTYLE.
			if (type == Types.FREESTYLE && sequence.getType() == Types.FREESTYLE && round >= sequence.getMinRound() && round <= sequence.getMaxRound())
				return sequence;
			// If this is a defined sequence
			if (division == sequence.getDivision() && type == sequence.getType() && round >= sequence.getMinRound() && round <= sequence.getMaxRound())
				return sequence;
		}
		return null;
	}

	
	
	/**
	 * Merges the sequences of 'otherList' into this collection. Every sequence of 'otherList' is added
	 * to this collection; sequences of this collection with the same division/type (or both FREESTYLE)
	 * whose round ranges overlap it are removed or trimmed (and split if needed) so that the other
	 * sequence's rounds are no longer covered by them.
	 * <p>
	 * If the SequenceCollection object this method is invoked on is empty, then it will only contain the contents of the 'otherList'.
	 * <p>
	 * If this list is not empty (has entries), then IT will get updated with the merged results. In other words, the result will NOT show up in 'otherList'.
	 * <p>
	 * If 'apply' is not passed into this method as true, it only calculates how many replacements and updates would occur on this list, but
	 * is only a trial run (a safe dry-run).
	 * 
	 * @param otherList the list to merge with this list.
	 * @param apply whether to apply the merge operation onto this object list.
	 * @return a MergeMetrics object containing information about the merge operation.
	 */
	public MergeMetrics merge(SequenceCollection otherList, boolean apply)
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
				// Items are shared by reference with otherList, and no counts are recorded, so the
				// returned metrics stay zero.
				this.addAll(otherList);
				this.setCurrentIndex(0);
			}
			return metrics;
		}
		
		// Neither list is empty, so we have some merging to do. For each item in the otherList
		// and for each item in the current list, see if it matches around a few tests then trigger
		// actions internally based on what we find.
		int otherN = otherList.size();
		for (int otherIndex = 0; otherIndex < otherN; otherIndex++)
		{
			Sequence otherSequence = otherList.get(otherIndex);
			// The inner bound is re-read each pass because removals shrink the list and a split
			// appends a clone; appended clones are also examined against the same other sequence.
			for (int thisIndex = 0; thisIndex < this.size(); thisIndex++)
			{
				Sequence thisSequence = this.get(thisIndex);
				
				// If the flight type and divisions or FREESTYLE/FREESTYLE are equal...
				if ((thisSequence.getType() == otherSequence.getType() && thisSequence.getDivision() == otherSequence.getDivision()) ||
					(thisSequence.getType() == Types.FREESTYLE && otherSequence.getType() == Types.FREESTYLE))
				{
					// Case 1: The min and max rounds both match.
					if (thisSequence.getMinRound() == otherSequence.getMinRound() && thisSequence.getMaxRound() == otherSequence.getMaxRound()) 
					{
						// Counts are tallied whether or not apply is set, so a dry run reports the
						// same totals a real merge would.
						metrics.replaceCount++;
						if (apply)
						{
							// Stepping the index back after a removal keeps the loop from skipping
							// the element that slid into this slot.
							this.remove(thisIndex);
							thisIndex--;
						}
					}
					// Case 2: The min rounds match.
					else if (thisSequence.getMinRound() == otherSequence.getMinRound())
					{
						if (thisSequence.getMaxRound() < otherSequence.getMaxRound())
						{
							// this sequence max round is less than the one being compared, so the other sequence must replace this one.
							metrics.replaceCount++;
							if (apply)
							{
								this.remove(thisIndex);
								thisIndex--;
							}
						}
						else
						{
							// this sequence covers the other sequence rounds, so we update min
							metrics.updateCount++;
							if (apply)
								thisSequence.setMinRound(otherSequence.getMaxRound() + 1);
						}
					}
					// Case 3: The max rounds match.
					else if (thisSequence.getMaxRound() == otherSequence.getMaxRound())
					{
						// If this sequence min is less than the other sequence min, this sequence has to end before the other one starts.
						if (thisSequence.getMinRound() < otherSequence.getMinRound())
						{
							metrics.updateCount++;
							if (apply)
								thisSequence.setMaxRound(otherSequence.getMinRound() - 1);
						}
						else
						{
							// The this round range falls within (is completely encapsulated) by the other sequence, so replace it out.
							metrics.replaceCount++;
							if (apply)
							{
								this.remove(thisIndex);
								thisIndex--;
							}
						}
					}
					// Case 4: This sequence starts before the other sequence.
					else if (thisSequence.getMinRound() < otherSequence.getMinRound())
					{
						// Only act if the ranges overlap.
						if (thisSequence.getMaxRound() >= otherSequence.getMinRound())
						{
							// this sequence max is less than the other sequence max.
							if (thisSequence.getMaxRound() < otherSequence.getMaxRound())
							{
								// This sequence min is less than the other sequence min, so we can UPDATE this sequence.
								metrics.updateCount++;
								if (apply)
									thisSequence.setMaxRound(otherSequence.getMinRound() - 1);
							}
							// Else the this sequence LARGER than the other. so cut the other sequence out of the middle of this and ADD a sequence after
							else
							{
								metrics.updateCount++;
								if (apply)
								{
									// Copy the current sequence -- we'll be inserting the 'right side of the range below'
									Sequence cloneSequence = new Sequence(thisSequence);

									// The 'left side of the range below'.
									thisSequence.setMaxRound(otherSequence.getMinRound() - 1);
									
									// The 'right side of the range below'.
									cloneSequence.setMinRound(otherSequence.getMaxRound() + 1);
									this.add(cloneSequence);
								}
							}
						}
					}
					// Case 5: This sequence starts within the other sequence's range.
					else if (thisSequence.getMinRound() > otherSequence.getMinRound() && thisSequence.getMinRound() <= otherSequence.getMaxRound())
					{
						// This sequence extends past the other sequence, so start it after the other one.
						if (thisSequence.getMaxRound() > otherSequence.getMaxRound())
						{
							metrics.updateCount++;
							if (apply)
								thisSequence.setMinRound(otherSequence.getMaxRound() + 1);
						}
						else
						{
							// This would be a replace, as the other sequence is wholly encapsulating this one.
							metrics.replaceCount++;
							if (apply)
							{
								this.remove(thisIndex);
								thisIndex--;
							}
						}
					}
				}
			}

			// Add the otherSequence to the end of the collection.
			if (apply)
				this.add(otherSequence);
		}
		if (apply)
		{
			// Setting the index back to 0 also fires the record change listeners once after the
			// whole merge.
			this.setDirty(true);
			this.setCurrentIndex(0);
		}

		return metrics;
	}

	
	/**
	 * When there is a chance that the contents of the collection change, use this
	 * method to reset the check counter so that checkIntegrity reports again.
	 */
	public void invalidateChecks()
	{
		integrityCheckCount = 0;
	}


	
	/**
	 * Ensure that there are no discrepancies within the sequences for the individual divisions/rounds. This
	 * simply checks for either 'gaps' or 'duplicates' and reports the discrepancies found.
	 * <p>
	 * Checking stops after three calls until invalidateChecks() is called.
	 */
	public void checkIntegrity()
	{
		// Stop checking after the first 3 calls.
		integrityCheckCount++;
		// The counter keeps climbing past 3, so only invalidateChecks() re-enables reporting.
		if (integrityCheckCount > 3)
			return;
		
		// First determine if the division actually has active pilots, so that
		// divisions without pilots are not reported.
		boolean[] divisionHasPilots = new boolean[Divisions.getCount()];
		for (int i = 0; i < Main.pilots.size(); i++)
		{
			Pilot p = Main.pilots.get(i);
			if (p.isActive())
			{
				int divIndex = p.getFirstDivision().ordinal();
				divisionHasPilots[divIndex] = true;
			}
		}

		// Find the biggest round in any sequence.
		int biggest = Main.appPrefs.getMaxRoundsPerContest();
		for (int i = 0; i < this.size(); i++)
		{
			Sequence s = this.get(i);
			if (s.getMaxRound() > biggest)
				biggest = s.getMaxRound();
		}

		// This collection is a 3d tabulation of DIVISION / TYPE & ROUND. This is what the sequences create,
		// and it is to use for inspection into duplicates or gaps.
		int[][][] seqCountByRound = new int[Divisions.getCount()][Types.getCount()][biggest + 1];

		// Add up sequence definition counts for division/type/round.
		for (int i = 0; i < this.size(); i++)
		{
			int j = 0;
			Sequence sequence = this.get(i);
			try
			{
				// A min round below zero throws here; the error is only logged and counting for
				// that sequence stops at the failing round.
				for (j = sequence.getMinRound(); j <= sequence.getMaxRound(); j++)
					seqCountByRound[sequence.getDivision().ordinal()][sequence.getType().ordinal()][j]++;
			} 
			catch (Exception e)
			{
				logger.error("There are not that many rounds defined." + " C:" + sequence.getDivision().name() + " T:" + sequence.getType().name() + " J:" + j);
			}
		}

		// Second pass to check ranges for division/type rounds.
		boolean fault = false;
		StringBuffer msg = new StringBuffer();

		// Do a pass looking for duplicate sequence definitions (rounds defined more than once).
		boolean dupFault = false;
		for (Divisions division : Divisions.values())
		{
			if (divisionHasPilots[division.ordinal()] == true)
			{
				for (Types type : Types.values())
				{
					// Index 0 of each round array is never a real round; rangeFault scans it but
					// rangeString starts at 1.
					if (rangeFault(CheckTypes.DUPS, type, division, seqCountByRound[division.ordinal()][type.ordinal()]))
					{
						fault = true;

						if (dupFault == false)
						{
							dupFault = true;
							msg.append("Duplicate sequence definitions for:\n");
						}

						// Add info to the message.
						msg.append("   - ");
						if (type != Types.FREESTYLE)
						{
							msg.append(division.toLongString());
							msg.append(" ");
						}
						msg.append(type.toLongString());
						msg.append(" Rounds ");
						msg.append(rangeString(CheckTypes.DUPS, seqCountByRound[division.ordinal()][type.ordinal()]));
						msg.append("\n");
					}
				}
			}
		}

		// Now do a pass looking for gaps (rounds missing from sequence definition).
		boolean gapFault = false;
		for (Divisions division : Divisions.values())
		{
			if (divisionHasPilots[division.ordinal()] == true)
			{
				for (Types type : Types.values())
				{
					if (rangeFault(CheckTypes.GAPS, type, division, seqCountByRound[division.ordinal()][type.ordinal()]))
					{
						fault = true;

						if (gapFault == false)
						{
							gapFault = true;
							if (dupFault)
								msg.append("\n");
							msg.append("Missing sequence definitions for:\n");
						}

						// Add info to the message.
						msg.append("   - ");
						if (type != Types.FREESTYLE)
						{
							msg.append(division.toLongString());
							msg.append(" ");
						}

						msg.append(type.toString());
						msg.append(" Rounds ");
						msg.append(rangeString(CheckTypes.GAPS, seqCountByRound[division.ordinal()][type.ordinal()]));
						msg.append("\n");
					}
				}
			}
		}

		// Warn the user that there are problems.
		if (fault)
		{
			msg.append("\nThese need to be fixed in the \"Sequences\" tab.");
			Popup.message(Popup.Level.WARNING, msg.toString());
		}
	}

	/**
	 * Identifiers for private check types.
	 */
	private enum CheckTypes
	{
		GAPS, 
		DUPS;
	};

	/**
	 * Used by checkIntegrity to compare the first and last rounds defined for a particular type of flight and division.
	 * 
	 * @param checkType indicates which of the GAPS or DUPS test should be used.
	 * @param type flight type.
	 * @param division the division.
	 * @param roundCounts an array of round definitions ranges that should match with the division/flight type.
	 * @return true if there is a fault (missing definitions or overlapping definitions).
	 */
	private static boolean rangeFault(CheckTypes checkType, Types type, Divisions division, int[] roundCounts)
	{
		// Types excluded from the contest never report a fault.
		if (Main.contestPrefs.getIncludeType(type) == false)
			return false;

		// An unknown type is only checked for divisions that require scale.
		if (type == Types.UNKNOWN && division.requiresScale() == false)
			return false;

		// Non-freestyle types are only checked for divisions that have pilots.
		if (type != Types.FREESTYLE && Main.pilots.getCountByDivision(division) == 0)
			return false;

		// Find the first and last.
		int firstHit = -1;
		int lastHit = -1;
		for (int i = 0; i < roundCounts.length; i++)
		{
			if (roundCounts[i] != 0)
			{
				if (firstHit == -1)
					firstHit = i;
				lastHit = i;
			}
		}

		// Now determine if there was a gap, or a duplicate anywhere from the first to the last.
		for (int i = Math.max(firstHit, 0); i <= lastHit; i++)
		{
			// Checking for a GAP in the ranges defined for a type
			if (checkType == CheckTypes.GAPS && roundCounts[i] == 0)
				return true;

			// Checking for overlapping ranges for a type that is DEFINED for multiple ranges.
			if (checkType == CheckTypes.DUPS && roundCounts[i] > 1)
				return true;
		}

		return false;
	}

	
	/**
	 * Scans the roundCounts array, from index 1 through length-1 and returns a string in the form "x, y-z, q, r-s..." which represents
	 * either gaps or duplicate ranges based on the roundCounts count information and the checkType. A range running
	 * from round 1 to the end is shown as "(All : 1-n)".
	 * <p>
	 * 
	 * NOTE: ranges returned are 'true' round numbers, and not zero-based indexes from an array.
	 * 
	 * @param checkType either GAPS or DUPS.
	 * @param roundCounts array of count numbers -- element numbers represent the round numbers.
	 * @return string of the ranges discovered in the roundCounts array.
	 */
	private static String rangeString(CheckTypes checkType, int[] roundCounts)
	{
		boolean withinRange = false;
		int firstElement = 0;
		int lastElement = 0;

		StringBuffer msg = new StringBuffer();

		// Find the ranges.
		for (int i = 1; i <= roundCounts.length - 1; i++)
		{
			boolean faultAtCurrentElement = false;

			// Checking for a GAP in the ranges defined for a type
			if (checkType == CheckTypes.GAPS && roundCounts[i] == 0)
				faultAtCurrentElement = true;
			// Checking for overlapping ranges for a type that is DEFINED for multiple ranges.
			else if (checkType == CheckTypes.DUPS && roundCounts[i] > 1)
				faultAtCurrentElement = true;

			if (faultAtCurrentElement)
			{
				// If we aren't in a range, then begin one now.
				if (!withinRange)
				{
					firstElement = i;
				}
				withinRange = true;
			}
			
			// A non-ranged item while we are within a range - this ends it all.
			else if (withinRange)
			{
				withinRange = false;
				// The run ended at the previous round, since the current one is not faulty.
				lastElement = i - 1;

				if (msg.length() > 0)
					msg.append(", ");
				
				if (firstElement != lastElement)
				{
					msg.append(firstElement);
					msg.append("-");
				}
				msg.append(lastElement);
			}
		}

		// Any lingering range - we need to close it out.
		if (withinRange)
		{
			if (msg.length() > 0)
				msg.append(", ");
			// A run reaching the array end and starting at round 1 is printed as "(All : 1-n)",
			// where n is the array length minus one.
			if (firstElement == 1)
			{
				msg.append("(All : 1-");
				msg.append(roundCounts.length - 1);
				msg.append(")");
			}
			else
			{
				msg.append(firstElement);
				if (firstElement != roundCounts.length - 1)
				{
					msg.append("-");
					msg.append(roundCounts.length - 1);
				}
			}
		}

		return msg.toString();
	}
	

	
	private static final Logger logger = ScoreLoggerFactory.make();

	private int integrityCheckCount;
}
