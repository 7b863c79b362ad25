/*
 * Drives data exchange with a remote scoring peer, either a flightline server or a NotauScore
 * service, from a Swing view that keeps a running text log. The buttons, the log area, the
 * connection panel and the downloaded competitions are static and shared by every instance. Each
 * button handler reads the connection type from the connection panel and dispatches to a per-type
 * method. Flightline requests go through operation objects, and their JSON replies are parsed with
 * Jackson and checked for a "success" result. Get Data must run before Import Scores: it fills
 * Main.flightlines or compList and decides whether the import button is enabled, and the import
 * then replaces the pilot, sequence or flight collections held on Main.
 */
package score.view.connection;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.PropertyNamingStrategy;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ConcurrentSkipListSet;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import org.apache.commons.lang.math.NumberUtils;
import org.slf4j.Logger;

import score.Main;
import score.core.FlightCollection;
import score.core.PilotCollection;
import score.core.RemoteConnection;
import score.core.Sequence;
import score.core.SequenceCollection;
import score.core.flightline.FlightLine;
import score.enums.Connections;
import score.enums.Divisions;
import score.enums.FigureScoringRules;
import score.enums.Types;
import score.reports.ResultsReport;
import score.ui.ConnectionPanel;
import score.ui.EnumPanel;
import score.ui.GblPanel;
import score.ui.MainWindow;
import score.util.ScoreLoggerFactory;
import score.util.services.ops.base.APIOperation;
import score.util.services.ops.flightline.FlightLineOperation;
import score.util.services.ops.flightline.response.DeletePilotsResponse;
import score.util.services.ops.flightline.response.FlightLineResponse;
import score.util.services.ops.flightline.response.StringResponse;
import score.util.services.ops.flightline.response.UploadPilotsResponse;
import score.util.services.ops.flightline.response.UploadSequencesResponse;
import score.util.services.ops.notauscore.NotauScoreOperation;
import score.util.services.ops.notauscore.response.CompetitionListResponse;
import score.view.common._BaseView;

import sputnik.flightline.core.Round;
import sputnik.flightline.core.Score;
import sputnik.flightline.core.Sheet;
import sputnik.notauscore.core.Competition;
import sputnik.notauscore.core.Figure;
import sputnik.notauscore.core.Flight;
import sputnik.notauscore.core.Note;
import sputnik.notauscore.core.Pilot;
import sputnik.notauscore.core.Programme;
import sputnik.notauscore.enums.ProgrammeLanguages;

/**
 * The static controls and log helpers can be called without an instance, for example by the
 * connection panel through setButtonsForType. A Swing component has only one parent, so building a
 * second view moves these shared components into the new one.
 */
public class ConnectionView extends _BaseView {

	/**
	 * A constant for the title of the view.
	 */
	public static final String TITLE = "Connections";

	/**
	 * Every message that appendLogView receives with a recognised level is also written to this
	 * logger, so the system log mirrors the on-screen log.
	 */
	private static final Logger logger = ScoreLoggerFactory.make();
	
	/**
	 * Each remote action shows the wait cursor on the main window, and its finally block puts this
	 * default cursor back, including after an early return or an exception.
	 */
	private static final Cursor defaultCursor = new Cursor(Cursor.DEFAULT_CURSOR);
	private static final Cursor waitCursor = new Cursor(Cursor.WAIT_CURSOR);

	//control panel pieces
	private static JButton getDataButton = new JButton("Get Data");
	private static JButton putPilotsButton = new JButton("Upload Pilots");
	private static JButton putSequencesButton = new JButton("Upload Sequences");
	private static JButton importDataButton = new JButton("Import Scores");
	private static JButton resultsButton = new JButton("Generate Results");
	private static JButton clearSequencesButton = new JButton("Delete Sequences!");
	private static JButton clearResultsButton = new JButton("Delete Results!");
	private static JButton resetCompButton = new JButton("Reset Competition!");
	private static JButton clearPilotsButton = new JButton("Delete Pilots!");
	
	//log view pieces
	private static JTextArea logView = new JTextArea(30, 70);
	/**
	 * The scroll pane wraps the shared log area, so long import logs can be scrolled instead of
	 * growing the layout.
	 */
	private static JScrollPane scrollableLogView = new JScrollPane(logView);

	//connections panel
	private static ConnectionPanel connPanel = new ConnectionPanel("", EnumPanel.ControlTypes.MIX);
	
	//the competitions we've downloaded
	private static ArrayList<Competition> compList = new ArrayList<>();
	
	/**
	 * ConnectionView constructor - this is the main container for the entire 
	 * view.
	 */
	public ConnectionView() {
		// call parent constructor
		super("Remote Connections");
		
		//Build the contents
		this.add(buildOverallDetail(), 3, 3);
		
		// The connection combo box is filled only after the panel is placed in the layout by
		// buildOverallDetail.
		connPanel.refreshRemoteConnectionsComboBox();		
	}
	
	/**
	 * Sets the enable/disable buttons to reflect the interface type.
	 * 
	 * @param connType {@code Connections}
	 */
	public static void setButtonsForType(Connections connType){
		// FLIGHTLINE enables all nine buttons. Any other type disables the six preparation
		// actions, whose handlers only implement the flightline case, and keeps Get Data, Import
		// Scores and Generate Results enabled.
		switch (connType){
			case FLIGHTLINE:
				resetCompButton.setEnabled(true);
				clearResultsButton.setEnabled(true);
				clearPilotsButton.setEnabled(true);
				clearSequencesButton.setEnabled(true);
				putPilotsButton.setEnabled(true);
				putSequencesButton.setEnabled(true);
				getDataButton.setEnabled(true);
				importDataButton.setEnabled(true);
				resultsButton.setEnabled(true);
				break;
				
			default:
				resetCompButton.setEnabled(false);
				clearResultsButton.setEnabled(false);
				clearPilotsButton.setEnabled(false);
				clearSequencesButton.setEnabled(false);
				putPilotsButton.setEnabled(false);
				putSequencesButton.setEnabled(false);
				getDataButton.setEnabled(true);
				importDataButton.setEnabled(true);
				resultsButton.setEnabled(true);
				break;
		}
	}
	
	/**
	 * Clears the log view and sets it to an empty text string.
	 */
	public static void clearLogView(){
		// Setting null empties the area, so the next appendLogView sees length 0 and writes its
		// text without a leading newline.
		logView.setText(null);
	}

	/**
	 * Adds to the log viewer and writes the same message to the system log.
	 * 
	 * @param text the text to add
	 * @param level {@code String} for trace, debug, info, warn, error
	 */
	public static void appendLogView(String text, String level) {
		// A null level drops the message entirely: it is neither logged nor shown. Level matching
		// ignores case, and a level that matches no case is still shown in the view but goes to no
		// logger.
		if (level == null) return;
		switch (level.toLowerCase()){
			case "trace":
				logger.trace(text);
				break;
			case "debug":
				logger.debug(text);
				break;
			case "info":
				logger.info(text);
				break;
			case "warn":
				logger.warn(text);
				break;
			case "error":
				logger.error(text);
				break;
		}
		// The whole text is read and written back on each call, with a newline between messages;
		// for example "a" followed by "b" gives "a\nb".
		String currentText = logView.getText(); 
		if (currentText.length() == 0){
			logView.setText(text);
		} else {
			logView.setText(currentText + "\n" +  text);
		}
	}
	
	/**
	 * Sets the log viewer and writes the same message to the system log.
	 * @param text the text to set
	 * @param level (the log level - trace, debug, info, warn, error - for the system log)
	 */
	public static void setLogView(String text, String level){
		// Clearing first makes this message the only line shown, which is how handlers start a
		// fresh report or replace it with an error.
		clearLogView();
		appendLogView(text, level);
	}

	/**
	 * Not used in this view - see {@link #handleRecordChange(String)}
	 */
	@Override
	public void handleRecordChange() {
		// nothing to do
	}

	/**
	 * Delegates to the no-argument version, so record-change messages have no effect on this view.
	 */
	@Override
	public void handleRecordChange(String message) {
		handleRecordChange(); // don't need the msg anyway 
	}
	
	/**
	 * Handles the use case of the size of the main window changing by
	 * resizing the log view.
	 */
	public void doRefresh(){

		// The preferred size is only logged; the column count depends on the main window width
		// alone. For example, a width of 1200 gives (1200 - 180) / 13 = 78 columns under integer
		// division.
		Dimension size = connPanel.getPreferredSize();
		logger.debug("Main Size: " + MainWindow.singleton.mainWindowSize.width + "x" + MainWindow.singleton.mainWindowSize.height);
		logger.debug("Panel Size: "  + size.width + "x" + size.height);
		logger.debug("Resizing to: ( " + MainWindow.singleton.mainWindowSize.width + " - 180 ) / 13 = " + (MainWindow.singleton.mainWindowSize.width - 180) / 13 + " cols.");
		logView.setColumns( (MainWindow.singleton.mainWindowSize.width - 180) / 13);
	}
	
	/**
	 * Allows debugging of the user interface layout
	 * 
	 * @param c {@code Component} to log
	 */
	@SuppressWarnings("unused")
	private void logComponentInfo(Component c){
		// Writes the component's class, name and size at debug level. It recurses only when the
		// class string is exactly that of GblPanel; any other component ends with a "Backing out"
		// line.
		appendLogView("Component: " + c.getClass() + " - " + c.getName(), "debug");
		appendLogView(" width: " + c.getWidth(), "debug");
		appendLogView(" height: " + c.getHeight(), "debug");
		if (!c.getClass().toString().equals("class score.ui.GblPanel")){
			appendLogView("Backing out ", "debug");
		} else {
			GblPanel panel = (GblPanel) c;
			for (int i = 0; i < panel.getComponentCount(); i++){
				Component child = this.getComponent(i);
				logComponentInfo(child);
			}
		}
	}
	
	/**
	 * Places the controls column at grid x 0 and the connection and log column at x 4, with a
	 * blank label at x 2 as a spacer, all on row 1.
	 */
	private GblPanel buildOverallDetail(){
		
		GblPanel gblPanel = new GblPanel();
		gblPanel.setName("Overall Detail Panel");

		// create the left detail panel
    gblPanel.addPacked(buildLeftDetail(), 0, 1);
    
    // create the separator
    gblPanel.add(new JLabel("   "), 2, 1);

		// create the right detail panel
    gblPanel.addPacked(buildRightDetail(), 4, 1);
    
    // return the panel
    return gblPanel;
	}
	
	/**
	 * Makes the shared log area read-only with no line wrapping and clears it, so text left by an
	 * earlier instance of the view does not carry over. The connection panel sits above the
	 * scrollable log.
	 */
	private GblPanel buildRightDetail(){
		GblPanel gblPanel = new GblPanel();
		gblPanel.setName("Right Panel");
		
		logView.setLineWrap(false);
		logView.setEditable(false);
		clearLogView();
		
		connPanel.setName("Connection Panel");

		scrollableLogView.setName("Scrollable Log View");
		gblPanel.add(connPanel, 1, 1, 5, 2);
		gblPanel.add(scrollableLogView, 1, 4, 5, 2);

		return gblPanel;
	}
	
	/**
	 * Each static button gets a fresh handler, a fixed 150 by 25 size and a row in one column,
	 * grouped under "Prepare:" and "Retrieve:" with blank labels at rows 6 and 14 as spacers. Only
	 * the three retrieve buttons get keyboard mnemonics.
	 */
	private GblPanel buildLeftDetail(){
		
		// The buttons are static: the handlers of the view built before this one are dropped.
		for (JButton b : new JButton[] { getDataButton, importDataButton, resultsButton, putPilotsButton, putSequencesButton,
				resetCompButton, clearSequencesButton, clearResultsButton, clearPilotsButton })
			for (ActionListener l : b.getActionListeners()) b.removeActionListener(l);
		getDataButton.setMnemonic('g');
		getDataButton.addActionListener(new GetDataButtonHandler());
		getDataButton.setPreferredSize(new Dimension(150, 25));
		importDataButton.setMnemonic('i');
		importDataButton.addActionListener(new ImportDataButtonHandler());
		importDataButton.setPreferredSize(new Dimension(150, 25));
		resultsButton.setMnemonic('e');
		resultsButton.addActionListener(new ResultsButtonHandler());
		resultsButton.setPreferredSize(new Dimension(150, 25));
		putPilotsButton.addActionListener(new PutPilotsButtonHandler());
		putPilotsButton.setPreferredSize(new Dimension(150, 25));
		putSequencesButton.addActionListener(new PutSequencesButtonHandler());
		putSequencesButton.setPreferredSize(new Dimension(150, 25));
		resetCompButton.addActionListener(new ResetCompButtonHandler());
		resetCompButton.setPreferredSize(new Dimension(150, 25));
		clearSequencesButton.addActionListener(new ClearSequencesButtonHandler());
		clearSequencesButton.setPreferredSize(new Dimension(150, 25));
		clearResultsButton.addActionListener(new ClearResultsButtonHandler());
		clearResultsButton.setPreferredSize(new Dimension(150, 25));
		clearPilotsButton.addActionListener(new ClearPilotsButtonHandler());
		clearPilotsButton.setPreferredSize(new Dimension(150, 25));
		
		GblPanel gblPanel = new GblPanel();
		gblPanel.setName("Controls Panel");
		
		gblPanel.add(new JLabel("Controls"), 0, 1);
		gblPanel.add(new JLabel(" "), 0, 6);
		gblPanel.add(new JLabel("Prepare:"), 0, 7);
		gblPanel.add(resetCompButton, 0, 8);
		gblPanel.add(clearResultsButton, 0, 9);
		gblPanel.add(clearPilotsButton, 0, 10);
		gblPanel.add(clearSequencesButton, 0, 11);
		gblPanel.add(putPilotsButton, 0, 12);
		gblPanel.add(putSequencesButton, 0, 13);
		gblPanel.add(new JLabel(" "), 0, 14);
		gblPanel.add(new JLabel("Retrieve:"), 0, 15);
		gblPanel.add(getDataButton, 0, 16);
		gblPanel.add(importDataButton, 0, 17);
		gblPanel.add(resultsButton, 0, 18);

		return gblPanel;
	}
	
	/*=================================================================================================
	 * Button handling methods
	 *=================================================================================================*/
	
	/**
	 * Handles the "Get Data" button for each interface type.
	 */
	private class GetDataButtonHandler implements ActionListener {
		
		/**
		 * Asks the selected flightline for all its data, stores the result in Main.flightlines and
		 * checks every sheet. Import Scores is enabled only when no sheet fails a check. Any
		 * exception replaces the log with one error line.
		 */
		public void getDataFlightLine(){
			MainWindow.singleton.setCursor(waitCursor);
			try
			{
				ObjectMapper mapper = new ObjectMapper();
				// Lower camel case naming maps JSON property names onto the response beans; every
				// mapper in this view uses the same setting.
				mapper.setPropertyNamingStrategy(PropertyNamingStrategy.LOWER_CAMEL_CASE);
				
				APIOperation op;
				RemoteConnection peer = Main.connections.getCurrentRecord();
				if (peer == null){
					setLogView("Could not find the flightline details.", "error");
					return;
				}
				setLogView("Getting data from flightline: " + peer.getName(), "info");
				// Existing flightline data is removed before the request is sent, so a failed or
				// rejected request leaves Main.flightlines empty.
				Main.flightlines.removeAll();
				StringBuilder sb = new StringBuilder(peer.getUrl());
				
				op = new APIOperation();
				op.setPeer(peer);
				op.setOp("/?job=get_flightline_data");
				op.processRequest();
	
				// The reply is parsed before its result is checked. A non-success result only logs
				// the server message and returns, without storing data and without changing the
				// import button.
				FlightLineResponse r = mapper.readValue(op.getHttpResponse(), FlightLineResponse.class);
				FlightLine fl = r.getData();
				if (!"success".equals(r.getResult())){
					appendLogView(r.getMessage(), "error");
					return;
				}
				// The flightline count logged just below is read after this update, so it includes
				// the flightline just fetched.
				Main.flightlines.updateFlightLine(fl);
				clearLogView();
				appendLogView("This data is from flightline with Id: " + fl.getFlightLineId().toString(), "info");
				appendLogView("There are " + Main.flightlines.size() + " flightlines known to Score!", "info");
				// Starts true and can only be cleared, so one bad sheet among many is enough to
				// disable the import.
				Boolean dataIsOk = true;
				
				// Check flightline data for consistency
				/*-------------------------------------------------------------------------------------*/
				for (Round rnd : fl.getRounds()){
					// Each sheet is checked in order: a missing pilot first, then freestyle
					// rounds, where the pilot must be registered for freestyle and the class is
					// not compared, then class equality for all other rounds. For example, a
					// Sportsman pilot on a sheet in an Intermediate Known round is reported as
					// coming from another class.
					for (sputnik.flightline.core.Flight f : rnd.getFlights()){
						for (Sheet s : f.getSheets()){
							if (s.getPilot() == null){
								dataIsOk = false;
								appendLogView("Sheet " + s.getSheetId() + " from " + rnd.getImacClass() + " " + rnd.getImacType() + " round " + rnd.getRoundNum() + " has an unknown pilot.", "error");
								if (s.getComment() != null){
									appendLogView("Sheet " + s.getSheetId() + " comment is: " + s.getComment(), "error");
								}
							} else if (rnd.getImacType().equals("Freestyle") && ! s.getPilot().isFreestyle()){
								//pilot is not registered for freestyle
								dataIsOk = false;
								appendLogView("Sheet " + s.getSheetId() + " from Freestyle round " + rnd.getRoundNum() + " has a pilot (" + s.getPilot().getFullName() + ") that is not registered for freestyle.", "error");
							} else if (rnd.getImacType().equals("Freestyle") && s.getPilot().isFreestyle()){
								logger.debug("Sheet " + s.getSheetId() + " from Freestyle round " + rnd.getRoundNum() + " has a pilot " + s.getPilot().getFullName() + "." );
							} else if (! rnd.getImacClass().equals(s.getPilot().getImacClass())){
								//pilot is in a different class than the round they are flying in
								dataIsOk = false;
								appendLogView("Sheet " + s.getSheetId() + " from " + rnd.getImacClass() + " " + rnd.getImacType() + " round " + rnd.getRoundNum() + " has a pilot (" + s.getPilot().getFullName() + ") from another class.", "error");
							} else {
								logger.debug("Sheet " + s.getSheetId() + " from " + rnd.getImacClass() + " " + rnd.getImacType() + " round " + rnd.getRoundNum() + " has pilot " + s.getPilot().getFullName() + ".");
							}
						}					
					}
				}
				// This sets the import button only when the fetch and the checks complete; the
				// early returns above leave it unchanged.
				importDataButton.setEnabled(dataIsOk);
			} catch (Exception e){
				String emsg = e.getMessage() != null ? e.getMessage() : e.toString();
				setLogView("Could not serialise the pilots: " + emsg, "error");
			} finally {
				MainWindow.singleton.setCursor(defaultCursor);
			}
		}
		
		/**
		 * Fetches the competitions with their flights from the NotauScore peer and logs pilot,
		 * schedule and flight counts for each one. It stores them in compList for
		 * importDataNotauScore, and the import button is enabled only when at least one
		 * competition arrived and at least one of them has data.
		 */
		public void getDataNotauScore(){
			MainWindow.singleton.setCursor(waitCursor);		
			try
			{
				ObjectMapper mapper = new ObjectMapper();
				mapper.setPropertyNamingStrategy(PropertyNamingStrategy.LOWER_CAMEL_CASE);
				
				NotauScoreOperation op;
				RemoteConnection peer = Main.connections.getCurrentRecord();
				if (peer == null){
					setLogView("Could not find the connection details.", "error");
					return;
				}
				setLogView("Getting data from connection: " + peer.getName(), "info");
				StringBuilder sb = new StringBuilder(peer.getUrl());
				
				op = new NotauScoreOperation();
				op.setPeer(peer);
				op.setOp("/competitions/flights/?typeid=3");
				op.processRequest("GET");
	
				CompetitionListResponse r = mapper.readValue(op.getHttpResponse(), CompetitionListResponse.class);
				// compList is replaced before the result is checked, so a rejected response still
				// overwrites the previous download with whatever data came back, or with an empty
				// list when none did.
				compList = r.getData();
				compList = (compList == null) ? new ArrayList<Competition>() : compList;
				if (!"success".equals(r.getResult())){
					appendLogView(r.getMessage(), "error");
					return;
				}
				clearLogView();
				appendLogView("This data is from " + op.getPeer().getType() + " connection: " + op.getPeer().getName(), "info");
				// structureIsOk becomes true as soon as one competition arrives, and dataAvailable
				// becomes true when any single competition has pilots, schedules or flights. For
				// example, one empty competition and one with 12 pilots enables the import, while
				// an empty list leaves both false and disables it.
				Boolean structureIsOk = false; // assume failure
				Boolean dataAvailable = false;
				for (Competition comp : compList){
					structureIsOk = true; // assume success
					int flightCount = comp.getFlights() == null ? 0 : comp.getFlights().size();
					int schedCount = comp.getProgrammes() == null ? 0 : comp.getProgrammes().size();
					int pilotCount = comp.getPilots() == null ? 0 : comp.getPilots().size();
					int totalDataObjectsAvailable = flightCount + schedCount + pilotCount;
					appendLogView("Found competition " + comp.getCmpLibelle() + " for " + comp.getLibelle(), "info");
					appendLogView("  It has " + pilotCount + " pilots.", "info");
					appendLogView("  It has " + schedCount + " schedules.", "info");
					appendLogView("  It has " + flightCount + " flights.", "info");
					if (totalDataObjectsAvailable > 0) dataAvailable = true;
				}
				if (!dataAvailable){
					appendLogView("Imports disabled, no data.", "info");
				}
				importDataButton.setEnabled(structureIsOk && dataAvailable);
			} catch (Exception e){
				String emsg = e.getMessage() != null ? e.getMessage() : e.toString();
				appendLogView("Could not serialise the competition data: " + emsg, "error");
			} finally {
				MainWindow.singleton.setCursor(defaultCursor);
			}
		}
		
		/**
		 * The connection type is upper-cased before the switch, so its case does not matter. An
		 * unknown type throws IllegalArgumentException, which the catch turns into a "Could not
		 * contact remote" line built from the root cause. The finally restores the cursor even
		 * when the per-type method returned early. The other handlers follow the same pattern.
		 */
		@Override
		public void actionPerformed(ActionEvent event){
			
			MainWindow.singleton.setCursor(waitCursor);		
			try {
				String connType = connPanel.getConnectionTypeAsString();
				
				switch (connType.toUpperCase()){
					case "FLIGHTLINE":
						getDataFlightLine();
						break;
						
					case "NOTAUSCORE":
						getDataNotauScore();
						break;
						
					default:
						throw new IllegalArgumentException("Unknown connection type.");
				}
			} catch (Exception e){
				Throwable cause = ScoreLoggerFactory.getCause(e);
				setLogView("Could not contact remote: " + cause.toString(), "error");
			} finally {
				MainWindow.singleton.setCursor(defaultCursor);
			}
		}

	} // end class get data button Handler

	
	/**
	 * Handles the "Put Pilots" button for each interface type.
	 */
	private class PutPilotsButtonHandler implements ActionListener {
		/**
		 * Converts every pilot in Main.pilots into a flightline pilot and POSTs them as one JSON
		 * array to /pilots. The first loop checks every comp ID before anything is converted, so a
		 * single pilot with a missing, non-positive or non-numeric comp ID, such as "", "0" or
		 * "12a", stops the whole upload. An early return leaves the wait cursor on until the
		 * finally in actionPerformed runs.
		 */
		public void putPilotsFlightLine(){
			MainWindow.singleton.setCursor(waitCursor);
			
			List<sputnik.flightline.core.Pilot> pilots = new ArrayList<sputnik.flightline.core.Pilot>();
			
			//check pilots for missing competition Ids
			boolean bailOut = false;
			for (int i = 0; i < Main.pilots.size(); i++){
				score.core.Pilot p = Main.pilots.get(i);
				try {
					// The null and empty checks come before parseInt, so those pilots are reported
					// as having no comp ID rather than as having a non-number.
					if (p.getCompId() == null || p.getCompId().equals("") || (Integer.parseInt(p.getCompId()) <= 0)){
						bailOut = true;
						appendLogView("Pilot " + p.getName() + " could not be added without a comp ID.", "warning");
					}
				} catch (NumberFormatException e){
					bailOut = true;
					appendLogView("Pilot " + p.getName() + " could not be added: the comp ID " + p.getCompId() + " is not a number.", "warning");
				}
			}
			if (bailOut) return;
			
			for (int i = 0; i < Main.pilots.size(); i++){
				score.core.Pilot p = Main.pilots.get(i);
				try {
					// The comp ID and the primary ID must parse as integers; a bad primary ID is
					// caught below and also cancels the upload. The secondary ID falls back to -1
					// through NumberUtils.toInt when it is absent or not numeric.
					sputnik.flightline.core.Pilot flp =
						new sputnik.flightline.core.Pilot(Integer.parseInt(p.getCompId()),
																						p.getName(),
																						Integer.parseInt(p.getPrimaryId()),
																						NumberUtils.toInt(p.getSecondaryId(), -1),
																						null,
																						p.getAirplane(),
																						p.getFreestyle(),
																						false,
																						false,
																						p.isActive());
					// Walks every division by index through Divisions.fromInt. Each standard
					// division the pilot holds overwrites the IMAC class, so a pilot in two
					// standard divisions is sent with the later one in index order. CUSTOM1 and
					// CUSTOM2 set their own flags instead.
					for (int j = 0; j < Divisions.values().length; j++){
						Divisions division = Divisions.fromInt(j);
						if (p.hasDivision(division)){
							if (division.isStandard()){
								flp.setImacClass(division.toLongString());
							} else {
								if (division == Divisions.CUSTOM1){
									flp.setIn_customclass1(true);
								} 
								if (division == Divisions.CUSTOM2){
									flp.setIn_customclass2(true);
								}
							}
						}
					}
					pilots.add(flp);
				} catch (NumberFormatException e){
					String emsg = e.getMessage() != null ? e.getMessage() : e.toString();
					bailOut = true;
					appendLogView("Pilot " + p.getName() + " could not be added: " + emsg, "error");
				}
			}
			if (bailOut) return;
			
			try {
				ObjectMapper mapper = new ObjectMapper();
				mapper.setPropertyNamingStrategy(PropertyNamingStrategy.LOWER_CAMEL_CASE);
				// The pretty-printed JSON text becomes the body of the POST below.
				String jsonInString = mapper
						  .writerWithDefaultPrettyPrinter()
						  .writeValueAsString(pilots);
				
				RemoteConnection peer = Main.connections.getCurrentRecord();
				if (peer == null){
					setLogView("Could not find the flightline details.", "warning");
					return;
				}
				setLogView("Getting data from flightline: " + peer.getName(), "info");
				StringBuilder sb = new StringBuilder(peer.getUrl());
				peer.setUrl(sb.toString());
				
				FlightLineOperation op;
				op = new FlightLineOperation();
				op.setPeer(peer);
				op.setOp("/pilots");
				op.setData(jsonInString);
				op.processRequest("POST");
	
				UploadPilotsResponse r = mapper.readValue(op.getHttpResponse(), UploadPilotsResponse.class);
				if ("success".equals(r.getResult())){
					appendLogView("Pilots are uploaded.", "info");
				} else {
					appendLogView("Could not upload the pilots:" + r.getMessage(), "error");
				}
				// Verbose messages from the server are logged at error level whether the upload
				// succeeded or not.
				for (String s : r.getVerboseMsgs()){
					appendLogView("    " + s, "error");
				}
			} catch (Exception e){
				String emsg = e.getMessage() != null ? e.getMessage() : e.toString();
				setLogView("Could not upload the pilots: " + emsg, "error");
			} finally {
				MainWindow.singleton.setCursor(defaultCursor);
			}
		}

		/**
		 * Calls the form for the given interface type.
		 */
		@Override
		public void actionPerformed(ActionEvent event){
			MainWindow.singleton.setCursor(waitCursor);		
			try {
				String connType = connPanel.getConnectionTypeAsString();
				
				switch (connType.toUpperCase()){
					case "FLIGHTLINE":
						putPilotsFlightLine();
						break;
						
					case "NOTAUSCORE":
						logger.error("Put Pilots action not implemented for NotauScore.");
						break;
						
					default:
						throw new IllegalArgumentException("Unknown connection type.");
				}
			} catch (Exception e){
				Throwable cause = ScoreLoggerFactory.getCause(e);
				setLogView("Could not contact remote: " + cause.toString(), "error");
			} finally {
				MainWindow.singleton.setCursor(defaultCursor);
			}
		}
		
	} // end class put pilots button Handler
	
	/**
	 * Handles the "Generate Results" button for each interface type.
	 */
	private class ResultsButtonHandler implements ActionListener {
		@Override
		public void actionPerformed(ActionEvent event){
			// The button has no per-type dispatch; it creates a report object and does not keep
			// it.
			new ResultsReport();
		}
		
	} // end class results button Handler

	/**
	 * Handles the "Import Scores" button for each interface type.
	 */
	private class ImportDataButtonHandler implements ActionListener {
		/**
		 * Summarises the fetched rounds, gives each round a competition round number, turns every
		 * sheet into a score.core.Flight and then replaces Main.flights with the result. It reads
		 * Main.flightlines, which Get Data fills, and clears it at the end.
		 */
		public void importDataFlightLine(){
			MainWindow.singleton.setCursor(waitCursor);
			
			clearLogView();
			
			int total = 0;
			StringBuilder sb = new StringBuilder();
			for (FlightLine fl : Main.flightlines.getList()){
				appendLogView("Checking flightline " + fl.getFlightLineId() + " - '" + fl.getFlightLineName() + "'", "info");
				// total sums the rounds over all flightlines; for example, flightlines with 3 and
				// 4 rounds give "a total of 7 rounds in 2 flightlines".
				int rounds = fl.getRounds().size();
				total += rounds;
				sb.append("Flightline " + fl.getFlightLineId() + " - '" + fl.getFlightLineName() + "' has " + rounds + " rounds.\n");
			}
			sb.append("There were a total of " + total + " rounds in " + Main.flightlines.size() + " flightlines.\n");
			appendLogView("\n" + sb.toString(), "info");
			
			// next competition round number, per standard division
			int nextFreestyleRound = 1;
			// The counters are indexed by division ordinal but sized to the standard count, so
			// every standard division needs an ordinal below getStandardCount or the index goes
			// out of bounds. Each counter starts at round 1.
			int nextKnownRound[] = new int[Divisions.getStandardCount()];
			int nextUnknownRound[] = new int[Divisions.getStandardCount()];
			for (Divisions d : Divisions.values()){
				if (d.isStandard()){
					nextKnownRound[d.ordinal()] = 1;
					nextUnknownRound[d.ordinal()] = 1;
				}
			}
			
			Integer currentKnownLowRoundStartTime;
			Integer currentUnknownLowRoundStartTime;
			Integer currentFreestyleLowRoundStartTime;
			boolean allRoundsNumbered = false;
			// Each pass numbers, for every standard division and separately for known and unknown,
			// the unnumbered rounds with the earliest start time, and does the same for freestyle.
			// For example, Basic known rounds at 100 and 200 on flightline 1 and at 150 on
			// flightline 2 get comp rounds 1, 2 and 3 over three passes, and the fourth pass
			// counts zero unnumbered rounds and stops.
			int lastUnnumbered = -1; // a pass that numbers nothing ends the loop
			while (!allRoundsNumbered){
				// Do IMAC
				for (Divisions d : Divisions.values()){
					// Only standard divisions are numbered here. A round whose class matches none
					// of them and is not freestyle stays unnumbered, and the loop ends when a pass
					// makes no progress.
					if (d.isStandard()){
						currentKnownLowRoundStartTime = null;
						currentUnknownLowRoundStartTime = null;
						for (FlightLine fl : Main.flightlines.getList()){
							for (Round r : fl.getRounds()){
								// Rounds that are freestyle by type or by class are left to the
								// freestyle step below.
								if (r.getImacType().toLowerCase().equals("freestyle")) continue;
								if (r.getImacClass().toLowerCase().equals("freestyle")) continue;
								logger.debug("R:" + r.getImacClass().toLowerCase() + " D:" + d.toLongString().toLowerCase() + " RC:" + r.getCompRoundNum());
								if (!r.getImacClass().toLowerCase().equals(d.toLongString().toLowerCase())) continue;
								// Rounds numbered in an earlier pass are skipped, so each search
								// finds the earliest start time still waiting.
								if (r.getCompRoundNum() != null) continue;
								
								// Only "known" and "unknown" types take part; a round of any other
								// type is never numbered here and stays in the unnumbered count.
								switch (r.getImacType().toLowerCase()){
									case "known":
										// The continue skips to the next round, so the smallest
										// start time is kept and later or equal times leave it
										// unchanged.
										if (currentKnownLowRoundStartTime != null && r.getStartTime() >= currentKnownLowRoundStartTime) continue;
										currentKnownLowRoundStartTime = r.getStartTime();
										break;
										
									case "unknown":
										if (currentUnknownLowRoundStartTime != null && r.getStartTime() >= currentUnknownLowRoundStartTime) continue;
										currentUnknownLowRoundStartTime = r.getStartTime();
										break;
								}
							}
						}
						// Every unnumbered round of this division and type that starts at exactly
						// the earliest time gets the next number. Two flightlines whose rounds
						// start at the same time therefore get consecutive numbers, in flightline
						// order.
						for (FlightLine fl : Main.flightlines.getList()){
							for (Round r : fl.getRounds()){
								if (r.getImacType().toLowerCase().equals("freestyle")) continue;
								if (r.getImacClass().toLowerCase().equals("freestyle")) continue;
								if (r.getImacClass().toLowerCase().equals(d.toLongString().toLowerCase()) && r.getCompRoundNum() == null){
									switch (r.getImacType().toLowerCase()){
										case "known":
											if (Objects.equals(r.getStartTime(),currentKnownLowRoundStartTime)){
												appendLogView(d.toLongString() + " Known round " + r.getRoundNum() +
													" on flightline " + fl.getFlightLineId() + " is known in the comp as round " + 
													nextKnownRound[d.ordinal()], "info");
												r.setCompRoundNum(nextKnownRound[d.ordinal()]++);
											}
											break;
											
										case "unknown":
											if (Objects.equals(r.getStartTime(),currentUnknownLowRoundStartTime)){
												appendLogView(d.toLongString() + " Unknown round " + r.getRoundNum() +
													" on flightline " + fl.getFlightLineId() + " is known in the comp as round " + 
													nextUnknownRound[d.ordinal()], "info");
												r.setCompRoundNum(nextUnknownRound[d.ordinal()]++);
											}
											break;
									}
								}
							}
						}
					}
				}
				
				// Do Freestyle
				currentFreestyleLowRoundStartTime = null;
				// Freestyle uses the same earliest-start search, with one counter across all
				// classes, because freestyle is not split by division.
				for (FlightLine fl : Main.flightlines.getList()){
					for (Round r : fl.getRounds()){
						if (!r.getImacType().toLowerCase().equals("freestyle") && !r.getImacClass().toLowerCase().equals("freestyle")) continue;
						if (r.getCompRoundNum() != null) continue;
						if (currentFreestyleLowRoundStartTime != null && r.getStartTime() >= currentFreestyleLowRoundStartTime) continue;
						currentFreestyleLowRoundStartTime = r.getStartTime();
					}
				}
				
				// Counts the rounds of every kind that are still unnumbered after this pass.
				int unnumbered = 0;
				for (FlightLine fl : Main.flightlines.getList()){
					for (Round r : fl.getRounds()){
						if (
									r.getImacType().toLowerCase().equals("freestyle") 
								|| 
									r.getImacClass().toLowerCase().equals("freestyle")
								) {
							// Any freestyle round whose start time equals the earliest unnumbered
							// one gets the next freestyle number.
							if (Objects.equals(r.getStartTime(),currentFreestyleLowRoundStartTime)) {
								appendLogView("Freestyle round " + r.getRoundNum() +
									" on flightline " + fl.getFlightLineId() + " is known in the comp as round " + 
									nextFreestyleRound, "info");
								r.setCompRoundNum(nextFreestyleRound++);
							}
						}
						
						if (r.getCompRoundNum() == null) unnumbered++;
					}
				}
				// The loop stops when every round has a number or when a pass numbered nothing.
				// Starting lastUnnumbered at -1 means the first pass can never look like a pass
				// without progress.
				allRoundsNumbered = (unnumbered == 0 || unnumbered == lastUnnumbered);
				lastUnnumbered = unnumbered;
				if (unnumbered > 0 && allRoundsNumbered) appendLogView(unnumbered + " rounds have a class or type that cannot be numbered; they are not imported.", "warning");
			}
			
			// transpose FlightLine data into score.core objects
			FlightCollection fc = new FlightCollection();
			// From here sb collects import errors; a non-empty builder at the end means some
			// sheets were not imported.
			sb = new StringBuilder();
			for (FlightLine fl : Main.flightlines.getList()){
				
				for (Round r : fl.getRounds()){
					
					for (sputnik.flightline.core.Flight f : r.getFlights()){
						
						// Each sheet, which is one judge's scores for one pilot's flight, becomes
						// one score.core.Flight carrying the flightline, judge,
						// missing-pilot-panel flag, pilot, comp round number and sequence number.
						for (Sheet s : f.getSheets()){
							try {
								score.core.Flight newFlight = new score.core.Flight();
								newFlight.setComment(s.getComment());
								newFlight.setFlightLine(fl.getFlightLineId());
								newFlight.setJudgeNumber(s.getJudgeNum());
								newFlight.setMissingPilotPanel(s.getMppFlag());
								// A sheet without a pilot throws NullPointerException here, which
								// the first catch below reports for that sheet.
								newFlight.setPilotId(s.getPilot().getPrimaryId().toString());
								newFlight.setRoundNumber(r.getCompRoundNum());
								newFlight.setSequenceNumber(f.getSequenceNum());
								
								switch (r.getImacType().toLowerCase()){
									case "known":
										newFlight.setType(Types.KNOWN);
										break;
									case "unknown":
										newFlight.setType(Types.UNKNOWN);
										break;
									case "freestyle":
										newFlight.setType(Types.FREESTYLE);
										// Freestyle flights get a fixed duration of "4:00".
										newFlight.setDuration("4:00");
										break;
								}
								for (Score flightScore : s.getScores()){
									// A score with neither a value nor a delta is skipped, which
									// leaves that figure unset on the flight.
									if (flightScore.getScore() == null && flightScore.getScoredelta() == null) continue;
									// Figure numbers on the sheet start at 1 and flight figure
									// indexes start at 0, so figure 1 goes to index 0.
									int figNum = flightScore.getFigureNum() - 1;
									
									if (newFlight.getSequence() == null){
										logger.error("The sequence is not defined for this flight.");
										// A general Exception is caught by the second catch below,
										// so the sheet is not added and its message goes into the
										// error report.
										throw new Exception("There is no sequence definition for this flight.");
									}
									
									// Figures that the flight's sequence does not define are
									// skipped and written only to the system log.
									if (!newFlight.getSequence().getFigureIsDefined(figNum)){
										logger.error("Trying to import a figure that is not defined in the sequence.");
										continue;
									}
										
									// A delta takes precedence over the original score. A deleted
									// delta leaves the figure out, and any other delta replaces
									// the score and the break flag and marks the comment as
									// adjusted.
									if (flightScore.getScoredelta() != null){
										if (flightScore.getScoredelta().getDeleted()){
											// drop the scores that this delta deletes
											//
											if (newFlight.getType().equals(Types.FREESTYLE)){
												appendLogView("Score: Type: " + newFlight.getType() + " Round: " +
														newFlight.getRoundNumber() + " Pilot: " + Main.pilots.search(newFlight.getPilotPrimaryId()).getName() +
														" Judge: " + newFlight.getJudgeNumber() + " Sequence: " + newFlight.getSequenceNumber() +
														" Figure: " + (figNum + 1) + " was deleted (adjustment).   Not adding.", "debug");
											} else {
												appendLogView("Score: Class: " + newFlight.getDivision().toLongString() + " Type: " + newFlight.getType() + " Round: " +
														newFlight.getRoundNumber() + " Pilot: " + Main.pilots.search(newFlight.getPilotPrimaryId()).getName() +
														" Judge: " + newFlight.getJudgeNumber() + " Sequence: " + newFlight.getSequenceNumber() +
														" Figure: " + (figNum + 1) + " was deleted (adjustment).   Not adding.", "debug");
											}
										} else {
											// update the score with the delta
											//
											newFlight.setBoxFlag(figNum, false);
											// The delta carries its own break flag, which replaces
											// the one on the original score.
											newFlight.setBreakFlag(figNum, flightScore.getScoredelta().getBreakFlag());
											newFlight.setScore(figNum, flightScore.getScoredelta().getScore().toString());
											if (flightScore.getScoredelta().getComment() == null){
												newFlight.setComment(figNum, "Adjusted score.", flightScore.getScoreTime());
											} else {
												newFlight.setComment(figNum, flightScore.getScoredelta().getComment() + " (Adjusted score)", flightScore.getScoreTime());
											}
										}
									} else {
										// Use the original score entered
										//
										newFlight.setBoxFlag(figNum, false);
										// With no delta, the judge's original score, break flag
										// and comment are used as entered.
										newFlight.setBreakFlag(figNum, flightScore.getBreakFlag());
										newFlight.setComment(figNum, flightScore.getComment(), flightScore.getScoreTime());
										newFlight.setScore(figNum, flightScore.getScore().toString());
									}
								}
								// The flight is added even when some of its figures were skipped
								// above.
								fc.add(newFlight);
								if (newFlight.getType().equals(Types.FREESTYLE)){
									appendLogView("Adding Freestyle Flight: Round: " + newFlight.getRoundNumber() + " Judge: " + newFlight.getJudgeNumber() + " Pilot: " + Main.pilots.search(newFlight.getPilotPrimaryId()).getName(), "info");
								} else {
									appendLogView("Adding IMAC Flight: Class: " + newFlight.getDivision().toLongString() + " Type: " + newFlight.getType().toLongString() + " Round: " + newFlight.getRoundNumber() + " Judge: " + newFlight.getJudgeNumber() + " Sequence: " + newFlight.getSequenceNumber() + " Pilot: " + Main.pilots.search(newFlight.getPilotPrimaryId()).getName(), "info");
								}
							} catch (NullPointerException e) {
								// The heading is written once, before the first error. Only a
								// sheet with no pilot gets its own line; other null pointer
								// failures add the heading and nothing more.
								if (sb.length() == 0) sb.append("\nThere have been errors during the import.  Some data could not be saved:\n");
								if (s.getPilot() == null) {
									sb.append("Invalid pilot (does not exist or wrong class) for sheet: " + s.getSheetId() + " (class: " + r.getImacClass() + " type: " + r.getImacType() + " round: " + r.getRoundNum() + ")");
									appendLogView("There was an error importing sheet " + s.getSheetId() + "The pilot does not exist or is wrong for this round.", "warning");
								}
							} catch (Exception e){
								sb.append("There have been errors during the import: " + e.getMessage() + "\n");
							} 
						}
					}
				}
			}
			
			// Errors are reported after all sheets are processed, so one bad sheet does not stop
			// the others from importing.
			if (sb.length() > 0){
				appendLogView(sb.toString(), "warning");
				appendLogView("\nSome flight data is missing!", "info");
			}
	
			fc.setDirtyRecursively(true);
			
			// The previous flights are discarded and the imported set takes their place. The
			// flightline data is then removed, so importing again needs a new Get Data.
			Main.flights.deleteAllFlights(); // get rid of the old data set
			Main.flights = fc; // set the main data to the new one
			Main.flightlines.removeAll(); // get rid of the flightline data
			
			String mergeMode = "O";
			switch (mergeMode.toLowerCase()){
				case "o":
				case "f":
				case "s":
				default:
					break;
			}
			MainWindow.singleton.setCursor(defaultCursor);
		}

		/**
		 * Checks every downloaded competition and aborts if any non-freestyle one fails, then
		 * builds new pilot, sequence and flight collections and publishes them on Main. If any
		 * step throws, the previous collections are restored, and in both cases everything is
		 * saved.
		 */
		public void importDataNotauScore(){
			MainWindow.singleton.setCursor(waitCursor);
			
			clearLogView();
			
			// check the data integrity
			/*-----------------------------------------------------------------------*/
			boolean dataIntegrityOK = !compList.isEmpty(); // no competition fetched yet: nothing to import
			appendLogView("Checking the competitions integrity", "info");
			// Freestyle competitions, found by isFreestyle, skip the division, pilot, flight and
			// programme checks. A failing non-freestyle competition blocks the whole import, not
			// only itself.
			for (Competition comp : compList){
				Divisions d = null;
				Types t = null;
				boolean compIntegrityOk = true;
				if (isFreestyle(comp)){
					appendLogView("  Comp: " + comp.getCmpId() + " is a freestyle competition.", "info");
				} else {
					d = getDivisionForComp(comp);
					if (d == null){
						appendLogView("  Comp: " + comp.getCmpId() + "(" + comp.getCmpLibelle() + " - " + comp.getLibelle() + ") is an unknown type and class.", "warn");
						compIntegrityOk = false;
					} else {
						appendLogView("  Comp: " + comp.getCmpId() + " is an IMAC competition for the " + comp.getCmpImacClass() + " class.", "info");
					}
					if (!comp.hasValidPilots()) {
						appendLogView("  Comp: " + comp.getCmpId() + " (" + comp.getCmpLibelle() + " - " + comp.getLibelle() + ") does not have any pilots.", "info");
						compIntegrityOk = false;
					}
					if (!comp.hasValidFlights()) {
						appendLogView("  Comp: " + comp.getCmpId() + " (" + comp.getCmpLibelle() + " - " + comp.getLibelle() + ") does not have any flights.", "info");
						compIntegrityOk = false;
					}
					if (!comp.hasValidProgrammes()) {
						appendLogView("  Comp: " + comp.getCmpId() + " (" + comp.getCmpLibelle() + " - " + comp.getLibelle() + ") does not have any programmes.", "info");
						compIntegrityOk = false;
					}
				}
				if (!compIntegrityOk){
					dataIntegrityOK = false;
					appendLogView("  This competition cannot be imported.", "warn");
				}
			}
			// The cursor is reset here because this early return happens before the try below; the
			// caller's finally would also reset it.
			if (!dataIntegrityOK){
				appendLogView("Import is aborted.", "warn");
				MainWindow.singleton.setCursor(defaultCursor);
				return;
			}
			
			// Freestyle competitions are held back so that pilots from class competitions are
			// added first; the freestyle pass then skips pilots already present.
			ArrayList<Competition> freeStyleCompList = new ArrayList<Competition>();
			
			// if we fail at any point, then roll back to where we started
			boolean rollback = false;

			// Import the data
			/*-----------------------------------------------------------------------*/
			PilotCollection newPilots = new PilotCollection();
			SequenceCollection newSequences = new SequenceCollection();
			FlightCollection newFlights = new FlightCollection();
			// The current collections are kept for rollback, and the new data is built in separate
			// collections.
			PilotCollection backupPilots = Main.pilots;
			SequenceCollection backupSequences = Main.sequences;
			FlightCollection backupFlights = Main.flights;
			try {
				// add the pilots and make a list for freestyle comps
				for (Competition comp : emptyIfNull(compList)){
					// This uses comp.isFreestyle rather than the view's isFreestyle; the check
					// above may already have cached the flag on the competition through
					// setFreestyle.
					if (comp.isFreestyle()){
						freeStyleCompList.add(comp);						
					} else {
						addNotauScorePilotsToCollection(comp, newPilots);
						addNotauScoreProgrammesToCollection(comp, newSequences);
					}
				}
				 
				// add freestyle pilots too (and sequences)
				for (Competition comp : emptyIfNull(freeStyleCompList)){
					addNotauScorePilotsToCollection(comp, newPilots);
					addNotauScoreProgrammesToCollection(comp, newSequences);
				}
				// Sequences and pilots are published before the flights are built. If building the
				// flights throws, the rollback restores all three collections.
				Main.sequences = newSequences;
				Main.pilots = newPilots;
				
				// add the flights and their data
				for (Competition comp : emptyIfNull(compList)){
					addNotauScoreFlightsToCollection(comp, newFlights);
				}
				Main.flights = newFlights;
				// Listeners are notified only after every collection was replaced successfully.
				Main.pilotRecordChangeNotifier.notifyListeners();
				Main.sequenceRecordChangeNotifier.notifyListeners();
				Main.flightRecordChangeNotifier.notifyListeners();
			} catch (Exception e){
				rollback = true;
				Throwable cause = ScoreLoggerFactory.getCause(e);
				appendLogView("Could not add data: " + cause.toString(), "error");
			} finally {
				if (rollback) {
					Main.pilots = backupPilots; // set the main data back to where we started
					Main.sequences = backupSequences; // set the main data back to where we started
					Main.flights = backupFlights; // set the main data back to where we started
				}
				// saveAll runs after a successful import and after a rollback alike.
				Main.saveAll();
			}
		}
		
		/**
		 * Calls the form for the given interface type.
		 */
		@Override
		public void actionPerformed(ActionEvent event){
			MainWindow.singleton.setCursor(waitCursor);		
			try {
				String connType = connPanel.getConnectionTypeAsString();
				
				switch (connType.toUpperCase()){
					case "FLIGHTLINE":
						importDataFlightLine();
						break;
						
					case "NOTAUSCORE":
						importDataNotauScore();
						break;
						
					default:
						throw new IllegalArgumentException("Unknown connection type.");
				}
			} catch (Exception e){
				Throwable cause = ScoreLoggerFactory.getCause(e);
				appendLogView("Could not add data: " + cause.toString(), "error");
			} finally {
				MainWindow.singleton.setCursor(defaultCursor);
			}
		}
		
	} // end class Import Scores button Handler
	

	/**
	 * Handles the "Delete Sequences" button for each interface type.
	 */
	private class ClearSequencesButtonHandler implements ActionListener {
		/**
		 * Lists the flightline's rounds first and deletes its sequences only when no rounds exist
		 * and the user confirms. The DELETE request reuses the same operation object that fetched
		 * the rounds.
		 */
		public void clearSequencesFlightLine(){
			MainWindow.singleton.setCursor(waitCursor);
			try {
				FlightLineOperation op;
				RemoteConnection peer = Main.connections.getCurrentRecord();
				if (peer == null){
					setLogView("Could not find the flightline details.", "error");
					return;
				}
				setLogView("Getting data from flightline: " + peer.getName(), "info");
				
				//A check to see if the flightline has any rounds - sequences are
				//  not deleted while rounds are still defined
				op = new FlightLineOperation();
				op.setPeer(peer);
				ArrayList<Round> rounds = op.getRoundList();
				if (!confirmOkToProceed(rounds)) return;
				
				setLogView("Deleting sequences from flightline: " + peer.getName(), "info");
				int response = JOptionPane.showConfirmDialog(MainWindow.singleton, "Permanently delete the sequences on flightline " + peer.getName() + " ?", "Confirm Delete", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
				if (response != JOptionPane.YES_OPTION) return;
				ObjectMapper mapper = new ObjectMapper();
				mapper.setPropertyNamingStrategy(PropertyNamingStrategy.LOWER_CAMEL_CASE);
				op.setOp("/sequences");
				op.processRequest("DELETE");
				
				StringResponse r = mapper.readValue(op.getHttpResponse(), StringResponse.class);
				clearLogView();
				if ("success".equals(r.getResult())){
					appendLogView("Sequences are deleted.", "info");
				} else {
					appendLogView("Could not delete the sequences:" + r.getMessage(), "error");
				}
				for (String s : r.getVerboseMsgs()){
					appendLogView("    " + s, "error");
				}
			} catch (Exception e){
				String emsg = e.getMessage() != null ? e.getMessage() : e.toString();
				setLogView("Could not delete the sequences: " + emsg, "info");
			} finally {
				MainWindow.singleton.setCursor(defaultCursor);
			}
		}
		
		/**
		 * Calls the form for the given interface type.
		 */
		@Override
		public void actionPerformed(ActionEvent event){
			MainWindow.singleton.setCursor(waitCursor);		
			try {
				String connType = connPanel.getConnectionTypeAsString();
				
				switch (connType.toUpperCase()){
					case "FLIGHTLINE":
						clearSequencesFlightLine();
						break;
						
					case "NOTAUSCORE":
						logger.error("Clear sequences action not implemented for NotauScore.");
						break;
						
					default:
						throw new IllegalArgumentException("Unknown connection type.");
				}
			} catch (Exception e){
				Throwable cause = ScoreLoggerFactory.getCause(e);
				setLogView("Could not contact remote: " + cause.toString(), "error");
			} finally {
				MainWindow.singleton.setCursor(defaultCursor);
			}
		}
		
		/**
		 * A null or empty list allows the delete. Any rounds block it with an error dialog; for
		 * example, 3 rounds gives "There are 3 rounds defined already."
		 */
		private boolean confirmOkToProceed(ArrayList<Round> rounds){
			if (rounds == null || rounds.size() == 0) return true; // this is OK

			StringBuilder sb = new StringBuilder();
			sb.append("There are " + rounds.size() + " rounds defined already.  Please delete the rounds and their data before proceeding.");						
			JOptionPane.showMessageDialog(MainWindow.singleton, sb.toString(), "Cannot Delete", JOptionPane.ERROR_MESSAGE);
			return false;
		}
		
	} // end class Delete Sequences button Handler
	

	/**
	 * Handles the "Reset Comp" button for each interface type.
	 */
	private class ResetCompButtonHandler implements ActionListener {
		/**
		 * After the user confirms in a dialog, sends DELETE /competition to the selected
		 * flightline and logs the result and any verbose messages. Only a YES answer continues;
		 * closing the dialog or answering NO returns without a request.
		 */
		public void resetCompFlightLine(){
			MainWindow.singleton.setCursor(waitCursor);
			try {
				RemoteConnection peer = Main.connections.getCurrentRecord();
				if (peer == null){
					setLogView("No flightline selected.", "info");
					return;
				}
				int response = JOptionPane.showConfirmDialog(MainWindow.singleton, 
						"WARNING: This operation cannot be undone!" +
						"\n\n" +
						"This operation will clear all round data and sequences.  Only flightline login accounts will remain" +
						"\n\nClear all data on flightline " + peer.getName() + "?", "Confirm Delete", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
				if (response != JOptionPane.YES_OPTION) return;
				ObjectMapper mapper = new ObjectMapper();
				mapper.setPropertyNamingStrategy(PropertyNamingStrategy.LOWER_CAMEL_CASE);
				StringBuilder sb = new StringBuilder(peer.getUrl());
				peer.setUrl(sb.toString());
				FlightLineOperation op;
				op = new FlightLineOperation();
				op.setPeer(peer);
				op.setOp("/competition");
				op.processRequest("DELETE");
				
				StringResponse r = mapper.readValue(op.getHttpResponse(), StringResponse.class);
				if ("success".equals(r.getResult())){
					appendLogView("Competition is reset.", "info");
				} else {
					appendLogView("Could not reset the competition:" + r.getMessage(), "error");
				}
				for (String s : r.getVerboseMsgs()){
					appendLogView("    " + s, "error");
				}
			} catch (Exception e){
				String emsg = e.getMessage() != null ? e.getMessage() : e.toString();
				setLogView("Could not reset the competition: " + emsg, "error");
			} finally {
				MainWindow.singleton.setCursor(defaultCursor);
			}
		}
		
		/**
		 * Calls the form for the given interface type.
		 */
		@Override
		public void actionPerformed(ActionEvent event){
			MainWindow.singleton.setCursor(waitCursor);		
			try {
				String connType = connPanel.getConnectionTypeAsString();
				
				switch (connType.toUpperCase()){
					case "FLIGHTLINE":
						resetCompFlightLine();
						break;
						
					case "NOTAUSCORE":
						logger.error("Reset competition action not implemented for NotauScore.");
						break;
						
					default:
						throw new IllegalArgumentException("Unknown connection type.");
				}
			} catch (Exception e){
				Throwable cause = ScoreLoggerFactory.getCause(e);
				setLogView("Could not contact remote: " + cause.toString(), "error");
			} finally {
				MainWindow.singleton.setCursor(defaultCursor);
			}
		}
		
	} // end class Reset Comp button Handler
	
	
	/**
	 * Handles the "Clear Results" button for each interface type.
	 */
	private class ClearResultsButtonHandler implements ActionListener {
		/**
		 * After the user confirms, sends DELETE /results to the selected flightline and logs the
		 * server's result and verbose messages.
		 */
		public void clearResultsFlightLine(){
			MainWindow.singleton.setCursor(waitCursor);
			try {
				RemoteConnection peer = Main.connections.getCurrentRecord();
				if (peer == null){
					setLogView("No flightline selected.", "info");
					return;
				}
				int response = JOptionPane.showConfirmDialog(MainWindow.singleton, 
						"WARNING: This operation cannot be undone!" +
						"\n\n" +
						"Clear all results on flightline " + peer.getName() + "?", "Confirm Delete", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
				if (response != JOptionPane.YES_OPTION) return;
				ObjectMapper mapper = new ObjectMapper();
				mapper.setPropertyNamingStrategy(PropertyNamingStrategy.LOWER_CAMEL_CASE);
				StringBuilder sb = new StringBuilder(peer.getUrl());
				peer.setUrl(sb.toString());
				FlightLineOperation op;
				op = new FlightLineOperation();
				op.setPeer(peer);
				op.setOp("/results");
				op.processRequest("DELETE");
				
				StringResponse r = mapper.readValue(op.getHttpResponse(), StringResponse.class);
				if ("success".equals(r.getResult())){
					appendLogView("Results are deleted.", "info");
				} else {
					appendLogView("Could not clear the results:" + r.getMessage(), "error");
				}
				for (String s : r.getVerboseMsgs()){
					appendLogView("    " + s, "error");
				}
			} catch (Exception e){
				String emsg = e.getMessage() != null ? e.getMessage() : e.toString();
				setLogView("Could not clear the results: " + emsg, "error");
			} finally {
				MainWindow.singleton.setCursor(defaultCursor);
			}
		}
		
		/**
		 * Calls the form for the given interface type.
		 */
		@Override
		public void actionPerformed(ActionEvent event){
			MainWindow.singleton.setCursor(waitCursor);		
			try {
				String connType = connPanel.getConnectionTypeAsString();
				
				switch (connType.toUpperCase()){
					case "FLIGHTLINE":
						clearResultsFlightLine();
						break;
						
					case "NOTAUSCORE":
						logger.error("Clear results action not implemented for NotauScore.");
						break;
						
					default:
						throw new IllegalArgumentException("Unknown connection type.");
				}
			} catch (Exception e){
				Throwable cause = ScoreLoggerFactory.getCause(e);
				setLogView("Could not contact remote: " + cause.toString(), "error");
			} finally {
				MainWindow.singleton.setCursor(defaultCursor);
			}
		}
		
	} // end class Clear Results button Handler	
	
	/**
	 * Handles the "Delete Pilots" button for each interface type.
	 */
	private class ClearPilotsButtonHandler implements ActionListener {
		/**
		 * Sends DELETE /pilots to the selected flightline and logs the result from a
		 * DeletePilotsResponse, with verbose messages at error level.
		 */
		public void clearPilotsFlightLine(){
			MainWindow.singleton.setCursor(waitCursor);
			try {
				RemoteConnection peer = Main.connections.getCurrentRecord();
				if (peer == null){
					setLogView("Could not find the flightline details.", "warning");
					return;
				}
				setLogView("Getting data from flightline: " + peer.getName(), "info");
				
				ObjectMapper mapper = new ObjectMapper();
				mapper.setPropertyNamingStrategy(PropertyNamingStrategy.LOWER_CAMEL_CASE);
				StringBuilder sb = new StringBuilder(peer.getUrl());
				peer.setUrl(sb.toString());
				FlightLineOperation op;
				op = new FlightLineOperation();
				op.setPeer(peer);
				op.setOp("/pilots");
				op.processRequest("DELETE");
	
				DeletePilotsResponse r = mapper.readValue(op.getHttpResponse(), DeletePilotsResponse.class);
				if ("success".equals(r.getResult())){
					appendLogView("Pilots are deleted.", "info");
				} else {
					appendLogView("Could not delete the pilots:" + r.getMessage(), "error");
				}
				for (String s : r.getVerboseMsgs()){
					appendLogView("    " + s, "error");
				}
			} catch (Exception e){
				String emsg = e.getMessage() != null ? e.getMessage() : e.toString();
				setLogView("Could not delete the pilots: " + emsg, "error");
			} finally {
				MainWindow.singleton.setCursor(defaultCursor);
			}
		}
		
		/**
		 * Calls the form for the given interface type.
		 */
		@Override
		public void actionPerformed(ActionEvent event){
			MainWindow.singleton.setCursor(waitCursor);		
			try {
				String connType = connPanel.getConnectionTypeAsString();
				
				switch (connType.toUpperCase()){
					case "FLIGHTLINE":
						clearPilotsFlightLine();
						break;
						
					case "NOTAUSCORE":
						logger.error("Clear pilots action not implemented for NotauScore.");
						break;
						
					default:
						throw new IllegalArgumentException("Unknown connection type.");
				}
			} catch (Exception e){
				Throwable cause = ScoreLoggerFactory.getCause(e);
				setLogView("Could not contact remote: " + cause.toString(), "error");
			} finally {
				MainWindow.singleton.setCursor(defaultCursor);
			}
		}
		
	} // end class Clear Pilots button Handler	
	
	
	/**
	 * Handles the "Put Sequences" button for each interface type.
	 */
	private class PutSequencesButtonHandler implements ActionListener {
	
		/**
		 * Converts each sequence in Main.sequences into a flightline sequence with its figures and
		 * sends the list as JSON to /sequences. A sequence that throws NumberFormatException
		 * during conversion replaces the log with an error and is left out, and the others are
		 * still sent.
		 */
		public void putSequencesFlightLine(){
			MainWindow.singleton.setCursor(waitCursor);
			List<sputnik.flightline.core.Sequence> scheds = new ArrayList<sputnik.flightline.core.Sequence>();
			
			boolean bailOut = false;
			for (int i = 0; i < Main.sequences.size(); i++){
				Sequence sequence = Main.sequences.get(i);
			}
			if (bailOut) return;
			
			for (int i = 0; i < Main.sequences.size(); i++){
				Sequence s = Main.sequences.get(i);
				try {
					sputnik.flightline.core.Sequence fls = 
							new sputnik.flightline.core.Sequence();
					fls.setDescription(s.getDescription());
					fls.setImacClass(s.getDivision().toLongString());
					fls.setImacType(s.getType().toLongString());
					fls.setSchedId(s.getShortDescription());
					List<sputnik.flightline.core.Figure> figs = new ArrayList<sputnik.flightline.core.Figure>();
					// Every index from the lowest to the highest defined figure is sent, and the
					// scoring rule travels as its enum ordinal.
					for (int j = s.getMinDefinedIndex(); j <= s.getMaxDefinedIndex(); j++){
						sputnik.flightline.core.Figure fig = 
								new sputnik.flightline.core.Figure(s.getFigureNumber(j),
								s.getShortDescription(),
								s.getFigureDescription(j),
								s.getFigureShortDescription(j),
								s.getFigureSpokenDescription(j),
								s.getKFactor(j),
								s.getScoringRule(j).ordinal());
						figs.add(fig);
					}
					fls.setFigures(figs);
					scheds.add(fls);
				} catch (NumberFormatException e){
					String emsg = e.getMessage() != null ? e.getMessage() : e.toString();
					setLogView("Could not serialise the sequences: " + emsg, "error");
				}
			}
			
			try {
				ObjectMapper mapper = new ObjectMapper();
				mapper.setPropertyNamingStrategy(PropertyNamingStrategy.LOWER_CAMEL_CASE);
				String jsonInString = mapper
						  .writerWithDefaultPrettyPrinter()
						  .writeValueAsString(scheds);
				
				RemoteConnection peer = Main.connections.getCurrentRecord();
				if (peer == null){
					setLogView("Could not find the flightline details.", "warning");
					return;
				}
				setLogView("Getting data from flightline: " + peer.getName(), "info");
				StringBuilder sb = new StringBuilder(peer.getUrl());
				peer.setUrl(sb.toString());
				FlightLineOperation op;
				op = new FlightLineOperation();
				op.setPeer(peer);
				op.setOp("/sequences");
				op.setData(jsonInString);
				op.processRequest();
				
				UploadSequencesResponse r = mapper.readValue(op.getHttpResponse(), UploadSequencesResponse.class);
				if ("success".equals(r.getResult())){
					appendLogView("Sequences are uploaded.", "info");
				} else {
					appendLogView("Could not upload the sequences:" + r.getMessage(), "error");
				}
				for (String s : r.getVerboseMsgs()){
					appendLogView("    " + s, "error");
				}
			} catch (Exception e){
				String emsg = e.getMessage() != null ? e.getMessage() : e.toString();
				setLogView("Could not upload the sequences: " + emsg, "info");
			} finally {
				MainWindow.singleton.setCursor(defaultCursor);
			}
		}
		
		/**
		 * Calls the form for the given interface type.
		 */
		@Override
		public void actionPerformed(ActionEvent event){
			MainWindow.singleton.setCursor(waitCursor);		
			try {
				String connType = connPanel.getConnectionTypeAsString();
				
				switch (connType.toUpperCase()){
					case "FLIGHTLINE":
						putSequencesFlightLine();
						break;
						
					case "NOTAUSCORE":
						logger.error("Put sequences action not implemented for NotauScore.");
						break;
						
					default:
						throw new IllegalArgumentException("Unknown connection type.");
				}
			} catch (Exception e){
				Throwable cause = ScoreLoggerFactory.getCause(e);
				setLogView("Could not contact remote: " + cause.toString(), "error");
			} finally {
				MainWindow.singleton.setCursor(defaultCursor);
			}
		}
		
	} // end class put sequences button Handler
	

	/**
	 * Object that holds lists of sequence properties to use for sequence comparing.
	 *
	 */
	protected class SequenceChecks {
		private Types type;
		private Divisions division;
		private Integer minRound;
		/**
		 * minRound and maxRound follow roundNums only through addRoundNumIfNotExists; the setters
		 * can change them on their own.
		 */
		private Integer maxRound;
		private Boolean existsInComp;
		/**
		 * Holds the distinct round numbers in ascending order while they are added through
		 * addRoundNumIfNotExists.
		 */
		private ArrayList<Integer> roundNums = new ArrayList<>();
		
		public SequenceChecks (){
		}
		
		public SequenceChecks(Types type){
			this();
			this.type = type;
		}

		public SequenceChecks(Types type, Divisions div){
			this(type);
			this.division = div;
		}
		
		/**
		 * Starts the round list with the given number, which also sets minRound and maxRound to
		 * it.
		 */
		public SequenceChecks(Types type, Divisions div, Integer roundNumber){
			this(type, div);
			this.addRoundNumIfNotExists(roundNumber);
		}
		
		public Types getType() {
			return type;
		}
		public void setType(Types type) {
			this.type = type;
		}
		public Divisions getDivision() {
			return division;
		}
		public void setDivision(Divisions division) {
			this.division = division;
		}
		public Integer getMinRound() {
			return minRound;
		}
		public void setMinRound(Integer minRound) {
			this.minRound = minRound;
		}
		public Integer getMaxRound() {
			return maxRound;
		}
		public void setMaxRound(Integer maxRound) {
			this.maxRound = maxRound;
		}
		public Boolean getExistsInComp() {
			return existsInComp;
		}
		public void setExistsInComp(Boolean existsInComp) {
			this.existsInComp = existsInComp;
		}
		public ArrayList<Integer> getRoundNums() {
			return roundNums;
		}
		public void setRoundNums(ArrayList<Integer> roundNums) {
			this.roundNums = roundNums;
		}

		/**
		 * The key is the upper-cased type name and "_", then for non-freestyle types the
		 * upper-cased division name and "_". A null type gives "UNKNOWNTYPE__", and a null
		 * division adds "UNKNOWNCLASS__"; a freestyle key has only the type part.
		 */
		public String generateKey(){
			StringBuilder sb = new StringBuilder();
			sb.append((type == null ? "UNKNOWNTYPE_": type.toLongString().toUpperCase())).append("_");
			if (!Types.FREESTYLE.equals(type)){
				sb.append((division == null ? "UNKNOWNCLASS_": division.toLongString().toUpperCase())).append("_");
			}
			return sb.toString();
		}

		/**
		 * Duplicates are ignored and the list is re-sorted each time; for example, adding 3, 1 and
		 * 3 gives [1, 3] with min 1 and max 3.
		 */
		public void addRoundNumIfNotExists(Integer n){
			if (!roundNums.contains(n)) roundNums.add(n);
			Collections.sort(roundNums);
			minRound = Collections.min(roundNums);
			maxRound = Collections.max(roundNums);
		}
	}
	
	/**
	 * Object that holds lists of properties that will identify if a a flight is already in the scoring system
	 *
	 */
	protected class FlightChecks {
		/**
		 * The skip-list sets keep judge positions and pilot ids sorted and drop duplicates.
		 */
		public ConcurrentSkipListSet<Integer> pilotIds = new ConcurrentSkipListSet<>();
		public ConcurrentSkipListSet<Integer> judgeNumbers = new ConcurrentSkipListSet<>();
		
		public FlightChecks() {
		}
	}
	
	/**
	 * Returns the IMAC class competition type, derived from the competition title.
	 * 
	 * @param c the {@link Competition} to check.
	 * @return the IMAC {@link Divisions}
	 */
	private Divisions getDivisionForComp(Competition c){
		
		// A class string already set on the competition wins; otherwise it is derived from the
		// libelle and written back, so later calls return at once.
		if (c.getCmpImacClass() != null){
			// Someone has done this for us already
			return Divisions.fromString(c.getCmpImacClass());
		}
		
		// we need to look it up...
		//
		String typeLibelle = c.getLibelle();
		// The patterns match anywhere in the text, ignoring case, and each later match overrides
		// an earlier one; for example, "Sportsman / Unlimited" gives UNLIMITED.
		Divisions d = null;
		if (typeLibelle == null) { return null;}
		
		if( typeLibelle.matches("^.*[Bb][Aa][Ss][Ii][Cc].*$")){ d = Divisions.BASIC; }
		if( typeLibelle.matches("^.*[Ss][Pp][Oo][Rr][Tt][Ss][Mm][Aa][Nn].*$")){ d = Divisions.SPORTSMAN; }
		if( typeLibelle.matches("^.*[Ii][Nn][Tt][Ee][Rr][Mm][Ee][Dd][Ii][Aa][Tt][Ee].*$")){ d = Divisions.INTERMEDIATE; }
		if( typeLibelle.matches("^.*[Aa][Dd][Vv][Aa][Nn][Cc][Ee][Dd].*$")){ d = Divisions.ADVANCED; }
		if( typeLibelle.matches("^.*[Uu][Nn][Ll][Ii][Mm][Ii][Tt][Ee][Dd].*$")){ d = Divisions.UNLIMITED; }
		
		// When nothing matches, null is written back, so the next call searches the libelle again.
		c.setCmpImacClass(( d == null ? null : d.toLongString()));
		return d;
	}
	
	/**
	 * Returns the cached freestyle flag when set. Otherwise it searches the libelle for
	 * "freestyle" in any case, for example "IMAC FreeStyle", and caches the answer. A null libelle
	 * returns false without caching.
	 */
	private Boolean isFreestyle(Competition c){
		if (c.getFreestyle() != null){
			return c.getFreestyle();
		}
		
		// we need to look it up...
		//
		String typeLibelle = c.getLibelle();
		if (typeLibelle == null) { return false;}
		
		if (typeLibelle.matches("^.*[Ff][Rr][Ee][Ee][Ss][Tt][Yy][Ll][Ee].*$")){
			c.setFreestyle(true); 
			return true;
		}
		c.setFreestyle(false); 
		return false;
	}
	
	/**
	 * Checks if the competition supplied round numbers are unique.
	 * Currently always reports that they are not.
	 * 
	 * @param comp the {@link Competition}
	 * 
	 * @return false
	 */
	private Boolean checkCompSuppliedRoundNumberIntegrity(Competition comp, Types type){
		return false;
	}
	
	/**
	 * Gets the correct round number for the comp
	 */
	Integer getRoundNumberForFlight(Competition comp, Integer flightNum, Types type){
		// When the competition's numbers pass the check, the round is looked up by matching the
		// flight number to a flight's volNum and is null if none matches. Otherwise the flight
		// number itself becomes the round number.
		if (checkCompSuppliedRoundNumberIntegrity(comp, type)){
			for (Flight f : emptyIfNull(comp.getFlights())){
				if (flightNum.equals(f.getVolNum())) return f.getRoundn();
			}
			appendLogView("Could not find flight " + flightNum + " in competition.", "error");
			return null;
		}
		
		return flightNum; // the flight number is used as the round number
	}

	/**
	 * Adds NotauScore pilots from the competition to the supplied collection,
	 * and may be added to any collection.
	 * 
	 * @param comp The {@link Competition} from the NotauScore download.
	 * @param pilots to add to.
	 */
	private void addNotauScorePilotsToCollection(Competition comp, PilotCollection pilots){
		// Pilots are keyed by pilbanniere, which becomes the primary, secondary and comp ID of
		// each new record.
		if (comp == null) throw new IllegalArgumentException("Competition for import cannot be null");
		if (pilots == null) throw new IllegalArgumentException("Pilots collection for import cannot be null");
		for (Pilot p : emptyIfNull(comp.getPilots())){
			score.core.Pilot existingPilot = pilots.search(p.getPilbanniere().toString());
			// A pilot already in the collection is skipped only for freestyle competitions; for a
			// class competition the match is logged and the pilot is still added.
			if (existingPilot != null) {
				if (comp.isFreestyle()){
					// we can just skip it because freestyle is not class-specific
					appendLogView("Not addding " + p.getPilnom() + " " + p.getPilprenom() + " a second time for freestyle.", "info");
					continue;
				} else if (!existingPilot.getFirstDivision().equals(Divisions.fromString(comp.getCmpImacClass()))) {
					appendLogView("Pilot " + p.getPilnom() + " " + p.getPilprenom() + " already exists in another class!", "error");
				} else { 
					appendLogView("Pilot " + p.getPilnom() + " " + p.getPilprenom() + " has been seen before.", "debug");
				}
			}
		
			/*
			 * A new pilot record is added, even if the pilot was seen before
			 */
			existingPilot = new score.core.Pilot();
			existingPilot.setPrimaryId(p.getPilbanniere().toString());
			existingPilot.setSecondaryId(p.getPilbanniere().toString());
			existingPilot.setCompId(p.getPilbanniere().toString());
			existingPilot.setName(p.getPilnom() + " " + p.getPilprenom());
			existingPilot.setActive(true);
			if (comp.isFreestyle()){
				existingPilot.setDivision(Divisions.BASIC, true); // doesn't matter because freestyle is not class-specific
			} else {
				existingPilot.setDivision(Divisions.fromString(comp.getCmpImacClass()), true);
				appendLogView("Pilot: " + existingPilot.getPrimaryId() + " " + existingPilot.getName() + " is in class " + comp.getCmpImacClass(), "info");
			}
			existingPilot.setSpreadSpectrum(true); // assume that all pilots are on spread spectrum				
			pilots.add(existingPilot);
		}		
	}
	
	/**
	 * Adds NotauScore sequences from the competition to the supplied collection,
	 * and may be added to any collection.
	 * 
	 * @param comp The {@link Competition} from the NotauScore download.
	 * @param sequences to add to.
	 */
	private void addNotauScoreProgrammesToCollection(Competition comp, SequenceCollection sequences){
		// The first pass groups the competition's flights by programme id, collecting their
		// volNums as round numbers and checking that each programme exists. The second pass
		// creates a Sequence only for programmes that some flight uses.
		if (comp == null) throw new IllegalArgumentException("Competition for import cannot be null");
		if (sequences == null) throw new IllegalArgumentException("Sequences collection for import cannot be null");
		
		HashMap<Integer, SequenceChecks> sequenceChecks = new HashMap<>();
		SequenceChecks seqCheck = null;
		// first pass creates sequence checks from the defined sequences of flights
		for (Flight f : emptyIfNull(comp.getFlights())){
			Divisions seqDiv = null;
			Types seqType;
			
			if (comp.isFreestyle()) {
				seqType = Types.FREESTYLE;
				seqDiv = Divisions.BASIC; // Doesn't matter because freestyle is not class-specific
			} else {
				// A known flag of 1 means known; any other value means unknown.
				seqType = f.getKnown() == 1 ? Types.KNOWN : Types.UNKNOWN;
				seqDiv = getDivisionForComp(comp);
			}
			
			// For example, flights with volNum 1 and 3 that use programme 10 give it rounds [1,
			// 3], so the sequence covers rounds 1 to 3.
			seqCheck = sequenceChecks.get(f.getPrgId());
			if (seqCheck == null){
				seqCheck = new SequenceChecks( seqType, seqDiv, f.getVolNum());
				sequenceChecks.put(f.getPrgId(), seqCheck);
			} else {
				seqCheck.addRoundNumIfNotExists(f.getVolNum());
			}
			
			// now check to ensure that the sequence exists
			boolean found = false;
			// Each matching programme is stamped with the type of the flight that uses it; when
			// known and unknown flights share a programme, the last flight seen decides.
			for (Programme p : emptyIfNull(comp.getProgrammes())){
				if (p.getPrgId().equals(f.getPrgId())){
					found = true;
					p.setImacType(f.getKnown() == 1 ? Types.KNOWN.toLongString().toUpperCase() : Types.UNKNOWN.toLongString().toUpperCase());
				}
			}
			if (!found){
				// we could not find the sequence
				appendLogView("Sequence " + f.getPrgId() + " for this flight is not defined!", "error");
				// The exception leaves this method, and importDataNotauScore then rolls back every
				// collection.
				throw new IllegalStateException("Sequence " + f.getPrgId() + " for flight " + f.getVolId() + " is not defined!");
			}
		}
		Set set = sequenceChecks.entrySet();
		Iterator it = set.iterator();
		while (it.hasNext()){
			Map.Entry m = (Map.Entry)it.next();
			SequenceChecks sc = (SequenceChecks) m.getValue();
			appendLogView("Sequence " + m.getKey() + " rounds: " + sc.getRoundNums().toString(), "info");
		}
		
		// now create the objects
		for (Programme p : emptyIfNull(comp.getProgrammes())) {
			SequenceChecks sc = sequenceChecks.get(p.getPrgId());
			if (sc == null) continue; // if no-one is flying it, we won't save it
			
			Sequence newSeq = new Sequence();
			newSeq.setDescription(p.getPrgLibelle());
			newSeq.setShortDescription(p.getPrgShortName());
			newSeq.setLanguage(ProgrammeLanguages.fromString(p.getPrgLang()).toString());
			newSeq.setType(sc.getType());
			newSeq.setDivision(sc.getDivision());
			newSeq.setMaxRound(sc.getMaxRound());
			newSeq.setMinRound(sc.getMinRound());

			for (Figure fig : emptyIfNull(p.getFigures())) {
				// Figure positions start at 1, so position 1 goes to sequence index 0.
				int figIdx = fig.getFigPosition() - 1;
				newSeq.setFigureDescription(figIdx, fig.getFigDescription());
				newSeq.setFigureShortDescription(figIdx, fig.getFigShortDesc());
				newSeq.setKFactor(figIdx, fig.getFigComplexite());
				switch (fig.getFigOption()){
					case 0: // whole
						newSeq.setScoringRule(figIdx, FigureScoringRules.WHOLE);
						break;
					case 6: // tenths
						newSeq.setScoringRule(figIdx, FigureScoringRules.TENTHS);
						break;
					default: // halves
						newSeq.setScoringRule(figIdx, FigureScoringRules.HALF);
								
				}
			}
			sequences.add(newSeq);
		}
	}
	
	/**
	 * Adds flights to the {@link FlightCollection} for a competition.
	 */
	private void addNotauScoreFlightsToCollection(Competition comp, FlightCollection flights){
		// Groups the notes into flights keyed by pilot banniere, type, round, sequence and judge,
		// where each note fills one figure. Freestyle competitions override the known or unknown
		// type.
		if (comp == null) throw new IllegalArgumentException("Competition for import cannot be null");
		if (flights == null) throw new IllegalArgumentException("Flights collection for import cannot be null");
		
		for (Flight f : emptyIfNull(comp.getFlights())){
			
			Types flightType = (f.getKnown() == 1 ? Types.KNOWN : Types.UNKNOWN);
			if (comp.isFreestyle()) flightType = Types.FREESTYLE;
						
			FlightChecks fc = new FlightChecks();
			for (Note note : f.getNotes()){
				fc.judgeNumbers.add(note.getJugePos());
				fc.pilotIds.add(note.getPilId());
			}
			
			// The round number is the flight's volNum as received, and every flight here uses
			// sequence number 1.
			int roundNum = f.getVolNum();
			int seqNum = 1;
			for (Note n : f.getNotes()) {
				// Notes name the pilot by the internal pilot id, which is converted to the
				// banniere used as the pilot key; notes whose pilot is not in the competition are
				// skipped with an error.
				Pilot thePilot = comp.findPilotById(n.getPilId());
				if (thePilot == null){
					appendLogView("Could not determine pilots comp ID from pilot ID " + n.getPilId() + " does this pilot exist?", "error");
					continue;
				}
				Integer notePilotId = thePilot.getPilbanniere();
				Integer noteJudgeNum = n.getJugePos();
				Integer noteFigNum = n.getFigPosition() - 1;
				// A missing note counts as "NO", not observed.
				String figScore = (n.getNote() == null) ? "NO" : n.getNote();
				List<Integer> mppList = (List<Integer>) emptyIfNull(f.getMpps());
				
				
				score.core.Flight theFlight = flights.search(notePilotId.toString(), flightType, roundNum, seqNum, noteJudgeNum);
				
				if (theFlight == null){
					theFlight = new score.core.Flight();
					theFlight.setPilotId(notePilotId.toString());
					theFlight.setJudgeNumber(noteJudgeNum);
					theFlight.setType(flightType);
					theFlight.setRoundNumber(roundNum);
					theFlight.setSequenceNumber(seqNum);
					// "NO" stores a score of 0 with the not-observed flag, "BP" stores 0 with the
					// break flag, and any other text is stored as the score unchanged.
					switch (figScore){
						case "NO":
							appendLogView(flightType.toLongString() + " Round:" + roundNum + " Seq:"+ seqNum + " Fig:" + noteFigNum + " Judge:" + noteJudgeNum + " Pilot: " + thePilot.getPilFullName() + " - non-observed score.", "info");
							theFlight.setScore(noteFigNum, "0");
							theFlight.setNotObserved(noteFigNum, true);
							break;
						case "BP":
							appendLogView(flightType.toLongString() + " Round:" + roundNum + " Seq:"+ seqNum + " Fig:" + noteFigNum + " Judge:" + noteJudgeNum + " Pilot: " + thePilot.getPilFullName() + " - break penalty.", "info");
							theFlight.setScore(noteFigNum, "0");
							theFlight.setBreakFlag(noteFigNum, true);
							break;
						default:
							theFlight.setScore(noteFigNum, figScore);
							break;
					}
					// The missing-pilot-panel list holds internal pilot ids and is checked only
					// when the flight is created, that is, on its first note.
					if (mppList.contains(thePilot.getPilid())) theFlight.setMissingPilotPanel(true);
					flights.add(theFlight);
				} else {
					// A second note for a figure already set keeps the first score and only logs
					// an error.
					if (theFlight.getFigureIsExplicitlySet(noteFigNum)){
						appendLogView("The score for pilot " + thePilot.getPilFullName() + " in " + flightType.toLongString() + " flight, round " + roundNum + " sequence " + seqNum + " for judge " + noteJudgeNum.toString() + " is already set.  This should not happen.", "error");
					} else {
						switch (figScore){
							case "NO":
								appendLogView(flightType.toLongString() + " Round:" + roundNum + " Seq:"+ seqNum + " Fig:" + noteFigNum + " Judge:" + noteJudgeNum + " Pilot: " + thePilot.getPilFullName() + " - non-observed score.", "info");
								theFlight.setScore(noteFigNum, "0");
								theFlight.setNotObserved(noteFigNum, true);
								break;
							case "BP":
								appendLogView(flightType.toLongString() + " Round:" + roundNum + " Seq:"+ seqNum + " Fig:" + noteFigNum + " Judge:" + noteJudgeNum + " Pilot: " + thePilot.getPilFullName() + " - break penalty.", "info");
								theFlight.setScore(noteFigNum, "0");
								theFlight.setBreakFlag(noteFigNum, true);
								break;
							default:
								theFlight.setScore(noteFigNum, figScore);
								break;
						}
					}
				}
			}
		}
	}
	
	  /**
	   * A null iterable becomes an empty immutable list, so for-each loops over optional
	   * collections simply run zero times.
	   */
	  public static <T> Iterable<T> emptyIfNull(Iterable<T> iterable) {
	    return iterable == null ? Collections.<T>emptyList() : iterable;
	  }
	
}
