/*
 * Shows a dialog for choosing one pilot, the flight types, and the round and judge ranges for the
 * pilot report. The constructor builds the layout, seeds the pilot list from the loaded pilots and
 * checks each type that has flights. okayToClose keeps the dialog open until a pilot and at least
 * one type are chosen. After it closes, callers read the choices through the getters.
 */
package score.reports;

import javax.swing.JComboBox;
import javax.swing.JLabel;

import org.slf4j.Logger;

import score.Main;
import score.core.Pilot;
import score.enums.Types;
import score.ui.BaseOptionsDialog;
import score.ui.EnumPanel;
import score.ui.GblPanel;
import score.ui.RangePanel;
import score.ui.TypePanel;
import score.util.Popup;
import score.util.ScoreLoggerFactory;

/**
 * Options for the pilot report: which pilot, types, rounds and judges. The values are read through
 * the getters after the dialog closes.
 */
public class PilotReportOptionsDialog extends BaseOptionsDialog {

	public PilotReportOptionsDialog() {
		super("Pilot Report Options");
		// The panel is built only after super returns, because the field initializers that create
		// the controls run after the superclass constructor.
		setCoreContent(buildCorePanel());
	}

	private GblPanel buildCorePanel() {

		GblPanel panel = new GblPanel();

		GblPanel pilotPanel = new GblPanel("Pilot");
		pilotPanel.add(pilotBox, 0, 0);

		// The pilot panel spans the top row; blank labels act as spacers between the type
		// checkboxes and the round and judge ranges.
		panel.add(pilotPanel, 0, 0, 3, 1);
		panel.add(new JLabel("     "), 0, 1);
		panel.add(typePanel, 0, 2, 1, 2);
		panel.add(new JLabel("     "), 1, 2);
		panel.add(roundPanel, 2, 2);
		panel.add(judgePanel, 2, 3);

		// Listen for keystrokes on all the child panels
		pilotBox.addKeyListener(this);
		typePanel.addKeyListener(this);
		roundPanel.addKeyListener(this);
		judgePanel.addKeyListener(this);

		// Select defaults: the current pilot and every type that has flights (the range panels start
		// at all rounds and judges)
		for (int i = 0; i < Main.pilots.size(); i++)
			pilotBox.addItem(Main.pilots.get(i));
		// Without a current record the box keeps the selection JComboBox gives the first item
		// added, so getPilot is null only when there are no pilots.
		if (Main.pilots.getCurrentRecord() != null)
			pilotBox.setSelectedItem(Main.pilots.getCurrentRecord());
		for (Types type : Types.values())
			if (Main.flights.countForType(type) > 0)
				typePanel.setSelected(type, true);

		return panel;

	}

	@Override
	protected boolean okayToClose() {

		// Returning false keeps the dialog open, with the focus on the control that needs a value.
		if (getPilot() == null) {
			Popup.message(Popup.Level.INFO, "Select a pilot", false);
			pilotBox.requestFocus();
			return false;
		}

		// A null value is treated as no type checked.
		if (typePanel.getValue() == null) {
			Popup.message(Popup.Level.INFO, "Select at least one 'type'", false);
			typePanel.requestFocus();
			return false;
		}

		return true;

	}

	public Pilot getPilot() {
		return (Pilot) pilotBox.getSelectedItem();
	}

	public boolean getType(Types type) {
		return typePanel.getValue(type);
	}

	public int getMinRound() {
		return roundPanel.getMin();
	}

	public int getMaxRound() {
		return roundPanel.getMax();
	}

	public int getMinJudge() {
		return judgePanel.getMin();
	}

	public int getMaxJudge() {
		return judgePanel.getMax();
	}

	private static final Logger logger = ScoreLoggerFactory.make();

	private JComboBox<Pilot> pilotBox = new JComboBox<Pilot>();
	private TypePanel typePanel = new TypePanel("", EnumPanel.ControlTypes.CHECKBOX);
	/**
	 * The range limits come from the application preferences when the dialog is created.
	 */
	private RangePanel roundPanel = new RangePanel("Round", Main.appPrefs.getMaxRoundsPerContest());
	private RangePanel judgePanel = new RangePanel("Judge", Main.appPrefs.getMaxJudgesPerContest());

}
