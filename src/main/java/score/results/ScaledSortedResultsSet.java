package score.results;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import org.slf4j.Logger;

import score.Main;
import score.core.ContestPrefs;
import score.core.Flight;
import score.core.Pilot;
import score.core.Sequence;
import score.enums.Divisions;
import score.enums.Ordinals;
import score.enums.Types;
import score.util.ScoreLoggerFactory;

/**
 * The scored results of one class (or of freestyle on its own): one row per pilot, best first, and
 * one column per (type, round, sequence), ordered that way. A cell combines the flights of all the
 * judges of the column by averaging their points earned. The rules come from the contest
 * preferences:
 * <ul>
 * <li>Scaled flight scores: the best flight in a column gets 1000 and the others their share of it;
 * with proportional scaling, Unknown (Freestyle) columns share the weight of the total score the
 * preferences give them instead. Without scaling, and whenever the pilots of a class come from
 * different divisions (so they fly different sequences), a flight scores its fraction of the
 * sequence's maximum points.</li>
 * <li>Drops: per type, the first drop comes when a pilot has more required flights than the FIRST
 * setting, the second when more than SECOND, the third when more than SECOND plus THIRD; a 0 ends
 * the drops. The lowest scores are thrown (the lowest percentages for the percentage figures).</li>
 * <li>The final score is the sum of the counted flight scores (their mean for fractions), re-scaled
 * so the best is 1000 when the final score is scaled.</li>
 * <li>Ranks are 1-based and shared by equal final scores; points go by rank (base points, plus bonus
 * points for each pilot ranked lower) or, scaled to 1000, in proportion to the best final score.</li>
 * </ul>
 */
public class ScaledSortedResultsSet
{
    /**
     * Selects, scores and ranks the flights. The criteria are read here only, so the caller may
     * change them for the next set.
     *
     * @param criteria the division (or the freestyle variant), types, rounds and judges
     */
    public ScaledSortedResultsSet(Criteria criteria)
    {
        freestyleOnly = (criteria.variant == Criteria.Types.FREESTYLE);
        division = freestyleOnly ? null : criteria.division;
        // Without a division, and outside the freestyle variant, the set stays empty with no rows
        // and no columns.
        if (freestyleOnly || division != null)
        {
            select(criteria);
            score();
            rank();
        }
    }

    // ============================== Rows ==============================

    public int getRowCount()
    {
        return rows.size();
    }

    public Pilot getPilot(int row)
    {
        return rows.get(row).pilot;
    }

    /** @return the 1-based rank; pilots with equal final scores share one */
    public int getRank(int row)
    {
        return rows.get(row).rank;
    }

    /** @return TRUE if another pilot has the same rank */
    public boolean getIsTied(int row)
    {
        int rank = getRank(row);
        // This relies on rank() having sorted the rows, so that equal ranks are adjacent.
        return (row > 0 && getRank(row - 1) == rank) || (row + 1 < rows.size() && getRank(row + 1) == rank);
    }

    public double getFinalScore(int row)
    {
        return rows.get(row).finalScore;
    }

    /** @return the mean fraction of maximum points of the counted flights */
    public double getFinalPercentageScore(int row)
    {
        return getAveragePercentageScoreForType(row, null);
    }

    public double getFinalKnownPercentageScore(int row)
    {
        return getAveragePercentageScoreForType(row, Types.KNOWN);
    }

    /** @return as {@link #getFinalKnownPercentageScore(int)}; NaN when there is no Unknown */
    public double getFinalUnknownPercentageScore(int row)
    {
        return getAveragePercentageScoreForType(row, Types.UNKNOWN);
    }

    /**
     * @param row the pilot row
     * @param type the flight type, or null for all types
     * @return the mean fraction of maximum points over the required flights of the type whose
     *         percentage was not thrown; NaN when there are none
     */
    public double getAveragePercentageScoreForType(int row, Types type)
    {
        double sum = 0;
        int count = 0;
        for (int col = 0; col < columns.size(); col++)
        {
            Cell cell = rows.get(row).cells[col];
            // This uses percentThrown, not thrown, because percentages drop their own lowest
            // values.
            if ((type == null || getSampleFlight(col).getType() == type) && !cell.notRequired && !cell.percentThrown)
            {
                sum += cell.percent;
                count++;
            }
        }
        return (count > 0) ? sum / count : Double.NaN;
    }

    /**
     * @return the pilot's points: 0 unless points are enabled; scaled so first place gets 1000; or
     *         the base points of the rank plus the bonus points of the rank for each pilot ranked
     *         lower
     */
    public double getPoints(int row)
    {
        ContestPrefs prefs = Main.contestPrefs;
        if (!prefs.getPointsEnabled())
        {
            return 0;
        }
        if (prefs.getPointsScaledTo1000())
        {
            // After rank() the first row holds the best score, so there must be at least one row.
            // Example: finals of 850 and 680 give 1000 and 800.
            double best = rows.get(0).finalScore;
            return (best > 0) ? getFinalScore(row) / best * 1000.0 : 0;
        }
        int rank = getRank(row);
        double points = prefs.getBasePoints(rank);
        if (prefs.getCookedBonusPointsEnabled())
        {
            // Only pilots ranked strictly lower count, so tied pilots never defeat each other.
            // With ranks 1, 2, 2, 4, each rank-2 pilot defeats one pilot.
            int defeated = 0;
            for (Row other : rows)
            {
                if (other.rank > rank)
                {
                    defeated++;
                }
            }
            points += prefs.getBonusPoints(rank) * defeated;
        }
        return points;
    }

    // ============================== Columns ==============================

    public int getFlightColumnCount()
    {
        return columns.size();
    }

    /** @return a flight of the column, giving its type, round and sequence */
    public Flight getSampleFlight(int col)
    {
        return columns.get(col);
    }

    /** @return how many adjacent columns from col share its type */
    public int getCountAtColumn(int col)
    {
        return countAlike(col, false);
    }

    /** @return how many adjacent columns from col share its type and round */
    public int getCountForTypeRound(int col)
    {
        return countAlike(col, true);
    }

    /** @return how many columns are of the type */
    public int getCountForType(Types type)
    {
        int count = 0;
        for (Flight sample : columns)
        {
            if (sample.getType() == type)
            {
                count++;
            }
        }
        return count;
    }

    /** @return TRUE if any column is of a type flown as several sequences per round */
    public boolean hasSequences()
    {
        for (Flight sample : columns)
        {
            if (sample.getType().hasSequences())
            {
                return true;
            }
        }
        return false;
    }

    // ============================== The set ==============================

    /** @return the class name, or "Freestyle" for the freestyle variant */
    public String getLabel()
    {
        if (freestyleOnly)
        {
            return Types.FREESTYLE.toLongString();
        }
        return (division == null) ? "" : division.toLongString();
    }

    /** @return the class, or null for the freestyle variant */
    public Divisions getDivision()
    {
        return division;
    }

    /** @return TRUE if the pilots come from more than one division, so their scores are fractions */
    public boolean isMixedDivision()
    {
        return mixedDivision;
    }

    /** @return TRUE if every column is a freestyle one */
    public boolean pureFreestyle()
    {
        // The freestyle variant counts as pure even with no columns.
        return freestyleOnly || (columns.size() > 0 && getCountForType(Types.FREESTYLE) == columns.size());
    }

    /** @return the rounded maximum of an Unknown column under proportional scaling, else 0 */
    public int getUnknownScalingFactor()
    {
        // columnMax stays 0 unless proportional scaling set it, so this returns 0 otherwise.
        return (int) Math.round(columnMax[Types.UNKNOWN.ordinal()]);
    }

    /** @return the rounded maximum of a Freestyle column under proportional scaling, else 0 */
    public int getFreestyleScalingFactor()
    {
        return (int) Math.round(columnMax[Types.FREESTYLE.ordinal()]);
    }

    // ============================== Cells ==============================

    /** @return the flight score (a fraction of the maximum when scores are not scaled) */
    public double getFlightScore(int row, int col)
    {
        return rows.get(row).cells[col].score;
    }

    /** @return the average points earned as a fraction of the sequence's maximum points */
    public double getPercentFlightScore(int row, int col)
    {
        return rows.get(row).cells[col].percent;
    }

    public boolean getFlightIsThrown(int row, int col)
    {
        return rows.get(row).cells[col].thrown;
    }

    public boolean getFlightPercentageIsThrown(int row, int col)
    {
        return rows.get(row).cells[col].percentThrown;
    }

    /** @return TRUE if the pilot has no flight here and the pilot's class has no sequence for it */
    public boolean getFlightNotRequired(int row, int col)
    {
        return rows.get(row).cells[col].notRequired;
    }

    public boolean getMissingPilotPanel(int row, int col)
    {
        for (Flight flight : rows.get(row).cells[col].flights)
        {
            if (flight.getMissingPilotPanel())
            {
                return true;
            }
        }
        return false;
    }

    /**
     * @return TRUE if zeros must match between judges and, on some figure, one judge gave a zero
     *         while another did not
     */
    public boolean consistencyError(int row, int col)
    {
        List<Flight> flights = rows.get(row).cells[col].flights;
        if (!Main.contestPrefs.getMustMatch0() || flights.size() < 2)
        {
            return false;
        }
        for (int figure = 0; figure < Main.appPrefs.getMaxFiguresPerSequence(); figure++)
        {
            boolean zero = false;
            boolean nonZero = false;
            for (Flight flight : flights)
            {
                // Only explicitly set figures count, so an unset figure is never read as a zero.
                if (flight.getFigureIsExplicitlySet(figure))
                {
                    zero |= (flight.getScaledScore(figure) == 0);
                    nonZero |= (flight.getScaledScore(figure) != 0);
                }
            }
            if (zero && nonZero)
            {
                return true;
            }
        }
        return false;
    }

    /** @return TRUE if a flight of the cell lacks the score of a figure its sequence defines */
    public boolean isMissingFigureData(int row, int col)
    {
        for (Flight flight : rows.get(row).cells[col].flights)
        {
            Sequence sequence = flight.getSequence();
            // A flight without a sequence is skipped.
            for (int figure = 0; sequence != null && figure <= sequence.getMaxDefinedIndex(); figure++)
            {
                if (sequence.getFigureIsDefined(figure) && !flight.getFigureIsExplicitlySet(figure))
                {
                    return true;
                }
            }
        }
        return false;
    }

    /** @return TRUE if a required cell has fewer judges' flights than the fullest cell of its column */
    public boolean isMissingFlightData(int row, int col)
    {
        Cell cell = rows.get(row).cells[col];
        int most = 0;
        for (Row other : rows)
        {
            most = Math.max(most, other.cells[col].flights.size());
        }
        // Cells that are not required are never flagged, and the fullest cell is counted across
        // all rows.
        return !cell.notRequired && cell.flights.size() < most;
    }

    // ============================== Building ==============================

    /** Collects the wanted flights into columns and rows (pilots in collection order). */
    private void select(Criteria criteria)
    {
        List<Flight> selected = new ArrayList<Flight>();
        for (int i = 0; i < Main.flights.size(); i++)
        {
            Flight flight = Main.flights.get(i);
            // Flights whose pilot is not found are left out.
            Pilot pilot = Main.pilots.search(flight.getPilotPrimaryId());
            if (pilot != null && criteria.selects(flight) && isWanted(pilot, flight.getType()))
            {
                selected.add(flight);
                // The first flight of each (type, round, sequence) becomes the column's sample.
                if (columnOf(flight) < 0)
                {
                    columns.add(flight);
                }
            }
        }
        // This sorts by Types declaration order, then round, then sequence. countAlike and the
        // header spans rely on alike columns being adjacent.
        columns.sort(Comparator.comparing(Flight::getType)
            .thenComparingInt(Flight::getRoundNumber)
            .thenComparingInt(Flight::getSequenceNumber));

        // Column indexes are final only after the sort, so cells are filled here. Rows follow the
        // pilot list order, and pilots with no selected flight are left out.
        for (int i = 0; i < Main.pilots.size(); i++)
        {
            Row row = new Row(Main.pilots.get(i), columns.size());
            boolean flown = false;
            for (Flight flight : selected)
            {
                if (Objects.equals(row.pilot.getPrimaryId(), flight.getPilotPrimaryId()))
                {
                    // Every selected flight got a column above, so the index is never -1.
                    row.cells[columnOf(flight)].flights.add(flight);
                    flown = true;
                }
            }
            if (flown)
            {
                rows.add(row);
            }
        }
    }

    /** Freestyle alone, or a pilot of the class and a type that counts in its results. */
    private boolean isWanted(Pilot pilot, Types type)
    {
        if (freestyleOnly)
        {
            return type == Types.FREESTYLE;
        }
        // Freestyle counts in class results only when the preferences require it.
        if (type == Types.FREESTYLE && !Main.contestPrefs.getCookedFreestyleRequired())
        {
            return false;
        }
        // Unless several divisions are allowed, the class must be the pilot's first division.
        return pilot.hasDivision(division) && (Main.contestPrefs.getMultipleDivsOkay() || pilot.getFirstDivision() == division);
    }

    /** @return the column of the flight's type, round and sequence, or -1 */
    private int columnOf(Flight flight)
    {
        for (int col = 0; col < columns.size(); col++)
        {
            Flight sample = columns.get(col);
            if (sample.getType() == flight.getType() && sample.getRoundNumber() == flight.getRoundNumber()
                && sample.getSequenceNumber() == flight.getSequenceNumber())
            {
                return col;
            }
        }
        return -1;
    }

    private int countAlike(int col, boolean sameRound)
    {
        Flight first = columns.get(col);
        int count = 1;
        while (col + count < columns.size() && columns.get(col + count).getType() == first.getType()
            && (!sameRound || columns.get(col + count).getRoundNumber() == first.getRoundNumber()))
        {
            count++;
        }
        return count;
    }

    /** Computes the cells, the drops and the final scores. */
    private void score()
    {
        Set<Divisions> divisions = new HashSet<Divisions>();
        for (Row row : rows)
        {
            // Each pilot counts once, by first division, toward the mixed-division test.
            divisions.add(row.pilot.getFirstDivision());
            for (int col = 0; col < columns.size(); col++)
            {
                Cell cell = row.cells[col];
                Flight sample = columns.get(col);
                if (cell.flights.isEmpty())
                {
                    // An unflown cell is required, scoring 0 and counting in sums and drops, when
                    // the pilot's class has a sequence for it; otherwise it is skipped everywhere.
                    cell.notRequired = (Main.sequences.search(row.pilot.getFirstDivision(), sample.getType(), sample.getRoundNumber()) == null);
                    continue;
                }
                double earned = 0;
                for (Flight flight : cell.flights)
                {
                    earned += flight.getPointsEarned();
                }
                // This is the mean over the judges: 300, 330 and 360 points give 330.
                earned /= cell.flights.size();
                // The maximum comes from the first judge's flight of the cell.
                int max = cell.flights.get(0).getMaxPoints();
                cell.earned = earned;
                // A maximum of 0 gives a fraction of 0 rather than a division by zero.
                cell.percent = (max > 0) ? earned / max : 0;
            }
        }
        mixedDivision = (divisions.size() > 1);
        boolean fractions = mixedDivision || !Main.contestPrefs.getScaleFlightScores();
        if (!fractions)
        {
            // This must run before the loop below, which reads the column maxima it fills.
            scaleProportionally();
        }

        for (int col = 0; col < columns.size(); col++)
        {
            double best = 0;
            for (Row row : rows)
            {
                // Unflown cells have 0 earned, so they never raise the best.
                best = Math.max(best, row.cells[col].earned);
            }
            double top = columnMax[columns.get(col).getType().ordinal()];
            for (Row row : rows)
            {
                Cell cell = row.cells[col];
                if (fractions)
                {
                    cell.score = cell.percent;
                }
                else
                {
                    // Example: 240 earned against a best of 300 gives 800 at the default maximum
                    // of 1000, or 1200 where columnMax is 1500.
                    cell.score = (best > 0) ? cell.earned / best * ((top > 0) ? top : 1000.0) : 0;
                }
            }
        }

        double bestFinal = 0;
        for (Row row : rows)
        {
            // Drops need the scores set above; the two calls mark separate flags and do not
            // interact.
            throwLowest(row, false);
            throwLowest(row, true);
            double sum = 0;
            int count = 0;
            for (Cell cell : row.cells)
            {
                // Required but unflown cells count here as 0.
                if (!cell.notRequired && !cell.thrown)
                {
                    sum += cell.score;
                    count++;
                }
            }
            // With fractions the mean keeps the final score between 0 and 1; otherwise it is the
            // sum of points.
            row.finalScore = fractions ? ((count > 0) ? sum / count : 0) : sum;
            bestFinal = Math.max(bestFinal, row.finalScore);
        }
        // Example: finals of 2400 and 1800 become 1000 and 750.
        if (Main.contestPrefs.getFinalScoreIsScaled() && bestFinal > 0)
        {
            for (Row row : rows)
            {
                row.finalScore = row.finalScore / bestFinal * 1000.0;
            }
        }
    }

    /**
     * Gives the Unknown (Freestyle) columns the maximum that makes their counted sum the
     * preferred percentage of the total, the other counted columns having 1000 each.
     */
    private void scaleProportionally()
    {
        ContestPrefs prefs = Main.contestPrefs;
        int[] counted = new int[Types.getCount()];
        for (Types type : Types.values())
        {
            int n = getCountForType(type);
            // Counts are per column of the type, not per pilot.
            counted[type.ordinal()] = n - dropsFor(type, n);
        }
        int unknowns = counted[Types.UNKNOWN.ordinal()];
        int freestyles = counted[Types.FREESTYLE.ordinal()];
        double p = (prefs.getCookedScaleUnknownsProportionally() && unknowns > 0) ? prefs.getUnknownScalingFactor() / 100.0 : 0;
        double q = (prefs.getCookedScaleFreestyleProportionally() && freestyles > 0) ? prefs.getFreestyleScalingFactor() / 100.0 : 0;
        // Example: 4 counted Knowns and 2 counted Unknowns at 25% give a base of 4000 and a total
        // of 5333.3, so each Unknown has a maximum of 666.7 and the two Unknowns together make 25%
        // of the total.
        double base = 1000.0 * (counted[Types.KNOWN.ordinal()] + ((p > 0) ? 0 : unknowns) + ((q > 0) ? 0 : freestyles));
        // At 100% or more the total would be infinite or negative; the maxima then stay 0, meaning
        // 1000 each.
        if (base <= 0 || p + q >= 1)
        {
            return;
        }
        double total = base / (1 - p - q);
        if (p > 0)
        {
            columnMax[Types.UNKNOWN.ordinal()] = p * total / unknowns;
        }
        if (q > 0)
        {
            columnMax[Types.FREESTYLE.ordinal()] = q * total / freestyles;
        }
    }

    /**
     * @param type a flight type
     * @param n the number of flights of the type
     * @return the number of the lowest flights to throw, as the drop preferences say
     */
    private static int dropsFor(Types type, int n)
    {
        ContestPrefs prefs = Main.contestPrefs;
        int first = prefs.getDropSequenceAfter(type, Ordinals.FIRST);
        int second = prefs.getDropSequenceAfter(type, Ordinals.SECOND);
        int third = prefs.getDropSequenceAfter(type, Ordinals.THIRD);
        int drops = 0;
        // Example: FIRST 4, SECOND 8, THIRD 4 gives 1 drop for 5 flights, 2 for 9, and 3 for 13.
        // THIRD is added to SECOND.
        if (first > 0 && n > first)
        {
            drops++;
            // A SECOND not above FIRST ends the drops after the first.
            if (second > first && n > second)
            {
                drops++;
                if (third > 0 && n > second + third)
                {
                    drops++;
                }
            }
        }
        return drops;
    }

    /** Marks the lowest required scores (or percentages) of each type as thrown. */
    private void throwLowest(Row row, boolean percentages)
    {
        for (Types type : Types.values())
        {
            List<Cell> cells = new ArrayList<Cell>();
            for (int col = 0; col < columns.size(); col++)
            {
                if (columns.get(col).getType() == type && !row.cells[col].notRequired)
                {
                    cells.add(row.cells[col]);
                }
            }
            // Lowest values come first. The sort is stable, so among equal values the earlier
            // columns are thrown first.
            cells.sort(Comparator.comparingDouble(cell -> percentages ? cell.percent : cell.score));
            // Here the count is this pilot's required cells of the type.
            int drops = dropsFor(type, cells.size());
            for (int i = 0; i < drops; i++)
            {
                if (percentages)
                {
                    cells.get(i).percentThrown = true;
                }
                else
                {
                    cells.get(i).thrown = true;
                }
            }
        }
    }

    /** Sorts the rows best first and gives equal final scores the same rank. */
    private void rank()
    {
        // The sort is stable, so equal scores keep the pilot-list order.
        rows.sort(Comparator.comparingDouble((Row row) -> row.finalScore).reversed());
        for (int i = 0; i < rows.size(); i++)
        {
            // Each score is compared only with the one just above it, so a run of steps each
            // within the tolerance shares one rank.
            boolean tie = (i > 0) && Math.abs(rows.get(i).finalScore - rows.get(i - 1).finalScore) < TIE_TOLERANCE;
            // After a tie the next rank skips, giving 1, 2, 2, 4.
            rows.get(i).rank = tie ? rows.get(i - 1).rank : i + 1;
        }
    }

    /** One judged column of one pilot. */
    private static class Cell
    {
        final List<Flight> flights = new ArrayList<Flight>();
        double earned;
        double percent;
        /**
         * The score is scaled points, or a fraction of the maximum when scores are not scaled.
         */
        double score;
        boolean thrown;
        boolean percentThrown;
        /**
         * Set only for unflown cells whose class has no sequence for the column.
         */
        boolean notRequired;
    }

    /** One pilot. */
    private static class Row
    {
        Row(Pilot pilot, int columnCount)
        {
            this.pilot = pilot;
            cells = new Cell[columnCount];
            for (int col = 0; col < columnCount; col++)
            {
                cells[col] = new Cell();
            }
        }

        final Pilot pilot;
        final Cell[] cells;
        double finalScore;
        int rank;
    }

    private static final Logger logger = ScoreLoggerFactory.make();
    /** Final scores closer than this are equal. */
    private static final double TIE_TOLERANCE = 1e-6;
    private final boolean freestyleOnly;
    private final Divisions division;
    private boolean mixedDivision;
    private final List<Flight> columns = new ArrayList<Flight>();
    private final List<Row> rows = new ArrayList<Row>();
    /** Maximum of a column by type under proportional scaling; 0 means 1000 (or not scaled). */
    private final double[] columnMax = new double[Types.getCount()];
}
