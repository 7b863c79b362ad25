/*
 * Drives the main window through the File menu as a user would, then checks what reaches the
 * contest files on disk. ViewRobot timers act on a dialog once it shows, and DialogRobot answers
 * or awaits message boxes. Each menu click runs on the event thread, and the test waits for a
 * known message before it asserts. Preferences set in the dialog are saved, reloaded, and then
 * decide how help opens. Starting or switching contests must first save the open contest, then
 * load the chosen one into Main and every tab.
 */
package score.io;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static score.ViewRobot.all;
import static score.ViewRobot.button;
import static score.ViewRobot.leave;
import static score.ViewRobot.lines;
import static score.ViewRobot.menuItem;
import static score.ViewRobot.onEdt;
import static score.io.SaveLoadTest.flight;

import java.awt.GraphicsEnvironment;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.List;
import java.util.Timer;
import java.util.stream.Collectors;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JList;
import javax.swing.JRadioButton;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import score.DialogRobot;
import score.Main;
import score.MainStartTest;
import score.ViewRobot;
import score.enums.BrowserLaunchTypes;
import score.enums.Divisions;
import score.enums.Types;
import score.ui.InputField;
import score.ui.MainWindow;
import score.ui.RolloverSpinner;
import score.ui.prefs.BasicsPrefPanel;
import score.ui.prefs.FileSystemPrefPanel;
import score.ui.prefs.PrefDialog;
import score.view.pilot.PilotView;
import score.view.sequence.SequenceView;

/** Preferences, Start New Contest and Switch to Different Contest, from the File menu (Xvfb). */
class ContestLogicTest
{
    @BeforeEach
    void display()
    {
        // Every test here opens windows, so all of them are skipped without a display.
        Assumptions.assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display (Xvfb)");
    }

    @AfterEach
    void close() throws Exception
    {
        // Closes the main window after each test so the next one starts without it.
        ViewRobot.closeWindow();
    }

    private static String read(String slug, String file) throws IOException
    {
        return Files.readString(new File(Main.getStartupPath(), "data/" + slug + "/" + file + ".dat").toPath());
    }

    @Test
    void basicsAndBrowserPreferencesSurviveARestartAndDecideHowHelpOpens() throws Exception
    {
        Assumptions.assumeTrue(File.separatorChar == '/', "the stand-in browser is a shell script");
        ViewRobot.newContest("prefs");
        File opened = new File(Main.getStartupPath(), "opened.txt");
        // The file is removed first so that it records only the launches of this run.
        opened.delete();
        File browser = new File(Main.getStartupPath(), "browser.sh");
        Files.writeString(browser.toPath(), "#!/bin/sh\n# Stand-in for a web browser (ContestLogicTest): it only"
                + " records the file it was asked to open.\necho \"$1\" >> \"" + opened + "\"\n");
        browser.setExecutable(true);
        File help = new File(Main.getStartupPath(), "docs/help.html");
        help.getParentFile().mkdirs();
        Files.writeString(help.toPath(), "<html>help</html>");
        // These three settings are read before the clicks because each checkbox click flips the
        // current value; the asserts then expect the opposite value.
        boolean multi = Main.contestPrefs.getMultipleDivsOkay();
        boolean reverse = Main.contestPrefs.getReverseRoundOrder();
        boolean autoPoint = Main.appPrefs.getAutoPoint();
        MainWindow w = ViewRobot.openWindow();

        // The timer waits for the Preferences dialog, fills it once it shows and clicks Close. It
        // is cancelled in finally so it cannot act on a dialog from a later test.
        Timer prefs = ViewRobot.whenShown(win -> win instanceof PrefDialog, win -> {
            BasicsPrefPanel basics = MainStartTest.find(win, BasicsPrefPanel.class);
            List<InputField> f = all(basics, InputField.class);
            String[] values = {"Spring Open", "AMA-X", "IMAC-X", "Seniors", "Juniors"};
            for (int i = 0; i < values.length; i++)
            {
                // In order, the first five input fields take the contest name, the two
                // organisation names and the two custom division names, as the asserts below read
                // them back.
                leave(f.get(i), values[i]);
            }
            // The spinner's region "US-NorthEast" is saved as the region name "NE".
            MainStartTest.find(basics, RolloverSpinner.class).setValue("US-NorthEast");
            for (String box : new String[] {"Require secondary", "Show pilots in all", "Reverse Round", "Auto-decimal",
                    "Enable Services", "Extended sequences"})
            {
                button(basics, JCheckBox.class, box).doClick();
            }
            FileSystemPrefPanel files = MainStartTest.find(win, FileSystemPrefPanel.class);
            button(files, JRadioButton.class, "Open reports with this browser program").doClick();
            leave(MainStartTest.find(files, InputField.class), browser.getPath());
            button(win, JButton.class, "Close").doClick();
        });
        try (DialogRobot robot = new DialogRobot())
        {
            onEdt(() -> menuItem(w, "Preferences...").doClick());
            // Closing the dialog brings up this advice, so waiting for it shows that the dialog
            // has closed.
            robot.await("For many settings, it is recommended to restart the program.");
        }
        finally
        {
            prefs.cancel();
        }
        Main.saveAll();
        // Saving and then loading stands for a restart, so the asserts read only what came back
        // from the files.
        Main.loadAll();

        assertEquals(List.of("Spring Open", "AMA-X", "IMAC-X", "Seniors", "Juniors", "NE"),
                List.of(Main.contestPrefs.getContestName(), Main.contestPrefs.getPrimaryOrgName(),
                        Main.contestPrefs.getSecondaryOrgName(), Main.contestPrefs.getCustomDivName(0),
                        Main.contestPrefs.getCustomDivName(1), Main.contestPrefs.getRegionName()));
        assertTrue(Main.contestPrefs.getSecondaryIdRequired());
        assertEquals(!multi, Main.contestPrefs.getMultipleDivsOkay());
        assertEquals(!reverse, Main.contestPrefs.getReverseRoundOrder());
        assertEquals(!autoPoint, Main.appPrefs.getAutoPoint());
        assertTrue(Main.appPrefs.getLoadServicesTab());
        assertTrue(Main.appPrefs.getExtendedSequences());
        assertEquals(BrowserLaunchTypes.EXPLICIT, Main.appPrefs.getBrowserLaunchType());
        assertEquals(browser.getPath(), Main.appPrefs.getBrowserProgramName());
        assertTrue(w.getTitle().contains("Spring Open (data/prefs)"), w.getTitle());

        onEdt(() -> menuItem(w, "Help - Full Text").doClick());
        // With EXPLICIT launch, the menu item runs the script on the help file; the wait polls
        // until the script's line appears.
        ViewRobot.await("the help opened", () -> opened.length() > 0);
        assertEquals(help.getCanonicalPath() + "\n", Files.readString(opened.toPath()));
        Main.appPrefs.setBrowserLaunchType(BrowserLaunchTypes.MANUAL);
        onEdt(() -> menuItem(w, "Help - Full Text").doClick());
        // With MANUAL launch no program may run. The pause gives any launch time to write, and the
        // file must still hold only the one line from before.
        Thread.sleep(1000);
        assertEquals(help.getCanonicalPath() + "\n", Files.readString(opened.toPath()));
        // These two settings ended up on after the clicks. Turning them off and saving lets the
        // next run's clicks turn them on again.
        Main.appPrefs.setLoadServicesTab(false);
        Main.appPrefs.setExtendedSequences(false);
        Main.saveAll();
    }

    @Test
    void aNewContestGetsItsOwnFolderAndTheOldOneIsSavedFirst() throws Exception
    {
        // A further example: "Summer Cup 2025" below becomes "sucu_2025".
        assertEquals("op_3", ContestLogic.getSlugFromString("Open 3/4"));
        ViewRobot.newContest("oldcup");
        // Removes a folder left by an earlier run so that the new contest is created fresh.
        ViewRobot.delete(new File(Main.getStartupPath(), "data/sucu_2025"));
        Main.contestPrefs.setContestName("Old Cup");
        Main.pilots.add(SaveLoadTest.pilot("1", "Ann", Divisions.BASIC));
        Main.saveAll();
        // Bob is added after the save, so he can reach the old contest's file only if Start New
        // Contest saves first.
        Main.pilots.add(SaveLoadTest.pilot("2", "Bob", Divisions.BASIC));
        MainWindow w = ViewRobot.openWindow();
        // The robot answers with option 0 and types the new contest's name where a name is asked
        // for.
        try (DialogRobot robot = new DialogRobot(0, "Summer Cup 2025"))
        {
            onEdt(() -> menuItem(w, "Start New Contest").doClick());
            robot.await("New contest files have been created.");
        }
        assertEquals("sucu_2025", Main.appPrefs.getCurrentContestSlug());
        assertTrue(read("sucu_2025", "contest_prefs").contains("<contest_name>Summer Cup 2025</contest_name>"));
        assertTrue(w.getTitle().endsWith("Summer Cup 2025 (data/sucu_2025)"), w.getTitle());
        assertTrue(read("oldcup", "contest_prefs").contains("<contest_name>Old Cup</contest_name>"));
        assertTrue(read("oldcup", "pilots").contains("<name>Bob</name>"));
    }

    @Test
    void switchingSavesTheOldContestAndEveryTabShowsTheChosenOne() throws Exception
    {
        ViewRobot.newContest("one");
        Main.contestPrefs.setContestName("One Cup");
        Main.pilots.add(SaveLoadTest.pilot("1001", "Ann", Divisions.SPORTSMAN));
        Main.sequences.add(SaveLoadTest.known(Divisions.SPORTSMAN));
        Main.flights.add(flight("1001", Types.KNOWN, 1, 1, 1));
        Main.saveAll();
        ViewRobot.newContest("two");
        Main.contestPrefs.setContestName("Two Cup");
        Main.pilots.add(SaveLoadTest.pilot("2001", "Zed", Divisions.BASIC));
        Main.saveAll();
        // Yan is unsaved, so finding him later in contest two's file shows that the switch saved
        // first.
        Main.pilots.add(SaveLoadTest.pilot("2002", "Yan", Divisions.BASIC));
        MainWindow w = ViewRobot.openWindow();

        Timer list = ViewRobot.whenShown(win -> win instanceof ContestListDialog, win -> {
            JList<?> contests = MainStartTest.find(win, JList.class);
            // Maps each line to whether it ends with contest one's folder; indexOf(true) then
            // gives that line's position in the list.
            contests.setSelectedIndex(lines(contests).stream().map(l -> l.endsWith("(data/one)"))
                    .collect(Collectors.toList()).indexOf(true));
            ViewRobot.ok(win);
        });
        try (DialogRobot robot = new DialogRobot())
        {
            onEdt(() -> menuItem(w, "Switch to Different Contest").doClick());
            robot.await("Switching to contest:\nOne Cup\n");
        }
        finally
        {
            list.cancel();
        }
        assertTrue(read("two", "pilots").contains("<name>Yan</name>"));
        assertEquals("one", Main.appPrefs.getCurrentContestSlug());
        assertEquals("One Cup", Main.contestPrefs.getContestName());
        assertEquals(1, Main.pilots.size());
        assertEquals(1, Main.flights.size());
        // Only contest one has a sequence, so finding a Sportsman sequence shows that the
        // sequences were reloaded.
        assertEquals(Divisions.SPORTSMAN, Main.sequences.get(0).getDivision());
        assertTrue(w.getTitle().endsWith("One Cup (data/one)"), w.getTitle());
        PilotView pilots = MainStartTest.find(w.getContentPane(), PilotView.class);
        SequenceView sequences = MainStartTest.find(w.getContentPane(), SequenceView.class);
        assertEquals(List.of("Ann (1001)"), lines(MainStartTest.find(pilots, JList.class)));
        // k=19 is the sum of the two K factors in SaveLoadTest.known (12 + 7), and 1-10 is its
        // round range.
        assertEquals(List.of("Kno-Spo, k=19 (1-10)"), lines(MainStartTest.find(sequences, JList.class)));
        // No field in the pilot tab may still show Zed from contest two.
        assertFalse(all(pilots, InputField.class).stream().anyMatch(f -> f.getText().equals("Zed")));
    }
}
