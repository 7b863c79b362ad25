package score.results;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;
import java.util.function.Predicate;

import org.slf4j.Logger;

import score.Main;
import score.core.Flight;
import score.core.Sequence;
import score.util.ScoreLoggerFactory;

/**
 * The flights of one pilot that meet a set of criteria, one column per flight. Columns are ordered
 * by type, then round (counting down when the contest reverses the round order), then sequence,
 * then judge. The pilot is row 0.
 */
public class SelectedFlightSet
{
    /**
     * Selects the flights of the criteria's pilot within its types, rounds and judges.
     *
     * @param criteria the selection; its pilot must be set
     */
    public SelectedFlightSet(Criteria criteria)
    {
        // A set built without a pilot stays empty but keeps its criteria, so its getters return
        // nothing rather than fail.
        this.criteria = criteria;
        if (criteria.pilot == null)
        {
            logger.warn("no pilot in the criteria; the flight set is empty");
            return;
        }
        for (int i = 0; i < Main.flights.size(); i++)
        {
            Flight flight = Main.flights.get(i);
            // Objects.equals lets a flight with no pilot id match a pilot with no id, without
            // throwing.
            if (Objects.equals(flight.getPilotPrimaryId(), criteria.pilot.getPrimaryId()) && criteria.selects(flight))
            {
                flights.add(flight);
            }
        }
        // A factor of -1 flips the round key. Rounds 1, 2, 3 become -1, -2, -3, so round 3 sorts
        // first.
        int roundOrder = Main.contestPrefs.getReverseRoundOrder() ? -1 : 1;
        // List.sort is stable, so flights equal on all four keys keep their order in Main.flights.
        flights.sort(Comparator.comparing(Flight::getType)
            .thenComparingInt(flight -> roundOrder * flight.getRoundNumber())
            .thenComparingInt(Flight::getSequenceNumber)
            .thenComparingInt(Flight::getJudgeNumber));
    }

    /** Builds a subset holding the given flights, in their order. */
    private SelectedFlightSet(Criteria criteria, List<Flight> flights)
    {
        this.criteria = criteria;
        // The given order is kept as it is, not sorted again, so a subset follows its parent's
        // column order.
        this.flights.addAll(flights);
    }

    public Criteria getCriteria()
    {
        return criteria;
    }

    public int getFlightColumnCount()
    {
        return flights.size();
    }

    /**
     * @param row the pilot row (only row 0 exists)
     * @param col the flight column
     * @return the flight, or null outside the set
     */
    public Flight getFlight(int row, int col)
    {
        return (row == 0) ? getFlightForColumn(col) : null;
    }

    /**
     * @param col the flight column
     * @return the flight, or null outside the set
     */
    public Flight getFlightForColumn(int col)
    {
        return (col >= 0 && col < flights.size()) ? flights.get(col) : null;
    }

    /**
     * @param col the flight column
     * @return the sequence the column's flight is scored against; a blank sequence (no figures)
     *         when none is defined for it, so a column always has one
     */
    public Sequence getSequenceForColumn(int col)
    {
        Flight flight = getFlightForColumn(col);
        Sequence sequence = (flight == null) ? null : flight.getSequence();
        if (sequence == null)
        {
            // One blank sequence is made on first need and reused, so every column without a
            // sequence returns the same instance.
            if (blankSequence == null)
            {
                blankSequence = new Sequence();
            }
            sequence = blankSequence;
        }
        return sequence;
    }

    /**
     * @param col the first column of a run
     * @return how many adjacent columns from col share its type and round
     */
    public int getCountForTypeRound(int col)
    {
        // col must be a valid column, because this reads the list directly and throws outside it.
        // The count is at least 1. Columns of type A, A, B in round 1 give 2 from column 0.
        Flight first = flights.get(col);
        int count = 1;
        while (col + count < flights.size()
            && flights.get(col + count).getType() == first.getType()
            && flights.get(col + count).getRoundNumber() == first.getRoundNumber())
        {
            count++;
        }
        return count;
    }

    /**
     * @param sequence a sequence
     * @return the flights of this set that are scored against the sequence
     */
    public SelectedFlightSet getSubsetBySequence(Sequence sequence)
    {
        // The match is by identity. A flight without a sequence matches only null, never the blank
        // sequence from getSequenceForColumn.
        return getSubset(flight -> flight.getSequence() == sequence);
    }

    /**
     * @param judge a judge (sheet) number
     * @return the flights of this set that the judge scored
     */
    public SelectedFlightSet getSubsetByJudge(int judge)
    {
        return getSubset(flight -> flight.getJudgeNumber() == judge);
    }

    /** @return the flights of this set that pass the test, in their order */
    private SelectedFlightSet getSubset(Predicate<Flight> test)
    {
        List<Flight> subset = new ArrayList<Flight>();
        for (Flight flight : flights)
        {
            if (test.test(flight))
            {
                subset.add(flight);
            }
        }
        // The subset shares the criteria but makes its own blank sequence.
        return new SelectedFlightSet(criteria, subset);
    }

    private static final Logger logger = ScoreLoggerFactory.make();
    private final Criteria criteria;
    private final List<Flight> flights = new ArrayList<Flight>();
    private Sequence blankSequence;
}
