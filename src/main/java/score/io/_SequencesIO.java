/*
 * Tag names for the sequences file, where each sequence holds figures with a K-factor,
 * descriptions, language, and spoken text.
 */
package score.io;

public abstract class _SequencesIO extends _BaseIO {
    protected final static String BASE_NAME= "sequences";

    protected static final String SEQUENCE_NODE="sequence";
    protected final static String SEQUENCE_ID="sequence_id";
    /**
     * The division is stored under the tag "class", and the scoring rule under "scoring".
     */
    protected final static String DIVISION="class";
    protected final static String TYPE="type";
    protected final static String MIN_ROUND="min_round";
    protected final static String MAX_ROUND="max_round";
    protected final static String FIGURES="figures";
    protected final static String FIGURE="figure";
    protected final static String K_FACTOR="k_factor";
    protected final static String DESCRIPTION="description";
    protected final static String SHORTDESCRIPTION="short_desc";
    protected final static String LANGUAGE="lang";
    protected final static String SPOKENTEXT="spoken_desc";
    protected final static String RULE="scoring";
}
