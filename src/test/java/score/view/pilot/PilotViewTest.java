/*
 * Drives the Set Up Pilots view on a real main window and checks what the view writes into the
 * shared Main.pilots and Main.flights collections. Each test seeds those collections first and
 * only then calls open(), so the PilotView found inside the new window starts from the seeded
 * data. Edits run on the event thread through ViewRobot. A DialogRobot is kept open around each
 * step that raises a message and awaits the expected text. One test exercises
 * FlightCollection.changePilotId on its own collection without touching the window.
 */
package score.view.pilot;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static score.ViewRobot.all;
import static score.ViewRobot.button;
import static score.ViewRobot.leave;
import static score.ViewRobot.lines;
import static score.ViewRobot.onEdt;
import static score.io.SaveLoadTest.flight;

import java.awt.GraphicsEnvironment;
import java.awt.event.KeyEvent;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.List;
import java.util.stream.Collectors;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JRadioButton;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import score.DialogRobot;
import score.Main;
import score.MainStartTest;
import score.ViewRobot;
import score.core.FlightCollection;
import score.core.Pilot;
import score.enums.Divisions;
import score.enums.Types;
import score.io.SaveLoadTest;
import score.ui.InputField;
import score.ui.MainWindow;

/** Set Up Pilots, worked on the main window (Xvfb). */
class PilotViewTest
{
    /**
     * Set by open(); null until a test calls it.
     */
    private MainWindow window;
    private PilotView view;

    /**
     * Runs before each test; without a display the assumption marks the test skipped instead of
     * letting it fail on the first window.
     */
    @BeforeEach
    void contest() throws IOException
    {
        Assumptions.assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display (Xvfb)");
        ViewRobot.newContest("pilotview");
    }

    /**
     * JUnit runs this after failed tests too, so each test's open() builds its own window.
     */
    @AfterEach
    void close() throws Exception
    {
        ViewRobot.closeWindow();
    }

    /**
     * Must be called after a test has seeded Main.pilots and Main.flights, since the view is
     * looked up in the window built here.
     */
    private void open() throws Exception
    {
        window = ViewRobot.openWindow();
        view = MainStartTest.find(window.getContentPane(), PilotView.class);
    }

    /** Primary, secondary and comp ids, name, two address lines, airplane. */
    private List<InputField> fields()
    {
        // The search box inside PilotSearchPanel is also a plain InputField, so it is found first
        // and then excluded by identity.
        InputField search = MainStartTest.find(MainStartTest.find(view, PilotSearchPanel.class), InputField.class);
        // The exact-class test drops subclasses of InputField, leaving the seven fields in the
        // order the Javadoc gives: index 0 is the primary id, 3 the name and 6 the airplane.
        return all(view, InputField.class).stream().filter(f -> f.getClass() == InputField.class && f != search)
                .collect(Collectors.toList());
    }

    private InputField channel()
    {
        // The channel number is the first InputField inside the FrequencyPanel.
        return MainStartTest.find(MainStartTest.find(view, FrequencyPanel.class), InputField.class);
    }

    private void select(int row) throws Exception
    {
        // Changing the list selection makes the view show that pilot.
        onEdt(() -> MainStartTest.find(view, JList.class).setSelectedIndex(row));
        // An empty task on the event thread lets the work queued by the selection run before the
        // caller reads the fields.
        onEdt(() -> {});
    }

    @Test
    void createAPilotAndEditEveryField() throws Exception
    {
        // Set before open() so the view is built with pilot drops allowed; the "This pilot is
        // dropped" box is ticked below.
        Main.contestPrefs.setAllowPilotDrops(true);
        open();
        try (DialogRobot robot = new DialogRobot())
        {
            onEdt(() -> {
                button(view, JButton.class, "Create New Pilot").doClick();
                List<InputField> f = fields();
                // Matched by index to fields(): 1001 goes to the primary id, Ann Smith to the
                // name, Extra 300 to the airplane.
                String[] values = {"1001", "501", "7", "Ann Smith", "1 Main St", "Springfield", "Extra 300"};
                for (int i = 0; i < values.length; i++)
                {
                    leave(f.get(i), values[i]);
                }
                // The trailing space is deliberate; the assertion on the comments shows it is
                // trimmed when stored.
                leave(MainStartTest.find(view, JTextArea.class), "Brings her own timer ");
                button(view, JRadioButton.class, Divisions.SPORTSMAN.toLongString()).doClick();
                button(view, JCheckBox.class, Divisions.CUSTOM1.toLongString()).doClick();
                button(view, JCheckBox.class, "Missing Pilot & Panel").doClick();
                button(view, JCheckBox.class, "Pre-register only").doClick();
                button(view, JCheckBox.class, "Intends to fly freestyle").doClick();
                button(view, JCheckBox.class, "This pilot is dropped").doClick();
                leave(channel(), "42");
            });
            // The run fails unless a message containing this text appears while the edits above
            // are made.
            robot.await("The AMA number is missing.");
        }
        Pilot p = Main.pilots.getCurrentRecord();
        assertEquals(1, Main.pilots.size());
        assertEquals(List.of("1001", "501", "7", "Ann Smith", "1 Main St", "Springfield", "Extra 300"),
                List.of(p.getPrimaryId(), p.getSecondaryId(), p.getCompId(), p.getName(), p.getAddress1(),
                        p.getAddress2(), p.getAirplane()));
        assertEquals("Brings her own timer", p.getComments());
        assertTrue(p.hasDivision(Divisions.SPORTSMAN) && p.hasDivision(Divisions.CUSTOM1));
        assertFalse(p.hasDivision(Divisions.BASIC));
        assertTrue(p.getMissingPilotPanel() && p.getFreestyle() && p.isDropped());
        // With the boxes ticked above, the pilot reads as not active.
        assertFalse(p.isActive());
        assertEquals(42, p.getChannel());
        // Each list line shows the name with the primary id in parentheses, behind a leading
        // tilde.
        assertEquals("~Ann Smith (1001)", lines(MainStartTest.find(view, JList.class)).get(0));

        // Ticking Spread Spectrum sets the flag on the pilot and disables the channel field, since
        // a channel no longer applies.
        onEdt(() -> button(view, JCheckBox.class, "Spread Spectrum").doClick());
        assertTrue(p.getSpreadSpectrum());
        assertFalse(channel().isEnabled());
    }

    @Test
    void aSharedChannelWarnsOfTheOtherPilotsAndEachPilotShowsItsOwnValues() throws Exception
    {
        // Ann is given channel 42 ahead of time so that typing 42 for the current pilot clashes
        // with her.
        Pilot ann = SaveLoadTest.pilot("1001", "Ann", Divisions.SPORTSMAN);
        ann.setChannel(42);
        ann.setAirplane("Extra");
        Main.pilots.add(ann);
        // Bob is added last and is the record being edited, which is why his entry, get(1), ends
        // up with channel 42.
        Main.pilots.add(SaveLoadTest.pilot("1002", "Bob", Divisions.BASIC));
        open();
        try (DialogRobot robot = new DialogRobot())
        {
            onEdt(() -> {
                InputField channel = channel();
                ViewRobot.enter(channel);
                channel.setText("42");
                // ...and left with a mouse click on a box, whose action runs before the field's focus loss.
                button(view, JCheckBox.class, "Intends to fly freestyle").doClick();
                leave(channel);
            });
            // The message names the pilot being edited, Bob, first and lists the clashing pilot,
            // Ann, after "It conflicts with".
            String warning = robot.await("This frequency (42) has been entered for:\n    Bob - Basic\n");
            assertTrue(warning.contains("It conflicts with:\n    Ann - Sportsman\n\nPlease warn"), warning);
        }
        assertEquals(42, Main.pilots.get(1).getChannel());

        // Ann must show her own name, airplane and division. The freestyle box must not carry over
        // from Bob's edit, which proves the box click went to Bob before the channel field lost
        // focus.
        select(0);
        assertEquals("Ann", fields().get(3).getText());
        assertEquals("Extra", fields().get(6).getText());
        assertTrue(button(view, JRadioButton.class, "Sportsman").isSelected());
        assertFalse(button(view, JCheckBox.class, "Intends to fly freestyle").isSelected());
        select(1);
        assertEquals("Bob", fields().get(3).getText());
        // Bob has no airplane set, so the field must be cleared rather than keep Ann's "Extra".
        assertEquals("", fields().get(6).getText());
        assertTrue(button(view, JRadioButton.class, "Basic").isSelected());
        assertFalse(button(view, JRadioButton.class, "Sportsman").isSelected());
        assertTrue(button(view, JCheckBox.class, "Intends to fly freestyle").isSelected());
    }

    @Test
    void typingAPilotsNumberInTheSearchFieldFindsThem() throws Exception
    {
        Main.pilots.add(SaveLoadTest.pilot("1001", "Ann", Divisions.SPORTSMAN));
        Main.pilots.add(SaveLoadTest.pilot("1002", "Bob", Divisions.BASIC));
        open();
        PilotSearchPanel panel = MainStartTest.find(view, PilotSearchPanel.class);
        InputField search = MainStartTest.find(panel, InputField.class);
        onEdt(() -> {
            // "100" is a prefix of both 1001 and 1002, so it picks out no single pilot and the
            // panel's first label reads "(no match)".
            search.setText("100");
            ViewRobot.key(search, KeyEvent.VK_0, '0');
        });
        assertEquals("(no match)", all(panel, JLabel.class).get(0).getText());
        onEdt(() -> {
            // The full id 1001 matches only Ann, and the label shows her list line.
            search.setText("1001");
            ViewRobot.key(search, KeyEvent.VK_1, '1');
        });
        assertEquals("~Ann (1001)", all(panel, JLabel.class).get(0).getText());
        // Enter makes the match the current record, shows it in the fields and clears the search
        // box.
        onEdt(() -> ViewRobot.key(search, KeyEvent.VK_ENTER, '\n'));
        assertEquals("Ann", Main.pilots.getCurrentRecord().getName());
        assertEquals("Ann", fields().get(3).getText());
        assertEquals("", search.getText());
    }

    @Test
    void changingTheIdMovesTheFlightsAndDeletingTakesThem() throws Exception
    {
        Main.pilots.add(SaveLoadTest.pilot("1001", "Ann", Divisions.SPORTSMAN));
        Main.pilots.add(SaveLoadTest.pilot("1002", "Bob", Divisions.SPORTSMAN));
        open();
        onEdt(() -> {
            JTabbedPane tabs = MainStartTest.find(window.getContentPane(), JTabbedPane.class);
            // The flights are added while another tab is shown, so the return to Set Up Pilots
            // below makes the view show Bob with his flights.
            tabs.setSelectedIndex(tabs.indexOfTab("Enter Flight Scores"));
        });
        for (int round = 1; round <= 3; round++)
        {
            // Three flights for Bob (1002) and one for Ann (1001) below, so the counts after the
            // id change show which flights moved.
            Main.flights.add(flight("1002", Types.KNOWN, round, 1, 1));
        }
        Main.flights.add(flight("1001", Types.KNOWN, 1, 1, 1));
        // Back on the pilots' tab, Bob's flights lock his id: it changes only through Change...
        onEdt(() -> {
            JTabbedPane tabs = MainStartTest.find(window.getContentPane(), JTabbedPane.class);
            tabs.setSelectedIndex(tabs.indexOfTab("Set Up Pilots"));
        });
        // Index 0 is the primary id field.
        assertFalse(fields().get(0).isEnabled());
        JButton change = button(view, JButton.class, "Change...");
        assertTrue(change.isVisible());

        // "2002" is the value Bob's new id ends up as, per the assertions after this block.
        try (DialogRobot robot = new DialogRobot(0, "2002"))
        {
            onEdt(change::doClick);
            // The 3 in the message is Bob's three flights; Ann's flight is left out.
            robot.await("AMA number changed, and 3 flight records updated.");
        }
        assertEquals("2002", Main.pilots.get(1).getPrimaryId());
        assertEquals("2002", fields().get(0).getText());
        // 3 flights now sit under 2002 and 1 under 1001: only Bob's flights moved.
        assertEquals(3, Main.flights.countForPilot("2002"));
        assertEquals(1, Main.flights.countForPilot("1001"));

        try (DialogRobot robot = new DialogRobot())
        {
            // Deleting raises two messages in turn: the confirmation, then the count of Bob's
            // flights that go with him.
            onEdt(() -> button(view, JButton.class, "Delete this Pilot...").doClick());
            robot.await("Permanently delete the pilot record for Bob?");
            robot.await("Data has been entered for 3 flights for Bob.");
        }
        assertEquals(List.of("~Ann (1001)"), lines(MainStartTest.find(view, JList.class)));
        // Of the four flights only Ann's remains, so deleting Bob took all three of his.
        assertEquals(1, Main.flights.size());
        assertEquals("1001", Main.flights.get(0).getPilotPrimaryId());
    }

    @Test
    void anIdChangeMovesOnlyThatPilotsFlights()
    {
        FlightCollection flights = new FlightCollection();
        flights.add(flight("1", Types.KNOWN, 1, 1, 1));
        flights.add(flight("1", Types.UNKNOWN, 2, 1, 3));
        flights.add(flight("2", Types.KNOWN, 1, 1, 1));

        // changePilotId returns how many flights it rewrote: 2 here, the KNOWN and UNKNOWN flights
        // of pilot 1.
        assertEquals(2, flights.changePilotId("1", "9"));

        assertEquals(0, flights.countForPilot("1"));
        assertEquals(2, flights.countForPilot("9"));
        // assertSame shows the UNKNOWN flight keeps its position and object and is found under its
        // new id.
        assertSame(flights.get(1), flights.search("9", Types.UNKNOWN, 2, 1, 3));
        assertEquals("2", flights.get(2).getPilotPrimaryId());
        // Nothing is left under "1", so a second change rewrites nothing and returns 0.
        assertEquals(0, flights.changePilotId("1", "8"));
    }

    @Test
    void importMergesPilotsAndPurgeDropsTheInactiveOnes() throws Exception
    {
        // Bob starts inactive so the purge below has an existing inactive record to remove besides
        // the imported one.
        Pilot bob = SaveLoadTest.pilot("1002", "Bob", Divisions.BASIC);
        bob.setActive(false);
        Main.pilots.add(SaveLoadTest.pilot("1001", "Ann", Divisions.SPORTSMAN));
        Main.pilots.add(bob);
        File file = new File(Main.getStartupPath(), "pilot-import.dat");
        // The file carries 1001 again under a new name (the one existing record modified), a new
        // active 1003 and a new inactive 1004.
        Files.writeString(file.toPath(), "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<pilots>\n"
                + pilotXml("1001", "Ann Smith", true) + pilotXml("1003", "Cat", true) + pilotXml("1004", "Dan", false)
                + "</pilots>\n");
        open();
        ViewRobot.importFrom(view, file, "About to import 3 pilot records.\n1 existing record will be modified.",
                "Imported 3 pilot records.");
        // The existing 1001 and 1002 plus the new 1003 and 1004 give 4 pilots; 1001 is merged
        // rather than added twice.
        assertEquals(4, Main.pilots.size());
        assertEquals("Ann Smith", Main.pilots.search("1001").getName());

        onEdt(() -> ViewRobot.menuItem(window, "Purge All Inactive pilots").doClick());
        // The purge removes the two inactive pilots, 1002 and 1004, leaving 1001 and 1003; sorting
        // makes the check independent of list order.
        assertEquals(List.of("1001", "1003"),
                Main.pilots.getList().stream().map(Pilot::getPrimaryId).sorted().collect(Collectors.toList()));
        assertNull(Main.pilots.search("1002"));
        assertEquals(2, lines(MainStartTest.find(view, JList.class)).size());
    }

    private static String pilotXml(String id, String name, boolean active)
    {
        // Builds one pilot element with its id, name and active flag, the SPORTSMAN class, spread
        // spectrum on and frequency 0.
        return "<pilot><primary_id>" + id + "</primary_id><name>" + name + "</name><active>" + active
                + "</active><classes><class>SPORTSMAN</class></classes><spread_spectrum>true</spread_spectrum>"
                + "<frequency>0</frequency></pilot>\n";
    }
}
