/*
 * Lets the user choose which classes, flight types, rounds, misc options and publishing targets a
 * results report covers. The constructor lays out five option panels on a grid and pre-checks each
 * type and each allowed division that has recorded flights. okayToClose saves all data first, then
 * keeps the dialog open until at least one class and one type are selected. The panels are public
 * fields, so their selections stay reachable after the dialog closes.
 */
package score.reports;

import javax.swing.JLabel;

import org.slf4j.Logger;

import score.Main;
import score.enums.Divisions;
import score.enums.Types;
import score.ui.BaseOptionsDialog;
import score.ui.DivisionPanel;
import score.ui.EnumPanel;
import score.ui.GblPanel;
import score.ui.MiscReportPanel;
import score.ui.PublishPanel;
import score.ui.RangePanel;
import score.ui.TypePanel;
import score.util.Popup;
import score.util.ScoreLoggerFactory;

public class ResultsReportOptionsDialog extends BaseOptionsDialog {

	public ResultsReportOptionsDialog() {
		super("Results Report Options");
		setCoreContent(buildCorePanel());
	}

	private GblPanel buildCorePanel() {

		GblPanel panel = new GblPanel();

		panel.add(divisionPanel, 0, 0, 1, 3);
		panel.add(typePanel, 2, 0);
		// Blank labels only act as spacers between the panel groups.
		panel.add(new JLabel("     "), 1, 0);
		panel.add(roundPanel, 2, 2);
		panel.add(new JLabel("     "), 0, 3, 4, 1);
		panel.add(miscPanel, 0, 4, 3, 3);
		panel.add(new JLabel("     "), 0, 7, 4, 1);
		panel.add(publishPanel, 0, 8, 4, 3);

		// Listen for keystrokes on all the child panels 
		divisionPanel.addKeyListener(this);
		typePanel.addKeyListener(this);
		roundPanel.addKeyListener(this);
		miscPanel.addKeyListener(this);
		publishPanel.addKeyListener(this);

		// Select defaults
		for (Types type : Types.values())
			if (Main.flights.countForType(type) > 0)
				typePanel.setSelected(type, true);
		// A division is pre-checked only if it is allowed and has at least one flight; one with
		// zero flights starts unchecked.
		for (Divisions division : Divisions.values())
			if (division.isAllowed())
				if (Main.flights.countForDivision(division) > 0)
					divisionPanel.setSelected(division, true);

		return panel;

	}

	@Override
	protected boolean okayToClose() {

		// Save the data before we check anything
		try {
			// If saving throws a RuntimeException, its message is shown and false keeps the dialog
			// open, with focus on the division panel.
			Main.saveAll();
		} catch (RuntimeException e) {
			Popup.message(Popup.Level.INFO, "There is an error in the data: " + e.getMessage(), false);
			divisionPanel.requestFocus();
			return false;
		}

		// Division panel
		if (divisionPanel.getValue() == null) {
			Popup.message(Popup.Level.INFO, "Select at least one 'class'", false);
			divisionPanel.requestFocus();
			return false;
		}

		// Type panel
		if (typePanel.getValue() == null) {
			Popup.message(Popup.Level.INFO, "Select at least one 'type'", false);
			typePanel.requestFocus();
			return false;
		}
		

		return true;

	}

	private static final Logger logger = ScoreLoggerFactory.make();

	public DivisionPanel divisionPanel = new DivisionPanel("", EnumPanel.ControlTypes.CHECKBOX);
	public TypePanel typePanel = new TypePanel("", EnumPanel.ControlTypes.CHECKBOX);
	public RangePanel roundPanel = new RangePanel("Round", Main.appPrefs.getMaxRoundsPerContest());
	public MiscReportPanel miscPanel = new MiscReportPanel("Misc");
	public PublishPanel publishPanel = new PublishPanel("Publish");

}
