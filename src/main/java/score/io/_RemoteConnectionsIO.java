/*
 * Supplies the "remoteconnections" base name for the inherited path helpers.
 */
package score.io;

public abstract class _RemoteConnectionsIO extends _BaseIO {
    protected final static String BASE_NAME= "remoteconnections";

}
