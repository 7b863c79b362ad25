package score.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import score.Main;
import score.enums.Divisions;
import score.enums.FigureScoringRules;
import score.enums.Types;
import score.io.MergeMetrics;
import score.io.SaveLoadTest;

/** The rules that saving, loading and score entry rest on. */
class DataRulesTest {

    @Test
    void aScoreThatTheFiguresRuleForbidsIsRefused() {
        Main.appPrefs = new AppPrefs();
        Main.pilots = new PilotCollection();
        Main.pilots.add(SaveLoadTest.pilot("1", "Ann", Divisions.SPORTSMAN));
        Main.sequences = new SequenceCollection();
        Sequence s = SaveLoadTest.known(Divisions.SPORTSMAN);
        s.setKFactor(3, 5);
        s.setScoringRule(3, FigureScoringRules.TENTHS);
        Main.sequences.add(s);
        Flight f = SaveLoadTest.flight("1", Types.KNOWN, 1, 1, 1);

        f.setScore(1, "85");                       // auto decimal point: 8.5 in halves
        assertEquals(85, f.getScaledScore(1));
        IllegalArgumentException e = assertThrows(IllegalArgumentException.class, () -> f.setScore(2, "8.5"));
        assertTrue(e.getMessage().contains("whole"), e.getMessage());
        assertThrows(IllegalArgumentException.class, () -> f.setScore(1, "8.3"));
        f.setScore(3, "8.3");
        assertEquals(83, f.getScaledScore(3));
        assertThrows(IllegalArgumentException.class, () -> f.setScore(3, "10.5"));
        Main.OKTOSAVE = true;
    }

    @Test
    void aMergesDryRunCountsWithoutChanging() {
        PilotCollection mine = new PilotCollection();
        mine.add(SaveLoadTest.pilot("1", "Old Ann", Divisions.BASIC));
        mine.add(SaveLoadTest.pilot("2", "Bob", Divisions.BASIC));
        PilotCollection imported = new PilotCollection();
        imported.add(SaveLoadTest.pilot("1", "New Ann", Divisions.BASIC));
        imported.add(SaveLoadTest.pilot("3", "Cy", Divisions.BASIC));

        MergeMetrics dry = mine.merge(imported, false);
        assertEquals(1, dry.replaceCount);
        assertEquals(2, mine.size());
        assertEquals("Old Ann", mine.search("1").getName());

        MergeMetrics real = mine.merge(imported, true);
        assertEquals(1, real.replaceCount);
        assertEquals(3, mine.size());
        assertEquals("New Ann", mine.search("1").getName());
    }
}
