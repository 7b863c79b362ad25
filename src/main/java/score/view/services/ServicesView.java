/*
 * Builds the Services tab: a column of controls for the web and UDP servers, ScorePad import,
 * results reports and internet publishing, beside a read-only view of service.log filtered by log
 * level. All widgets, the server objects and the server-running flag are static, so every
 * ServicesView instance shares them, and each new build strips the old listeners before attaching
 * its own. A background thread watches the log directory and schedules updateLogView on the Swing
 * event thread whenever service.log changes. Every handler ends by calling refreshAll to redraw
 * that view. Option checkboxes write straight into the static SPD settings that the servers and
 * uploads read.
 */
package score.view.services;

import ch.qos.logback.classic.LoggerContext;
import ch.qos.logback.classic.joran.JoranConfigurator;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.URL;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardWatchEventKinds;
import java.nio.file.WatchEvent;
import java.nio.file.WatchKey;
import java.nio.file.WatchService;
import java.util.Enumeration;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.text.InternationalFormatter;

import org.apache.commons.io.FileUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import score.Main;
import score.core.FlightCollection;
import score.io.FlightsReader;
import score.io.FlightsWriter;
import score.io._BaseIO;
import score.reports.ResultsReport;
import score.ui.GblPanel;
import score.util.Popup;
import score.util.ScoreLoggerFactory;
import score.util.Security;
import score.util.scorepad.SPD;
import score.util.scorepad.ScorePadImport;
import score.util.services.HTTPServer;
import score.util.services.ResultsUploadFTP;
import score.util.services.ResultsUploadHTTP;
import score.util.services.UDPServer;
import score.view.common._BaseView;

public class ServicesView extends _BaseView {
	
	private final static Logger logger = ScoreLoggerFactory.make();

	private static final long serialVersionUID = 7915945460590464274L;
	public final static String	TITLE				= "Services";
	
	/**
	 * Shared by all instances; set only after HTTPServer.startServer or stopServer reports
	 * success, so it reflects the last successful start or stop.
	 */
	private static boolean webServerStarted = false;
	/**
	 * Kept in a field so startWebServer and stopWebServer can set the button text and the stored
	 * title together.
	 */
	private static String webServerButtonTitle = "Start Server";
	private static JCheckBox internetResultsPublishCheckBox = new JCheckBox("Publish Final Results");
	private static JCheckBox internetStaticPublishCheckBox = new JCheckBox("Upload Static Results");
	private static JCheckBox enableResultsServerCheckBox = new JCheckBox("Results Server");
	private static JCheckBox enableSSLCheckBox = new JCheckBox("Enable SSL");
	
	private static JButton importButton = new JButton("Import");
	private static JButton webServerButton = new JButton(webServerButtonTitle);
	private static JButton resultsButton = new JButton("Results");
	private static JButton publishButton = new JButton("Publish");
	private static JCheckBox persistMessages = new JCheckBox("Persist Log On Import");
	private static JCheckBox overwriteFlightsOnImport = new JCheckBox("Overwrite Flights On Import");
	/**
	 * Null until buildLeftDetail runs, so updateWebServerPort and the port handlers depend on the
	 * view having been built first.
	 */
	private static JFormattedTextField webServerPortHTTP = null;
	private static JFormattedTextField webServerPortHTTPS = null;
	private static JTextArea logView = new JTextArea(30, 70);
	private static JScrollPane scrollableLogView = new JScrollPane(logView);
	
	/**
	 * One watcher thread for the whole class; setupLogWatch replaces it only when it has
	 * terminated.
	 */
	private static ServicesViewLogRefresh refresh = null;
	
	/**
	 * Order matters: index 2 ("Info") is the default chosen in buildLeftDetail, and updateLogView
	 * upper-cases the selection to match its switch labels.
	 */
	private final static String[] LEVELS = { "Trace", "Debug", "Info", "Warn", "Error" };
	private static JComboBox logLevelComboBox = new JComboBox<>(LEVELS);
	
	private static ResultsUploadFTP resftp = new ResultsUploadFTP();
	private static ResultsUploadHTTP reshttp = new ResultsUploadHTTP();
	private static UDPServer udpsrv = new UDPServer();
		
	
	/**
	 * Building the panel comes before setupLogWatch, because the watch's first refreshAll reads
	 * the combo box selection that buildLeftDetail sets.
	 */
	public ServicesView() {
		super(TITLE);
		add(buildOverallDetail(), 3, 3);
		setupLogWatch();
		HTTPServer.createServer=true;
    	ScorePadImport.detectInputFiles=true;
	}
		
	/**
	 * Creates the shared watcher thread (again when the last one has ended) and starts it only if
	 * it is not already running, then fills the log view immediately rather than waiting for the
	 * first file change.
	 */
	public void setupLogWatch() {
		// A Thread that has finished cannot be started again (start would throw
		// IllegalThreadStateException), so a terminated watcher is replaced by a fresh one.
		if (refresh==null || refresh.getState() == Thread.State.TERMINATED) {
			refresh = new ServicesViewLogRefresh();
		}
		if (!refresh.isAlive()) {
			refresh.start();
		}
		refreshAll();
	}


	public static boolean isWebServerRunning() {
		return webServerStarted;
	}
	
	// scans the service.log file and shows the lines at or above the selected level
	public static void updateLogView() {
	  // The log directory path is concatenated directly with the file name, so getLogDir is
	  // expected to end with a separator.
	  File logFile = new File(_BaseIO.getLogDir()+"service.log");
	  logView.setText("");
	  try {
	      // The whole file is read into memory and replayed line by line, so the view is rebuilt
	      // from scratch on every call rather than appended to.
	      BufferedReader reader = new BufferedReader(new StringReader(FileUtils.readFileToString(logFile, "UTF-8")));
		  String next = reader.readLine();
		  String lastLevel = null;
		  
		  while( next != null) {
		      String level = null;
		      String pad = "";
		      // Entry lines start with a time and a 4 or 5 letter level, for example "12:34:56
		      // WARN  disk low"; the regex guarantees at least 14 characters, so substring(9,14)
		      // cannot fail. For that line it yields "WARN " and trim gives "WARN"; "ERROR" fills
		      // all five characters.
		      if (next.matches("\\d\\d:\\d\\d:\\d\\d [A-Z]{4,5} .*")) {
		    	  level = next.substring(9,14).trim();
		    	  lastLevel = level;
		    	  pad = "";
		      } else {
		    	  // continuation lines inherit the level of the preceding entry
		    	  level = (lastLevel == null) ? "INFO" : lastLevel;
		    	  // Fifteen spaces indent continuation lines such as stack traces under their
		    	  // entry; the view does not wrap lines, so the indent stays visible.
		    	  pad = "               ";
		      }
		      
		      // falls through so that every level at or above the selected one is shown
	          switch(logLevelComboBox.getSelectedItem().toString().toUpperCase()) {
	          case "TRACE":
	              if ("TRACE".equals(level)) {
	          		  logView.append(pad+next+"\n");
	          	  }
	          case "DEBUG":
	          	  if ("DEBUG".equals(level)) {
                    logView.append(pad+next+"\n");
                  }
	          case "INFO":
            	  if ("INFO".equals(level)) {
                    logView.append(pad+next+"\n");
                  }
	          case "WARN":
            	  if ("WARN".equals(level)) {
                    logView.append(pad+next+"\n");
                  }
	          case "ERROR":
            	  if ("ERROR".equals(level)) {
            		  logView.append(pad+next+"\n");
            	  }
	          }
			  // Moving the caret to the end after each line keeps the scroll pane showing the
			  // newest entries.
			  logView.setCaretPosition(logView.getText().length());
			  next = reader.readLine();
		  }
	  } 
	  catch(IOException e) {
		  // Any read failure, including a missing log file, leaves only this message in the view,
		  // because the text was cleared before the read.
		  logView.append("Error reading from service.log");
	  }  
	}
		
	
	public static boolean startWebServer() {

		// The ports are copied from SPD at each start, so port edits apply only when the server is
		// next started.
		HTTPServer.httpPort = SPD.SRV_HTTP_PORT;
		HTTPServer.httpsPort = SPD.SRV_HTTPS_PORT;
		HTTPServer.createServer = true;
		
		// SSL is used only if keystore.jks in the data directory exists, is a regular file and is
		// readable. Otherwise SSL is switched off both in SPD and on the checkbox, and the server
		// starts without it.
		if (SPD.OPTENABLESSL ) {
			try {
				File file = new File(_BaseIO.getDataDirFilename("keystore.jks",false));
				if (!file.exists()) {
					throw new Exception("Keystore does not exist.");
				} else if (!file.isFile()) {
					throw new Exception("Keystore is not a file.");
				} else if (!Files.isReadable(file.toPath())) {
					throw new Exception("Could not read keystore.");
				}
			} catch (Exception e) {
				logger.warn("Keystore not accessible (" + e.getMessage() + ").");
				logger.warn("Disabling SSL.");
				SPD.OPTENABLESSL = false;
				enableSSLCheckBox.setSelected(false);
			}
		}
		
		// Only a successful start changes the flag and the button; on failure the method returns
		// the flag as it was.
		if (HTTPServer.startServer(SPD.OPTENABLESSL)){
			webServerStarted = true;
			webServerButtonTitle = "Stop Server";
			webServerButton.setText(webServerButtonTitle);
			webServerButton.repaint();
			logger.info("Server listening on addresses: " + getIPAddresses());
		}

		return webServerStarted;
	}
	
	/**
	 * Return values come straight from UDPServer and are not recorded in webServerStarted.
	 */
	public static boolean startUDPServer() {
		return udpsrv.start();
	}
	
	public static boolean stopUDPServer() {
		return udpsrv.stop();
	}
	
	public static String getIPAddresses() {
		// Collects the non-loopback, non-link-local IPv4 addresses of every interface as a
		// comma-separated list for the start-up log line.
		StringBuilder addresses= new StringBuilder();
        
        Enumeration<NetworkInterface> interfaces = null;
        try {
        	interfaces = NetworkInterface.getNetworkInterfaces();
        } catch (SocketException e1) {
        	// On failure the message becomes the returned text, since interfaces stays null and
        	// the loop below is skipped.
        	addresses.append("Could not get the local IP address.");
        	logger.debug(addresses.toString());
        }
        
        while(interfaces != null && interfaces.hasMoreElements()) {
        	NetworkInterface n=interfaces.nextElement();
        	logger.debug(n.getName() + ":");
        	Enumeration<InetAddress> interfaceAddresses = n.getInetAddresses();
        	while (interfaceAddresses.hasMoreElements()) {
        		InetAddress i = interfaceAddresses.nextElement();
        		if (i instanceof Inet4Address && !i.isLinkLocalAddress() && !i.isLoopbackAddress() ) {
        			addresses.append(i.getHostAddress() + ", ");
        			logger.debug("	" + i.getHostAddress());
        		} else {
        			logger.debug("	 Skipping: " + i.getHostAddress());
        		}
        	}
        }
        // strip the trailing separator
        if (addresses.toString().endsWith(", ")) {
        	addresses.replace(addresses.length() - 2, addresses.length(), "\0");
        }
		return addresses.toString().trim();
	}
	
	/**
	 * Returns the flag after the attempt, so false means the server is now stopped; a failed stop
	 * leaves it true and the button unchanged.
	 */
	public static boolean stopWebServer() {
		if (HTTPServer.stopServer()) {
			webServerStarted = false;
			webServerButtonTitle = "Start Server";
			webServerButton.setText(webServerButtonTitle);
			webServerButton.repaint();
		}
		return webServerStarted;
	}

	
@Override
public void handleRecordChange() {
}

@Override
public void handleRecordChange(String message) {
	handleRecordChange();
}


/**
 * The blank label in column 2 spaces the control column (0) from the log pane (4).
 */
private GblPanel buildOverallDetail() {
    GblPanel localGblPanel = new GblPanel();
    localGblPanel.addPacked(buildLeftDetail(), 0, 1);
    localGblPanel.add(new JLabel("   "), 2, 1);
    localGblPanel.addPacked(buildRightDetail(), 4, 1);
    return localGblPanel;
  }
  
  private void refreshAll() {
	  updateLogView();
  }

public class ServicesViewLogRefresh extends Thread {

	/**
	 * The watch is registered on the log directory, because WatchService watches directories;
	 * events are then filtered down to service.log.
	 */
	public void run() {
		File logDir=new File(_BaseIO.getLogDir());
		Path path = logDir.toPath();
		
		// Without a readable log directory the thread ends at once, and the view is only refreshed
		// by the handlers' own refreshAll calls.
		if (!logDir.exists() || !logDir.canRead()) {
			logger.error("Could not find service log location.   Logging is disabled."); 
			return;
		}
		
		logger.debug("Service log file found.");
		
		try (WatchService watchService = FileSystems.getDefault().newWatchService();) {
			path.register(watchService, StandardWatchEventKinds.ENTRY_MODIFY);
			while(true) {		      
				// take blocks until an event arrives; the loop ends only through one of the caught
				// exceptions, which also closes the watch service.
				WatchKey wk = watchService.take();
				for(WatchEvent<?> event : wk.pollEvents()) {
					Path changed = (Path) event.context();
					if (changed.endsWith("service.log")) {						
						// on the event thread, so that it does not interleave with a button's refresh
						SwingUtilities.invokeLater(ServicesView::updateLogView);
					}
				}
				// Without reset the key is not signalled again, and no further changes would be
				// reported.
				wk.reset();
			}
		}  catch (IOException ex) {
			logger.error("IO Exception in log refresh thread: " + ex.getMessage());
		} catch (InterruptedException ex) {
			logger.error("Interrupted Exception in log refresh thread: " + ex.getMessage());
		}
	}
}


  private class LogViewComboBoxHandler implements ActionListener {
	  public void actionPerformed(ActionEvent event) {
		  refreshAll();
	  }
  }
  
  
  
  private class InternetStaticPublishCheckBoxHandler implements ActionListener {
	  public void actionPerformed(ActionEvent event) {
		  // getSelectedObjects returns null when the box is unchecked, so null means the option is
		  // off.
		  if (internetStaticPublishCheckBox.getSelectedObjects() == null) {
			  SPD.OPTINTERNETSTATICPUBLISH = false;
			  logger.debug("Static upload disabled.");
		  } else {
			  SPD.OPTINTERNETSTATICPUBLISH = true;
			  logger.debug("Static upload enabled.");
		  }
		 refreshAll();
	  }
}
  

  
  private class InternetResultsPublishCheckBoxHandler implements ActionListener {
	  public void actionPerformed(ActionEvent event) {

		  if (internetResultsPublishCheckBox.getSelectedObjects() == null) {
			  SPD.OPTINTERNETRESULTSPUBLISH = false;
			  logger.debug("Internet Publish disabled.");
		  } else {
			  SPD.OPTINTERNETRESULTSPUBLISH = true;
			  logger.debug("Internet Publish enabled.");
		  }
		 refreshAll();
	  }
}
  
  
  
  private class ResultsServerCheckBoxHandler implements ActionListener {
	  public void actionPerformed(ActionEvent event) {
		  if (enableResultsServerCheckBox.getSelectedObjects() == null) {
			  SPD.OPTENABLERESULTSSERVER = false;
			  logger.debug("Results website disabled.");
		  } else {
			  SPD.OPTENABLERESULTSSERVER = true;
			  logger.debug("Results website enabled.");
		  }
		 refreshAll();
	  }
}
 
  private class SSLCheckBoxHandler implements ActionListener {
	  public void actionPerformed(ActionEvent event) {
		  // The setting only takes effect when the server is next started, since startWebServer
		  // reads SPD.OPTENABLESSL at start time.
		  if (enableSSLCheckBox.getSelectedObjects() == null) {
			  SPD.OPTENABLESSL = false;
			  logger.info("SSL is disabled.");
			  if (isWebServerRunning()) {
				  logger.info("Please restart server for settings to take effect.");
			  }
		  } else {
			  SPD.OPTENABLESSL = true;
			  logger.info("SSL is enabled.");
			  if (isWebServerRunning()) {
				  logger.info("Please restart server for settings to take effect.");
			  }
		  }
		 refreshAll();
	  }
}
  
  private class ImportButtonHandler implements ActionListener {
	  public void actionPerformed(ActionEvent event) {
		  // With persistence off, logback is stopped so service.log can be deleted, then restarted
		  // and reconfigured from the bundled logback-config.xml so logging resumes into a new
		  // file.
		  if (SPD.OPTPERSISTLOG == false) {
			  LoggerContext loggerContext = (LoggerContext)LoggerFactory.getILoggerFactory();
			  loggerContext.stop();
			  File serviceLogFile = new File(_BaseIO.getLogDir()+"service.log");
			  if (serviceLogFile.exists()) {
				  serviceLogFile.delete();
			  }
			  loggerContext.start();
		      JoranConfigurator configurator = new JoranConfigurator();
		      configurator.setContext(loggerContext);
		      try {
		        configurator.doConfigure(this.getClass().getResourceAsStream("/logback-config.xml"));
			  } catch (Exception ex) {
			  	logger.error("Error reconfiguring logger: " + ex.getMessage());
			  }
			  logger.info("Deleted existing service log file (Persist Log On Import is turned off).");
		  }
		  
		  String flightsFile = _BaseIO.getDataDirFilename("scorepad_flights");
		  String scorePadDataURL = "";
		  try {
		        // The ScorePad data is fetched from this application's own HTTP server on the
		        // configured port, so the import depends on the web server running.
		        scorePadDataURL = "http://localhost:"+SPD.SRV_HTTP_PORT+"/scorepad/merge?mode=data";
		        URL request_url = new URL(scorePadDataURL);
			    HttpURLConnection http_conn = (HttpURLConnection) request_url.openConnection();
			    // Both timeouts are 20 seconds; a timeout is an IOException and falls through to
			    // re-importing the existing file.
			    http_conn.setConnectTimeout(20000);
			    http_conn.setReadTimeout(20000);
			    http_conn.setInstanceFollowRedirects(false);
			    // Any status other than 200 writes nothing and raises no popup, so the previous
			    // scorepad_flights file, if any, is read below.
			    if (http_conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
			    	InputStream in = (InputStream)http_conn.getContent();
			    	InputStreamReader is = new InputStreamReader(in);
			    	StringBuilder flightData = new StringBuilder();
	    	        BufferedReader br = new BufferedReader(is);
	    	        String read;
	    	        read = br.readLine();
	    	        while(read != null) {
		    	        flightData.append(read+"\n");
	    	            read = br.readLine();
	    	        }
	    	        in.close();
	    	        br.close();
	    	        is.close();
			    	_BaseIO.ensureDirectoryFor(flightsFile); // a new contest has no folder yet
			    	PrintWriter w = new PrintWriter(flightsFile, "UTF-8"); // emptied only once the response is read
			    	w.print(flightData);
					w.close();
			    }
		  } catch (MalformedURLException e) {
			  Popup.message(Popup.Level.ERROR, "Could not parse ScorePadImport URL:" + scorePadDataURL + ".\nPlease specify a correct URL.", false);
			  logger.error("Could not parse ScorePadImport URL: '" + scorePadDataURL + "'.");
		  } catch (IOException e) {
			  Popup.message(Popup.Level.WARNING, "Failed to get latest ScorePad data from ScorePadImport server.\nRe-importing previous data file.\n\n" + e.getMessage(), false);
			  logger.error("Failed to get latest ScorePad data from ScorePadImport server.  " 
					  		+ "Reimporting previous data file.");
			  logger.error("  Error was: " + e.getMessage());
		  }

		  FlightsReader reader = new FlightsReader();
		  // When no flights file exists, importedFlights is null, and Main.flights is written back
		  // unchanged.
		  FlightCollection importedFlights = new File(flightsFile).isFile() ? reader.read(flightsFile) : null;
		  
		  // With no data file the current flights stay as they are. Otherwise imported flights are
		  // merged into the current collection when overwrite is off, and replace Main.flights
		  // outright when it is on.
		  if (importedFlights != null && !SPD.OPTOVERWRITEFLIGHTS) {
			  Main.flights.merge(importedFlights, true, true);
		  } else if (importedFlights != null) {
			  Main.flights = importedFlights;
		  }
		  
		  (new FlightsWriter()).write(Main.flights);

		  refreshAll();
	  }
 }

  private class WebServerButtonHandler implements ActionListener {
	  public void actionPerformed(ActionEvent event) {
		// Ports typed into the fields are saved first, without the restart warning, because the
		// server is stopped or started right after.
		updateWebServerPort(false);
		if (isWebServerRunning()) {
			stopWebServer();
			stopUDPServer();
		} else if (startWebServer()) {
				startUDPServer();
		}
		refreshAll();
	  }
  }
  
  private class ResultsButtonHandler implements ActionListener {
	  public void actionPerformed(ActionEvent event) {
		  // Constructing the report is the whole action; the handler keeps no reference to it.
		  new ResultsReport();
		  refreshAll();
	  }
  }

  private class PublishResultsHandler implements ActionListener 
  {
	  
	  public void actionPerformed(ActionEvent event) 
	  {	
		String password = null;
		JPanel panel = new JPanel(new BorderLayout(5, 5));
	    JPanel label = new JPanel(new GridLayout(2, 2, 2, 2));
	    label.add(new JLabel("<html><body style='width: 250px'>Please enter the upload password.&nbsp;&nbsp;&nbsp;"
                + "If you don't know this, please log into the event web page with your CD "
                + "account where it can be viewed.", SwingConstants.CENTER));
	    panel.add(label, BorderLayout.NORTH);
	    JPanel controls = new JPanel(new GridLayout(1, 2));
	    controls.add(new JLabel("Password", SwingConstants.RIGHT));
	    JPasswordField pf = new JPasswordField();
	    controls.add(pf);
	    panel.add(controls, BorderLayout.SOUTH);

	    int okCxl = JOptionPane.showConfirmDialog(null, panel, "login", 
	      JOptionPane.OK_CANCEL_OPTION);
	    // Cancel or closing the dialog leaves password null, and an empty entry is treated the
	    // same, so no upload is attempted and only the log view is refreshed.
	    if (okCxl == JOptionPane.OK_OPTION) {
	       password = new String(pf.getPassword());	
	    }
	
		if ((password != null) && (password.length() > 0)) {
			SPD.getUploadProps();
			// Expected plain text of the verification value, built from the upload properties just
			// loaded by getUploadProps.
			String pincomp = "# "+SPD.EVENTSAFENAME+"|"+SPD.EVENTNAME+"|"+SPD.EVENTID;
			// Uploads go ahead only when the upload properties name the contest currently open, by
			// both its name and its slug.
			if (SPD.EVENTNAME.equals(Main.contestPrefs.getContestName())
			&& SPD.EVENTID.equals(Main.appPrefs.getCurrentContestSlug())) {
				logger.info("Preparing to upload results for " + SPD.EVENTNAME); 
				//checking password
				if (Security.decrypt(SPD.EVENTPINVERIFY,password).equals(pincomp)) {
						//valid password, decrypt
						SPD.FTPUPLOADUSER = Security.decrypt(SPD.FTPUPLOADUSER,password);
						SPD.FTPUPLOADPASS = Security.decrypt(SPD.FTPUPLOADPASS,password);
						SPD.HTTPUPLOADUSER = Security.decrypt(SPD.HTTPUPLOADUSER,password);
						SPD.HTTPUPLOADPASS = Security.decrypt(SPD.HTTPUPLOADPASS,password);
						
						if (SPD.OPTINTERNETRESULTSPUBLISH) {
							// Declining the confirmation turns final-results publishing off in
							// both the checkbox and SPD, so later publishes skip it too until it
							// is re-enabled.
							if (!Popup.question(Popup.Level.INFO, "Please confirm upload of final results to IMAC site.")) {
								internetResultsPublishCheckBox.setSelected(false);
								SPD.OPTINTERNETRESULTSPUBLISH = false;
							}
						}						
						
						if (SPD.OPTINTERNETRESULTSPUBLISH) {
							logger.info("Doing web upload of full results.");
							ResultsUploadHTTP.upload();
						}
						
						// The static upload runs independently of the final-results choice above.
						if (SPD.OPTINTERNETSTATICPUBLISH) {
							logger.info("Doing ftp upload of static results.");
							resftp.upload();
						}
				  } else {
					  Popup.message(Popup.Level.ERROR,"The password was incorrect.",false);
					  logger.warn("The upload password was incorrect, aborting upload.");
				  }
			} else {
				logger.info("The upload configuration is for another competition.  Uploading the results will overwrite "
						+ "the other competition data.  Aborting.");
			}

		}
		refreshAll();

	  }
  }

  
 private class WebServerPortTextFieldHandler implements ActionListener, FocusListener {
	  public void actionPerformed(ActionEvent event) {
			// Pressing Enter or leaving the field saves the port, with a restart reminder if the
			// server is running.
			updateWebServerPort(true);
			refreshAll();
	  }
		public void focusGained(FocusEvent e) {
		}
		public void focusLost(FocusEvent e) {
			updateWebServerPort(true);
			refreshAll();
		}
  }

private GblPanel buildRightDetail() {
    GblPanel localGblPanel = new GblPanel();
    // Line wrap stays off so long entries and padded continuation lines keep their layout.
    logView.setLineWrap(false);
    logView.setEditable(false);
    localGblPanel.add(scrollableLogView, 1, 2, 2, 1);
    return localGblPanel;
}

  /**
   * Each port field needs a formatter of its own (a formatter serves one field at a time). Values
   * must be at least 1, and keystrokes that would make the text invalid are rejected.
   */
  private static InternationalFormatter newPortFormatter() {
    InternationalFormatter portFormatter = new InternationalFormatter();
    portFormatter.setMinimum(new Long(1));
    portFormatter.setAllowsInvalid(false);
    return portFormatter;
  }

  private GblPanel buildLeftDetail() {
    webServerPortHTTP = new JFormattedTextField(newPortFormatter());
    // The port texts come from SPD and are not re-read from the fields until updateWebServerPort
    // runs.
    webServerPortHTTP.setText(SPD.SRV_HTTP_PORT);
    webServerPortHTTP.setPreferredSize(new Dimension(60, 25));
    webServerPortHTTP.addActionListener(new WebServerPortTextFieldHandler());
    webServerPortHTTPS = new JFormattedTextField(newPortFormatter());
    webServerPortHTTPS.setText(SPD.SRV_HTTPS_PORT);
    webServerPortHTTPS.setPreferredSize(new Dimension(60, 25));
    webServerPortHTTPS.addActionListener(new WebServerPortTextFieldHandler());
    webServerPortHTTPS.addFocusListener(new WebServerPortTextFieldHandler());
    // The widgets are static: the handlers of the view built before this one are dropped.
    for (AbstractButton b : new AbstractButton[] { webServerButton, importButton, resultsButton, publishButton, persistMessages,
        overwriteFlightsOnImport, internetStaticPublishCheckBox, internetResultsPublishCheckBox, enableResultsServerCheckBox, enableSSLCheckBox })
        for (ActionListener l : b.getActionListeners()) b.removeActionListener(l);
    // The combo box needs its own loop because JComboBox is not an AbstractButton.
    for (ActionListener l : logLevelComboBox.getActionListeners()) logLevelComboBox.removeActionListener(l);
    webServerButton.setPreferredSize(new Dimension(120, 25));
    webServerButton.setMnemonic(KeyEvent.VK_S);
    webServerButton.addActionListener(new WebServerButtonHandler());
    importButton.setMnemonic(KeyEvent.VK_I);
    importButton.addActionListener(new ImportButtonHandler());
    importButton.setPreferredSize(new Dimension(120, 25));
    // Set while the combo box has no listeners, so this selection does not trigger a refresh.
    logLevelComboBox.setSelectedIndex(2); // default is info;
    logLevelComboBox.addActionListener(new LogViewComboBoxHandler());
    logLevelComboBox.setPreferredSize(new Dimension(120, 25));
    // setSelected fires no ActionEvent, so syncing the boxes from SPD here does not run their
    // handlers.
    internetStaticPublishCheckBox.setSelected(SPD.OPTINTERNETSTATICPUBLISH);
    internetStaticPublishCheckBox.addActionListener(new InternetStaticPublishCheckBoxHandler());
    internetResultsPublishCheckBox.setSelected(SPD.OPTINTERNETRESULTSPUBLISH);
    internetResultsPublishCheckBox.addActionListener(new InternetResultsPublishCheckBoxHandler());    
    enableResultsServerCheckBox.setSelected(SPD.OPTENABLERESULTSSERVER);
    enableResultsServerCheckBox.addActionListener(new ResultsServerCheckBoxHandler()); 
    enableSSLCheckBox.setSelected(SPD.OPTENABLESSL);
    enableSSLCheckBox.addActionListener(new SSLCheckBoxHandler());
    resultsButton.setPreferredSize(new Dimension(120, 25));
    resultsButton.setMnemonic(KeyEvent.VK_E);
    resultsButton.addActionListener(new ResultsButtonHandler());
    
    publishButton.setPreferredSize(new Dimension(120, 25));
    publishButton.setMnemonic(KeyEvent.VK_P);
    publishButton.addActionListener(new PublishResultsHandler());
    
    persistMessages.setSelected(SPD.OPTPERSISTLOG);
    // Only flips SPD.OPTPERSISTLOG; it is read when Import is next pressed.
    persistMessages.addActionListener(new ActionListener() {
  	  public void actionPerformed(ActionEvent e) {
  		  if (persistMessages.isSelected()) {
  			  SPD.OPTPERSISTLOG = true;
  		  } else {
  			  SPD.OPTPERSISTLOG = false;
  		  }
  		  logger.debug("Perist Messages " + (SPD.OPTPERSISTLOG ? "enabled." : "disabled."));
  	  }
      });
      
    // Only flips SPD.OPTOVERWRITEFLIGHTS; the import handler reads it to choose between merging
    // and replacing flights.
    overwriteFlightsOnImport.setSelected(SPD.OPTOVERWRITEFLIGHTS);
    overwriteFlightsOnImport.addActionListener(new ActionListener() 
    {
  	  public void actionPerformed(ActionEvent e) {
  		  if (overwriteFlightsOnImport.isSelected()) {
  			  SPD.OPTOVERWRITEFLIGHTS = true;
  		  } else {
  			  SPD.OPTOVERWRITEFLIGHTS = false;
  		  }
  		  logger.debug("Overwrite Flights " + (SPD.OPTOVERWRITEFLIGHTS ? "enabled." : "disabled."));
  	  }
    });
    
    GblPanel localGblPanel = new GblPanel();

    localGblPanel.add(new JLabel("Controls:"), 0, 1);
    localGblPanel.add(webServerButton, 0, 2);
    localGblPanel.add(importButton, 0, 3);
    localGblPanel.add(resultsButton, 0, 4);
    localGblPanel.add(publishButton, 0, 5);
    localGblPanel.add(new JLabel(" "), 0, 6);
    localGblPanel.add(new JLabel("Log Level:"), 0, 7);
    localGblPanel.add(logLevelComboBox, 0, 8);
    localGblPanel.add(new JLabel(" "), 0, 9);
    localGblPanel.add(new JLabel("HTTP Port:"), 0, 10);
    localGblPanel.add(webServerPortHTTP, 0, 11);
    localGblPanel.add(new JLabel("HTTPS Port:"), 0, 12);
    localGblPanel.add(webServerPortHTTPS, 0, 13);
    localGblPanel.add(new JLabel(" "), 0, 14);
    localGblPanel.add(new JLabel("Options:"),0, 15);
    localGblPanel.add(internetResultsPublishCheckBox,0, 16);
    localGblPanel.add(internetStaticPublishCheckBox, 0, 17);
    localGblPanel.add(enableResultsServerCheckBox, 0,18);
    localGblPanel.add(enableSSLCheckBox, 0, 19);
    localGblPanel.add(persistMessages, 0, 20);
    localGblPanel.add(overwriteFlightsOnImport, 0, 21);
    return localGblPanel;
  }
  
  
  /**
   * Only fields whose text differs from the saved value are copied to SPD and logged, so unchanged
   * ports produce no messages.
   */
  private void updateWebServerPort(boolean showWarning) {
		if (!SPD.SRV_HTTP_PORT.equals(webServerPortHTTP.getText())) {
			SPD.SRV_HTTP_PORT = webServerPortHTTP.getText();
			logger.info("Server http port changed to " + SPD.SRV_HTTP_PORT);
			// The reminder is shown only when asked for, because the server button handler stops
			// or starts the server right after this call.
			if (showWarning && isWebServerRunning()) {
				logger.info("Please restart server for settings to take effect.");
			}
		}
		
		if (!SPD.SRV_HTTPS_PORT.equals(webServerPortHTTPS.getText())) {
			SPD.SRV_HTTPS_PORT = webServerPortHTTPS.getText();
			logger.info("Server https port changed to " + SPD.SRV_HTTPS_PORT);
			if (showWarning && isWebServerRunning()) {
				logger.info("Please restart server for settings to take effect.");
			}
		}
	}
  
}
