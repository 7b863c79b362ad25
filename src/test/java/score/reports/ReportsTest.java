/*
 * Drives the main window's Reports and Help menus end to end and checks the files each job writes.
 * openContest builds a small scored contest in Main's static collections and saves it. It then
 * points the browser preference at a shell script that appends each path it is given to
 * browser.log, and opens the window. Each test picks a menu item without blocking, waits until the
 * script has logged the expected file, then reads the report from the reports directory.
 * awaitOpened deletes the log after each match, so each wait sees only requests made since the
 * previous one.
 */
package score.reports;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static score.ViewRobot.await;
import static score.ViewRobot.awaitWindow;
import static score.ViewRobot.button;
import static score.ViewRobot.click;
import static score.ViewRobot.menuItem;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.zip.ZipFile;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.apache.commons.io.FileUtils;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import score.DialogRobot;
import score.MainStartTest;
import score.Main;
import score.ViewRobot;
import score.core.AppPrefs;
import score.core.ContestPrefs;
import score.core.Flight;
import score.core.FlightCollection;
import score.core.Pilot;
import score.core.PilotCollection;
import score.core.SequenceCollection;
import score.enums.BrowserLaunchTypes;
import score.enums.Divisions;
import score.enums.Types;
import score.io.SaveLoadTest;
import score.io._BaseIO;
import score.ui.MainWindow;

/**
 * The Reports menu, Export All Reports to ZIP and the Help menu, chosen from the main window's menu
 * bar with the browser set to EXPLICIT: a stand-in script that records the file it is asked to show.
 *
 * <pre>
 * Sportsman, one judge, Known rounds 1-4 (figures K=12 and K=7, a flight earns at most 190):
 *   Ann 10,10 every round (190 = 1000 each);  Bob and Cid 9,9 8,8 7,7 6,6 (900 800 700 [600]).
 *   Eve flies round 1 only: 5,5 (500).
 * Knowns drop one after three, so Ann 3000 (1st, 250 + 3 x 5 bonus points), Bob and Cid 2400 (tie).
 * Advanced: Dan flies one Known: 9 and 8 with a break, simple sum 17, K-factored 164, penalty 70, 94.
 * </pre>
 */
public class ReportsTest {

    /**
     * Shared by every test: exportAllReportsToZip and helpFullTextAndAbout wait on its messages,
     * and closeWindow closes it.
     */
    static DialogRobot robot;
    /**
     * Written only by the browser script; awaitOpened polls this file and then deletes it.
     */
    static Path browserLog;

    /**
     * Runs once, so every test sees the same contest, preferences and open window.
     */
    @BeforeAll
    static void openContest() throws Exception {
        // Everything the tests create or read lives under the program's startup path: the log, the
        // script, reports, published and docs/help.html.
        Path root = Paths.get(Main.getStartupPath());
        browserLog = root.resolve("browser.log");
        // Earlier logs, reports and published copies are removed so files from a previous run
        // cannot satisfy a wait or an assertion.
        Files.deleteIfExists(browserLog);
        FileUtils.deleteDirectory(root.resolve("reports/reportstest").toFile());
        FileUtils.deleteDirectory(root.resolve("published").toFile());
        // The script's one command appends its first argument to browserLog. The log path is
        // written into the script text here, so it keeps logging to this exact file.
        Path browser = root.resolve("browser-standin.sh");
        Files.writeString(browser, "#!/bin/sh\n# Stand-in for a web browser: records the file it is asked to show.\n"
                + "echo \"$1\" >> \"" + browserLog + "\"\n");
        // The program launches this file as the browser program (see the program name set below),
        // so it must be executable.
        browser.toFile().setExecutable(true);
        // helpFullTextAndAbout expects the help page under the startup path; it is copied from the
        // project's docs folder only when it is absent.
        Path help = root.resolve("docs/help.html");
        if (!Files.exists(help)) {
            Files.createDirectories(help.getParent());
            Files.copy(Paths.get(System.getProperty("basedir"), "docs", "help.html"), help);
        }

        // Fresh preference objects replace Main's static ones before the window opens, so the
        // window is built from these settings.
        Main.appPrefs = new AppPrefs();
        Main.appPrefs.setFirstTime(false);
        Main.appPrefs.setCurrentContestSlug("reportstest");
        // With the EXPLICIT launch type and the script as program name, every report the program
        // opens is recorded in browserLog instead of being shown.
        Main.appPrefs.setBrowserLaunchType(BrowserLaunchTypes.EXPLICIT);
        Main.appPrefs.setBrowserProgramName(browser.toString());
        Main.contestPrefs = new ContestPrefs();
        Main.contestPrefs.setContestName("Test Cup");
        // Points, bonus points and break penalties are enabled; the 265 points in the results test
        // and the 70 penalty in the pilot detail test depend on them.
        Main.contestPrefs.setPointsEnabled(true);
        Main.contestPrefs.setBonusPointsEnabled(true);
        Main.contestPrefs.setApplyBreakPenalties(true);
        Main.sequences = new SequenceCollection();
        Main.sequences.add(SaveLoadTest.known(Divisions.SPORTSMAN));
        Main.sequences.add(SaveLoadTest.known(Divisions.ADVANCED));
        Main.pilots = new PilotCollection();
        Main.flights = new FlightCollection();
        pilot("1", "Ann", Divisions.SPORTSMAN, "10", "10", "10", "10", "10", "10", "10", "10");
        pilot("2", "Bob", Divisions.SPORTSMAN, "9", "9", "8", "8", "7", "7", "6", "6");
        pilot("3", "Cid", Divisions.SPORTSMAN, "9", "9", "8", "8", "7", "7", "6", "6");
        pilot("4", "Dan", Divisions.ADVANCED, "9", "8");
        pilot("5", "Eve", Divisions.SPORTSMAN, "5", "5");
        // Flags a break on the figure index that pilot() filled with Dan's second score, the 8.
        // The pilot report must mark that 8 with [br] and charge a penalty.
        Main.flights.search("4", Types.KNOWN, 1, 1, 1).setBreakFlag(2, true);
        // Writes the contest to disk before the window opens; the zip test later expects
        // data/flights.dat among the saved files.
        Main.saveAll();

        robot = new DialogRobot();
        ViewRobot.openWindow();
    }

    /** A pilot with one judge's Known flights, two figure scores per round. */
    static void pilot(String id, String name, Divisions division, String... scores) {
        // Arguments after the division are figure scores taken in pairs, one pair per round; an
        // odd count would make scores[i + 1] run past the end of the array.
        Pilot p = SaveLoadTest.pilot(id, name, division);
        // Channels alternate by id parity: 1 % 2 + 10 = 11 and 2 % 2 + 10 = 10. Ann, Cid and Eve
        // share 11 and Bob and Dan share 10, which the frequency report test checks.
        p.setChannel(Integer.parseInt(id) % 2 + 10);
        Main.pilots.add(p);
        for (int i = 0; i < scores.length; i += 2) {
            // i / 2 + 1 turns pair 0, 1, 2, 3 into rounds 1 to 4; each flight uses sequence 1 and
            // judge 1.
            Flight f = SaveLoadTest.flight(id, Types.KNOWN, i / 2 + 1, 1, 1);
            f.setScore(1, scores[i]);
            f.setScore(2, scores[i + 1]);
            Main.flights.add(f);
        }
    }

    @AfterAll
    static void closeWindow() throws Exception {
        // The robot is closed before the window.
        robot.close();
        ViewRobot.closeWindow();
    }

    // ---- helpers, also used by score.view.flight.FlightViewTest ----

    /** Chooses a menu item of the main window as a user would; the test goes on while it runs. */
    public static void menu(String label) {
        // invokeLater keeps the test thread free. Many of these items open a modal dialog, and
        // invokeAndWait would not return until that dialog closed.
        SwingUtilities.invokeLater(menuItem(MainWindow.singleton, label)::doClick);
    }

    static String report(String name) throws Exception {
        // Names are given without the report_ prefix; the results test shows that the file read
        // for results.html is the one published as report_results.html.
        return Files.readString(Paths.get(_BaseIO.getReportsDirFilename(name)));
    }

    /** Waits until the browser stand-in was asked to show this file, then forgets what it showed. */
    static void awaitOpened(String file) throws Exception {
        // Read errors, for example while the log is absent or being written, count as not yet
        // opened. contains lets a bare file name match the full path the script records.
        await(file + " opened", () -> {
            try {
                return Files.exists(browserLog) && Files.readString(browserLog).contains(file);
            } catch (Exception e) {
                return false;
            }
        });
        // The shell's append creates the log again on the next request, so the following wait sees
        // only new entries.
        Files.delete(browserLog);
    }

    // ---- the jobs ----

    @Test
    void resultsAreRankedTiedDroppedPointedNestedPublishedAndOpened() throws Exception {
        Path published = Paths.get(Main.getStartupPath(), "published");
        menu("Results...");
        // Waits until the options dialog opened by the menu item is showing.
        ResultsReportOptionsDialog dlg = awaitWindow(ResultsReportOptionsDialog.class);
        SwingUtilities.invokeAndWait(() -> {
            // The contest has only Known sequences, so the Unknown type is switched off.
            dlg.typePanel.setSelected(Types.UNKNOWN, false);
            // The text typed here appears in the page title ("Contest Results - Final") and in the
            // mobile index title.
            MainStartTest.find(dlg.miscPanel, JTextComponent.class).setText("Final");
            MainStartTest.find(dlg.publishPanel, JTextComponent.class).setText(published.toString());
            // doClick toggles, so each box is clicked only when it is still off; clicking an
            // already selected box would turn it off.
            if (!button(dlg, AbstractButton.class, "Mobile HTML").isSelected()) {
                button(dlg, AbstractButton.class, "Mobile HTML").doClick();
            }
            if (!button(dlg, AbstractButton.class, "Copy the reports").isSelected()) {
                button(dlg, AbstractButton.class, "Copy the reports").doClick();
            }
        });
        click(dlg, "OK");
        // The results job ends by asking the browser to show the results page.
        awaitOpened("report_results.html");

        String html = report("results.html");
        assertTrue(html.contains("Contest Results - Final"), "title with the message");
        // indexOf gives -1 for a missing link. The checks that follow require all three rows in
        // the order Ann, Bob, Cid, and the substrings between these positions isolate each pilot's
        // row.
        int ann = html.indexOf("report_pilot_1.html\">Ann</a>");
        int bob = html.indexOf("report_pilot_2.html\">Bob</a>");
        int cid = html.indexOf("report_pilot_3.html\">Cid</a>");
        assertTrue(ann > 0 && ann < bob && bob < cid, "Ann, then Bob and Cid, with links to their pages");
        // Splitting on the tie marker gives one more piece than there are markers, so exactly two
        // rows must read 2 (tie).
        assertEquals(2, html.split(">2 \\(tie\\)<").length - 1, "Bob and Cid tie for 2nd");
        assertTrue(html.substring(ann, bob).contains("<b>3,000.0</b>"), "Ann's final score");
        assertTrue(html.substring(bob, cid).contains("<b>2,400.0</b>") && html.substring(bob, cid).contains("<strike>600.0</strike>"),
                "Bob's scaled rounds 900 800 700, the 600 dropped");
        // Ann places first and beats three Sportsman pilots (Bob, Cid and Eve), so 250 + 3 × 5 =
        // 265.
        assertTrue(html.substring(ann, bob).contains(">265<"), "1st place 250 + 3 beaten x 5");
        assertTrue(html.contains("<font color=\"red\"><a href=\"report_pilot_5.html\">missing flight score(s)</a></td>"),
                "Eve's missing rounds link to her page");
        assertTrue(html.contains("<h3>Advanced</h3>"));

        String csv = report("results.csv");
        // Bob's CSV row holds his rank, an empty field, the final 2400.0, the three counted rounds
        // and then the thrown 600.0.
        assertTrue(csv.contains("\"2\",\"Bob\",\"2\",\"\",2400.0,900.0,800.0,700.0,\"thrown=600.0\""), csv);
        assertTrue(report("results3.xml").contains("<row rank=\"2\" index=\"3\">"));
        assertTrue(report("results.xml").startsWith("<?xml") && report("results.xml").contains("<event evtname=\"Test Cup\""));
        // A page is written for every pilot, including Dan in the other class and Eve with missing
        // rounds.
        for (String id : List.of("1", "2", "3", "4", "5")) {
            assertTrue(new File(_BaseIO.getReportsDirFilename("pilot_" + id + ".html")).exists(), "nested page " + id);
        }
        // index.html and scorelib.js are written because Mobile HTML was selected.
        String mobile = Files.readString(Paths.get(_BaseIO.getReportsDir(), "index.html"));
        assertTrue(mobile.contains("report_pilot_2.html") && mobile.contains("Test Cup - Final"), mobile);
        assertTrue(Files.exists(Paths.get(_BaseIO.getReportsDir(), "scorelib.js")));
        // Copy the reports puts a byte-identical results page into the publish folder typed above.
        assertEquals(html, Files.readString(published.resolve("report_results.html")));
        assertTrue(Files.exists(published.resolve("index.html")));
    }

    @Test
    void pilotDetailShowsTheTotalsOfOneFlight() throws Exception {
        // Turned on so the job also writes pilot_4.xml; it is set back to false at the end of the
        // test.
        Main.appPrefs.setLegacyXML(true);
        menu("Pilot Detail...");
        PilotReportOptionsDialog dlg = awaitWindow(PilotReportOptionsDialog.class);
        // The dialog's first combo box picks the pilot; pilot 4 is Dan, who flew one Known round
        // with a break.
        SwingUtilities.invokeAndWait(() -> MainStartTest.find(dlg.getContentPane(), JComboBox.class)
                .setSelectedItem(Main.pilots.search("4")));
        click(dlg, "OK");
        awaitOpened("report_pilot_4.html");

        // Header cell attributes are stripped so each label and value pair can be matched as plain
        // text.
        String html = report("pilot_4.html").replaceAll("<th[^>]*>", "<th>");
        assertTrue(html.contains("Dan / AMA #4 / Advanced"), html);
        assertTrue(html.contains("<b>8.0</b> <sup>[br]</sup>"), "the break is marked");
        // Simple sum 9 + 8 = 17. K-factored 9 × 12 + 8 × 7 = 108 + 56 = 164. The score is 164 − 70
        // = 94.
        assertTrue(html.contains("<th>Simple Sum:</th>\n<th>17</th>"), html);
        assertTrue(html.contains("<th>K-Factored Sum:</th>\n<th><b>164</b></th>"), html);
        assertTrue(html.contains("<th>Penalty:</th>\n<th><b>70</b></th>"), html);
        assertTrue(html.contains("<th>Flight Score:</th>\n<th><b>94</b></th>"), html);
        String xml = report("pilot_4.xml");
        // The broken figure is written with its K-factor of 7, a true break flag and its score of
        // 8.0.
        assertTrue(xml.contains("<score figure_number=\"3\" description=\"\" k_factor=\"7\" break_flag=\"true\">8.0</score>"), xml);
        Main.appPrefs.setLegacyXML(false);
    }

    @Test
    void frequencyStoryAndForm11AreWrittenAndOpened() throws Exception {
        menu("Frequency Usage");
        awaitOpened("report_frequency.html");
        String freq = report("frequency.html");
        // The pilots are grouped by the channels pilot() gave them: 11 for odd ids and 10 for even
        // ids.
        assertTrue(freq.contains("Ann (Sportsman), Cid (Sportsman)") && freq.contains("Bob (Sportsman), Dan (Advanced)"), freq);

        menu("StoryWriter");
        awaitOpened("report_story.html");
        assertTrue(report("story.html").contains("Ann won the Sportsman class"));

        menu("AMA Form 11");
        awaitOpened("report_form11.html");
        String form11 = report("form11.html");
        // The form refers to the logo by a relative name, so the image must be copied beside the
        // report and not be empty.
        assertTrue(form11.contains("FORM 11") && form11.contains("Cid") && form11.contains("src=\"amalogo.jpg\""));
        assertTrue(Files.size(Paths.get(_BaseIO.getReportsDir(), "amalogo.jpg")) > 0);
    }

    @Test
    void exportAllReportsToZip() throws Exception {
        // A report is written first, so the reports directory holds report_frequency.html whatever
        // order the tests run in.
        menu("Frequency Usage");
        awaitOpened("report_frequency.html");
        File zip = new File(_BaseIO.getReportsDir(), "allreports.zip");
        // A zip left from an earlier run is removed so that ZipFile opens the newly written one.
        zip.delete();
        menu("Export All Reports to ZIP File");
        // Export confirms with a message, which the shared robot waits for.
        robot.await("ZIP file successfully created");
        try (ZipFile z = new ZipFile(zip)) {
            assertNotNull(z.getEntry("report_frequency.html"));
            // The zip holds the contest data files along with the reports.
            assertNotNull(z.getEntry("data/flights.dat"));
        }
    }

    @Test
    void helpFullTextAndAbout() throws Exception {
        menu("Help - Full Text");
        // The help page is requested by its canonical path, so the wait looks for that form of the
        // path.
        awaitOpened(Paths.get(Main.getStartupPath(), "docs", "help.html").toFile().getCanonicalPath());
        menu("About");
        // robot.await returns the message text; the About box must show the running JVM's version.
        assertTrue(robot.await("Version").contains("JVM " + System.getProperty("java.version")));
    }
}
