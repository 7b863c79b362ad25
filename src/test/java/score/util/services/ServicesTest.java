/*
 * Exercises the Services tab through its buttons on one ServicesView, built on the event thread
 * after logging, the contest and SPD's server settings are prepared. Before each test the upload
 * folder is removed, the flight collection emptied and a DialogRobot created; after each test the
 * server is stopped if running, and the robot must have collected no messages. The tests act as a
 * tablet would: multipart POSTs to /scorepadupload, GETs for reports, and UDP datagrams sent from
 * loopback port 9877 to port 9876. Publishing goes to an HTTP results site and an Apache
 * FtpServer, each started on a free loopback port. lineFile also supplies ScorePadImportTest.
 */
package score.util.services;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.TreeSet;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPasswordField;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import org.apache.commons.io.FileUtils;
import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.slf4j.LoggerFactory;

import com.sun.net.httpserver.HttpServer;

import ch.qos.logback.classic.LoggerContext;
import ch.qos.logback.classic.joran.JoranConfigurator;
import score.DialogRobot;
import score.Main;
import score.MainStartTest;
import score.ViewRobot;
import score.core.AppPrefs;
import score.core.ContestPrefs;
import score.core.Flight;
import score.core.FlightCollection;
import score.core.PilotCollection;
import score.core.SequenceCollection;
import score.enums.Divisions;
import score.enums.Types;
import score.io.FlightsReader;
import score.io.SaveLoadTest;
import score.io._BaseIO;
import score.util.scorepad.SPD;
import score.view.services.ServicesView;
import stubs.ResultsSiteStub;
import stubs.UploadPropsMaker;

/**
 * The Services tab used as a contest director would: Start/Stop Server with a tablet uploading and
 * looking for the server, Import, Publish to the results site stand-in and a real FTP server, and
 * the log view. All on 127.0.0.1.
 */
public class ServicesTest {

    /**
     * Reports are served under this slug: /servicestest/report_results.html.
     */
    static final String SLUG = "servicestest";
    static ServicesView view;
    /**
     * Picked by freePort and written into SPD before the view exists.
     */
    static int port;

    @BeforeAll
    static void openServicesTab() throws Exception {
        // the service log, set up as Main.start sets it up
        System.setProperty("log.path", _BaseIO.getLogDir());
        LoggerContext context = (LoggerContext) LoggerFactory.getILoggerFactory();
        context.reset();
        JoranConfigurator configurator = new JoranConfigurator();
        configurator.setContext(context);
        configurator.doConfigure(Main.class.getResourceAsStream("/logback-config.xml"));

        Main.appPrefs = new AppPrefs();
        Main.appPrefs.setFirstTime(false);
        Main.appPrefs.setCurrentContestSlug(SLUG);
        FileUtils.deleteDirectory(new File(_BaseIO.getDataDir())); // a new contest
        Main.contestPrefs = new ContestPrefs();
        Main.contestPrefs.setContestName("Services Cup");
        Main.pilots = new PilotCollection();
        Main.pilots.add(SaveLoadTest.pilot("1", "Ann", Divisions.SPORTSMAN));
        Main.pilots.add(SaveLoadTest.pilot("2", "Bob", Divisions.SPORTSMAN));
        Main.sequences = new SequenceCollection();
        Main.sequences.add(SaveLoadTest.known(Divisions.SPORTSMAN));
        // SSL is off so plain http requests reach the server, and the results server option is on
        // for every test.
        port = freePort();
        SPD.SRV_HTTP_PORT = String.valueOf(port);
        SPD.OPTENABLESSL = false;
        SPD.OPTENABLERESULTSSERVER = true;
        // The view is a Swing component, so it is built on the event thread; invokeAndWait ensures
        // it exists before setup returns.
        SwingUtilities.invokeAndWait(() -> view = new ServicesView());
    }

    /** Answers any message a job shows unasked, so that no test waits on one; they must be none. */
    DialogRobot unasked;

    @BeforeEach
    void noUploadsYet() throws Exception {
        FileUtils.deleteDirectory(new File(SPD.BASEUPLOADDIR));
        Main.flights = new FlightCollection();
        // A new robot each test catches only that test's unasked messages.
        unasked = new DialogRobot();
    }

    @AfterEach
    void stopServer() throws Exception {
        // Stopping here frees the HTTP and UDP ports for the next test even when a test fails
        // midway.
        if (ServicesView.isWebServerRunning()) {
            ViewRobot.click(view, "Stop Server");
        }
        unasked.close();
        // An empty list means no job showed a message the test did not expect.
        assertEquals(List.of(), unasked.messages);
    }

    @Test
    void startServerTakesUploadsServesReportsAnswersTabletsAndStopFreesThePorts() throws Exception {
        ViewRobot.click(view, "Start Server");
        assertTrue(ServicesView.isWebServerRunning());
        // Once started, the button is labelled Stop Server.
        assertNotNull(ViewRobot.button(view, AbstractButton.class, "Stop Server"));

        assertEquals(200, upload(port, "uploadtype", "flightdata", "file", lineFile(1, "1", 1, "8.5"), "keepbackup", "false"));
        assertTrue(new File(SPD.FLIGHTDATADIR, "LINE1_flights.dat").isFile());

        Path report = Paths.get(_BaseIO.getReportsDirFilename("results.html"));
        Files.createDirectories(report.getParent());
        Files.writeString(report, "<p>Services Cup results</p>");
        // A report written straight into the reports directory is served under the contest slug
        // with a report_ prefix.
        assertEquals("<p>Services Cup results</p>", get(port, "/" + SLUG + "/report_results.html"));

        try (DatagramSocket tablet = new DatagramSocket(new InetSocketAddress(InetAddress.getLoopbackAddress(), 9877))) {
            // Answer to ADDRESS: the contest name, a newline, the HTTP port and a newline.
            assertEquals("Services Cup\n" + port + "\n", discover(tablet, "ADDRESS "));
            discover(tablet, "ANNOUNCE Pad 7|7|http|127.0.0.1|8097");
            // The contest name is put back before the assertion, so a failure cannot leave the
            // accented name in place for later tests.
            Main.contestPrefs.setContestName("Coupe d'Été Québec");
            String answer = discover(tablet, "ADDRESS ");
            Main.contestPrefs.setContestName("Services Cup");
            assertTrue(answer.endsWith("\n" + port + "\n"), "the port follows an accented name whole: " + answer);
        }
        assertTrue(Main.flightlines.getList().stream()
                .anyMatch(f -> f.getFlightLineId() == 7 && "http://127.0.0.1:8097".equals(f.getFlightLineUrl())));

        ViewRobot.click(view, "Stop Server");
        assertNotNull(ViewRobot.button(view, AbstractButton.class, "Start Server"));
        // Binding the HTTP port and UDP port 9876 again would throw if Stop Server had left either
        // one open.
        new ServerSocket(port, 1, InetAddress.getLoopbackAddress()).close();
        new DatagramSocket(new InetSocketAddress(InetAddress.getLoopbackAddress(), 9876)).close();
    }

    @Test
    void importMergesTheLinesFilesIntoTheFlightsOrOverwritesThem() throws Exception {
        ViewRobot.click(view, "Start Server");
        assertEquals(200, upload(port, "uploadtype", "flightdata", "file", lineFile(1, "1", 1, "8.5"), "keepbackup", "false"));
        assertEquals(200, upload(port, "uploadtype", "flightdata", "file", lineFile(2, "2", 2, "6.5"), "keepbackup", "false"));
        // A hand-entered flight for pilot 1, round 2; neither uploaded line file has that round.
        Flight entered = SaveLoadTest.flight("1", Types.KNOWN, 2, 1, 1);
        entered.setScore(1, "9.5");
        Main.flights.add(entered);

        // With overwrite off, imported flights are merged in and the hand-entered flight stays.
        tick("Overwrite Flights On Import", false);
        ViewRobot.click(view, "Import");
        assertEquals(8.5, Main.flights.search("1", Types.KNOWN, 1, 1, 1).getScoreAsDouble(1));
        assertEquals(6.5, Main.flights.search("2", Types.KNOWN, 1, 1, 2).getScoreAsDouble(1));
        assertEquals(9.5, Main.flights.search("1", Types.KNOWN, 2, 1, 1).getScoreAsDouble(1), "the flight entered is kept");

        tick("Overwrite Flights On Import", true);
        ViewRobot.click(view, "Import");
        // With overwrite on, the collection is replaced by the two imported flights.
        assertNull(Main.flights.search("1", Types.KNOWN, 2, 1, 1), "overwritten");
        assertEquals(2, Main.flights.size());
        // Reading the flights file back shows Import also saved the result.
        assertEquals(8.5, new FlightsReader().read().search("1", Types.KNOWN, 1, 1, 1).getScoreAsDouble(1), "saved");
    }

    @Test
    void importWithTheServerStoppedAndNoLinesFileKeepsTheFlights() throws Exception {
        // The data directory is created first so the delete has a parent folder; with no
        // scorepad_flights.dat, Import has nothing to load.
        Files.deleteIfExists(Files.createDirectories(Paths.get(_BaseIO.getDataDir())).resolve("scorepad_flights.dat"));
        Main.flights.add(SaveLoadTest.flight("1", Types.KNOWN, 1, 1, 1));
        tick("Overwrite Flights On Import", true);
        // This test expects a message, so the per-test robot is closed and a robot that waits for
        // the failure message takes its place.
        unasked.close();
        try (DialogRobot robot = new DialogRobot()) {
            ViewRobot.click(view, "Import");
            robot.await("Failed to get latest ScorePad data");
        }
        assertEquals(1, Main.flights.size(), "the flight entered is kept");
    }

    @Test
    void publishSendsTheResultsWithTheRightPasswordAndRefusesAWrongOne(@TempDir Path tmp) throws Exception {
        Path results = Paths.get(_BaseIO.getReportsDirFilename("results3.xml"));
        Files.createDirectories(results.getParent());
        Files.writeString(results, "<results>Services Cup</results>");
        int ftpPort = freePort();
        int sitePort = freePort();
        FtpServer ftp = ftpServer(ftpPort, tmp.resolve("ftp"));
        HttpServer site = ResultsSiteStub.start(sitePort, tmp.resolve("site").toString(), "webuser", "webpass");
        // Where the results site and the FTP server store what they receive.
        Path published = tmp.resolve("site/final/" + SLUG + ".xml");
        Path uploaded = tmp.resolve("ftp/results/report_results3.xml");
        unasked.close(); // the password is typed in below
        try {
            // Writes the event's upload settings, including the upload password, the FTP target
            // and the results site target, into the contest's data directory.
            UploadPropsMaker.write(new File(_BaseIO.getDataDir()), "Services Cup", SLUG, "s3cret",
                    "ftp://127.0.0.1:" + ftpPort + "/results", "ftpuser", "ftppass",
                    "http://127.0.0.1:" + sitePort + "/final/" + SLUG + ".xml", "webuser", "webpass");
            tick("Publish Final Results", true);
            tick("Upload Static Results", true);

            try (DialogRobot robot = publish("wrong")) {
                robot.await("The password was incorrect.");
            }
            // A wrong password must not reach either server.
            assertFalse(Files.exists(published) || Files.exists(uploaded));

            try (DialogRobot robot = publish("s3cret")) {
                // The confirmation is answered by the robot that publish() returned.
                robot.await("Please confirm upload of final results");
                ViewRobot.await("the FTP server got the results", () -> holds(uploaded, "<results>Services Cup</results>"));
                // Once this empty task runs, the Publish work queued before it on the event thread
                // has run too, so the robot can close and the site's copy can be checked.
                SwingUtilities.invokeAndWait(() -> { }); // Publish has done
            }
            assertTrue(holds(published, "<results>Services Cup</results>"), "the results site got them");
            // The FTP folder must hold the same file names as the reports directory.
            assertEquals(new TreeSet<>(List.of(results.getParent().toFile().list())), new TreeSet<>(List.of(uploaded.getParent().toFile().list())),
                    "every report went to the FTP server");
        } finally {
            // Stopped in finally so both ports are freed even when an assertion fails.
            ftp.stop();
            site.stop(0);
        }
    }

    @Test
    void logViewFollowsTheServiceLogAtTheChosenLevel() throws Exception {
        // The tab's first combo box picks the log level and its first text area shows the log.
        @SuppressWarnings("unchecked")
        JComboBox<String> level = MainStartTest.find(view, JComboBox.class);
        JTextArea log = MainStartTest.find(view, JTextArea.class);
        SwingUtilities.invokeAndWait(() -> level.setSelectedItem("Warn"));
        // The nanoTime stamp keeps these lines apart from log lines of other tests and runs.
        String stamp = String.valueOf(System.nanoTime());
        LoggerFactory.getLogger(ServicesTest.class).info("an info " + stamp);
        LoggerFactory.getLogger(ServicesTest.class).warn("a warning " + stamp);
        // At Warn level the warning appears and the info line stays hidden.
        ViewRobot.await("the warning shows", () -> log.getText().contains("WARN  a warning " + stamp));
        assertFalse(log.getText().contains("an info " + stamp));
        SwingUtilities.invokeAndWait(() -> level.setSelectedItem("Info"));
        // Checked right after the level change without waiting, so the selection itself rebuilds
        // the text at the new level, including lines logged earlier.
        assertTrue(log.getText().contains("INFO  an info " + stamp));
    }

    // ---- helpers ----

    static boolean holds(Path file, String text) {
        try {
            // Any read failure, such as a file that does not exist yet, counts as false, so this
            // works as a polling condition.
            return Files.readString(file).equals(text);
        } catch (Exception e) {
            return false;
        }
    }

    public static int freePort() throws Exception {
        // Port 0 lets the system pick a free port; the socket is closed on return so the port can
        // be bound again.
        try (ServerSocket s = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            return s.getLocalPort();
        }
    }

    /** A tablet's LINEn_flights.dat: one Known round 1 flight, figure 1 scored. */
    public static String lineFile(int line, String pilot, int judge, String score) {
        // Returns the whole document on one line; ScorePadImportTest's regular expressions rely on
        // that.
        return "<flights><flightline>" + line + "</flightline><flight index=\"0\"><pilot_primary_id>" + pilot
                + "</pilot_primary_id><type>KNOWN</type><round>1</round><sequence>1</sequence><judge>" + judge
                + "</judge><missing_pilot_panel>false</missing_pilot_panel><figures><figure index=\"1\"><raw_score>" + score
                + "</raw_score><box_err>false</box_err><break_err>false</break_err><not_observed>false</not_observed>"
                + "</figure></figures></flight></flights>";
    }

    /**
     * POSTs a multipart form to /scorepadupload as a tablet does: name and value pairs; the "file"
     * part is sent as LINEn_flights.dat, n read from its flightline.
     */
    public static int upload(int port, String... parts) throws Exception {
        // The nanoTime suffix keeps the boundary unique so it cannot appear inside a part's value.
        String boundary = "----tablet" + System.nanoTime();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        for (int i = 0; i < parts.length; i += 2) {
            String disposition = "form-data; name=\"" + parts[i] + "\"";
            if (parts[i].equals("file")) {
                // For lineFile(2, ...) the DOTALL regex keeps "2", giving filename
                // LINE2_flights.dat.
                disposition += "; filename=\"LINE" + parts[i + 1].replaceAll("(?s).*<flightline>(\\d+)<.*", "$1") + "_flights.dat\"";
            }
            // Each part is framed by its boundary line, one header, a blank line, the value and a
            // CRLF.
            body.write(("--" + boundary + "\r\nContent-Disposition: " + disposition + "\r\n\r\n" + parts[i + 1] + "\r\n")
                    .getBytes(StandardCharsets.UTF_8));
        }
        // The closing boundary ends in "--", which ends the multipart body.
        body.write(("--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + port + "/scorepadupload").openConnection();
        // setDoOutput makes HttpURLConnection send a POST with the body written below.
        c.setDoOutput(true);
        c.setReadTimeout(10000);
        c.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
        try (OutputStream out = c.getOutputStream()) {
            body.writeTo(out);
        }
        // Sends the request if needed and returns the HTTP status.
        return c.getResponseCode();
    }

    static String get(int port, String path) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + port + path).openConnection();
        c.setReadTimeout(10000);
        // HttpURLConnection's getInputStream throws for an error status, so a missing report fails
        // the test.
        return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }

    /** Sends a discovery datagram until the program answers (ten tries, half a second each). */
    static String discover(DatagramSocket tablet, String message) throws Exception {
        tablet.setSoTimeout(500);
        // Sent and decoded as ISO-8859-1, one byte per character.
        byte[] data = message.getBytes(StandardCharsets.ISO_8859_1);
        DatagramPacket answer = new DatagramPacket(new byte[1024], 1024);
        // The server may not be listening yet just after Start Server, so the datagram is sent
        // again after each timeout.
        for (int i = 0; i < 10; i++) {
            tablet.send(new DatagramPacket(data, data.length, InetAddress.getLoopbackAddress(), 9876));
            try {
                tablet.receive(answer);
                // Only the received length is decoded; an answer longer than the 1024-byte buffer
                // would be cut short.
                return new String(answer.getData(), 0, answer.getLength(), StandardCharsets.ISO_8859_1);
            } catch (SocketTimeoutException e) {
                // not listening yet
            }
        }
        throw new AssertionError("no answer to " + message);
    }

    static void tick(String label, boolean state) throws Exception {
        AbstractButton box = ViewRobot.button(view, AbstractButton.class, label);
        // doClick toggles, so the box is clicked only when its state differs from the one wanted.
        if (box.isSelected() != state) {
            SwingUtilities.invokeAndWait(box::doClick);
        }
    }

    /** Presses Publish and types the password; the robot returned answers the dialogs after it. */
    static DialogRobot publish(String password) throws Exception {
        // Publish opens a modal password dialog, so it is pressed with invokeLater and the dialog
        // is then found with awaitWindow.
        SwingUtilities.invokeLater(ViewRobot.button(view, AbstractButton.class, "Publish")::doClick);
        JDialog dialog = ViewRobot.awaitWindow(JDialog.class);
        SwingUtilities.invokeAndWait(() -> {
            MainStartTest.find(dialog.getContentPane(), JPasswordField.class).setText(password);
            // Setting the option pane's value to OK closes the dialog as if OK had been pressed.
            MainStartTest.find(dialog.getContentPane(), JOptionPane.class).setValue(JOptionPane.OK_OPTION);
        });
        // Created after the password is answered so it handles only the dialogs that follow;
        // callers close it with try-with-resources.
        return new DialogRobot();
    }

    /** A real FTP server (Apache FtpServer) on 127.0.0.1 with one user who may write in home. */
    static FtpServer ftpServer(int port, Path home) throws Exception {
        FtpServerFactory factory = new FtpServerFactory();
        ListenerFactory listener = new ListenerFactory();
        // The listener binds only to the loopback interface, on the port given.
        listener.setServerAddress("127.0.0.1");
        listener.setPort(port);
        factory.addListener("default", listener.createListener());
        BaseUser user = new BaseUser();
        user.setName("ftpuser");
        user.setPassword("ftppass");
        // The home folder is created, and with WritePermission the user can store files there.
        user.setHomeDirectory(Files.createDirectories(home).toString());
        user.setAuthorities(List.of(new WritePermission()));
        factory.getUserManager().save(user);
        FtpServer server = factory.createServer();
        // The server is already running when returned; callers stop it in a finally block.
        server.start();
        return server;
    }
}
