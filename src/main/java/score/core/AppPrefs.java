/*
 * Holds the application's preference values in memory, with defaults set by reset(), and tracks in
 * a dirty flag whether a value has changed since the flag was last cleared. Most setters raise the
 * flag. The setters for legacyXML, saveTimestamp, loadServicesTab and extendedSequences leave it
 * unchanged. Only setDirty(false) lowers it. sanityCheck() checks the numeric limits and restores
 * every default if any limit is out of range. getEol() and getFileSeparator() turn the settings
 * and system properties into the strings used to write files.
 */
package score.core;

import org.slf4j.Logger;

import score.enums.BrowserLaunchTypes;
import score.enums.EolTypes;
import score.enums.Types;
import score.util.ScoreLoggerFactory;

public class AppPrefs {
	
	/**
	 * Starts from the defaults and marked dirty. loadServicesTab, extendedSequences and
	 * saveTimestamp are not set by reset(), so they start at Java's default of false.
	 */
	public AppPrefs() {
		reset();
	}
	
	public boolean getFirstTime() {
		return firstTime;
	}
	
	public void setFirstTime(boolean firstTime) {
		this.firstTime = firstTime;
		dirty = true;
	}
	
	public String getCurrentContestSlug() {
		return currentContestSlug;
	}
	
	public void setCurrentContestSlug(String currentContestSlug) {
		this.currentContestSlug = currentContestSlug;
		dirty = true;
	}
	
	/**
	 * Returns the same field as isDirty().
	 */
	public boolean getDirty() {
		return dirty;
	}

	public boolean getPublish() {
		return publish;
	}

	public void setPublish(boolean publish) {
		this.publish = publish;
		dirty = true;
	}

	public String getPublishLocation() {
		return publishLocation;
	}

	public void setPublishLocation(String publishLocation) {
		this.publishLocation = publishLocation;
		dirty = true;
	}

	public String getPublishProtocol() {
		return publishProtocol;
	}

	public void setPublishProtocol(String publishProtocol) {
		this.publishProtocol = publishProtocol;
		dirty = true;
	}

	public boolean getGenerateHtml() {
		return generateHtml;
	}
	
	public void setGenerateHtml(boolean value) {
		generateHtml = value;
		dirty = true;
	}
	
	public boolean getGenerateMobileHtml() {
		return generateMobileHtml;
	}
	
	public void setGenerateMobileHtml(boolean value) {
		generateMobileHtml = value;
		dirty = true;
	}
	
	 public boolean getGenerateXml() {
		return generateXml;
	}
	
	public void setGenerateXml(boolean value) {
		generateXml = value;
		dirty = true;
	}
	
	public boolean getGenerateCsv() {
		return generateCsv;
	}
	
	public void setGenerateCsv(boolean value) {
		generateCsv = value;
		dirty = true;
	}
	
	public boolean getAutoSave() {
		return autoSave;
	}
	
	public void setAutoSave(boolean autoSave) {
		this.autoSave = autoSave;
		dirty = true;
	}
	
	/**
	 * The stored field is autoSaveTime. sanityCheck() treats zero or a negative value as invalid.
	 */
	public int getAutoSaveTimeInMinutes() {
		return autoSaveTime;
	}
	
	public void setAutoSaveTimeInMinutes(int autoSaveTime) {
		this.autoSaveTime = autoSaveTime;
		dirty = true;
	}
	
	public boolean getAutoPoint() {
		return autoPoint;
	}
	
	public void setAutoPoint(boolean autoPoint) {
		this.autoPoint = autoPoint;
		dirty = true;
	}
	
	public BrowserLaunchTypes getBrowserLaunchType() {
		return browserLaunchType;
	}
	
	public void setBrowserLaunchType(BrowserLaunchTypes browserLaunchType) {
		this.browserLaunchType = browserLaunchType;
		dirty = true;
	}
	
	public String getBrowserProgramName() {
		return browserName;
	}
	
	public void setBrowserProgramName(String browserName) {
		this.browserName = browserName;
		dirty = true;
	}
	
	public EolTypes getEolType() {
		return eolType;
	}
	
	public void setEolType(EolTypes eolType) {
		this.eolType = eolType;
		dirty = true;
	}
	
	/**
	 * Maps eolType to a line terminator: WINDOWS gives "\r\n", LINUX gives "\n", and AUTO gives
	 * the platform separator. Any other constant falls to the default branch and keeps "\r\n".
	 * eolType must not be null, because a switch on a null enum throws NullPointerException.
	 */
	public String getEol() {
		String eol = "\r\n";				//default to Windows
		switch (eolType) {
		case AUTO:
			try {
				// If reading the property throws, for example a SecurityException, the catch keeps
				// the "\r\n" set above.
				eol = System.getProperty("line.separator");
			} catch(Exception e) {
				//ignore.
			}
			break;
		case WINDOWS:
			eol = "\r\n";
			break;
		case LINUX:
			eol = "\n";
			break;
		default:
			break;
		}
		return eol;
	}
	
	/**
	 * Unlike getEol(), this ignores any setting and always asks the platform. The backslash
	 * survives only if the property lookup throws.
	 */
	public String getFileSeparator() {
		String separator = "\\";			//default to Windows
		try {
			separator = System.getProperty("file.separator");
		} catch(Exception e) {
			//ignore.
		}
		return separator;
	}
	
	public boolean getSortCollections() {
		return sortCollections;
	}
	
	public void setSortCollections(boolean value) {
		sortCollections = value;
		dirty = true;
	}
	
	public int getMaxPilotsPerDivision() {
		return maxPilotsPerDivision;
	}
	
	public void setMaxPilotsPerDivision(int maxPilotsPerDivision) {
		this.maxPilotsPerDivision = maxPilotsPerDivision;
		dirty = true;
	}
	
	public int getMaxRoundsPerContest() {
		return maxRoundsPerContest;
	}
	
	public void setMaxRoundsPerContest(int maxRoundsPerContest) {
		this.maxRoundsPerContest = maxRoundsPerContest;
		dirty = true;
	}
	
	public int getMaxSequencesPerRound() {
		return maxSequencesPerRound;
	}
	
	/**
	 * Types whose hasSequences() is false always get 1. For example, with the default limit of 2,
	 * a type that has sequences gets 2 and any other type gets 1.
	 */
	public int getMaxSequencesPerRound(Types type) {
		if (type.hasSequences())
			return getMaxSequencesPerRound();
		else
			return 1;
	}
	
	public void setMaxSequencesPerRound(int maxSequencesPerRound) {
		this.maxSequencesPerRound = maxSequencesPerRound;
		dirty = true;
	}
	
	public int getMaxJudgesPerContest() {
		return maxJudgesPerContest;
	}
	
	public void setMaxJudgesPerContest(int maxJudgesPerContest) {
		this.maxJudgesPerContest = maxJudgesPerContest;
		dirty = true;
	}
	
	public int getMaxFiguresPerSequence() {
		return maxFiguresPerSequence;
	}
	
	public void setMaxFiguresPerSequence(int maxFiguresPerSequence) {
		this.maxFiguresPerSequence = maxFiguresPerSequence;
		dirty = true;
	}
	
	public int getDataEntryColCount() {
		return dataEntryColCount;
	}
	
	public void setDataEntryColCount(int dataEntryColCount) {
		this.dataEntryColCount = dataEntryColCount;
		dirty = true;
	}
	
	public boolean getVerifyImports() {
		return verifyImports;
	}
	
	public void setVerifyImports(boolean verifyImports) {
		this.verifyImports = verifyImports;
		dirty = true;
	}
	
	public boolean getLegacyXML() {
		return legacyXML;
	}
	
	public void setLegacyXML(boolean legacyXML) {
		this.legacyXML = legacyXML;
		//dirty flag is left unchanged.
	}
	
	public boolean getSaveTimestamp() {
		return saveTimestamp;
	}
	
	public void setSaveTimestamp(boolean saveTimestamp) {
		this.saveTimestamp = saveTimestamp;
		//dirty flag is left unchanged.
	}
	
	public boolean getLoadServicesTab() {
		return loadServicesTab;
	}

	public void setLoadServicesTab(boolean loadServicesTab) {
		this.loadServicesTab = loadServicesTab;
		//dirty flag is left unchanged.
	}

	public boolean getExtendedSequences() {
		return extendedSequences;
	}
	
	public void setExtendedSequences(boolean extendedSequences) {
		this.extendedSequences = extendedSequences;
		//dirty flag is left unchanged.
	}
	
	
	public boolean isDirty() {
		return dirty;
	}

	/**
	 * The only way to clear the flag, usually after the values have been stored. Passing true
	 * marks them unsaved without changing any value.
	 */
	public void setDirty(boolean dirty) {
		this.dirty = dirty;
	}

	/**
	 * Restores the defaults of every field except loadServicesTab, extendedSequences and
	 * saveTimestamp, which keep their current values.
	 */
	public void reset() {
		firstTime = true;
		currentContestSlug = "dir";
		generateHtml = true;
		generateMobileHtml = true;
		generateXml = true;
		generateCsv = true;
		autoSave = true;
		// Read back through getAutoSaveTimeInMinutes(), so 5 means five minutes.
		autoSaveTime = 5;
		autoPoint = true;
		browserLaunchType = BrowserLaunchTypes.IMPLICIT;
		browserName = "c:\\progra~1\\intern~1\\iexplore.exe";
		eolType = EolTypes.AUTO;
		sortCollections = true;
		maxPilotsPerDivision = 50;
		maxRoundsPerContest = 200;
		maxSequencesPerRound = 2;
		maxJudgesPerContest = 8;
		maxFiguresPerSequence = 12;
		dataEntryColCount = 9;
		verifyImports = true;
		legacyXML = false;
		publish = false;
		publishLocation = "";
		publishProtocol = "file";
		

		// Raised so that restored defaults count as unsaved changes, whether reset() came from the
		// constructor or from sanityCheck().
		dirty = true;
	}
	
	/**
	 * A single value out of range resets all preferences, not only that one. For example,
	 * maxJudgesPerContest = 12 fails the 1..10 check, so firstTime becomes true again and
	 * currentContestSlug becomes "dir". The checks after it then pass, because each default is
	 * inside its range: 5 > 0, 50 in 10..100, 200 in 1..500, 2 in 1..10, 8 in 1..10 and 12 in
	 * 2..50. dataEntryColCount and the string and enum fields are not checked.
	 */
	public void sanityCheck() {
		if (autoSaveTime <= 0)
			reset();
		if (maxPilotsPerDivision < 10 || maxPilotsPerDivision > 100)
			reset();
		if (maxRoundsPerContest < 1 || maxRoundsPerContest > 500)
			reset();
		if (maxSequencesPerRound < 1 || maxSequencesPerRound > 10)
			reset();
		if (maxJudgesPerContest < 1 || maxJudgesPerContest > 10)
			reset();
		if (maxFiguresPerSequence < 2 || maxFiguresPerSequence > 50)
			reset();
	}
	
	private static final Logger logger = ScoreLoggerFactory.make();
	
	private boolean firstTime;
	private String currentContestSlug;
	private boolean generateHtml;
	private boolean generateMobileHtml;
	private boolean generateXml;
	private boolean generateCsv;
	private boolean autoSave;
	/**
	 * Autosave interval in minutes. Only a value of 1 or more passes sanityCheck().
	 */
	private int autoSaveTime;
	private boolean autoPoint;
	private BrowserLaunchTypes browserLaunchType;
	private String browserName;
	private EolTypes eolType;
	private boolean sortCollections;
	private int maxPilotsPerDivision;
	private int maxRoundsPerContest;
	private int maxSequencesPerRound;
	private int maxJudgesPerContest;
	private int maxFiguresPerSequence;
	private int dataEntryColCount;
	private boolean verifyImports;
	private boolean legacyXML;
	private boolean loadServicesTab;
	private boolean extendedSequences;
	private boolean saveTimestamp;
	/**
	 * Raised by most setters and by reset(), and lowered only through setDirty().
	 */
	private boolean dirty;
	private boolean publish;
	private String publishLocation;
	private String publishProtocol;

	

}
