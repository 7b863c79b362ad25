package score.io;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.slf4j.Logger;

import score.core.FlightLineCollection;
import score.util.ScoreLoggerFactory;

/**
 * <p>
 * This class reads the flightline data from the disk.
 * The file is formated in JSON format.
 * <P>
 * <p>
 * The FlightLinesReader class reads the JSON file from the root directory
 * using the appropriate file name formats defined in the _FlightLinesIO class.
 * The class also utilizes the deserialize method in the FlightLineCollection to
 * de-serialize the flightline data.
 * </p>
 * 
 */
public class FlightLinesReader extends _FlightLinesIO {
  private static final Logger logger = ScoreLoggerFactory.make();

  /**
   * This method reads the flightline data from disk.
   * 
   * @return FlightLineCollection object with the flightline data
   */
  public FlightLineCollection read() {
    // Every path out of this method returns a non-null collection.
    FlightLineCollection flCollection = new FlightLineCollection();
    try {
      // Build the FlightLines filename in the root directory
      String filename = getRootDirFilename("flightlines", "json");

      // Read the whole file into a String and deserialize it into the collection
      logger.debug("Reading FlightLines from: '" + filename + "'.");

      // The whole file is read in one go and decoded as UTF-8; a missing file lands in the catch
      // below.
      byte[] encoded = Files.readAllBytes(Paths.get(filename));
	    String jsonStr = new String(encoded, "UTF-8");
      flCollection.deserialize(jsonStr);

      } catch (Exception e) {
      logger.warn("Error reading flightlines: " + e.getMessage() + " creating empty set.");
      // A partly deserialized collection is discarded, so a read failure never leaves half-loaded
      // flightlines.
      flCollection = new FlightLineCollection();
      }

  // Freshly loaded or empty data counts as clean, so a failed read does not trigger a save by
  // itself.
  flCollection.setDirty(false);

  return flCollection;
  }

}
