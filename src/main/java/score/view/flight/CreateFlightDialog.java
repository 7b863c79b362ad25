package score.view.flight;

import javax.swing.JLabel;

import score.Main;
import score.enums.Types;
import score.ui.BaseOptionsDialog;
import score.ui.GblPanel;
import score.ui.RangePanel;

/**
 * Modal dialog asking for the judges, rounds and (for types flown as several sequences per round)
 * sequences of the flights to create for the current pilot. The ranges are read through the
 * getters after the dialog closes; closedViaOkay tells whether they are to be used.
 */
@SuppressWarnings("serial")
public class CreateFlightDialog extends BaseOptionsDialog {

	/**
	 * @param type the type of the flights to create
	 */
	public CreateFlightDialog(Types type) {
		super("Create " + type.toLongString() + " Flights");
		// Assigned here rather than where declared because its maximum depends on type; it must be
		// set before buildCorePanel, which adds a listener to it.
		sequencePanel = new RangePanel("Sequence", Main.appPrefs.getMaxSequencesPerRound(type));
		setCoreContent(buildCorePanel(type));
	}

	private GblPanel buildCorePanel(Types type) {
		GblPanel panel = new GblPanel();
		panel.add(typeLabel, 0, 0);
		panel.add(judgePanel, 0, 1);
		panel.add(roundPanel, 0, 2);
		// Types with one sequence per round need no sequence range.
		if (type.hasSequences())
			panel.add(sequencePanel, 0, 3);

		// The dialog itself is the key listener for all three ranges.
		judgePanel.addKeyListener(this);
		roundPanel.addKeyListener(this);
		sequencePanel.addKeyListener(this);
		return panel;
	}

	/**
	 * Proposes a single flight: each range starts and stops at the given value.
	 */
	public void setValues(Types type, int round, int seq, int judge) {
		typeLabel.setText("Type: " + type.toLongString());
		judgePanel.setMin(judge);
		judgePanel.setMax(judge);
		roundPanel.setMin(round);
		roundPanel.setMax(round);
		// Set even when the sequence panel is not shown for this type.
		sequencePanel.setMin(seq);
		sequencePanel.setMax(seq);
	}

	@Override
	protected boolean okayToClose() {
		// Any ranges entered are accepted; nothing is checked before closing.
		return true;
	}

	/** @return TRUE if the dialog was closed with OK */
	public boolean closedViaOkay() {
		return close == CLOSE_OK;
	}

	public int getJudgeStart() {
		return judgePanel.getMin();
	}

	public int getJudgeStop() {
		return judgePanel.getMax();
	}

	public int getRoundStart() {
		return roundPanel.getMin();
	}

	public int getRoundStop() {
		return roundPanel.getMax();
	}

	public int getSequenceStart() {
		return sequencePanel.getMin();
	}

	public int getSequenceStop() {
		return sequencePanel.getMax();
	}

	private JLabel typeLabel = new JLabel(" ");
	private RangePanel judgePanel = new RangePanel("Judge / Sheet", Main.appPrefs.getMaxJudgesPerContest());
	private RangePanel roundPanel = new RangePanel("Round", Main.appPrefs.getMaxRoundsPerContest());
	private final RangePanel sequencePanel;
}
