/*
 * Prints a start-up banner with build version, build date, commit details, JVM version and free
 * memory. The static fields first take the jar manifest's implementation and specification
 * versions, then start() overwrites them from two classpath property files. Anything reading these
 * fields therefore sees final values only after start() has run.
 */
package sputnik.notauscore;

import java.io.InputStream;
import java.util.Properties;

public class Main {

    public static String VERSION = Main.class.getPackage().getImplementationVersion();
    public static String DATE = Main.class.getPackage().getSpecificationVersion();
    public static String GIT_COMMIT_ID = null;
    public static String GIT_COMMIT_ID_SHORT = null;
    public static String GIT_COMMIT_TIME = null;
    public static String GIT_BRANCH = null;
    public static String GIT_COMMIT_USER = null;
    public static String GIT_COMMIT_MESSAGE = null;
    public static String GIT_COMMIT_MESSAGE_SHORT = null;


    private static Main instance;

    public static void main(String[] args) {
        instance = new Main();
        instance.start();
    }

    public void start() {

        Properties prop = new Properties();
        // A missing resource gives a null stream, and load then throws, so the catch marks version
        // and date "Unknown" instead of stopping start-up.
        try (InputStream in = Main.class.getResourceAsStream("/props/version.properties")) {
            prop.load(in);
            VERSION = prop.getProperty("version");
            DATE = prop.getProperty("build.date");

        } catch (Exception e) {
            VERSION = "Unknown";
            DATE = "Unknown";
        }
        // The same Properties object is reused for the commit data. Here a failure also prints the
        // stack trace and sets every commit field to "-". A key absent from a file that did load
        // leaves its field null.
        try (InputStream in = Main.class.getResourceAsStream("/props/git.properties")) {
            prop.load(in);
            GIT_COMMIT_ID = prop.getProperty("git.commit.id");
            GIT_COMMIT_ID_SHORT = prop.getProperty("git.commit.id.abbrev");
            GIT_COMMIT_TIME = prop.getProperty("git.commit.time");
            GIT_BRANCH = prop.getProperty("git.branch");
            GIT_COMMIT_USER = prop.getProperty("git.commit.user.name");
            GIT_COMMIT_MESSAGE = prop.getProperty("git.commit.message");
            GIT_COMMIT_MESSAGE_SHORT = prop.getProperty("git.commit.message.short");

        } catch (Exception e) {
            e.printStackTrace();
            GIT_COMMIT_ID = "-";
            GIT_COMMIT_ID_SHORT = "-";
            GIT_COMMIT_TIME = "-";
            GIT_BRANCH = "-";
            GIT_COMMIT_USER = "-";
            GIT_COMMIT_MESSAGE = "-";
            GIT_COMMIT_MESSAGE_SHORT = "-";
        }

        // The memory figure is the JVM's current free heap in bytes, not its total or maximum
        // heap.
        System.out.println("NotauScore IO:-\n\t" +
                "Version " + VERSION + ", " + DATE + "\n\t" +
                "Commit: " + GIT_COMMIT_ID_SHORT + " on branch " + GIT_BRANCH + "\n\t" +
                "by: " + GIT_COMMIT_USER + " at " + GIT_COMMIT_TIME +
                "\n\nWritten by Sam Example (sam@author.example)\n" +
                "JVM " + System.getProperty("java.version") + " : " + Runtime.getRuntime().freeMemory()
        );
    }
}
