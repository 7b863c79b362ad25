/*
 * Tag names for the flights file, where flight nodes hold figures with scores, errors, and
 * comments.
 */
package score.io;

public abstract class _FlightsIO extends _BaseIO {
    protected final static String BASE_NAME= "flights";

    protected static final String FLIGHT_NODE="flight";
    protected final static String FLIGHT_ID="flight_id";
    protected final static String PILOT_ID="pilot_primary_id";
    protected final static String TYPE="type";
    protected final static String ROUND="round";
    protected final static String SEQUENCE="sequence";
    protected final static String JUDGE="judge";
    protected final static String MPP="missing_pilot_panel";
    protected final static String DURATION="duration_seconds";
    /**
     * FLIGHT_COMMENT and FIGURE_COMMENT share the text "comment", so readers can tell them apart
     * only by the node they sit under.
     */
    protected final static String FLIGHT_COMMENT="comment";
    protected final static String FIGURES="figures";
    protected final static String FIGURE="figure";
    protected final static String RAW_SCORE="raw_score";
    protected final static String BOX_ERR="box_err";
    protected final static String BREAK_ERR="break_err";
    protected final static String NOT_OBSERVED="not_observed";
    protected final static String FIGURE_COMMENT="comment";

    /**
     * Timestamps are stored under the one-letter tag "t".
     */
    protected final static String TIMESTAMP="t";
}
