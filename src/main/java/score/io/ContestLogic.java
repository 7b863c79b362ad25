/*
 * Manages the contest folders inside the startup directory's data folder. It derives a short
 * folder name (slug) from a contest name, lists the existing contest folders with their names,
 * creates new contests and switches between them. startNewContest makes a slug with
 * getSlugFromString and makes it distinct with ensureUniqueness, which rereads the folder list
 * through getExistingSlugs. It then creates the folder, records the slug in app prefs and writes
 * the contest prefs there. Both startNewContest and switchToExistingContest call Main.saveAll
 * before changing the current slug and Main.loadAll after it, so the order of these calls decides
 * which folder data is saved to and read from.
 */
package score.io;

import java.io.File;
import java.util.ArrayList;

import javax.swing.JOptionPane;

import org.slf4j.Logger;

import score.Main;
import score.util.ScoreLoggerFactory;
import score.util.TextUtils;

public class ContestLogic
{
	private static final Logger logger = ScoreLoggerFactory.make();

	/**
	 * Splits on single spaces. From a word that starts with a digit it keeps the leading run of
	 * digits, with an underscore in front unless it comes first. From any other word it keeps up
	 * to its first two characters that pass TextUtils.isAlnum. The result is lower-cased. For
	 * example, "Spring Fling 12 Open" gives "Sp" + "Fl" + "_12" + "Op", which becomes "spfl_12op".
	 */
	public static String getSlugFromString( String description )
	{
		String[] words = description.split( " " );

		final int charsPerWord = 2;

		StringBuilder sb = new StringBuilder();
		for ( int i = 0; i < words.length; ++i )
		{
			// A leading space or a run of spaces makes split(" ") produce empty strings, which
			// have no first character to read.
			if ( words[i].length() == 0 ) // skip empty words
				continue;

			char c = words[i].charAt( 0 );
			if ( TextUtils.isDigit( c ) ) // number
			{
				if ( sb.length() > 0 )
					sb.append( '_' );

				// The loop stops at the first character that is not a digit, so "3D" contributes
				// only "3".
				for ( int j=0; j<words[i].length() && TextUtils.isDigit( words[i].charAt( j ) ); ++j )
				{
					c = words[i].charAt( j );
					sb.append( c );
				}
			}
			else
			{
				// Only the first two characters are examined, and a character that fails isAlnum
				// is dropped rather than replaced, so "A-B" contributes just "A".
				for ( int j=0; j<charsPerWord && j<words[i].length(); ++j )
				{
					c = words[i].charAt( j );
					if ( TextUtils.isAlnum( c ) )
						sb.append( c );
				}
			}
		}

		String slug = sb.toString().toLowerCase();
		return slug;
	}

	/**
	 * Each subdirectory of the data folder counts as one contest. Its folder name becomes the
	 * slug, and the contest_name from its contest_prefs file becomes the description, which is an
	 * empty string when reading that file throws. Returns an empty list when the data folder does
	 * not exist.
	 */
	public static ArrayList<SlugDescriptionPair> getExistingSlugs()
	{
		ArrayList<SlugDescriptionPair> list = new ArrayList<SlugDescriptionPair>();

		String dirName = Main.getStartupPath();
		dirName += File.separator + "data" + File.separator;

		File dirObject = new File( dirName );
		if ( !dirObject.isDirectory() ) // nothing saved yet
			return list;
		// listFiles gives no guaranteed order, so the list order, which switchToExistingContest
		// uses as the dialog index, follows whatever the file system returns.
		for ( File child : dirObject.listFiles() )
		{
			if ( child.isDirectory() )
			{
				// Grab the contest_prefs to get the name out of it.
				String alternateFilename = _BaseIO.getFilenameForAlternateDataDir(
					child.getName(), "contest_prefs" );

				String contestName = new ContestPrefsReader()
					.getContestNameFromFile( alternateFilename );

				SlugDescriptionPair pair = new SlugDescriptionPair();
				pair.slug = child.getName();
				pair.description = contestName;
				list.add( pair );
			}
		}

		return list;
	}

	public static void startNewContest()
	{
		String contestName = JOptionPane.showInputDialog( null,
			"Enter New Contest Name", "Starting New Contest", JOptionPane.QUESTION_MESSAGE );

		// A cancelled dialog returns null and an empty entry returns an empty string, and both
		// leave everything unchanged.
		if ( contestName == null || contestName.length() == 0 )
			return;

		String slug = getSlugFromString( contestName );
		// A name whose words keep no characters produces an empty slug, and this is reported
		// before anything is saved or created.
		if ( slug == null || slug.length() == 0 )
		{
			StringBuilder sb = new StringBuilder();
			sb.append( "Error: unable to create folder(s). Either try a different " );
			sb.append( "contest name or confirm that you have folder permissions " );
			sb.append( "on this computer." );
			JOptionPane.showMessageDialog( null, sb.toString(), "Startup Conflict",
				JOptionPane.ERROR_MESSAGE );
			logger.error( "Could not create a contest of the name '" + contestName + "'" );
			return;
		}

		// The outgoing contest is saved first, as when switching; the saves below write into the
		// new contest's folder.
		Main.saveAll();

		// Ensure uniqueness
		slug = ensureUniqueness( slug ); // tack on a number if necessary

		// The contest_prefs path inside the new folder is built only so that ensureDirectoryFor
		// can create the folder; no file is written at this point.
		String sampleFileName = _BaseIO.getFilenameForAlternateDataDir( slug, "contest_prefs" );
		_BaseIO.ensureDirectoryFor( sampleFileName );

		// Switching the current slug first is what makes the following writes go into the new
		// folder. Apart from the name, the in-memory contest prefs are carried over from the
		// outgoing contest.
		Main.appPrefs.setCurrentContestSlug( slug );
		new AppPrefsWriter().write( Main.appPrefs );

		Main.contestPrefs.setContestName( contestName );
		new ContestPrefsWriter().write( Main.contestPrefs );

		Main.saveAll();

		// loadAll rereads everything from the new folder, so the in-memory state matches what was
		// just written.
		Main.loadAll();

		logger.info( "Created contest '" + contestName + "' with slug '" + slug + "'" );

		StringBuilder sb = new StringBuilder();
		sb.append( "New contest files have been created.\n\n" );
		sb.append( "Data will be written to folder " );
		sb.append( _BaseIO.getDataDir() );
		JOptionPane.showMessageDialog( null, sb.toString(), "Success",
			JOptionPane.INFORMATION_MESSAGE );
	}

	public static void switchToExistingContest()
	{
		ArrayList<SlugDescriptionPair> slugList = getExistingSlugs();

		ContestListDialog dialog = new ContestListDialog( slugList );
		dialog.setVisible( true );

		// choice indexes slugList, and a negative value means nothing was picked, so nothing is
		// saved or changed.
		int choice = dialog.choice;
		if ( choice < 0 )
			return;

		// Saving before the slug changes writes pending edits to the contest being left; once
		// setCurrentContestSlug has run, they would go to the chosen contest instead.
		Main.saveAll();

		SlugDescriptionPair chosenSlug = slugList.get( choice );
		Main.appPrefs.setCurrentContestSlug( chosenSlug.slug );
		new AppPrefsWriter().write( Main.appPrefs );

		Main.loadAll();

		StringBuilder sb = new StringBuilder();
		sb.append( "Switching to contest:\n" );
		sb.append( chosenSlug.description );
		sb.append( "\n\n" );
		sb.append( "Data will be read from folder:\n" );
		sb.append( _BaseIO.getDataDir() );
		JOptionPane.showMessageDialog( null, sb.toString(), "Success",
			JOptionPane.INFORMATION_MESSAGE );

		Main.mainWindow.refreshViews();
	}

	/**
	 * Tries the slug as it is, then with 2, 3 and so on appended, until no existing folder has
	 * that exact, case-sensitive name. For example, if "spfl" and "spfl2" exist, the result is
	 * "spfl3". A suffix of 1 is never used, because offset is increased before its first use.
	 */
	private static String ensureUniqueness( String originalSlug )
	{
		ArrayList<SlugDescriptionPair> list = getExistingSlugs();

		boolean okayToContinue = false;
		int offset = 1;
		String suffix = "";
		String slug = "";

		while ( !okayToContinue )
		{
			slug = originalSlug + suffix;

			// See if slug is in our existing array

			boolean dupFound = false;
			for ( SlugDescriptionPair sd : list )
			{
				if ( slug.equals( sd.slug ) )
				{
					dupFound = true;
					break;
				}
			}

			if ( dupFound )
			{
				++offset;
				suffix = String.valueOf( offset );
				// try again
			}
			else
			{
				okayToContinue = true;
			}
		}

		return slug;
	}

}
