/*
 * Holds one flight's values as strings plus its list of figures; the parser fills every field
 * while reading a flights XML file, and the merged XML is later written from these fields.
 */
package score.util.scorepad;

import java.util.List;

import org.slf4j.Logger;

import score.util.ScoreLoggerFactory;

class Flight {

    String index;
    String pilot_primary_id;
    String type;
    String round;
    String sequence;
    String judge;
    String missing_pilot_panel;
    String duration_seconds;

    List<Figure> figures;
    private static final Logger logger = ScoreLoggerFactory.make();

    @Override
    public String toString() {
        return ("ID(" + index + "):" + pilot_primary_id + " Type:" + type + " Round:" + round + " Seq:" + sequence + " Judge:" + judge + " MPP:" + missing_pilot_panel + " Dur:" + duration_seconds);
    }

    /**
     * Logs the flight summary, then one line per figure. The figures list must not be null, which
     * holds for parsed flights because the parser gives each new flight an empty list.
     */
    public void print() {
        logger.info("ID(" + index + "):" + pilot_primary_id + " Type:" + type + " Round:" + round + " Seq:" + sequence + " Judge:" + judge + " MPP:" + missing_pilot_panel + " Dur:" + duration_seconds);
        figures.forEach((thisfig) -> {
            logger.info(thisfig.toString());
        });
    }

}
