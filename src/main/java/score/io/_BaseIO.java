/*
 * Shared static helpers for the IO classes that build file and directory paths, write a standard
 * XML header and read child text with defaults. Every path starts from the startup directory; data
 * paths add "data" and the current contest slug, and report paths add the contest's reports
 * setting. Most path methods pass their result through cleanse, so they return forward slashes
 * with no doubled separators. The data and report methods read Main.appPrefs and
 * Main.contestPrefs, so those must be set before the methods are called. The remaining helpers
 * copy or read bundled resources and show a warning popup when that fails.
 */
package score.io;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Scanner;

import javax.swing.JFileChooser;

import org.slf4j.Logger;

import score.Main;
import score.core._BaseCollection;
import score.io.xml.XmlBranchNode;
import score.ui.MainWindow;
import score.util.Popup;
import score.util.ScoreLoggerFactory;

public abstract class _BaseIO {
    private static final Logger logger = ScoreLoggerFactory.make();



    /**
     * The startup path gets a trailing separator here, so callers can append a name directly.
     * cleanse then collapses any doubled separator this produces.
     */
    protected static String getRootDir() {
        String path= Main.getStartupPath() +File.separator;
        path= cleanse(path);
        return path;
    }

    public static String getLogDir() {
        StringBuilder sb= new StringBuilder();
        sb.append(getRootDir());
        sb.append(File.separator + "log" + File.separator);
        String s= sb.toString();
        s= cleanse(s);
        return s;
    }

    public static String getRootDirFilename(String basename) { return getRootDirFilename(basename, DATA_FILE_EXTENSION); }
    /**
     * A dot is added only when neither side has one. For example, "app" with "txt" gives
     * "<root>/app.txt", and "app" with ".dat" gives "<root>/app.dat".
     */
    public static String getRootDirFilename(String basename, String fileType) {
        StringBuilder sb= new StringBuilder();
        sb.append(getRootDir());
        sb.append(basename);
        if (!basename.endsWith(".") && !fileType.startsWith("."))
            sb.append(".");
        sb.append(fileType);
        String s= sb.toString();
        s= cleanse(s);
        return s;
    }

    /**
     * The directory depends on the current contest slug, so it changes whenever the preferences
     * switch contests. The result ends with "/".
     */
    public static String getDataDir() {
        StringBuilder sb= new StringBuilder();
        sb.append(getRootDir());
        sb.append(File.separator + "data" + File.separator);
        sb.append(Main.appPrefs.getCurrentContestSlug());
        sb.append(File.separator);
        String s= sb.toString();
        s= cleanse(s);
        return s;
    }

    public static String getDataDirFilename(String basename) { return getDataDirFilename(basename, true);}
    public static String getDataDirFilename(String basename, boolean appendExtension) {
        StringBuilder sb= new StringBuilder();
        sb.append(getDataDir());
        sb.append(basename);
        if (appendExtension)
            sb.append(DATA_FILE_EXTENSION);
        String s= sb.toString();
        s= cleanse(s);
        return s;
    }

    /**
     * The optional flag defaults to false. A reports path that starts with a slash or backslash,
     * or that contains a colon such as a drive letter, is used as given; any other path is placed
     * under the data directory. For example, "reports" with slug "nats" gives
     * "<data>/reports/nats/", and passing true drops the "nats/" level.
     */
    public static String getReportsDir(boolean...optionalGetTopDir) {
        boolean getTopDir = optionalGetTopDir.length >= 1 ? optionalGetTopDir [0] : false ;
        StringBuilder sb = new StringBuilder();
        String userPath = Main.contestPrefs.getReportsPath();
        boolean absolute = false;
        if (userPath.startsWith("/") || userPath.startsWith("\\") || userPath.indexOf(":") >= 0)
            absolute = true;
        if (absolute) {
            sb.append(userPath);
        }
        else {
            sb.append(getDataDir());
            sb.append("/");
            sb.append(userPath);
        }
        sb.append("/");
        if (!getTopDir) {
            sb.append(Main.appPrefs.getCurrentContestSlug());
            sb.append ("/");
        }
        String s= sb.toString();
        s= cleanse(s);
        return s;
    }

    /**
     * The extra separator after the directory is collapsed by cleanse. The reports prefix goes
     * directly before the basename with nothing between them, so prefix "x_" and basename "a.html"
     * give ".../x_a.html".
     */
    public static String getReportsDirFilename(String basename) {
        StringBuilder sb = new StringBuilder();
        sb.append(getReportsDir());
        sb.append (File.separator);
        sb.append(Main.contestPrefs.getReportsPrefix());
        sb.append (basename);
        String s = sb.toString();
        s = cleanse(s);
        return s;
    }


    /**
     * Builds the data directory for a contest slug other than the current one. Unlike getDataDir,
     * this result is not passed through cleanse, so it keeps File.separator and any doubled
     * separators.
     */
    public static String getAlternateDataDirectory(String alternateSlug) {
        StringBuilder sb= new StringBuilder();
        sb.append(getRootDir());
        sb.append(File.separator + "data" + File.separator);
        sb.append (alternateSlug);
        sb.append (File.separator);
        return sb.toString();
    }

    public static String getFilenameForAlternateDataDir(String alternateSlug, String basename) {
        StringBuilder sb=new StringBuilder();
        sb.append(getAlternateDataDirectory(alternateSlug));
        sb.append(basename);
        sb.append(DATA_FILE_EXTENSION);
        return sb.toString();
    }



    /**
     * Backslashes become slashes, then runs of slashes collapse to one, then "/./" segments are
     * removed. Each replaceAll pass skips overlapping matches, so the second pass is needed for
     * adjacent pairs. For example, "C:\app\\data\.\x" becomes "C:/app/data/x", and "a/././b" needs
     * both passes to become "a/b".
     */
    public static String cleanse(String input) {
        String output= input.replaceAll("\\\\","/");
        output= output.replaceAll("[/]+", "/");
        output= output.replaceAll("/[.]/", "/");
        output= output.replaceAll("/[.]/", "/");
        return output;
    }

    /**
     * Cuts the name at whichever separator comes last, so it accepts either style, and creates all
     * missing parent directories. The name must contain at least one separator; otherwise
     * substring is called with -1 and throws.
     */
    public static void ensureDirectoryFor(String fullyQualifiedFilename) {
        int index1= fullyQualifiedFilename.lastIndexOf('/');
        int index2= fullyQualifiedFilename.lastIndexOf('\\');
        int index=Math.max(index1, index2);
        String path= fullyQualifiedFilename.substring(0, index);
        new File(path).mkdirs();
    }

    /**
     * Opens a multi-select chooser in the current data directory. The dialog's return code is
     * ignored, so callers get whatever getSelectedFiles holds.
     */
    public static File[] getFileChoices(String prompt) {
        String path= getDataDir();
        JFileChooser chooser= new JFileChooser(path);
        chooser.setDialogTitle(prompt);
        chooser.setMultiSelectionEnabled(true);
        String dirname= getDataDir();
        File dirobj= new File(dirname);
        chooser.setCurrentDirectory(dirobj);
        chooser.showOpenDialog(MainWindow.singleton);

        File[] files= chooser.getSelectedFiles();
        return files;
    }


    protected final static String INDEX= "index";
    public final static String DATA_FILE_EXTENSION= ".dat";
    protected final static boolean HUMAN_READABLE= true;
    protected final static boolean AVOIDING_SUPERFLUOUS_WRITES= false;


    /**
     * Adds comment lines to the root node: a rule line, the program version, a timestamp (day,
     * short month, four-digit year, 24-hour time), the file name, the record count when a
     * collection is given, and a closing rule line.
     */
    protected static void writeHeader(XmlBranchNode rootNode, _BaseCollection collection, String filename) {
        String timestamp=dateFormatter.format(new Date());
        rootNode.addComment(line);
        rootNode.addComment(" [program version = " + Main.VERSION + "] ");
        rootNode.addComment(" [timestamp = " + timestamp + "] ");
        rootNode.addComment(" [file name = " + filename + "] ");
        if (collection != null)
            rootNode.addComment(" [record count = " + collection.size() + "] ");
        rootNode.addComment(line);
    }
    private static SimpleDateFormat dateFormatter= new SimpleDateFormat("d-MMM-yyyy HH:mm");
    private static String line=           " ========================= ";


    /**
     * A missing child gives "" instead of null, so callers can parse or compare the result without
     * a null check.
     */
    protected static String getSafeText(XmlBranchNode node, String tag) {
        String s= node.getTextFromChild(tag);
        if (s == null)
            s= "";
        return s;
    }
    /**
     * Cuts the text to at most maxLen characters; shorter text is returned unchanged.
     */
    protected static String getSafeText(XmlBranchNode node, String tag, int maxLen) {
        String s= getSafeText(node, tag);
        if (s.length() > maxLen)
            return s.substring(0, maxLen);
        return s;
    }

    /**
     * The resource is looked up relative to Main. If dropjarpath is true, the file lands directly
     * in dest; otherwise it keeps the resource's own subdirectories. For example, "/img/a.png"
     * into "out" gives out/a.png or out/img/a.png. The file is copied in 4096-byte chunks. On any
     * exception a warning popup is shown and the path computed so far is returned.
     */
    public static String ExportResource(String resourceName, String dest, boolean dropjarpath){

        String destpath = dest + File.separator + resourceName;
        try {
            InputStream stream = Main.class.getResourceAsStream(resourceName);
            if(stream == null) {
                throw new Exception("Cannot get resource \"" + resourceName + "\" from Jar file.");
            }
            File destfile = new File(dest + File.separator + resourceName);
            String destfilename = destfile.getName();
            File destdir;
            if (dropjarpath){
                destdir = new File(dest);
            }
            else {
                destdir = new File(destfile.getParent());
            }
            if(!destdir.exists()) {
                destdir.mkdirs();
            }

            destpath = destdir.getCanonicalPath()+"/"+destfilename;

            byte[] buffer = new byte[4096];
            OutputStream resStreamOut = new FileOutputStream(destpath);
            int readBytes;
            while ((readBytes = stream.read(buffer)) > 0) {
                resStreamOut.write(buffer, 0, readBytes);
            }

            stream.close();
            resStreamOut.close();
        }
        catch (Exception ex) {
                    Popup.message(Popup.Level.WARNING,  ex.getMessage());
        }
        return destpath;
    }

    private static String inputStreamToString(InputStream inputStream) {
        // The "\A" delimiter matches only at the start of input, so the whole stream becomes one
        // token. An empty stream has no token and gives "".
        try (Scanner scanner = new Scanner(inputStream).useDelimiter("\\A")) {
            return scanner.hasNext() ? scanner.next() : "";
        }
    }

    /**
     * Any exception, including one from a missing resource, shows a warning popup and returns null
     * instead of throwing.
     */
    public static String getResourceAsString(String resourceName) {
        try(InputStream inputStream = Main.class.getResourceAsStream(resourceName)){
            return inputStreamToString(inputStream);
        }
        catch(Exception ex){
            Popup.message(Popup.Level.WARNING,  ex.getMessage());
            return null;
        }
    }

}
