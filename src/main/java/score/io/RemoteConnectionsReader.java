package score.io;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.slf4j.Logger;

import score.core.RemoteConnectionCollection;
import score.util.ScoreLoggerFactory;

/**
 * <p>
 * This class reads the remote connections data from the disk.
 * The file is formated in JSON format.
 * <P>
 * <p>
 * The RemoteConnectionsReader class reads the JSON file from the root directory
 * using the appropriate file name formats defined in the _RemoteConnectionsIO class.
 * The class also utilizes the deserialize method in the RemoteConnectionCollection to
 * deserialize the data into objects.
 * </p>
 * 
 */
public class RemoteConnectionsReader extends _RemoteConnectionsIO {
  private static final Logger logger = ScoreLoggerFactory.make();

  /**
   * This method reads the remote connection data from disk.
   * 
   * @return RemoteConnectionCollection object with the remote connections data
   */
  public RemoteConnectionCollection read() {
    // Every path out of this method returns a non-null collection.
    RemoteConnectionCollection connCollection = new RemoteConnectionCollection();
    try {
      // Build the RemoteConnections filename in the root directory
      String filename = getRootDirFilename("remoteconnections", "json");

      // Read the whole file into a String and deserialize it into the collection
      logger.debug("Reading connections from: '" + filename + "'.");

      // The whole file is read at once and decoded as UTF-8; a missing file is treated as empty.
      byte[] encoded = Files.readAllBytes(Paths.get(filename));
	    String jsonStr = new String(encoded, "UTF-8");
      connCollection.deserialize(jsonStr);

      } catch (Exception e) {
      logger.warn("Error reading connections: " + e.getMessage() + " creating empty set.");
      // A partly deserialized collection is discarded, so a failure never leaves half-loaded
      // connections.
      connCollection = new RemoteConnectionCollection();
      }

  // Loaded or empty data starts clean, so a failed read does not cause a save by itself.
  connCollection.setDirty(false);

  return connCollection;
  }

}
