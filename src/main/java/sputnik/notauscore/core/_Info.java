package sputnik.notauscore.core;

public class _Info {
    private static String VERSION;
    static {
        // Read once when the class loads. It is null when the classes are not run from a jar whose
        // manifest carries an Implementation-Version.
        VERSION = _Info.class.getPackage().getImplementationVersion();
    }

    /**
     * @return the implementation version from the package manifest
     */
    public static String getVersion() {
        return VERSION;
    }
}
