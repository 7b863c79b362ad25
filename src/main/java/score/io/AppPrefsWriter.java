/*
 * Saves an AppPrefs object as the app_prefs XML file in the root directory, the counterpart of
 * AppPrefsReader. write builds a fresh document with an app_prefs root and adds a header.
 * serialize then appends one child element per preference, and the document is written to the
 * file. The element names here are the ones the reader looks up by name, so adding or renaming a
 * preference means changing both lists together.
 */
package score.io;

import org.slf4j.Logger;

import score.core.AppPrefs;
import score.io.xml.XmlBranchNode;
import score.io.xml.XmlDocument;
import score.util.ScoreLoggerFactory;

public class AppPrefsWriter extends _AppPrefsIO
{
	private static final Logger logger = ScoreLoggerFactory.make();

	/**
	 * Nothing is caught here, so any exception raised while building or writing the document
	 * reaches the caller.
	 */
	public void write( AppPrefs prefs )
	{
		logger.debug( "Writing AppPrefs to disk." );

		String filename = getRootDirFilename( "app_prefs" );
		XmlDocument xmlDoc = new XmlDocument();
		XmlBranchNode root = xmlDoc.createRootElement( "app_prefs" );
		// The path is computed once and used both for the header and as the output target.
		writeHeader( root, null, filename );
		serialize( root, prefs );

		xmlDoc.serializeTo( filename, true );
	}

	private void serialize( XmlBranchNode node, AppPrefs prefs )
	{
		node.addChildWithText( "first_time", prefs.getFirstTime() );

		node.addChildWithText( "current_slug", prefs.getCurrentContestSlug() );

		node.addChildWithText( "gen_html", prefs.getGenerateHtml() );
		node.addChildWithText( "gen_mobile_html", prefs.getGenerateMobileHtml() );
		node.addChildWithText( "gen_xml", prefs.getGenerateXml() );
		node.addChildWithText( "gen_csv", prefs.getGenerateCsv() );

		node.addChildWithText( "auto_save", prefs.getAutoSave() );
		node.addChildWithText( "auto_save_time_minutes", prefs.getAutoSaveTimeInMinutes() );
		node.addChildWithText( "auto_point", prefs.getAutoPoint() );

		node.addChildWithText( "browser_name", prefs.getBrowserProgramName() );

		node.addChildWithText( "sort", prefs.getSortCollections() );
		node.addChildWithText( "max_pilots", prefs.getMaxPilotsPerDivision() );
		node.addChildWithText( "max_rounds", prefs.getMaxRoundsPerContest() );
		node.addChildWithText( "max_sequences", prefs.getMaxSequencesPerRound() );
		node.addChildWithText( "max_judges", prefs.getMaxJudgesPerContest() );
		node.addChildWithText( "max_figures", prefs.getMaxFiguresPerSequence() );
		node.addChildWithText( "data_entry_cols", prefs.getDataEntryColCount() );
		node.addChildWithText( "verify_imports", prefs.getVerifyImports() );
		node.addChildWithText( "legacy_xml", prefs.getLegacyXML() );
		node.addChildWithText( "load_services_tab", prefs.getLoadServicesTab() );
		node.addChildWithText( "save_timestamp", prefs.getSaveTimestamp() );
		node.addChildWithText( "extended_sequences", prefs.getExtendedSequences() );

		node.addChildWithText( "publish", prefs.getPublish() );
		node.addChildWithText( "publish_location", prefs.getPublishLocation() );
		node.addChildWithText( "publish_protocol", prefs.getPublishProtocol() );

		// The two enums are stored as their constant names, which is the form Enum.valueOf in the
		// reader expects. A null enum would be written as the text "null", which the reader cannot
		// parse, so it would fall back to defaults for every preference.
		node.addChildWithText( "browser_launch", String.valueOf( prefs.getBrowserLaunchType() ) );
		node.addChildWithText( "eol_type", String.valueOf( prefs.getEolType() ) );
	}

}
