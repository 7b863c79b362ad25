/*
 * Tag names for the pilots file, covering IDs, contact, airplane, status, division, and radio
 * fields.
 */
package score.io;

public abstract class  _PilotsIO extends _BaseIO {

    protected final static String BASE_NAME= "pilots";

    protected static final String PILOT_NODE="pilot";
    protected final static String PRIMARY_ID="primary_id";
    protected final static String SECONDARY_ID="secondary_id";
    protected final static String COMP_ID="comp_id";
    protected final static String NAME="name";
    protected static final String ADDR1="addr1";
    protected static final String ADDR2="addr2";
    protected final static String AIRPLANE="airplane";
    /**
     * Uses the same "missing_pilot_panel" text as the flights file's MPP tag.
     */
    protected final static String MPP="missing_pilot_panel";
    protected static final String COMMENTS="comments";
    protected static final String ACTIVE="active";
    protected static final String DROPPED="dropped";
    protected static final String FREESTYLE="freestyle";
    protected static final String CLASSES="classes";
    protected static final String CLASS="class";
    protected static final String SS="spread_spectrum";
    protected static final String FREQUENCY="frequency";
}
