package score.io;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;

import org.slf4j.Logger;

import score.core.RemoteConnectionCollection;
import score.util.ScoreLoggerFactory;

/**
 * Writes the remote connection collection as JSON into the root directory, replacing the previous
 * file.
 */
public class RemoteConnectionsWriter extends _RemoteConnectionsIO {

	private static final Logger logger = ScoreLoggerFactory.make();

	public RemoteConnectionsWriter() {
	}

	public void write(RemoteConnectionCollection collection) {

	        logger.debug("Writing connection data to disk.");
	    
  		try {

			// convert the collection of connects to a String.
		    String filename = this.getRootDirFilename("remoteconnections", "json");
			String connCollectionString = collection.serialize();

            // open a BufferedWriter for the output file
            File connFile = new File(filename);
            // Passing false truncates any existing file rather than appending to it.
            FileWriter connWriter = new FileWriter(connFile.getAbsoluteFile(), false);
            try (BufferedWriter bufferWriter = new BufferedWriter(connWriter)) {
                // write to json file
                bufferWriter.write(connCollectionString);
            }

			} 
  		catch (Exception e) {
        logger.error("There was a problem writing the file: " + e.toString());
        throw new RuntimeException("There was a problem writing the file: " + e.toString(), e);
			}

		// Reached only when the write above succeeded; a failure goes to the caller and leaves the
		// collection dirty.
		collection.setDirty(false);
		
	} // write()



}
