package score.view.flight;

import java.awt.Color;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JToggleButton;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.slf4j.Logger;

import score.Main;
import score.core.FieldChangeListener;
import score.core.Flight;
import score.core.FlightCollection;
import score.core.Pilot;
import score.core.RecordChangeListener;
import score.core.Sequence;
import score.enums.FigureScoringRules;
import score.enums.Types;
import score.io.FlightsReader;
import score.io.MergeMetrics;
import score.results.Criteria;
import score.results.SelectedFlightSet;
import score.ui.Gbc;
import score.ui.GblPanel;
import score.ui.InputField;
import score.ui.MainWindow;
import score.ui.RolloverSpinner;
import score.util.Popup;
import score.util.ScoreLoggerFactory;
import score.util.TextUtils;
import score.view.common._BaseView;
import score.view.pilot.PilotListAndSearchPanel;

/**
 * Display class for the Flight Scores tab, which shows all scores for a given
 * flight, and supports score adjustments, with optional comments at flight and
 * figure level, sequence break flagging, out-of-box penalty flagging,
 * not-observed figure flagging, pilot/panel missing flagging, setting all
 * scores of a flight to zero, and clearing of all scores for a flight. Table
 * dimensions are held in static fields, so only one instance should exist.
 */

@SuppressWarnings("serial")
public class FlightView extends _BaseView implements FieldChangeListener {

    // ============================ STATIC FIELDS ============================

    public static final String TITLE = "Enter Flight Scores";

    // =============================== FIELDS ================================

    private static final Logger logger = ScoreLoggerFactory.make();

    private static boolean DIAGNOSTIC = true;

    private static int SCORE_DATA_ROWS;

    private static final int MIN_DATA_ROWS = 2;
    private static final int MAX_DATA_ROWS = 20;

    private static int SCORE_DATA_COLS;
    private static final int MIN_DATA_COLS = 3;
    private static final int MAX_DATA_COLS = 10;

    // == Left Panel ==
    private PilotListAndSearchPanel pilotListAndSearchPanel = new PilotListAndSearchPanel();
    private JCheckBox autoCheckBox = new JCheckBox("Auto Decimal Point");
    private JCheckBox reverseCheckBox = new JCheckBox("Reverse Round Order");

    // == Type selection panel, just under banner ==

    private static final Color HIGHLIGHT = new Color(0xffff00);

    private JLabel knownQtyLabel = new JLabel(" ", JLabel.CENTER); // updated
                                                                   // for each
                                                                   // pilot
    private JLabel unknownQtyLabel = new JLabel(" ", JLabel.CENTER); // updated
                                                                     // for each
                                                                     // pilot
    private JLabel freestyleQtyLabel = new JLabel(" ", JLabel.CENTER); // updated
                                                                       // for
                                                                       // each
                                                                       // pilot
    private JToggleButton knownButton = new JToggleButton("Knowns", true);
    private JToggleButton unknownButton = new JToggleButton("Unknowns");
    private JToggleButton freestyleButton = new JToggleButton("Freestyle");
    private JLabel judgeLabel = new JLabel("Judge / Sheet: ");
    private RolloverSpinner judgeSpinner = new RolloverSpinner(1, Main.appPrefs.getMaxJudgesPerContest());
    private JLabel judgeRangeLabel = new JLabel(""); // updated for each pilot
                                                     // and type

    // == Placeholder shown when there is no flight data ==
    private GblPanel emptyCenterPanel;
    private JLabel noDataMsg = new JLabel("No data for selected Pilot / Type / Judge");

    // Data entry section of center; swapped with emptyCenterPanel if needed
    private GblPanel fullCenterPanel;
    private JLabel nameConfirmLabel = new JLabel("{Pilot Name}", JLabel.CENTER);
    private JLabel judgeConfirmationLabel = new JLabel("{Judge / Sheet x}", JLabel.CENTER);

    // == Scrolling buttons, plus the visible score columns ==
    private GblPanel scoreBar = buildBannerPanel("Scores", 12);
    private JButton leftButton = new JButton("<<");
    private JButton rightButton = new JButton(">>");
    private JLabel descColLabel = new JLabel("Description");
    private JLabel kFactorColLabel = new JLabel("      K      ", JLabel.CENTER);
    private JLabel[] scoreColLabels;
    private JLabel[] cursorLabel;
    private JLabel[] figureNumbers;
    private JLabel[] figureDescriptions;
    private JLabel[] kFactors;

    private JLabel timeOfFlightLabel = new JLabel("Time of Flight: ", JLabel.RIGHT);
    private JLabel simpleSumLabel = new JLabel("Simple Sum: ", JLabel.RIGHT);
    private JLabel simpleSumValue = new JLabel(" ", JLabel.CENTER);
    private JLabel kSumLabel = new JLabel("K-Factored Sum: ", JLabel.RIGHT);
    private JLabel penaltySpacer = new JLabel(" ");
    private JLabel breakCountLabel = new JLabel("# Sequence Breaks: ", JLabel.RIGHT);
    private JLabel boxCountLabel = new JLabel("# Boundary/Box Violations: ", JLabel.RIGHT);
    private JLabel mppLabel = new JLabel("Missing Pilot/Panel: ", JLabel.RIGHT);
    private JLabel flightScoreLabel = new JLabel("Flight Scores: ", JLabel.RIGHT);
    private InputField[][] scoreInputs; // indexed by figure row, then column
    private InputField[] timeInputs;
    private JLabel[] simpleSums;
    private JLabel[] kFactoredSums;
    private JLabel[] breakCounts;
    private JLabel[] boxCounts;

    private JLabel[] mppIndicators;
    private JLabel[] finalScores;

    // == Panel for flight and figure edits ==
    private GblPanel editsPanel;
    private JCheckBox breakCB = new JCheckBox("Seq Break (B)");
    private JCheckBox boxCB = new JCheckBox("Out of Box (X)");
    private JCheckBox notObservedCB = new JCheckBox("Score Not Observed (N)");
    private JButton figureCommentButton = new JButton("Comment...");
    private JCheckBox mppCB = new JCheckBox("Missing Pilot/Panel");
    private JButton zeroButton = new JButton("Zeros");
    private JButton clearButton = new JButton("Clear");
    private JButton flightCommentButton = new JButton("Comment...");

    private JLabel diagnosticLine = new JLabel(" ");

    // == Bottom section for adding/deleting flights ==
    private JButton createButton = new JButton("Create/Edit Flight...");
    private JButton importButton = new JButton("Import from File...");
    private JButton deleteButton = new JButton("Delete Selected Flight...");

    // ============= Colors =========================
    private Color DIALOG_BG_COLOR;
    private Color COMMENT_BG_COLOR = new Color(0x90ee90);
    private Color LR_BUTTON_COLOR = new Color(0, 128, 0); // medium green
    private Color BREAK_BG_COLOR = new Color(200, 200, 255);  // more blue
    private Color NOT_OBSERVED_BG_COLOR = new Color(0xf6966e);
    private Color ZERO_BG_COLOR = new Color(0xd3d3d3); 

    // == Selection criteria and dynamic data storage ==
    private SelectedFlightSet flights; // dynamically loaded from master flight
                                       // collection
    private Flight focusedFlight; // dynamically loaded/unloaded
    private int editRowIndex; // figure index of cell being edited
    private int editColIndex; // display index of cell being edited
    private Types type; // type of flights being displayed
    private int leftColumnOffset; // 0 for first column
    private boolean editCommandsEnabled; // active when column designated

    /**
     * Constructor.
     */
    public FlightView() {
        // The size preferences are read before any panel is built, because every cell array is
        // sized from SCORE_DATA_ROWS and SCORE_DATA_COLS.
        super(TITLE);

        // Check sequence table size values from preferences dialog
        SCORE_DATA_ROWS = Main.appPrefs.getMaxFiguresPerSequence();
        // An out-of-range figure count is clamped here only, because sequences, flights and
        // results keep sizing from the preference. An out-of-range column count is also written
        // back to the preferences.
        if (SCORE_DATA_ROWS < MIN_DATA_ROWS) {
            SCORE_DATA_ROWS = MIN_DATA_ROWS;
        }
        if (SCORE_DATA_ROWS > MAX_DATA_ROWS) {
            SCORE_DATA_ROWS = MAX_DATA_ROWS;
        }

        SCORE_DATA_COLS = Main.appPrefs.getDataEntryColCount();
        if (SCORE_DATA_COLS < MIN_DATA_COLS) {
            Main.appPrefs.setDataEntryColCount(MIN_DATA_COLS);
        }
        if (SCORE_DATA_COLS > MAX_DATA_COLS) {
            Main.appPrefs.setDataEntryColCount(MAX_DATA_COLS);
        }
        SCORE_DATA_COLS = Main.appPrefs.getDataEntryColCount();

        // Both center panels are built before the main section, which places them in the same grid
        // cell. refreshAll then shows one of them.
        fullCenterPanel = buildFullCenterPanel();
        emptyCenterPanel = buildEmptyCenterPanel();

        addPacked(buildLeftPanel(), 1, 3, 1, 5);
        add(new JLabel("     "), 2, 4);
        // type icons at top center
        add(buildTypeSelectorPanel(), 3, 3, 3, 1);
        add(buildMainSection(), 3, 5);

        addPacked(buildBottomButtonsPanel(), 3, 7, 3, 1);

        // fake panel forces element 6 row to expand for any bottom alignments
        add(new JLabel("        "), 4, 6);

        // diagnostics line at bottom
        if (DIAGNOSTIC) {
            add(diagnosticLine, 3, 6);
            diagnosticLine.setForeground(Color.GRAY);
            diagnosticLine.setFont(new Font("Dialog", Font.PLAIN, 10));
        }

        // action panel on right; initially disabled
        addPacked(buildRightSideActionsPanel(), 5, 5);

        autoCheckBox.addActionListener(new AutoPointHandler());
        autoCheckBox.setSelected(Main.appPrefs.getAutoPoint());

        reverseCheckBox.addActionListener(new ReverseHandler());
        reverseCheckBox.setSelected(Main.contestPrefs.getReverseRoundOrder());

        knownButton.setSelected(true);
        // The type starts as KNOWN to match the pre-selected button. fetchFlights filters by this
        // type.
        type = Types.KNOWN; // relatively harmless default

        enableEdits(false);

        // DIALOG_BG_COLOR is set only when flight comments are allowed. Otherwise it stays null,
        // and setting a null background makes the component take its parent's colour.
        if (Main.contestPrefs.getAllowFlightComments()) {
            DIALOG_BG_COLOR = getBackground();
        }

        Main.pilotRecordChangeNotifier.addListener(new PilotChangeListener());
        Main.sequenceFieldChangeNotifier.addListener(new SequenceChangeListener());

        // The record-change cascade ends in a fetch and refresh, which the next two calls then
        // repeat.
        handleRecordChange(); // cascades to others
        fetchFlights();
        refreshAll();
    }

    public void doRefresh() {
        fetchFlights();
        refreshAll();
    }

    @Override
    public void handleRecordChange() {
        handleRecordChange(Main.pilots); // pass the pilots collection on
    }

    /**
     * Called when a record changes; the message is not used.
     * 
     * @param fieldId ignored.
     */
    @Override
    public void handleRecordChange(String fieldId) {
        handleRecordChange(); // cascade call
    }

    /**
     * Finds the column number (against flight list) for the given round and
     * sequence.
     * 
     * @param roundNumber desired round number.
     * @param seqNumber desired sequence number.
     * @return found column (0..n) of matching data, or -1 if none was found.
     */
    private int findColumnFor(int roundNumber, int seqNumber) {
        int flightCount = flights.getFlightColumnCount();
        for (int flightIndex = 0; flightIndex < flightCount; flightIndex++) {
            Flight flight = flights.getFlightForColumn(flightIndex);
            if (flight.getRoundNumber() == roundNumber && flight.getSequenceNumber() == seqNumber) {
                return flightIndex;
            }
        }
        return -1;
    }

    // Editor management methods

    /**
     * Sets the editor for the given flight as indicated by its round and
     * sequence among the flight records for the current pilot.
     * 
     * @param roundNumber desired round number
     * @param seqNumber desired sequence number
     */
    private void edit(int roundNumber, int seqNumber) {
        // The first loop scrolls the chosen flight into view. The second loop then looks only
        // among the visible columns and focuses row 0 of the matching one.
        int flightCount = flights.getFlightColumnCount();
        for (int flightIndex = 0; flightIndex < flightCount; flightIndex++) {
            Flight flight = flights.getFlightForColumn(flightIndex);
            if (flight.getRoundNumber() == roundNumber && flight.getSequenceNumber() == seqNumber) {
                ensureVisible(flightIndex);
                break;
            }
        }
        // Now set cursor on desired score and edit
        int colCount = Math.min(flights.getFlightColumnCount(), SCORE_DATA_COLS);
        for (int colIndex = 0; colIndex < colCount; colIndex++) {
            int flightIndex = leftColumnOffset + colIndex;
            Flight flight = flights.getFlightForColumn(flightIndex);
            if (flight.getRoundNumber() == roundNumber && flight.getSequenceNumber() == seqNumber) {
                setDataFocusTo(0, colIndex);
                break;
            }
        }
    }

    /**
     * Refreshes the whole display if the given flight column lies outside the
     * currently displayed columns; otherwise leaves the display as is.
     * 
     * @param flightIndex index (0..n) into current pilot's flight collection.
     */
    private void ensureVisible(int flightIndex) {
        // Out-of-range indexes are ignored. A visible index leaves the display untouched.
        int flightCount = flights.getFlightColumnCount();
        if (flightIndex < 0 || flightIndex >= flightCount) {
            return; // invalid parameter; caller error
        }
        if (flightIndex < leftColumnOffset) {
            // off to the left
            refreshAll();
        } else if (flightIndex > leftColumnOffset + SCORE_DATA_COLS) {
            // off to the right
            refreshAll();
        }
    }

    /**
     * Moves focus to the given cell. If that row is hidden because it lies outside the column's
     * defined figures, it steps upward to the nearest visible row. Row 0 is the floor, so if row 0
     * is hidden as well, nothing gets focus.
     */
    private void setDataFocusTo(int newRow, int newCol) {
        if (newRow < 0 || newCol < 0) {
            return; // invalid parameters; just give up
        }
        // step back to the nearest visible row
        while (newRow > 0 && !scoreInputs[newRow][newCol].isVisible()) {
            newRow -= 1;
        }
        if (scoreInputs[newRow][newCol].isVisible()) {
            scoreInputs[newRow][newCol].requestFocus();
        }
    }

    // ==================================================================
    // === INNER CLASSES event listeners and handlers for the screen

    private class TypeButtonHandler implements ActionListener {

        public void actionPerformed(ActionEvent event) {
            if (event.getSource() == knownButton && type != Types.KNOWN) {
                type = Types.KNOWN;
            } else if (event.getSource() == unknownButton && type != Types.UNKNOWN) {
                type = Types.UNKNOWN;
            } else if (event.getSource() == freestyleButton && type != Types.FREESTYLE) {
                type = Types.FREESTYLE;
            }
            fetchFlights();
            refreshAll();
        }
    }

    private class JudgeSpinnerHandler implements ChangeListener {

        public void stateChanged(ChangeEvent ce) {
            fetchFlights();
            refreshAll();
        }
    }

    private class LeftButtonHandler implements ActionListener {

        public void actionPerformed(ActionEvent event) {
            // Each scroll rebuilds the data, drops focus and edit mode, and relabels the figures
            // for the now-leftmost column.
            if (leftColumnOffset > 0) {
                leftColumnOffset--;
                refreshData();
                neutralizeFocus();
                refreshFigures();
            }
            enableLeftRight(); // repeat calls will not hurt since it's idempotent
        }
    }

    private class RightButtonHandler implements ActionListener {

        public void actionPerformed(ActionEvent event) {
            int n = flights.getFlightColumnCount();
            // Scrolling right is allowed only while some flight lies beyond the rightmost visible
            // column. For example, with 12 flights and 10 columns the offset can reach 2.
            if (leftColumnOffset < n - SCORE_DATA_COLS) {
                leftColumnOffset++;
                refreshData();
                neutralizeFocus();
                refreshFigures();
            }
            enableLeftRight(); // repeat calls will not hurt since it's idempotent
        }
    }

    private class BreakCbHandler implements ActionListener {

        public void actionPerformed(ActionEvent ae) {
            if (!editCommandsEnabled) {
                return; // component is in disabled mode
            }
            Flight flight = getSelectedFlight();
            if (flight == null) {
                return;
            }
            // Each checkbox handler flips the stored flag of the figure under edit instead of
            // copying the checkbox state. It then redraws the column and returns focus to the same
            // cell so typing can continue.
            boolean flag = flight.getBreakFlag(editRowIndex);
            flag = !flag;
            flight.setBreakFlag(editRowIndex, flag);
            refreshOneColumn(editColIndex);
            setDataFocusTo(editRowIndex, editColIndex);
        }
    }

    private class NotObservedCbHandler implements ActionListener {

        public void actionPerformed(ActionEvent ae) {
            if (!editCommandsEnabled) {
                return; // component is in disabled mode
            }
            Flight flight = getSelectedFlight();
            if (flight == null) {
                return;
            }
            boolean flag = flight.getNotObserved(editRowIndex);
            flag = !flag;
            flight.setNotObserved(editRowIndex, flag);
            refreshOneColumn(editColIndex);
            setDataFocusTo(editRowIndex, editColIndex);
        }
    }

    private class BoxCbHandler implements ActionListener {

        public void actionPerformed(ActionEvent ae) {
            if (!editCommandsEnabled) {
                return; // component is in disabled mode
            }
            Flight flight = getSelectedFlight();
            if (flight == null) {
                return;
            }
            boolean flag = flight.getBoxFlag(editRowIndex);
            flag = !flag;
            flight.setBoxFlag(editRowIndex, flag);
            refreshOneColumn(editColIndex);
            setDataFocusTo(editRowIndex, editColIndex);
        }
    }

    private class MppCbHandler implements ActionListener {

        public void actionPerformed(ActionEvent ae) {
            if (!editCommandsEnabled) {
                return; // component is in disabled mode
            }
            Flight flight = getSelectedFlight();
            if (flight == null) {
                return;
            }
            // Missing pilot/panel is a per-flight flag, so the figure row is used only to restore
            // focus.
            boolean flag = flight.getMissingPilotPanel();
            flag = !flag;
            flight.setMissingPilotPanel(flag);
            refreshOneColumn(editColIndex);
            setDataFocusTo(editRowIndex, editColIndex);
        }
    }

    private class FigureCommentHandler implements ActionListener {

        public void actionPerformed(ActionEvent event) {
            if (!editCommandsEnabled) {
                return; // component is in disabled mode
            }
            Flight flight = getSelectedFlight();
            if (flight == null) {
                return;
            }
            String oldComment = flight.getComment(editRowIndex);
            // A null result means the dialog was cancelled, and the comment is left as it was. An
            // empty string is stored and counts as no comment.
            String newComment = JOptionPane.showInputDialog("Enter a comment:", oldComment);
            if (newComment != null) {
                flight.setComment(editRowIndex, newComment);
                refreshOneColumn(editColIndex);
                refreshData();
            }
        }
    }

    private class ClearButtonHandler implements ActionListener {

        public void actionPerformed(ActionEvent event) {
            if (!editCommandsEnabled) {
                return; // component is in disabled mode
            }
            Flight flight = getSelectedFlight();
            if (flight == null) {
                return;
            }
            // Loops over the preference maximum rather than the sequence's defined range, so
            // hidden trailing figures are cleared or zeroed as well.
            int n = Main.appPrefs.getMaxFiguresPerSequence();
            for (int i = 0; i < n; i++) {
                flight.unsetScore(i);
            }
            refreshOneColumn(editColIndex);
            setDataFocusTo(0, editColIndex);
        }
    }

    private class ZeroButtonHandler implements ActionListener {

        public void actionPerformed(ActionEvent event) {
            if (!editCommandsEnabled) {
                return; // component is in disabled mode
            }
            Flight flight = getSelectedFlight();
            if (flight == null) {
                return;
            }
            int n = Main.appPrefs.getMaxFiguresPerSequence();
            for (int i = 0; i < n; i++) {
                flight.setScore(i, 0, 0);
            }
            refreshOneColumn(editColIndex);
            setDataFocusTo(0, editColIndex);
        }
    }

    private class FlightCommentHandler implements ActionListener {

        public void actionPerformed(ActionEvent event) {
            if (!editCommandsEnabled) {
                return; // component is in disabled mode
            }
            Flight flight = getSelectedFlight();
            if (flight == null) {
                return;
            }
            String oldComment = flight.getComment();
            String newComment = JOptionPane.showInputDialog("Enter a comment:", oldComment);
            if (newComment != null) {
                flight.setComment(newComment);
                // Refreshes the whole table rather than one column so the column header's comment
                // marker and colour update too.
                refreshData(); // avoids simultaneous editor problem
            }
        }
    }

    private class AutoPointHandler implements ActionListener {

        @Override
        public void actionPerformed(ActionEvent event) {
            // Flips the stored preference rather than reading the checkbox, so the two stay in
            // step only if the preference matched the checkbox when the view was built.
            Main.appPrefs.setAutoPoint(!Main.appPrefs.getAutoPoint());
        }
    }

    private class ReverseHandler implements ActionListener {

        @Override
        public void actionPerformed(ActionEvent event) {
            // The round order affects column order, so flights are fetched again and the offset is
            // re-clamped.
            Main.contestPrefs.setReverseRoundOrder(reverseCheckBox.isSelected());
            fetchFlights();
            refreshAll();
        }
    }

    private class CreateButtonHandler implements ActionListener {

        public void actionPerformed(ActionEvent ae) {
            Pilot pilot = Main.pilots.getCurrentRecord();
            if (pilot == null) {
                return; // broken state; shouldn't happen
            }
            // can't create a flight for inactive and dropped pilots
            if (!pilot.isActive()) {
                Popup.message(Popup.Level.INFO, "Can't create flights for inactive pilots", false);
                return;
            }
            if (pilot.isDropped()) {
                Popup.message(Popup.Level.INFO, "Can't create flights for dropped pilots", false);
                return;
            }
            String pilotId = pilot.getPrimaryId();
            int round = 1;
            int seq = 1;
            int judge = judgeSpinner.getIntValue();
            if (type != Types.FREESTYLE) {
                // Suggests the first round and sequence, in round-major order, that has no flight
                // for this pilot, type and judge. If every slot is taken, round 1 sequence 1 stays
                // as the default.
                l1: for (int r = 1; r <= Main.appPrefs.getMaxRoundsPerContest(); r++) {
                    for (int s = 1; s <= Main.appPrefs.getMaxSequencesPerRound(type); s++) {
                        Flight flight = Main.flights.search(pilotId, type, r, s, judge);
                        if (flight == null) {
                            round = r;
                            seq = s;
                            break l1;
                        }
                    }
                }
            } else {
                // for freestyles, suggest the next judge if this one already has a flight
                Flight flight = Main.flights.search(pilotId, type, round, seq, judge);
                if (flight != null) {
                    judge++;
                    if (judge > Main.appPrefs.getMaxJudgesPerContest()) {
                        judge = 1; // wrap around to the first judge
                    }
                }
            }
            CreateFlightDialog dialog = new CreateFlightDialog(type);
            dialog.setValues(type, round, seq, judge);
            dialog.setVisible(true);

            // normalize ranges so that start <= stop
            int judgeStart = Math.min(dialog.getJudgeStart(), dialog.getJudgeStop());
            int judgeStop = Math.max(dialog.getJudgeStart(), dialog.getJudgeStop());
            int roundStart = Math.min(dialog.getRoundStart(), dialog.getRoundStop());
            int roundStop = Math.max(dialog.getRoundStart(), dialog.getRoundStop());
            int seqStart = Math.min(dialog.getSequenceStart(), dialog.getSequenceStop());
            int seqStop = Math.max(dialog.getSequenceStart(), dialog.getSequenceStop());
            
            // for holding positions of new rounds to make them visible
            int minRoundAdded = -1;
            int maxRoundAdded = -1;
            int minSeqAdded = -1;
            int maxSeqAdded = -1;

            // The ranges above are read before this check, but nothing is created unless the
            // dialog was closed with OK.
            if (!dialog.closedViaOkay()) {
                return;
            }

            // in case of freestyle, check to see if this flight will not be displayed due to current judge #
            if (type == Types.FREESTYLE) {
                int activeJudge = judgeSpinner.getIntValue();
                if (activeJudge < judgeStart || activeJudge > judgeStop) {
                    StringBuilder sb = new StringBuilder();    
                    sb.append("To see the newly added freestyle flight,\n");
                    sb.append("please set the judge number above.");
                    Popup.message(Popup.Level.INFO, sb.toString(), false);
                }
            }

            // The loops only fill gaps. Existing flights for any judge, round and sequence in the
            // range are skipped, so re-running with overlapping ranges creates no duplicates.
            int count = 0;
            create:
            for (int j = judgeStart; j <= judgeStop; j++) {
                for (int r = roundStart; r <= roundStop; r++) {
                    for (int s = seqStart; s <= seqStop; s++) {
                        Flight flight = Main.flights.search(pilotId, type, r, s, j);
                        if (flight == null) {
                            // Flights are created only for rounds that have a sequence for the
                            // pilot's first division. The first round without one stops the whole
                            // loop; flights already added in earlier passes are kept, saved and
                            // shown below.
                            Sequence sequence = Main.sequences.search(pilot.getFirstDivision(), type, r);
                            if (sequence == null) {
                                Popup.message(Popup.Level.INFO, "There is no sequence defined for " + pilot.getFirstDivision().toString() + " pilots, " + type.toString()
                                        + " flights in round " + r + ".\nFlights cannot be created until a sequence exists.\n"
                                        + "\nPlease create a sequence first, then add flights.", false);
                                break create;
                            }
                            flight = new Flight();
                            flight.setPilotId(pilotId);
                            flight.setType(type);
                            flight.setRoundNumber(r);
                            flight.setSequenceNumber(s);
                            flight.setJudgeNumber(j);
                            flight.setMissingPilotPanel(pilot.getMissingPilotPanel());
                            Main.flights.add(flight);
                            // Records the first and last created (round, sequence) pairs in loop
                            // order. They become the column range to scroll into view below.
                            if (minRoundAdded == -1) {
                                minRoundAdded = r;
                                minSeqAdded = s;
                            }
                            maxRoundAdded = r;
                            maxSeqAdded = s;
                            count++;
                        }
                    }
                }
            }
            Main.saveAllMaybe();
            // display will be affected, so fetch and refresh the whole screen 
            fetchFlights();

            // try to ensure that the added columns are visible
            int leftCol = findColumnFor(minRoundAdded, minSeqAdded);
            int rightCol = findColumnFor(maxRoundAdded, maxSeqAdded);
            // Scroll so the new columns show; with none shown (leftCol -1) the view stays. If the
            // first new column is left of the view, it becomes the leftmost. If the range runs past
            // the right edge but fits in the view width, its last column becomes the rightmost. If
            // the range starts past the right edge, its first column becomes the rightmost. For
            // example, with 5 visible columns and new columns 6..8 at offset 0, the second rule
            // sets the offset to 4.
            if (leftCol >= 0 && leftCol < leftColumnOffset) {  // too far left
                leftColumnOffset = leftCol;
            } else if (rightCol >= leftColumnOffset + SCORE_DATA_COLS
                    && leftCol > leftColumnOffset 
                    && (rightCol - leftCol + 1) <= SCORE_DATA_COLS) {
                // off right, but the added range is not too wide to fit
                leftColumnOffset = rightCol - SCORE_DATA_COLS + 1;
            } else if (leftCol >= leftColumnOffset + SCORE_DATA_COLS) {  // too far right
                // shift so the first added column is the rightmost one
                leftColumnOffset = leftCol - SCORE_DATA_COLS + 1;
            }

            refreshAll();
            enableLeftRight(); // sync column movement buttons
            // inform user only if judge is outside range
            if (judge < judgeStart || judge > judgeStop) {
                Popup.message(Popup.Level.INFO, "Success!      " + count + " new flight record" + (count == 1 ? " was" : "s were") 
                        + " created.\n\nMake sure you select the desired judge number (upper right corner)"
                        + "\nto see the new flight records.", false);
            }
        }
    }

    private class ImportButtonHandler implements ActionListener {

        public void actionPerformed(ActionEvent ae) {
            FlightCollection newCollection = new FlightsReader().readSelectedFiles();
            if (newCollection.size() == 0) {
                return; // no file chosen
            }
            // Now phase 1 of merge - just count for user
            MergeMetrics metrics = Main.flights.merge(newCollection, false);
            StringBuilder sb = new StringBuilder();
            sb.append("About to import ");
            sb.append(newCollection.size());
            sb.append(" flight record");
            if (newCollection.size() > 1) {
                sb.append('s');
            }
            sb.append('.');
            // Replaced and updated records are counted together.
            int hitCount = metrics.replaceCount + metrics.updateCount;
            if (hitCount > 0) {
                sb.append('\n');
                sb.append(hitCount);
                sb.append(" existing record");
                if (hitCount > 1) {
                    sb.append('s');
                }
                sb.append(" will be replaced.");
            }
            sb.append("\n");
            int response = JOptionPane.showConfirmDialog(MainWindow.singleton, sb.toString(), "Confirm Import", JOptionPane.OK_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE);
            if (response == JOptionPane.OK_OPTION) {
                // Listeners are notified before saving and refreshing, so other views see the
                // merged flights.
                Main.flights.merge(newCollection, true);
                Main.flightRecordChangeNotifier.notifyListeners();
                Main.saveAllMaybe();
                fetchFlights();
                refreshAll();
                sb = new StringBuilder();
                sb.append("Imported ");
                sb.append(newCollection.size());
                sb.append(" flight record");
                if (newCollection.size() > 1) {
                    sb.append('s');
                }
                sb.append('.');
                JOptionPane.showMessageDialog(MainWindow.singleton, sb.toString());
            }
        }
    }

    private class DeleteButtonHandler implements ActionListener {

        public void actionPerformed(ActionEvent event) {
            if (!editCommandsEnabled) {
                return; // component is in disabled mode
            }
            boolean deleteOkay = false;
            Flight flight = getSelectedFlight();
            // A flight with zero points is deleted without asking.
            if (flight.getPointsEarned() == 0) {
                deleteOkay = true; // no points at stake: delete it
            } else {
                StringBuilder sb = new StringBuilder();
                sb.append("Permanently delete this flight record?\n");
                sb.append("Round=");
                sb.append(flight.getRoundNumber());
                if (flight.getType().hasSequences()) {
                    sb.append(", Seq=");
                    sb.append(flight.getSequenceNumber());
                }
                sb.append(", Judge=");
                sb.append(flight.getJudgeNumber());
                sb.append(", Points=");
                sb.append(flight.getPointsEarned());
                int response = JOptionPane.showConfirmDialog(MainWindow.singleton, sb.toString(), 
                            "Confirm Delete", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
                if (response == JOptionPane.YES_OPTION) {
                    deleteOkay = true;
                }
            }
            if (deleteOkay) {
                Main.flights.remove(flight);
                Main.saveAllMaybe();
                // Edits are turned off before refetching because editColIndex may now point past
                // the last flight.
                enableEdits(false); // prevent crashes from repeated calls
                fetchFlights();
                refreshAll();
            }
        }
    }

    private class PilotChangeListener implements RecordChangeListener {
        public void handleRecordChange() {
            fetchFlights();
            refreshAll();
        }

        public void handleRecordChange(String fieldId) {

            handleRecordChange(); // cascades

        }
    }

    private class SequenceChangeListener implements FieldChangeListener {
        public void handleFieldChange() {
            fetchFlights();
            refreshAll();
        }
    }

    private class ScoreCellHandler implements FocusListener, KeyListener, ChangeListener {

        private StringBuilder inputBuffer;

        /**
         * A single handler serves every score cell. The focused cell is found by scanning for
         * hasFocus, and that scan fixes editRowIndex and editColIndex, which all edit commands
         * then use.
         */
        public void focusGained(FocusEvent focusEvent) {
            inputBuffer = new StringBuilder();

            // The previous column is remembered so that figure labels are rebuilt only when moving
            // to another column. Sequences can differ between columns.
            int prevCol = editColIndex;

            for (int r = 0; r < SCORE_DATA_ROWS; r++) {
                for (int c = 0; c < SCORE_DATA_COLS; c++) {
                    if (scoreInputs[r][c].hasFocus()) {
                        editRowIndex = r;
                        editColIndex = c;

                        // turn content black
                        scoreInputs[r][c].setForeground(Color.BLACK);

                        Flight flight = getSelectedFlight();
                        focusedFlight = flight;

                        // set flight and figure comment button backgrounds
                        if (Main.contestPrefs.getAllowFlightComments()) {
                            String flightComment = flight.getComment();
                            if (flightComment != null && flightComment.length() > 0) {
                                flightCommentButton.setBackground(COMMENT_BG_COLOR);
                            } else {
                                flightCommentButton.setBackground(DIALOG_BG_COLOR);
                            }
                            String figureComment = flight.getComment(r);
                            if (figureComment != null && figureComment.length() > 0) {
                                figureCommentButton.setBackground(COMMENT_BG_COLOR);
                            } else {
                                figureCommentButton.setBackground(DIALOG_BG_COLOR);
                            }
                        }
                        if (DIAGNOSTIC) {
                            diagnosticLine.setText(flight.getRoundNumber() + "." + flight.getSequenceNumber() + "." + flight.getJudgeNumber() + "." + (r + 1));
                        }

                        cursorLabel[r].setVisible(true);

                        // turn plain cells in column to highlight color,
                        // others keep their indicator colors
                        for (int figIndex = 0; figIndex < SCORE_DATA_ROWS; figIndex++) {
                            Color color = getCellBgColorFor(flight, figIndex);
                            if (color == Color.WHITE) {
                                scoreInputs[figIndex][editColIndex].setBackground(HIGHLIGHT);
                            } else {
                                scoreInputs[figIndex][editColIndex].setBackground(color);
                            }
                        }

                        if (c != prevCol) {
                            refreshFigures(); // only needed for changes, not repeat
                        }
                        refreshActionPanel();
                        // Edit commands are enabled only once a score cell has focus, because
                        // every handler acts on editRowIndex and editColIndex.
                        enableEdits(true);
                        return;
                    }
                }
            }
            // no focused score cell was found
            Popup.message(Popup.Level.FATAL, "UI Error trying to handle score cell");
        }

        /**
         * Restores the column to its status colours, then commits any pending input. The buffer is
         * set to null after parsing and is recreated on the next focusGained.
         */
        public void focusLost(FocusEvent focusEvent) {
            // focusedFlight stays null until some cell has gained focus, so a focus loss before
            // that is ignored.
            if (focusedFlight == null) {
                return; // may be an invalid state -- be safe
            }

            Flight flight = focusedFlight;

            // unset comment button backgrounds
            flightCommentButton.setBackground(DIALOG_BG_COLOR);
            figureCommentButton.setBackground(DIALOG_BG_COLOR);

            cursorLabel[editRowIndex].setVisible(false);

            // restore cell backgrounds
            for (int i = 0; i < SCORE_DATA_ROWS; i++) {
                Color color = getCellBgColorFor(flight, i);
                scoreInputs[i][editColIndex].setBackground(color);
            }

            // do final parsing
            if (inputBuffer.length() > 0) {
                parse();
                inputBuffer = null;
                scoreInputs[editRowIndex][editColIndex].setText(flight.getAnnotatedScore(editRowIndex));
            }
            if (DIAGNOSTIC) {
                diagnosticLine.setText(" ");
            }
        }

        public void keyReleased(KeyEvent keyEvent) {
            int keyCode = keyEvent.getKeyCode();
            char keyChar = keyEvent.getKeyChar();

            // Only digits, flag letters and a single point reach the buffer. A second '.' is
            // dropped here, so the parser never sees more than one point. Keys are echoed into the
            // cell but are only parsed when focus is lost or on a paste.
            if (keyChar == 'X' || keyChar == 'x' || keyChar == 'B' || keyChar == 'b' || keyChar == 'N' || keyChar == 'n' || 
                    (keyChar == '.' && inputBuffer.indexOf(".") < 0) || TextUtils.isDigit(keyChar)) {
            	// buffer all valid keys regardless of whether autoscoring is active
                inputBuffer.append(keyChar);
                scoreInputs[editRowIndex][editColIndex].setText(inputBuffer.toString());
            } else if (keyChar == KeyEvent.VK_BACK_SPACE) {

                // Backspace on an empty buffer means "erase this figure", so the stored score and
                // all three flags are cleared. Otherwise it only trims the pending input.
                int n = inputBuffer.length();
                if (n == 0) {
                    scoreInputs[editRowIndex][editColIndex].setText("");
                    Flight flight = focusedFlight;
                    flight.unsetScore(editRowIndex);
                    flight.setBreakFlag(editRowIndex, false);
                    flight.setBoxFlag(editRowIndex, false);
                    flight.setNotObserved(editRowIndex, false);
                } else {
                    inputBuffer.deleteCharAt(n - 1);
                    scoreInputs[editRowIndex][editColIndex].setText(inputBuffer.toString());
                }
            } else if (keyChar == ' ') {
                // A space always wipes both the pending input and the stored figure, whatever is
                // buffered.
                inputBuffer.delete(0, 999);    // clear all
                scoreInputs[editRowIndex][editColIndex].setText("");
                Flight flight = focusedFlight;
                flight.unsetScore(editRowIndex);
                flight.setBreakFlag(editRowIndex, false);
                flight.setBoxFlag(editRowIndex, false);
                flight.setNotObserved(editRowIndex, false);
            } else if (keyCode == KeyEvent.VK_ENTER) {

                int flightIndex = editColIndex + leftColumnOffset;
                Sequence sequence = flights.getSequenceForColumn(flightIndex);
                // This n is the count of rows up to the last defined figure. Enter past the last
                // one wraps to the top, or to the time cell for freestyle. Shift+Enter on the
                // first row wraps to the bottom.
                int n = sequence.getMaxDefinedIndex() + 1;

                // Any modifier, not only Shift, counts as the reverse direction.
                boolean shift = (keyEvent.getModifiers() != 0);
                if (shift) {
                    if (editRowIndex > 0) {
                        setDataFocusTo(editRowIndex - 1, editColIndex);
                    } else if (type == Types.FREESTYLE) {
                        timeInputs[editColIndex].requestFocus();  // focus on time of flight
                    } else {
                        setDataFocusTo(n - 1, editColIndex);     // in case of trailing empties
                    }
                } else {
                    if (editRowIndex < n - 1) {
                        setDataFocusTo(editRowIndex + 1, editColIndex);
                    } else if (type == Types.FREESTYLE) {
                        timeInputs[editColIndex].requestFocus();  // focus on time of flight
                    } else {
                        setDataFocusTo(0, editColIndex);
                    }
                }

            } else if (keyCode == KeyEvent.VK_UP) {
                int flightIndex = editColIndex + leftColumnOffset;
                Sequence sequence = flights.getSequenceForColumn(flightIndex);
                if (editRowIndex > 0) {
                    setDataFocusTo(editRowIndex - 1, editColIndex);
                } else if (type == Types.FREESTYLE) {
                    timeInputs[editColIndex].requestFocus();  // focus on time of flight
                } else {
                    // roll to last defined row in sequence
                    int n = sequence.getMaxDefinedIndex() + 1;
                    setDataFocusTo(n - 1, editColIndex);
                }
            } else if (keyCode == KeyEvent.VK_DOWN) {
                int flightIndex = editColIndex + leftColumnOffset;
                Sequence sequence = flights.getSequenceForColumn(flightIndex);
                // Here n is the last defined index itself, not a count, so the comparison is "<"
                // rather than the "< n - 1" used for Enter.
                int n = sequence.getMaxDefinedIndex();
                if (editRowIndex < n) {
                    // within the defined sequence; go for it
                    setDataFocusTo(editRowIndex + 1, editColIndex);
                } else if (type == Types.FREESTYLE) {
                    timeInputs[editColIndex].requestFocus();  // focus on time of flight
                } else {
                    // try to roll to very first row
                    setDataFocusTo(0, editColIndex);
                }
            } else if (keyCode == KeyEvent.VK_LEFT) {
                if (editColIndex > 0) {
                    setDataFocusTo(editRowIndex, editColIndex - 1);
                }
            } else if (keyCode == KeyEvent.VK_RIGHT) {
                int cols = Math.min(flights.getFlightColumnCount(), SCORE_DATA_COLS);
                if (editColIndex < cols - 1) {
                    setDataFocusTo(editRowIndex, editColIndex + 1);
                }
            } else if (keyCode == KeyEvent.VK_ESCAPE) {
                // turn off edit mode until manually refocused
                enableEdits(false);
                neutralizeFocus();
            } else {
                // ignore other keys
            }
        }

        public void keyPressed(KeyEvent keyEvent) {
            // left blank
        }

        public void keyTyped(KeyEvent keyEvent) {
            // left blank
        }

        /**
         * Turns the buffered keystrokes into one score and flag update for the focused figure.
         * Digits before the first point form the whole part and digits after it form the fraction.
         * For example, "7.5b" becomes the score "7.5" plus a break toggle, and ".5" becomes "0.5".
         * Letters toggle flags rather than set them, so typing "b" twice in one entry toggles the
         * break flag only once.
         */
        private void parse() {
            if (inputBuffer.length() == 0) {
                return;
            }
            Flight flight = focusedFlight;
            StringBuilder wholeBuffer = new StringBuilder();
            StringBuilder fracBuffer = new StringBuilder();
            boolean foundPoint = false;
            // Each flag letter sets one of these toggles however often it appears, so the stored
            // flag flips at most once per parse.
            boolean toggleBreakFlag = false;
            boolean toggleBoxFlag = false;
            boolean toggleNotObservedFlag = false;

            int n = inputBuffer.length();
            for (int i = 0; i < n; i++) {
                char c = inputBuffer.charAt(i);
                if (c == '.') {
                    foundPoint = true;
                } else if (c == 'X' || c == 'x') {
                    // The X letter has no effect unless box penalties are active, so typing it on
                    // a contest without box penalties leaves the box flag unchanged.
                    if (Main.contestPrefs.getApplyBoxPenalties()) { // only if this feature is active
                        toggleBoxFlag = true;
                    }
                } else if (c == 'B' || c == 'b') {
                    // The B letter has no effect unless break penalties are active. N is always
                    // honored because the not-observed box is always shown.
                    if (Main.contestPrefs.getApplyBreakPenalties()) { // only if this feature is active
                        toggleBreakFlag = true;
                    }
                } else if (c == 'N' || c == 'n') {
                    toggleNotObservedFlag = true;
                } else if (TextUtils.isDigit(c)) {
                    if (foundPoint) {
                        fracBuffer.append(c);
                    } else {
                        wholeBuffer.append(c);
                    }
                } else {
                    // ignore any other characters
                }
            }

            if (toggleBreakFlag) {
                boolean b = flight.getBreakFlag(editRowIndex);
                b = !b;
                flight.setBreakFlag(editRowIndex, b);
            }
            if (toggleBoxFlag) {
                boolean b = flight.getBoxFlag(editRowIndex);
                b = !b;
                flight.setBoxFlag(editRowIndex, b);
            }
            if (toggleNotObservedFlag) {
                boolean b = flight.getNotObserved(editRowIndex);
                b = !b;
                flight.setNotObserved(editRowIndex, b);
            }
            // A buffer holding only letters or a lone point changes flags but leaves the stored
            // score as it was.
            if (wholeBuffer.length() > 0 || fracBuffer.length() > 0) {
                StringBuilder tempBuffer = new StringBuilder();
                if (wholeBuffer.length() > 0) {
                    tempBuffer.append(wholeBuffer.toString());
                } else {
                    tempBuffer.append('0'); // prevents trying to pass "." to parser
                }
                if (foundPoint) {
                    tempBuffer.append('.');
                }
                if (fracBuffer.length() > 0) {
                    tempBuffer.append(fracBuffer.toString());
                }
                // Flight.setScore throws IllegalArgumentException for a value it refuses. The old
                // score is kept, the cell turns red, and the tooltip explains the refusal until
                // the next good entry clears it.
                try {
                    flight.setScore(editRowIndex, tempBuffer.toString());
                    scoreInputs[editRowIndex][editColIndex].setForeground(Color.BLACK);
                    scoreInputs[editRowIndex][editColIndex].setToolTipText(null);
                } catch (IllegalArgumentException iae) {
                    scoreInputs[editRowIndex][editColIndex].setForeground(Color.RED);
                    StringBuilder sb = new StringBuilder();
                    sb.append("Illegal input: \"");
                    sb.append(inputBuffer.toString());
                    sb.append("\"; ");
                    sb.append(iae.getMessage());
                    sb.append("; keeping previous value of ");
                    sb.append(flight.getAnnotatedScore(editRowIndex));
                    scoreInputs[editRowIndex][editColIndex].setToolTipText(sb.toString());
                }
            }
            // Totals are recomputed on every parse, including flag-only changes, because flags
            // affect penalty counts and the final score.
            refreshTotalsInOneColumn(editColIndex);
        }

        // ========= Event handler for cut and paste into the cell ==============
        public void stateChanged(ChangeEvent ce) {
            // Pasted text replaces the whole buffer and is parsed immediately, unlike typed keys,
            // which are parsed only on focus loss. The buffer is then emptied, so focus loss does
            // not parse it again and toggle its flags back. The 999 end index works because
            // StringBuilder.replace clamps it to the buffer length.
            String s = scoreInputs[editRowIndex][editColIndex].getText();
            inputBuffer.replace(0, 999, s); // clear and replace
            parse();
            inputBuffer.delete(0, 999);
        }
    }

    private class TimeCellHandler implements FocusListener, KeyListener, ChangeListener {

        private StringBuilder inputBuffer;

        /**
         * Time cells have no row, so only editColIndex changes. editRowIndex keeps the last figure
         * row, and left or right moves reuse it.
         */
        public void focusGained(FocusEvent focusEvent) {
            inputBuffer = new StringBuilder();

            int prevCol = editColIndex;
            for (int c = 0; c < SCORE_DATA_COLS; c++) {
                if (timeInputs[c].hasFocus()) {
                    editColIndex = c;
                    Flight flight = getSelectedFlight();
                    focusedFlight = flight;
                    if (DIAGNOSTIC) {
                        diagnosticLine.setText(" ");
                    }
                    timeInputs[c].setBackground(HIGHLIGHT);
                    timeInputs[c].setForeground(Color.BLACK);
                    if (editColIndex != prevCol) {
                        refreshFigures(); // only needed when the column changes
                    }
                    refreshActionPanel();
                    return;
                }
            }
            // no focused time cell was found
            Popup.message(Popup.Level.FATAL, "UI Error trying to handle time cell - contact Pat Rivers");
        }

        public void focusLost(FocusEvent focusEvent) {

            if (focusedFlight == null) {
                return; // may be an invalid state -- be safe
            }

            Flight flight = focusedFlight;

            // The background is chosen from the duration before the pending input is parsed. A
            // time typed just now is coloured on the next refresh.
            int duration = flight.getDurationSeconds();
            // 210 seconds is 3:30. A non-zero freestyle time shorter than that is marked with the
            // break colour. Zero means no time was entered and is left white.
            if (duration > 0 && duration < 210) {
                timeInputs[editColIndex].setBackground(BREAK_BG_COLOR);
            } else {
                timeInputs[editColIndex].setBackground(Color.WHITE);
            }

            if (inputBuffer.length() > 0) {
                parse();
                inputBuffer = null;
                // This uses the duration read before parsing, so a time entered into an empty cell
                // may be blanked here while the new value stays stored in the flight.
                if (duration == 0) {
                    timeInputs[editColIndex].setText("");
                } else {
                    timeInputs[editColIndex].setText(flight.getFormattedDurationTime());
                }
            }
        }

        public void keyReleased(KeyEvent keyEvent) {
            int keyCode = keyEvent.getKeyCode();
            char keyChar = keyEvent.getKeyChar();
            // turn content black
            timeInputs[editColIndex].setForeground(Color.BLACK);

            // clear any error tooltip from a previous input
            timeInputs[editColIndex].setToolTipText(null);

            // Unlike score cells, time cells parse on every printable key. Flight.setDuration
            // receives partial text such as "3:" and may reject it, which turns the text red until
            // a later key makes it valid.
            if (TextUtils.isGraph(keyChar)) {    // should TAB be included?
                inputBuffer.append(keyChar);
                parse();
            } else if (keyChar == KeyEvent.VK_BACK_SPACE) {
                int n = inputBuffer.length();
                if (inputBuffer.length() == 0) {
                    timeInputs[editColIndex].setText("");
                    Flight flight = focusedFlight;
                    flight.setDurationSeconds(0);
                } else {
                    inputBuffer.deleteCharAt(n - 1);
                    timeInputs[editColIndex].setText(inputBuffer.toString());
                    parse();
                }
            } else if (keyChar == ' ') {    // a blank clears the time
                inputBuffer.delete(0, 999);    // clear all
                timeInputs[editColIndex].setText("");
                Flight flight = focusedFlight;
                flight.setDurationSeconds(0);
            } else if (keyCode == KeyEvent.VK_ENTER) {
                boolean shift = (keyEvent.getModifiers() != 0);
                if (shift) {
                    // move to last defined figure row in this column
                    int flightIndex = editColIndex + leftColumnOffset;
                    Sequence sequence = flights.getSequenceForColumn(flightIndex);
                    int n = sequence.getMaxDefinedIndex() + 1;
                    setDataFocusTo(n - 1, editColIndex);
                } else {
                    // move to first figure row in this column
                    setDataFocusTo(0, editColIndex);
                }
            } else if (keyCode == KeyEvent.VK_UP) {
                int flightIndex = editColIndex + leftColumnOffset;
                Sequence sequence = flights.getSequenceForColumn(flightIndex);
                // move to last defined row in the sequence
                int n = sequence.getMaxDefinedIndex() + 1;
                setDataFocusTo(n - 1, editColIndex);
            } else if (keyCode == KeyEvent.VK_DOWN) {
                // move to first row in the sequence
                setDataFocusTo(0, editColIndex);
            } else if (keyCode == KeyEvent.VK_LEFT) {
                if (editColIndex > 0) {
                    setDataFocusTo(editRowIndex, editColIndex - 1);
                }
            } else if (keyCode == KeyEvent.VK_RIGHT) {
                int cols = Math.min(flights.getFlightColumnCount(), SCORE_DATA_COLS);
                if (editColIndex < cols - 1) {
                    setDataFocusTo(editRowIndex, editColIndex + 1);
                }
            } else if (keyCode == KeyEvent.VK_ESCAPE) {
                // turn off edit mode until manually refocused
                enableEdits(false);
                neutralizeFocus();

            } else {
                //ignore other command keys
            }
        }

        public void keyPressed(KeyEvent keyEvent) {
        }

        public void keyTyped(KeyEvent keyEvent) {
        }

        /**
         * A rejected duration leaves the previous stored value and shows the exception text as a
         * tooltip, which the next key release clears.
         */
        private void parse() {
            if (inputBuffer.length() == 0) {
                return;
            }
            logger.debug("timeCell.parse called: buffer = " + inputBuffer.toString());
            Flight flight = focusedFlight;
            if (flight == null) {
                return;
            }
            try {
                //  string buffer has valid but possibly incomplete format
                flight.setDuration(inputBuffer.toString());
            } catch (IllegalArgumentException iae) {
                // turn content to red, report problem via preserved tooltip
                timeInputs[editColIndex].setForeground(Color.RED);
                // The tooltip is cleared on each key release, so it reflects only the latest
                // keystroke.
                timeInputs[editColIndex].setToolTipText(iae.toString());
            }
            refreshTotalsInOneColumn(editColIndex);
        }

        // ========= Event handler for cut and paste into the time cell ==============
        public void stateChanged(ChangeEvent ce) {
            // Pasted text replaces the buffer and is parsed at once, as in score cells.
            String s = timeInputs[editColIndex].getText();
            inputBuffer.replace(0, 999, s); // clear and replace
            parse();
        }
    }

    // =============================== METHODS ===============================

    // == REFRESH METHODS ==

    private void refreshAll() {
        // Metrics and confirmation labels are refreshed even when there are no flights. The figure
        // and data refresh run only when at least one column exists, because they read the
        // sequence of column 0 or the active column.
        refreshMetrics();
        refreshConfirmationLabels();
        if (flights == null || flights.getFlightColumnCount() == 0) {
            emptyCenterPanel.setVisible(true);
            fullCenterPanel.setVisible(false);
        } else {
            emptyCenterPanel.setVisible(false);
            fullCenterPanel.setVisible(true);
            refreshFigures();
            refreshData();
        }
        // Ends every full refresh by dropping focus and edit mode, so no cell stays active over
        // changed data.
        postLoadOnRecordChange();
    }

    /**
     * Refresh the metrics and displays that are pilot - dependent and perhaps
     * criteria.
     */
    private void refreshMetrics() {
        knownQtyLabel.setText(" ");
        unknownQtyLabel.setText(" ");
        freestyleQtyLabel.setText(" ");
        judgeRangeLabel.setText(" ");
        Pilot currentPilot = Main.pilots.getCurrentRecord();
        if (currentPilot != null) {
            String pilotId = currentPilot.getPrimaryId();
            int count = Main.flights.countForPilotAndType(pilotId, Types.KNOWN);
            if (count > 0) {
                knownQtyLabel.setText("Qty " + count);
            }
            count = Main.flights.countForPilotAndType(pilotId, Types.UNKNOWN);
            if (count > 0) {
                unknownQtyLabel.setText("Qty " + count);
            }
            count = Main.flights.countForPilotAndType(pilotId, Types.FREESTYLE);
            if (count > 0) {
                freestyleQtyLabel.setText("Qty " + count);
            }
            int min = Main.flights.minJudgeForPilotAndType(pilotId, type);
            int max = Main.flights.maxJudgeForPilotAndType(pilotId, type);
            // A range is shown only if both bounds are non-zero. Zero is taken to mean that no
            // flights of this type exist.
            if (min != 0 && max != 0) {
                judgeRangeLabel.setText("Range [" + String.valueOf(min) + '-' + String.valueOf(max) + ']');
            }
        }

    }

    private void refreshConfirmationLabels() {
        refreshPilotNameConfirmation();
        refreshJudgeNumberConfirmation();
    }

    private void refreshPilotNameConfirmation() {
        String s = " ";
        Pilot currentPilot = Main.pilots.getCurrentRecord();
        if (currentPilot != null) {
            s = currentPilot.getName();
        }
        nameConfirmLabel.setText(s);
    }

    private void refreshJudgeNumberConfirmation() {
        StringBuilder sb = new StringBuilder("Judge / Sheet:  ");
        int judgeNumber = judgeSpinner.getIntValue();
        sb.append(judgeNumber);
        // Judge numbers above 8 are shown without the spelled-out word.
        switch (judgeNumber) {
            case 1:
                sb.append(" (one)");
                break;
            case 2:
                sb.append(" (two)");
                break;
            case 3:
                sb.append(" (three)");
                break;
            case 4:
                sb.append(" (four)");
                break;
            case 5:
                sb.append(" (five)");
                break;
            case 6:
                sb.append(" (six)");
                break;
            case 7:
                sb.append(" (seven)");
                break;
            case 8:
                sb.append(" (eight)");
                break;
            default:
                break;
        }
        judgeConfirmationLabel.setText(sb.toString());
    }

    /**
     * Refresh the figure descriptions, K factors and simple sum.
     */
    private void refreshFigures() {
        // hide everything while updating
        simpleSumValue.setVisible(false);
        for (int i = 0; i < SCORE_DATA_ROWS; i++) {
            figureNumbers[i].setVisible(false);
            figureDescriptions[i].setVisible(false);
            kFactors[i].setVisible(false);
        }
        Sequence sequence = null;
        // A negative editColIndex falls back to the first flight column. Otherwise the figure
        // labels follow the sequence of the column being edited.
        if (editColIndex < 0) {
            sequence = flights.getSequenceForColumn(0); // whatever is 1st
        } else {
            int flightIndex = editColIndex + leftColumnOffset;
            sequence = flights.getSequenceForColumn(flightIndex);
        }
        // show only the defined range of figures
        int minIndex = sequence.getMinDefinedIndex();
        int maxIndex = sequence.getMaxDefinedIndex();
        for (int rowIndex = minIndex; rowIndex <= maxIndex; rowIndex++) {
            FigureScoringRules rule = sequence.getScoringRule(rowIndex);
            // Figure numbers appear only for rows scored in halves or tenths. Other defined rows
            // show a description and K factor without a number.
            if (rule == FigureScoringRules.HALF || rule == FigureScoringRules.TENTHS) {
                figureNumbers[rowIndex].setVisible(true);
            }
            figureDescriptions[rowIndex].setVisible(true);
            kFactors[rowIndex].setVisible(true);
            figureDescriptions[rowIndex].setText(sequence.getFigureDescription(rowIndex));
            kFactors[rowIndex].setText(String.valueOf(sequence.getKFactor(rowIndex)));
        }
        // The value under the K column is the sequence's total K, placed in the simple-sum row.
        int k = sequence.getTotalK();
        simpleSumValue.setVisible(true);
        simpleSumValue.setText(String.valueOf(k));
    }

    /**
     * Updates the entire screen one column at a time, showing columns pulled from
     * master flight data.
     */
    private void refreshData() {
        // hide everything, then only display with actual flight columns
        for (int i = 0; i < SCORE_DATA_COLS; i++) {
            for (int j = 0; j < SCORE_DATA_ROWS; j++) {
                scoreInputs[j][i].setVisible(false);
            }
            scoreColLabels[i].setText("..... ");
            scoreColLabels[i].setBackground(DIALOG_BG_COLOR);   // just in case
            timeInputs[i].setVisible(false);
            simpleSums[i].setVisible(false);
            kFactoredSums[i].setVisible(false);
            breakCounts[i].setVisible(false);
            boxCounts[i].setVisible(false);
            mppIndicators[i].setVisible(false);
            finalScores[i].setVisible(false);
        }
        timeOfFlightLabel.setVisible(false);
        simpleSumLabel.setVisible(false);
        kSumLabel.setVisible(false);
        penaltySpacer.setVisible(false);
        breakCountLabel.setVisible(false);
        boxCountLabel.setVisible(false);
        mppLabel.setVisible(false);
        flightScoreLabel.setVisible(false);

        for (int i = 0; i < SCORE_DATA_COLS; i++) {
            refreshOneColumn(i);
        }
    }

    /**
     * Perform everything needed to refresh a single column of the display.
     * 
     * @param colIndex index of desired column (0..n).
     */
    private void refreshOneColumn(int colIndex) {
        int flightIndex = colIndex + leftColumnOffset;
        // Display columns past the last flight are skipped, which is how narrow flight sets leave
        // blank columns.
        if (flightIndex < 0 || flightIndex >= flights.getFlightColumnCount()) {
            return; // no flight for this column
        }
        refreshScoresInOneColumn(colIndex);
        refreshTotalsInOneColumn(colIndex);
    }

    /**
     * Updates only the figure data records in one flight column.
     * 
     * @param colIndex index of desired display column. This will differ from the
     *            flight column if currently scrolled.
     */
    private void refreshScoresInOneColumn(int colIndex) {
        int flightIndex = colIndex + leftColumnOffset;
        Flight flight = flights.getFlightForColumn(flightIndex);
        Sequence sequence = flights.getSequenceForColumn(flightIndex);
        Types type = flight.getType();
        // Column headers read "R<round> S<seq>" for types with sequences, otherwise "R<round>". A
        // trailing " +" marks a flight comment.
        String columnLabel = "";
        if (type.hasSequences()) {
            columnLabel = "R" + flight.getRoundNumber() + " S" + flight.getSequenceNumber();
        } else {
            columnLabel = "R" + flight.getRoundNumber();
        }
        // set color of label and text depending on state

        if (Main.contestPrefs.getAllowFlightComments()) {
            String flightComment = flight.getComment();
            if (flightComment != null && flightComment.length() > 0) { // note presence of flight comment
                columnLabel = columnLabel + " +";
                scoreColLabels[colIndex].setBackground(COMMENT_BG_COLOR);
            } else {
                scoreColLabels[colIndex].setBackground(DIALOG_BG_COLOR);
            }
        }
        scoreColLabels[colIndex].setText(columnLabel);

        int minFigureIndex = sequence.getMinDefinedIndex();
        int maxFigureIndex = sequence.getMaxDefinedIndex();

        for (int figureIndex = 0; figureIndex < SCORE_DATA_ROWS; figureIndex++) {
            // Only rows between the sequence's min and max defined indexes are visible and
            // editable. setDataFocusTo relies on this visibility to skip the rest.
            if (figureIndex >= minFigureIndex && figureIndex <= maxFigureIndex) { // only set the ones in
                                                                                  // range
                scoreInputs[figureIndex][colIndex].setVisible(true);
                Color color = getCellBgColorFor(flight, figureIndex);
                scoreInputs[figureIndex][colIndex].setBackground(color);

                String scoreText = flight.getAnnotatedScore(figureIndex);
                if (Main.contestPrefs.getAllowFlightComments()) {
                    // note that a figure comment is pending
                    String figureComment = flight.getComment(figureIndex);
                    if (figureComment != null && figureComment.length() > 0) {
                        // " +" marks a figure comment in the cell text itself.
                        scoreText = scoreText + " +";
                    }
                }
                scoreInputs[figureIndex][colIndex].setText(scoreText);
            } else {
                scoreInputs[figureIndex][colIndex].setVisible(false);
            }
        }
        // freestyles need to display time
        if (type == Types.FREESTYLE) {
            timeOfFlightLabel.setVisible(true);
            timeInputs[colIndex].setVisible(true);
            int duration = flight.getDurationSeconds();
            if (duration == 0) {
                timeInputs[colIndex].setText("");
            } else {
                timeInputs[colIndex].setText(flight.getFormattedDurationTime());
            }

            // if duration less than 3:30, mark it
            if (duration > 0 && duration < 210) {
                timeInputs[colIndex].setBackground(BREAK_BG_COLOR);
            } else {
                timeInputs[colIndex].setBackground(Color.WHITE);
            }
        } else {
            // One non-freestyle column hides the shared time label. Every flight shown comes from
            // a single type, so all columns agree.
            timeOfFlightLabel.setVisible(false);
        }
    }

    /**
     * Updates all the end-of-column values on the screen after calculation.
     * 
     * @param colIndex index of desired display column. This will differ from the
     *            flight column if currently scrolled.
     */
    private void refreshTotalsInOneColumn(int colIndex) {
        int flightIndex = colIndex + leftColumnOffset;
        Flight flight = flights.getFlightForColumn(flightIndex);
        if (flight == null) {
            return; // safety
        }
        // these need refresh each time something in input cells changes
        simpleSumLabel.setVisible(true);
        simpleSums[colIndex].setVisible(true);
        simpleSums[colIndex].setText(String.valueOf(flight.getSimpleSum()));
        kSumLabel.setVisible(true);
        kFactoredSums[colIndex].setVisible(true);
        kFactoredSums[colIndex].setText(String.valueOf(flight.getKFactoredSum()));
        int breakCount = flight.getBreakCount();
        // Penalty rows are revealed when any visible column has a penalty, and stay hidden when
        // all are zero. The text is set either way, so a revealed row shows "0" for clean columns.
        if (breakCount > 0) {
            penaltySpacer.setVisible(true);
            breakCountLabel.setVisible(true);
            breakCounts[colIndex].setVisible(true);
        }
        breakCounts[colIndex].setText(String.valueOf(breakCount));
        int boxCount = flight.getBoxCount();
        if (boxCount > 0) {
            penaltySpacer.setVisible(true);
            boxCountLabel.setVisible(true);
            boxCounts[colIndex].setVisible(true);
        }
        boxCounts[colIndex].setText(String.valueOf(boxCount));
        boolean mpp = flight.getMissingPilotPanel();
        if (mpp) {
            penaltySpacer.setVisible(true);
            mppLabel.setVisible(true);
            mppIndicators[colIndex].setVisible(true);
        } else {
            mppIndicators[colIndex].setVisible(false);
        }
        flightScoreLabel.setVisible(true);
        finalScores[colIndex].setVisible(true);
        finalScores[colIndex].setText(flight.getFormattedPointsEarned());
    }

    /**
     * Returns color indicating comment, not-observed status, break or box
     * flags, zero score, or normal white for an okay score.
     * 
     * @param flight flight for which a score is being tested.
     * @param figureIndex figure index for which indicator color is being provided.
     * @return WHITE if flight is null or no explicit score for this figure,
     *         COMMENT_BG_COLOR if a comment exists for given figure,
     *         NOT_OBSERVED_BG_COLOR if selected for the given figure,
     *         BREAK_BG_COLOR if a sequence break or box violation is indicated,
     *         ZERO_BG_COLOR for a zero score, otherwise WHITE.
     */
    private Color getCellBgColorFor(Flight flight, int figureIndex) {
        // Colour priority is comment, then not-observed, then break or box, then zero score. A
        // figure with no explicit score is always white, whatever flags or comments it has.
        if (flight == null) {
            return Color.WHITE;
        }
        if (!flight.getFigureIsExplicitlySet(figureIndex)) {
            return Color.WHITE; // no point in testing anything more
        }
        int scoreValue = flight.getScaledScore(figureIndex);
        // check any existing comments first
        String figureComment = flight.getComment(figureIndex);
        if (figureComment != null && figureComment.length() > 0) {
            return COMMENT_BG_COLOR;
        } else if (flight.getNotObserved(figureIndex)) {
            return NOT_OBSERVED_BG_COLOR;
        } else if (flight.getBreakFlag(figureIndex) || flight.getBoxFlag(figureIndex)) {
            return BREAK_BG_COLOR;
        } else if (scoreValue == 0) {
            return ZERO_BG_COLOR;
        } else {
            return Color.WHITE;
        }
    }

    /**
     * Sets the enable states of the left/right movement buttons for the scoring
     * table.
     */
    private void enableLeftRight() {
        // state of left-right arrow buttons is based on possibility of movement either way
        boolean moreOnLeft = (leftColumnOffset > 0);
        if (moreOnLeft) {
            leftButton.setEnabled(true);
            leftButton.setBackground(LR_BUTTON_COLOR);
            leftButton.setOpaque(true);
        } else {
            leftButton.setEnabled(false);
            leftButton.setBackground(DIALOG_BG_COLOR);
            leftButton.setOpaque(false);
        }
        // The right button is enabled only while flights lie beyond the visible window, matching
        // the limit in RightButtonHandler.
        boolean moreOnRight = (leftColumnOffset + SCORE_DATA_COLS < flights.getFlightColumnCount());
        if (moreOnRight) {
            rightButton.setEnabled(true);
            rightButton.setBackground(LR_BUTTON_COLOR);
            rightButton.setOpaque(true);
        } else {
            rightButton.setEnabled(false);
            rightButton.setBackground(DIALOG_BG_COLOR);
            rightButton.setOpaque(false);
        }
    }

    /**
     * Fetch pilot flight records based on selected pilot, type and judge; table
     * display refresh comes later.
     */
    protected void fetchFlights() {
        // Resets the edit cursor to the first cell of the visible window, since the column set is
        // about to change.
        editRowIndex = 0;
        editColIndex = 0;
        flights = null;
        Pilot currentPilot = Main.pilots.getCurrentRecord();
        if (currentPilot == null) {
            return; // oddball case, but be safe
        }
        Criteria criteria = Criteria.byPilot(currentPilot);
        // Exactly one type and one judge are selected, so every column belongs to the same type
        // and judge.
        criteria.includeKnown = type == Types.KNOWN;
        criteria.includeUnknown = type == Types.UNKNOWN;
        criteria.includeFreestyle = type == Types.FREESTYLE;
        // display just one judge's records at a time
        int judge = judgeSpinner.getIntValue();
        criteria.minJudge = judge;
        criteria.maxJudge = judge;
        flights = new SelectedFlightSet(criteria);

        // keep the scroll offset within the available flight columns
        int n = flights.getFlightColumnCount();
        // Clamps the scroll offset to the new flight count. For example, with 7 flights and 5
        // columns the offset is at most 2. With 5 or fewer flights it is 0.
        if (n <= SCORE_DATA_COLS) {
            leftColumnOffset = 0;
        } else if (leftColumnOffset > n - SCORE_DATA_COLS) {
            leftColumnOffset = n - SCORE_DATA_COLS;
        }
        enableLeftRight();
        neutralizeFocus();
    }

    /**
     * Called when pilot changes due to real change or list scrolling.
     */
    @Override
    protected void postLoadOnRecordChange() {
        neutralizeFocus();
    }

    // == UI BUILDERS ==

    private GblPanel buildLeftPanel() {
        GblPanel panel = new GblPanel();
        panel.add(pilotListAndSearchPanel, 0, 0);
        panel.add(new JLabel(" "), 0, 1);
        panel.add(autoCheckBox, 0, 2);
        panel.add(reverseCheckBox, 0, 3);
        return panel;
    }

    private GblPanel buildTypeSelectorPanel() {
        GblPanel panel = new GblPanel("");
        ButtonGroup bg = new ButtonGroup();
        bg.add(knownButton);
        bg.add(unknownButton);
        bg.add(freestyleButton);
        String spacer = "     ";
        panel.add(new JLabel(spacer), 0, 0);
        if (Main.contestPrefs.getIncludeType(Types.KNOWN)) {
            panel.addCentered(knownQtyLabel, 1, 0);
            panel.add(knownButton, 1, 1);
            panel.add(new JLabel(spacer), 2, 0);
        }
        if (Main.contestPrefs.getIncludeType(Types.UNKNOWN)) {
            panel.addCentered(unknownQtyLabel, 3, 0);
            panel.add(unknownButton, 3, 1);
            panel.add(new JLabel(spacer), 4, 0);
        }
        if (Main.contestPrefs.getIncludeType(Types.FREESTYLE)) {
            panel.addCentered(freestyleQtyLabel, 5, 0);
            panel.add(freestyleButton, 5, 1);
            panel.add(new JLabel(spacer), 6, 0);
        }
        // Judge number changer info to right
        Gbc gbc = new Gbc(7, 0);
        gbc.anchor = GridBagConstraints.EAST;
        panel.add(judgeRangeLabel, gbc);
        GblPanel wrapper = new GblPanel("");
        wrapper.add(judgeLabel, 0, 0);
        wrapper.add(judgeSpinner, 1, 0);
        panel.add(wrapper, 7, 1);
        panel.add(new JLabel(spacer), 8, 0);
        TypeButtonHandler buttonHandler = new TypeButtonHandler();
        knownButton.addActionListener(buttonHandler);
        unknownButton.addActionListener(buttonHandler);
        freestyleButton.addActionListener(buttonHandler);
        knownButton.setMnemonic('K');
        unknownButton.setMnemonic('n');
        freestyleButton.setMnemonic('e');
        judgeSpinner.addChangeListener(new JudgeSpinnerHandler());
        judgeSpinner.setIntValue(1);
        return panel;
    }

    private GblPanel buildMainSection() {
        GblPanel panel = new GblPanel("");
        panel.addCentered(buildConfirmationPanel(), 0, 0);
        panel.addCentered(fullCenterPanel, 0, 1);
        panel.addCentered(emptyCenterPanel, 0, 1); // shares the cell; one is hidden
        return panel;
    }

    private GblPanel buildConfirmationPanel() {
        GblPanel panel = new GblPanel();
        nameConfirmLabel.setFont(new Font("SERIF", Font.BOLD, 18));
        nameConfirmLabel.setForeground(new Color(0, 0, 192));
        panel.addCentered(nameConfirmLabel, 0, 0);
        judgeConfirmationLabel.setFont(new Font("SERIF", Font.BOLD, 16));
        judgeConfirmationLabel.setForeground(new Color(0, 0, 192));
        panel.addCentered(judgeConfirmationLabel, 0, 1);
        return panel;
    }

    private GblPanel buildFullCenterPanel() {
        // contains editable score cells, buttons, and labels
        GblPanel panel = new GblPanel();

        // set standard column number assignments
        int cursorCol = 0;
        int figNumCol = 1;
        int descCol = 2;
        int kCol = 3;
        int firstScoreCol = 4;

        // buttons and title
        int row = 0;
        Insets zeroInsets = new Insets(0, 0, 0, 0);
        leftButton.setMargin(zeroInsets);
        leftButton.addActionListener(new LeftButtonHandler());
        panel.addFill(leftButton, firstScoreCol, row);
        // The banner spans the columns between the two scroll buttons, so at least 3 data columns
        // are needed, which matches MIN_DATA_COLS.
        panel.addFill(scoreBar, firstScoreCol + 1, row, SCORE_DATA_COLS - 2, 1);
        rightButton.setMargin(zeroInsets);
        rightButton.addActionListener(new RightButtonHandler());
        panel.addFill(rightButton, firstScoreCol + SCORE_DATA_COLS - 1, row);
        row++;
        // score column labels
        scoreColLabels = new JLabel[SCORE_DATA_COLS];
        panel.add(descColLabel, descCol, row);
        panel.addCentered(kFactorColLabel, kCol, row);
        for (int colOffset = 0; colOffset < SCORE_DATA_COLS; colOffset++) {
            scoreColLabels[colOffset] = new JLabel("{RxSy}", JLabel.CENTER);
            if (Main.contestPrefs.getAllowFlightComments()) {
                scoreColLabels[colOffset].setOpaque(true);
            }
            panel.addCentered(scoreColLabels[colOffset], firstScoreCol + colOffset, row);
        }
        row++;

        // one line per figure row
        ScoreCellHandler scHandler = new ScoreCellHandler();
        cursorLabel = new JLabel[SCORE_DATA_ROWS];
        figureNumbers = new JLabel[SCORE_DATA_ROWS];
        figureDescriptions = new JLabel[SCORE_DATA_ROWS];
        kFactors = new JLabel[SCORE_DATA_ROWS];
        scoreInputs = new InputField[SCORE_DATA_ROWS][SCORE_DATA_COLS];
        // A blank label in column 0 holds space for the ">" cursor, so the layout does not shift
        // when the cursor appears.
        panel.add(new JLabel("   "), 0, row - 1);  // cursor slides into this hole
        for (int rowOffset = 0; rowOffset < SCORE_DATA_ROWS; rowOffset++) {
            cursorLabel[rowOffset] = new JLabel(">");
            cursorLabel[rowOffset].setVisible(false);
            panel.add(cursorLabel[rowOffset], 0, row);
            int figureNumber = rowOffset + 1;
            figureNumbers[rowOffset] = new JLabel(figureNumber + ") ", JLabel.RIGHT);
            Gbc gbcFigNum = new Gbc(figNumCol, row);
            gbcFigNum.anchor = GridBagConstraints.EAST;
            panel.add(figureNumbers[rowOffset], gbcFigNum);
            figureDescriptions[rowOffset] = new JLabel();
            Gbc gbcDesc = new Gbc(descCol, row);
            gbcDesc.anchor = GridBagConstraints.WEST;
            panel.add(figureDescriptions[rowOffset], gbcDesc);
            kFactors[rowOffset] = new JLabel("", JLabel.CENTER);
            panel.addCentered(kFactors[rowOffset], kCol, row);
            for (int colOffset = 0; colOffset < SCORE_DATA_COLS; colOffset++) {
                scoreInputs[rowOffset][colOffset] = new InputField(5);
                scoreInputs[rowOffset][colOffset].addFocusListener(scHandler);
                scoreInputs[rowOffset][colOffset].addKeyListener(scHandler);
                // Each input routes focus, key and paste events to one shared handler, which finds
                // its own cell through hasFocus.
                scoreInputs[rowOffset][colOffset].addCutPasteListener(scHandler);
                panel.add(scoreInputs[rowOffset][colOffset], firstScoreCol + colOffset, row);
                scoreInputs[rowOffset][colOffset].setHorizontalAlignment(JLabel.CENTER);
                scoreInputs[rowOffset][colOffset].setVisible(false);
            }
            row++;
        }

        timeInputs = new InputField[SCORE_DATA_COLS];
        TimeCellHandler tmHandler = new TimeCellHandler();
        panel.add(timeOfFlightLabel, descCol, row);
        for (int colIndex = 0; colIndex < SCORE_DATA_COLS; colIndex++) {
            timeInputs[colIndex] = new InputField(5);
            timeInputs[colIndex].addFocusListener(tmHandler);
            timeInputs[colIndex].addKeyListener(tmHandler);
            timeInputs[colIndex].addCutPasteListener(tmHandler);
            panel.addCentered(timeInputs[colIndex], firstScoreCol + colIndex, row);
            timeInputs[colIndex].setHorizontalAlignment(JLabel.CENTER);
            timeInputs[colIndex].setVisible(false);
        }
        row++;
        panel.add(new JLabel(" "), 0, row);
        row++;

        // Simple sums line
        simpleSums = new JLabel[SCORE_DATA_COLS];
        panel.add(simpleSumLabel, descCol, row);
        panel.addCentered(simpleSumValue, kCol, row);
        for (int colIndex = 0; colIndex < SCORE_DATA_COLS; colIndex++) {
            simpleSums[colIndex] = new JLabel(" ", JLabel.CENTER);
            panel.addCentered(simpleSums[colIndex], firstScoreCol + colIndex, row);
        }
        row++;

        // K-Factored sums line
        kFactoredSums = new JLabel[SCORE_DATA_COLS];
        panel.add(kSumLabel, descCol, row);
        for (int colIndex = 0; colIndex < SCORE_DATA_COLS; colIndex++) {
            kFactoredSums[colIndex] = new JLabel(" ", JLabel.CENTER);
            panel.addCentered(kFactoredSums[colIndex], firstScoreCol + colIndex, row);
        }
        row++;

        if (Main.contestPrefs.getApplyBreakPenalties() || Main.contestPrefs.getApplyBoxPenalties() || Main.contestPrefs.getApplyMppPenalties()) {
            panel.add(penaltySpacer, 0, row);
            row++;
        }

        // break penalty line if active
        breakCounts = new JLabel[SCORE_DATA_COLS];
        for (int colOffset = 0; colOffset < SCORE_DATA_COLS; colOffset++) {
            breakCounts[colOffset] = new JLabel(" ", JLabel.CENTER);
        }
        if (Main.contestPrefs.getApplyBreakPenalties()) {
            panel.add(breakCountLabel, descCol - 1, row, 2, 1);
            for (int colOffset = 0; colOffset < SCORE_DATA_COLS; colOffset++) {
                panel.addCentered(breakCounts[colOffset], firstScoreCol + colOffset, row);
            }
            row++;
        }

        // out-of-box lines
        boxCounts = new JLabel[SCORE_DATA_COLS];
        for (int colOffset = 0; colOffset < SCORE_DATA_COLS; colOffset++) {
            boxCounts[colOffset] = new JLabel(" ", JLabel.CENTER);
        }
        if (Main.contestPrefs.getApplyBoxPenalties()) {
            panel.add(boxCountLabel, descCol - 1, row, 2, 1);
            for (int colOffset = 0; colOffset < SCORE_DATA_COLS; colOffset++) {
                panel.addCentered(boxCounts[colOffset], firstScoreCol + colOffset, row);
            }
            row++;
        }

        // mpp if active
        mppIndicators = new JLabel[SCORE_DATA_COLS];
        for (int colOffset = 0; colOffset < SCORE_DATA_COLS; colOffset++) {
            mppIndicators[colOffset] = new JLabel("mpp", JLabel.CENTER);
        }
        if (Main.contestPrefs.getApplyMppPenalties()) {
            panel.add(mppLabel, descCol - 1, row, 2, 1);
            for (int colOffset = 0; colOffset < SCORE_DATA_COLS; colOffset++) {
                panel.addCentered(mppIndicators[colOffset], firstScoreCol + colOffset, row);
            }
            row++;
        }

        // blank row
        panel.add(new JLabel(" "), 0, row);
        row++;

        // final scores line
        finalScores = new JLabel[SCORE_DATA_COLS];
        panel.add(flightScoreLabel, descCol, row);
        for (int colIndex = 0; colIndex < SCORE_DATA_COLS; colIndex++) {
            finalScores[colIndex] = new JLabel(" ", JLabel.CENTER);
            panel.addCentered(finalScores[colIndex], firstScoreCol + colIndex, row);
        }
        return panel;
    } // end buildFullCenterPanel

    /**
     * Builds a standalone panel that simply says "No data" if a filter results in
     * no flights being selected.
     * 
     * @return new GblPanel with no flight data.
     */
    private GblPanel buildEmptyCenterPanel() {
        GblPanel panel = new GblPanel();
        // stacked blanks for vertical placement,
        // with a large bold label among them
        JLabel[] spacers = new JLabel[SCORE_DATA_ROWS / 3];
        for (int i = 0; i < spacers.length; i++) {
            if (i == spacers.length / 3) {
                spacers[i] = noDataMsg;
                noDataMsg.setFont(new Font(Font.DIALOG, Font.BOLD, 16));
            } else {
                spacers[i] = new JLabel(" ");
            }
            panel.addFill(spacers[i], 0, i);
        }
        return panel;
    }

    // Builds entire set of controls to right of data table
    private GblPanel buildRightSideActionsPanel() {
        editsPanel = new GblPanel();

        GblPanel figureWrapper = new GblPanel("Figure Edits");
        // The break and box checkboxes get listeners only when their penalty is active. Otherwise
        // they are never added to the panel.
        if (Main.contestPrefs.getApplyBreakPenalties()) {
            figureWrapper.add(breakCB, 0, 0);
            breakCB.setMnemonic('B');
            breakCB.addActionListener(new BreakCbHandler());
        }
        if (Main.contestPrefs.getApplyBoxPenalties()) {
            figureWrapper.add(boxCB, 0, 1);
            boxCB.setMnemonic('X');
            boxCB.addActionListener(new BoxCbHandler());
        }
        figureWrapper.add(notObservedCB, 0, 2);
        notObservedCB.setMnemonic('N');
        notObservedCB.addActionListener(new NotObservedCbHandler());
        if (Main.contestPrefs.getAllowFlightComments()) {
            figureWrapper.add(figureCommentButton, 0, 3);
            figureCommentButton.addActionListener(new FigureCommentHandler());
            figureCommentButton.setOpaque(true); // background will be adjusted by refreshes
        }

        GblPanel flightWrapper = new GblPanel("Flight Edits");
        if (Main.contestPrefs.getApplyMppPenalties()) {
            flightWrapper.add(mppCB, 0, 0);
        }
        GblPanel subpanel = new GblPanel();
        subpanel.addFill(zeroButton, 0, 0);
        subpanel.addFill(clearButton, 0, 1);
        if (Main.contestPrefs.getAllowFlightComments()) {
            subpanel.addFill(flightCommentButton, 0, 2);
            flightCommentButton.setOpaque(true); // background will be adjusted by refreshes
            flightCommentButton.addActionListener(new FlightCommentHandler());
        }
        flightWrapper.addCentered(subpanel, 0, 1);

        editsPanel.addFill(flightWrapper, 0, 0);
        editsPanel.add(new JLabel(" "), 0, 1);
        editsPanel.addFill(figureWrapper, 0, 2);

        // interwiring of event handlers
        mppCB.setMnemonic('P');
        mppCB.addActionListener(new MppCbHandler());
        zeroButton.setMnemonic('Z');
        clearButton.setMnemonic('L');
        zeroButton.addActionListener(new ZeroButtonHandler());
        clearButton.addActionListener(new ClearButtonHandler());
        return editsPanel;
    }

    private GblPanel buildBottomButtonsPanel() {
        GblPanel panel = new GblPanel("");
        String spacer = "     ";
        panel.add(new JLabel(spacer), 0, 0);
        panel.add(createButton, 1, 1);
        panel.add(new JLabel(spacer), 2, 1);
        panel.add(importButton, 3, 1);
        panel.add(new JLabel(spacer), 4, 1);
        panel.add(deleteButton, 5, 1);
        panel.add(new JLabel(spacer), 6, 2);
        createButton.addActionListener(new CreateButtonHandler());
        importButton.addActionListener(new ImportButtonHandler());
        deleteButton.addActionListener(new DeleteButtonHandler());
        createButton.setMnemonic('C');
        importButton.setMnemonic('I');
        deleteButton.setMnemonic('D');
        return panel;
    }

    // gets the flight shown in the column being edited
    private Flight getSelectedFlight() {
        // Maps the display column to the flight list by adding the scroll offset. For example,
        // column 1 at offset 3 is flight 4.
        int flightIndex = editColIndex + leftColumnOffset;
        return flights.getFlightForColumn(flightIndex);
    }

    // disables edits and moves focus to the button of the active type
    private void neutralizeFocus() {
        enableEdits(false);
        // Focus goes to the active type's button if that type is included in the contest, and
        // falls back to the Knowns button otherwise.
        if (type == null) {
            return;
        }
        if (type == Types.KNOWN && Main.contestPrefs.getIncludeType(Types.KNOWN)) {
            knownButton.requestFocus();
        } else if (type == Types.UNKNOWN && Main.contestPrefs.getIncludeType(Types.UNKNOWN)) {
            unknownButton.requestFocus();
        } else if (type == Types.FREESTYLE && Main.contestPrefs.getIncludeType(Types.FREESTYLE)) {
            freestyleButton.requestFocus();
        } else {
            knownButton.requestFocus();
        }
    }

    /**
     * Sets the enable state of the flight and figure actions panel and all
     * components therein.
     * 
     * @param state true to enable all edit commands, else false.
     */
    private void enableEdits(boolean state) {
        breakCB.setEnabled(state);
        boxCB.setEnabled(state);
        notObservedCB.setEnabled(state);
        figureCommentButton.setEnabled(state);
        mppCB.setEnabled(state);
        zeroButton.setEnabled(state);
        clearButton.setEnabled(state);
        flightCommentButton.setEnabled(state);
        deleteButton.setEnabled(state);
        // The flag mirrors the enabled state so that action handlers can refuse work even when
        // invoked without a click.
        editCommandsEnabled = state;
    }

    private void refreshActionPanel() {
        // Syncs the checkboxes with the stored flags of the cell being edited. The row is ignored
        // for the flight-level missing pilot/panel box.
        if (editColIndex >= 0) {
            Flight flight = getSelectedFlight();
            if (flight == null) {
                return;
            }
            if (editRowIndex >= 0) {
                breakCB.setSelected(flight.getBreakFlag(editRowIndex));
                boxCB.setSelected(flight.getBoxFlag(editRowIndex));
                notObservedCB.setSelected(flight.getNotObserved(editRowIndex));
            }
            mppCB.setSelected(flight.getMissingPilotPanel());
        }
    }
}
