/*
 * XML tag names for the contest preferences file, with BASE_NAME as the file's base name for the
 * inherited path helpers. Unlike the other IO base classes, BASE_NAME here is public.
 */
package score.io;

public abstract class _ContestPrefsIO extends _BaseIO {

    public final static String BASE_NAME= "contest_prefs";


    /**
     * Tags for contest identity and organization fields, including whether a secondary ID is
     * required.
     */
    protected final static String CONTEST_NAME="contest_name";
    protected final static String REGION="region";
    protected final static String PRIMARY_ORG_NAME="primary_org_name";
    protected final static String SECONDARY_ORG_NAME="secondary_org_name";
    protected final static String SECONDARY_ID_REQ="secondary_id_req";
    /**
     * The two custom division names are stored as separate numbered tags, not as a list, and their
     * tag text says "class" instead of "division".
     */
    protected final static String CUSTOM_DIV_NAME_0= "custom_class_name_0";
    protected final static String CUSTOM_DIV_NAME_1= "custom_class_name_1";
    protected final static String MULTIPLE_DIVS_OKAY="multiple_divs_okay";
    /**
     * INCLUDES and INCLUDE pair a plural container tag with a singular item tag. The points,
     * drops, and figures tags across these classes follow the same pattern.
     */
    protected final static String INCLUDES="includes";
    protected final static String INCLUDE="include";
    protected final static String FREESTYLE_REQ="free_req";
    protected final static String POINTS_ENABLED="points_enabled";
    protected final static String POINTS_SCALED_TO_1000="points_scaled";
    protected final static String BONUS_POINTS_ENABLED="bonus_points_enabled";
    protected final static String SHOW_KFACTORED_PERCENTAGES="show_kfactored_percentages";
    /**
     * Tags for the base and bonus points tables, whose entries carry a rank and a value.
     */
    protected final static String BASE_POINTS_COLLECTION="base_points_collection";
    protected final static String BONUS_POINTS_COLLECTION="bonus_points_collection";
    protected final static String BASE_POINTS="base_points";
    protected final static String BONUS_POINTS="bonus_points";
    protected final static String RANK="rank";
    protected final static String VALUE="value";
    /**
     * Tags for the drops table, whose entries carry a type and an ordinal.
     */
    protected final static String DROPS_COLLECTION="drops_collection";
    protected final static String DROP="drop";
    protected final static String TYPE="type";
    protected final static String ORDINAL="ordinal";
    /**
     * Tags for the penalty switches and the flight comments setting.
     */
    protected final static String BREAK_PENALTIES="break_penalties";
    protected final static String BOX_PENALTIES="box_penalties";
    protected final static String MPP_PENALTIES="mpp_penalties";
    protected final static String FLIGHT_COMMENTS="flight_comments";
    /**
     * Tags for the score scaling switches and for the unknown and freestyle scaling factors. Each
     * tag's text is the name stored in files, so editing a value here changes which tag is read.
     */
    protected final static String SCALE_FLIGHT_SCORES="scale_flight_scores";
    protected final static String SCALE_UNK_PROPORTIONALLY="scale_unk_proportionally";
    protected final static String SCALING_FACTOR_UNK="scaling_factor_unk";
    protected final static String SCALE_FREE_PROPORTIONALLY="scale_free_proportionally";
    protected final static String SCALING_FACTOR_FREE="scaing_factor_free";
    protected final static String SCALE_FINAL_SCORES="scale_final_scores";
    /**
     * Tags for matching rules, pilot drops, and the competition rules choice.
     */
    protected final static String MUST_MATCH_0="must_match_0";
    protected final static String MUST_MATCH_0510="must_match_0510";
    protected final static String ALLOW_PILOT_DROPS="allow_pilot_drops";
    protected final static String COMP_RULES="competition_rules";
    /**
     * Tags for report display options, including elapsed time, comments, nested reports, round
     * order, and ID columns.
     */
    protected final static String SHOW_ELAPSED_TIME="show_elapsed_time";
    protected final static String SHOW_COMMENTS="show_comments";
    protected final static String NESTED_REPORTS="create_nested_reports";
    protected final static String REVERSE_ROUNDS="reverse_rounds";
    protected static final String SHOW_PRIMARY_ID="show_primary_id";
    protected static final String SHOW_SECONDARY_ID="show_secondary_id";
    protected static final String ALLOW_OVERRIDES_PREFIX="allow_filenaming_overrides";
    /**
     * Tags for the reports prefix and path, the values that getReportsDirFilename and
     * getReportsDir read.
     */
    protected static final String REPORTS_PREFIX="reports_prefix";
    protected static final String REPORTS_PATH="reports_path";
}
