/*
 * Loads contest preferences from a contest folder's contest_prefs XML file into a ContestPrefs,
 * and can also pull out just the contest name from such a file. read resolves the file in the data
 * folder and passes it to readFromFile, which parses the document and hands the root element to
 * the private read that fills the object field by field. Parsing is tolerant: a bad base points,
 * bonus points, drop or include entry is logged and skipped. Any other exception stops filling at
 * that point, and the partly filled prefs are still returned, marked clean.
 */
package score.io;

import java.util.ArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import score.core.ContestPrefs;
import score.enums.ContestRules;
import score.enums.Ordinals;
import score.enums.Types;
import score.io.xml.XmlAttribute;
import score.io.xml.XmlBranchNode;
import score.io.xml.XmlDocument;

public class ContestPrefsReader extends _ContestPrefsIO
{
	public static Logger logger = LoggerFactory.getLogger( ContestPrefsReader.class );

	public ContestPrefs read()
	{
		String filename = getDataDirFilename( "contest_prefs" );
		logger.debug( "Reading ContestPrefs from: '" + filename + "'" );

		return readFromFile( filename );
	}

	/**
	 * Returns an empty string if the file cannot be opened or parsed; ContestLogic uses this to
	 * label each contest folder.
	 */
	public String getContestNameFromFile( String fullyQualifiedName )
	{
		String contestName = "";

		try
		{
			XmlDocument xmlDoc = new XmlDocument( fullyQualifiedName );
			XmlBranchNode prefsNode = xmlDoc.getRootElement();

			contestName = getSafeText( prefsNode, "contest_name" );
		}
		catch ( Exception e )
		{
			logger.error( "Failed reading data from " + fullyQualifiedName );
		}

		return contestName;
	}

	/**
	 * The ContestPrefs is created before the try, so an object is returned even when the file is
	 * missing or malformed, holding defaults plus whatever was read before the failure. The dirty
	 * flag is cleared again after the catch, so the result starts unchanged on both paths.
	 */
	public ContestPrefs readFromFile( String fullyQualifiedName )
	{
		ContestPrefs prefs = new ContestPrefs();

		try
		{
			XmlDocument xmlDoc = new XmlDocument( fullyQualifiedName );
			XmlBranchNode prefsNode = xmlDoc.getRootElement();
			read( prefsNode, prefs );

			prefs.setDirty( false );
		}
		catch ( Exception e )
		{
			logger.error( "Error during xml reading: '" + e.getMessage() + "'" );
		}

		prefs.setDirty( false );
		return prefs;
	}

	private void read( XmlBranchNode node, ContestPrefs prefs )
	{
		prefs.setContestName( getSafeText( node, "contest_name" ) );
		prefs.setRegionName( getSafeText( node, "region" ) );
		prefs.setPrimaryOrgName( getSafeText( node, "primary_org_name" ) );
		prefs.setSecondaryOrgName( getSafeText( node, "secondary_org_name" ) );
		prefs.setSecondaryIdRequired( node.getBooleanFromChild( "secondary_id_req" ) );

		// Only two custom division names are stored, at indexes 0 and 1.
		prefs.setCustomDivName( 0, getSafeText( node, "custom_class_name_0" ) );
		prefs.setCustomDivName( 1, getSafeText( node, "custom_class_name_1" ) );

		prefs.setMultipleDivsOkay( node.getBooleanFromChild( "multiple_divs_okay" ) );
		prefs.setFreestyleRequired( node.getBooleanFromChild( "free_req" ) );
		prefs.setPointsEnabled( node.getBooleanFromChild( "points_enabled" ) );
		prefs.setPointsScaledTo1000( node.getBooleanFromChild( "points_scaled" ) );
		prefs.setBonusPointsEnabled( node.getBooleanFromChild( "bonus_points_enabled" ) );
		prefs.setShowKFPercentages( node.getBooleanFromChild( "show_kfactored_percentages" ) );

		XmlBranchNode basePointsCollectionNode = node.getElement(
			"base_points_collection" );
		ArrayList<XmlBranchNode> basePointsNodes = basePointsCollectionNode.getAllElements(
			"base_points" );
		for ( XmlBranchNode basePointsNode : basePointsNodes )
		{
			XmlAttribute rankAttr = basePointsNode.getAttribute( "rank" );
			String rankString = rankAttr.getValue();

			XmlAttribute valueAttr = basePointsNode.getAttribute( "value" );
			String valueString = valueAttr.getValue();

			// setBasePoints is called only when both rank and value parse, so the starting 1s are
			// never stored. A bad entry such as rank="2" value="x" throws NumberFormatException,
			// is logged and skipped, while the other entries still load.
			int rank = 1;
			int value = 1;

			try
			{
				rank = Integer.parseInt( rankString );
				value = Integer.parseInt( valueString );
				prefs.setBasePoints( rank, value );
			}
			catch ( Exception e )
			{
				logger.error( "Error during xml parsing of base point prefs: '" +
					e.getMessage() + "'" );
			}
		}


		// Bonus points entries use the same rank and value attribute pattern, for example
		// <bonus_points rank="1" value="5"/> leads to setBonusPoints(1, 5).
		XmlBranchNode bonusPointsCollectionNode = node.getElement(
			"bonus_points_collection" );
		ArrayList<XmlBranchNode> bonusPointsNodes = bonusPointsCollectionNode.getAllElements(
			"bonus_points" );
		for ( XmlBranchNode bonusPointsNode : bonusPointsNodes )
		{
			XmlAttribute rankAttr = bonusPointsNode.getAttribute( "rank" );
			String rankString = rankAttr.getValue();

			XmlAttribute valueAttr = bonusPointsNode.getAttribute( "value" );
			String valueString = valueAttr.getValue();

			int rank = 1;
			int value = 1;

			try
			{
				rank = Integer.parseInt( rankString );
				value = Integer.parseInt( valueString );
				prefs.setBonusPoints( rank, value );
			}
			catch ( Exception e )
			{
				logger.error( "Error during xml parsing of bonus point prefs: '" +
					e.getMessage() + "'" );
			}
		}

		XmlBranchNode dropsCollectionNode = node.getElement(
			"drops_collection" );
		ArrayList<XmlBranchNode> dropNodes = dropsCollectionNode.getAllElements(
			"drop" );
		for ( XmlBranchNode dropNode : dropNodes )
		{
			XmlAttribute typeAttr = dropNode.getAttribute( "type" );
			String typeString = typeAttr.getValue();

			XmlAttribute ordinalAttr = dropNode.getAttribute( "ordinal" );
			String ordinalString = ordinalAttr.getValue();


			XmlAttribute valueAttr = dropNode.getAttribute( "value" );
			String valueString = valueAttr.getValue();

			// type and ordinal must be exact enum constant names. The starting values are never
			// passed on, because any parse failure skips the setDropSequenceAfter call.
			Types type = Types.values()[0];
			Ordinals ordinal = Ordinals.values()[0];
			int value = 1;

			try
			{
				type = Types.valueOf( typeString );
				ordinal = Ordinals.valueOf( ordinalString );
				value = Integer.parseInt( valueString );
				prefs.setDropSequenceAfter( type, ordinal, value );
			}
			catch ( Exception e )
			{
				logger.error( "Error during xml parsing of drop prefs: '" +
					e.getMessage() + "'" );
			}
		}

		prefs.setApplyBreakPenalties( node.getBooleanFromChild( "break_penalties" ) );
		prefs.setApplyBoxPenalties( node.getBooleanFromChild( "box_penalties" ) );
		prefs.setApplyMppPenalties( node.getBooleanFromChild( "mpp_penalties" ) );
		prefs.setAllowFlightComments( node.getBooleanFromChild( "flight_comments" ) );

		prefs.setScaleFlightScores( node.getBooleanFromChild( "scale_flight_scores" ) );
		prefs.setScaleUnknownsProportionally(
			node.getBooleanFromChild( "scale_unk_proportionally" ) );
		prefs.setUnknownScalingFactor(
			node.getIntFromChild( "scaling_factor_unk" ) );

		prefs.setScaleFreestyleProportionally(
			node.getBooleanFromChild( "scale_free_proportionally" ) );
		prefs.setFreestyleScalingFactor(
			node.getIntFromChild( "scaing_factor_free" ) );


		prefs.setFinalScoreIsScaled( node.getBooleanFromChild( "scale_final_scores" ) );

		prefs.setMustMatch0( node.getBooleanFromChild( "must_match_0" ) );
		prefs.setMustMatch0510( node.getBooleanFromChild( "must_match_0510" ) );
		prefs.setAllowPilotDrops( node.getBooleanFromChild( "allow_pilot_drops" ) );

		// IMAC stays in place when the element is missing or its text names no ContestRules
		// constant. Unlike the enum fields in AppPrefsReader, a bad value here affects only this
		// field, because the exception is caught locally and the rest of the file keeps loading.
		ContestRules rules = ContestRules.IMAC;
		try
		{
			String s = node.getTextFromChild( "competition_rules" );
			rules = ContestRules.valueOf( s );
		}
		catch ( Exception e )
		{
			// missing or unknown rules: keep the default
		}
		prefs.setContestRules( rules );

		prefs.setShowElapsedTime( node.getBooleanFromChild( "show_elapsed_time" ) );
		prefs.setShowComments( node.getBooleanFromChild( "show_comments" ) );
		prefs.setCreateNestedReports( node.getBooleanFromChild( "create_nested_reports" ) );
		prefs.setReverseRoundOrder( node.getBooleanFromChild( "reverse_rounds" ) );

		prefs.setShowPrimaryId( node.getBooleanFromChild( "show_primary_id" ) );
		prefs.setShowSecondaryId( node.getBooleanFromChild( "show_secondary_id" ) );

		prefs.setAllowOverrides( node.getBooleanFromChild( "allow_filenaming_overrides" ) );
		prefs.setReportsPrefix( getSafeText( node, "reports_prefix" ) );

		// Every type is switched off first, so only the types listed under includes end up on; an
		// empty includes element leaves every type excluded.
		for ( Types type : Types.values() )
			prefs.setIncludeType( type, false );

		XmlBranchNode includesNode = node.getElement( "includes" );
		ArrayList<XmlBranchNode> includesList = includesNode.getAllElements(
			"include" );
		for ( XmlBranchNode includeNode : includesList )
		{
			// Each include element's text is a single Types constant name. An unknown name is
			// logged and ignored without affecting the other entries.
			String typeStr = includeNode.getText();
			try
			{
				Types type = Types.valueOf( typeStr );
				prefs.setIncludeType( type, true );
			}
			catch ( Exception e )
			{
				logger.error( "Error during xml parsing of include prefs: '" +
					e.getMessage() + "'" );
			}
		}
	}

}
