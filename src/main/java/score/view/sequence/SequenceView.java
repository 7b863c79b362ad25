package score.view.sequence;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.image.BufferedImage;

import javax.imageio.ImageIO;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JRadioButton;
import javax.swing.SwingConstants;

import org.slf4j.Logger;

import score.Main;
import score.core.FieldChangeListener;
import score.core.Flight;
import score.core.Sequence;
import score.core.SequenceCollection;
import score.enums.Divisions;
import score.enums.FigureScoringRules;
import score.enums.Types;
import score.io.MergeMetrics;
import score.io.SequencesReader;
import score.io.sound.ExtraFigureDetailsDialog;
import score.io.sound.GenerateSpokenAudioDialog;
import score.ui.DescPanel;
import score.ui.DivisionPanel;
import score.ui.EnumPanel;
import score.ui.GblPanel;
import score.ui.InputField;
import score.ui.InputFieldInt;
import score.ui.MainWindow;
import score.ui.RangePanel;
import score.ui.TypePanel;
import score.util.ScoreLoggerFactory;
import score.view.common._BaseView;

/**
 * Main class for handling our Sequence view.
 *
 */
@SuppressWarnings("serial")
public class SequenceView extends _BaseView implements FieldChangeListener {
    /**
     * Title to be used for SequenceView windows.
     */
    public static final String TITLE = "Set Up Sequences";

    /**
     * Default, no parameter constructor creates an instance of this view.
     */
    public SequenceView() {
        // Layout uses grid columns 1 to 3 and rows 3 to 5; the blank labels in column 2 and row 4
        // only pad between the list, the detail and the buttons.
        super(TITLE);
        addPacked(buildListboxPanel(), 1, 3);
        add(new JLabel("     "), 2, 3);
        add(buildOverallDetail(), 3, 3);
        add(new JLabel("     "), 3, 4);
        add(buildButtonPanel(), 3, 5);
        // Listeners are added after every panel exists, and the first handleRecordChange loads the
        // current record so the screen is never shown empty of data.
        Main.sequenceFieldChangeNotifier.addListener(this);
        Main.sequenceRecordChangeNotifier.addListener(this);
        handleRecordChange();
    }

    private GblPanel buildListboxPanel() {
        GblPanel pnl = new GblPanel("");
        pnl.add(sequenceCollectionList, 0, 0);
        return pnl;
    }

    private GblPanel buildOverallDetail() {
        GblPanel pnl = new GblPanel();
        pnl.addPacked(buildLeftDetail(), 1, 1);
        pnl.add(new JLabel("   "), 2, 1);
        pnl.add(new JLabel("   "), 3, 1);
        pnl.addPacked(buildRightDetail(), 4, 1);
        // Registering the detail panel lets the base view track edits in its fields, which is what
        // drives saveScreenToObject.
        register(pnl);
        return pnl;
    }

    private GblPanel buildLeftDetail() {
        GblPanel pnl = new GblPanel();
        // The extended preference picks a layout with the description panel on top and the
        // division panel beside type and range; the standard layout stacks type, division and
        // range and leaves the description panel out.
        if (extendedSequences) {
            // Extended appearance.
            pnl.addFill(descPanel, 0, 0, 2, 1);
            pnl.add(new JLabel(" "), 0, 1);
            pnl.add(divisionPanel, 0, 2, 1, 3);
            pnl.addFill(typePanel, 1, 2);
            pnl.add(new JLabel(" "), 1, 3);
            pnl.addFill(rangePanel, 1, 4);
        }
        else {
            // Standard appearance.
            pnl.addFill(typePanel, 0, 2, 2, 1);
            pnl.add(new JLabel(" "), 0, 3);
            pnl.addFill(divisionPanel, 0, 4, 2, 1);
            pnl.add(new JLabel(" "), 0, 5);
            pnl.addFill(rangePanel, 0, 6, 2, 1);
        }
        return pnl;
    }

    private GblPanel buildRightDetail() {
        GblPanel dtl = new GblPanel();

        // Extract values from the application preferences for their
        // maximums...
        int maxFigs = Main.appPrefs.getMaxFiguresPerSequence();
        // One radio-button column per scoring rule, so the rule ordinal doubles as the column
        // index into ruleButtons.
        int maxRules = FigureScoringRules.values().length;

        // ... then use them to allocate storage for our components.
        ruleLabels = new JLabel[maxRules];
        ruleButtons = new JRadioButton[maxFigs][maxRules];

        // Preferred size for the rule column headings.
        Dimension dimRuleColumnHeadings = new Dimension(50, 12);

        // Create a listener for propagating field changes throughout
        // the component widgets here.
        FieldUpdateHandler fieldUpdateHandler = new FieldUpdateHandler();
        // A single length listener is shared by every short description field; it finds the
        // focused field itself.
        KeyListener shortDescHandler = new MaxLengthListener();

        int r = 0; // Next row available for buildout.
        int maxRow; // For recording the maximum used row.

        // Rows run banner, column labels, then one row per figure, with the K total row after
        // them. With 20 figures: banner 0, labels 1, figures 2 to 21, totals 22.
        final int yRulesBanner = r++;
        final int yColLabels = r++;
        final int yFigures = r;
        r += maxFigs;
        maxRow = r;

        final int xRowLabels = 0;
        final int xKFactors = 1;
        final int xFigDescriptions = 2;
        final int xFigShortDescriptions = 3;
        final int xFigDetailButtons = 4;

        // Rule columns start after the short description and detail button columns, so they keep
        // the same x in both layouts even though columns 3 and 4 stay empty in the standard one.
        final int xRules = 5;
        // Place a banner to go above the buttons.
        dtl.addCentered(ruleBar, xRules, yRulesBanner, maxRules, 1);
        dtl.add(kColumnLabel, xKFactors, yColLabels);
        dtl.add(descColumnLabel, xFigDescriptions, yColLabels);
        if (extendedSequences) {
            dtl.add(shortDescColumnLabel, xFigShortDescriptions, yColLabels);
            try {
                // The icon is only needed for the detail buttons, which exist only in the extended
                // layout.
                buttonIcon = ImageIO.read(Main.class.getResourceAsStream("/icons/16-001-document.png"));
            }
            catch (Exception iexc) {
                // Falls back to a blank 16x16 image so the detail buttons can still be built when
                // the resource is missing.
                logger.error("Could not load button icon from the packaged resources.  Creating a blank image.");
                buttonIcon = new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB);
            }
        }
        for (int c = 0; c < maxRules; ++c) {
            FigureScoringRules rule = FigureScoringRules.values()[c];
            ruleLabels[c] = new JLabel(rule.label(), SwingConstants.CENTER);
            dtl.add(ruleLabels[c], xRules + c, yColLabels);
            ruleLabels[c].setPreferredSize(dimRuleColumnHeadings);
        }
        for (int figIdx = 0; figIdx < maxFigs; ++figIdx) {
            // Row labels are 1-based while array indexes are 0-based, so figure index 0 shows as
            // "1: ".
            figureNumbers[figIdx] = new JLabel((figIdx + 1) + ": ", SwingConstants.RIGHT);
            dtl.add(figureNumbers[figIdx], xRowLabels, yFigures + figIdx);
            // Each K field is updated on focus loss so the totals refresh when the user leaves a K
            // entry.
            kFactors[figIdx] = new InputFieldInt(3, 0, 0, 999, false);
            dtl.add(kFactors[figIdx], xKFactors, yFigures + figIdx);
            kFactors[figIdx].addFocusListener(fieldUpdateHandler);
            descriptions[figIdx] = new InputField(20);
            dtl.add(descriptions[figIdx], xFigDescriptions, yFigures + figIdx);

            if (extendedSequences) {
                shortDescriptions[figIdx] = new InputField(10);
                dtl.add(shortDescriptions[figIdx], xFigShortDescriptions, yFigures + figIdx);
                shortDescriptions[figIdx].addKeyListener(shortDescHandler);

                detailButtons[figIdx] = new JButton(new ImageIcon(buttonIcon));
                dtl.add(detailButtons[figIdx], xFigDetailButtons, yFigures + figIdx);
                detailButtons[figIdx].addActionListener(new DetailButtonHandler());
                // The figure index is stored as the action command for the detail button.
                detailButtons[figIdx].setActionCommand(Integer.toString(figIdx));
            }

            // One button group per figure makes the rule buttons in a row mutually exclusive, so
            // each figure has at most one rule.
            ButtonGroup bg = new ButtonGroup();

            for (int ruleIdx = 0; ruleIdx < maxRules; ++ruleIdx) {
                FigureScoringRules rule = FigureScoringRules.values()[ruleIdx];
                JRadioButton b = new JRadioButton();

                // Changing a rule moves K between rule subtotals, so the totals are redrawn on
                // every click.
                b.addActionListener(fieldUpdateHandler);

                ruleButtons[figIdx][ruleIdx] = b;
                bg.add(b);
                dtl.addCentered(b, xRules + ruleIdx, yFigures + figIdx);
                b.setToolTipText(rule.toolTip());
            }
        }

        // Leave a blank record, then
        // display the K factor values
        final int yKTotals = maxRow;
        dtl.add(new JLabel(" "), xRowLabels, yKTotals);
        // The combined total spans the K and description columns; the per-rule breakdown sits
        // under the rule columns.
        dtl.add(totalKFactorPartA, xKFactors, yKTotals, 2, 1);
        dtl.add(totalKFactorPartB, xRules, yKTotals, FigureScoringRules.values().length, 1);

        return dtl;
    }// buildRightDetail()

    private GblPanel buildButtonPanel() {
        GblPanel bp = new GblPanel("");

        String space = "     ";

        // Row 0: bottom only padding above
        bp.add(new JLabel(space), 0, 0);
        // Row 1
        bp.add(createButton, 1, 1);
        bp.add(new JLabel(space), 2, 1);

        bp.add(cloneButton, 3, 1);

        bp.add(deleteButton, 5, 1);

        // Row 2 (short row)
        bp.add(new JLabel(space), 4, 2);

        // Row 3, active row
        if (extendedSequences) {
            bp.add(generateFilesButton, 1, 3);
        }
        bp.add(importButton, 3, 3);

        // Row 4 (short)
        bp.add(new JLabel(space), 6, 4);

        // Set controls on.
        createButton.setMnemonic('C');
        deleteButton.setMnemonic('D');
        cloneButton.setMnemonic('L');
        importButton.setMnemonic('I');

        // Connect control handlers.
        createButton.addActionListener(new CreateButtonHandler());
        deleteButton.addActionListener(new DeleteButtonHandler());
        cloneButton.addActionListener(new CloneButtonHandler());
        importButton.addActionListener(new ImportButtonHandler());
        if (extendedSequences) {
            generateFilesButton.addActionListener(new GenerateButtonHandler());
        }

        return bp;
    }// buildButtonPanel()

    private class MaxLengthListener implements KeyListener {
        @Override
        public void keyTyped(KeyEvent keyEvent) {
            // Nothing to do.
        }

        @Override
        public void keyPressed(KeyEvent keyEvent) {
            // Nothing to do.
        }

        @Override
        public void keyReleased(KeyEvent keyEvent) {
            // Only the focused field is truncated, cutting anything past FIGSHORTDESCMAXLENGTH
            // characters after each key release, which also catches pasted text.
            for (int f = 0; f < Main.appPrefs.getMaxFiguresPerSequence(); f++) {
                if (shortDescriptions[f].hasFocus() && shortDescriptions[f].getText().length() > FIGSHORTDESCMAXLENGTH)
                    shortDescriptions[f].setText(shortDescriptions[f].getText().substring(0, FIGSHORTDESCMAXLENGTH));
            }
        }
    }

    private class FieldUpdateHandler implements ActionListener, FocusListener {
        /*
         * Routines to perform updates and actions when something happens on the screen.
         */
        @Override
        public void actionPerformed(ActionEvent event) {
            displayTotalK();
        }

        @Override
        public void focusGained(FocusEvent event) {
            // Nothing to do.
        }

        @Override
        public void focusLost(FocusEvent event) {
            displayTotalK();
        }
    }// class FieldUpdateHandler

    /**
     * Opens the extra figure details dialog for a figure.
     *
     */
    private class DetailButtonHandler implements ActionListener {

        @Override
        public void actionPerformed(ActionEvent ae) {
            // Passes the figure index (the button's action command) to the dialog.
            ExtraFigureDetailsDialog.showDialog(ae.getActionCommand());
        }
    }

    private class CreateButtonHandler implements ActionListener {
        @Override
        public void actionPerformed(ActionEvent ae) {
            // We need to generate a new sequence and make it the current one.
            Sequence seq = new Sequence();
            // Takes the first round not yet covered by a sequence, trying types in enum order,
            // then allowed divisions, then rounds from 1 to the contest maximum, and makes the new
            // sequence run from that round to the maximum.
            for (Types type : Types.values()) {
                if (Main.contestPrefs.getIncludeType(type)) {
                    for (Divisions division : Divisions.values()) {
                        int min = 1;
                        int max = Main.appPrefs.getMaxRoundsPerContest();
                        if (division.isAllowed()) {
                            for (int r = min; r <= max; ++r) {
                                Sequence existing = Main.sequences.search(division, type, r);
                                if (existing == null) {
                                    seq.setType(type);
                                    seq.setDivision(division);
                                    seq.setMinRound(r);
                                    seq.setMaxRound(max);
                                    Main.sequences.add(seq);
                                    // Returns right after adding so a single sequence is created;
                                    // focus goes to the first K field for immediate entry.
                                    kFactors[0].requestFocus();
                                    return;
                                }
                            }// next round
                        }// if division is allowed
                    }// next division
                }// if type is active
            }// next type
            // When every included type, allowed division and round is already covered, a sequence
            // with default settings is added.
            Main.sequences.add(seq);
            // Now focus it.
            kFactors[0].requestFocus();
        }
    }

    private class CloneButtonHandler implements ActionListener {
        @Override
        public void actionPerformed(ActionEvent ae) {
            Sequence current = Main.sequences.getCurrentRecord();
            if (current == null) {
                return;
            }
            // Create a  copy of this record and add it to the list.
            Sequence copy = new Sequence(current);
            Main.sequences.add(copy);
        }
    }

    private class ImportButtonHandler implements ActionListener {
        @Override
        public void actionPerformed(ActionEvent ae) {
            SequenceCollection incoming = new SequencesReader().readSelectedFiles();
            // Nothing to do when no files were chosen or no records were read.
            if (incoming.size() == 0) {
                return;
            }

            // There were some records found. Determine if any of them
            // will replace sequence already in the system.
            MergeMetrics metrics = Main.sequences.merge(incoming, false);

            StringBuilder sb = new StringBuilder();
            sb.append("About to import ");
            sb.append(incoming.size());
            sb.append(" sequence record");
            if (incoming.size() > 1) {
                sb.append('s');
            }
            sb.append('.');
            // The update and replace counts are listed only when at least one existing record
            // would change.
            if (metrics.replaceCount + metrics.updateCount > 0) {
                if (metrics.updateCount > 0) {
                    sb.append('\n');
                    sb.append(metrics.updateCount);
                    sb.append(" existing record");
                    if (metrics.updateCount > 1) {
                        sb.append('s');
                    }
                    sb.append(" will be modified.\n");
                }
                if (metrics.replaceCount > 0) {
                    sb.append('\n');
                    sb.append(metrics.replaceCount);
                    sb.append(" existing record");
                    if (metrics.replaceCount > 1) {
                        sb.append('s');
                    }
                    sb.append(" will be replaced.");
                }
            }
            int response = JOptionPane.showConfirmDialog(MainWindow.singleton, sb.toString(), "Confirm Import",
                    JOptionPane.OK_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE);
            if (response == JOptionPane.OK_OPTION) {
                // Merges with true only after confirmation, then notifies listeners so the list
                // and detail views reload.
                Main.sequences.merge(incoming, true);

                // Fire a notification event.
                Main.sequenceRecordChangeNotifier.notifyListeners();

                // If the user wants verification messages, display one now.
                if (Main.appPrefs.getVerifyImports()) {
                    sb = new StringBuilder();
                    sb.append("Imported ");
                    sb.append(incoming.size());
                    sb.append(" sequence record");
                    if (incoming.size() > 1) {
                        sb.append('s');
                    }
                    sb.append('.');
                    JOptionPane.showMessageDialog(MainWindow.singleton, sb.toString());
                }
            }// if record(s) selected for import
        }
    }

    private class DeleteButtonHandler implements ActionListener {
        @Override
        public void actionPerformed(ActionEvent ae) {
            int cursor = Main.sequences.getCurrentIndex();
            // A negative index means no sequence is selected.
            if (cursor < 0) {
                // cant be deleting without a listbox selection
                return;
            }
            int response = JOptionPane.showConfirmDialog(MainWindow.singleton, "Permanently delete this sequence record?",
                    "Confirm Delete",
                    JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
            // If the user says yes and we cleanup all the flights for this
            // sequence,
            // then save immediately. We will not perform this action the user
            // initially
            // responds no, or if they respond yes but realize during cleanup
            // that they want to back out of the selection.
            if (response == JOptionPane.YES_OPTION) {
                // Removal and save happen only after both the first prompt and confirmDelete
                // agree; a no at either prompt leaves sequences and flights as they are.
                if (confirmDelete()) {
                    Main.sequences.removeCurrent();
                    Main.saveAllMaybe();
                }
            }
        }
    }

    /*
     * This class will be the button event handler for generating audio files 
     * for the sequence.
     */
    private class GenerateButtonHandler implements ActionListener {
        @Override
        public void actionPerformed(ActionEvent ae) {
            int cursor = Main.sequences.getCurrentIndex();
            if (cursor < 0) {
                // Can't be generating audio files without a listbox selection
                return;
            }
            audioDlg.showDialog();
        }
    }

    /**
     * Indicate whether or not a sequence should be deleted.
     * <p>
     * The reason a sequence shouldn't be deleted is that scores have already
     * been recorded for it. Since it is vital that the scores make sense, we
     * have to catch and protect against orphaned score records.
     * <p>
     * If it turns out that no scores have been entered for a given sequence,
     * then no extra confirmation is needed. On the other hand, if we find scores
     * for the given sequence that has been selected for deletion, we will display
     * an extra confirmation prompt to the user, presenting the number of flights
     * that have been entered. If the user decides to still go through with the
     * delete action, we will go through his contest list and delete every flight
     * that qualifies.
     *
     * @return "true" means the caller should go ahead with its delete of this
     *         record; "false" means the caller should not go through with the
     *         delete.
     */
    private boolean confirmDelete() {
        Sequence s = Main.sequences.getCurrentRecord();

        // Determine how many flights have been flown for this sequence
        // definition.
        int cnt = 0;
        int n;
        n = Main.flights.size();
        for (int f = 0; f < n; ++f) {
            Flight fl = Main.flights.get(f);
            // A flight counts when looking up its division, type and round returns this same
            // sequence object, matched by identity, not equality.
            Sequence flightSequence = Main.sequences.search(fl.getDivision(), fl.getType(), fl.getRoundNumber());
            if (flightSequence == s) {
                ++cnt;
            }
        }
        if (cnt > 0) {
            // The user has recorded values for this sequence already. Require
            // approval for deletion now.
            int response = JOptionPane.showConfirmDialog(this,
                    "Data has been entered for " + cnt + " flight" + (cnt == 1 ? "" : "s")
                            + " using this sequence.\n\n" + "Do you still want to continue deleting this sequence\n"
                            + "record and deleting the associated flight records?",
                    "Confirm Delete: Warning", JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
            if (response == JOptionPane.YES_OPTION) {
                // The flights are removed before the caller removes the sequence, so no flight is
                // left pointing at a missing sequence.
                Main.flights.deleteAllForSequence(s);
            } else {
                return false;
            }
        } else {
            // No flights use this sequence; invalidate the collection's checks.
            Main.sequences.invalidateChecks();
        }

        return true;
    }

    @Override
    public void handleRecordChange() {
        handleRecordChange(Main.sequences);
        // Division visibility is refreshed after the base reload.
        divisionPanel.setVisibilityOfDivisions();
    }

    @Override
    public void handleRecordChange(String msg/* This Parameter is ignored */) {
        handleRecordChange();
    }

    @Override
    protected void loadObjectToScreen() {
        Sequence s = Main.sequences.getCurrentRecord();
        // With no current record the screen is left as it is.
        if (s != null) {
            divisionPanel.setSelected(s.getDivision(), true);
            typePanel.setSelected(s.getType(), true);
            rangePanel.setMin(s.getMinRound());
            rangePanel.setMax(s.getMaxRound());
            descPanel.setDescription(s.getDescription());
            if (extendedSequences) {
                descPanel.setShortDescription(s.getShortDescription());
                descPanel.setLanguage(s.getLanguage());
            }

            // Each figure selects the button whose column equals its rule's ordinal; the button
            // group clears the rest of the row.
            for (int f = 0; f < kFactors.length; ++f) {
                kFactors[f].setValue(s.getKFactor(f));
                descriptions[f].setText(s.getFigureDescription(f));

                if (extendedSequences) {
                    shortDescriptions[f].setText(s.getFigureShortDescription(f));
                }

                FigureScoringRules rule = s.getScoringRule(f);
                int ord = rule.ordinal();
                ruleButtons[f][ord].setSelected(true);
            }// next figure
            // Totals are recomputed from the widgets, not the record, so they match what the
            // screen shows.
            displayTotalK();
        }
    }

    private void displayTotalK() {
        int totalK = 0;
        // We will keep track of how much K each type of scoring rule
        // represents, showing a 2nd line of K totals if and only if
        // figures use rules other than the first one.
        int[] k_by_rule = new int[FigureScoringRules.values().length];
        for (int i = 0; i < k_by_rule.length; ++i) {
            k_by_rule[i] = 0;
        }
        for (int i = 0; i < kFactors.length; ++i) {
            int k = kFactors[i].getValue();
            totalK += k;
            // Determine which scoring rule has been assigned to this K value.
            int ruleOrdinal = 0;
            for (int ruleIdx = 0; ruleIdx < FigureScoringRules.values().length; ++ruleIdx) {
                if (ruleButtons[i][ruleIdx].isSelected()) {
                    ruleOrdinal = ruleIdx;
                }// isSelected
            }// next button
            k_by_rule[ruleOrdinal] += k;
        }// next figure
        StringBuffer sb = new StringBuffer();
        sb.append("Total K = ");
        sb.append(totalK);
        totalKFactorPartA.setText(sb.toString());
        // Decide if a K-subtotal by rule line needs to be displayed.
        if (k_by_rule[0] == totalK) {
            // No, all the K belongs to the first scoring rule.
            totalKFactorPartB.setText(" ");
        }
        else {
            sb = new StringBuffer();
            sb.append("(Total K = ");
            sb.append(k_by_rule[0]);
            for (int i = 1; i < k_by_rule.length; ++i) {
                sb.append("+");
                sb.append(k_by_rule[i]);
            }// next i
            sb.append(")");
            totalKFactorPartB.setText(sb.toString());
        }// a second K-subtotal line needs to be rendered
    }

    @Override
    public void postLoadOnRecordChange() {
        enableControls();
    }

    @Override
    protected void saveScreenToObject() {
        Sequence s = Main.sequences.getCurrentRecord();
        if (s != null) {
            s.setDivision(divisionPanel.getValue());
            s.setType(typePanel.getValue());
            s.setMinRound(rangePanel.getMin());
            s.setMaxRound(rangePanel.getMax());
            // Description, short description and language are copied back only in the extended
            // layout, where the description panel is shown.
            if (extendedSequences) {
                s.setDescription(descPanel.getDescription());
                s.setShortDescription(descPanel.getShortDescription());
                s.setLanguage(descPanel.getLanguage());
            }

            for (int figureIndex = 0; figureIndex < kFactors.length; ++figureIndex) {
                int k = kFactors[figureIndex].getValue();
                String desc = descriptions[figureIndex].getText();
                String sdesc = "";
                if (extendedSequences) {
                    sdesc = shortDescriptions[figureIndex].getText();
                }
                // A figure is kept when it has a nonzero K or any description; a zero K with an
                // empty description removes the figure.
                if (k != 0 || desc.length() != 0) {
                    int ord = 0;
                    // Takes the first selected rule, falling back to the first rule when none is
                    // selected.
                    for (int i = 0; i < FigureScoringRules.values().length; ++i) {
                        if (ruleButtons[figureIndex][i].isSelected()) {
                            ord = i;
                            break;
                        }// endif some scoring rule was selected
                    }// next rule
                    FigureScoringRules rule = FigureScoringRules.values()[ord];
                    s.setKFactor(figureIndex, k);
                    s.setFigureDescription(figureIndex, desc);

                    if (extendedSequences) {
                        s.setFigureShortDescription(figureIndex, sdesc);
                    }
                    // Set the scoring rule.
                    s.setScoringRule(figureIndex, rule);

                }
                else {
                    // We rip up this figure, as if it never were there in the
                    // first place.
                    s.undefineFigure(figureIndex);
                }
            }// next figure
            // Controls are refreshed because the type may have changed to or from freestyle.
            enableControls();
        }// valid save-worthy record
    }

    private void enableControls() {
        // Divisions don't apply to the freestyle type, so the division
        // panel is disabled while that type is selected.
        boolean disabled = typePanel.getValue() == Types.FREESTYLE;
        divisionPanel.setEnabled(!disabled);

        // Clone and delete need at least one sequence to act on.
        boolean someDefined = Main.sequences.size() > 0;
        cloneButton.setEnabled(someDefined);
        deleteButton.setEnabled(someDefined);
    }

    @Override
    protected void advanceFocus(KeyEvent evt) {
        Sequence s = Main.sequences.getCurrentRecord();
        // Assumes a current record exists when focus moves.
        int lastContent = s.getMaxDefinedIndex();
        // The last figure is excluded since it has no next K field to move to.
        for (int i = 0; i < kFactors.length - 1; ++i) {
            if (descriptions[i].hasFocus()) {
                // Move on to the next figure's K factor while within or just
                // past the defined figures; otherwise use the default focus
                // handling.
                if (i <= lastContent + 1) {
                    kFactors[i + 1].requestFocus();
                }
                else {
                    // 999 is handed to the base class before it moves focus on its own terms.
                    currentFocusIndex = 999;
                    super.advanceFocus(evt);
                }
                return;
            }// found the focus
        }

        // Otherwise fall back to the default focus handling.
        super.advanceFocus(evt);
    }

    private static final Logger logger = ScoreLoggerFactory.make();

    /**
     * Short description limits in characters; the figure limit is enforced by MaxLengthListener.
     */
    public static final int FIGSHORTDESCMAXLENGTH = 14;
    public static final int SEQSHORTDESCMAXLENGTH = 8;

    private SequenceCollectionList sequenceCollectionList = new SequenceCollectionList();

    private DescPanel descPanel = new DescPanel("*", EnumPanel.ControlTypes.MIX);
    private TypePanel typePanel = new TypePanel("*", EnumPanel.ControlTypes.RADIO);
    private DivisionPanel divisionPanel = new DivisionPanel("*", EnumPanel.ControlTypes.RADIO);
    private RangePanel rangePanel = new RangePanel("* Which Rounds", Main.appPrefs.getMaxRoundsPerContest());
    private GblPanel ruleBar = buildBannerPanel("---- *Scoring Rules ----", 12);
    private JLabel kColumnLabel = new JLabel("*K", SwingConstants.CENTER);
    private JLabel descColumnLabel = new JLabel("Description");
    private JLabel shortDescColumnLabel = new JLabel("Short Description");
    /** The setting as the view was built: its extended fields exist only then (a change counts from the next start). */
    private final boolean extendedSequences = Main.appPrefs.getExtendedSequences();
    private JLabel[] ruleLabels = null;
    /**
     * These arrays are sized from the preference at construction, and buildRightDetail reads it
     * again; both must agree or the loops over kFactors will index past the button rows.
     */
    private JLabel[] figureNumbers = new JLabel[Main.appPrefs.getMaxFiguresPerSequence()];
    private InputFieldInt[] kFactors = new InputFieldInt[Main.appPrefs.getMaxFiguresPerSequence()];
    private InputField[] descriptions = new InputField[Main.appPrefs.getMaxFiguresPerSequence()];
    private InputField[] shortDescriptions = new InputField[Main.appPrefs.getMaxFiguresPerSequence()];
    private BufferedImage buttonIcon;
    private JButton[] detailButtons = new JButton[Main.appPrefs.getMaxFiguresPerSequence()];
    private JRadioButton[][] ruleButtons = null;
    private JLabel totalKFactorPartA = new JLabel();
    private JLabel totalKFactorPartB = new JLabel();
    private JButton createButton = new JButton("Create New Sequence");
    private JButton deleteButton = new JButton("Delete this Sequence...");
    private JButton cloneButton = new JButton("Clone this Sequence");
    private JButton importButton = new JButton("Import from File...");

    private JButton generateFilesButton = new JButton("Generate Audio Files");

    private GenerateSpokenAudioDialog audioDlg = new GenerateSpokenAudioDialog();

}// class SequenceView
