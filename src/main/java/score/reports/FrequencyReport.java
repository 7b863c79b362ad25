package score.reports;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;

import org.slf4j.Logger;

import score.Main;
import score.core.Pilot;
import score.enums.Divisions;
import score.util.Popup;
import score.util.ScoreLoggerFactory;

/**
 * Groups active pilots by radio channel and shows a channel in red when more than one pilot shares
 * it.
 */
public class FrequencyReport extends BaseReport {

	// Spread spectrum receivers don't have channels, but for the purposes of this
	// report we'll assign them a magic channel number so they all appear in one
	// group
	private static final int SS_MAGIC_NUMBER = 9999;

	/**
	 * Return a list of pilot names who are actively competing, since
	 * they might have a frequency conflict with this one. We aren't trying to be smart
	 * and only get pilots who are in the same flight group; we report everyone who's
	 * flying. The director can use his/her judgment since he knows the seedings.
	 *
	 * @param pilot  The pilot being searched for conflicts
	 * @return       Empty string if no conflict, otherwise a comma-separated list of Pilots who have a frequency
	 *               conflict.
	 */
	public static String findConflicts(Pilot pilot) {
		// The pilot itself is skipped by comparing primary IDs with ==, which is reference
		// equality on the returned objects.
		int count = 0;
		StringBuffer reply = new StringBuffer();

		// We can't conflict if this is a spread spectrum pilot
		if (pilot.getSpreadSpectrum())
			return "";

		// Look for pilots with the same frequency
		int pilotCount = Main.pilots.size();
		for (int i = 0; i < pilotCount; i+= 1) {

			Pilot otherPilot = Main.pilots.get(i);
			if (otherPilot.getSpreadSpectrum())
				continue;

			if (pilot.getPrimaryId() == otherPilot.getPrimaryId())
				continue;

			if (!otherPilot.isActive())
				continue;

			if (pilot.getChannel() != otherPilot.getChannel())
				continue;

			if (count > 0)
				reply.append(", ");
			reply.append(otherPilot.getName());
			count += 1;

		}

		return reply.toString();

	}

	public FrequencyReport() {

		// The list must be filled before it is sorted; construction both writes and launches the
		// report.
		collectData();

		// Sort the frequency list so the pilots are in channel-number order
		// (with spread spectrum all being in the 9999 group at the end)
		Collections.sort(freqList);

		try {
			buildReport();
		} catch (IOException ioe) {
			Popup.message(Popup.Level.ERROR, "There were problems creating the frequency report.", true);
			closeQuietly();
			return;
		}

		launch();

	}

	// Build a list of pilots who use each frequency
	private void collectData() {

		FreqEntry fe = null;

		// Walk through the list of all pilots
		int pilotCount = Main.pilots.size();
		for (int i = 0; i < pilotCount; i+= 1) {

			Pilot p = Main.pilots.get(i);

			// If the pilot isn't active we don't care
			if (!p.isActive())
				continue;

			// Spread spectrum pilots don't have frequencies
			int freq = p.getChannel();
			if (p.getSpreadSpectrum())
				freq = SS_MAGIC_NUMBER;

			// Find the entry for this frequency
			boolean found = false;
			int freqCount = freqList.size();
			// A linear search per pilot is fine for contest-sized lists and keeps one entry per
			// channel.
			for (int j = 0; j < freqCount; j+= 1) {
				fe = freqList.get(j);
				if (freq == fe.frequency) {
					found = true;
					break;
				}
			}

			// If we didn't find it, create one
			if (!found) {
				fe = new FreqEntry();
				fe.frequency = freq;
				// count always equals pilots.size(); buildReport() relies on this when it indexes
				// pilots by count.
				fe.count = 0;
				freqList.add(fe);
			}

			// Add this pilot to the group
			fe.count += 1;
			fe.pilots.add(p);

		} 

	}

	private void buildReport() throws IOException {

		if (!startReport(REPORT_TYPE, "frequency"))
			return;

        // Gather info needed for the title
        String contestName = Main.contestPrefs.getContestName();
        String tm = timestamp();

        // Draw the title
        htmlPrint("<center>");
        htmlPrint("<h1>" + contestName + "</h1>");
        htmlPrint("<h1>" + REPORT_TYPE + "</h1>");
        htmlPrint("<h2>As of " + tm + "</h2>");
        csvPrintLine(contestName);
        csvPrintLine(REPORT_TYPE);
        csvPrintLine(tm);
        xmlIndent("report");
        xmlPrintElement("type", REPORT_TYPE);
        xmlPrintElement("contest_name", contestName);
        xmlPrintElement("timestamp", tm);

		htmlPrint("<table border=\"1\" cellpadding=\"2\" cellspacing=\"0\" width=\"90%\">");

		htmlPrint("<tr>");
		htmlTableHeader("<b>Channel</b>", 1);
		htmlTableHeader("<b>Count</b>", 1);
		htmlTableHeader("<b>Pilots</b>", 1, 1, Align.LEFT, 1);
		htmlPrint("</tr>");
		csvNewline();
		csvPrintCell("Channel");
		csvPrintCell("Pilot");
		csvNewline();

		int n = freqList.size();
		for (int i = 0; i < n; i+= 1) {

			FreqEntry fe = freqList.get(i);

			// What the user is interested in knowing is
			// what frequencies are used by more than one pilot

			String freqString;
			// Spread spectrum pilots share one group, so a count above 1 there is never
			// highlighted as a conflict.
			if (fe.frequency == SS_MAGIC_NUMBER)
				freqString = "SS";
			else
				freqString = String.valueOf(fe.frequency);

			htmlPrint("<tr>");
			xmlIndent("record", "frequency", freqString);

			if (fe.frequency == SS_MAGIC_NUMBER)
				htmlTableCell("Spread\nSpectrum");

			else if (fe.count > 1)
				htmlTableCell("<font color=\"red\"><b>" + freqString + "</b></font>");

			else
				htmlTableCell(freqString);

			String countString = String.valueOf(fe.count);
			xmlPrintElement("count", countString);
			if (fe.count > 1 && fe.frequency != SS_MAGIC_NUMBER)
				htmlTableCell("<font color=\"red\"><b>" + countString + "</b></font>");

			else
				htmlTableCell(countString);

			StringBuilder sb = new StringBuilder();
			if (fe.count > 1 && fe.frequency != SS_MAGIC_NUMBER)
				sb.append("<font color=\"red\"><b>");

			// CSV gets one line per pilot, while the HTML puts all of a channel's pilots in one
			// cell.
			for (int j = 0; j < fe.count; j+= 1) {
				Pilot pilot = fe.pilots.get(j);
				Divisions div = pilot.getFirstDivision();
				String pilotString = pilot.getName() + " (" + div.toLongString() + ")";
				if (j > 0)
					sb.append(", ");
				sb.append(pilotString);

				xmlPrintPilot(pilot, false);
				csvPrintCell(freqString);
				csvPrintCell(pilotString);
				csvNewline();
			}

			if (fe.count > 1 && fe.frequency != SS_MAGIC_NUMBER)
				sb.append("</b></font>");

			htmlTableCell(sb.toString(), Align.LEFT);

			htmlPrint("</tr>");
			xmlOutdent("record");

		}

		htmlPrint("</table>");

		htmlPrint("</center>");
		xmlOutdent("report");
		close();

	}

	private static final Logger logger = ScoreLoggerFactory.make();

	private static final String REPORT_TYPE = "Frequency Report";

	// We need a class to hold all the information we will need on each frequency
	private class FreqEntry implements Comparable<FreqEntry> {

		int frequency;
		int count;
		ArrayList<Pilot> pilots = new ArrayList<Pilot>();

		// Orders entries by frequency so we can sort an ArrayList of FreqEntry objects
		@Override
		public int compareTo(FreqEntry other) {
			// A plain subtraction is fine here because channels and 9999 are small and cannot
			// overflow an int.
			return frequency - other.frequency;
		}

	}

	// We gather the list of pilots for each frequency into this collection
	private ArrayList<FreqEntry> freqList = new ArrayList<FreqEntry>();

}
