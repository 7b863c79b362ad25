/*
 * Drives Main's startup. The first-run test deletes the preference and running-marker files and
 * runs Main.main on a thread of its own. A DialogRobot answers the welcome and help messages, and
 * the test disposes the preferences dialog. The later-run test saves a small contest, empties the
 * collections, reloads them and builds the window. The last test captures the notauscore tool's
 * standard output. find and tabTitles read the built window's tab strip, and closeWindow disposes
 * the window after each test.
 */
package score;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import score.core.AppPrefs;
import score.core.FlightCollection;
import score.core.PilotCollection;
import score.core.SequenceCollection;
import score.enums.Divisions;
import score.io.SaveLoadTest;
import score.ui.MainWindow;
import score.ui.prefs.PrefDialog;

/** Starting the program: the first run's welcome, preferences and help; a later run's window. */
public class MainStartTest {

    /**
     * Depth-first over the component tree: each child is tested before its descendants, and the
     * first match is returned. Returns null when nothing matches.
     */
    public static <T extends Component> T find(Container c, Class<T> type) {
        for (Component child : c.getComponents()) {
            if (type.isInstance(child)) {
                return type.cast(child);
            }
            if (child instanceof Container) {
                T found = find((Container) child, type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Titles of the first JTabbedPane in tab order, then one extra entry "selected:" plus the
     * selected tab's title. For example, three tabs with the first one selected end in
     * "selected:Set Up Sequences".
     */
    static List<String> tabTitles(MainWindow w) {
        JTabbedPane tabs = find(w.getContentPane(), JTabbedPane.class);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < tabs.getTabCount(); i++) {
            titles.add(tabs.getTitleAt(i));
        }
        titles.add("selected:" + tabs.getTitleAt(tabs.getSelectedIndex()));
        return titles;
    }

    /**
     * Disposes the window and clears the singleton, so the next test builds and inspects a window
     * of its own.
     */
    @AfterEach
    void closeWindow() throws Exception {
        ViewRobot.closeWindow();
    }

    @Test
    void firstRunWelcomesShowsPreferencesAndHelpThenOpensTheWindow() throws Exception {
        new File(Main.getStartupPath(), "app_prefs.dat").delete();
        // The test later asserts that this file exists, so it must be gone before start for the
        // check to prove that startup wrote it.
        new File(Main.getStartupPath(), "score-is-running.info").delete();
        Main.pilots = new PilotCollection();
        Main.sequences = new SequenceCollection();
        try (DialogRobot robot = new DialogRobot()) {
            // Main.main runs off the test thread because its dialogs block. The test thread
            // meanwhile waits on the robot and the preferences window.
            Thread start = new Thread(() -> Main.main(new String[0]));
            start.start();
            robot.await("Welcome to Score!");
            PrefDialog prefs = ViewRobot.awaitWindow(PrefDialog.class);
            // PrefDialog holds no JOptionPane, so the robot leaves it alone; the test disposes it
            // on the event thread.
            SwingUtilities.invokeAndWait(prefs::dispose);
            robot.await("help");
            // Waits at most twenty seconds; if startup has not finished by then, the assertions
            // below fail.
            start.join(20000);
        }
        assertNotNull(Main.mainWindow);
        assertSame(MainWindow.singleton, Main.mainWindow);
        assertTrue(new File(Main.getStartupPath(), "score-is-running.info").exists());
        assertEquals(List.of("Set Up Sequences", "Set Up Pilots", "Enter Flight Scores", "selected:Set Up Sequences"),
                tabTitles(Main.mainWindow));
    }

    @Test
    void laterRunWithServicesOpensOnFlightScores() throws Exception {
        Main.appPrefs = new AppPrefs();
        Main.appPrefs.setFirstTime(false);
        Main.appPrefs.setCurrentContestSlug("laterrun");
        Main.appPrefs.setLoadServicesTab(true);
        Main.pilots = new PilotCollection();
        Main.pilots.add(SaveLoadTest.pilot("5", "Dee", Divisions.BASIC));
        Main.sequences = new SequenceCollection();
        Main.sequences.add(SaveLoadTest.known(Divisions.BASIC));
        Main.flights = new FlightCollection();
        // After saving, the collections are replaced with empty ones so that only loadAll can
        // bring Dee back, as the assertion on pilot "5" checks.
        Main.saveAll();
        Main.pilots = new PilotCollection();
        Main.sequences = new SequenceCollection();

        Main.loadAll();
        ViewRobot.openWindow();
        assertEquals("Dee", Main.pilots.search("5").getName());
        // With the services tab turned on, the window gains the Connections and Services tabs and
        // opens on Enter Flight Scores.
        assertEquals(List.of("Set Up Sequences", "Set Up Pilots", "Connections", "Enter Flight Scores", "Services",
                "selected:Enter Flight Scores"), tabTitles(Main.mainWindow));
        assertTrue(Main.mainWindow.getTitle().contains("laterrun"), Main.mainWindow.getTitle());
    }

    @Test
    void notauScoreToolPrintsItsBanner() {
        PrintStream out = System.out;
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        System.setOut(new PrintStream(buffer));
        try {
            // Standard output is redirected for this call only and restored in finally even if
            // main throws.
            sputnik.notauscore.Main.main(new String[0]);
        } finally {
            System.setOut(out);
        }
        String banner = buffer.toString();
        assertTrue(banner.contains("Version " + sputnik.notauscore.Main.VERSION), banner);
        // VERSION must not be the text "Unknown" and GIT_COMMIT_ID_SHORT must hold at least seven
        // characters; the banner is the failure message.
        assertTrue(!"Unknown".equals(sputnik.notauscore.Main.VERSION) && sputnik.notauscore.Main.GIT_COMMIT_ID_SHORT.length() >= 7, banner);
    }
}
