package score.reports;

import java.io.IOException;

import org.slf4j.Logger;

import score.Main;
import score.core.Pilot;
import score.util.Popup;
import score.util.ScoreLoggerFactory;

/**
 * Builds the participation-list report in the constructor and opens it once it has been written.
 * If startReport fails, nothing is produced.
 */
public class Form11Report extends BaseReport {

	public Form11Report() {

		// Open the report
		if (!startReport(REPORT_TYPE, true, false, false, "form11"))
			return;

		// Gather the basic information we'll need
		String contestName = Main.contestPrefs.getContestName();
		int pilotCount = Main.pilots.size();
		int activePilotCount = 0;
		// The pilot total shown in the header counts only active pilots, matching the rows listed
		// below.
		for (int i = 0; i < pilotCount; i+= 1) {
			Pilot p = Main.pilots.get(i);
			if (p.isActive())
				activePilotCount += 1;
		}

		try {

			// Copy the needed picture to the report directory so it shows
			// up as part of the displayed page
			copyFile("images/amalogo.jpg", "amalogo.jpg");

			// Draw the header
			htmlPrint("<center>");
			htmlPrint("<table border=\"0\" cellpadding=\"10\" width=\"100%\"><tr>");
			htmlPrint("<td><img border=\"0\" src=\"amalogo.jpg\"></td>");
			htmlPrint("<td><font face=\"Arial\" size=\"4\"><b>");
			htmlPrint("FORM 11");
			htmlPrint("<br>");
			htmlPrint("EVENT PARTICIPATION LIST");
			htmlPrint("</b></font></td>");
			htmlPrint("</tr></table>");

			// Draw the info section
			htmlPrint("<table border=\"0\" cellpadding=\"10\" width=\"85%\"><tr>");
			htmlTableCell("<b>Event Name:</b> " + contestName);
			csvNewline();
			htmlTableCell("<b>Pilots:</b> 1-" + activePilotCount + " of " + activePilotCount + " total");
			csvNewline();
			htmlPrint("</tr><tr>");
			htmlTableCell("<b>Sanction Number: _______________</b> ");
			htmlPrint("</tr></table>");
			htmlPrint("<p>");

			// Build a table of pilots
			htmlPrint("<table border=\"0\" cellpadding=\"2\" cellspacing=\"0\" width=\"90%\"><tr>");
			htmlTableCell(" ");
			htmlTableCell("<u><b>Name</b></u>", Align.LEFT);
			htmlTableCell("<u><b>Place</b></u>");
			String org = Main.contestPrefs.getPrimaryOrgName();
			htmlTableCell("<u><b>" + org + "#</b></u>");
			htmlTableCell("<u><b>Address</b></u>", Align.LEFT);

			// Get the info on each active pilot
			int rowNumber = 0;
			// Row numbers count only active pilots, so they run 1..activePilotCount with no gaps.
			for (int i = 0; i < pilotCount; i+= 1) {

				Pilot p = Main.pilots.get(i);
				if (!p.isActive())
					continue;

				// Add  row to the report for this pilot
				htmlPrint("<tr>");
				// row number
				rowNumber += 1;
				htmlTableCell(String.valueOf(rowNumber));
				// pilot name 
				htmlTableCell(p.getName(), Align.LEFT);
				// place, left blank to be filled in by hand
				htmlTableCell("______");
				// primary organization number
				String primaryId = p.getPrimaryId();
				// An empty ID is flagged in red so it can be filled in before the form is sent.
				if (primaryId.length() == 0)
					htmlTableCell("<font color=\"red\">(missing)</font>");
				else
					htmlTableCell(primaryId);
				// mailing address
				htmlTableCell(p.getAddress1() + "; " + p.getAddress2(), Align.LEFT);
				htmlPrint("</tr>");

			}
			htmlPrint("</table>");

			// Instructions 
			htmlPrint("<br><br><br><br>");
			htmlPrint("<h4>CD INSTRUCTIONS</h4>");
			htmlPrint("<table border=\"0\" width=\"70%\"><tr><td><p>");
			htmlPrint("<font face=\"Arial\" size=\"2\">");
			htmlPrint("Submission of this form by the Contest Director is necessary for compliance ");
			csvNewline();
			htmlPrint("with insurance requirements.  This information can aid you in your promotion ");
			csvNewline();
			htmlPrint("of future events and settlement of any event problems.  The Contest Director ");
			csvNewline();
			htmlPrint("retains the copy and returns the white original sheet(s) within seven (7) ");
			csvNewline();
			htmlPrint("days to AMA Headquarters, attached to Form 10.");
			csvNewline();
			htmlPrint("</font></td></tr></table>");

			htmlPrint("</center>");
			close();

		} catch (IOException ioe) {
			Popup.message(Popup.Level.ERROR, "There were problems creating the Form11Report.", true);
			closeQuietly();
			return;
		}

		launch();

	}

	private static final Logger logger = ScoreLoggerFactory.make();
	private static final String REPORT_TYPE = "AMA Form 11";

}
