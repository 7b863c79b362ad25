/*
 * Builds the program's menu bar with File, Reports and Help menus and reacts to their items. Every
 * item gets this bar as its only listener, and actionPerformed picks the action by comparing the
 * event's action command with the label constants. A JMenuItem's action command defaults to its
 * text, so each label is both the shown text and the key for dispatch. Each branch hands the work
 * to Main, ContestLogic, Zipper, a report class or a dialog. The one piece of instance state is
 * the flag that limits the preferences restart reminder to one showing.
 */
package score.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;

import org.slf4j.Logger;

import score.Main;
import score.io.ContestLogic;
import score.io.Zipper;
import score.reports.BaseReport;
import score.reports.Form11Report;
import score.reports.FrequencyReport;
import score.reports.PilotReport;
import score.reports.ResultsReport;
import score.reports.StoryWriter;
import score.ui.prefs.PrefDialog;
import score.util.Popup;
import score.util.ScoreLoggerFactory;
import score.view.flight.FlightListDialog;

public class MainMenu extends JMenuBar implements ActionListener {

	/**
	 * Items are added in the order they appear. Separators split each menu into groups, and every
	 * mnemonic is passed along with its label.
	 */
	public MainMenu() {
		JMenu fileMenu = new JMenu(fileMenuLabel);
		fileMenu.setMnemonic('F');
		menuBuilder(fileMenu, saveLabel, 'S');
		menuBuilder(fileMenu, exportLabel, 'Z');
		menuBuilder(fileMenu, purgeLabel, 'R');
		fileMenu.addSeparator();
		menuBuilder(fileMenu, newContestLabel, 'N');
		menuBuilder(fileMenu, switchContestLabel, 'D');
		fileMenu.addSeparator();
		menuBuilder(fileMenu, prefsLabel, 'P');
		menuBuilder(fileMenu, showFlightsLabel, 'L');
		fileMenu.addSeparator();
		menuBuilder(fileMenu, exitLabel, 'x');
		this.add(fileMenu);
		
		JMenu reportMenu = new JMenu(reportMenuLabel);
		reportMenu.setMnemonic('R');
		menuBuilder(reportMenu, reportResultsLabel, 'R');
		reportMenu.addSeparator();
		menuBuilder(reportMenu, reportFreqsLabel, 'q');
		menuBuilder(reportMenu, reportPilotLabel, 'P');
		menuBuilder(reportMenu, reportStoryLabel, 'W');
		menuBuilder(reportMenu, reportForm11Label, 'F');
		this.add(reportMenu);
		
		JMenu helpMenu = new JMenu(helpMenuLabel);
		helpMenu.setMnemonic('H');
		menuBuilder(helpMenu, fullHelpLabel, 'H');
		helpMenu.addSeparator();
		menuBuilder(helpMenu, aboutLabel, 'A');
		this.add(helpMenu);
	}

	/**
	 * Every item registers this bar as its listener. A new item therefore needs a matching branch
	 * in actionPerformed, or choosing it does nothing.
	 */
	private void menuBuilder(JMenu menu, String label, char mnemonic) {
		JMenuItem option = new JMenuItem(label, mnemonic);
		option.addActionListener(this);
		menu.add(option);
	}

	@Override
	public void actionPerformed(ActionEvent event) {
		// The label texts are all distinct, so at most one branch matches. If a label constant is
		// renamed, the menu text and the dispatch both change together.
		String action = event.getActionCommand();
		if (action.equals(saveLabel)) {
			try {
				// The change notifiers run only after saveAll returns without throwing.
				Main.saveAll();
				// The lists show again, without the "~" of the records just saved.
				Main.pilotFieldChangeNotifier.notifyListeners();
				Main.sequenceFieldChangeNotifier.notifyListeners();
				Popup.message(Popup.Level.INFO, "All data files were saved.", false);
				logger.info("All data files were saved.");
			} catch (RuntimeException e) {
				Popup.message(Popup.Level.INFO, "There was an error trying to save:\n" + e.getMessage(), false);
				logger.error("There was an error trying to save: " + e.getMessage());
			}

		} else if (action.equals(exportLabel)) {
			// Export, purge and both contest actions run directly, with no confirmation step here.
			Zipper.zipAll();

		} else if (action.equals(purgeLabel)) {
			Main.pilots.purgeInactives();

		} else if (action.equals(newContestLabel)) {
			ContestLogic.startNewContest();

		} else if (action.equals(switchContestLabel)) {
			ContestLogic.switchToExistingContest();

		} else if (action.equals(prefsLabel)) {
			// The dialog is only constructed here, and the object is not kept.
			new PrefDialog();
			// The flag is an instance field that starts false. The reminder therefore appears only
			// the first time preferences are opened from this menu bar.
			if (!restartMessageShown) {
				Popup.message(Popup.Level.INFO, "For many settings, it is recommended to restart the program.", false);
				restartMessageShown = true;
			}
			
		} else if (action.equals(showFlightsLabel)) {
			// The flights dialog is made visible explicitly, unlike the preferences dialog.
			FlightListDialog dlg = new FlightListDialog();
			dlg.setVisible(true);
		
		} else if (action.equals(exitLabel)) {
			Main.quit();

		} else if (action.equals(reportResultsLabel)) {
			// Each report branch only calls the report's constructor and discards the object.
			new ResultsReport();

		} else if (action.equals(reportFreqsLabel)) {
			new FrequencyReport();

		} else if (action.equals(reportPilotLabel)) {
			new PilotReport();
			
		} else if (action.equals(reportStoryLabel)) {
			new StoryWriter();

		} else if (action.equals(reportForm11Label)) {
			new Form11Report();

		} else if (action.equals(fullHelpLabel)) {
			// The help page is found by appending "/docs/help.html" to the program's startup path,
			// then opened through BaseReport.launch.
			String help = Main.getStartupPath() + "/docs/help.html";
			BaseReport.launch(help);
			
		} else if (action.equals(aboutLabel)) {
			String servicesMsg = "";
			// The services line appears only when MainWindow actually built the services tab.
			if (MainWindow.servicesViewLoaded) {
				servicesMsg = "ScorePad services view is enabled.\n\n";
			}
			// The about box is parented to the main window. It shows version, build date and
			// commit details taken from Main, then the JVM version and the free heap in bytes from
			// Runtime.freeMemory.
			JOptionPane.showMessageDialog(
					MainWindow.singleton,
					"Score!\nVersion " + Main.VERSION + ", " + Main.DATE
					+ "\n\tCommit: " + Main.GIT_COMMIT_ID_SHORT + " on branch " + Main.GIT_BRANCH
					+ "\n\tby: " + Main.GIT_COMMIT_USER + " at " + Main.GIT_COMMIT_TIME
					+ "\n\nWritten by Alex Morgan (alex@author.example)\n"
					+ "   - based on original code by Sam Porter.\n\n"
					+ "Please direct any bug reports or feature requests to Alex Morgan.\n\n"
					+ servicesMsg
					+ "JVM " + System.getProperty("java.version") + " : " + Runtime.getRuntime().freeMemory(),
					"About",
					JOptionPane.INFORMATION_MESSAGE);
		}
	}

	private static final Logger logger = ScoreLoggerFactory.make();
	private static final String fileMenuLabel = "File";
	private static final String saveLabel = "Save Data Files";
	private static final String exportLabel = "Export All Reports to ZIP File";
	private static final String purgeLabel = "Purge All Inactive pilots";
	private static final String newContestLabel = "Start New Contest";
	private static final String switchContestLabel = "Switch to Different Contest";
	private static final String prefsLabel = "Preferences...";
	private static final String showFlightsLabel = "All Flights Inventory (diagnostic)...";
	private static final String exitLabel = "Exit";

	private static final String reportMenuLabel = "Reports";
	private static final String reportResultsLabel = "Results...";
	private static final String reportFreqsLabel = "Frequency Usage";
	private static final String reportPilotLabel = "Pilot Detail...";
	private static final String reportStoryLabel = "StoryWriter";
	private static final String reportForm11Label = "AMA Form 11";

	private static final String helpMenuLabel = "Help";
	private static final String fullHelpLabel = "Help - Full Text";
	private static final String aboutLabel = "About";

	/**
	 * Defaults to false and is set once; the code never resets it.
	 */
	private boolean restartMessageShown;
}
