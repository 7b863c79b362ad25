/*
 * Starts a desktop scoring program and holds its shared state in public static fields: change
 * notifiers, preferences and record collections that other classes read and that loadAll replaces.
 * main sets a log path property and calls start, which configures Logback and reads build
 * metadata. start then exits if a marker file shows another copy running, loads data and only then
 * builds the main window. saveAll zips data and writes every collection back. saveAllMaybe limits
 * automatic saves to the configured interval through lastSave, and quit exits only when prequit's
 * save succeeds or saving is turned off.
 */
package score;

import ch.qos.logback.classic.LoggerContext;
import ch.qos.logback.classic.joran.JoranConfigurator;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URISyntaxException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Properties;

import javax.swing.JOptionPane;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import score.core.AppPrefs;
import score.core.ContestPrefs;
import score.core.FieldChangeNotifier;
import score.core.FlightCollection;
import score.core.FlightLineCollection;
import score.core.PilotCollection;
import score.core.RecordChangeNotifier;
import score.core.RemoteConnectionCollection;
import score.core.SequenceCollection;
import score.io.AppPrefsReader;
import score.io.AppPrefsWriter;
import score.io.ContestPrefsReader;
import score.io.ContestPrefsWriter;
import score.io.FlightLinesReader;
import score.io.FlightLinesWriter;
import score.io.FlightsReader;
import score.io.FlightsWriter;
import score.io.PilotsReader;
import score.io.PilotsWriter;
import score.io.RemoteConnectionsReader;
import score.io.RemoteConnectionsWriter;
import score.io.SequencesReader;
import score.io.SequencesWriter;
import score.io.Zipper;
import score.io._BaseIO;
import score.reports.BaseReport;
import score.ui.MainWindow;
import score.ui.prefs.PrefDialog;
import score.util.Popup;
import score.util.ScoreLoggerFactory;
import score.util.scorepad.SPD;

public class Main {

    /**
     * Read from the jar manifest at class load, but start always overwrites both with values from
     * version.properties, "Unknown", or the placeholders below.
     */
    public static String VERSION = Main.class.getPackage().getImplementationVersion();
    public static String DATE = Main.class.getPackage().getSpecificationVersion();

    /**
     * Stay null until start fills them from git.properties, or with "-" when that resource cannot
     * be read.
     */
    public static String GIT_COMMIT_ID = null;
    public static String GIT_COMMIT_ID_SHORT = null;
    public static String GIT_COMMIT_TIME = null;
    public static String GIT_BRANCH = null;
    public static String GIT_COMMIT_USER = null;
    public static String GIT_COMMIT_MESSAGE = null;
    public static String GIT_COMMIT_MESSAGE_SHORT = null;

    /**
     * One notifier per record kind; loadAll fires only the pilot and sequence ones after
     * reloading.
     */
    public static RecordChangeNotifier pilotRecordChangeNotifier = new RecordChangeNotifier();
    public static RecordChangeNotifier sequenceRecordChangeNotifier = new RecordChangeNotifier();
    public static RecordChangeNotifier flightRecordChangeNotifier = new RecordChangeNotifier();
    public static RecordChangeNotifier flightLineRecordChangeNotifier = new RecordChangeNotifier();
    public static RecordChangeNotifier remoteConnectionRecordChangeNotifier = new RecordChangeNotifier();
    public static RecordChangeNotifier voiceRecordChangeNotifier = new RecordChangeNotifier();

    public static FieldChangeNotifier pilotFieldChangeNotifier = new FieldChangeNotifier();
    public static FieldChangeNotifier sequenceFieldChangeNotifier = new FieldChangeNotifier();
    public static FieldChangeNotifier flightFieldChangeNotifier = new FieldChangeNotifier();
    public static FieldChangeNotifier flightLineFieldChangeNotifier = new FieldChangeNotifier();
    public static FieldChangeNotifier remoteConnectionFieldChangeNotifier = new FieldChangeNotifier();

    /**
     * Empty defaults that stay in use on a first run or when the data directory is absent, because
     * loadAll replaces them only when it reads data.
     */
    public static AppPrefs appPrefs = new AppPrefs();
    public static ContestPrefs contestPrefs = new ContestPrefs();
    public static PilotCollection pilots = new PilotCollection();
    public static SequenceCollection sequences = new SequenceCollection();
    public static FlightCollection flights = new FlightCollection();
    public static FlightLineCollection flightlines = new FlightLineCollection();
    public static RemoteConnectionCollection connections = new RemoteConnectionCollection();
    /**
     * prequit skips saveAll while this is false.
     */
    public static Boolean OKTOSAVE = true;
    /**
     * Assigned in start only after loadAll, so loadAll's title refresh is skipped during startup.
     */
    public static MainWindow mainWindow;

    public static void main(String[] args) {

        // Set before start resets and configures Logback, so the property exists when the
        // configuration is read. If getStartupPath fails it returns "", giving "/log/" on
        // Unix-like systems.
        System.setProperty("log.path", Main.getStartupPath() + File.separator + "log" + File.separator);
        instance = new Main();
        instance.start();
    }

    public Main() {
    }

    public void start() {

        LoggerContext context = (LoggerContext) LoggerFactory.getILoggerFactory();
        // Reset drops whatever configuration Logback set up by default; a failure here, including
        // a missing resource, is ignored and startup continues.
        context.reset();
        JoranConfigurator configurator = new JoranConfigurator();
        configurator.setContext(context);
        try {
            configurator.doConfigure(getClass().getResourceAsStream("/logback-config.xml"));
        } catch (Exception e) {
        }

        logger.info("Starting up on OS: '" + System.getProperty("os.name") + "'!");

        // On Mac, use unprivileged ports unless running as root
        if (System.getProperty("os.name").toLowerCase().equals("mac os x")) {
            if (!"root".equals(System.getProperty("user.name"))) {
                // Ports below 1024 need root on Unix-like systems, so a normal user gets 8443 and
                // 8080 instead.
                SPD.SRV_HTTPS_PORT = "8443";
                SPD.SRV_HTTP_PORT = "8080";
            }

            // Add mac specific quit handler
            ClassLoader classLoader = Main.class.getClassLoader();
            try {
                Class aClass;
                // Loaded by name, so Main has no compile-time reference to this class; only its
                // no-argument constructor runs. The three checked failures are printed and startup
                // goes on.
                aClass = classLoader.loadClass("score.util.AppleQuitHandler");
                aClass.newInstance();
                logger.info("Loaded " + aClass.getName());
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            } catch (InstantiationException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }

        }

        // The same Properties object is reused for git.properties, so keys from the version file
        // stay in it.
        Properties prop = new Properties();
        try (InputStream in = Main.class.getResourceAsStream("/props/version.properties")) {
            // A missing resource makes the stream null and load throws, which the catch turns into
            // "Unknown".
            prop.load(in);
            VERSION = prop.getProperty("version");
            DATE = prop.getProperty("build.date");
        } catch (Exception e) {
            VERSION = "Unknown";
            DATE = "Unknown";
        }

        try (InputStream in = Main.class.getResourceAsStream("/props/git.properties")) {
            prop.load(in);
            GIT_COMMIT_ID = prop.getProperty("git.commit.id");
            GIT_COMMIT_ID_SHORT = prop.getProperty("git.commit.id.abbrev");
            GIT_COMMIT_TIME = prop.getProperty("git.commit.time");
            GIT_BRANCH = prop.getProperty("git.branch");
            GIT_COMMIT_USER = prop.getProperty("git.commit.user.name");
            GIT_COMMIT_MESSAGE = prop.getProperty("git.commit.message");
            GIT_COMMIT_MESSAGE_SHORT = prop.getProperty("git.commit.message.short");
        } catch (Exception e) {
            e.printStackTrace();

            GIT_COMMIT_ID = "-";
            GIT_COMMIT_ID_SHORT = "-";
            GIT_COMMIT_TIME = "-";
            GIT_BRANCH = "-";
            GIT_COMMIT_USER = "-";
            GIT_COMMIT_MESSAGE = "-";
            GIT_COMMIT_MESSAGE_SHORT = "-";
        }

        // Reached when the file loaded but had no version or build.date key, since getProperty
        // then returns null.
        if (VERSION == null) {
            VERSION = "@@VERSION@@";
        }
        if (DATE == null) {
            DATE = "@@DATE@@";
        }

        // main logic
        checkForAlreadyRunning();
        loadAll();

        mainWindow = new MainWindow();

        // Integrity checks run only after the window exists.
        sequences.checkIntegrity();
        flights.checkIntegrity();
    }

    private static void checkForAlreadyRunning() {
        String path = getStartupPath();

        // With no startup path the program cannot place its marker file, so it reports the error
        // and exits with status 0.
        if (path.isEmpty()) {
            Popup.message(Popup.Level.ERROR, "Could not determine the startup path.", false);
            System.exit(0);
        } else {
            logger.info("Startup dir for Score is: '" + path + "'");
        }

        // Marker file whose presence means another instance is running
        String filename = path + File.separator + RUNNING;
        File f = new File(filename);

        // Any existing marker stops startup, including one left by a crash, because deleteOnExit
        // runs only when the JVM shuts down normally.
        if (f.exists()) {
            StringBuilder sb = new StringBuilder();
            sb.append("Score! v");
            sb.append(VERSION);
            sb.append("\n\n--- PLEASE READ THIS CAREFULLY ---\n\n");
            sb.append("ERROR: This program is either already running on this computer, or an\n");
            sb.append("error has occurred. Please proceed carefully and/or ask for assistance.\n");
            sb.append("Running two copies of the same program can result in data loss.\n\n");
            sb.append("Either:\n");
            sb.append("(1) Use the taskbar to access and use the already running program, or...\n");
            sb.append("(2) If you're confident that the program is not already running, remove the file named\n");
            sb.append("\"");
            sb.append(filename);
            sb.append("\"");
            sb.append("and try this program again.\n\n");
            sb.append("To prevent losing or corrupting data, this (second) program will now exit.");
            JOptionPane.showMessageDialog(null, sb.toString(), "Startup Conflict", JOptionPane.ERROR_MESSAGE);
            System.exit(0);
        }

        try {
            // The marker is removed when the JVM exits normally; an IOException is ignored, and
            // this copy then runs with no marker.
            f.createNewFile();
            f.deleteOnExit();
        } catch (IOException ex) {
        }

    }

    public static void loadAll() {

        // App preferences are always read first; other data is read only when this is not a first
        // run and the data directory exists.
        appPrefs = new AppPrefsReader().read();
        logger.info("Data dir is: '" + _BaseIO.getDataDir() + "'");
        if (appPrefs.getFirstTime()) {
            // The cleared flag lives only in memory until saveAll writes appPrefs, so quitting
            // without a save shows the welcome again.
            appPrefs.setFirstTime(false);
            announceNewInstallation();
        } else {
            // When the directory is missing, every collection keeps its current value.
            if (Files.isDirectory(Paths.get(_BaseIO.getDataDir()))) {
                contestPrefs = new ContestPrefsReader().read();
                pilots = new PilotsReader().read();
                sequences = new SequencesReader().read();
                flights = new FlightsReader().read();
                connections = new RemoteConnectionsReader().read();
                flightlines = new FlightLinesReader().read();
            }
        }
        pilotRecordChangeNotifier.notifyListeners();
        sequenceRecordChangeNotifier.notifyListeners();
        // Null during startup because the window is built after loadAll; later calls refresh the
        // window title.
        if (MainWindow.singleton != null){
            MainWindow.singleton.refreshTitle();
        }
    }

    private static void announceNewInstallation() {

        StringBuilder sb = new StringBuilder();
        sb.append("Welcome to Score!\n\nVersion " + VERSION + "\n" + DATE + "\n\n");
        sb.append("This appears to be a new setup.\n\n");
        sb.append("Before getting things going, you will be shown the \"preferences\"\n");
        sb.append("dialog, which is where you set things up for using the program and\n");
        sb.append("several important values that are specifically for your contest.\n\n");
        sb.append("You can change any of these preferences at any time (see Edit/Preferences).");

        Popup.message(Popup.Level.INFO, sb.toString(), false);
        // The preferences dialog is constructed between the welcome message and the second
        // message.
        new PrefDialog();

        sb = new StringBuilder();
        sb.append("Now, the main program will start.\n\n");
        sb.append("After a short delay you will be shown a 'help' file using your\n");
        sb.append("web browser.  If the help file is not displayed, then the\n");
        sb.append("browser settings aren't set correctly for your computer.\n\n");
        sb.append("For this program to run correctly, you should fix this by\n");
        sb.append("changing the \"File System\" preferences.");
        Popup.message(Popup.Level.INFO, sb.toString(), false);

        // The help page is expected under docs inside the startup directory.
        String help = getStartupPath() + File.separator + "docs" + File.separator + "help.html";
        BaseReport.launch(help);
    }

    public static void saveAllMaybe() {
        // Does nothing unless autosave is on. Example: 5 minutes gives 300000 ms, so a call 310000
        // ms after lastSave saves and a call at 290000 ms does not.
        boolean autosave = appPrefs.getAutoSave();
        if (autosave) {
            long intervalMinutes = appPrefs.getAutoSaveTimeInMinutes();
            long intervalMilliseconds = intervalMinutes * 60 * 1000;
            long now = System.currentTimeMillis();
            // lastSave starts at class load, so the first autosave waits a full interval; a failed
            // save leaves lastSave unchanged, so the next call tries again.
            if (now - lastSave > intervalMilliseconds) {
                try {
                    saveAll();
                } catch (RuntimeException e) {
                    // Autosave failures are only logged, so the user is not interrupted.
                    logger.error("There was an error trying to save: " + e.getMessage());
                }
            }
        }
    }

    public static void saveAll() throws RuntimeException {

        try {
            // Data is zipped before any writer runs. If a writer throws, the later writers are
            // skipped, lastSave keeps its old value and the exception reaches the caller.
            Zipper.zipData();
            new AppPrefsWriter().write(appPrefs);
            new ContestPrefsWriter().write(contestPrefs);
            new PilotsWriter().write(pilots);
            new SequencesWriter().write(sequences);
            new FlightsWriter().write(flights);
            new RemoteConnectionsWriter().write(connections);
            new FlightLinesWriter().write(flightlines);
            lastSave = System.currentTimeMillis();
        } catch (RuntimeException e) {
            throw e;
        }
    }

    public static boolean prequit() {
        // Sorting happens before the save, so the saved files keep the sorted order.
        if (appPrefs.getSortCollections()) {
            pilots.sort();
            sequences.sort();
        }
        // OKTOSAVE is false once the contest's flights file failed to load: nothing is written over
        // it, yet quitting is still allowed.
        if (OKTOSAVE) {
            try {
                Main.saveAll();
                logger.info("Shutting Down!");
            } catch (RuntimeException e) {
                Popup.message(Popup.Level.INFO, "There was an error trying to save:\n" + e.getMessage()
                        + "\nPlease change pilot's class or define sequence before quitting.", false);
                logger.error("There was an error trying to save: " + e.getMessage());
                // Returning false keeps quit from exiting, so the user can fix the data named in
                // the message and quit again.
                return false;
            }
        }
        return true;
    }

    public static void quit() {
        if (Main.prequit()) {
            System.exit(0);
        }
    }

    public static String getStartupPath() {
        try {
            Path currentWorkingDirPath = Paths.get("");
            // The code source location is the jar file or class directory Main was loaded from;
            // its parent is used below.
            File classFilePath = new File(Main.class.getProtectionDomain().getCodeSource().getLocation().toURI().getPath());

            String basedirAlgorithm;
            // Linux defaults to the class location, other systems to the working directory
            if (System.getProperty("os.name").toLowerCase().startsWith("linux")) {
                basedirAlgorithm = System.getProperty("basedir.algorithm", "classloc");
            } else {
                basedirAlgorithm = System.getProperty("basedir.algorithm", "cwd");
            }

            // Any value other than "cwd", in any case, falls through to the class location.
            // Example: running /opt/score/score.jar with "classloc" gives /opt/score.
            if (basedirAlgorithm.toLowerCase().equals("cwd")) {
                // Paths.get("") made absolute is the process working directory.
                return currentWorkingDirPath.toAbsolutePath().toString();
            } else {
                return classFilePath.getParentFile().getCanonicalPath();
            }

        } catch (IOException ex) {
            Popup.message(Popup.Level.ERROR, "Could not get startup path.  Error was " + ex.getMessage(), false);
        } catch (URISyntaxException ex) {
            Popup.message(Popup.Level.ERROR, "Could not get startup path.  Error was " + ex.getMessage(), false);
        }
        // An empty string signals failure; checkForAlreadyRunning exits on it, and main builds a
        // log path from it.
        return "";
    }
    private static final Logger logger = ScoreLoggerFactory.make();
    private static Main instance;
    /**
     * Time of the last successful saveAll, in epoch milliseconds.
     */
    private static long lastSave = System.currentTimeMillis();
    /**
     * Marker file name, created in the startup directory.
     */
    private static final String RUNNING = "score-is-running.info";
}
