package score.io;

import java.io.File;
import java.util.ArrayList;

import org.slf4j.Logger;

import score.core.Pilot;
import score.core.PilotCollection;
import score.enums.Divisions;
import score.io.xml.XmlBranchNode;
import score.io.xml.XmlDocument;
import score.util.ScoreLoggerFactory;

/**
 * <p>
 * This class reads the pilot data from the disk.
 * The file is formated as XML.
 * </p>
 * <p>
 * The PilotsReader class reads the XML file from the root directory
 * and from the data directory, using the appropriate file name 
 * formats defined in the _PilotsIO class.  The purpose of this is
 * so that default pilots can be defined that are loaded every time.
 * The class also utilizes the merge method in the PilotCollection
 * to update pre-existing pilot records, and add in new pilots.
 * </p>
 * 
 */
public class PilotsReader extends _PilotsIO {
  private static final Logger logger = ScoreLoggerFactory.make();

  /**
   * This method reads the pilot XML files from disk.
   * Default pilots are sometimes defined in the root directory
   * that can be included in every contest.  The root pilots
   * file is read in to start building the pilot
   * collection. Contest data is loaded on top of that collection if
   * it exists—possibly updating existing pilots or adding new pilots.
   * 
   * @return PilotCollection object to hold the collection of pilots
   */
  public PilotCollection read() {
    logger.debug("Reading pilot data from disk.");

    // Open the root pilots data file, if exists
    String filename = getRootDirFilename("pilots");
    // A missing root file yields an empty baseline, so the contest file alone decides the result.
    PilotCollection baselinePilots = readFromFile(filename);

    // Set all the baseline pilots to be inactive
    // so that pilots not in the contest file
    // are not automatically active.
    int n = baselinePilots.size();
    // Baseline pilots start inactive, so only pilots the contest file marks active become active
    // after the merge.
    for (int i = 0; i < n; i++) {
      Pilot pilot = baselinePilots.get(i);
      pilot.setActive(false);
    }

    // Now open the pilots file in the data directory
    filename = getDataDirFilename("pilots");
    PilotCollection contestPilots = readFromFile(filename);

    // Add them in (merge them if already exist)
    baselinePilots.merge(contestPilots, true);

    // Sort before we return
    baselinePilots.sort();

    // Clear dirty bits if we loaded any
    baselinePilots.setDirtyRecursively(false);

    return baselinePilots;
  }

  /**
   * Reads a pilot collection from user-specified
   * files.
   * @return a PilotCollection of all pilots in any selected files.
   */
  public PilotCollection readUserSelectedFiles() {
    File[] files = getFileChoices("Select Pilot Import File(s)");
    PilotCollection collection = new PilotCollection();

    for (File file : files) {
      String s = file.getAbsolutePath();
      PilotCollection subcollection = readFromFile(s);
      collection.merge(subcollection, true);
    }

    return collection;
  }

  /**
   * Reads the pilots in a single pilots XML file.
   * This is called by read() and readUserSelectedFiles().
   * 
   * If the file can't be read, an empty collection is returned.
   * 
   * @param filename file to read
   * @return PilotCollection object to hold the collection of pilots
   */
  private PilotCollection readFromFile(String filename) {

    PilotCollection pilotCollection = null;

    try {
      XmlDocument xmlDoc = new XmlDocument(filename);
      XmlBranchNode pilotsNode = xmlDoc.getRootElement();
      pilotCollection = readFromXml(pilotsNode);
    } catch (Exception e) {
      // Any failure, including a missing file, gives an empty collection and no message.
      pilotCollection = new PilotCollection();
    }

    return pilotCollection;
  }

  /**
   * Reads Pilot data from an XmlBranchNode
   * 
   * @param rootNode is the root node where pilot data is stored
   * @return pilotCollection object to hold the collection of pilots
   */
  private PilotCollection readFromXml(XmlBranchNode rootNode) {

    PilotCollection pilotCollection = new PilotCollection();

    ArrayList<XmlBranchNode> pilotNodes = rootNode.getAllElements("pilot");
    for (XmlBranchNode pilotNode : pilotNodes) {

      Pilot pilot = new Pilot();

      pilot.setPrimaryId(getSafeText(pilotNode, "primary_id"));
      pilot.setSecondaryId(getSafeText(pilotNode, "secondary_id"));
      pilot.setCompId(getSafeText(pilotNode, "comp_id"));

      pilot.setName(getSafeText(pilotNode, "name"));
      pilot.setAddress1(getSafeText(pilotNode, "addr1"));
      pilot.setAddress2(getSafeText(pilotNode, "addr2"));

      pilot.setAirplane(getSafeText(pilotNode, "airplane"));
      pilot.setMissingPilotPanel(pilotNode.getBooleanFromChild("missing_pilot_panel"));
      pilot.setComments(getSafeText(pilotNode, "comments"));

      pilot.setActive(pilotNode.getBooleanFromChild("active"));
      // Writers leave out "dropped" unless it is true, so an absent element must read as not
      // dropped.
      pilot.setDropped(pilotNode.getBooleanFromChild("dropped"));
      pilot.setFreestyle(pilotNode.getBooleanFromChild("freestyle"));

      // A pilot with no classes element depends on how getElement handles a missing child.
      XmlBranchNode classesNode = pilotNode.getElement("classes");
      ArrayList<XmlBranchNode> classNodes = classesNode.getAllElements("class");
      for (XmlBranchNode classNode : classNodes) {
        String s = classNode.getText();
        try {
          // Divisions.valueOf throws on names that are not defined, and such classes are skipped
          // without a message.
          Divisions division = Divisions.valueOf(s);
          pilot.setDivision(division, true);
        } catch (Exception e) {
          // unknown class names are ignored
        }
      }

      pilot.setSpreadSpectrum(pilotNode.getBooleanFromChild("spread_spectrum"));
      pilot.setChannel(pilotNode.getIntFromChild("frequency"));

      pilotCollection.add(pilot);
    }
    return pilotCollection;
  }
}
