/*
 * Checks the core data rules by setting the shared Main fields directly, without the main window.
 * It covers how a typed score is scaled or refused by its figure's scoring rule, how a flight's
 * start time is found, what closing a penalty question from ContestPrefs leaves in place, how a
 * doubled round is reported, and how a pilot merge's dry run only counts. Each test installs the
 * Main preferences and collections it needs first, since Flight and the collections look up
 * pilots, sequences and preferences through Main.
 */
package score.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.GraphicsEnvironment;

import javax.swing.JOptionPane;

import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.Test;

import score.DialogRobot;
import score.Main;
import score.enums.Divisions;
import score.enums.FigureScoringRules;
import score.enums.Types;
import score.io.MergeMetrics;
import score.io.SaveLoadTest;
import score.util.TextUtils;

/** The rules that saving, loading, score entry and the contest checks rest on. */
class DataRulesTest {

    @Test
    void aScoreThatTheFiguresRuleForbidsIsRefused() {
        // Flight.setScore reads preferences, pilots and sequences through Main, so all three are
        // installed before any score is typed.
        Main.appPrefs = new AppPrefs();
        Main.pilots = new PilotCollection();
        Main.pilots.add(SaveLoadTest.pilot("1", "Ann", Divisions.SPORTSMAN));
        Main.sequences = new SequenceCollection();
        Sequence s = SaveLoadTest.known(Divisions.SPORTSMAN);
        // Figures 1 and 2 come from SaveLoadTest.known, where figure 2 is scored whole. Figure 3
        // is added here with K 5 and scored in tenths, so the figures cover three different rules.
        s.setKFactor(3, 5);
        s.setScoringRule(3, FigureScoringRules.TENTHS);
        Main.sequences.add(s);
        Flight f = SaveLoadTest.flight("1", Types.KNOWN, 1, 1, 1);

        f.setScore(1, "85");                       // auto decimal point: 8.5 in halves
        // Scores are kept scaled by ten: 8.5 is stored as 85, and 8.3 below is stored as 83.
        assertEquals(85, f.getScaledScore(1));
        IllegalArgumentException e = assertThrows(IllegalArgumentException.class, () -> f.setScore(2, "8.5"));
        assertTrue(e.getMessage().contains("whole"), e.getMessage());
        // Figure 1 has no rule set here and refuses 8.3, which is not a half point.
        assertThrows(IllegalArgumentException.class, () -> f.setScore(1, "8.3"));
        f.setScore(3, "8.3");
        assertEquals(83, f.getScaledScore(3));
        // 10.5 fits the tenths step, so its refusal comes from the size of the value, not from the
        // rule.
        assertThrows(IllegalArgumentException.class, () -> f.setScore(3, "10.5"));
        assertThrows(IllegalArgumentException.class, () -> f.setScore(4, "8x"));
        // A refused entry leaves the figure not explicitly set, so bad input never counts as a
        // score.
        assertFalse(f.getFigureIsExplicitlySet(4));

        Flight g = SaveLoadTest.flight("1", Types.KNOWN, 1, 1, 2);
        // The third argument goes with each score; figure 2 gets neither a score nor a value.
        g.setScore(1, "8", 200);                   // figure 2 stays unset
        g.setScore(3, "8", 300);
        // The start time is 200, the value given with figure 1, which is the first scored figure
        // and the lower of 200 and 300; the unset figure 2 plays no part.
        g.detectStartTime();
        assertEquals(200, g.getStartTime());
        // wrap breaks at spaces so that no line is longer than 5 characters; "bbbbb" fits exactly
        // and stands on its own line.
        assertEquals("aaa\nbbbbb\nccc", TextUtils.wrap("aaa bbbbb ccc", 5));
    }

    @Test
    void closingThePenaltyQuestionKeepsTheFlagsAndADuplicateFirstRoundIsReported() throws Exception {
        Assumptions.assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display (Xvfb)");
        Main.appPrefs = new AppPrefs();
        Main.flights = new FlightCollection();
        Flight f = SaveLoadTest.flight("1", Types.KNOWN, 1, 1, 1);
        // These are the flags that a penalty question could clear, so the asserts after the robot
        // block check that they survive.
        f.setBreakFlag(1, true);
        f.setBoxFlag(2, true);
        Main.flights.add(f);
        ContestPrefs prefs = new ContestPrefs();
        // Only this object is installed as the contest's preferences; read stays detached, and
        // that decides which setters ask a question.
        Main.contestPrefs = prefs;
        prefs.setApplyBoxPenalties(true);
        ContestPrefs read = new ContestPrefs();    // another contest's file being read
        // The robot closes each dialog instead of choosing a button, and that answer is what the
        // test is about.
        try (DialogRobot robot = new DialogRobot(JOptionPane.CLOSED_OPTION, null)) {
            prefs.setApplyBreakPenalties(false);
            prefs.setApplyBoxPenalties(false);
            read.setApplyBreakPenalties(false);
            // Two messages arise, one for each change on the installed preferences and none for
            // read.
            assertEquals(2, robot.messages.size());
        }
        assertTrue(f.getBreakFlag(1) && f.getBoxFlag(2));
        // Closing the question leaves both penalty settings on, as though the change had been
        // declined.
        assertTrue(prefs.getApplyBreakPenalties() && prefs.getApplyBoxPenalties());
        // The detached object takes the change without asking.
        assertFalse(read.getApplyBreakPenalties());

        Main.pilots = new PilotCollection();
        Main.pilots.add(SaveLoadTest.pilot("1", "Ann", Divisions.SPORTSMAN));
        Main.sequences = new SequenceCollection();
        Main.sequences.add(SaveLoadTest.known(Divisions.SPORTSMAN));
        Sequence first = SaveLoadTest.known(Divisions.SPORTSMAN);
        // Rounds 1 to 1 overlap the other Sportsman Known sequence's rounds 1 to 10, so round 1
        // has two sequences.
        first.setMaxRound(1);
        Main.sequences.add(first);
        try (DialogRobot robot = new DialogRobot()) {
            Main.sequences.checkIntegrity();
            assertTrue(robot.await("Duplicate").contains("Sportsman Known Rounds 1\n"), robot.messages.toString());
        }
    }

    @Test
    void aMergesDryRunCountsWithoutChanging() {
        PilotCollection mine = new PilotCollection();
        mine.add(SaveLoadTest.pilot("1", "Old Ann", Divisions.BASIC));
        mine.add(SaveLoadTest.pilot("2", "Bob", Divisions.BASIC));
        PilotCollection imported = new PilotCollection();
        imported.add(SaveLoadTest.pilot("1", "New Ann", Divisions.BASIC));
        imported.add(SaveLoadTest.pilot("3", "Cy", Divisions.BASIC));

        // With false, merge only counts. Pilot 1 is in both lists, so one replacement is reported,
        // but the collection keeps its two pilots and the old name.
        MergeMetrics dry = mine.merge(imported, false);
        assertEquals(1, dry.replaceCount);
        assertEquals(2, mine.size());
        assertEquals("Old Ann", mine.search("1").getName());

        // With true, the same merge replaces pilot 1 and adds pilot 3, giving three pilots. Pilot
        // 2 stays because the import lacks it.
        MergeMetrics real = mine.merge(imported, true);
        assertEquals(1, real.replaceCount);
        assertEquals(3, mine.size());
        assertEquals("New Ann", mine.search("1").getName());

        // Clearing the dirty flag first shows that removeAll itself marks the collection as
        // changed.
        mine.setDirtyRecursively(false);
        mine.removeAll();
        assertTrue(mine.isDirty());
    }
}
