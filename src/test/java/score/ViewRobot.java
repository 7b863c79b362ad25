package score;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;
import java.util.function.Predicate;
import java.util.stream.Stream;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import score.core.AppPrefs;
import score.core.ContestPrefs;
import score.core.FieldChangeNotifier;
import score.core.FlightCollection;
import score.core.PilotCollection;
import score.core.RecordChangeNotifier;
import score.core.SequenceCollection;
import score.ui.MainWindow;

/**
 * Test helper: works the program's windows the way a user does (under Xvfb): fields are typed into
 * and left, buttons and menu items pressed, the dialogs that are not JOptionPanes (DialogRobot's) filled
 * in. Everything runs on the event thread.
 */
public final class ViewRobot
{
    public interface Action
    {
        void run() throws Exception;
    }

    /** Runs on the event thread and waits, rethrowing what failed there. */
    public static void onEdt(Action action) throws Exception
    {
        // Runnable cannot throw checked exceptions, so the failure is carried out in this array
        // and rethrown on the calling thread. Errors such as AssertionError are not caught here;
        // invokeAndWait reports them wrapped in InvocationTargetException.
        Exception[] failure = new Exception[1];
        // Must not be called from the event thread itself, because invokeAndWait throws there.
        SwingUtilities.invokeAndWait(() -> {
            try
            {
                action.run();
            }
            catch (Exception e)
            {
                failure[0] = e;
            }
        });
        if (failure[0] != null)
        {
            throw failure[0];
        }
    }

    /** A contest of its own under the startup path, empty, with fresh preferences. */
    public static void newContest(String slug) throws IOException
    {
        // Fresh notifiers, so that the views of the windows that earlier tests closed listen no more.
        Main.pilotRecordChangeNotifier = new RecordChangeNotifier();
        Main.sequenceRecordChangeNotifier = new RecordChangeNotifier();
        Main.flightRecordChangeNotifier = new RecordChangeNotifier();
        Main.pilotFieldChangeNotifier = new FieldChangeNotifier();
        Main.sequenceFieldChangeNotifier = new FieldChangeNotifier();
        Main.flightFieldChangeNotifier = new FieldChangeNotifier();
        Main.appPrefs = new AppPrefs();
        Main.appPrefs.setFirstTime(false);
        Main.appPrefs.setCurrentContestSlug(slug);
        Main.appPrefs.setBrowserLaunchType(score.enums.BrowserLaunchTypes.MANUAL);
        Main.contestPrefs = new ContestPrefs();
        Main.pilots = new PilotCollection();
        Main.sequences = new SequenceCollection();
        Main.flights = new FlightCollection();
        // The contest's data folder is removed so that nothing saved by an earlier run can load.
        delete(new File(Main.getStartupPath(), "data" + File.separator + slug));
    }

    public static void delete(File folder) throws IOException
    {
        if (folder.exists())
        {
            try (Stream<Path> paths = Files.walk(folder.toPath()))
            {
                // Reverse order deletes children before their folders, so each folder is empty by
                // then. The results of File.delete are not checked.
                paths.sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
            }
        }
    }

    /** The main window, as the program builds it after loading. */
    public static MainWindow openWindow() throws Exception
    {
        // onEdt waits, so Main.mainWindow is set by the time it is read below.
        onEdt(() -> Main.mainWindow = new MainWindow());
        return Main.mainWindow;
    }

    public static void closeWindow() throws Exception
    {
        if (MainWindow.singleton != null)
        {
            onEdt(MainWindow.singleton::dispose);
            // Cleared so that a second call, as from @AfterEach, disposes nothing.
            MainWindow.singleton = null;
        }
    }

    /** Every component of that type inside c, in the order of the component tree. */
    public static <T extends Component> List<T> all(Container c, Class<T> type)
    {
        List<T> found = new ArrayList<T>();
        for (Component child : c.getComponents())
        {
            if (type.isInstance(child))
            {
                found.add(type.cast(child));
            }
            if (child instanceof Container)
            {
                // Matched containers are searched too, so nested matches are collected as well.
                found.addAll(all((Container)child, type));
            }
        }
        return found;
    }

    /** The button, box or radio button whose label starts with text. */
    public static <T extends AbstractButton> T button(Container c, Class<T> type, String text)
    {
        for (T b : all(c, type))
        {
            // A prefix match: the first button in tree order whose label starts with text wins, so
            // a shorter text can match a longer label.
            if (b.getText() != null && b.getText().startsWith(text))
            {
                return b;
            }
        }
        throw new AssertionError("no " + type.getSimpleName() + " '" + text + "'");
    }

    public static JMenuItem menuItem(MainWindow w, String text)
    {
        JMenuBar bar = w.getJMenuBar();
        for (int m = 0; m < bar.getMenuCount(); m++)
        {
            JMenu menu = bar.getMenu(m);
            for (int i = 0; i < menu.getItemCount(); i++)
            {
                // Only the direct items of each top menu are searched; getItem gives null for
                // separators and other non-item entries.
                if (menu.getItem(i) != null && text.equals(menu.getItem(i).getText()))
                {
                    return menu.getItem(i);
                }
            }
        }
        throw new AssertionError("no menu item '" + text + "'");
    }

    /** Enter the field, type text over what it held and leave it. */
    public static void leave(JTextComponent field, String text)
    {
        enter(field);
        // Focus events go straight to the listeners, not through the focus system, so the window
        // need not hold the focus.
        field.setText(text);
        leave(field);
    }

    /** The field gains the focus. */
    public static void enter(JTextComponent field)
    {
        for (FocusListener l : field.getFocusListeners())
        {
            l.focusGained(new FocusEvent(field, FocusEvent.FOCUS_GAINED));
        }
    }

    /** The field loses the focus. */
    public static void leave(JTextComponent field)
    {
        for (FocusListener l : field.getFocusListeners())
        {
            l.focusLost(new FocusEvent(field, FocusEvent.FOCUS_LOST));
        }
    }

    /** A key typed in the field: its listeners see it released. */
    public static void key(Component field, int code, char c)
    {
        for (KeyListener l : field.getKeyListeners())
        {
            // Only keyReleased is called; handlers on keyPressed or keyTyped see nothing.
            l.keyReleased(new KeyEvent(field, KeyEvent.KEY_RELEASED, 0, 0, code, c));
        }
    }

    /** The lines a list box shows. */
    public static List<String> lines(JList<?> list)
    {
        List<String> lines = new ArrayList<String>();
        for (int i = 0; i < list.getModel().getSize(); i++)
        {
            lines.add(String.valueOf(list.getModel().getElementAt(i)));
        }
        return lines;
    }

    /**
     * Once a window that matches shows, the action works it (on the event thread, inside its modal
     * loop). Close the returned timer when done.
     */
    public static Timer whenShown(Predicate<Window> match, Consumer<Window> action)
    {
        Timer timer = new Timer(true);
        // The timer may have queued several checks before it is cancelled; the flag lets only the
        // first one act.
        boolean[] done = new boolean[1];
        timer.schedule(new TimerTask()
        {
            @Override
            public void run()
            {
                SwingUtilities.invokeLater(() -> {
                    for (Window w : Window.getWindows())
                    {
                        if (!done[0] && w.isShowing() && match.test(w))
                        {
                            done[0] = true;
                            timer.cancel();
                            action.accept(w);
                            return;
                        }
                    }
                });
            }
        }, 100, 100);
        return timer;
    }

    /** Presses the OK button of a dialog. */
    public static void ok(Window dialog)
    {
        button(dialog, AbstractButton.class, "OK").doClick();
    }

    /** Clicks a button of a dialog, on the event thread, waiting until the click is handled. */
    public static void click(Container c, String text) throws Exception
    {
        onEdt(() -> button(c, AbstractButton.class, text).doClick());
    }

    /** Waits (ten seconds at most) until a window of this class is showing. */
    public static <T extends Window> T awaitWindow(Class<T> type) throws InterruptedException
    {
        // 100 tries of 100 ms give ten seconds.
        for (int i = 0; i < 100; i++)
        {
            for (Window w : Window.getWindows())
            {
                if (type.isInstance(w) && w.isShowing())
                {
                    return type.cast(w);
                }
            }
            Thread.sleep(100);
        }
        throw new AssertionError("no " + type.getSimpleName() + " showed");
    }

    /** Waits (fifteen seconds at most) until the condition holds. */
    public static void await(String what, BooleanSupplier condition) throws InterruptedException
    {
        // 150 tries of 100 ms; the condition is read once more so that the assertion reports its
        // last state.
        for (int i = 0; i < 150 && !condition.getAsBoolean(); i++)
        {
            Thread.sleep(100);
        }
        assertTrue(condition.getAsBoolean(), what);
    }

    /**
     * Presses the view's "Import from File..." button, chooses file in the file chooser and waits until
     * the robot has answered each of the messages.
     */
    public static void importFrom(Container view, File file, DialogRobot robot, String... messages) throws Exception
    {
        // Set up before the click, because the click opens the modal chooser and does not return
        // until it is approved; the timer's action runs inside that modal loop.
        Timer chooser = whenShown(win -> MainStartTest.find(win, JFileChooser.class) != null, win -> {
            JFileChooser fc = MainStartTest.find(win, JFileChooser.class);
            fc.setSelectedFiles(new File[] {file});
            fc.approveSelection();
        });
        try
        {
            onEdt(() -> button(view, JButton.class, "Import from File...").doClick());
            for (String message : messages)
            {
                robot.await(message);
            }
        }
        finally
        {
            // Cancelled even on failure, so the timer does not go on to answer a later test's
            // chooser.
            chooser.cancel();
        }
    }

    /** The same, answered by a robot of its own. */
    public static void importFrom(Container view, File file, String... messages) throws Exception
    {
        // Closing the robot stops its timer.
        try (DialogRobot robot = new DialogRobot())
        {
            importFrom(view, file, robot, messages);
        }
    }

    private ViewRobot()
    {
    }
}
