/*
 * Abstract base that adds to _BaseIO a fixed set of string keys for application preferences, so
 * the subclasses that store and load settings refer to each setting by the same name.
 */
package score.io;

public abstract class _AppPrefsIO extends _BaseIO {
	
	/**
	 * Base name for the preferences storage, separate from the individual setting keys below.
	 */
	protected static final String BASE_NAME = "app_prefs";
	
	/**
	 * These strings are the names the settings are stored under; if one is changed, a lookup with
	 * the new name will not find a value saved under the old one.
	 */
	protected static final String FIRST_TIME     			= "first_time";
    protected static final String CURRENT_SLUG     			= "current_slug";
    protected static final String GENERATE_HTML     		= "gen_html";
    protected static final String GENERATE_MOBILE_HTML 		= "gen_mobile_html";
    protected static final String GENERATE_XML     			= "gen_xml";
    protected static final String GENERATE_CSV     			= "gen_csv";
    protected static final String AUTO_SAVE      			= "auto_save";
    /**
     * The key text gives minutes as the unit of the auto-save interval.
     */
    protected static final String AUTO_SAVE_TIME      		= "auto_save_time_minutes";
    protected static final String AUTO_POINT     			= "auto_point";
    protected static final String BROWSER_LAUNCH_TYPE 		= "browser_launch";
    protected static final String BROWSER_NAME        		= "browser_name";
    protected static final String EOL_TYPE            		= "eol_type";
    protected static final String SORT_COLLECTIONS    		= "sort";
    protected static final String MAX_PILOTS_PER_DIVISION   = "max_pilots";
    protected static final String MAX_ROUNDS_PER_CONTEST    = "max_rounds";
    protected static final String MAX_SEQUENCES_PER_ROUND   = "max_sequences";
    protected static final String MAX_JUDGES_PER_CONTEST    = "max_judges";
    protected static final String MAX_FIGURES_PER_PROGRAM   = "max_figures";
    protected static final String DATA_ENTRY_COL_COUNT      = "data_entry_cols";
    protected static final String VERIFY_IMPORTS      		= "verify_imports";
    protected static final String LEGACY_XML      			= "legacy_xml";
    protected static final String LOAD_SERVICES_TAB  		= "load_services_tab";
    /**
     * This setting decides whether SequencesWriter writes the extra description, short
     * description, language and spoken-description elements.
     */
    protected static final String EXTENDED_SEQUENCES 		= "extended_sequences";
    protected static final String SAVE_TIMESTAMP     		= "save_timestamp";
    protected static final String PUBLISH                   = "publish";
    protected static final String PUBLISH_LOCATION          = "publish_location";
    protected static final String PUBLISH_PROTOCOL          = "publish_protocol";

} // class _AppPrefsIO
