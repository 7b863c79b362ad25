package score.results;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import score.Main;
import score.core.Flight;
import score.core.Sequence;
import score.enums.Divisions;
import score.enums.Types;
import score.io.SaveLoadTest;

/**
 * A small contest worked out by hand. Every sequence has two figures, K=1 and K=2, so a flight
 * earns s1 + 2 * s2 of at most 30 points. Two judges score each flight; their points are averaged.
 *
 * <pre>
 * Sportsman   judges' points (average)                          Unknown R1
 *             Known R1     Known R2     Known R3     Known R4     S1
 * Ann         30,30 (30)   26,22 (24)   30,24 (27)   16,14 (15)   30,30 (30)
 * Bob         28,26 (27)   30,30 (30)   24,24 (24)   20,16 (18)   27,21 (24)
 * Cid         22,20 (21)   18,18 (18)   30,30 (30)   30,30 (30)   24,24 (24)
 * Advanced: Dan flies Known R1 only, 15,15 (15).
 * </pre>
 *
 * Defaults: scaled flight scores (best known = 1000); Knowns drop one after 3 flights, so the 4
 * Knowns drop 1 and 3 count; Unknowns weigh 20% of the total: 3000 / 0.8 = 3750, of which the one
 * Unknown gets 750. Scaled Knowns: Ann 1000 800 900 [500], Bob 900 1000 800 [600], Cid 700 [600]
 * 1000 1000, each 2700 counted; Unknown Ann 750, Bob 600, Cid 600. Finals: Ann 3450, Bob and Cid
 * 3300 (tied 2nd). Points (base 250/200, bonus 5 per pilot beaten): Ann 260, Bob 200, Cid 200.
 */
class ScaledSortedResultsSetTest {

    @BeforeEach
    void buildContest() {
        // Main's collections and preferences are static and shared; the tests change preferences,
        // so each starts from a reset contest.
        Main.contestPrefs.resetAll();
        Main.flights.deleteAllFlights();
        Main.pilots.removeAll();
        Main.sequences.removeAll();
        Main.contestPrefs.setPointsEnabled(true);
        Main.contestPrefs.setBonusPointsEnabled(true);

        // Sportsman has Known rounds 1-4 and one Unknown round; Advanced only Knowns.
        sequence(Divisions.SPORTSMAN, Types.KNOWN, 1, 4);
        sequence(Divisions.SPORTSMAN, Types.UNKNOWN, 1, 1);
        sequence(Divisions.ADVANCED, Types.KNOWN, 1, 4);

        pilot("1", "Ann", Divisions.SPORTSMAN);
        pilot("2", "Bob", Divisions.SPORTSMAN);
        pilot("3", "Cid", Divisions.SPORTSMAN);
        pilot("4", "Dan", Divisions.ADVANCED);

        // Values come in judge 1, judge 2 pairs per round: Ann's round 1 is 30 and 30.
        knowns("1", 30, 30, 26, 22, 30, 24, 16, 14);
        knowns("2", 28, 26, 30, 30, 24, 24, 20, 16);
        knowns("3", 22, 20, 18, 18, 30, 30, 30, 30);
        flight("1", Types.UNKNOWN, 1, 1, 30);
        flight("1", Types.UNKNOWN, 1, 2, 30);
        flight("2", Types.UNKNOWN, 1, 1, 27);
        flight("2", Types.UNKNOWN, 1, 2, 21);
        flight("3", Types.UNKNOWN, 1, 1, 24);
        flight("3", Types.UNKNOWN, 1, 2, 24);
        flight("4", Types.KNOWN, 1, 1, 15);
        flight("4", Types.KNOWN, 1, 2, 15);
    }

    @Test
    void classIsScoredDroppedRankedAndPointedAsThePreferencesSay() {
        ScaledSortedResultsSet results = new ScaledSortedResultsSet(Criteria.byDivision(Divisions.SPORTSMAN));

        assertEquals(3, results.getRowCount());
        // Four Known rounds plus one Unknown round.
        assertEquals(5, results.getFlightColumnCount());
        // 3000 counted Known points / 0.8 = 3750, of which 20% is 750.
        assertEquals(750, results.getUnknownScalingFactor());
        assertFalse(results.isMixedDivision());

        String[] names = new String[3];
        for (int row = 0; row < 3; row++) {
            names[row] = results.getPilot(row).getName();
        }
        assertArrayEquals(new String[] { "Ann", "Bob", "Cid" }, names);
        // Ann 1000 + 800 + 900 + 750 = 3450; Bob and Cid 2700 + 600 = 3300.
        assertArrayEquals(new double[] { 3450, 3300, 3300 }, finals(results), 1e-9);
        assertEquals(1, results.getRank(0));
        // Tied pilots share the rank; no rank 3 follows.
        assertEquals(2, results.getRank(1));
        assertEquals(2, results.getRank(2));
        assertFalse(results.getIsTied(0));
        assertTrue(results.getIsTied(1) && results.getIsTied(2));

        // Ann: columns Known R1..R4, Unknown R1; her lowest Known (R4) is thrown.
        assertArrayEquals(new double[] { 1000, 800, 900, 500, 750 }, row(results, 0), 1e-9);
        assertArrayEquals(new boolean[] { false, false, false, true, false }, thrown(results, 0));
        // Cid's lowest Known is in round 2, not the last round.
        assertArrayEquals(new double[] { 700, 600, 1000, 1000, 600 }, row(results, 2), 1e-9);
        assertArrayEquals(new boolean[] { false, true, false, false, false }, thrown(results, 2));

        // Percentages: Ann earned 30, 24, 27, [15] of 30 in the Knowns and 30 of 30 in the Unknown.
        assertEquals(0.9, results.getFinalKnownPercentageScore(0), 1e-9);
        assertEquals(1.0, results.getFinalUnknownPercentageScore(0), 1e-9);
        // Counted points over their maximum, not a weighted mean: (81 + 30) / 120 = 0.925.
        assertEquals(0.925, results.getFinalPercentageScore(0), 1e-9);

        // Ann 250 + 2 beaten x 5 = 260; Bob and Cid tie for 2nd, beat nobody and keep the 200
        // base.
        assertEquals(260, results.getPoints(0), 1e-9);
        assertEquals(200, results.getPoints(1), 1e-9);
        assertEquals(200, results.getPoints(2), 1e-9);
    }

    @Test
    void otherClassIsScoredOnItsOwnAndFinalScoreRescales() {
        Main.contestPrefs.setFinalScoreIsScaled(true);
        Main.contestPrefs.setPointsScaledTo1000(true);

        ScaledSortedResultsSet advanced = new ScaledSortedResultsSet(Criteria.byDivision(Divisions.ADVANCED));
        assertEquals(1, advanced.getRowCount());
        assertEquals("Dan", advanced.getPilot(0).getName());
        // Dan's one flight is the best Advanced Known, so it scales to 1000 without regard to
        // Sportsman.
        assertEquals(1000, advanced.getFlightScore(0, 0), 1e-9);

        ScaledSortedResultsSet sportsman = new ScaledSortedResultsSet(Criteria.byDivision(Divisions.SPORTSMAN));
        // 3300 / 3450 * 1000
        assertEquals(1000, sportsman.getFinalScore(0), 1e-9);
        assertEquals(956.5217391, sportsman.getFinalScore(1), 1e-6);
        // With points scaled to 1000, points follow the scaled final score.
        assertEquals(956.5217391, sportsman.getPoints(2), 1e-6);
    }

    @Test
    void pilotFlightsAreColumnsByRoundThenSequenceAndCountDownWhenReversed() {
        Criteria criteria = Criteria.byPilot(Main.pilots.search("1"));
        assertEquals("K1/1 K1/2 K2/1 K2/2 K3/1 K3/2 K4/1 K4/2 U1/1 U1/2", columns(new SelectedFlightSet(criteria)));

        // Reversed: only judge 2's Knowns of rounds 1-3, latest round first.
        Main.contestPrefs.setReverseRoundOrder(true);
        criteria.includeUnknown = false;
        criteria.minJudge = 2;
        criteria.maxRound = 3;
        SelectedFlightSet flights = new SelectedFlightSet(criteria);
        assertEquals("K3/2 K2/2 K1/2", columns(flights));
        // Round 3 has one column left, judge 2's.
        assertEquals(1, flights.getCountForTypeRound(0));
        assertEquals(Main.sequences.search(Divisions.SPORTSMAN, Types.KNOWN, 3), flights.getSequenceForColumn(0));
    }

    // ---- building the contest through the program's collections ----

    private static void sequence(Divisions division, Types type, int minRound, int maxRound) {
        Sequence sequence = new Sequence();
        sequence.setDivision(division);
        sequence.setType(type);
        sequence.setMinRound(minRound);
        sequence.setMaxRound(maxRound);
        // K factors 1 and 2 by figure index, so a flight earns s1 + 2 * s2, at most 30 with scores
        // up to 10.
        sequence.setKFactor(0, 1);
        sequence.setKFactor(1, 2);
        Main.sequences.add(sequence);
    }

    private static void pilot(String id, String name, Divisions division) {
        Main.pilots.add(SaveLoadTest.pilot(id, name, division));
    }

    /** Known rounds 1 to 4, two judges each: points of judge 1 and 2 for round 1, then round 2... */
    private static void knowns(String pilotId, int... points) {
        for (int i = 0; i < points.length; i++) {
            flight(pilotId, Types.KNOWN, i / 2 + 1, i % 2 + 1, points[i]);
        }
    }

    /** A flight earning the given points: figure scores s1 + 2 * s2 = points. */
    private static void flight(String pilotId, Types type, int round, int judge, int points) {
        Flight flight = SaveLoadTest.flight(pilotId, type, round, 1, judge);
        Main.flights.add(flight);
        // Puts as much as possible on figure 2 so s1 stays at most 10: 27 gives s2 10 and s1 7, 15
        // gives 7 and 1. Points over 30 would need s1 above 10.
        int s2 = Math.min(10, points / 2);
        flight.setScore(0, points - 2 * s2, 0);
        flight.setScore(1, s2, 0);
        // Checks the split through the program's own sum.
        assertEquals(points, flight.getPointsEarned(), 1e-9);
    }

    private static double[] finals(ScaledSortedResultsSet results) {
        double[] finals = new double[results.getRowCount()];
        for (int row = 0; row < finals.length; row++) {
            finals[row] = results.getFinalScore(row);
        }
        return finals;
    }

    private static double[] row(ScaledSortedResultsSet results, int row) {
        double[] scores = new double[results.getFlightColumnCount()];
        for (int col = 0; col < scores.length; col++) {
            scores[col] = results.getFlightScore(row, col);
        }
        return scores;
    }

    private static boolean[] thrown(ScaledSortedResultsSet results, int row) {
        boolean[] thrown = new boolean[results.getFlightColumnCount()];
        for (int col = 0; col < thrown.length; col++) {
            thrown[col] = results.getFlightIsThrown(row, col);
        }
        return thrown;
    }

    /** "K1/2" is the Known flight of round 1 scored by judge 2. */
    private static String columns(SelectedFlightSet flights) {
        StringBuilder sb = new StringBuilder();
        for (int col = 0; col < flights.getFlightColumnCount(); col++) {
            Flight flight = flights.getFlightForColumn(col);
            // The first letter of the type's short name, K or U.
            sb.append(col > 0 ? " " : "").append(flight.getType().toShortString().charAt(0));
            sb.append(flight.getRoundNumber()).append('/').append(flight.getJudgeNumber());
        }
        return sb.toString();
    }
}
