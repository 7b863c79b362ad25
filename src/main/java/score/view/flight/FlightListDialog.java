/*
 * Builds a modal, read-only table from Main.flights, looking up each flight's pilot in Main.pilots
 * by primary id to fill the name column. The model's column classes let the auto-created row
 * sorter compare the numeric columns as numbers. The Close button only hides the dialog.
 */
package score.view.flight;

import java.awt.BorderLayout;
import java.awt.Frame;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

import score.Main;
import score.core.Flight;
import score.core.Pilot;
import score.ui.MainWindow;

/**
 * Diagnostic listing of every flight record of the contest (File > All Flights Inventory), one row
 * per flight with its pilot, type, round, sequence, judge and sums. Rows sort by any column.
 */
@SuppressWarnings("serial")
public class FlightListDialog extends JDialog {

	public FlightListDialog() {
		// A null owner frame and modal true: setVisible(true) blocks its caller until Close hides
		// the dialog.
		super((Frame) null, "All Flights Inventory", true);

		DefaultTableModel model = new DefaultTableModel(COLUMNS, 0) {
			@Override
			public boolean isCellEditable(int row, int column) {
				return false;
			}

			// Columns 0-2 (id, name, type) are String, 3-5 (round, seq, judge) Integer and 6-8
			// Double; for example column 4, "Seq", is Integer.
			@Override
			public Class<?> getColumnClass(int column) {
				// Numbers sort as numbers, not as text.
				return (column < 3) ? String.class : (column < 6) ? Integer.class : Double.class;
			}
		};
		for (int i = 0; i < Main.flights.size(); i++) {
			Flight flight = Main.flights.get(i);
			Pilot pilot = Main.pilots.search(flight.getPilotPrimaryId());
			// A flight whose pilot id finds no pilot still gets a row, with a marker in place of
			// the name.
			model.addRow(new Object[] { flight.getPilotPrimaryId(), (pilot == null) ? "**** NULL ****" : pilot.getName(),
					flight.getType().toLongString(), flight.getRoundNumber(), flight.getSequenceNumber(),
					flight.getJudgeNumber(), flight.getSimpleSum(), flight.getKFactoredSum(), flight.getPointsEarned() });
		}
		JTable table = new JTable(model);
		table.setAutoCreateRowSorter(true);

		JButton closeButton = new JButton("Close");
		closeButton.setMnemonic('C');
		closeButton.addActionListener(e -> setVisible(false));
		JPanel buttons = new JPanel();
		buttons.add(closeButton);

		add(new JLabel(" " + Main.flights.size() + " flight records"), BorderLayout.NORTH);
		add(new JScrollPane(table), BorderLayout.CENTER);
		add(buttons, BorderLayout.SOUTH);
		setSize(800, 600);
		// Centers over the main window; while MainWindow.singleton is null, Swing centers it on
		// the screen.
		setLocationRelativeTo(MainWindow.singleton);
	}

	private static final String[] COLUMNS = { "Pilot ID", "Pilot", "Type", "Round", "Seq", "Judge", "Simple Sum",
			"K-Factored Sum", "Flight Score" };
}
