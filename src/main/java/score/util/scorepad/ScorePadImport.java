/*
 * Merges ScorePad flight XML files into one flights document. The input paths either come from
 * inputFileArray as set by the caller or, when detectInputFiles is set, are found in
 * SPD.FLIGHTDATADIR. doMerge checks them with okForMerge and parses each one in append mode
 * through a freshly reset XMLio. It then builds the merged XML, warns about flightlines whose
 * files differ in record count, keeps the result in lastOutput, and writes it to outputFileName
 * when that is set. All state is static, so the settings and the last result are shared by every
 * caller.
 */
package score.util.scorepad;

import java.io.File;
import java.io.FileNotFoundException;
import java.nio.file.AccessDeniedException;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ScorePadImport {

    public static Logger logger = LoggerFactory.getLogger(ScorePadImport.class);

    /**
     * Paths to parse; in detect mode okForMerge overwrites this array with what it finds.
     */
    public static String[] inputFileArray = null;
    public static String outputFileName = null;
    /**
     * Merged XML from the latest doMerge that got past okForMerge; it stays "" until then.
     */
    public static String lastOutput = "";

    public static boolean detectInputFiles = false;
    public static boolean mergeAndQuit = false;

    public static String getLastOutput() {
        return lastOutput;
    }

    /**
     * Returns true when there is something to parse. With command-line input it only checks that
     * the array is set. In detect mode it fills inputFileArray from the data folder and returns
     * false if the folder is missing, a matching file is unreadable, or nothing matches.
     */
    private static boolean okForMerge() {
        boolean retval = true;

        if (!detectInputFiles) { // We had files passed via command-line
            if (inputFileArray == null) {
                logger.warn("There are no input files to parse.");
                retval = false;
            }
        } else {  // Detect input files from application data directory
            File datafolder = new File(SPD.FLIGHTDATADIR);
            // listFiles gives null for a missing folder, but the exists check below throws first,
            // so the loop never sees that null.
            File[] listOfFiles = datafolder.listFiles();
            StringBuilder filteredFiles = new StringBuilder();

            try {
                if (!datafolder.exists()) {
                    throw new FileNotFoundException("ScorePad import data directory does not exist.");
                }

                for (File datafile : listOfFiles) {
                    if (datafile.isFile()) {
                        logger.debug("Found file " + datafile.getName());
                        // Search for files with LINE%d_flights.dat
                        if (datafile.getName().startsWith("LINE") && datafile.getName().endsWith("_flights.dat")) {
                            logger.info("Found flight file: " + datafile.getName());
                            // A single unreadable matching file fails the whole check, not just
                            // that file.
                            if (datafile.canRead()) {
                                filteredFiles.append(datafile.getPath()).append("\n");
                            } else {
                                throw new AccessDeniedException("Could not read file '" + datafile.getName() + "'");
                            }
                        }
                    }
                }

                // split drops trailing empty strings, so "a\nb\n" gives two paths. With no matches
                // the array holds one empty string, but retval is then false, so that string is
                // never parsed.
                inputFileArray = filteredFiles.toString().split("\n");

                if (filteredFiles.length() > 0) {
                    logger.info("Found " + inputFileArray.length + " files to process.");
                    retval = true;
                } else {
                    retval = false;
                }
            } catch (Exception ex) {
                logger.error(ex.getMessage());
                return false;
            }
        }
        return retval;
    } // okForMerge()

    // For merging ScorePAD flight files (XML format)
    public static String doMerge() {

        // Returns null when okForMerge refuses. Otherwise it returns a report listing per-file
        // errors, one summary line per parsed file, any record-count warnings, and the written
        // file name.
        StringBuilder message = new StringBuilder();
        boolean writeSuccess = true;

        if (!okForMerge()) {
            return null;
        }

        XMLio xmlio = new XMLio();
        // XMLio keeps its flights and file list in static fields, so reset clears anything left
        // from an earlier merge before parsing starts.
        xmlio.reset();

        //
        // Loop through the input files and try to parse each
        //
        for (String scorefile : inputFileArray) {
            try {
                logger.debug("Reading file " + scorefile + ".");
                // Append mode adds each file's flights to those already read. A failing file is
                // recorded in the message and the loop moves on, and any flights it yielded before
                // failing stay in the merge.
                xmlio.parseFile(scorefile, true);
            } catch (FileNotFoundException e) {
                message.append("ERROR: Could not open file ").append(e.getMessage()).append("\n");
                logger.error("Could not open file " + e.getMessage());
            } catch (Exception e) {
                message.append("ERROR: Could not read file ").append(scorefile).append(": ").append(e.getMessage()).append("\n");
                logger.error("Could not read file " + scorefile + ": " + e.getMessage());
                e.printStackTrace(System.out);
            }
        }

        // Builds the merged XML from every flight collected above; it must run before getOutput or
        // saveFile.
        xmlio.storeOutput();
        message.append(xmlio.getFileInfo());

        // Go through the resulting datafiles by flightline and warn if their record counts differ
        List<DataFile> datafiles;
        Integer flightLine = 1;

        do {
            datafiles = xmlio.getDataFilesForLine(flightLine);
            if (datafiles != null) {  // Got something, do stuff
                Integer flightRecords = 0;
                boolean blMessageSeen = false;
                for (DataFile f : datafiles) {
                    // The first non-zero count becomes the reference. Counts 0, 5, 5 give no
                    // warning because the 0 is replaced by 5, while counts 5, 0 warn.
                    if (flightRecords.equals(0)) {
                        flightRecords = f.getRecordCount();
                    } else {
                        if (!flightRecords.equals(f.getRecordCount())) {
                            // The warning is given at most once per flightline, however many files
                            // differ.
                            if (!blMessageSeen) {
                                message.append("WARNING: Files from flightline ").append(flightLine).append(" have different record counts\n");
                                logger.warn("Files from flightline " + flightLine + " have different record counts");
                                blMessageSeen = true;
                            }
                        }
                    }
                } // for (DataFile f : datafiles)
                flightLine = flightLine + 1;
            } // if (datafiles != null)
        } while (datafiles != null);

        // Kept whether or not a file is written, so callers can read the merge through
        // getLastOutput.
        lastOutput = xmlio.getOutput();

        if (outputFileName != null) {
            try {
                writeSuccess = true;  // Assume success
                xmlio.saveFile(outputFileName);

            } catch (FileNotFoundException e) {
                writeSuccess = false;
                logger.error("Could not open file " + e.getMessage());
            } catch (Exception e) {
                writeSuccess = false;
                e.printStackTrace(System.out);
            } finally {
                // The flight count is logged whether or not the write worked; the "Wrote file"
                // line appears only when saveFile did not throw.
                logger.info("Processed " + xmlio.count() + " flights.");
                if (writeSuccess) {
                    message.append("Wrote file ").append(outputFileName).append("\n");
                    logger.info("Wrote file " + outputFileName);
                }
            }
        } else {
            logger.info("Processed " + xmlio.count() + " flights.");
            logger.info("No output file configured - storing result in memory");
        }
        return message.toString();
    }

}
