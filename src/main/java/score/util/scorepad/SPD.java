/*
 * Holds application-wide settings as static fields: directory paths built from the startup path,
 * server and publishing options, and event and upload values that getUploadProps loads from a
 * properties file in the data directory. launch shows a report file or URL according to the
 * browser launch preference, and hands the implicit case to implicitLaunch. implicitLaunch tries
 * desktop integration first and then platform commands. The state is static and shared, so values
 * loaded by getUploadProps are seen by every caller until the next load replaces them.
 */
package score.util.scorepad;

import java.awt.Desktop;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URL;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import score.Main;
import score.enums.BrowserLaunchTypes;
import score.io._BaseIO;
import score.util.Popup;

public class SPD {

    public static Logger logger = LoggerFactory.getLogger(SPD.class);

    /**
     * Computed once when the class is initialised; every directory constant below is built from
     * it, so they all share this root.
     */
    public static final String STARTUPDIR = Main.getStartupPath();

    public static final String BASEUPLOADDIRNAME = "scorepad";
    /**
     * Ends with a separator, so a file name can be appended directly: BASEUPLOADDIR + "x" gives
     * <startup>/scorepad/x.
     */
    public static final String BASEUPLOADDIR = STARTUPDIR + File.separator + BASEUPLOADDIRNAME + File.separator;
    public static final String REPORTSDIR = STARTUPDIR + File.separator + "reports" + File.separator;
    public static final String STATICHTMLDIR = STARTUPDIR + File.separator + "html" + File.separator;
    public static final String PILOTIMAGEDIR = STARTUPDIR + File.separator + "pilotphoto" + File.separator;
    public static final String DISABLEDDIR = STARTUPDIR + File.separator + "baseweb" + File.separator;

    public static final String DBDIR = BASEUPLOADDIR + File.separator + "database" + File.separator;
    public static final String PILOTIMGDIR = BASEUPLOADDIR + File.separator + "pilotphoto" + File.separator;

    public static final String FLIGHTDATADIRNAME = "flightdata";
    /**
     * ScorePadImport scans this folder for flight files when it is told to detect its inputs.
     */
    public static final String FLIGHTDATADIR = BASEUPLOADDIR + File.separator + FLIGHTDATADIRNAME + File.separator;

    /**
     * Ports are kept as strings, defaulting to the standard HTTP and HTTPS ports.
     */
    public static String SRV_HTTP_PORT = "80";
    public static String SRV_HTTPS_PORT = "443";

    public static boolean OPTINTERNETSTATICPUBLISH = true;
    public static boolean OPTINTERNETRESULTSPUBLISH = false;
    public static boolean OPTENABLERESULTSSERVER = true;
    public static boolean OPTENABLESSL = true;
    public static boolean OPTPERSISTLOG = true;
    public static boolean OPTOVERWRITEFLIGHTS = true;

    public static String EVENTSAFENAME = "";
    public static String EVENTNAME = "";
    public static String EVENTID = "";
    public static String EVENTPINVERIFY = "";
    public static boolean SETIPADPIN = false;

    public static String FTPUPLOADHOST = "";
    public static String FTPUPLOADPATH = "";
    public static String FTPUPLOADPORT = "";
    public static String FTPUPLOADURL = "";
    public static String FTPRESULTSURL = "";
    public static String FTPUPLOADUSER = "";
    public static String FTPUPLOADPASS = "";

    public static String HTTPUPLOADURL = "";
    public static String HTTPRESULTSURL = "";
    public static String HTTPUPLOADUSER = "";
    public static String HTTPUPLOADPASS = "";

    public static String UPLOADPROPSFILE = "upload.properties";

    /**
     * Copies event and upload settings from the properties file in the data directory into the
     * static fields. A missing file makes the FileInputStream constructor throw
     * FileNotFoundException, an IOException, so the catch logs a warning and every field keeps its
     * earlier value.
     */
    public static void getUploadProps() {

        FileInputStream input = null;
        File uploadPropsFile = null;
        Properties prop = new Properties();

        try {
            uploadPropsFile = new File(_BaseIO.getDataDir() + UPLOADPROPSFILE);
            input = new FileInputStream(uploadPropsFile);

            // load a properties file
            if (input == null) {
                logger.warn("Sorry, unable to find " + UPLOADPROPSFILE);
                return;
            }

            // Once the file is loaded, each key below replaces its field.
            prop.load(input);

            // get the property values
            EVENTSAFENAME = prop.getProperty("eventsafename");
            // Properties.getProperty gives null for an absent key, so a key missing from the file
            // sets its field to null, not back to the empty default.
            EVENTNAME = prop.getProperty("eventname");
            EVENTID = prop.getProperty("eventid");
            EVENTPINVERIFY = prop.getProperty("eventpinv");
            // parseBoolean is true only for "true" in any case; an absent key gives false.
            SETIPADPIN = Boolean.parseBoolean(prop.getProperty("setipadpin"));

            FTPUPLOADURL = prop.getProperty("ftpuploadurl");
            FTPRESULTSURL = prop.getProperty("ftpresultsurl");
            FTPUPLOADUSER = prop.getProperty("ftpuser");
            FTPUPLOADPASS = prop.getProperty("ftppass");

            HTTPUPLOADURL = prop.getProperty("httpuploadurl");
            HTTPRESULTSURL = prop.getProperty("httpresultsurl");
            HTTPUPLOADUSER = prop.getProperty("httpuser");
            HTTPUPLOADPASS = prop.getProperty("httppass");

            URL ftpURL = new URL(FTPUPLOADURL);
            FTPUPLOADHOST = ftpURL.getHost();
            FTPUPLOADPORT = String.valueOf(ftpURL.getPort());
            FTPUPLOADPATH = ftpURL.getPath();

        } catch (IOException ex) {
            logger.warn("IO Exception trying to read " + UPLOADPROPSFILE);
        } finally {
            // Closing in finally releases the stream whether loading succeeded or threw.
            if (input != null) {
                try {
                    input.close();
                } catch (IOException e) {
                    logger.warn("IO Exception trying to close " + UPLOADPROPSFILE);
                }
            }
        }
    }

    /**
     * Shows a report file or a URL using the launch method set in the preferences. Names starting
     * with "http" (https included) pass through unchanged; any other name becomes a canonical path
     * and the file must exist. Any exception, including the missing-file one thrown here, ends in
     * a warning popup and an error log rather than reaching the caller.
     */
    public static void launch(String filename) {

        String fqfilename = filename;
        try {
            BrowserLaunchTypes launchMethod = Main.appPrefs.getBrowserLaunchType();

            if (filename.startsWith("http")) {
                fqfilename = filename; // No extra work required
            } else {
                File reportfile = new File(filename);
                fqfilename = reportfile.getCanonicalPath();
                if (!reportfile.exists()) {
                    throw new FileNotFoundException("Could not find file at: " + fqfilename + ".");
                } else {
                    logger.debug("Found file at: " + fqfilename + ".");
                }
            }

            // fqfilename is reassigned before this point, so the catch reports the resolved path
            // when resolution got that far.
            switch (launchMethod) {
                case IMPLICIT:
                    implicitLaunch(fqfilename);
                    break;
                case EXPLICIT:
                    String launcher = Main.appPrefs.getBrowserProgramName();
                    // The array form passes the path as a single argument, so spaces in it are not
                    // split into extra arguments.
                    Runtime.getRuntime().exec(new String[]{launcher, fqfilename});
                    break;
                case MANUAL:
                    // MANUAL opens nothing; it only logs the path for the user to open by hand.
                    logger.warn("Report completed.  Use your browser to view: " + fqfilename);
                    break;
            }
        } catch (Exception e) {
            Popup.message(Popup.Level.WARNING, "Can't show output for: '" + fqfilename + "'", false);
            logger.error(e.getMessage());
        }
    }

    /*
    Tries to search for an installed browser on your system to launch your generated HTML output automatically.
     */
    private static void implicitLaunch(String filename) {

        // The OS name matters only when the Desktop API is unavailable.
        String operatingSystem = System.getProperty("os.name");
        // Try automatic launch first
        try {
            // When available, Desktop.open hands the file to the system's default application for
            // its type.
            if (Desktop.isDesktopSupported()) {
                File file = new File(filename);
                Desktop desktop = Desktop.getDesktop();
                desktop.open(file);
            } else {
                // Desktop isn't supported; on a Mac the 'open' command handles it
                if (operatingSystem.startsWith("Mac OS")) {
                    Runtime.getRuntime().exec(new String[]{"open", filename});
                } else if (operatingSystem.startsWith("Windows")) {
                    // On Windows, the path is handed to the URL protocol handler through rundll32.
                    Runtime.getRuntime().exec("rundll32 url.dll,FileProtocolHandler " + filename);
                } else { //assume Unix or Linux
                    String[] browsers = {
                        "firefox", "opera", "konqueror", "epiphany", "mozilla", "netscape", "google-chrome"};
                    String browser = null;
                    // The first name that "which" finds (exit status 0) wins, so the list order
                    // sets the preference: with both firefox and google-chrome installed, firefox
                    // is used. waitFor blocks until each lookup ends.
                    for (int i = 0; i < browsers.length; i++) {
                        if (Runtime.getRuntime().exec(
                                new String[]{"which", browsers[i]}).waitFor() == 0) {
                            browser = browsers[i];
                            break;
                        }
                    }
                    if (browser == null) {
                        logger.warn("Can't find browser");
                    } else {
                        Runtime.getRuntime().exec(new String[]{browser, filename});
                    }
                }
            }
        } catch (Exception e) {
            // Failures here are only logged; unlike launch, no popup is shown.
            logger.warn("Couldn't find/launch browser implicitly.  "
                    + "Try using 'manual' launch (in preferences).");
        }
    }

}
