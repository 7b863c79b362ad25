/*
 * Shows modal message dialogs and also logs their text through SLF4J. Every level method feeds
 * message(level, text, alsoLog). That method logs each line of the text at the matching logger
 * level, then shows a JOptionPane owned by a temporary always-on-top frame and blocks until it is
 * dismissed. On FATAL it then shows a trace popup and exits the JVM. The trace variants prefix the
 * text with the output of Trace.trace, and question shows a yes/no dialog.
 */
package score.util;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * @apiNote WARNING: All methods in this class run on the current thread.
 * Use Popup carefully with any GUI.
 */
public class Popup
{
    public static Logger logger = LoggerFactory.getLogger(Popup.class);
    public enum Level {TRACE, DEBUG, INFO, WARNING, ERROR, FATAL}
    private Popup() {}

    /**
     * All trace overloads end in trace(int, String), defaulting callerCount to 0 and msg to null.
     */
    public static void trace() {trace(0);}

    public static void trace(int callerCount) {trace(callerCount, null);}

    public static void trace(String msg) {trace(0, msg);}

    public static void trace(int callerCount, String msg)
    {
        String t = Trace.trace(callerCount);
        if (msg != null)
        {
            // A caller's message goes before the trace text, separated by one space.
            t = msg + " " + t;
        }
        message(Level.TRACE, t);
    }

    public static void debug(String msg)
    {
        message(Level.DEBUG, msg);
    }

    public static void info(String msg)
    {
        message(Level.INFO, msg);
    }

    public static void warning(String msg)
    {
        message(Level.WARNING, msg);
    }

    public static void error(String msg)
    {
        message(Level.ERROR, msg);
    }

    public static void fatal(String msg)
    {
        message(Level.FATAL, msg);
    }

    /**
     * Only YES returns true; NO, closing the dialog, or any other result returns false.
     */
    public static boolean question(Level level, String message) {
        int joType = JOptionPane.YES_NO_OPTION;
        String title = level.toString();
        int retval = JOptionPane.showConfirmDialog(null, message, title, joType);
        switch (retval) {
            case JOptionPane.YES_OPTION:
                return true;
            case JOptionPane.NO_OPTION:
                return false;
            default:
                return false;
        }
    }

    public static void message(Level level, String message)
    {
        // Logging is on unless the three-argument form is called with false.
        message(level, message, true);
    }

    public static void message(Level level, String message, boolean alsoLog)
    {
        if (alsoLog)
        {
            // Each line becomes its own log record, e.g. "a\nb" logs "a" and then "b".
            String[] split = message.split("\\n");
            switch (level)
            {
                case TRACE:
                    for (String msgline : split)
                    {
                        logger.trace(msgline);
                    }
                    break;
                case DEBUG:
                    for (String msgline : split)
                    {
                        logger.debug(msgline);
                    }
                    break;
                case INFO:
                    for (String msgline : split)
                    {
                        logger.info(msgline);
                    }
                    break;
                case WARNING:
                    for (String msgline : split)
                    {
                        logger.warn(msgline);
                    }
                    break;
                case ERROR:
                    for (String msgline : split)
                    {
                        logger.error(msgline);
                    }
                    break;
                // SLF4J has no fatal level, so FATAL is logged as error.
                case FATAL:
                    for (String msgline : split)
                    {
                        logger.error(msgline);
                    }
                    break;
            }
        }
        // TRACE has no case below, so it keeps this plain style.
        int joType = JOptionPane.PLAIN_MESSAGE;
        switch (level)
        {
            case DEBUG:
                joType = JOptionPane.PLAIN_MESSAGE;
                break;
            case INFO:
                joType = JOptionPane.INFORMATION_MESSAGE;
                break;
            case WARNING:
                joType = JOptionPane.WARNING_MESSAGE;
                break;
            case ERROR:
                joType = JOptionPane.ERROR_MESSAGE;
                break;
            case FATAL:
                joType = JOptionPane.ERROR_MESSAGE;
                // Appended after logging, so the termination notice appears only in the dialog.
                message += "\n\nThis is a fatal condition.\n" +
                        "The program will now terminate.";
                break;
        }
        // A visible, always-on-top frame owns the dialog so it is not hidden behind other windows;
        // the frame is disposed once the dialog returns.
        JFrame frmOpt = new JFrame();
        frmOpt.setVisible(true);
        frmOpt.setLocation(700, 400);
        frmOpt.setAlwaysOnTop(true);
        JOptionPane.showMessageDialog(frmOpt, message, level.toString(), joType, null);
        frmOpt.dispose();
        if (level == Level.FATAL)
        {
            // This goes through message again at TRACE level, so it logs and shows a second dialog
            // before the exit.
            Popup.trace(6, "trace is as follows:");
            System.err.println("The previous message indicates a fatal condition.  The program was terminated.");
            System.err.flush();
            // Exits with status -1 after flushing stderr.
            System.exit(-1);
        }
    }
}
