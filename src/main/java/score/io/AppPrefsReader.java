/*
 * Loads the application preferences from the app_prefs XML file in the root directory and maps
 * each child element onto a new AppPrefs. The public read opens the file and passes its root
 * element to the private read, which copies the fields one by one. Any exception along that path,
 * from a missing file to an enum name that does not match, throws away the whole parse and falls
 * back to a default AppPrefs. Either way the result goes through sanityCheck and is marked clean
 * before it is returned.
 */
package score.io;

import org.slf4j.Logger;

import score.core.AppPrefs;
import score.enums.BrowserLaunchTypes;
import score.enums.EolTypes;
import score.io.xml.XmlBranchNode;
import score.io.xml.XmlDocument;
import score.util.ScoreLoggerFactory;

public class AppPrefsReader extends _AppPrefsIO
{
	private static final Logger logger = ScoreLoggerFactory.make();

	/**
	 * This never returns null, because prefs is assigned in both the try path and the catch path
	 * before sanityCheck is called on it.
	 */
	public AppPrefs read()
	{
		AppPrefs prefs = null;

		try
		{
			String filename = getRootDirFilename( "app_prefs" );
			logger.debug( "Reading AppPrefs from: '" + filename + "'." );

			XmlDocument xmlDoc = new XmlDocument( filename );
			XmlBranchNode prefsNode = xmlDoc.getRootElement();
			prefs = read( prefsNode );
		}
		catch ( Exception e )
		{
			logger.warn( "Error reading app prefs: " + e.getMessage() + " setting defaults." );
			prefs = new AppPrefs();	 // create default prefs
		}

		// sanityCheck runs on parsed and default prefs alike, so a value read from the file is
		// treated the same way as a built-in default.
		prefs.sanityCheck();
		// The dirty flag is cleared last, so freshly loaded prefs start out unchanged, whatever
		// the setters did to the flag during parsing.
		prefs.setDirty( false );
		return prefs;
	}

	private AppPrefs read( XmlBranchNode node )
	{
		AppPrefs prefs = new AppPrefs();

		prefs.setFirstTime( node.getBooleanFromChild( "first_time" ) );

		String s = getSafeText( node, "current_slug" );
		prefs.setCurrentContestSlug( s );

		prefs.setGenerateHtml( node.getBooleanFromChild( "gen_html" ) );
		prefs.setGenerateMobileHtml( node.getBooleanFromChild( "gen_mobile_html" ) );
		prefs.setGenerateXml( node.getBooleanFromChild( "gen_xml" ) );
		prefs.setGenerateCsv( node.getBooleanFromChild( "gen_csv" ) );

		prefs.setAutoSave( node.getBooleanFromChild( "auto_save" ) );
		prefs.setAutoSaveTimeInMinutes( node.getIntFromChild( "auto_save_time_minutes" ) );
		prefs.setAutoPoint( node.getBooleanFromChild( "auto_point" ) );

		String blt = node.getTextFromChild( "browser_launch" );
		// valueOf throws when the stored text is not an exact constant name, and a missing (null)
		// name also throws. Either way the exception reaches read(), which discards everything
		// parsed so far and uses defaults instead.
		prefs.setBrowserLaunchType( BrowserLaunchTypes.valueOf( blt ) );
		prefs.setBrowserProgramName( getSafeText( node, "browser_name" ) );
		String eol = node.getTextFromChild( "eol_type" );
		prefs.setEolType( EolTypes.valueOf( eol ) );

		prefs.setSortCollections( node.getBooleanFromChild( "sort" ) );
		prefs.setMaxPilotsPerDivision( node.getIntFromChild( "max_pilots" ) );
		prefs.setMaxRoundsPerContest( node.getIntFromChild( "max_rounds" ) );
		prefs.setMaxSequencesPerRound( node.getIntFromChild( "max_sequences" ) );
		prefs.setMaxJudgesPerContest( node.getIntFromChild( "max_judges" ) );
		prefs.setMaxFiguresPerSequence( node.getIntFromChild( "max_figures" ) );
		prefs.setDataEntryColCount( node.getIntFromChild( "data_entry_cols" ) );
		prefs.setVerifyImports( node.getBooleanFromChild( "verify_imports" ) );
		prefs.setLegacyXML( node.getBooleanFromChild( "legacy_xml" ) );
		prefs.setLoadServicesTab( node.getBooleanFromChild( "load_services_tab" ) );
		prefs.setExtendedSequences( node.getBooleanFromChild( "extended_sequences" ) );
		prefs.setSaveTimestamp( node.getBooleanFromChild( "save_timestamp" ) );

		prefs.setPublish( node.getBooleanFromChild( "publish" ) );
		prefs.setPublishLocation( getSafeText( node, "publish_location" ) );
		prefs.setPublishProtocol( getSafeText( node, "publish_protocol" ) );

		return prefs;
	}

}
