/*
 * Exposes the jar manifest's Implementation-Version, read once at class load; null when the
 * manifest gives none.
 */
package sputnik.flightline.core;

public class _Info {
    private static String VERSION = _Info.class.getPackage().getImplementationVersion();

    public static String getVersion() {
        return VERSION;
    }
}
