/*
 * Builds the Swing screen for setting up pilots. It has a list and search panel beside an editable
 * detail form, with a row of create, import and delete buttons. Every part reads and writes the
 * current record of the shared Main.pilots collection. The constructor registers the view with
 * Main.pilotRecordChangeNotifier and loads once, so each notification reloads the form through
 * handleRecordChange. saveScreenToObject copies every field back onto the current Pilot.
 * Focus-lost listeners compare duplicate IDs, shared frequencies and division counts against all
 * pilots and only warn or clear a field. Main.flights is consulted when a primary ID changes or a
 * pilot is deleted.
 */
package score.view.pilot;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingConstants;

import org.slf4j.Logger;

import score.Main;
import score.core.Flight;
import score.core.Pilot;
import score.core.PilotCollection;
import score.enums.Divisions;
import score.io.MergeMetrics;
import score.io.PilotsReader;
import score.ui.DivisionPanel;
import score.ui.EnumPanel;
import score.ui.GblPanel;
import score.ui.InputField;
import score.ui.MainWindow;
import score.util.ScoreLoggerFactory;
import score.view.common._BaseView;

@SuppressWarnings("serial")
public class PilotView extends _BaseView {
	
	private static final Logger logger = ScoreLoggerFactory.make();
	/**
	 * Placed in column 1 and spanning three grid rows, to the left of the detail area.
	 */
	private PilotListAndSearchPanel listPanel = new PilotListAndSearchPanel();
	/**
	 * The "* " labels mark required fields. The primary and name flags are always added. The
	 * secondary and comp flags are added only when the contest prefs require those IDs.
	 */
	private JLabel primaryIdReqFlag = new JLabel("* "); 
	private JLabel primaryIdLabel = new JLabel("Primary ID # ", SwingConstants.RIGHT); 
	private InputField primaryIdInput = new InputField(6);
	/**
	 * Hidden or shown by postLoadOnRecordChange: it appears only when flights already exist for
	 * the current pilot's primary ID.
	 */
	private JButton primaryIdChangeButton = new JButton("Change...");
	private JLabel secondaryIdReqFlag = new JLabel("* "); 
	private JLabel secondaryIdLabel = new JLabel("Secondary ID # ", SwingConstants.RIGHT); 
	private InputField secondaryIdInput = new InputField(6);
	private JLabel compIdReqFlag = new JLabel("* "); 
	private JLabel compIdLabel = new JLabel("Comp ID # ", SwingConstants.RIGHT); 
	private InputField compIdInput = new InputField(6);
	private JLabel nameReqFlag = new JLabel("* "); 
	private JLabel nameLabel = new JLabel("Name : ", SwingConstants.RIGHT); 
	private InputField nameInput = new InputField(20);
	private JLabel addressLabel = new JLabel("Address : ", SwingConstants.RIGHT); 
	private InputField address1Input = new InputField(25);
	private InputField address2Input = new InputField(25);
	private JLabel airplaneLabel = new JLabel("Airplane : ", SwingConstants.RIGHT); 
	private InputField airplaneInput = new InputField(20);
	/**
	 * Its visibility is decided in loadObjectToScreen: it shows only when one of the pilot's
	 * divisions requires scale.
	 */
	private JCheckBox mppCheckBox = new JCheckBox("Missing Pilot & Panel");
	private JLabel commentsLabel = new JLabel("Comments : ", SwingConstants.RIGHT);
	private JTextArea commentsInput = new JTextArea(3, 30);
	/**
	 * The scroll pane, not the text area, is what gets added to the panel, so long comments scroll
	 * instead of stretching the layout.
	 */
	private JScrollPane scrollableCommentsInput = new JScrollPane(commentsInput);
	private JCheckBox freestyleCheckBox = new JCheckBox("Intends to fly freestyle (for mobile pad scoring)");
	/**
	 * Stored inverted: selecting this saves the pilot as inactive, and an inactive pilot loads
	 * with this box checked.
	 */
	private JCheckBox preRegisterCheckBox = new JCheckBox("Pre-register only (inactive, not included in any reports)");
	/**
	 * Only placed on screen when pilot drops are allowed, but it is still loaded and saved for
	 * every pilot.
	 */
	private JCheckBox droppedCheckBox = new JCheckBox("This pilot is dropped from the rest of the comp (existing scores count)");
	private DivisionPanel divisionPanel = new DivisionPanel("* ", EnumPanel.ControlTypes.MIX);
	private FrequencyPanel freqPanel = new FrequencyPanel();
	private JButton createButton = new JButton("Create New Pilot");
	private JButton importButton = new JButton("Import from File...");
	private JButton deleteButton = new JButton("Delete this Pilot...");
	
	public static final String TITLE = "Set Up Pilots";

	/**
	 * Layout is finished before the view registers for notifications, so the first load finds
	 * every field already built.
	 */
	public PilotView() {
		super(TITLE);

		// Lay out the list, the detail area and the buttons on the view's grid.
		add(new JLabel("     "), 2, 3);  // Margin
        addPacked(listPanel, 1, 3, 1, 3);
        add(buildOverallDetail(), 3, 3);
        add(new JLabel(" "), 2, 4);
        add(buildButtonPanel(), 3, 5);

		Main.pilotRecordChangeNotifier.addListener(this);
		// Loads the current record immediately rather than waiting for the first change
		// notification.
		handleRecordChange();
	} //ctor
	
	private GblPanel buildOverallDetail() {
			
		GblPanel panel = new GblPanel();
		panel.addPacked(buildLeftDetail(), 1, 0);
		panel.add(new JLabel("   "), 2, 0);
		panel.addPacked(buildRightDetail(), 3, 0);
		register(panel);
		return panel;
	}
	
	/**
	 * Grid rows 0 to 15 hold the IDs, name, address, airplane, MPP, comments and check boxes, with
	 * blank labels as spacer rows. Org names and the require/allow prefs are read only here, at
	 * build time.
	 */
	private GblPanel buildLeftDetail() {

		GblPanel panel = new GblPanel();

		// Set up the one unique ID for the pilot
		
		String orgName = Main.contestPrefs.getPrimaryOrgName();
		// A null or empty primary org name keeps the default "Primary ID # " label.
		if (orgName != null && orgName.length() > 0)
			primaryIdLabel.setText(orgName + " # ");
		panel.add(primaryIdReqFlag, 0, 0);
		panel.add(primaryIdLabel, 1, 0);
		panel.add(primaryIdInput, 2, 0);
		primaryIdInput.addFocusListener(new IdChecker());
		panel.add(primaryIdChangeButton, 3, 0);
		primaryIdChangeButton.addActionListener(new ChangeButtonHandler());
		
		// Set up alternate ID(s) for the pilot
		
		orgName = Main.contestPrefs.getSecondaryOrgName();
		// Without a secondary org name, the whole secondary row is left off screen. The hidden
		// field is still loaded and its text saved back.
		if (orgName != null && orgName.length() > 0) {
			secondaryIdLabel.setText(orgName + " # ");
			if (Main.contestPrefs.getSecondaryIdRequired()) {
				panel.add(secondaryIdReqFlag, 0, 1);
			}
			panel.add(secondaryIdLabel, 1, 1);
			panel.add(secondaryIdInput, 2, 1);
		}
		
		// If the comp has one, add that.
		
		compIdLabel.setText("Comp # ");
		if (Main.contestPrefs.getCompIdRequired()) {
			panel.add(compIdReqFlag, 0, 2);
		}
		panel.add(compIdLabel, 1, 2);
		panel.add(compIdInput, 2, 2);
		compIdInput.addFocusListener(new CompIdChecker());
		
		// Name (required)
		
		panel.add(new JLabel(" "), 2, 3);  // vertical blank space
		panel.add(nameReqFlag, 0, 4);
		// The label mnemonic and the input's focus accelerator share 'N', so Alt+N moves focus to
		// the name field.
		nameLabel.setDisplayedMnemonic('N');
		panel.add(nameLabel, 1, 4);
		nameInput.setFocusAccelerator('N');
		// Spans two columns so the name runs under the Change button's column as well.
		panel.add(nameInput, 2, 4, 2, 1);
		
		// Address (optional)
		
		panel.add(addressLabel, 1, 5);
		panel.add(address1Input, 2, 5, 2, 1);
		panel.add(address2Input, 2, 6, 2, 1);
		
		// blank space
		
		panel.add(new JLabel(" "), 2, 7);
		
		// airplane (optional)
		
		panel.add(airplaneLabel, 1, 8);
		panel.add(airplaneInput, 2, 8, 2, 1);

		// On the next row ...
		// The MPP check box is only shown when a scale division is selected.

		panel.add(new JLabel(" "), 1, 9);
		// The row is reserved even when the check box is hidden, so the layout does not shift when
		// it appears.
		panel.add(mppCheckBox, 2, 9, 2, 1);
		
		// More blank space
		
		panel.add(new JLabel(" "), 2, 10);
		
		// Comments area (optional)
		
		panel.add(commentsLabel, 1, 11);
		// Word wrapping makes long comments grow downward inside the scroll pane instead of
		// sideways.
		commentsInput.setLineWrap(true);
		commentsInput.setWrapStyleWord(true);
		panel.add(scrollableCommentsInput, 2, 11, 2, 1);
		panel.add(new JLabel(" "), 2, 12);
		
		// Check boxes
		
		panel.add(preRegisterCheckBox, 1, 13, 3, 1);
		panel.add(freestyleCheckBox, 1, 14, 3, 1);
		if (Main.contestPrefs.getAllowPilotDrops()) {
			panel.add(droppedCheckBox, 1, 15, 3, 1);
		}
		
		return panel;
	}
	
	private GblPanel buildRightDetail() {

		GblPanel panel = new GblPanel();
		
		// Divisions
		
		panel.addFill(divisionPanel, 0, 0);
		panel.add(new JLabel(" "), 0, 1);
		panel.add(freqPanel, 0, 2);
		// The listener sits on the frequency input, not the whole panel. Focus gain snapshots the
		// old value that focus loss compares against.
		freqPanel.freqInput.addFocusListener(new FrequencyChecker());
		// Fires when the division panel itself loses focus and runs the per-division active pilot
		// count.
		divisionPanel.addFocusListener(new MaxPilotCountChecker());
		
		return panel;
	}
	
	private GblPanel buildButtonPanel() {
		
		GblPanel panel = new GblPanel("");
		String spacer = "     ";
		panel.add(new JLabel(spacer), 0, 0);
		panel.add(createButton, 1, 1);
		panel.add(new JLabel(spacer), 2, 1);
		panel.add(importButton, 3, 1);
		panel.add(new JLabel(spacer), 4, 1);
		panel.add(deleteButton, 5, 1);
		panel.add(new JLabel(spacer), 6, 2);
		createButton.setMnemonic('C');
		importButton.setMnemonic('I');
		deleteButton.setMnemonic('D');
		createButton.addActionListener(new CreateButtonHandler());
		importButton.addActionListener(new ImportButtonHandler());
		deleteButton.addActionListener(new DeleteButtonHandler());
		
		return panel;
	}
	
	/**
	 * Leaving the primary ID field compares its text against every other pilot. On a conflict it
	 * names the other pilot, clears the field and pulls focus back. An empty field passes, because
	 * findDuplicate returns null for empty input.
	 */
	private class IdChecker implements FocusListener {
		@Override public void focusGained(FocusEvent e) {}
		@Override
		public void focusLost(FocusEvent e) {
			String dup = findDuplicate(primaryIdInput.getText(), "Primary");
			if (dup != null) {
				StringBuilder sb = new StringBuilder();
				sb.append("That ");
				sb.append(Main.contestPrefs.getPrimaryOrgName());
				sb.append(" number conflicts with another pilot:\n(");
				sb.append(dup);
				sb.append(")\n\nPlease fix or unpredictable results will occur.");
				JOptionPane.showMessageDialog(MainWindow.singleton, sb.toString());
				// Clearing before requesting focus means the next focus loss checks an empty
				// value, so the same dialog does not repeat.
				primaryIdInput.setText("");
				primaryIdInput.requestFocus();
			}
		}
	}
	
	/**
	 * Same check for the comp ID field; the secondary ID has no such listener.
	 */
	private class CompIdChecker implements FocusListener {
		@Override public void focusGained(FocusEvent e) {}
		@Override
		public void focusLost(FocusEvent e) {
			String dup = findDuplicate(compIdInput.getText(), "Comp");
			if (dup != null) {
				StringBuilder sb = new StringBuilder();
				sb.append("That Comp number conflicts with another pilot:\n(");
				sb.append(dup);
				sb.append(")\n\nPlease fix or unpredictable results will occur.");
				JOptionPane.showMessageDialog(MainWindow.singleton, sb.toString());
				compIdInput.setText("");
				compIdInput.requestFocus();
			}
		}
	}
	
	/**
	 * Lets the user change a primary ID that flights already reference. A cancelled or empty
	 * answer does nothing. A unique new ID updates the field, the pilot and all matching flight
	 * records. A duplicate keeps the old value and names the other pilot.
	 */
	private class ChangeButtonHandler implements ActionListener {
		@Override
		public void actionPerformed(ActionEvent ae) {
			StringBuilder sb = new StringBuilder();
			sb.append("Enter the new ");
			sb.append(Main.contestPrefs.getPrimaryOrgName());
			sb.append(" number below.\n\n");
			sb.append("(Data has already been entered for this pilot.\n");
			sb.append("Existing flight records will be updated with the new ID.)\n\n");
			// The button is shown only by postLoadOnRecordChange for a non-null current pilot, so
			// a current record is expected here.
			Pilot thisPilot = Main.pilots.getCurrentRecord();
			// The old ID is captured before setPrimaryId so changePilotId can still find flights
			// stored under it.
			String thisId = thisPilot.getPrimaryId();
			String newId = JOptionPane.showInputDialog(null, sb.toString(), thisId);
			if (newId != null && newId.length() > 0) {
				String dup = findDuplicate(newId, "Primary");
				if (dup == null) {
					primaryIdInput.setText(newId);
					thisPilot.setPrimaryId(newId);
					int count = Main.flights.changePilotId(thisId, newId);
					sb = new StringBuilder();
					sb.append(Main.contestPrefs.getPrimaryOrgName());
					sb.append(" number changed, and ");
					sb.append(count);
					sb.append(" flight record");
					// Example: a count of 1 gives "1 flight record updated."; 0 or 3 gives
					// "records".
					if (count != 1)
						sb.append("s");
					sb.append(" updated.");
					JOptionPane.showMessageDialog(null, sb.toString());
				} else {
					sb = new StringBuilder();
					sb.append("Sorry, that ");
					sb.append(Main.contestPrefs.getPrimaryOrgName());
					sb.append(" number is already in use by ");
					sb.append(dup);
					sb.append(".\nKeeping previous value.");
					JOptionPane.showMessageDialog(null, sb.toString());
				}
			}
		}
	}
	
	/**
	 * Return the name of the pilot with a duplicate ID, or null if none.
	 * Note: empty search values return null.
	 * @param candidateValue The value to search for
	 * @param type Type of ID. Case-insensitive String containing one of:
	 * "primary", "secondary", or "comp".
	 * @return Name of the duplicate pilot, or else null
	 */
	private String findDuplicate(String candidateValue, String type) {
		
		if (candidateValue == null || candidateValue.isEmpty())
			return null;
		// The current pilot is skipped by reference, so it never conflicts with its own stored
		// value. The first match in collection order wins.
		Pilot thisPilot = Main.pilots.getCurrentRecord();
		
		int n = Main.pilots.size();
		for (int i = 0; i < n; i++) {
			String otherId = null;
			Pilot otherPilot = Main.pilots.get(i);
			// Lower-casing lets callers pass "Primary" or "Comp". An unknown type leaves otherId
			// null, and equals(null) is false, so nothing matches.
			switch (type.toLowerCase()) {
			case "primary":
				otherId = otherPilot.getPrimaryId();
				break;
			case "secondary":
				otherId = otherPilot.getSecondaryId();
				break;
			case "comp":
				otherId = otherPilot.getCompId();
				break;
			}
			if (candidateValue.equals(otherId) && thisPilot != otherPilot)
				return otherPilot.getName();
		}
		return null;
	}
	
	private class FrequencyChecker implements FocusListener {
		/**
		 * Spread spectrum pilots are marked -1 so they never take part in channel comparisons.
		 */
		private static final int SS = -1;  // frequency marker for a spread spectrum pilot
		private int oldFreq;
		@Override public void focusGained(FocusEvent e) {
            if (freqPanel.getSpreadSpectrum())
				oldFreq = SS;
			else
				oldFreq = freqPanel.getChannel();
		}
		@Override
		public void focusLost(FocusEvent e) {			
			Pilot thisPilot = Main.pilots.getCurrentRecord();
			
			// Compare this pilot's frequency with all the others

			int newFreq = SS;
			if (!freqPanel.getSpreadSpectrum())
				newFreq = freqPanel.getChannel();
			
			// Example: a channel left at 42 returns with no dialog, and a switch from 42 to spread
			// spectrum also returns. Only a change to a real channel is checked.
			if (newFreq == oldFreq)
				return;
			if (newFreq == SS)
				return;
		
			// At this point, newFreq is a valid (non-SS) value and
			// has changed since the last focus event. Let's look if it
			// is used by any other pilots.
			
			StringBuilder sb = new StringBuilder();
			boolean messageStarted = false;
			String spacer = "    ";
			int n = Main.pilots.size();
			for (int i = 0; i < n; i++) {
				Pilot otherPilot = Main.pilots.get(i);
				int otherFreq = SS;
				if (!otherPilot.getSpreadSpectrum())
					otherFreq = otherPilot.getChannel();
				// The current pilot is also in the list, and is no conflict of its own.
				if (otherFreq != SS && newFreq == otherFreq && otherPilot != thisPilot) {
					// The header, naming this pilot and its first division, is written once at the
					// first conflict. Each conflicting pilot then adds one line.
					if (!messageStarted) {
						sb.append("This frequency (");
						sb.append(newFreq);
						sb.append(") has been entered for:\n");
						sb.append(spacer);
						sb.append(thisPilot.getName());
						sb.append(" - ");
						sb.append(thisPilot.getFirstDivision().toLongString());
						sb.append("\n\nIt conflicts with:\n");
						messageStarted = true;
					}
					sb.append(spacer);
					sb.append(otherPilot.getName());
					sb.append(" - ");
					sb.append(otherPilot.getFirstDivision().toLongString());
					sb.append('\n');
				}
			}
			// A dialog appears only when at least one conflict was found; otherwise the built text
			// is discarded.
			if (messageStarted) {
				sb.append("\nPlease warn pilots accordingly.");
				JOptionPane.showMessageDialog(MainWindow.singleton, sb.toString());
			}
		}
	}
	
	/**
	 * Counts active pilots whose first division equals the division now selected. It warns when
	 * that count reaches the max from the app prefs.
	 */
	private class MaxPilotCountChecker implements FocusListener {
		@Override public void focusGained(FocusEvent e) {}
		@Override
		public void focusLost(FocusEvent e) {
			// Once the warning has been shown, later focus losses skip the count entirely.
			if (maxCountWarningShown)
				return;
			int count = 0;
			Divisions thisDivision = divisionPanel.getValue();
			int n = Main.pilots.size();
			for (int i = 0; i < n; i++) {
				Pilot pilot = Main.pilots.get(i);
				if (pilot.isActive() && pilot.getFirstDivision() == thisDivision)
					count++;
			}
			int max = Main.appPrefs.getMaxPilotsPerDivision();
			// Example: with a max of 40 and 40 active pilots in the division, the warning is
			// shown.
			if (count >= max) {
                StringBuilder sb = new StringBuilder();
                sb.append("Warning: There are more ACTIVE pilots defined in the\n");
                sb.append(thisDivision.toLongString());
				sb.append(" class than the maximum count of ");
				sb.append(max);
				sb.append(".\n\nThis is an unexpected condition and unpredictable results\n");
				sb.append("can occur. You can do either or both of the following:\n\n");
                sb.append("(1) quit this program, edit the file 'app_prefs.dat, find the\n");
				sb.append("value for 'MaxPilots', increase that value, then restart this\n");
				sb.append("program; and/or (2) contact Alex for assistance.");
				JOptionPane.showMessageDialog(MainWindow.singleton, sb.toString());
                maxCountWarningShown = true;
			}
		}
	}
	/**
	 * Never reset in this class, so at most one max-count warning appears per PilotView instance.
	 */
	private boolean maxCountWarningShown = false;
	
	/**
	 * Adds a blank Pilot to the collection and moves focus to the primary ID field. No
	 * notification is sent from this handler.
	 */
	private class CreateButtonHandler implements ActionListener {
		@Override
		public void actionPerformed(ActionEvent ae) {
			Pilot pilot = new Pilot();
			Main.pilots.add(pilot);
			primaryIdInput.requestFocus();
		} 
	}
	
	private class ImportButtonHandler implements ActionListener {

		@Override
		public void actionPerformed(ActionEvent ae) {
			PilotsReader reader = new PilotsReader();
			PilotCollection newCollection = reader.readUserSelectedFiles();
			// An empty result, such as no usable file, returns without any dialog.
			if (newCollection.size() == 0)
				return;

			// Do a trial merge to get some stats, then let the user
			// confirm before the real merge.
			
			MergeMetrics metrics = Main.pilots.merge(newCollection, false);
			StringBuilder sb = new StringBuilder();
			sb.append("About to import ");
			sb.append(newCollection.size());
			sb.append(" pilot record");
			// Singular for exactly one record; zero cannot reach here because of the early return.
			if (newCollection.size() > 1)
				sb.append('s');
			sb.append('.');
			// Example: importing 3 records with 1 replacement and 1 update shows "About to import
			// 3 pilot records." and "2 existing records will be modified."
			int hitCount = metrics.replaceCount + metrics.updateCount;
			if (hitCount > 0) {
				sb.append('\n');
				sb.append(hitCount);
				sb.append(" existing record");
				if (hitCount > 1)
					sb.append('s');
				sb.append(" will be modified.");
			}
			int response = JOptionPane.showConfirmDialog(MainWindow.singleton, sb.toString(), "Confirm Import", 
					JOptionPane.OK_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE);
			if (response == JOptionPane.OK_OPTION) {
				Main.pilots.merge(newCollection, true);
				// Sent only after the real merge, so the list and form reload with the imported
				// data.
				Main.pilotRecordChangeNotifier.notifyListeners(); // causes UI refresh
				// The after-import message appears only when the verify-imports pref is on.
				if (Main.appPrefs.getVerifyImports()) {
					sb = new StringBuilder();
					sb.append("Imported ");
					sb.append(newCollection.size());
					sb.append(" pilot record");
					if (newCollection.size() > 1)
						sb.append('s');
					sb.append('.');
					JOptionPane.showMessageDialog(MainWindow.singleton, sb.toString());
				}
			}
		}
	}
	
	private class DeleteButtonHandler implements ActionListener {
		@Override
		public void actionPerformed(ActionEvent ae) {
			// Confirm they really want to do this. (This is a
			// destructive action!)
			
			int response = JOptionPane.showConfirmDialog(MainWindow.singleton,
					"Permanently delete the pilot record for " + nameInput.getText() + "?", 
					"Confirm Delete", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
			// Both confirmations must pass. confirmDelete deletes the pilot's flights before
			// removeCurrent, while getCurrentRecord still returns this pilot. Save happens last,
			// after listeners refresh.
			if (response == JOptionPane.YES_OPTION && confirmDelete()) { // also confirm deleting flight records
				Main.pilots.removeCurrent();
				Main.pilotRecordChangeNotifier.notifyListeners(); // UI update
				Main.saveAllMaybe();
			}
		}
	}
	
	/**
	 * Counts flights whose pilot primary ID equals the current pilot's. With none, it returns true
	 * without asking. With some, a yes deletes them via deleteAllForPilot and returns true, while
	 * a no deletes nothing and returns false.
	 */
	private boolean confirmDelete() {
		
		Pilot thisPilot = Main.pilots.getCurrentRecord();
		int count = 0;
		int n = Main.flights.size();
		for (int i = 0; i < n; i++) {
			Flight flight = Main.flights.get(i);
			if (flight.getPilotPrimaryId().equals(thisPilot.getPrimaryId()))
				count++;
		}
		
		if (count == 0)
			return true;
		
		StringBuilder sb = new StringBuilder();
		sb.append("Data has been entered for ");
		sb.append(count);
		sb.append(" flight");
		// Example: 2 flights gives "Data has been entered for 2 flights" and "deleting the flight
		// records?".
		if (count > 1)
			sb.append('s');
		sb.append(" for ");
		sb.append(thisPilot.getName());
		sb.append(".\n\n");
		sb.append("Do you still want to continue deleting this pilot\n");
		sb.append("record and deleting the flight record");
		if (count > 1)
			sb.append('s');
		sb.append('?');
		int response = JOptionPane.showConfirmDialog(this, sb.toString(), "Confirm Delete",
				JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
		
		if (response == JOptionPane.YES_OPTION) {
			Main.flights.deleteAllForPilot(thisPilot);
			return true;
		}
		return false;
	}

	@Override
	public void handleRecordChange() {
		// Passes the collection to the base view's handler, then refreshes which divisions the
		// division panel shows.
		handleRecordChange(Main.pilots);
		divisionPanel.setVisibilityOfDivisions();
	}
	
	@Override
	public void handleRecordChange(String message) {
		handleRecordChange();
	}

	@Override
	protected void loadObjectToScreen() {
		// With no current record, all fields keep their previous contents.
		Pilot pilot = Main.pilots.getCurrentRecord();
		if (pilot != null) {
			primaryIdInput.setText(pilot.getPrimaryId());
			secondaryIdInput.setText(pilot.getSecondaryId());
			compIdInput.setText(pilot.getCompId());
			nameInput.setText(pilot.getName());
			address1Input.setText(pilot.getAddress1());
			address2Input.setText(pilot.getAddress2());
			airplaneInput.setText(pilot.getAirplane());
			mppCheckBox.setSelected(pilot.getMissingPilotPanel());
			commentsInput.setText(pilot.getComments());
			preRegisterCheckBox.setSelected(!pilot.isActive());
			droppedCheckBox.setSelected(pilot.isDropped());
			freestyleCheckBox.setSelected(pilot.getFreestyle());
			// Every division is cleared first, so checks from the previously shown pilot never
			// carry over.
			for (int i = 0; i < Divisions.values().length; i++) {
				Divisions division = Divisions.fromInt(i);
				divisionPanel.setSelected(division, false); // reset
			}
			boolean showMpp = false;
			// Only divisions the pilot has are set. Any one that requires scale makes the MPP box
			// visible.
			for (int i = 0; i < Divisions.values().length; i++) {
				Divisions division = Divisions.fromInt(i);
				boolean flag = pilot.hasDivision(division);
				if (flag) {
					divisionPanel.setSelected(division, flag);
					if (division.requiresScale())
						showMpp = true;
				}
			}
			mppCheckBox.setVisible(showMpp);
			freqPanel.setChannel(pilot.getChannel());
			freqPanel.setSpreadSpectrum(pilot.getSpreadSpectrum());
			
			String id = primaryIdInput.getText();
			// This warning appears each time a record with an empty primary ID is loaded. The
			// pilot's name is added when present.
			if (id == null || id.length() == 0) {
				StringBuilder sb = new StringBuilder();
				sb.append("The ");
				sb.append(Main.contestPrefs.getPrimaryOrgName());
				sb.append(" number");
				String name = pilot.getName();
				if (name != null && name.length() > 0) {
					sb.append(" for ");
					sb.append(pilot.getName());
				}
				sb.append(" is missing.\n");
				sb.append("It must be supplied for this program to work.\n");
				JOptionPane.showMessageDialog(null, sb.toString());
			}
		}
	}

	@Override
	protected void postLoadOnRecordChange() {
		Pilot pilot = Main.pilots.getCurrentRecord();
		// Delete is disabled when no record is current.
		deleteButton.setEnabled(pilot != null);
		// Prohibit direct editing of the primary ID if any flight records
		// exist for this pilot; offer the change button instead.
		if (pilot != null) {
			String id = pilot.getPrimaryId();
			// With zero flights, the ID is edited directly. With any flights, the field is
			// disabled and the Change button handles the update. With no pilot, both keep their
			// previous state.
			int count = Main.flights.countForPilot(id);
			primaryIdInput.setEnabled(count == 0);
			primaryIdChangeButton.setVisible(count != 0);
		}
	}

	@Override
	protected void saveScreenToObject() {
		// Without a current record, nothing is saved.
		Pilot pilot = Main.pilots.getCurrentRecord();
		if (pilot != null) {
			pilot.setPrimaryId(primaryIdInput.getText());
			pilot.setSecondaryId(secondaryIdInput.getText());
			pilot.setCompId(compIdInput.getText());
			pilot.setName(nameInput.getText());
			pilot.setAddress1(address1Input.getText());
			pilot.setAddress2(address2Input.getText());
			pilot.setAirplane(airplaneInput.getText());
			pilot.setMissingPilotPanel(mppCheckBox.isSelected());
			// Comments are the only text trimmed before saving.
			pilot.setComments(commentsInput.getText().trim());
			pilot.setActive(!preRegisterCheckBox.isSelected());
			pilot.setDropped(droppedCheckBox.isSelected());
			pilot.setFreestyle(freestyleCheckBox.isSelected());
			// Every division is written, so one deselected on screen is cleared on the pilot too.
			for (int i = 0; i < Divisions.values().length; i++) {
				Divisions div = Divisions.fromInt(i);
				boolean set = divisionPanel.getValue(div);
				pilot.setDivision(div, set);
			}
			pilot.setChannel(freqPanel.getChannel());
			pilot.setSpreadSpectrum(freqPanel.getSpreadSpectrum());
		}
	}
} //class
