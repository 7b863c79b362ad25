/*
 * Builds a contest in the shared Main fields, writes it with Main.saveAll, clears those fields and
 * reads it back with Main.loadAll, checking that every setting survives. Further tests cover three
 * more cases. In the first, flights refer to a missing pilot at start-up and must not be
 * overwritten at exit. In the second, a save fails because a root file cannot be written. In the
 * third, pilots are read from both a baseline file and the contest's own file. The static helpers
 * pilot, known and flight build the records used here and are shared with the other test classes.
 */
package score.io;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.GraphicsEnvironment;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.Test;

import score.DialogRobot;
import score.Main;
import score.core.AppPrefs;
import score.core.ContestPrefs;
import score.core.Flight;
import score.core.FlightCollection;
import score.core.FlightLineCollection;
import score.core.Pilot;
import score.core.PilotCollection;
import score.core.Sequence;
import score.core.SequenceCollection;
import score.core.flightline.FlightLine;
import score.enums.Divisions;
import score.enums.FigureScoringRules;
import score.enums.Ordinals;
import score.enums.Types;

/** Save Data Files then a restart: what Main.saveAll writes, Main.loadAll reads back. */
public class SaveLoadTest {

    /**
     * setDivision with true adds the division. A second call with another division keeps both, as
     * the load test checks for Ann.
     */
    public static Pilot pilot(String id, String name, Divisions div) {
        Pilot p = new Pilot();
        p.setPrimaryId(id);
        p.setName(name);
        p.setDivision(div, true);
        return p;
    }

    /**
     * Builds a Known sequence for rounds 1 to 10 whose two figures have K 12 and 7, a total of 19.
     * Figure 1's description holds characters that XML must escape, and figure 2 is scored whole,
     * so both survive a save only if escaping and rules are written correctly.
     */
    public static Sequence known(Divisions div) {
        Sequence s = new Sequence();
        s.setType(Types.KNOWN);
        s.setDivision(div);
        s.setMinRound(1);
        s.setMaxRound(10);
        s.setKFactor(1, 12);
        s.setFigureDescription(1, "Loop & roll <A>");
        s.setKFactor(2, 7);
        s.setScoringRule(2, FigureScoringRules.WHOLE);
        return s;
    }

    /**
     * Sets the five fields that identify a flight, in the same order that FlightCollection.search
     * takes them.
     */
    public static Flight flight(String pilotId, Types type, int round, int sequence, int judge) {
        Flight f = new Flight();
        f.setPilotId(pilotId);
        f.setType(type);
        f.setRoundNumber(round);
        f.setSequenceNumber(sequence);
        f.setJudgeNumber(judge);
        return f;
    }

    @Test
    void savedContestLoadsBackUnchanged() throws Exception {
        Main.appPrefs = new AppPrefs();
        Main.appPrefs.setFirstTime(false);
        // The slug chooses the contest folder that saveAll writes and loadAll reads.
        Main.appPrefs.setCurrentContestSlug("saveload");
        Main.contestPrefs = new ContestPrefs();
        Main.contestPrefs.setContestName("Spring Fly-In");
        Main.contestPrefs.setPointsEnabled(true);
        Main.contestPrefs.setBasePoints(1, 50);
        Main.contestPrefs.setBonusPoints(1, 7);
        Main.contestPrefs.setDropSequenceAfter(Types.KNOWN, Ordinals.FIRST, 4);
        Main.contestPrefs.setIncludeType(Types.FREESTYLE, false);

        Main.pilots = new PilotCollection();
        Pilot ann = pilot("1001", "Ann Smith", Divisions.SPORTSMAN);
        // Ann is entered for both Sportsman and Advanced; the reloaded record must hold both
        // divisions and not Basic.
        ann.setDivision(Divisions.ADVANCED, true);
        ann.setChannel(42);
        ann.setFreestyle(true);
        // The quotes in the comment must be escaped in the file and come back exactly as typed.
        ann.setComments("brings \"her\" own timer");
        Main.pilots.add(ann);
        Main.sequences = new SequenceCollection();
        Main.sequences.add(known(Divisions.SPORTSMAN));
        Main.flights = new FlightCollection();
        Flight f = flight("1001", Types.KNOWN, 1, 1, 2);
        // Stored as 85, which the reload must give back.
        f.setScore(1, "8.5");
        f.setBreakFlag(2, true);
        f.setComment(1, "low");
        Main.flights.add(f);
        Sequence free = known(Divisions.SPORTSMAN);
        free.setType(Types.FREESTYLE);
        Main.sequences.add(free);
        Flight fs = flight("1001", Types.FREESTYLE, 1, 1, 1);
        fs.setDurationSeconds(250);
        Main.flights.add(fs);

        Main.flightlines = new FlightLineCollection();
        Main.flightlines.addIfUnseen(new FlightLine(1, "http://127.0.0.1:8090", "Line 1"));

        Main.saveAll();
        Main.saveAll();                            // the second save zips the first one's files
        String dir = _BaseIO.getDataDir();
        for (String name : new String[] { "contest_prefs", "pilots", "sequences", "flights" }) {
            assertTrue(new File(dir + name + ".dat").exists(), name);
        }
        assertTrue(Files.list(Paths.get(dir, "backup")).findAny().isPresent(), "backup zip");

        // Setting appPrefs to null and replacing every collection leaves nothing in memory, so
        // each assert below can pass only on what loadAll read.
        Main.appPrefs = null;
        Main.contestPrefs = new ContestPrefs();
        Main.pilots = new PilotCollection();
        Main.sequences = new SequenceCollection();
        Main.flights = new FlightCollection();
        Main.flightlines = new FlightLineCollection();
        Main.loadAll();

        assertEquals("saveload", Main.appPrefs.getCurrentContestSlug());
        assertEquals("Spring Fly-In", Main.contestPrefs.getContestName());
        assertEquals(50, Main.contestPrefs.getBasePoints(1));
        assertEquals(7, Main.contestPrefs.getBonusPoints(1));
        assertEquals(4, Main.contestPrefs.getDropSequenceAfter(Types.KNOWN, Ordinals.FIRST));
        assertFalse(Main.contestPrefs.getIncludeType(Types.FREESTYLE));

        Pilot p = Main.pilots.search("1001");
        assertNotNull(p);
        assertEquals("Ann Smith", p.getName());
        assertTrue(p.hasDivision(Divisions.SPORTSMAN) && p.hasDivision(Divisions.ADVANCED));
        assertFalse(p.hasDivision(Divisions.BASIC));
        assertEquals(42, p.getChannel());
        assertTrue(p.getFreestyle());
        assertEquals("brings \"her\" own timer", p.getComments());

        // Round 3 lies within rounds 1 to 10, so the search finds the sequence; its total K is 12
        // + 7 = 19.
        Sequence s = Main.sequences.search(Divisions.SPORTSMAN, Types.KNOWN, 3);
        assertNotNull(s);
        assertEquals(19, s.getTotalK());
        assertEquals("Loop & roll <A>", s.getFigureDescription(1));
        assertEquals(FigureScoringRules.WHOLE, s.getScoringRule(2));

        Flight g = Main.flights.search("1001", Types.KNOWN, 1, 1, 2);
        assertNotNull(g);
        assertEquals(85, g.getScaledScore(1));
        assertTrue(g.getBreakFlag(2));
        assertEquals("low", g.getComment(1));
        assertEquals(250, Main.flights.search("1001", Types.FREESTYLE, 1, 1, 1).getDurationSeconds());
        // Only the judge-2 Known flight was saved, so the judge-1 key finds nothing.
        assertNull(Main.flights.search("1001", Types.KNOWN, 1, 1, 1));
        assertEquals("Line 1", Main.flightlines.get(0).getFlightLineName());
    }

    @Test
    void flightsThatFailToLoadAtAStartAreNotWrittenOverOnExit() throws Exception {
        Assumptions.assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display (Xvfb)");
        Main.appPrefs = new AppPrefs();
        Main.appPrefs.setFirstTime(false);
        Main.appPrefs.setCurrentContestSlug("unreadableflights");
        Main.sequences = new SequenceCollection();
        Main.sequences.add(known(Divisions.SPORTSMAN));
        Main.pilots = new PilotCollection();
        Main.pilots.add(pilot("1", "Ann", Divisions.SPORTSMAN));
        Main.flights = new FlightCollection();
        Main.flights.add(flight("1", Types.KNOWN, 1, 1, 1));
        Main.flights.get(0).setScore(1, "8.5");
        Main.saveAll();
        Main.pilots = new PilotCollection();
        // Writing an empty pilot list leaves the saved flight without its pilot.
        new PilotsWriter().write(Main.pilots);     // Ann's score is refused at the next start
        // The flights file is captured before the load so it can be compared byte for byte after
        // the exit steps.
        byte[] flights = Files.readAllBytes(Paths.get(_BaseIO.getDataDirFilename("flights")));
        try (DialogRobot robot = new DialogRobot()) {
            Main.loadAll();
            robot.await("missing pilot record - 1.");
            // prequit runs the exit steps and must still allow quitting.
            assertTrue(Main.prequit());
        } finally {
            // Sets the shared save flag back on so that later tests in the same run can save.
            Main.OKTOSAVE = true;
        }
        // Identical bytes show that the exit did not rewrite the flights from the partial load.
        assertArrayEquals(flights, Files.readAllBytes(Paths.get(_BaseIO.getDataDirFilename("flights"))));
    }

    @Test
    void aConnectionsOrFlightLinesFileThatCannotBeWrittenFailsTheSave() throws Exception {
        Main.appPrefs = new AppPrefs();
        Main.appPrefs.setFirstTime(false);
        Main.appPrefs.setCurrentContestSlug("unwritable");
        // Flight lines are marked unsaved so that a save must try to write them.
        Main.flightlines.setDirty(true);                // unsaved changes
        for (String name : new String[] { "remoteconnections", "flightlines" }) {
            // Both files live in the root folder, not in the contest's folder.
            File blocked = new File(_BaseIO.getRootDirFilename(name, "json"));
            // Any file left from before is removed so that mkdir can succeed.
            blocked.delete();
            assertTrue(blocked.mkdir());                // a folder where the file goes: the write fails
            try {
                assertThrows(RuntimeException.class, Main::saveAll, name);
            } finally {
                // The folder is removed even when the assert fails, so the next name and later
                // tests can write the file.
                blocked.delete();
            }
        }
        // The failed saves kept the unsaved mark, and a working save then clears it.
        assertTrue(Main.flightlines.isDirty());
        Main.saveAll();
        assertFalse(Main.flightlines.isDirty());
    }

    @Test
    void baselinePilotsMergeUnderTheContestsOwn() throws Exception {
        Main.appPrefs = new AppPrefs();
        Main.appPrefs.setFirstTime(false);
        Main.sequences = new SequenceCollection();
        Main.flights = new FlightCollection();
        Main.appPrefs.setCurrentContestSlug("baseline-source");
        Main.pilots = new PilotCollection();
        Main.pilots.add(pilot("7", "Baseline Name", Divisions.BASIC));
        Main.pilots.add(pilot("8", "Only In Baseline", Divisions.BASIC));
        Main.saveAll();
        // The pilots file copied into the root folder becomes the baseline list read under the
        // contest below.
        File baseline = new File(_BaseIO.getRootDirFilename("pilots"));
        Files.copy(Paths.get(_BaseIO.getDataDirFilename("pilots")), baseline.toPath());

        Main.appPrefs.setCurrentContestSlug("baseline");
        Main.pilots = new PilotCollection();
        // Pilot 7 exists in both lists under different names.
        Main.pilots.add(pilot("7", "Contest Name", Divisions.BASIC));
        Main.saveAll();

        PilotCollection read = new PilotsReader().read();
        // The baseline is deleted right after reading, before any assert can fail, so it cannot
        // affect other tests.
        baseline.delete();
        // For pilot 7 the contest's own record wins over the baseline and is active; pilot 8,
        // found only in the baseline, is read but inactive.
        assertEquals("Contest Name", read.search("7").getName());
        assertTrue(read.search("7").isActive());
        assertFalse(read.search("8").isActive());
    }
}
