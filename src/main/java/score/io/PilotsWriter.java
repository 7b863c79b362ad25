package score.io;

import org.slf4j.Logger;

import score.core.Pilot;
import score.core.PilotCollection;
import score.enums.Divisions;
import score.io.xml.XmlAttribute;
import score.io.xml.XmlBranchNode;
import score.io.xml.XmlDocument;
import score.util.ScoreLoggerFactory;

/**
 * <p>
 * This class writes the pilot data to the disk.
 * </p>
 * <p>
 * The PilotsWriter class builds the file name using the
 * appropriate methods in the _PilotsIO class and writes the pilot data
 * to the file in XML format.  The pilot data is stored in the 
 * data directory.
 * </p>
 * 
 */
public class PilotsWriter extends _PilotsIO {
  private static final Logger logger = ScoreLoggerFactory.make();

  /**
   * <p>
   * This method writes the pilot data to disk.
   * </p>
   * <p>
   * It obtains the file name in the data directory, then opens
   * the file and writes the data.
   * </p>
   * 
   * @param collection PilotCollection to be written to disk
   */
  public void write(PilotCollection collection) {
    logger.debug("Writing pilot data to disk.");

    String filename = getDataDirFilename("pilots");
    write(collection, filename);

    // Dirty flags are cleared after the write finishes; if the write throws, the pilots stay
    // dirty.
    collection.setDirtyRecursively(false);
  }

  /**
   * Write the contents of the PilotCollection to the specified XML file.
   * 
   * @param collection is the PilotCollection to write
   * @param filename is the file to write to
   */
  private void write(PilotCollection collection, String filename) {

    XmlDocument xmlDoc = new XmlDocument();
    XmlBranchNode root = xmlDoc.createRootElement("pilots");
    writeHeader(root, collection, filename);

    serialize(root, collection);

    // The data directory may not exist on the first save.
    ensureDirectoryFor(filename);
    xmlDoc.serializeTo(filename, true);
  }

  /**
   * Serialize the pilots into XML.
   * 
   * @param rootNode root node where pilots will be written
   * @param collection PilotCollection containing pilots to be serialized
   */
  private void serialize(XmlBranchNode rootNode, PilotCollection collection) {

    int n = collection.size();

    for (int i = 0; i < n; i++) {

      Pilot pilot = collection.get(i);

      XmlBranchNode node = rootNode.addElement("pilot");
      XmlAttribute attr = new XmlAttribute("index", String.valueOf(i));
      node.addAttribute(attr);

      // String.valueOf turns a null field into the text "null", which then reads back as that
      // literal string.
      node.addChildWithText("primary_id", String.valueOf(pilot.getPrimaryId()));
      node.addChildWithText("secondary_id", String.valueOf(pilot.getSecondaryId()));
      node.addChildWithText("comp_id", String.valueOf(pilot.getCompId()));

      node.addChildWithText("name", String.valueOf(pilot.getName()));
      node.addChildWithText("addr1", String.valueOf(pilot.getAddress1()));
      node.addChildWithText("addr2", String.valueOf(pilot.getAddress2()));

      node.addChildWithText("airplane", String.valueOf(pilot.getAirplane()));
      node.addChildWithText("missing_pilot_panel", String.valueOf(pilot.getMissingPilotPanel()));
      node.addChildWithText("comments", String.valueOf(pilot.getComments()));

      node.addChildWithText("active", String.valueOf(pilot.isActive()));
      node.addChildWithText("freestyle", String.valueOf(pilot.getFreestyle()));
      // "dropped" is written only when true, matching the reader's default of false.
      if (pilot.isDropped()) {
        node.addChildWithText("dropped", String.valueOf(pilot.isDropped()));
      }

      XmlBranchNode subNode = node.addElement("classes");

      // Classes are written in enum declaration order and only for divisions the pilot has.
      for (Divisions division : Divisions.values()) {

        boolean flag = pilot.hasDivision(division);
        if (flag) {
          subNode.addChildWithText("class", String.valueOf(division));
        }
      }

      node.addChildWithText("spread_spectrum", String.valueOf(pilot.getSpreadSpectrum()));
      node.addChildWithText("frequency", String.valueOf(pilot.getChannel()));

    }
  }
}
