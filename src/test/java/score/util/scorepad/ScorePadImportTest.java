/*
 * Checks how ScorePadImport.doMerge combines the per-line flight files found in SPD.FLIGHTDATADIR.
 * Each test deletes SPD.BASEUPLOADDIR, sets detectInputFiles and writes LINEn files built by
 * ServicesTest.lineFile. It then calls doMerge and reads two results: the message it returns and
 * the merged text from getLastOutput. The message gives each file's flight line and flight count,
 * warns when files from one line hold different counts, and reports a file that cannot be read.
 * Flights in the merged output are counted by their "<flight index=" tags.
 */
package score.util.scorepad;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.apache.commons.io.FileUtils;
import org.junit.jupiter.api.Test;

import score.util.services.ServicesTest;

/** The merge of the tablets' flight files, line by line. */
public class ScorePadImportTest {

    @Test
    void mergesTheFilesOfTwoLinesAndWarnsWhenALinesFilesDisagree() throws Exception {
        // With no upload folder at all, doMerge must return null.
        FileUtils.deleteDirectory(new File(SPD.BASEUPLOADDIR));
        ScorePadImport.detectInputFiles = true;
        assertNull(ScorePadImport.doMerge(), "an empty folder has nothing to merge");

        Files.createDirectories(Paths.get(SPD.FLIGHTDATADIR));
        Files.writeString(Paths.get(SPD.FLIGHTDATADIR, "LINE1_flights.dat"), ServicesTest.lineFile(1, "1", 1, "8.5"));
        Files.writeString(Paths.get(SPD.FLIGHTDATADIR, "LINE2_flights.dat"), ServicesTest.lineFile(2, "2", 1, "6.5"));
        String message = ScorePadImport.doMerge();
        assertTrue(message.contains("LINE1_flights.dat: flightline 1, 1 flights."), message);
        assertTrue(message.contains("LINE2_flights.dat: flightline 2, 1 flights."), message);
        String merged = ScorePadImport.getLastOutput();
        assertTrue(merged.contains("<pilot_primary_id>1</pilot_primary_id>") && merged.contains("<raw_score>8.5</raw_score>"), merged);
        assertTrue(merged.contains("<pilot_primary_id>2</pilot_primary_id>") && merged.contains("<raw_score>6.5</raw_score>"), merged);
        // Splitting on the flight tag gives one more piece than there are flights, so the two
        // files merge into exactly two flights.
        assertEquals(2, merged.split("<flight index=").length - 1);

        Files.writeString(Paths.get(SPD.FLIGHTDATADIR, "LINE1_pad2_flights.dat"),
                ServicesTest.lineFile(1, "1", 2, "7").replace("</flights>", "")
                        + ServicesTest.lineFile(1, "2", 2, "7").replaceAll(".*<flightline>1</flightline>", ""));
        message = ScorePadImport.doMerge();
        assertTrue(message.contains("WARNING: Files from flightline 1 have different record counts"), message);
        // 1 + 1 + 2 = 4 flights, so the file with the different count is still merged.
        assertEquals(4, ScorePadImport.getLastOutput().split("<flight index=").length - 1);
    }

    @Test
    void aFlightWithoutFiguresIsMergedAndAFileThatCannotBeParsedIsReported() throws Exception {
        FileUtils.deleteDirectory(new File(SPD.BASEUPLOADDIR));
        ScorePadImport.detectInputFiles = true;
        Files.createDirectories(Paths.get(SPD.FLIGHTDATADIR));
        Files.writeString(Paths.get(SPD.FLIGHTDATADIR, "LINE1_flights.dat"),
                ServicesTest.lineFile(1, "1", 1, "8.5").replaceAll("<figures>.*</figures>", ""));
        Files.writeString(Paths.get(SPD.FLIGHTDATADIR, "LINE2_flights.dat"), "<flights><flightline>2</flightline><flight>");
        String message = ScorePadImport.doMerge();
        assertTrue(message.contains("ERROR: Could not read file ") && message.contains("LINE2_flights.dat: "), message);
        assertTrue(ScorePadImport.getLastOutput().contains("<pilot_primary_id>1</pilot_primary_id>"), ScorePadImport.getLastOutput());
    }
}
