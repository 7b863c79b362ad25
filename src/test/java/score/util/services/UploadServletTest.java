/*
 * Starts the HTTP server on a free port and sends it uploads that each lack something: no file, no
 * type, or the type "..". The upload without a file must be refused with a status of 400 or more.
 * The other two get 200, but their file must not reach the startup folder, so a merge finds
 * nothing.
 */
package score.util.services;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;

import org.apache.commons.io.FileUtils;
import org.junit.jupiter.api.Test;

import score.util.scorepad.SPD;
import score.util.scorepad.ScorePadImport;

/** What a tablet's upload must hold: its file, and its type to reach the flight data folder. */
public class UploadServletTest {

    @Test
    void anUploadWithAPartMissingDoesNotReachTheFlightData() throws Exception {
        // Emptying the upload folder first means the later isFile check can only pass on this
        // test's own upload.
        FileUtils.deleteDirectory(new File(SPD.BASEUPLOADDIR));
        int port = ServicesTest.freePort();
        HTTPServer.httpPort = String.valueOf(port);
        HTTPServer.createServer = true;
        assertTrue(HTTPServer.startServer(false));
        try {
            String line1 = ServicesTest.lineFile(1, "1", 1, "8.5");
            assertTrue(ServicesTest.upload(port, "uploadtype", "flightdata", "keepbackup", "false") >= 400, "no file");
            assertEquals(200, ServicesTest.upload(port, "file", line1), "no type");
            assertTrue(new File(SPD.BASEUPLOADDIR, "LINE1_flights.dat").isFile(), "kept in the upload folder");
            // Removing any earlier copy means the exists check after the ".." upload proves that
            // this request wrote nothing there.
            new File(SPD.STARTUPDIR, "LINE1_flights.dat").delete();
            assertEquals(200, ServicesTest.upload(port, "uploadtype", "..", "file", line1), "type ..");
            assertFalse(new File(SPD.STARTUPDIR, "LINE1_flights.dat").exists(), "not written above the upload folder");
            ScorePadImport.detectInputFiles = true;
            assertNull(ScorePadImport.doMerge(), "nothing in the flight data to merge");
        } finally {
            assertTrue(HTTPServer.stopServer());
        }
    }
}
