package score.io;

import java.io.File;
import java.util.ArrayList;

import org.slf4j.Logger;

import score.Main;
import score.core.Flight;
import score.core.FlightCollection;
import score.enums.Types;
import score.io.xml.XmlAttribute;
import score.io.xml.XmlBranchNode;
import score.io.xml.XmlDocument;
import score.util.Popup;
import score.util.ScoreLoggerFactory;

/**
 * <p>
 * This class reads the flight data from the disk.
 * The file is formated as XML.
 * </p>
 * <p>
 * The FlightsReader class uses the appropriate file name formats
 * defined in the _FlightsIO class.  The flight data is read and loaded
 * into the FlightCollection.
 * </p>
 * 
 */
public class FlightsReader extends _FlightsIO {
  private static final Logger logger = ScoreLoggerFactory.make();

  /**
   * This reads the default filename in the data directory.
   * It reads the flight data from the file on disk and loads the FlightCollection.
   * @return a FlightCollection containing all the flights in the file.
   */
  public FlightCollection read() {

    String filename = getDataDirFilename("flights");
    return read(filename);
  }

  /**
   * Reads the flight data from a specific filename on disk.
   * Used by read(void).
   * @param filename the XML file to read
   * @return a FlightCollection containing all the flights in the file.
   */
  public FlightCollection read(String filename) {

    // The catch always replaces this null, so the method never returns null.
    FlightCollection collection = null;

    try {
      logger.debug("Reading flight data from disk.");

      XmlDocument xmlDoc = new XmlDocument(filename);
      XmlBranchNode rootNode = xmlDoc.getRootElement();
      collection = readFromXml(rootNode);
    } catch (Exception e) {
      collection = new FlightCollection();

      // As in readFromFile, a failure here is shown to the user and yields an empty collection.
      Popup.message(Popup.Level.ERROR, "There was an error reading the flights: " + e.getMessage());
      logger.error("There was an error reading the flights: " + e.getMessage());
      // The contest's own flights file, there but unreadable, is left on disk: Main.prequit saves nothing.
      if (filename.equals(getDataDirFilename("flights")) && new File(filename).isFile()) {
        Main.OKTOSAVE = false;
      }
    }
    collection.setDirty(false);

    return collection;
  }

  /**
   * Prompts the user to choose one or more flight files for import.
   * @return a FlightCollection containing all flights in the selected files.
   */
  public FlightCollection readSelectedFiles() {
    // Each chosen file is merged in turn, so later files act on flights that match earlier ones as
    // merge defines.
    File[] files = getFileChoices("Select Sequence Import File(s)");
    FlightCollection collection = new FlightCollection();

    for (File file : files) {
      String s = file.getAbsolutePath();
      FlightCollection subcollection = readFromFile(s);
      collection.merge(subcollection, true);
    }

    return collection;
  }

  /**
   * Reads in a flight collection from a single file.
   * 
   * @param filename file to read
   * @return the FlightCollection
   */
  private FlightCollection readFromFile(String filename) {

    FlightCollection collection = null;

    try {
      XmlDocument xmlDoc = new XmlDocument(filename);
      XmlBranchNode flightsNode = xmlDoc.getRootElement();
      collection = readFromXml(flightsNode);
    } catch (Exception e) {
      // An unreadable import file is reported and adds nothing to the merged result.
      Popup.message(Popup.Level.ERROR, "There was an error reading the flights in " + filename + ": " + e.getMessage());
      collection = new FlightCollection();
    }

    return collection;
  }

  /**
   * This reads the flights under an XML root node and loads them into a collection.
   * 
   * @param rootNode is the root node where flight data is stored
   * @return the FlightCollection
   */
  private FlightCollection readFromXml(XmlBranchNode rootNode) {

    FlightCollection collection = new FlightCollection();

    ArrayList<XmlBranchNode> flightNodes = rootNode.getAllElements("flight");
    for (XmlBranchNode flightNode : flightNodes) {

      Integer flightId = flightNode.getIntFromChild("flight_id");
      String pilotId = flightNode.getTextFromChild("pilot_primary_id");
      // Flights without a pilot id are dropped, because the pilot id is part of the duplicate key
      // below.
      if (pilotId == null) {
        continue;
      }

      // A missing or unknown type falls back to the first declared Types value and is not
      // rejected.
      Types type = Types.values()[0];
      try {
        String s = flightNode.getTextFromChild("type");
        type = Types.valueOf(s);
      } catch (Exception e) {
      }

      int roundNumber = flightNode.getIntFromChild("round");
      int seqNumber = flightNode.getIntFromChild("sequence");
      int judgeNumber = flightNode.getIntFromChild("judge");

      /*
       * If we find a pre-existing flight from the same pilot,
       * type, round, sequence, and judge, skip importing
       * the current flight.
       */
      Flight testFlight = collection.search(pilotId, type, roundNumber, seqNumber, judgeNumber);
      // Only the first flight for each pilot, type, round, sequence and judge in one file is kept.
      if (testFlight != null) {
        continue;
      }

      Flight flight = new Flight();
      flight.setFlightId(flightId);
      flight.setPilotId(pilotId);
      flight.setType(type);
      flight.setRoundNumber(roundNumber);
      flight.setSequenceNumber(seqNumber);
      flight.setJudgeNumber(judgeNumber);

      flight.setMissingPilotPanel(flightNode.getBooleanFromChild("missing_pilot_panel"));
      flight.setDurationSeconds(flightNode.getIntFromChild("duration_seconds"));
      flight.setComment(getSafeText(flightNode, "comment"));

      XmlBranchNode figuresNode = flightNode.getElement("figures");
      ArrayList<XmlBranchNode> figureNodes = figuresNode.getAllElements("figure");
      for (XmlBranchNode figureNode : figureNodes) {
        XmlAttribute attr = figureNode.getAttribute("index");
        int index = attr.getIntValue();
        String score = figureNode.getTextFromChild("raw_score");
        // A missing raw score is stored as "0".
        if (score == null) {
          score = "0";
        }
        flight.setScore(index, score);
        boolean b = figureNode.getBooleanFromChild("box_err");
        flight.setBoxFlag(index, b);
        b = figureNode.getBooleanFromChild("break_err");
        flight.setBreakFlag(index, b);
        b = figureNode.getBooleanFromChild("not_observed");
        flight.setNotObserved(index, b);
        flight.setComment(index, getSafeText(figureNode, "comment"));

        attr = figureNode.getAttribute("t");
        // Files written without timestamps give each figure a timestamp of 0.
        if (null == attr) {
          flight.setTimeStamp(index, 0);
        } else {
          flight.setTimeStamp(index, attr.getLongValue());
        }
      }

      // Setters mark the flight dirty, so the flag is cleared only after every field is set.
      flight.setDirty(false);
      collection.add(flight);
    }
    return collection;
  }
}
