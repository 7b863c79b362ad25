/*
 * Opens the main window once, with a Sportsman Known and the pilots Ann and Bob, then drives the
 * Flight view with java.awt.Robot clicks and key presses while a DialogRobot answers the dialogs.
 * Before the window opens, Bob's flight is written with FlightsWriter and moved to bob.dat, so
 * that a later import reads a file the program wrote itself, and Main.flights starts empty. cell
 * maps a figure row and a flight column to a grid field by the data-entry column count. The first
 * test runs its steps in order, each building on the flights left by the one before.
 */
package score.view.flight;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Point;
import java.awt.Robot;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import score.DialogRobot;
import score.Main;
import score.MainStartTest;
import score.ViewRobot;
import score.core.AppPrefs;
import score.core.ContestPrefs;
import score.core.Flight;
import score.core.FlightCollection;
import score.core.PilotCollection;
import score.core.Sequence;
import score.core.SequenceCollection;
import score.enums.Divisions;
import score.enums.Types;
import score.io.FlightsReader;
import score.io.FlightsWriter;
import score.io.SaveLoadTest;
import score.io._BaseIO;
import score.reports.ReportsTest;
import score.ui.InputField;
import score.ui.MainWindow;
import score.ui.RangePanel;
import score.view.pilot.PilotListAndSearchPanel;

/**
 * Enter Flight Scores as a user does it, with the mouse and keyboard on the main window's tab, and
 * File > All Flights Inventory. The Sportsman Known has three figures: K=1 and K=12 in half points,
 * K=7 in whole points.
 */
public class FlightViewTest {

    /**
     * Set with an answer before each click that opens a dialog, and closed after all tests.
     */
    static DialogRobot dialogs;
    /**
     * Real mouse and key events, so the window must be showing on screen.
     */
    static Robot robot;
    static FlightView view;
    static File bobsFlights;

    @BeforeAll
    static void openContest() throws Exception {
        Main.appPrefs = new AppPrefs();
        Main.appPrefs.setFirstTime(false);
        Main.appPrefs.setCurrentContestSlug("flightviewtest");
        // With auto point on, typing 85 is read as 8.5, which has the scaled score 85.
        Main.appPrefs.setAutoPoint(true);
        Main.contestPrefs = new ContestPrefs();
        // Break penalties make the flight score differ from the K-factored total; flight comments
        // enable the comment steps.
        Main.contestPrefs.setApplyBreakPenalties(true);
        Main.contestPrefs.setAllowFlightComments(true);
        Main.sequences = new SequenceCollection();
        Sequence known = SaveLoadTest.known(Divisions.SPORTSMAN);
        known.setKFactor(0, 1);
        Main.sequences.add(known);
        Main.pilots = new PilotCollection();
        Main.pilots.add(SaveLoadTest.pilot("1", "Ann", Divisions.SPORTSMAN));
        Main.pilots.add(SaveLoadTest.pilot("2", "Bob", Divisions.SPORTSMAN));

        // Bob's flight comes from a file of flights written by the program
        Main.flights = new FlightCollection();
        // Pilot 2, Known, round 1, judge 1, with 7 on the second figure, which the import check
        // later reads as the scaled score 70.
        Flight bob = SaveLoadTest.flight("2", Types.KNOWN, 1, 1, 1);
        bob.setScore(1, "7");
        Main.flights.add(bob);
        Files.createDirectories(Paths.get(_BaseIO.getDataDir()));
        new FlightsWriter().write(Main.flights);
        bobsFlights = new File(_BaseIO.getDataDir(), "bob.dat");
        // The written flights file is moved to bob.dat, and the collection is emptied next, so
        // Bob's flight only returns through Import from File.
        Files.move(Paths.get(_BaseIO.getDataDirFilename("flights")), bobsFlights.toPath(),
                StandardCopyOption.REPLACE_EXISTING);
        Main.flights = new FlightCollection();

        dialogs = new DialogRobot();
        robot = new Robot();
        // 20 ms between robot events gives the window time to react to each key and click.
        robot.setAutoDelay(20);
        ViewRobot.openWindow();
        view = MainStartTest.find(MainWindow.singleton.getContentPane(), FlightView.class);
    }

    @AfterAll
    static void closeWindow() throws Exception {
        dialogs.close();
        ViewRobot.closeWindow();
    }

    /** The score cell of a figure (row) in a flight column, as laid out on the grid. */
    static InputField cell(int row, int col) {
        List<InputField> cells = new ArrayList<>();
        for (InputField f : ViewRobot.all(view, InputField.class)) {
            // Fields inside the pilot search panel are left out, so only the score grid remains,
            // in row-major order. For example, with 9 columns, cell(2, 1) is the field at index 2
            // * 9 + 1 = 19.
            if (!SwingUtilities.isDescendingFrom(f, MainStartTest.find(view, PilotListAndSearchPanel.class))) {
                cells.add(f);
            }
        }
        return cells.get(row * Main.appPrefs.getDataEntryColCount() + col);
    }

    static void clickOn(Component c) {
        Point p = c.getLocationOnScreen();
        // The click lands at the centre of the component, which must be showing for
        // getLocationOnScreen to work.
        robot.mouseMove(p.x + c.getWidth() / 2, p.y + c.getHeight() / 2);
        robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
        robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
        robot.waitForIdle();
    }

    /** Types keys as a user would; '\n' is the Enter key. */
    static void type(String keys) {
        for (char ch : keys.toCharArray()) {
            // Enter and the period have fixed key codes; every other character, such as the
            // letters b and n, gets its extended key code.
            int code = ch == '\n' ? KeyEvent.VK_ENTER : ch == '.' ? KeyEvent.VK_PERIOD : KeyEvent.getExtendedKeyCodeForChar(ch);
            robot.keyPress(code);
            robot.keyRelease(code);
        }
        robot.waitForIdle();
    }

    static List<String> visibleLabels() {
        List<String> texts = new ArrayList<>();
        for (JLabel l : ViewRobot.all(view, JLabel.class)) {
            // Only labels that are showing count, so labels on hidden panels stay out of the
            // totals check.
            if (l.isShowing()) {
                texts.add(l.getText());
            }
        }
        return texts;
    }

    static Flight ann(int round, int judge) {
        return Main.flights.search("1", Types.KNOWN, round, 1, judge);
    }

    @Test
    void scoresAreTypedTotalledCommentedDeletedAndImported() throws Exception {
        JList<?> pilots = MainStartTest.find(view, JList.class);
        SwingUtilities.invokeAndWait(() -> pilots.setSelectedIndex(0));
        // An empty invokeAndWait lets the selection's events run before the current pilot is
        // checked.
        SwingUtilities.invokeAndWait(() -> { });
        assertEquals("Ann", Main.pilots.getCurrentRecord().getName());

        // Create/Edit Flight...: judges 1-2, rounds 1-2
        SwingUtilities.invokeLater(ViewRobot.button(view, AbstractButton.class, "Create/Edit Flight")::doClick);
        CreateFlightDialog create = ViewRobot.awaitWindow(CreateFlightDialog.class);
        // Both ranges end at 2, giving judges 1 to 2 and rounds 1 to 2: 2 × 2 = 4 flights for Ann.
        SwingUtilities.invokeAndWait(() -> ViewRobot.all(create, RangePanel.class).forEach(r -> r.setMax(2)));
        ViewRobot.click(create, "OK");
        ViewRobot.await("four flights", () -> Main.flights.countForPilotAndType("1", Types.KNOWN) == 4);
        SwingUtilities.invokeAndWait(() -> { });
        assertNotNull(ann(2, 2));

        // Round 1: 8.5; 85 with the auto decimal point; 9 with a break (B)
        clickOn(cell(0, 0));
        // Each Enter moves down the round 1 column: 8.5 goes to figure 0, 85 becomes 8.5 on figure
        // 1, and 9b becomes 9.0 with a break on figure 2.
        type("8.5\n85\n9b\n");
        Flight r1 = ann(1, 1);
        assertEquals(85, r1.getScaledScore(0));
        assertEquals(85, r1.getScaledScore(1));
        assertEquals(90, r1.getScaledScore(2));
        assertTrue(r1.getBreakFlag(2));
        assertEquals("9.0 B", cell(2, 0).getText());
        // Worked: 8.5 + 8.5 + 9.0 = 26.0. With K=1, 12 and 7: 8.5 + 102 + 63 = 173.5. The flight
        // score is 20 lower, with break penalties on and a break on figure 2.
        assertTrue(visibleLabels().containsAll(List.of("26.0", "173.5", "153.5")), "simple, K-factored and flight score: " + visibleLabels());

        // Create/Edit Flight... again over the same flights adds none and keeps round 2 in column 2
        SwingUtilities.invokeLater(ViewRobot.button(view, AbstractButton.class, "Create/Edit Flight")::doClick);
        CreateFlightDialog again = ViewRobot.awaitWindow(CreateFlightDialog.class);
        // The minimum is set as well, so the ranges are exactly 1 to 2 and match the flights that
        // already exist.
        SwingUtilities.invokeAndWait(() -> ViewRobot.all(again, RangePanel.class).forEach(r -> { r.setMin(1); r.setMax(2); }));
        ViewRobot.click(again, "OK");
        SwingUtilities.invokeAndWait(() -> { });
        assertEquals(4, Main.flights.countForPilotAndType("1", Types.KNOWN));
        assertEquals("", cell(0, 1).getText(), "round 2 has no scores yet");

        // Round 2: 8.3 is refused (half points), 10, 85 refused (whole points), then N: not observed
        clickOn(cell(0, 1));
        // 8.3 is no half point, so it is not stored and the cell's tooltip explains why.
        type("8.3\n");
        Flight r2 = ann(2, 1);
        assertFalse(r2.getFigureIsExplicitlySet(0));
        assertTrue(cell(0, 1).getToolTipText().contains("half points"), cell(0, 1).getToolTipText());
        // 10 is stored as 100 on figure 1; 85, read as 8.5, is refused on figure 2, which needs a
        // whole number.
        type("10\n85\n");
        assertEquals(100, r2.getScaledScore(1));
        assertFalse(r2.getFigureIsExplicitlySet(2));
        assertTrue(cell(2, 1).getToolTipText().contains("whole number"), cell(2, 1).getToolTipText());
        type("7n\n");
        assertTrue(r2.getNotObserved(0));
        // Judge 2 gives 6 on the same figure, which is what judge 1's unobserved figure takes.
        // Worked: 6 × 1 + 10 × 12 = 126, and the unset figure 2 adds nothing.
        ann(2, 2).setScore(0, "6");
        assertEquals(6 + 120, r2.getKFactoredSum(), 0.001, "a figure not observed takes the other judges' score");

        // comments on a figure and on the flight
        List<AbstractButton> comments = new ArrayList<>();
        for (AbstractButton b : ViewRobot.all(view, AbstractButton.class)) {
            if (b.getText().equals("Comment...")) {
                comments.add(b);                  // the flight's button comes first, then the figure's
            }
        }
        // The answer is set before the click, because the button opens a dialog that reads it.
        dialogs.setAnswer(JOptionPane.OK_OPTION, "low entry");
        // Selecting a cell of round 1 first makes the figure's Comment... apply to figure 1 of
        // that flight.
        clickOn(cell(1, 0));
        clickOn(comments.get(1));
        ViewRobot.await("figure comment", () -> "low entry".equals(r1.getComment(1)));
        dialogs.setAnswer(JOptionPane.OK_OPTION, "windy");
        clickOn(cell(1, 0));
        clickOn(comments.get(0));
        ViewRobot.await("flight comment", () -> "windy".equals(r1.getComment()));

        // Delete Selected Flight: round 2 has points, so it asks first
        dialogs.setAnswer(JOptionPane.YES_OPTION, null);
        // Selecting a cell in column 1 picks round 2, judge 1 as the flight to delete.
        clickOn(cell(1, 1));
        clickOn(ViewRobot.button(view, AbstractButton.class, "Delete Selected Flight"));
        ViewRobot.await("round 2 deleted", () -> ann(2, 1) == null);
        // The confirmation names the round, and the robot's YES answer lets the deletion go ahead.
        assertTrue(dialogs.await("Permanently delete this flight record?").contains("Round=2"));

        // Import from File: Bob's flight
        dialogs.setAnswer(JOptionPane.OK_OPTION, null);
        ViewRobot.importFrom(view, bobsFlights, dialogs, "Imported 1 flight record.");
        assertEquals(70, Main.flights.search("2", Types.KNOWN, 1, 1, 1).getScaledScore(1));
        // Ann keeps 3 of her 4 flights after round 2, judge 1 was deleted.
        assertEquals(3, Main.flights.countForPilotAndType("1", Types.KNOWN));

        // File > Exit after the refused scores writes the data as Save Data Files does
        File saved = new File(_BaseIO.getDataDirFilename("flights"));
        // Deleting the file first proves that the quit wrote it.
        Files.deleteIfExists(saved.toPath());
        assertTrue(Main.prequit());
        assertTrue(saved.isFile(), "Exit saved the flights");
        // Read back from disk, the value 85 shows that the refused entries did not change figure 1
        // of round 1.
        assertEquals(85, new FlightsReader().read().search("1", Types.KNOWN, 1, 1, 1).getScaledScore(1));
    }

    @Test
    void figureCountOutOfRangeKeepsTheColumnPreference() throws Exception {
        // 25 figures is out of range; the new view still builds 20 figure rows, and the column
        // preference stays 9.
        Main.appPrefs.setMaxFiguresPerSequence(25);
        try {
            FlightView[] big = new FlightView[1];
            // A one-element array carries the view out of the lambda run on the event thread.
            ViewRobot.onEdt(() -> big[0] = new FlightView());
            assertEquals(9, Main.appPrefs.getDataEntryColCount());
            assertEquals((20 + 1) * 9, ViewRobot.all(big[0], InputField.class).size() - 1, "20 figure rows and the time row, 9 columns");
        } finally {
            Main.appPrefs.setMaxFiguresPerSequence(12);
            Main.appPrefs.setDataEntryColCount(9);
            ViewRobot.onEdt(FlightView::new);     // the sizes are shared by every flight view
        }
    }

    @Test
    void allFlightsInventoryListsEveryFlight() throws Exception {
        // Bob's round 3 with 9 on the first figure; the table should show it.
        Flight f = SaveLoadTest.flight("2", Types.KNOWN, 3, 1, 1);
        f.setScore(0, "9");
        Main.flights.add(f);

        ReportsTest.menu("All Flights Inventory (diagnostic)...");
        FlightListDialog inventory = ViewRobot.awaitWindow(FlightListDialog.class);
        JTable table = MainStartTest.find(inventory.getContentPane(), JTable.class);
        assertEquals(Main.flights.size(), table.getRowCount());
        boolean listed = false;
        for (int row = 0; row < table.getRowCount(); row++) {
            // Column 1 holds the name, column 3 the round and column 8 the score, as this check
            // reads them.
            listed |= "Bob".equals(table.getValueAt(row, 1)) && Integer.valueOf(3).equals(table.getValueAt(row, 3))
                    && Double.valueOf(9.0).equals(table.getValueAt(row, 8));
        }
        assertTrue(listed, "Bob's round 3 with its score");
        ViewRobot.click(inventory, "Close");
        // Close must hide the dialog.
        assertFalse(inventory.isShowing());
    }
}
