package score.util.scorepad;

/**
 * One ScorePad flight file read by XMLio: its name, the flight line named in its
 * &lt;flightline&gt; tag (0 when the file has none) and the number of flights it held.
 */
public class DataFile {

    /**
     * These two are boxed but start at 0, so toString and getRecordCount show 0, not null, for a
     * file without them.
     */
    Integer flightline = 0;
    String filename;
    Integer recordcount = 0;

    public Integer getRecordCount() {
        return recordcount;
    }

    /**
     * One line of the merge message, e.g. "File LINE1_flights.dat: flightline 1, 12 flights."
     */
    @Override
    public String toString() {
        // For example, "File LINE1_flights.dat: flightline 1, 12 flights."
        return "File " + filename + ": flightline " + flightline + ", " + recordcount + " flights.";
    }
}
