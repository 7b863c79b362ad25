/*
 * Saves the contest preferences as an XML document named contest_prefs in the data directory.
 * write creates an empty document with a contest_prefs root and adds a header to it. It then calls
 * serialize, which appends one child element per preference under that root, and finally makes
 * sure the target directory exists before writing the file. The include flags are read from the
 * global Main.contestPrefs; every other value comes from the prefs argument.
 */
package score.io;

import org.slf4j.Logger;

import score.Main;
import score.core.ContestPrefs;
import score.enums.Ordinals;
import score.enums.Types;
import score.io.xml.XmlAttribute;
import score.io.xml.XmlBranchNode;
import score.io.xml.XmlDocument;
import score.util.ScoreLoggerFactory;

/**
 * <p>
 * This class serializes the data in the ContestPrefs class to an
 * XML file in the data directory as contest_prefs.
 * </p>
 */
public class ContestPrefsWriter extends _ContestPrefsIO {
  private static final Logger logger = ScoreLoggerFactory.make();

  /**
   * <p>
   * Writes the contest preferences to the data directory in an XML file.
   * </p>
   * 
   * @param prefs ContestPreferences to be written out
   */
  public void write(ContestPrefs prefs) {
    logger.debug("Writing ContestPrefs to disk.");

    // The file name is resolved by the inherited getDataDirFilename, so the file lands in the
    // current data directory under the contest_prefs base name.
    String filename = getDataDirFilename("contest_prefs");

    XmlDocument xmlDoc = new XmlDocument();
    XmlBranchNode root = xmlDoc.createRootElement("contest_prefs");

    // The header goes onto the root before serialize adds the preference elements; null is passed
    // where the other writers pass their collection.
    writeHeader(root, null, filename);
    serialize(root, prefs);
    // The directory has to exist before serializeTo opens the file, or writing into a data
    // directory not yet created would fail.
    ensureDirectoryFor(filename);
    xmlDoc.serializeTo(filename, true);
  }

  /**
   * <p>
   * Serialize the contest preferences to the XML document.
   * </p>
   * 
   * @param node  parent node for the XML document
   * @param prefs ContestPreferences to be written out
   */
  private void serialize(XmlBranchNode node, ContestPrefs prefs) {

    // Children are appended in call order, so the order of these statements is the element order
    // in the file; renaming any element name here changes the on-disk format.
    node.addChildWithText("contest_name", prefs.getContestName());
    node.addChildWithText("region", prefs.getRegionName());
    node.addChildWithText("primary_org_name", prefs.getPrimaryOrgName());
    node.addChildWithText("secondary_org_name", prefs.getSecondaryOrgName());
    node.addChildWithText("secondary_id_req", prefs.getSecondaryIdRequired());
    node.addChildWithText("custom_class_name_0", prefs.getCustomDivName(0));
    node.addChildWithText("custom_class_name_1", prefs.getCustomDivName(1));
    node.addChildWithText("multiple_divs_okay", prefs.getMultipleDivsOkay());

    // The includes element gets one include child per Types constant whose flag is on, in enum
    // declaration order, and stays empty when none are on.
    XmlBranchNode includesNode = node.addElement("includes");
    for (Types type : Types.values()) {
      if (Main.contestPrefs.getIncludeType(type)) {
        includesNode.addChildWithText("include", String.valueOf(type));
      }
    }

    node.addChildWithText("free_req", prefs.getRawFreestyleRequired());
    node.addChildWithText("points_enabled", prefs.getPointsEnabled());
    node.addChildWithText("points_scaled", prefs.getPointsScaledTo1000());
    node.addChildWithText("bonus_points_enabled", prefs.getRawBonusPointsEnabled());

    node.addChildWithText("show_kfactored_percentages", prefs.getShowPercentagesInHTML());

    XmlBranchNode baseCollectionNode = node.addElement("base_points_collection");
    XmlBranchNode bonusCollectionNode = node.addElement("bonus_points_collection");

    // Ranks run from 1 to 21 inclusive, so each collection gets exactly 21 entries; one pass fills
    // both. For example, rank 3 with base 10 becomes a base_points element with rank "3" and value
    // "10".
    for (int i = 1; i <= 21; i++) {
      int base = prefs.getBasePoints(i);
      XmlBranchNode baseNode = baseCollectionNode.addElement("base_points");
      XmlAttribute rank = new XmlAttribute("rank", String.valueOf(i));
      XmlAttribute value = new XmlAttribute("value", String.valueOf(base));
      baseNode.addAttribute(rank);
      baseNode.addAttribute(value);
      int bonus = prefs.getBonusPoints(i);
      XmlBranchNode bonusNode = bonusCollectionNode.addElement("bonus_points");
      rank = new XmlAttribute("rank", String.valueOf(i));
      value = new XmlAttribute("value", String.valueOf(bonus));
      bonusNode.addAttribute(rank);
      bonusNode.addAttribute(value);
    }

    // The drops collection is filled by a nested loop over every type and then every ordinal,
    // giving Types.values().length times Ordinals.values().length drop elements.
    XmlBranchNode dropCollectionNode = node.addElement("drops_collection");

    for (Types type : Types.values()) {
      for (Ordinals ordinal : Ordinals.values()) {
        // Each drop element carries the type, the ordinal and the value returned for that pair, so
        // a reader can map each value back to its pair without relying on element order.
        int drop = prefs.getDropSequenceAfter(type, ordinal);
        XmlBranchNode dropNode = dropCollectionNode.addElement("drop");
        dropNode.addAttribute(new XmlAttribute("type", String.valueOf(type)));
        dropNode.addAttribute(new XmlAttribute("ordinal", String.valueOf(ordinal)));
        dropNode.addAttribute(new XmlAttribute("value", String.valueOf(drop)));
      }
    }

    node.addChildWithText("break_penalties", prefs.getApplyBreakPenalties());
    node.addChildWithText("box_penalties", prefs.getApplyBoxPenalties());
    node.addChildWithText("mpp_penalties", prefs.getApplyMppPenalties());

    node.addChildWithText("flight_comments", prefs.getAllowFlightComments());
    node.addChildWithText("scale_flight_scores", prefs.getScaleFlightScores());
    node.addChildWithText("scale_unk_proportionally", prefs.getRawScaleUnknownsProportionally());
    node.addChildWithText("scaling_factor_unk", prefs.getUnknownScalingFactor());
    node.addChildWithText("scale_free_proportionally", prefs.getRawScaleFreestyleProportionally());
    node.addChildWithText("scaing_factor_free", prefs.getFreestyleScalingFactor());
    node.addChildWithText("scale_final_scores", prefs.getFinalScoreIsScaled());

    node.addChildWithText("must_match_0", prefs.getMustMatch0());
    node.addChildWithText("must_match_0510", prefs.getMustMatch0510());

    // Only written when enabled
    if (prefs.getAllowPilotDrops()) {
      node.addChildWithText("allow_pilot_drops", prefs.getAllowPilotDrops());
    }
    // The report display options after this point are always written, whether their value is true
    // or false.
    node.addChildWithText("show_elapsed_time", prefs.getShowElapsedTime());
    node.addChildWithText("show_comments", prefs.getShowComments());
    node.addChildWithText("create_nested_reports", prefs.getCreateNestedReports());
    node.addChildWithText("reverse_rounds", prefs.getReverseRoundOrder());
    node.addChildWithText("show_primary_id", prefs.getShowPrimaryId());
    node.addChildWithText("show_secondary_id", prefs.getShowSecondaryId());
    node.addChildWithText("allow_filenaming_overrides", prefs.getAllowOverrides());
    node.addChildWithText("reports_prefix", prefs.getReportsPrefix());
    // The rules value is stored as its String.valueOf text rather than a boolean or number.
    node.addChildWithText("competition_rules", String.valueOf(prefs.getContestRules()));
  }
}
