/*
 * Supplies the "flightlines" base name for the inherited path helpers.
 */
package score.io;

public abstract class _FlightLinesIO extends _BaseIO {
    protected final static String BASE_NAME= "flightlines";

}
