package score;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * Test helper: answers the JOptionPane dialogs that the program shows while a test drives it under
 * Xvfb, and keeps their messages so that the test can read what a user would have been told.
 */
public final class DialogRobot implements AutoCloseable {

    /**
     * Written on the event thread and read by await on the test thread.
     */
    public final List<String> messages = new CopyOnWriteArrayList<>();
    /**
     * Daemon thread, so a robot left open does not keep the JVM running.
     */
    private final Timer timer = new Timer(true);
    /**
     * Volatile because setAnswer writes it on the test thread and the event thread reads it.
     */
    private volatile Object answer;
    private volatile String input;

    /** answer: the option to press (JOptionPane.YES_OPTION, NO_OPTION, ...); input: text for an input dialog. */
    public DialogRobot(Object answer, String input) {
        this.answer = answer;
        this.input = input;
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Dialogs are inspected only on the event thread; the timer just queues a check
                // every 100 ms.
                SwingUtilities.invokeLater(DialogRobot.this::answerShowingDialogs);
            }
        }, 100, 100);
    }

    public DialogRobot() {
        this(JOptionPane.OK_OPTION, null);
    }

    public void setAnswer(Object answer, String input) {
        this.answer = answer;
        this.input = input;
    }

    private void answerShowingDialogs() {
        for (Window w : Window.getWindows()) {
            if (w instanceof JDialog && w.isShowing()) {
                JOptionPane pane = find(((JDialog) w).getContentPane());
                if (pane != null) {
                    messages.add(String.valueOf(pane.getMessage()));
                    if (pane.getWantsInput()) {
                        pane.setInputValue(input);
                    }
                    Object[] options = pane.getOptions();
                    // With custom options, an Integer answer is an index into them; otherwise the
                    // answer itself is the value, as with the standard option codes.
                    pane.setValue(options != null && answer instanceof Integer ? options[(Integer) answer] : answer);
                    // Disposing ends the modal loop, so the call that showed the dialog returns.
                    w.dispose();
                }
            }
        }
    }

    private static JOptionPane find(Component c) {
        if (c instanceof JOptionPane) {
            return (JOptionPane) c;
        }
        if (c instanceof Container) {
            for (Component child : ((Container) c).getComponents()) {
                JOptionPane p = find(child);
                if (p != null) {
                    return p;
                }
            }
        }
        return null;
    }

    /** Waits until a message containing text has been answered; fails after ten seconds. */
    public String await(String text) throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            for (String m : messages) {
                if (m.contains(text)) {
                    return m;
                }
            }
            Thread.sleep(100);
        }
        throw new AssertionError("no dialog said '" + text + "'; seen: " + messages);
    }

    @Override
    public void close() {
        timer.cancel();
    }
}
