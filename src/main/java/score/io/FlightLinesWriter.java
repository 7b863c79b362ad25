package score.io;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;

import org.slf4j.Logger;

import score.core.FlightLineCollection;
import score.util.ScoreLoggerFactory;

/**
 * <p>
 * This class writes the flightline data to the disk in JSON format.
 * </p>
 * <p>
 * The FlightLinesWriter class builds the file name using the
 * appropriate methods in the _FlightLinesIO class and writes the flightline data
 * to the file in JSON format using the serialize() method of the FlightLineCollection.
 * </p>
 * 
 */
public class FlightLinesWriter extends _FlightLinesIO {
  private static final Logger logger = ScoreLoggerFactory.make();

  /**
   * <p>
   * This method writes the flightline data to disk.
   * </p>
   * <p>
   * It obtains the file name in the root directory, then opens
   * the file and writes the data.
   * </p>
   *
   * @param collection FlightLineCollection to be written to disk
   */
  public void write(FlightLineCollection collection) {
    logger.debug("Writing flightline data to disk.");

    try {
      String filename = getRootDirFilename("flightlines", "json");
      String flCollectionString = collection.serialize();

      File flFile = new File(filename);
      // The false flag truncates any existing file instead of appending to it.
      FileWriter flWriter = new FileWriter(flFile.getAbsoluteFile(), false);
      try (BufferedWriter bufferWriter = new BufferedWriter(flWriter)) {
        bufferWriter.write(flCollectionString);
      }
    } catch (Exception e) {
      // A failure goes to the caller, and the dirty flag below stays set.
      logger.error("There was a problem writing the file: " + e.toString());
      throw new RuntimeException("There was a problem writing the file: " + e.toString(), e);
    }
    collection.setDirty(false);
  }
}
