package score.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;
import javax.swing.JLabel;

import score.Main;

/**
 * Report options that are not about which flights are reported: a message added to the report
 * title, the output formats (stored at once in the application preferences) and the watermark of
 * the mobile view.
 */
public class MiscReportPanel extends GblPanel {

	public MiscReportPanel(String title) {
		super(title);

		add(new JLabel("Message: "), 0, 0);
		// The message spans the four format columns.
		add(msgField, 1, 0, 4, 1);
		add(new JLabel("Formats: "), 0, 1);
		add(htmlCB, 1, 1);
		add(mobileCB, 2, 1);
		add(csvCB, 3, 1);
		add(xmlCB, 4, 1);
		// The watermark is not stored, so it starts unchecked each time the panel is built.
		add(watermarkCB, 1, 2, 4, 1);

		msgField.setToolTipText("Added to the report title, e.g. \"Preliminary\" or \"Final\"");
		// The formats start from the stored preferences.
		htmlCB.setSelected(Main.appPrefs.getGenerateHtml());
		mobileCB.setSelected(Main.appPrefs.getGenerateMobileHtml());
		csvCB.setSelected(Main.appPrefs.getGenerateCsv());
		xmlCB.setSelected(Main.appPrefs.getGenerateXml());

		// One handler writes all four formats on any click, so the preferences always match every
		// box.
		FormatHandler handler = new FormatHandler();
		htmlCB.addActionListener(handler);
		mobileCB.addActionListener(handler);
		csvCB.addActionListener(handler);
		xmlCB.addActionListener(handler);
	}

	public String getMsg() {
		return msgField.getText().trim();
	}

	/** CSS visibility of the watermark on the mobile index: "visible" or "hidden". */
	public String getWatermarkVisibility() {
		// The value is used as a CSS visibility.
		return watermarkCB.isSelected() ? "visible" : "hidden";
	}

	private class FormatHandler implements ActionListener {
		@Override
		public void actionPerformed(ActionEvent ae) {
			Main.appPrefs.setGenerateHtml(htmlCB.isSelected());
			Main.appPrefs.setGenerateMobileHtml(mobileCB.isSelected());
			Main.appPrefs.setGenerateCsv(csvCB.isSelected());
			Main.appPrefs.setGenerateXml(xmlCB.isSelected());
		}
	}

	private InputField msgField = new InputField(30);
	private JCheckBox htmlCB = new JCheckBox("HTML");
	private JCheckBox mobileCB = new JCheckBox("Mobile HTML");
	private JCheckBox csvCB = new JCheckBox("CSV");
	private JCheckBox xmlCB = new JCheckBox("XML");
	private JCheckBox watermarkCB = new JCheckBox("Mark the mobile view PRELIMINARY");
}
