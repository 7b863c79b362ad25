package score.io;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.time.LocalDateTime;
import java.time.temporal.ChronoField;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.swing.JOptionPane;

import org.slf4j.Logger;

import score.Main;
import score.ui.MainWindow;
import score.util.Popup;
import score.util.ScoreLoggerFactory;

/**
 * All state is static; the directory names are set by the discover methods and must be set before
 * the create methods use them.
 */
public class Zipper {

	private static final Logger logger = ScoreLoggerFactory.make();
	
	private static String reportsDirName = null;
	private static String dataDirName = null;
	private static String backupDirName = null;

	private final static String reportZipName = "allreports.zip";
	private static String backupZipName = "data_";

	/*----------------------------------------------------------------
	 * This class is not instantiated.
	 */
	public Zipper()
	{
	}
	
	/*----------------------------------------------------------------
	 * Make a ZIP file of the backup data files (e.g. flights.dat, pilots.dat,
	 * etc.) to the backup directory.
	 * 
	 * Note this does not guarentee files are saved to disk, just zipped.
	 */
	public static void zipData()
	{
	    // find the contest data directory
	    String[] files = discoverDataFiles();
	    if (files != null) {
	        createDataZipFile(files);
	    }
	}

    
    /*----------------------------------------------------------------
	 * Select HTML reports for zipping (with user confirmation step)
	 * and create the output ZIP file
	 */
	public static void zipAll()
	{
	    // find the reports directory and gather up all the appropriate files
		String[] files = discoverAllFiles();
		if (files != null) {
			// verify list of files to be ZIPed
			if (confirm(files)) {
				// create the ZIP file
				createReportZipFile(files);
			}
		}
	}

    /*----------------------------------------------------------------
     * Find the data files in the data directory to ZIP.
     */
    private static String[] discoverDataFiles() {

        dataDirName = _BaseIO.getDataDir();
        File dataDirObject = new File(dataDirName);
        
        FilenameFilter dataFilter = new FilenameFilter() {
            public boolean accept(File dir, String name) {
                return (name.equals("contest_info.dat") ||
                        name.equals("contest_prefs.dat") ||
                        name.equals("flights.dat") ||
                        name.equals("pilots.dat") ||
                        name.equals("sequences.dat"));
            }
         };
         
         // Make a list of data files to be ZIP'ed
         String[] datafiles = dataDirObject.list(dataFilter);

         List<String> filesList = new ArrayList<String>();
         // A null listing means the data directory could not be read, and null is returned so
         // zipData skips zipping; an empty directory gives an empty array and an empty ZIP.
         if(datafiles != null) {        
             for (String datafile : datafiles) {
                 // The "data" prefix has 4 characters plus a one-character separator, which is why
                 // later code strips 5 characters with substring(5) to recover the bare file name.
                 filesList.add("data" + File.separator + datafile);
             }
         String[] files = filesList.toArray(new String[0]);
         return files;
         }

        return null;
         
    }

     /*----------------------------------------------------------------
     * Find the data files and report files in the data and reports
     * directories to ZIP.
     */
    private static String[] discoverAllFiles() {

        reportsDirName = _BaseIO.getReportsDir();
        dataDirName = _BaseIO.getDataDir();
        File reportsDirObject = new File(reportsDirName);
        File dataDirObject = new File(dataDirName);

        // A missing reports directory stops the export; a missing data directory only warns and
        // continues, and its null listing is handled below.
        if (!reportsDirObject.exists()) {
            Popup.message(Popup.Level.ERROR, "There are no reports to export!   Please create them first.", false);
            return null;
        }
        if (!dataDirObject.exists())
        {
            Popup.message(Popup.Level.ERROR, "Data directory does not exist!");
        }
        
        //
        // report names must start with the contest prefix
        //
        final String prefix = Main.contestPrefs.getReportsPrefix();

        //
        // filter to find report files
        //
        FilenameFilter reportsFilter = new FilenameFilter() {
            public boolean accept(File dir, String name) {

                // Report files need the contest prefix and an html, csv or xml suffix; index.html,
                // scorelib.js and any css file are taken regardless of prefix.
                return (  name.startsWith(prefix) 
                	      && (name.endsWith(".html")
                    	   || name.endsWith(".csv")
                    	   || name.endsWith(".xml")))

                       || name.equalsIgnoreCase("index.html")
                       || name.equalsIgnoreCase("scorelib.js")

					   || name.endsWith(".css");
            }
        };

        //
        // filter to find data files
        //
        FilenameFilter dataFilter = new FilenameFilter() {
            public boolean accept(File dir, String name) {
                return (name.equals("contest_info.dat") ||
                        name.equals("contest_prefs.dat") ||
                        name.equals("flights.dat") ||
                        name.equals("pilots.dat") ||
                        name.equals("sequences.dat"));
            }
         };
         
         // Make a list of reports and data files to be ZIP'ed
         String[] reportfiles = reportsDirObject.list(reportsFilter);
         String[] datafiles = dataDirObject.list(dataFilter);

         List<String> filesList = new ArrayList<String>();
         filesList.addAll( Arrays.asList(reportfiles) );
         if (datafiles != null) {
             for (String datafile : datafiles) {
                 filesList.add("data" + File.separator + datafile);
             }
         }
         String[] files = filesList.toArray(new String[0]);
         return files;

    }

    
    /*----------------------------------------------------------------
	 * Show a JOptionPane confirmation pop-up message listing all of
	 * the report files to be included in the ZIP file.
	 */
	private static boolean confirm(String[] files)
	{

		boolean proceed = false;
		
		if (files == null)
			return false;
		
		if (files.length == 0)
			return false;
		
		//
		// show dialog with list of files
		//

		StringBuffer sb = new StringBuffer();
		sb.append("About to ZIP the following ");
		sb.append(files.length);
		sb.append(" report files:\n");
		// A line break goes before every fifth name, so the list shows five names per line, e.g.
		// names 0 to 4 on the first line and 5 onward on the next.
		for (int i = 0; i < files.length; i++) {
			if (i != 0)
				sb.append(", ");
			if ((i % 5) == 0)
				sb.append('\n');
			sb.append(files[i]);
		} // for

		sb.append("\n\nOkay to continue?");
		int answer = JOptionPane.showConfirmDialog(MainWindow.singleton, sb.toString(), 
				                                   "Confirm", JOptionPane.YES_NO_OPTION);
		if (answer == JOptionPane.YES_OPTION) {
			proceed = true;
		}

		return proceed;
		
	}

	/*----------------------------------------------------------------
	 * Create the timestamped data backup ZIP file in the backup directory.
	 */
	private static void createDataZipFile(String[] filenames) {

        byte[] buf = new byte[1024];
        // create a timestamp for the ZIP file

        try {            

        // create the directory if it doesn't yet exist
            backupDirName = dataDirName + File.separator + "backup";
            File directory = new File(backupDirName);

            // mkdir creates only the last level, which holds because the data directory exists
            // when its files were just listed.
            if (!directory.exists()) {
                directory.mkdir();
            }
            
            LocalDateTime now = LocalDateTime.now();
            int year = now.getYear();
            int month = now.getMonthValue();
            int day = now.getDayOfMonth(); 
            int hour = now.getHour();
            int minute = now.getMinute();
            int second = now.getSecond();
            int millis = now.get(ChronoField.MILLI_OF_SECOND); // you can also use nanos

            // name zip file according to when it was created
            backupZipName = "data_" + year + "" + month + day + hour  + minute + second + 
                "-" + millis + ".zip";

            String outFilename = backupDirName + File.separator + backupZipName;         
            FileOutputStream fos = new FileOutputStream(outFilename);
            ZipOutputStream out = new ZipOutputStream(fos);

            for (int i = 0; i < filenames.length; i++) {

                // NOTE: The 'filenames' 'data' directory are not where the data is
                // so we map to the correct contest dir.
				String filename = filenames[i];
                filename = dataDirName + File.separator + filename.substring(5);
                FileInputStream in = new FileInputStream(filename);

                // ZIP entry needs to reference the actual relative path
                out.putNextEntry(new ZipEntry(filenames[i]));

                int len;
                while ((len = in.read(buf)) > 0) {
                    out.write(buf, 0, len);
                }//while writing
                out.closeEntry();
                in.close();
            }//for each file to be ZIP'ed
            out.close();

            logger.info("Data files backed up to: " + backupZipName + " in the data/backup directory.");
        
        }//try // ZIP file created
        catch (IOException e) {
            logger.error("There was an error and the ZIP file could not be created.");
            logger.debug(e.getMessage());
        }
        
    } // createDataZipFile()
	
	
	/*----------------------------------------------------------------
	 * Create the all-reports ZIP file.  the incoming list of 
	 * file names includes relative paths.
	 */
	private static void createReportZipFile(String[] filenames) {

        byte[] buf = new byte[1024];

        try {            
            // The report archive is written into the reports directory under a fixed name, so each
            // export replaces the previous one.
            String outFilename = reportsDirName + File.separator + reportZipName;
            FileOutputStream fos = new FileOutputStream(outFilename);
            ZipOutputStream out = new ZipOutputStream(fos);

            for (int i = 0; i < filenames.length; i++) {

                // NOTE: The Zipper gets a list of the files names with the
                // paths relative to the application directory.  But as it
                // iterates through the list, it can't use the same name 
                // because the file names do not break them out as relative paths. 
				String filename = filenames[i];
                logger.trace("Checking: " + filename + " against data" + File.separator);
                // Names carrying the data prefix come from the data directory, all others from the
                // reports directory, while the ZIP entry keeps the name as listed.
                if (filename.startsWith("data" + File.separator)) {
                    filename = dataDirName + File.separator + filename.substring(5);
                } else {
                    filename = reportsDirName + File.separator + filename;
                }
                
                FileInputStream in = new FileInputStream(filename);

                // ZIP entry needs to reference the actual relative path
                out.putNextEntry(new ZipEntry(filenames[i]));

                int len;
                while ((len = in.read(buf)) > 0) {
                    out.write(buf, 0, len);
                }
                out.closeEntry();
                in.close();
            }
            out.close();
             
            Popup.message(Popup.Level.INFO,"ZIP file successfully created.\n\n" +
                            "File name is: " + Zipper.reportZipName + "\n" +
                            "Location is: " + reportsDirName+"   (same as reports)\n",
                            false);
        
        }
        // ZIP file created
        catch (IOException e) {
            Popup.message(Popup.Level.ERROR,"There was an error and the ZIP file could not be created.");
            logger.error(e.getMessage());
        }
        
    } // createReportZipFile()
	
	
} // class Zipper
