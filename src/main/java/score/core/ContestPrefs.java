package score.core;

import java.io.File;

import javax.swing.JOptionPane;

import org.slf4j.Logger;

import score.Main;
import score.enums.ContestRules;
import score.enums.Ordinals;
import score.enums.Types;
import score.ui.MainWindow;
import score.util.ScoreLoggerFactory;

/**
 * This class manages attributes of a particular instance of event. Some settings depend on the
 * {@link score.core.AppPrefs application preferences}.
 */
public class ContestPrefs {
  private static final Logger logger = ScoreLoggerFactory.make();

  /** Creates the preferences with all properties set to their defaults. */
  public ContestPrefs() {
    resetAll();
  }

  public String getContestName() {
    return contestName;
  }

  /**
   * @param value what to set property to
   */
  public void setContestName(String value) {
    contestName = value;
    dirty = true;
  }

  public String getRegionName() {
    return region;
  }

  /**
   * @param value what to set property to
   */
  public void setRegionName(String value) {
    region = value;
    dirty = true;
  }

  public String getPrimaryOrgName() {
    return primaryOrgName;
  }

  /**
   * @param primaryOrgName what to set property to
   */
  public void setPrimaryOrgName(String primaryOrgName) {
    this.primaryOrgName = primaryOrgName;
    dirty = true;
  }

  public String getSecondaryOrgName() {
    return secondaryOrgName;
  }

  /**
   * @param secondaryOrgName what to set property to
   */
  public void setSecondaryOrgName(String secondaryOrgName) {
    this.secondaryOrgName = secondaryOrgName;
    dirty = true;
  }

  public boolean getSecondaryIdRequired() {
    return secondaryIdRequired;
  }

  /**
   * @param value what to set property to
   */
  public void setSecondaryIdRequired(boolean value) {
    secondaryIdRequired = value;
    dirty = true;
  }

  public ContestRules getContestRules() {
    return contestRules;
  }

  /**
   * @param rules what to set property to
   */
  public void setContestRules(ContestRules rules) {
    contestRules = rules;
    dirty = true;
  }

  public boolean getCompIdRequired() {
    return compIdRequired;
  }

  /**
   * @param value what to set property to
   */
  public void setCompIdRequired(boolean value) {
    compIdRequired = value;
    dirty = true;
  }

  public String getCustomDivName(int index) {
    return customDivNames[index];
  }

  /**
   * @param value what to set property to
   */
  public void setCustomDivName(int index, String value) {
    customDivNames[index] = value;
    dirty = true;
  }

  public boolean getMultipleDivsOkay() {
    return multipleDivsOkay;
  }

  /**
   * @param value what to set property to
   */
  public void setMultipleDivsOkay(boolean value) {
    multipleDivsOkay = value;
    dirty = true;
  }

  public boolean getIncludeType(Types type) {
    return includeType[type.toInt()];
  }

  /**
   * @param type the scoring category
   * @param value what to set property to
   */
  public void setIncludeType(Types type, boolean value) {
    // This uses ordinal() while getIncludeType uses toInt(). Both must yield the same index for a
    // given category, or the getter and setter would address different slots.
    int index = type.ordinal();
    includeType[index] = value;
    dirty = true;
  }

  /**
   * This method tests if the {@link Types#FREESTYLE} category is relevant. It is relevant if
   * freestyle is included as a scoring category.
   *
   * @return TRUE if freestyle can be required
   */
  public boolean getFreestyleRequiredIsRelevant() {
    return includeType[Types.FREESTYLE.ordinal()];
  }

  public boolean getRawFreestyleRequired() {
    return freestyleRequired;
  }

  /**
   * Returns the freestyle required property masked by whether freestyle is included as a scored
   * category.
   *
   * @return TRUE if freestyle marked as required and in use; FALSE otherwise
   */
  public boolean getCookedFreestyleRequired() {
    // The raw freestyleRequired value is kept even while freestyle is excluded, so including
    // freestyle again restores the earlier choice.
    if (includeType[Types.FREESTYLE.ordinal()]) {
      return freestyleRequired;
    }
    return false;
  }

  /**
   * @param value what to set property to
   */
  public void setFreestyleRequired(boolean value) {
    freestyleRequired =
        value; // The value returned by getCookedFreestyleRequired() is masked by the fact that
    // freestyle might not be used.
    dirty = true;
  }

  /**
   * @return TRUE if points are enabled
   */
  public boolean getPointsEnabled() {
    return pointsEnabled;
  }

  /**
   * @param value what to set property to
   */
  public void setPointsEnabled(boolean value) {
    pointsEnabled = value;
    dirty = true;
  }

  /**
   * @return the number of point tiers
   */
  public int getPointsTierCount() {
    // This value is fixed at 20, one less than tierCount. Slot 20 of the point arrays is not
    // counted as a tier; it serves as the catch-all value that ranks beyond 21 read.
    return 20;
  }

  /** Determines if we need to monitor whether points are scalable. */
  public boolean getPointsScaledIsRelevant() {
    return pointsEnabled;
  }

  public boolean getPointsScaledTo1000() {
    return pointsScaledTo1000;
  }

  /**
   * @param value what to set property to
   */
  public void setPointsScaledTo1000(boolean value) {
    pointsScaledTo1000 = value;
    dirty = true;
  }

  /**
   * It is only relevant to know that bonus points are possible if points are enabled and scaling to
   * 1000 points is not selected.
   *
   * @return TRUE if bonus points are possible
   */
  public boolean getBonusPointsEnabledIsRelevant() {
    return pointsEnabled && !pointsScaledTo1000;
  }

  /**
   * Bonus points are standing by in case we turn on points and turn off points scaling to 1000.
   *
   * @return TRUE if bonus points are in use
   */
  public boolean getRawBonusPointsEnabled() {
    return bonusPointsEnabled;
  }

  /**
   * Returns the bonus points flag masked by points being enabled and not scaled to 1000.
   *
   * @return TRUE if bonus points are enabled and applicable
   */
  public boolean getCookedBonusPointsEnabled() {
    // Bonus points count only when points are on and not scaled to 1000. The raw flag is kept so
    // that undoing either condition brings back the earlier setting.
    return pointsEnabled && !pointsScaledTo1000 && bonusPointsEnabled;
  }

  /**
   * @param value what to set property to
   */
  public void setBonusPointsEnabled(boolean value) {
    bonusPointsEnabled = value;
    dirty = true;
  }

  /**
   * It is only relevant to load base points if the user is keeping points and is not scaling them
   * to 1000.
   *
   * @return TRUE if base points are in use
   */
  public boolean getBasePointsIsRelevant() {
    return pointsEnabled && !pointsScaledTo1000;
  }

  /**
   * @param rank 1 based index into collection
   * @return the base points for that rank
   */
  public int getBasePoints(int rank) {
    // Converts the 1-based rank to an array index. Ranks 1..21 map to slots 0..20, and any higher
    // rank reads slot 20, which resetAll sets to 0; so rank 50 yields 0 points by default. A rank
    // of 0 or below makes the index negative and throws.
    if (--rank < tierCount)
      return basePoints[rank];
    else
      return basePoints[20];
  }

  /**
   * @param rank 1 based index into collection
   * @param points the points value for that rank
   */
  public void setBasePoints(int rank, int points) {
    // Ranks above 21 are ignored, but dirty is still set, so an out-of-range write marks the
    // preferences as needing a save without changing any value. A rank of 0 or below throws before
    // dirty is touched.
    if (--rank < tierCount) {
      basePoints[rank] = points;
    }
    dirty = true;
  }

  /**
   * It is only relevant to load bonus points if the user is keeping points and bonus points and is
   * not scaling them to 1000.
   */
  public boolean getBonusPointsIsRelevant() {
    return pointsEnabled && !pointsScaledTo1000 && bonusPointsEnabled;
  }

  /**
   * @param rank 1 based index into collection
   * @return the bonus points associated with that rank
   */
  public int getBonusPoints(int rank) {
    // Same clamping as getBasePoints: ranks past 21 share slot 20, which defaults to 0 bonus
    // points.
    if (--rank < tierCount)
      return bonusPoints[rank];
    else
      return bonusPoints[20];
  }

  /**
   * @param rank 1 based index into collection
   * @param points the points value for that rank
   */
  public void setBonusPoints(int rank, int points) {
    // Same as setBasePoints: ranks past 21 are dropped silently, yet the object is still marked
    // dirty.
    if (--rank < tierCount) {
      bonusPoints[rank] = points;
    }
    dirty = true;
  }

  /**
   * @param type the scoring category
   * @param order position of the drop
   * @return the drop setting for the given category and position
   */
  public int getDropSequenceAfter(Types type, Ordinals order) {
    int index1 = type.ordinal();
    int index2 = order.ordinal();
    return drops[index1][index2];
  }

  /**
   * @param type the scoring category
   * @param order position of the drop
   * @param value the drop setting for the given category and position
   */
  public void setDropSequenceAfter(Types type, Ordinals order, int value) {
    int index1 = type.ordinal();
    int index2 = order.ordinal();

    drops[index1][index2] = value;
    dirty = true;
  }

  public boolean getApplyBreakPenalties() {
    return breakPenalties;
  }

  /**
   * @param value what to set property to
   */
  public void setApplyBreakPenalties(boolean value) {
    // if we clear break penalties AND there are flights with break penalties, warn the user first.
    int flightCount = 0;
    // When no flights are loaded, or these are not the current contest's preferences (a contest's
    // file being read while the outgoing contest's flights are still loaded), the flag is stored
    // with no check and no dialog.
    if (Main.flights != null && this == Main.contestPrefs) {
      flightCount = Main.flights.size();
      int figureCount = Main.appPrefs.getMaxFiguresPerSequence();
      int count = 0;
      // Counting, confirming and clearing happen only when penalties are being turned off. Turning
      // them on just stores the flag. The count is of flagged figures across all flights, not of
      // flights, even though the dialog text says flights.
      if (value == false) {
        for (int flightIndex = 0; flightIndex < flightCount; flightIndex++) {
          Flight flight = Main.flights.get(flightIndex);
          for (int figureIndex = 0; figureIndex < figureCount; figureIndex++) {
            if (flight.getBreakFlag(figureIndex)) {
              count++;
            }
          }
        }
        if (count > 0) {
          int reply =
              JOptionPane.showConfirmDialog(
                  MainWindow.singleton,
                  "This will clear the \"break\" flag on " + count + " flights.\nOkay to continue?",
                  "Confirm Action",
                  JOptionPane.YES_NO_OPTION);
          // Unless the user picks Yes (No or closing the dialog), the method returns before the
          // flag or dirty changes, so the setting stays on and no figure flags are lost.
          if (reply != JOptionPane.YES_OPTION) return;

          // Still here? Clear the flags.
          for (int flightIndex = 0; flightIndex < flightCount; flightIndex++) {
            Flight flight = Main.flights.get(flightIndex);
            for (int figureIndex = 0; figureIndex < figureCount; figureIndex++) {
              // Every figure slot up to the application's per-sequence maximum is cleared, not
              // just the ones counted. This must happen before breakPenalties is stored, so a flag
              // never stays set once the setting is off.
              flight.setBreakFlag(figureIndex, false);
            }
          }
        }
      }
    }
    breakPenalties = value;
    dirty = true;
  }

  public boolean getApplyBoxPenalties() {
    return boxPenalties;
  }

  /**
   * @param value what to set property to
   */
  public void setApplyBoxPenalties(boolean value) {
    // if we clear box penalties AND there are flights with box penalties, warn the user first.
    int flightCount = 0;
    if (Main.flights != null && this == Main.contestPrefs) {
      flightCount = Main.flights.size();
      int figureCount = Main.appPrefs.getMaxFiguresPerSequence();
      int count = 0;
      // This mirrors setApplyBreakPenalties, applied to box flags. Only turning the setting off
      // can prompt the user or clear figure flags.
      if (value == false) {
        for (int flightIndex = 0; flightIndex < flightCount; flightIndex++) {
          Flight flight = Main.flights.get(flightIndex);
          for (int figureIndex = 0; figureIndex < figureCount; figureIndex++) {
            if (flight.getBoxFlag(figureIndex)) {
              count++;
            }
          }
        }
        if (count > 0) {
          int reply =
              JOptionPane.showConfirmDialog(
                  MainWindow.singleton,
                  "This will clear the \"box\" flag on " + count + " flights.\nOkay to continue?",
                  "Confirm Action",
                  JOptionPane.YES_NO_OPTION);
          // Choosing No or closing the dialog leaves the setting and every box flag untouched, and
          // the object is not marked dirty.
          if (reply != JOptionPane.YES_OPTION) return;

          // Still here? Clear the flags.
          for (int flightIndex = 0; flightIndex < flightCount; flightIndex++) {
            Flight flight = Main.flights.get(flightIndex);
            for (int figureIndex = 0; figureIndex < figureCount; figureIndex++) {
              flight.setBoxFlag(figureIndex, false);
            }
          }
        }
      }
    }
    boxPenalties = value;
    dirty = true;
  }

  public boolean getApplyMppPenalties() {
    return mppPenalties;
  }

  /**
   * @param value what to set property to
   */
  public void setApplyMppPenalties(boolean value) {
    mppPenalties = value;
    dirty = true;
  }

  public boolean getAllowFlightComments() {
    return flightComments;
  }

  /**
   * @param value what to set property to
   */
  public void setAllowFlightComments(boolean value) {
    flightComments = value;
    dirty = true;
  }

  public boolean getScaleFlightScores() {
    return scaleFlightScores;
  }

  /**
   * @param value what to set property to
   */
  public void setScaleFlightScores(boolean value) {
    scaleFlightScores = value;
    dirty = true;
  }

  /**
   * @return TRUE if flight scores are scaled and unknowns are a scored category
   */
  public boolean getScaleUnknownsProportionallyIsRelevant() {
    return scaleFlightScores && includeType[Types.UNKNOWN.ordinal()];
  }

  public boolean getRawScaleUnknownsProportionally() {
    return scaleUnknownsProportionally;
  }

  /**
   * Masks the scaling of unknowns flag by whether flight scores are scaled at all.
   *
   * @return TRUE if flight scores are scaled and unknowns are scaled proportionally
   */
  public boolean getCookedScaleUnknownsProportionally() {
    return scaleFlightScores && scaleUnknownsProportionally;
  }

  /**
   * @param value what to set property to
   */
  public void setScaleUnknownsProportionally(boolean value) {
    scaleUnknownsProportionally = value;
    dirty = true;
  }

  /**
   * @return TRUE if unknown scaling factor is available
   */
  public boolean getUnknownScalingFactorIsRelevant() {
    return getCookedScaleUnknownsProportionally();
  }

  /**
   * @return what this property is set to
   */
  public int getUnknownScalingFactor() {
    return scalingFactorUnknowns;
  }

  /**
   * @param value what to set property to
   */
  public void setUnknownScalingFactor(int value) {
    scalingFactorUnknowns = value;
    dirty = true;
  }

  /**
   * @return TRUE if flight scores are scaled and freestyle is included and required
   */
  public boolean getScaleFreestyleProportionallyIsRelevant() {
    // The relevance check also requires freestyle to be included, but the cooked getter below
    // checks only freestyleRequired. When freestyle is excluded, the two can therefore disagree.
    return scaleFlightScores && includeType[Types.FREESTYLE.ordinal()] && freestyleRequired;
  }

  public boolean getRawScaleFreestyleProportionally() {
    return scaleFreestyleProportionally;
  }

  /**
   * Masks the scaling of freestyle flag by whether flight scores are scaled and freestyle is
   * required.
   *
   * @return the state of the property
   */
  public boolean getCookedScaleFreestyleProportionally() {
    // This uses the raw freestyleRequired, not getCookedFreestyleRequired(), so the result ignores
    // whether freestyle is an included category.
    return scaleFlightScores && scaleFreestyleProportionally && freestyleRequired;
  }

  /**
   * @param value what to set property to
   */
  public void setScaleFreestyleProportionally(boolean value) {
    scaleFreestyleProportionally = value;
    dirty = true;
  }

  /**
   * @return TRUE if freestyle factor is available
   */
  public boolean getFreestyleScalingFactorIsRelevant() {
    return getCookedScaleFreestyleProportionally();
  }

  /**
   * @return what this property is set to
   */
  public int getFreestyleScalingFactor() {
    return scalingFactorFreestyle;
  }

  /**
   * @param value what to set property to
   */
  public void setFreestyleScalingFactor(int value) {
    scalingFactorFreestyle = value;
    dirty = true;
  }

  public boolean getFinalScoreIsScaled() {
    return scaleFinalScore;
  }

  /**
   * @param value what to set property to
   */
  public void setFinalScoreIsScaled(boolean value) {
    scaleFinalScore = value;
    dirty = true;
  }

  public boolean getMustMatch0() {
    return mustMatch0;
  }

  /**
   * @param mustMatch0 what to set property to
   */
  public void setMustMatch0(boolean mustMatch0) {
    this.mustMatch0 = mustMatch0;
    dirty = true;
  }

  public boolean getMustMatch0510() {
    return mustMatch0510;
  }

  /**
   * @param mustMatch0510 what to set property to
   */
  public void setMustMatch0510(boolean mustMatch0510) {
    this.mustMatch0510 = mustMatch0510;
    dirty = true;
  }

  public boolean getAllowPilotDrops() {
    return allowPilotDrops;
  }

  /**
   * @param allowPilotDrops what to set property to
   */
  public void setAllowPilotDrops(boolean allowPilotDrops) {
    this.allowPilotDrops = allowPilotDrops;
    dirty = true;
  }

  public boolean getShowElapsedTime() {
    return showElapsedTime;
  }

  /**
   * @param value what to set property to
   */
  public void setShowElapsedTime(boolean value) {
    showElapsedTime = value;
    dirty = true;
  }

  public boolean getShowComments() {
    return showComments;
  }

  /**
   * @param value what to set property to
   */
  public void setShowComments(boolean value) {
    showComments = value;
    dirty = true;
  }

  @Deprecated
  public boolean getCreateNestedReportsIsRelevant() {
    return Main.appPrefs.getGenerateHtml();
  }

  public boolean getCreateNestedReports() {
    return createNestedReports;
  }

  /**
   * @param value what to set property to
   */
  public void setCreateNestedReports(boolean value) {
    createNestedReports = value;
    dirty = true;
  }

  public boolean getReverseRoundOrder() {
    return reverseRounds;
  }

  /**
   * When set, rounds are printed in reverse order; otherwise they are printed sequentially.
   *
   * @param state what to set property to
   */
  public void setReverseRoundOrder(boolean state) {
    reverseRounds = state;
    dirty = true;
  }

  /**
   * @return TRUE if the primary ID is shown
   */
  public boolean getShowPrimaryId() {
    return showPrimaryId;
  }

  /**
   * @param value what to set property to
   */
  public void setShowPrimaryId(boolean value) {
    showPrimaryId = value;
    dirty = true;
  }

  /**
   * @return TRUE if the secondary ID is shown
   */
  public boolean getShowSecondaryId() {
    return showSecondaryId;
  }

  /**
   * @param value what to set property to
   */
  public void setShowSecondaryId(boolean value) {
    showSecondaryId = value;
    dirty = true;
  }

  /**
   * @return TRUE if overrides are allowed
   */
  public boolean getAllowOverrides() {
    return allowOverrides;
  }

  /**
   * @param allow what to set property to
   */
  public void setAllowOverrides(boolean allow) {
    // This setter does not set dirty, so changing it alone does not mark the preferences as
    // needing a save.
    allowOverrides = allow;
  }

  /**
   * @return the prefix used for report file names
   */
  public String getReportsPrefix() {
    return reportsPrefix;
  }

  /**
   * @param prefix what to set property to
   */
  public void setReportsPrefix(String prefix) {
    reportsPrefix = prefix;
    dirty = true;
  }

  /**
   * The path where reports are written, a "reports" directory under the program's startup path.
   *
   * @return the path used for reports output
   */
  public String getReportsPath() {
    return Main.getStartupPath() + File.separator + "reports";
  }

  /**
   * @param path what to set property to
   * @deprecated see {@link #getReportsPath()}
   */
  @Deprecated
  public void setReportsPath(String path) {
    logger.warn("setReportsPath is depricated!");
  }

  public boolean getShowPercentagesInHTML() {
    return showKFPercentages;
  }

  /**
   * @param showKFPercentages what to set property to
   */
  public void setShowKFPercentages(boolean showKFPercentages) {
    // This setter does not set dirty either.
    this.showKFPercentages = showKFPercentages;
  }

  public boolean isDirty() {
    return dirty;
  }

  /**
   * @param dirty what to set property to
   */
  public void setDirty(boolean dirty) {
    // Callers clear this after saving. resetImac sets it to true, so a newly constructed object
    // starts out dirty.
    this.dirty = dirty;
  }

  // ==============================================================
  //                   Internal Data Management
  // ==============================================================
  /** Method resets all property values to their defaults. */
  public void resetAll() {
    // Defaults that apply to every contest type. The final call to resetImac sets the scoring
    // options, includes every category, and leaves dirty set to true.
    contestName = "NoName (see File/Preferences)";
    region = "SW"; // DO NOT LOCALIZE!
    primaryOrgName = "AMA"; // DO NOT LOCALIZE!
    secondaryOrgName = "IMAC"; // DO NOT LOCALIZE!
    secondaryIdRequired = false;
    compIdRequired = false;
    customDivNames[0] = "Seniors"; // DO NOT LOCALIZE!
    customDivNames[1] = "MiniMac"; // DO NOT LOCALIZE!
    multipleDivsOkay = true;
    pointsEnabled = false;
    pointsScaledTo1000 = false;
    bonusPointsEnabled = false;
    basePoints[0] = 250;
    basePoints[1] = 200;
    basePoints[2] = 150;
    basePoints[3] = 100;
    basePoints[4] = 50;
    basePoints[5] = 45;
    basePoints[6] = 40;
    basePoints[7] = 35;
    basePoints[8] = 30;
    basePoints[9] = 25;
    basePoints[10] = 24;
    basePoints[11] = 23;
    basePoints[12] = 22;
    basePoints[13] = 21;
    basePoints[14] = 20;
    basePoints[15] = 19;
    basePoints[16] = 18;
    basePoints[17] = 17;
    basePoints[18] = 16;
    basePoints[19] = 15;
    // The catch-all tier returns 0 for any rank beyond 21. For example, getBasePoints(22) reads
    // this slot.
    basePoints[20] = 0;
    // Tiers 1 to 20 each get 5 bonus points, and the catch-all tier gets none.
    for (int i = 0; i < 20; i++) {
      bonusPoints[i] = 5;
    }
    bonusPoints[20] = 0;
    contestRules = ContestRules.IMAC;
    flightComments = true;
    showElapsedTime = true;
    showComments = true;
    createNestedReports = true;
    reverseRounds = false;
    showPrimaryId = true;
    showSecondaryId = false;
    allowOverrides = false;
    reportsPrefix = "report_";
    // Must be called last, because it resets contestRules and sets dirty after the defaults above.
    resetImac();
  }

  /** Method resets basic scoring properties to IMAC values. */
  public void resetImac() {

    // Enable all categories by default.
    for (int i = 0; i < includeType.length; i++) includeType[i] = true;
    freestyleRequired = false;

    // The array is reallocated here as 3x3, so the Types and Ordinals ordinals used to index it
    // must stay below 3. Only category 0 gets nonzero drop values.
    drops = new int[3][3];
    drops[0][0] = 3;
    drops[0][1] = 6;
    drops[0][2] = 3;
    drops[1][0] = 0;
    drops[1][1] = 0;
    drops[1][2] = 0;
    drops[2][0] = 0;
    drops[2][1] = 0;
    drops[2][2] = 0;
    breakPenalties = true;
    boxPenalties = false;
    mppPenalties = true;
    contestRules = ContestRules.IMAC;
    scaleFlightScores = true;
    scaleUnknownsProportionally = true;
    scalingFactorUnknowns = 20;
    scaleFreestyleProportionally = false;
    scalingFactorFreestyle = 10;
    scaleFinalScore = false;
    mustMatch0 = false;
    mustMatch0510 = false;
    allowPilotDrops = false;
    dirty = true;
  }

  // ======================
  //
  //     FILE-ID
  //
  // ======================
  /** Name of the contest. */
  private String contestName;
  /** Name of the region. */
  private String region;
  /** Primary Organization within region. */
  private String primaryOrgName;
  /** Secondary Organization within region. */
  private String secondaryOrgName;
  /** Property when true indicates secondary organization IDs are to be mandatory. */
  private boolean secondaryIdRequired;
  /** Property when true indicates contest (competition) IDs are to be mandatory. */
  private boolean compIdRequired;
  /** Custom division names; defaults are Seniors and MiniMac. */
  private String[] customDivNames = new String[2];

  // =====================
  //
  //   DIVISION/CLASS
  //
  // ====================
  /** Flag indicates a pilot may be in more than one (sub)division. */
  private boolean multipleDivsOkay;

  // ======================
  //
  //       TYPES
  //
  // ======================
  /** Flags that determine if a scoring category is used. */
  private boolean[] includeType = new boolean[Types.getCount()];
  /** Flag indicates freestyle is required. */
  private boolean freestyleRequired;

  // ===================
  //
  //      POINTS
  //
  // ===================
  /** Set to TRUE when points for ranking are to be used. */
  private boolean pointsEnabled = true;
  /** Set to TRUE when points are scaled to 1000 points. */
  private boolean pointsScaledTo1000 = false;
  /** Set to TRUE when bonus points are to be used. */
  private boolean bonusPointsEnabled = true;
  /** The maximum number of point tiers. */
  public static final int tierCount = 21;
  /** These are freely defined point values for ranking. */
  private int[] basePoints = new int[tierCount];

  /** These are freely defined bonus points that increase the base points for ranking. */
  private int[] bonusPoints = new int[tierCount];

  // ===================
  //
  //       DROPS
  //
  // ===================
  /** Drop settings per scoring category and position. */
  private int[][] drops = new int[3][3];

  // ===================
  //
  //     PENALTIES
  //
  // ===================
  private boolean breakPenalties;
  private boolean boxPenalties;
  private boolean mppPenalties;
  private boolean flightComments;

  // =========================
  //
  // SCALING AND CONVERSION
  //
  // =========================
  /** Set the global scoring rules based on competition flavor. */
  private ContestRules contestRules;

  /** Flag indicates flight scores are scaled. */
  private boolean scaleFlightScores;
  /** Flag used to propagate scaling of unknown scores. */
  private boolean scaleUnknownsProportionally;
  /** Value indicates scale point-value if unknowns are to be scaled. */
  private int scalingFactorUnknowns;
  /** Flag used to propagate scaling of freestyle scores. */
  private boolean scaleFreestyleProportionally;
  /** Value indicates scale point-value if freestyle is to be scaled. */
  private int scalingFactorFreestyle;
  /** Flag indicates the final score is to be scaled. */
  private boolean scaleFinalScore;

  private boolean mustMatch0;

  private boolean mustMatch0510;

  private boolean allowPilotDrops;

  // ==========================
  //
  //  MISCELLANEOUS VARIABLES
  //
  // ==========================
  /** Flag indicates elapsed time is shown. */
  private boolean showElapsedTime;

  private boolean showComments;

  private boolean createNestedReports;
  private boolean reverseRounds;

  /** Flag indicates the primary ID is shown. */
  private boolean showPrimaryId;

  private boolean showSecondaryId;
  private boolean allowOverrides;
  /** {@link #getReportsPrefix()} */
  private String reportsPrefix;

  private boolean showKFPercentages;

  // indicates primary data are dirty and in need of saving.
  private boolean dirty;
}
