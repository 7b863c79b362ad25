package score.io;

import org.slf4j.Logger;

import score.Main;
import score.core.Flight;
import score.core.FlightCollection;
import score.core.Pilot;
import score.core.Sequence;
import score.enums.Divisions;
import score.enums.Types;
import score.io.xml.XmlAttribute;
import score.io.xml.XmlBranchNode;
import score.io.xml.XmlDocument;
import score.util.ScoreLoggerFactory;

/**
 * <p>
 * This class writes the flight data to the disk.
 * </p>
 * <p>
 * The FlightsWriter class builds the file name using the
 * appropriate methods in the _FlightsIO class and writes the flight data
 * to the file in XML format.
 * </p>
 * 
 */
public class FlightsWriter extends _FlightsIO {
  private static final Logger logger = ScoreLoggerFactory.make();

  /**
   * <p>
   * This method writes the flight data to disk.
   * </p>
   * <p>
   * It obtains the file name in the data directory, then opens
   * the file and writes the data.
   * </p>
   * 
   * @param collection FlightCollection to be written to disk
   * @throws RuntimeException if no sequence matches a flight
   */
  public void write(FlightCollection collection) throws RuntimeException {

    logger.debug("Writing flight data to disk.");

    XmlDocument xmlDoc = new XmlDocument();
    XmlBranchNode root = xmlDoc.createRootElement("flights");

    String filename = getDataDirFilename("flights");

    // The dirty flag is cleared only after serializeTo returns; a missing sequence throws first
    // and leaves the collection dirty.
    writeHeader(root, collection, filename);
    serialize(root, collection);
    xmlDoc.serializeTo(filename, true);

    collection.setDirty(false);
  }

  /**
   * Serialize the flights into XML.
   * 
   * @param rootNode
   *          is the root node where flights are written
   * @param collection
   *          is the FlightCollection to be serialized
   * @throws RuntimeException if no sequence matches a flight
   */
  private void serialize(XmlBranchNode rootNode, FlightCollection collection) throws RuntimeException {
    int flightCount = collection.size();

    for (int flightIndex = 0; flightIndex < flightCount; flightIndex++) {
      Flight flight = collection.get(flightIndex);

      /*
       * Pilots are retrieved from the pilot collection by pilot id; flights without
       * a known pilot are skipped. For the others, this finds the sequence used, and
       * creates a child element for the flight.
       */
      Integer flightId = flight.getFlightId();
      String pilotId = flight.getPilotPrimaryId();

      Pilot pilot = Main.pilots.search(pilotId);
      // Flights whose pilot is not found are left out of the file, and any data they hold is lost
      // on the next load.
      if (pilot != null) {
        Divisions division = pilot.getFirstDivision();
        Types type = flight.getType();
        int round = flight.getRoundNumber();

        // The sequence is looked up by the pilot's first division only, even when the pilot flies
        // in more than one.
        Sequence sequence = Main.sequences.search(division, type, round);
        if (sequence == null) {
          logger.error(
              "Could not find a " + type.toLongString() + " sequence in round " + round + " for class " + division.toLongString());
          throw new RuntimeException(
              "Could not find a " + type.toLongString() + " sequence in round " + round + " for class " + division.toLongString());
        }

        XmlBranchNode node = rootNode.addElement("flight");
        // The index is the position in the collection, so skipped flights leave gaps in the
        // numbering.
        XmlAttribute attr1 = new XmlAttribute("index", String.valueOf(flightIndex));
        node.addAttribute(attr1);

        node.addChildWithText("flight_id", String.valueOf(flightId));
        node.addChildWithText("pilot_primary_id", pilotId);
        node.addChildWithText("type", String.valueOf(type));
        node.addChildWithText("round", String.valueOf(round));
        node.addChildWithText("sequence", String.valueOf(flight.getSequenceNumber()));
        node.addChildWithText("judge", String.valueOf(flight.getJudgeNumber()));
        node.addChildWithText("missing_pilot_panel", String.valueOf(flight.getMissingPilotPanel()));

        // Duration is saved only for FREESTYLE flights; on read, the value for other types comes
        // from getIntFromChild on a missing child.
        if (flight.getType() == Types.FREESTYLE) {
          node.addChildWithText("duration_seconds", String.valueOf(flight.getDurationSeconds()));
        }

        String flightComment = flight.getComment();
        if (flightComment != null && flightComment.length() > 0) {
          node.addChildWithText("comment", flight.getComment());
        }

        XmlBranchNode figuresNode = node.addElement("figures");

        int figureIndexMin = sequence.getMinDefinedIndex();
        int figureIndexMax = sequence.getMaxDefinedIndex();

        // Only figures inside the sequence's defined index range that were explicitly set are
        // saved, so scores outside that range are dropped.
        for (int figureIndex = figureIndexMin; figureIndex <= figureIndexMax; figureIndex++) {

          if (flight.getFigureIsExplicitlySet(figureIndex)) {

            XmlBranchNode figureNode = figuresNode.addElement("figure");
            XmlAttribute attr2 = new XmlAttribute("index", String.valueOf(figureIndex));
            figureNode.addAttribute(attr2);

            // Only save timestamp if we're recording them
            if (Main.appPrefs.getSaveTimestamp()) {
              XmlAttribute attr3 = new XmlAttribute("t", String.valueOf(flight.getTimeStamp(figureIndex)));
              figureNode.addAttribute(attr3);
            }

            String score = flight.getScoreAsString(figureIndex);
            figureNode.addChildWithText("raw_score", score);

            // Penalty flags are written only while the matching contest preference is on; on read,
            // an absent flag comes back from getBooleanFromChild.
            if (Main.contestPrefs.getApplyBoxPenalties()) {
              boolean b = flight.getBoxFlag(figureIndex);
              figureNode.addChildWithText("box_err", String.valueOf(b));
            }

            if (Main.contestPrefs.getApplyBreakPenalties()) {
              boolean b = flight.getBreakFlag(figureIndex);
              figureNode.addChildWithText("break_err", String.valueOf(b));
            }

            boolean b = flight.getNotObserved(figureIndex);
            figureNode.addChildWithText("not_observed", String.valueOf(b));

            String comment = flight.getComment(figureIndex);
            // This assumes getComment(index) never returns null.
            if (comment.length() > 0) {
              figureNode.addChildWithText("comment", comment);
            }
          }
        }
      }
    }
  }
}
