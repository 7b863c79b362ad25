/*
 * Provides a text box that looks up a pilot as the user types and, on Enter, makes the match the
 * current pilot. Each key release reruns Main.pilots.search and shows either the match or "(no
 * match)" below it; record changes made elsewhere clear both fields.
 */
package score.view.pilot;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.JLabel;

import org.slf4j.Logger;

import score.Main;
import score.core.Pilot;
import score.core.RecordChangeListener;
import score.ui.GblPanel;
import score.ui.InputField;
import score.util.ScoreLoggerFactory;
import score.view.common._BaseCollectionList;

public class PilotSearchPanel extends GblPanel implements RecordChangeListener, KeyListener {

	private static final Logger logger = ScoreLoggerFactory.make();

	public PilotSearchPanel(PilotCollectionList list) {
		this(list, "Search for Pilot");
	}

	private PilotSearchPanel(PilotCollectionList list, String label) {
		super(label);
		// Field initializers have already run after super returned, so input and output exist by
		// this point.
		this.list = list;
		Main.pilotRecordChangeNotifier.addListener(this);
		input.addKeyListener(this);
		add(input, 0, 0);
		add(output, 0, 1, 2, 1);
	}

	public Pilot getPilot() {
		return pilot;
	}

	public void requestFocus() {
		input.requestFocus();
	}

	public void keyTyped(KeyEvent keyEvent) {
	}

	public void keyPressed(KeyEvent keyEvent) {
	}

	public void keyReleased(KeyEvent keyEvent) {
		// Enter acts only when a list was given; otherwise it goes to the search branch like any
		// other key.
		if (keyEvent.getKeyChar()=='\n' && list != null) {
			input.setText("");
			output.setText("");
			if (pilot!=null) {
				// The flag stops this panel's own record-change callback from reacting to the
				// selection it triggers.
				suppressCallback = true;
				Main.pilots.setCurrentPilot(pilot);
				suppressCallback = false;
				pilot = null;
			}
		} else {
			String inputText = input.getText();
			// Empty text drops any earlier match, so a later Enter selects nothing.
			if (inputText.length() == 0) {
				output.setText("");
				pilot = null;
			} else {
				pilot = Main.pilots.search(inputText);
				if (pilot == null)
					output.setText("(no match)");
				else
					output.setText(pilot.toString());
			}
		}
	}

	public void handleRecordChange() {
		if (!suppressCallback) {
			input.setText("");
			output.setText("");
		}
	}

	@Override
	public void handleRecordChange(String className) {
		handleRecordChange();
	}

	private boolean suppressCallback;
	private Pilot pilot;
	private InputField input            = new InputField(16);
	private JLabel    output   = new JLabel(" ");
	private _BaseCollectionList list;

}
