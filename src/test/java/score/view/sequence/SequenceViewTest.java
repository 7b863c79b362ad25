/*
 * Drives the Set Up Sequences view on a real main window and checks the Sequence records it edits,
 * clones, deletes, imports and saves. Each test seeds the shared Main.pilots, Main.sequences and
 * Main.flights collections before open(), so the view starts from that data. The helpers find
 * components by type and position: textFields() picks the plain description fields, rule() indexes
 * the per-figure scoring radio buttons and label() finds a label by its opening text. Saving goes
 * through the "Save Data Files" menu item, and SequencesReader reads the saved file back where a
 * test needs it. Other tests run the startup check in Main.main, a flight deletion on Main.flights
 * alone, and the extended layout's folder naming and spoken audio.
 */
package score.view.sequence;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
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
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JRadioButton;
import javax.swing.JSpinner;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import score.DialogRobot;
import score.Main;
import score.MainStartTest;
import score.ViewRobot;
import score.core.Sequence;
import score.enums.Divisions;
import score.enums.FigureScoringRules;
import score.enums.Types;
import score.io.SaveLoadTest;
import score.io.SequencesReader;
import score.io.SequencesWriter;
import score.io.sound.ExtraFigureDetailsDialog;
import score.io.sound.GenerateSpokenAudioDialog;
import score.ui.DescPanel;
import score.ui.InputField;
import score.ui.InputFieldInt;
import score.ui.MainWindow;

/** Set Up Sequences, worked on the main window (Xvfb). */
public class SequenceViewTest
{
    /**
     * Set by open(); the helpers below search inside it.
     */
    private SequenceView view;

    /**
     * Runs before each test; without a display the assumption skips the test instead of letting it
     * fail.
     */
    @BeforeEach
    void contest() throws IOException
    {
        Assumptions.assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display (Xvfb)");
        ViewRobot.newContest("seqview");
    }

    @AfterEach
    void close() throws Exception
    {
        ViewRobot.closeWindow();
    }

    /**
     * Call after seeding the collections. It returns the window so tests can reach its menu items.
     */
    private MainWindow open() throws Exception
    {
        MainWindow w = ViewRobot.openWindow();
        view = MainStartTest.find(w.getContentPane(), SequenceView.class);
        return w;
    }

    /** The figure descriptions (and, in the extended layout, their short descriptions). */
    private List<InputField> textFields()
    {
        // The exact-class test drops InputFieldInt and any other subclass, so the k-factor fields
        // are left out.
        return all(view, InputField.class).stream().filter(f -> f.getClass() == InputField.class)
                .collect(Collectors.toList());
    }

    private JRadioButton rule(int figure, FigureScoringRules rule)
    {
        // Radio buttons with empty text are taken to be the per-figure scoring rule buttons.
        List<JRadioButton> rules = all(view, JRadioButton.class).stream().filter(b -> b.getText().isEmpty())
                .collect(Collectors.toList());
        // The buttons are counted as one group per figure, with one button per FigureScoringRules
        // value in ordinal order. So figure 2 with TENTHS is at 2 × values().length +
        // TENTHS.ordinal().
        return rules.get(figure * FigureScoringRules.values().length + rule.ordinal());
    }

    private String label(String start)
    {
        // Returns the text of the first label starting with the prefix, or null when none does;
        // labels with null text are skipped.
        return all(view, JLabel.class).stream().map(JLabel::getText).filter(t -> t != null && t.startsWith(start))
                .findFirst().orElse(null);
    }

    @Test
    void createEditCloneAndSaveMarkUnsavedEdits() throws Exception
    {
        MainWindow w = open();
        try (DialogRobot robot = new DialogRobot())
        {
            onEdt(() -> {
                button(view, JButton.class, "Create New Sequence").doClick();
                List<InputFieldInt> k = all(view, InputFieldInt.class);
                List<InputField> desc = textFields();
                // The k-factor fields come in figure order: 12, 7 and 20 go to figures 0, 1 and 2.
                leave(k.get(0), "12");
                leave(desc.get(0), "Loop");
                leave(k.get(1), "7");
                leave(desc.get(1), "Roll");
                rule(1, FigureScoringRules.WHOLE).doClick();
                leave(k.get(2), "20");
                rule(2, FigureScoringRules.TENTHS).doClick();
                button(view, JRadioButton.class, "Unknown").doClick();
                button(view, JRadioButton.class, Divisions.SPORTSMAN.toLongString()).doClick();
                // The second spinner sets the last round, which the assertion below reads as
                // getMaxRound() == 5.
                all(view, JSpinner.class).get(1).setValue(5);
            });
            Sequence s = Main.sequences.getCurrentRecord();
            assertEquals(1, Main.sequences.size());
            assertEquals(Types.UNKNOWN, s.getType());
            assertEquals(Divisions.SPORTSMAN, s.getDivision());
            assertEquals(5, s.getMaxRound());
            // 12 + 7 + 20 = 39, shown both as the total label and as the breakdown "(Total K =
            // 12+7+20)".
            assertEquals(39, s.getTotalK());
            assertEquals("Roll", s.getFigureDescription(1));
            assertEquals(FigureScoringRules.WHOLE, s.getScoringRule(1));
            assertEquals(FigureScoringRules.TENTHS, s.getScoringRule(2));
            assertEquals("Total K = 39", label("Total K"));
            assertEquals("(Total K = 12+7+20)", label("(Total K"));
            JList<?> list = MainStartTest.find(view, JList.class);
            // Before saving, the list line carries a leading tilde in front of the type-division
            // abbreviation, the total K and the round range 1-5.
            assertTrue(lines(list).get(0).startsWith("~Unk-Spo, k=39 (1-5)"), lines(list).toString());

            // The clone is added after the original and becomes the current record (index 1),
            // copying the total K and the per-figure scoring rules.
            onEdt(() -> button(view, JButton.class, "Clone this Sequence").doClick());
            assertEquals(2, Main.sequences.size());
            assertEquals(1, Main.sequences.getCurrentIndex());
            assertEquals(39, Main.sequences.get(1).getTotalK());
            assertEquals(FigureScoringRules.TENTHS, Main.sequences.get(1).getScoringRule(2));

            onEdt(() -> menuItem(w, "Save Data Files").doClick());
            robot.await("All data files were saved.");
            // After the save both lines lose their tilde.
            assertEquals(List.of("Unk-Spo, k=39 (1-5)", "Unk-Spo, k=39 (1-5)"), lines(list));
            assertTrue(new File(SequencesWriter.getDataDir(), "sequences.dat").exists());
        }
    }

    @Test
    void extendedSequencesTickedWhileRunningCountFromTheNextStart() throws Exception
    {
        Main.sequences.add(SaveLoadTest.known(Divisions.SPORTSMAN));
        MainWindow w = open();
        // The preference changes after the view is built; the test checks only that saving still
        // reports success.
        Main.appPrefs.setExtendedSequences(true); // Preferences > Basics, ticked while the view is up
        try (DialogRobot robot = new DialogRobot())
        {
            onEdt(() -> menuItem(w, "Save Data Files").doClick());
            robot.await("All data files were saved.");
        }
    }

    @Test
    void newAndClonedSequencesSaveNoDescriptionAndARealLanguage() throws Exception
    {
        Main.appPrefs.setExtendedSequences(true);
        Sequence french = SaveLoadTest.known(Divisions.SPORTSMAN);
        french.setDescription("Known");
        french.setLanguage("fr");
        Main.sequences.add(french);
        MainWindow w = open();
        try (DialogRobot robot = new DialogRobot())
        {
            onEdt(() -> {
                // Both new records come from a sequence that has a description and language "fr".
                button(view, JButton.class, "Clone this Sequence").doClick();
                button(view, JButton.class, "Create New Sequence").doClick();
                menuItem(w, "Save Data Files").doClick();
            });
            robot.await("All data files were saved.");
        }
        List<Sequence> saved = new SequencesReader().read().getList();
        // Read back in saved order: the new sequence, the French original and then its clone. Only
        // the original keeps "Known"; the clone and the new record save an empty description.
        assertEquals("|Known|", saved.stream().map(Sequence::getDescription).collect(Collectors.joining("|")));
        assertEquals("||", saved.stream().map(Sequence::getShortDescription).collect(Collectors.joining("|")));
        // The new sequence saves "en" and the clone keeps the original's "fr", so no record saves
        // an empty language.
        assertEquals("en|fr|fr", saved.stream().map(Sequence::getLanguage).collect(Collectors.joining("|")));
    }

    @Test
    void deleteWarnsOfItsFlightsAndTakesOnlyThose() throws Exception
    {
        Main.pilots.add(SaveLoadTest.pilot("1", "Ann", Divisions.SPORTSMAN));
        Main.pilots.add(SaveLoadTest.pilot("2", "Bob", Divisions.BASIC));
        Sequence early = SaveLoadTest.known(Divisions.SPORTSMAN);
        // early covers rounds up to 5 and late, a copy, covers 6-10, so a Sportsman Known flight
        // belongs to one or the other by its round.
        early.setMaxRound(5);
        Sequence late = new Sequence(early);
        late.setMinRound(6);
        late.setMaxRound(10);
        Main.sequences.add(early);
        Main.sequences.add(late);
        Main.sequences.add(SaveLoadTest.known(Divisions.BASIC));
        Main.flights.add(flight("1", Types.KNOWN, 3, 1, 1));
        Main.flights.add(flight("1", Types.KNOWN, 3, 1, 2));
        Main.flights.add(flight("1", Types.KNOWN, 7, 1, 1));
        // Bob's round-3 flight is Basic, so the Sportsman sequence does not cover it.
        Main.flights.add(flight("2", Types.KNOWN, 3, 1, 1));
        open();
        try (DialogRobot robot = new DialogRobot())
        {
            // Index 0 is early, the first sequence added.
            onEdt(() -> MainStartTest.find(view, JList.class).setSelectedIndex(0));
            onEdt(() -> button(view, JButton.class, "Delete this Sequence...").doClick());
            robot.await("Permanently delete this sequence record?");
            // The two flights are pilot 1's round-3 flights; the round-7 flight belongs to late.
            robot.await("Data has been entered for 2 flights using this sequence.");
        }
        assertEquals(2, Main.sequences.size());
        assertFalse(Main.sequences.getList().contains(early));
        // Of the four flights, the round-7 one (now on late) and Bob's Basic flight remain.
        assertEquals(2, Main.flights.size());
        assertSame(late, Main.flights.get(0).getSequence());
        assertEquals("2", Main.flights.get(1).getPilotPrimaryId());
    }

    @Test
    void deleteForSequenceTakesOnlyTheFlightsFlownToIt()
    {
        Main.pilots.add(SaveLoadTest.pilot("1", "Ann", Divisions.SPORTSMAN));
        Main.pilots.add(SaveLoadTest.pilot("2", "Bob", Divisions.BASIC));
        Sequence known = SaveLoadTest.known(Divisions.SPORTSMAN);
        Sequence unknown = SaveLoadTest.known(Divisions.SPORTSMAN);
        unknown.setType(Types.UNKNOWN);
        Main.sequences.add(known);
        Main.sequences.add(unknown);
        Main.sequences.add(SaveLoadTest.known(Divisions.BASIC));
        Main.flights.add(flight("1", Types.KNOWN, 1, 1, 1));
        Main.flights.add(flight("1", Types.UNKNOWN, 1, 1, 1));
        Main.flights.add(flight("2", Types.KNOWN, 1, 1, 1));
        // Of these four flights, only pilot 1's Known round-1 flight falls under known. The
        // Unknown flight, Bob's Basic flight and the round-11 flight are outside it.
        Main.flights.add(flight("1", Types.KNOWN, 11, 1, 1)); // no sequence covers round 11

        Main.flights.deleteAllForSequence(known);

        // Only one of the four flights is removed, and the Unknown flight still resolves to its
        // own sequence.
        assertEquals(3, Main.flights.size());
        assertNull(Main.flights.search("1", Types.KNOWN, 1, 1, 1));
        assertSame(unknown, Main.flights.search("1", Types.UNKNOWN, 1, 1, 1).getSequence());
    }

    @Test
    void importShowsTheDryRunCountsThenMerges() throws Exception
    {
        Sequence mine = SaveLoadTest.known(Divisions.SPORTSMAN);
        // mine covers Sportsman Known from round 6, so the imported Sportsman 1-8 overlaps it.
        mine.setMinRound(6);
        Main.sequences.add(mine);
        File file = new File(Main.getStartupPath(), "seq-import.dat");
        Files.writeString(file.toPath(), "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<sequences>\n"
                + sequenceXml("SPORTSMAN", 1, 8) + sequenceXml("BASIC", 1, 200) + "</sequences>\n");
        open();
        ViewRobot.importFrom(view, file, "About to import 2 sequence records.\n1 existing record will be modified.",
                "Imported 2 sequence records.");
        // Two imported records plus mine make 3. mine is the "1 existing record" modified: its
        // first round moves from 6 to 9, just past the imported 1-8.
        assertEquals(3, Main.sequences.size());
        assertEquals(9, mine.getMinRound());
        // Round 8 now resolves to the imported sequence, whose single figure has k 30.
        assertEquals(30, Main.sequences.search(Divisions.SPORTSMAN, Types.KNOWN, 8).getTotalK());
        assertEquals(3, lines(MainStartTest.find(view, JList.class)).size());
    }

    private static String sequenceXml(String division, int min, int max)
    {
        // Builds one Known sequence element for the given division and round range, with a single
        // figure: k 30, "Humpty", HALF scoring.
        return "<sequence><type>KNOWN</type><class>" + division + "</class><min_round>" + min
                + "</min_round><max_round>" + max + "</max_round><figures><figure index=\"0\">"
                + "<k_factor>30</k_factor><description>Humpty</description><scoring>HALF</scoring>"
                + "</figure></figures></sequence>\n";
    }

    @Test
    void startupWarningNamesMissingAndDuplicateRounds() throws Exception
    {
        Main.pilots.add(SaveLoadTest.pilot("1", "Ann", Divisions.SPORTSMAN));
        // 3-4 lies inside 1-8 and counts as a duplicate. Rounds 9-11, and those from 15 on, have
        // no sequence and count as missing.
        int[][] rounds = {{1, 8}, {3, 4}, {12, 14}};
        for (int[] r : rounds)
        {
            Sequence s = SaveLoadTest.known(Divisions.SPORTSMAN);
            s.setMinRound(r[0]);
            s.setMaxRound(r[1]);
            Main.sequences.add(s);
        }
        // The seeded data is written to disk so the Main.main call below starts from it.
        Main.saveAll();
        new File(Main.getStartupPath(), "score-is-running.info").delete();
        try (DialogRobot robot = new DialogRobot())
        {
            // Main.main runs on its own thread, so this thread is free to await the warning it
            // raises.
            Thread start = new Thread(() -> Main.main(new String[0]));
            start.start();
            String warning = robot.await("Duplicate sequence definitions for:");
            // Waits at most 20 seconds for the start to finish.
            start.join(20000);
            assertTrue(warning.contains("Sportsman Known Rounds 3-4\n"), warning);
            assertTrue(warning.contains("Missing sequence definitions for:\n   - Sportsman "), warning);
            // The missing ranges are listed together as "Rounds 9-11, 15-".
            assertTrue(warning.contains(" Rounds 9-11, 15-"), warning);
        }
    }

    @Test
    void extendedSequenceNamesItsFolderAndSpeaksItsFigures() throws Exception
    {
        Main.appPrefs.setExtendedSequences(true);
        Sequence other = SaveLoadTest.known(Divisions.BASIC);
        // "taken" is already in use as a short description so it can be rejected as a duplicate
        // below; "fr" gives this other record a language besides the current one.
        other.setShortDescription("taken");
        other.setLanguage("fr");
        Main.sequences.add(other);
        Main.sequences.add(SaveLoadTest.known(Divisions.SPORTSMAN));
        // The Sportsman sequence was added last and is the record the view shows.
        Sequence s = Main.sequences.getCurrentRecord();
        open();
        DescPanel desc = MainStartTest.find(view, DescPanel.class);
        // Index 0 is the sequence description and index 1 its short description, which becomes a
        // folder name.
        List<InputField> seqFields = all(desc, InputField.class);
        // Watches for the figure details dialog, types the spoken text "Boucle" and confirms. The
        // timer is cancelled in the finally block so it stops watching once this part is done.
        Timer details = ViewRobot.whenShown(win -> win instanceof ExtraFigureDetailsDialog, win -> {
            leave(MainStartTest.find(win, InputField.class), "Boucle");
            ViewRobot.ok(win);
        });
        StringBuilder languages = new StringBuilder();
        try (DialogRobot robot = new DialogRobot())
        {
            onEdt(() -> {
                leave(seqFields.get(0), "Sportsman Known");
                JComboBox<?> language = MainStartTest.find(desc, JComboBox.class);
                for (String name : new String[] {"Swedish", "Russian", "French"})
                {
                    language.setSelectedItem(name);
                    // Each pick is read back from the record at once: Swedish, Russian and French
                    // give "sv", "ru" and "fr", hence "svrufr".
                    languages.append(s.getLanguage());
                }
                leave(seqFields.get(1), "a b");
            });
            // A short description with a space is refused as a folder name, and the field is
            // cleared.
            robot.await("The short description \"a b\" cannot name a folder.");
            assertEquals("", seqFields.get(1).getText());
            onEdt(() -> leave(seqFields.get(1), "taken"));
            // A short description held by another sequence is refused.
            robot.await("The short description \"taken\" is already used");
            onEdt(() -> {
                leave(seqFields.get(1), "spo24");
                // textFields() index 5 is the short description of figure index 1, which the
                // assertion on getFigureShortDescription(1) reads back.
                leave(textFields().get(5), "loop"); // figure 2, defined by known()
                // The button with action command "1" opens the details dialog for figure index 1,
                // which the watcher above fills in.
                all(view, JButton.class).stream().filter(b -> "1".equals(b.getActionCommand())).findFirst().get()
                        .doClick();
            });
            // Only the two refusals were raised; "spo24" and the figure edits raised no message.
            assertEquals(2, robot.messages.size(), robot.messages.toString());
        }
        finally
        {
            details.cancel();
        }
        assertEquals("Sportsman Known", s.getDescription());
        assertEquals("spo24", s.getShortDescription());
        assertEquals("svrufr", languages.toString());
        assertEquals("loop", s.getFigureShortDescription(1));
        assertEquals("Boucle", s.getFigureSpokenDescription(1));
        // The storage folder is named from "fra" and the short description, and the record's path
        // must match its canonical form.
        File folder = new File(SequencesWriter.getSequenceStorageDir("fra", "spo24"));
        assertEquals(folder.getCanonicalPath(), s.getSeqStorageDirPath());

        // Audio generation needs espeak-ng on the path; without it the rest of the test is
        // skipped, not failed.
        Assumptions.assumeTrue(new ProcessBuilder("sh", "-c", "command -v espeak-ng").start().waitFor() == 0,
                "espeak-ng is not installed");
        Timer generate = ViewRobot.whenShown(win -> win instanceof GenerateSpokenAudioDialog, ViewRobot::ok);
        try (DialogRobot robot = new DialogRobot())
        {
            onEdt(() -> button(view, JButton.class, "Generate Audio Files").doClick());
            // One file is written: only figure index 1 has a spoken description.
            robot.await("1 audio file written");
        }
        finally
        {
            generate.cancel();
        }
        // The file is named 02.wav for figure index 1; more than 1000 bytes shows it holds real
        // audio.
        assertTrue(new File(folder, "02.wav").length() > 1000);
    }
}
