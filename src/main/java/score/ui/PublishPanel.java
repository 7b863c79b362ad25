/*
 * Shows a publish check box and a location field, each loaded from Main.appPrefs when built. Each
 * click of the box and each edit of the field writes its value straight back to the preferences,
 * so nothing has to be saved later.
 */
package score.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import score.Main;

/**
 * Whether and where the results are published after they are written. The values go straight into
 * the application preferences, which the results report reads afterwards.
 */
public class PublishPanel extends GblPanel {

	public PublishPanel(String title) {
		super(title);

		add(publishCB, 0, 0);
		add(locationField, 1, 0);

		publishCB.setSelected(Main.appPrefs.getPublish());
		locationField.setText(Main.appPrefs.getPublishLocation());
		locationField.setToolTipText("Directory the report files are copied to");

		publishCB.addActionListener(new PublishHandler());
		// A document listener stores the location on every keystroke, cut or paste, without
		// waiting for Enter or a change of focus.
		locationField.getDocument().addDocumentListener(new LocationHandler());
	}

	private class PublishHandler implements ActionListener {
		@Override
		public void actionPerformed(ActionEvent ae) {
			Main.appPrefs.setPublish(publishCB.isSelected());
		}
	}

	private class LocationHandler implements DocumentListener {
		@Override
		public void insertUpdate(DocumentEvent e) {
			// Insertions and removals both go through changedUpdate, so the preference always
			// holds the trimmed text; a field of only spaces stores an empty string.
			changedUpdate(e);
		}

		@Override
		public void removeUpdate(DocumentEvent e) {
			changedUpdate(e);
		}

		@Override
		public void changedUpdate(DocumentEvent e) {
			Main.appPrefs.setPublishLocation(locationField.getText().trim());
		}
	}

	private JCheckBox publishCB = new JCheckBox("Copy the reports to directory: ");
	private InputField locationField = new InputField(30);
}
