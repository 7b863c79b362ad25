/*
 * Drives the Connections tab of the main window the way a user would, against the FlightLine and
 * NotauScore stub servers, each started on a free local port. Each test first adds and saves a
 * connection through the connection panel with connect. It then presses buttons with press, which
 * reads the outcome from the view's log text, while the DialogRobot answers the dialogs. The tests
 * share the static Main collections, which are rebuilt before each test, and the one window opened
 * for the whole class. The NotauScore stub is fed a temporary copy of its sample, edited by each
 * test.
 */
package score.view.connection;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Cursor;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.function.UnaryOperator;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.sun.net.httpserver.HttpServer;

import score.DialogRobot;
import score.Main;
import score.MainStartTest;
import score.ViewRobot;
import score.core.AppPrefs;
import score.core.ContestPrefs;
import score.core.FlightCollection;
import score.core.FlightLineCollection;
import score.core.Pilot;
import score.core.PilotCollection;
import score.core.Sequence;
import score.core.SequenceCollection;
import score.core.flightline.FlightLine;
import score.enums.BrowserLaunchTypes;
import score.enums.Connections;
import score.enums.Divisions;
import score.enums.FigureScoringRules;
import score.enums.Types;
import score.io.FlightsReader;
import score.io.PilotsReader;
import score.io.SaveLoadTest;
import score.io.SequencesReader;
import score.io._BaseIO;
import score.reports.ResultsReportOptionsDialog;
import score.ui.ConnectionPanel;
import score.ui.InputField;
import score.util.services.ServicesTest;
import score.util.services.ops.flightline.FlightLineOperation;
import stubs.FlightLineStub;
import stubs.NotauScoreStub;

/**
 * The Connections tab used as a contest director would, against the FlightLine and NotauScore
 * stand-ins on 127.0.0.1 with their sample files (stubs/*.json).
 */
public class ConnectionViewTest {

    /**
     * Found once in the window and used by every test and helper.
     */
    static ConnectionView view;
    /**
     * Closed in closeWindow, after the last test.
     */
    static DialogRobot robot;

    @BeforeAll
    static void openConnectionsTab() throws Exception {
        // These preferences are in place before openWindow builds the window: not a first start, a
        // contest slug, the services tab loaded and manual browser launch.
        Main.appPrefs = new AppPrefs();
        Main.appPrefs.setFirstTime(false);
        Main.appPrefs.setCurrentContestSlug("connectiontest");
        Main.appPrefs.setLoadServicesTab(true);
        Main.appPrefs.setBrowserLaunchType(BrowserLaunchTypes.MANUAL);
        Main.contestPrefs = new ContestPrefs();
        Main.contestPrefs.setContestName("Connection Cup");
        robot = new DialogRobot(JOptionPane.YES_OPTION, null);
        ViewRobot.openWindow();
        view = MainStartTest.find(Main.mainWindow.getContentPane(), ConnectionView.class);
    }

    /** The stand-in's sample: Sportsman Known rounds 1 and 2, three figures, pilots 101 and 102. */
    @BeforeEach
    void sportsmanContest() {
        // Fresh collections before each test keep one test's imports and deletions out of the
        // next. Local pilot ids 1 and 2 carry the comp ids 101 and 102.
        Main.pilots = new PilotCollection();
        Main.pilots.add(pilot("1", "101", "Ann"));
        Main.pilots.add(pilot("2", "102", "Bob"));
        Main.sequences = new SequenceCollection();
        Sequence known = SaveLoadTest.known(Divisions.SPORTSMAN);
        // The first figure gets a K-factor of 10 and the third figure the HALF scoring rule, so
        // the uploaded sequence carries these settings.
        known.setKFactor(0, 10);
        known.setScoringRule(2, FigureScoringRules.HALF);
        Main.sequences.add(known);
        // Both start empty, so the flightline that Get Data fetches is at index 0.
        Main.flights = new FlightCollection();
        Main.flightlines = new FlightLineCollection();
    }

    @AfterAll
    static void closeWindow() throws Exception {
        robot.close();
        ViewRobot.closeWindow();
    }

    @Test
    void flightLinePrepareRetrieveImportClearAndGenerateResults() throws Exception {
        int port = ServicesTest.freePort();
        // The FlightLine stub serves the rounds sample found under the basedir system property.
        HttpServer flightLine = FlightLineStub.start(port, Paths.get(System.getProperty("basedir"), "stubs", "flightline-rounds.json").toString());
        try {
            connect("Line 1", "http://127.0.0.1:" + port, "Flightline");
            press("Upload Pilots", "Pilots are uploaded.");
            press("Upload Sequences", "Sequences are uploaded.");
            press("Get Data", "This data is from flightline with Id: 1");
            FlightLine fl = Main.flightlines.get(0);
            assertEquals(List.of("Ann", "Bob"), List.of(fl.getPilots().get(0).getFullName(), fl.getPilots().get(1).getFullName()));
            assertEquals(2, fl.getRounds().size());
            // FlightLineOperation reads its rounds through the connection currently selected,
            // which gives the same two rounds.
            assertEquals(2, new FlightLineOperation().getRoundList().size(), "the rounds of the connection in use");

            press("Import Scores", "Sportsman Known round 2 on flightline 1 is known in the comp as round 2");
            assertEquals(6, Main.flights.size());
            // The search arguments are the local pilot id, the type, the round, 1 and the judge;
            // the imported scores are stored under local ids, not the comp ids 101 and 102.
            assertEquals(8.5, Main.flights.search("1", Types.KNOWN, 1, 1, 1).getScoreAsDouble(0));
            assertEquals(8.5, Main.flights.search("2", Types.KNOWN, 1, 1, 2).getScoreAsDouble(2));
            assertEquals(8.0, Main.flights.search("1", Types.KNOWN, 2, 1, 1).getScoreAsDouble(2));

            press("Delete Pilots!", "Pilots are deleted.");
            // This first try logs the two rounds still on the line, and the robot sees a dialog
            // saying they are defined already. Sequences are only deleted at the second try, after
            // Delete Results!.
            press("Delete Sequences!", "Success: 2 rounds.");
            robot.await("There are 2 rounds defined already");
            press("Delete Results!", "Results are deleted.");
            press("Delete Sequences!", "Sequences are deleted.");
            press("Reset Competition!", "Competition is reset.");
            press("Get Data", "This data is from flightline with Id: 1");
            // After the reset, a fresh Get Data brings back neither pilots nor rounds.
            assertEquals(0, Main.flightlines.get(0).getPilots().size() + Main.flightlines.get(0).getRounds().size());
        } finally {
            flightLine.stop(0);
        }

        // Deleting any older report means the read below proves that this run wrote it.
        Files.deleteIfExists(Paths.get(_BaseIO.getReportsDirFilename("results.html")));
        // invokeLater, not invokeAndWait: the click opens the options dialog, and awaitWindow must
        // find that dialog while it is still showing.
        SwingUtilities.invokeLater(ViewRobot.button(view, AbstractButton.class, "Generate Results")::doClick);
        ViewRobot.click(ViewRobot.awaitWindow(ResultsReportOptionsDialog.class), "OK");
        SwingUtilities.invokeAndWait(() -> { }); // the report is written
        String html = Files.readString(Paths.get(_BaseIO.getReportsDirFilename("results.html")));
        assertTrue(html.contains("Ann") && html.contains("Bob"), html);
    }

    @Test
    void notauScoreListsTheCompetitionsAndImportRebuildsAndSavesTheContest() throws Exception {
        // Swapping the programme language from ENG to AUS lets the check below show that the
        // sequence's language comes from the imported programme.
        HttpServer notauScore = notauScoreServing(sample -> sample.replace("\"prglang\": \"ENG\"", "\"prglang\": \"AUS\""));
        try {
            press("Get Data", "Found competition Stand-in Open for IMAC Sportsman");
            assertTrue(log().contains("It has 2 pilots.") && log().contains("It has 2 flights."), log());
            press("Import Scores", "Sequence 10 rounds: [1, 2]");
        } finally {
            notauScore.stop(0);
        }
        // The readers load the data files, so these checks prove that the import saved the contest
        // and did not only change memory.
        PilotCollection pilots = new PilotsReader().read();
        assertEquals(2, pilots.size());
        assertEquals("Becker Anna", pilots.search("101").getName());
        assertEquals("Half Cuban Eight", new SequencesReader().read().get(0).getFigureDescription(0));
        assertEquals("AUS", Main.sequences.get(0).getLanguage(), "the programme's language");
        FlightCollection flights = new FlightsReader().read();
        assertEquals(8.5, flights.search("101", Types.KNOWN, 1, 1, 1).getScoreAsDouble(0));
        assertTrue(flights.search("102", Types.KNOWN, 2, 1, 1).getNotObserved(2), "a missing note is not observed");
        assertTrue(flights.search("102", Types.KNOWN, 2, 1, 2).getBreakFlag(2), "BP is a break");
    }

    @Test
    void notauScoreImportAbortedBeforeGetDataOrOnACompetitionWithoutFlightsChangesNothing() throws Exception {
        // References to the collections from before the test; assertSame at the end shows that
        // neither aborted import replaced them.
        PilotCollection pilots = Main.pilots;
        SequenceCollection sequences = Main.sequences;
        FlightCollection flights = Main.flights;
        // An empty array: the server lists no competitions.
        HttpServer none = notauScoreServing(sample -> "[]");
        try {
            press("Get Data", "Imports disabled, no data.");
            ViewRobot.onEdt(() -> ConnectionView.setButtonsForType(Connections.NOTAUSCORE)); // selected as at a start
            press("Import Scores", "Import is aborted.");
        } finally {
            none.stop(0);
        }
        // A competition with one pilot but no programmes and no flights is appended after the
        // sample's competitions; Get Data still reports the sample's competition, and the import
        // is aborted.
        HttpServer notauScore = notauScoreWith("{\"cmpid\":502,\"typeid\":3,\"catid\":2,"
                + "\"libelle\":\"IMAC Sportsman\",\"pilots\":[{\"pilid\":3,\"cmpid\":502,\"pilbanniere\":103,\"pilnom\":\"Dunn\"}],"
                + "\"programmes\":[],\"flights\":[]}");
        try {
            press("Get Data", "Found competition Stand-in Open for IMAC Sportsman");
            press("Import Scores", "Import is aborted.");
        } finally {
            notauScore.stop(0);
        }
        assertSame(pilots, Main.pilots);
        assertSame(sequences, Main.sequences);
        assertSame(flights, Main.flights);
        assertEquals(List.of("Ann", "Bob"), List.of(pilots.get(0).getName(), pilots.get(1).getName()));
        // An aborted import must leave the default cursor in place, not a busy one.
        assertEquals(Cursor.DEFAULT_CURSOR, Main.mainWindow.getCursor().getType());
    }

    @Test
    void flightLineUploadOfPilotsStopsAndSaysSoAtAPilotIdThatIsNoNumber() throws Exception {
        // The id "A3" is not a number, so the upload of pilots stops at Cy.
        Main.pilots.add(pilot("A3", "103", "Cy"));
        // No server is started on this port; the test only needs the upload to stop at the pilot
        // id.
        connect("Line 1", "http://127.0.0.1:" + ServicesTest.freePort(), "Flightline");
        press("Upload Pilots", "Pilot Cy could not be added");
        assertFalse(log().contains("Pilots are uploaded."), log());
    }

    @Test
    void notauScoreImportStaysOnWhenTheLastCompetitionHasNoDataYet() throws Exception {
        // A competition with only an id, a type and a title, appended as the last one in the list.
        HttpServer notauScore = notauScoreWith("{\"cmpid\":503,\"typeid\":3,\"libelle\":\"IMAC Freestyle\"}");
        try {
            press("Get Data", "for IMAC Freestyle");
            // The import still runs on the sample's sequence and its rounds 1 and 2.
            press("Import Scores", "Sequence 10 rounds: [1, 2]");
        } finally {
            notauScore.stop(0);
        }
    }

    // ---- helpers ----

    static Pilot pilot(String id, String compId, String name) {
        // The pilot keeps the local id and gets the comp id that the stub servers use.
        Pilot p = SaveLoadTest.pilot(id, name, Divisions.SPORTSMAN);
        p.setCompId(compId);
        return p;
    }

    static String log() {
        // The view's only JTextArea, as found by MainStartTest.find, is its log.
        return MainStartTest.find(view, JTextArea.class).getText();
    }

    /** Adds a connection in the connection panel, as new, and saves it; it becomes the one used. */
    static void connect(String name, String url, String type) throws Exception {
        ConnectionPanel panel = MainStartTest.find(view, ConnectionPanel.class);
        // Swing components are changed on the event thread, and the call waits until the fields
        // are filled and the type button is clicked.
        SwingUtilities.invokeAndWait(() -> {
            MainStartTest.find(panel, JComboBox.class).setSelectedIndex(0);
            List<InputField> fields = new ArrayList<>();
            // The InputFields are taken in component order: the first holds the name and the
            // second the URL.
            for (Component c : panel.getComponents()) {
                if (c instanceof InputField) {
                    fields.add((InputField) c);
                }
            }
            fields.get(0).setText(name);
            fields.get(1).setText(url);
            ViewRobot.button(panel, AbstractButton.class, type).doClick();
        });
        ViewRobot.click(panel, "Save Connection");
        // Saving must make this connection the current one; every later button works through it.
        assertEquals(url, Main.connections.getCurrentRecord().getUrl());
    }

    /** Starts the NotauScore stand-in with its sample and this competition after it, and connects to it. */
    static HttpServer notauScoreWith(String competition) throws Exception {
        // The sample's last ']' is cut and put back after the new competition; for example "[A]"
        // becomes "[A," + competition + "]".
        return notauScoreServing(sample -> sample.substring(0, sample.lastIndexOf(']')) + "," + competition + "]");
    }

    /** Starts the NotauScore stand-in with its sample changed by edit, and connects to it. */
    static HttpServer notauScoreServing(UnaryOperator<String> edit) throws Exception {
        String sample = Files.readString(Paths.get(System.getProperty("basedir"), "stubs", "notauscore-competitions.json"));
        // Editing a temporary copy leaves the sample under stubs unchanged for the other tests.
        Path file = Files.createTempFile("notauscore", ".json");
        Files.writeString(file, edit.apply(sample));
        int port = ServicesTest.freePort();
        HttpServer notauScore = NotauScoreStub.start(port, file.toString());
        connect("Notau", "http://127.0.0.1:" + port, "NotauScore");
        return notauScore;
    }

    /** Presses a button of the view (the robot says yes to its questions) and checks its log. */
    static void press(String button, String logged) throws Exception {
        ViewRobot.click(view, button);
        // The failure message carries the button and the whole log.
        assertTrue(log().contains(logged), button + ": " + log());
    }
}
