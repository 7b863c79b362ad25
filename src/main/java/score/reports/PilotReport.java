/*
 * Builds a per-pilot score report that shows each figure's score, writing HTML, CSV and XML side
 * by side through the BaseReport output helpers. The public constructor reads choices from an
 * options dialog, turns them into Criteria, runs the report and launches it; the protected
 * constructor takes ready-made Criteria and only runs it. run selects the flights and writes the
 * header through buildReportHeader. For each included type and each distinct sequence found across
 * the round range, it passes that sequence's flights to outputTables, which splits them by judge
 * and calls outputHtmlTable (HTML and CSV) and outputXmlTable. The nf and histogram fields are
 * shared by every table, and the histogram collects all scores shown before it is printed in the
 * footer.
 */
package score.reports;

import java.io.IOException;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;

import org.slf4j.Logger;

import score.Main;
import score.core.Flight;
import score.core.Pilot;
import score.core.Sequence;
import score.enums.Divisions;
import score.enums.Types;
import score.results.Criteria;
import score.results.SelectedFlightSet;
import score.ui.BaseOptionsDialog;
import score.util.Popup;
import score.util.ScoreLoggerFactory;

/**
 * The Class PilotReport generates the per-figure score report for a pilot.
 * 
 */
public class PilotReport extends BaseReport {

    /**
     * Interactive entry point: the dialog's choices are read after setVisible(true) returns, and
     * its close field decides whether a report is built at all.
     */
    public PilotReport() {
        PilotReportOptionsDialog dlg = new PilotReportOptionsDialog();
        dlg.setVisible(true);

        // CLOSE_CANCEL means the dialog was dismissed without choosing, so no report is built
        // or launched.
        if (dlg.close == BaseOptionsDialog.CLOSE_CANCEL)
            return;

        // Criteria starts from the chosen pilot, then takes the three type flags and the round and
        // judge bounds from the dialog; run uses all of them, both to select flights and to echo
        // them in the footer.
        Criteria criteria = Criteria.byPilot(dlg.getPilot());
        criteria.includeKnown = dlg.getType(Types.KNOWN);
        criteria.includeUnknown = dlg.getType(Types.UNKNOWN);
        criteria.includeFreestyle = dlg.getType(Types.FREESTYLE);

        criteria.minRound = dlg.getMinRound();
        criteria.maxRound = dlg.getMaxRound();
        criteria.minJudge = dlg.getMinJudge();
        criteria.maxJudge = dlg.getMaxJudge();

        // An IOException from run is logged and the method returns early, so launch is reached
        // only when run finished without throwing.
        try {
            run(criteria);
        } catch (IOException ioe) {
            logger.error("There were problems creating the pilot report.");
            return;
        }

        launch();
    }

    /**
     * Instantiates a new pilot report.
     */
    protected PilotReport(Criteria criteria) {
        // Non-interactive path: no dialog and no launch, and a failure is reported to the user as
        // an error popup instead of being logged.
        try {
            run(criteria);
        } catch (IOException ioe) {
            Popup.message(Popup.Level.ERROR, "There were problems creating the pilot report.", true);
        }
    }

    /**
     * Run.
     * 
     * @param criteria
     *            the pilot, types, rounds and judges to report on
     */
    private void run(Criteria criteria) throws IOException {
        // The flight set is built once from the criteria; buildReportHeader later reads the
        // criteria back from it through getCriteria.
        SelectedFlightSet flights = new SelectedFlightSet(criteria);

        // The output name is "pilot_" plus the pilot's primary id, so id 1234 gives "pilot_1234".
        // When startReport returns false, run ends before anything is written and close is never
        // called.
        if (!startReport(REPORT_TYPE, "pilot_" + criteria.pilot.getPrimaryId()))
            return;

        // Opens the root "report" element, which the xmlOutdent just before close balances.
        xmlIndent("report");

        buildReportHeader(flights);

        Pilot pilot = criteria.pilot;

        // nf formats the HTML sums, penalties and flight scores with at most one decimal and none
        // forced, so 245.0 prints as "245" and 245.37 as "245.4".
        nf.setMaximumFractionDigits(1);
        nf.setMinimumFractionDigits(0);

        // For each Type...
        for (Types type : Types.values()) {
            // A type whose include flag is off is skipped; any Types value other than these three
            // has no flag and is always processed.
            if (type == Types.KNOWN && !criteria.includeKnown)
                continue;

            if (type == Types.UNKNOWN && !criteria.includeUnknown)
                continue;

            if (type == Types.FREESTYLE && !criteria.includeFreestyle)
                continue;

            // A CSV blank line separates the tables of one type from the next.
            csvNewline();

            // For each round...

            Sequence seq = null;
            // prevSeq is reset for each type, and only the pilot's first division is used to look
            // up sequences.
            Sequence prevSeq = null;
            Divisions division = pilot.getFirstDivision();

            // Rounds run inclusively from minRound to maxRound. Only the Sequence object of the
            // previous round is compared, by identity. If rounds 1-3 all return sequence A, one
            // table set is printed; a round returning null prints nothing; rounds returning A, B,
            // A print A twice.
            for (int round = criteria.minRound; round <= criteria.maxRound; round++) {
                seq = Main.sequences.search(division, type, round);

                if (seq != prevSeq && seq != null) {
                    // The subset keeps only this sequence's flights; outputTables derives the
                    // round and judge spans from them.
                    SelectedFlightSet subset = flights.getSubsetBySequence(seq);
                    outputTables(subset, seq);
                    prevSeq = seq;
                }
            }
        }

        // finish up HTML report
        htmlPrint("<hr>");
        // The histogram holds every explicitly set score added by outputHtmlTable across all
        // tables, so it can only be printed after the type loop.
        htmlPrint("<h4>Score Distribution (in this report)</h4>");
        htmlPrint(histogram.toHtmlString(), Align.CENTER);
        htmlPrint("<hr>");

        // The footer repeats the selection, for example "Rounds=1-5; Judges=1-3".
        StringBuilder sb = new StringBuilder();

        sb.append("<p class=\"fine\">");

        sb.append("Report Parameters:");
        sb.append(" Knowns=").append((criteria.includeKnown) ? "Yes" : "No");
        sb.append("; Unknowns=").append((criteria.includeUnknown) ? "Yes" : "No");
        sb.append("; Freestyle=").append((criteria.includeFreestyle) ? "Yes" : "No");
        sb.append("; Rounds=").append(criteria.minRound).append("-").append(criteria.maxRound);
        sb.append("; Judges=").append(criteria.minJudge).append("-").append(criteria.maxJudge);

        htmlPrint(sb.toString());

        // The root element is closed before close() so that the XML output is balanced.
        xmlOutdent("report");

        close();
    }

    /**
     * Builds the report header.
     * 
     * @throws IOException
     */
    private void buildReportHeader(SelectedFlightSet flights) throws IOException {
        // The criteria come from the flight set instead of a separate parameter, so the header
        // always describes the same selection as the tables.
        Criteria criteria = flights.getCriteria();

        // Each header item is written three ways: as an HTML heading, as an XML element, and as a
        // CSV label cell followed by its value line.
        String contestName = Main.contestPrefs.getContestName();
        htmlPrint("<h1>" + contestName + "</h1>", Align.CENTER);
        xmlPrintElement("contest_name", contestName);
        csvPrintCell("Contest Name:");
        csvPrintLine(contestName);

        htmlPrint("<h1>" + REPORT_TYPE + "</h1>", Align.CENTER);
        xmlPrintElement("type", REPORT_TYPE);
        csvPrintCell("Type:");
        csvPrintLine(REPORT_TYPE);

        String tm = timestamp();
        htmlPrint("<h2>As of " + tm + "</h2>", Align.CENTER);
        xmlPrintElement("timestamp", tm);
        csvPrintCell("Timestamp:");
        csvPrintLine(tm);

        // print pilot and info
        StringBuilder sb = new StringBuilder();
        // Assembles "Name / Org #id / Divisions / Airplane" for both the HTML heading and the CSV
        // line.
        sb.append(criteria.pilot.getName());

        sb.append(" / ");

        sb.append(Main.contestPrefs.getPrimaryOrgName());
        sb.append(" #");
        sb.append(criteria.pilot.getPrimaryId());

        sb.append(" / ");

        // divOutput puts ", " only between divisions: two divisions give "A, B", and a pilot with
        // none leaves nothing after the last " / ".
        boolean divOutput = false;

        // Divisions are visited by their integer index through fromInt, so they appear in index
        // order, not in the order the pilot entered them.
        for (int i = 0; i < Divisions.getCount(); i++) {
            Divisions division = Divisions.fromInt(i);
            boolean hasDiv = criteria.pilot.hasDivision(division);

            if (hasDiv) {
                if (divOutput)
                    sb.append(", ");
                sb.append(division.toLongString());
                divOutput = true;
            }
        }

        String airplane = criteria.pilot.getAirplane();
        // An empty airplane string adds no trailing " / " separator.
        if (airplane.length() > 0)
            sb.append(" / " + airplane);

        htmlPrint("<h2>" + sb.toString() + "</h2>", Align.CENTER);
        // XML receives a structured pilot element through xmlPrintPilot, while HTML and CSV get
        // the joined string.
        xmlPrintPilot(criteria.pilot, true);
        csvPrintCell("Pilot:");
        csvPrintLine(sb.toString());

        // Inactive pilots get an extra note in all three outputs.
        if (!criteria.pilot.isActive()) {
            String note = "Note: Pilot is INACTIVE (Pre-registered only)";
            htmlPrint("<h2>" + note + "</h2>");
            xmlPrintElement("inactive", note);
            csvPrintLine(note);
        }

        // Pilot comments appear only when the contest preference enables them and the text is
        // non-empty.
        if (Main.contestPrefs.getShowComments()) {
            String text = criteria.pilot.getComments();
            if (text.length() > 0) {
                htmlPrint("<hr><p class=\"free\">");
                htmlPrint(text);
                htmlPrint("<br>");
                xmlPrintElement("comment", text);
                csvPrintLine(text);
            }
        }

        htmlPrint("<hr>");
    }

    /**
     * Output one sequence table.
     * 
     * @param flights
     * @param sequence
     * 
     * @throws IOException
     */
    private void outputTables(SelectedFlightSet flights, Sequence sequence) throws IOException {
        // Get Type from sequence
        Types type = sequence.getType();

        // Determine start and end rounds
        int minRound = Integer.MAX_VALUE, maxRound = Integer.MIN_VALUE;
        int minJudge = Integer.MAX_VALUE, maxJudge = Integer.MIN_VALUE;

        // Only row 0 of the flight set is read, here and in the table methods.
        int pilotIndex = 0;

        // Null flight slots are skipped. If every slot is null, minJudge stays at MAX_VALUE and
        // maxJudge at MIN_VALUE, so the judge loop below never runs and no table is written.
        for (int flightIndex = 0; flightIndex < flights.getFlightColumnCount(); flightIndex++) {
            Flight f = flights.getFlight(pilotIndex, flightIndex);
            if (f != null) {
                minRound = Math.min(minRound, f.getRoundNumber());
                maxRound = Math.max(maxRound, f.getRoundNumber());
                minJudge = Math.min(minJudge, f.getJudgeNumber());
                maxJudge = Math.max(maxJudge, f.getJudgeNumber());
            }
        }

        // Each judge number in the span gets its own table, and numbers with no flights are
        // skipped: judges 1 and 3 loop 1..3 and skip 2. The round span comes from the whole
        // sequence subset, so every judge's table carries the same round label.
        for (int judge = minJudge; judge <= maxJudge; judge++) {
            SelectedFlightSet subset = flights.getSubsetByJudge(judge);
            if (subset.getFlightColumnCount() > 0) {
                outputHtmlTable(sequence, subset, judge, minRound, maxRound);

                // Attributes are passed as name/value pairs, and the section wraps exactly one
                // judge's flights.
                xmlIndent("section", //
                    "type", type.toString(), //
                    "start_round", String.valueOf(minRound), //
                    "end_round", String.valueOf(maxRound), //
                    "judge_sheet", String.valueOf(judge));
                outputXmlTable(subset, sequence);
                xmlOutdent("section");
            }
        }
    }

    /**
     * Output a sequence table.
     * 
     * @param sequence
     * @param flights
     * @param judge
     * @param firstRound
     * @param lastRound
     * @throws IOException
     */
    private void outputHtmlTable(Sequence sequence, SelectedFlightSet flights, int judge, int firstRound, int lastRound)
            throws IOException {
        // These counters are per table and count each flag occurrence; they decide which footnotes
        // are printed at the end.
        int boxCount = 0;
        int breakCount = 0;
        int notObservedCount = 0;
        int mppCount = 0; // count of missing pilot panel penalties

        Types type = sequence.getType();

        StringBuilder label = new StringBuilder();
        label.append(type.toLongString());
        label.append(" Flights: ");
        // Produces labels such as "Round 3, Judge/Sheet #2" or "Rounds 1-4, Judge/Sheet #2".
        if (firstRound == lastRound)
            label.append("Round " + firstRound);
        else
            label.append("Rounds " + firstRound + "-" + lastRound);
        label.append(", Judge/Sheet #" + judge);

        htmlPrint("<h4>" + label.toString() + "</h4>");

        csvPrintCell(label.toString());
        csvNewline();

        int flightCount = flights.getFlightColumnCount();

        // commentNumber and the comments list stay in step: marker [*n] always refers to
        // comments.get(n-1), which is printed with the number i+1 in the footnotes.
        int commentNumber = 1;
        ArrayList<String> comments = new ArrayList<String>();

        // start HTML table
        htmlPrint("<center>");
        htmlPrint("<table border=\"1\" cellpadding=\"2\" cellspacing=\"0\" width=\"90%\">");

        // print header row with sequence/flight number
        htmlPrint("<tr>");
        // Types with sequences get two header rows, rounds and then sequence numbers, so the
        // corner cell spans both rows.
        int vSpan = type.hasSequences() ? 2 : 1;
        htmlTableHeader(" ", 1, vSpan, Align.LEFT, 1);

        csvPrintCell(" ");

        for (int flightIndex = 0; flightIndex < flightCount; flightIndex++) {
            Flight flight = flights.getFlight(0, flightIndex);

            if (flight != null) {
                // The value from getCountForTypeRound is used as the column span, and the loop
                // then jumps past the spanned columns. If it returns 3 at column 0, one "Round n"
                // cell covers columns 0-2 and the next read is column 3.
                int hSpan = flights.getCountForTypeRound(flightIndex);
                StringBuilder sb = new StringBuilder();

                sb.append("Round " + flight.getRoundNumber());

                // For types without sequences, the [pp] and comment markers go on the round
                // header; for types with sequences they go on the second row instead, so no flight
                // is counted twice.
                if (flight.getMissingPilotPanel() && !type.hasSequences()) {
                    mppCount++;
                    sb.append(" <sup>[pp]</sup>");
                }

                // get flight comment if there is one
                if (!type.hasSequences()) {
                    String flightComment = flight.getComment();
                    if (flightComment != null && flightComment.length() > 0) {
                        comments.add(flightComment);

                        sb.append(" <sup>[*");
                        sb.append(commentNumber);
                        sb.append("]</sup>");

                        commentNumber++;
                    }
                }

                // combine comment + name + flags in one column
                htmlTableHeader(sb.toString(), hSpan, 1, Align.CENTER, 1);

                // CSV gets a round cell here only for types without sequences; for types with
                // sequences the CSV header is written in the second row as, for example, "R2/S1".
                if (!type.hasSequences())
                    csvPrintCell("R" + flight.getRoundNumber());

                flightIndex += (hSpan - 1);
            }
        }

        csvNewline();
        htmlPrint("</tr>");

        // print flight/sequence number row if required
        if (type.hasSequences()) {
            htmlPrint("<tr>");

            // The second row has one cell per non-null column with no span skipping, so each
            // flight of a spanned round gets its own "Seq #" cell.
            for (int flightIndex = 0; flightIndex < flightCount; flightIndex++) {
                Flight flight = flights.getFlight(0, flightIndex);

                if (flight != null) {
                    StringBuilder sb = new StringBuilder();

                    sb.append("Seq #" + flight.getSequenceNumber());

                    if (flight.getMissingPilotPanel()) {
                        sb.append(" <sup>[pp]</sup>");
                        mppCount++;
                    }
                    // get flight comment if there is one
                    String flightComment = flight.getComment();
                    if (flightComment != null && flightComment.length() > 0) {
                        comments.add(flightComment);

                        sb.append(" <sup>[*");
                        sb.append(commentNumber);
                        sb.append("]</sup>");

                        commentNumber++;
                    }

                    htmlTableHeader(sb.toString(), 1, 1, Align.CENTER, 1);

                    sb = new StringBuilder();

                    sb.append("R");
                    sb.append(flight.getRoundNumber());
                    if (flight.getType().hasSequences()) {
                        sb.append("/");
                        sb.append("S");
                        sb.append(flight.getSequenceNumber());
                    }
                    csvPrintCell(sb.toString());
                }
            }

            htmlPrint("</tr>");
            csvNewline();
        }

        // print one row per figure
        int min = sequence.getMinDefinedIndex();
        // Rows cover the defined figure indexes inclusively, from min to max.
        int max = sequence.getMaxDefinedIndex();

        for (int figureIndex = min; figureIndex <= max; figureIndex++) {
            htmlPrint("<tr>");

            // Figure numbers are shown 1-based: index 0 with k 2 reads "1: <description> (k=2)".
            String figDesc = (figureIndex + 1) + ": " + sequence.getFigureDescription(figureIndex) + " (k="
                    + sequence.getKFactor(figureIndex) + ")";

            htmlTableCell(figDesc, Align.LEFT);

            csvPrintCell(figDesc);

            // for each flight...
            for (int i = 0; i < flightCount; i++) {
                Flight flight = flights.getFlight(0, i);

                if (flight != null) {
                    StringBuilder sb = new StringBuilder();

                    int darkness = 0;

                    // if this score has been explicitly set...
                    if (flight.getFigureIsExplicitlySet(figureIndex)) {

                        sb.append("<b>");
                        double score = flight.getScoreAsDouble(figureIndex);

                        csvPrintCell(score);

                        // shade zeros...
                        if (score == 0.0) {
                            // darkness 1 shades cells whose set score is exactly zero; all other
                            // cells keep 0.
                            darkness = 1;
                        }
                        sb.append(score);
                        histogram.add(score);

                        sb.append("</b>");

                        // output flags and figure comment
                        if (flight.getNotObserved(figureIndex)) {
                            sb.append(" <sup>[no]</sup>");
                            notObservedCount++;
                        }
                        if (flight.getBreakFlag(figureIndex)) {
                            sb.append(" <sup>[br]</sup>");
                            breakCount++;
                        }
                        if (flight.getBoxFlag(figureIndex)) {
                            sb.append(" <sup>[bx]</sup>");
                            boxCount++;
                        }

                        // Figure comments continue the numbering that the header comments started,
                        // so footnote numbers follow the order in which markers appear in the
                        // table.
                        String figureComment = flight.getComment(figureIndex);
                        if (figureComment != null && figureComment.length() > 0) {
                            comments.add(figureComment);

                            sb.append(" <sup>[*");
                            sb.append(commentNumber);
                            sb.append("]</sup>");

                            commentNumber++;
                        }
                    } else {
                        sb.append("-");
                    }

                    htmlTableCell(sb.toString(), darkness);
                }
            }

            htmlPrint("</tr>");
            csvNewline();
        }

        // print Simple Score
        htmlPrint("<tr>");
        // Simple Sum writes the raw value to CSV and the nf-formatted value to HTML.
        htmlTableHeader("Simple Sum:", 1, 1, Align.RIGHT, 1);
        csvPrintCell("Simple Sum");
        for (int i = 0; i < flightCount; i++) {
            Flight flight = flights.getFlight(0, i);
            if (flight != null) {
                csvPrintCell(flight.getSimpleSum());
                htmlTableHeader(nf.format(flight.getSimpleSum()), 1, 1, Align.CENTER, 1);
            }
        }
        htmlPrint("</tr>");
        csvNewline();

        // show Time of Flight for Freestyle with error messages
        if (type == Types.FREESTYLE) {
            htmlPrint("<tr>");
            htmlTableHeader("Time of flight:", 1, 1, Align.RIGHT, 1);
            csvPrintCell("Time of flight");
            for (int i = 0; i < flightCount; i++) {
                Flight flight = flights.getFlight(0, i);
                if (flight == null)
                    continue;

                StringBuilder sb = new StringBuilder();

                // The red font opens under the same short-duration test that later appends the
                // closing tag.
                if (flight.getDurationSeconds() > 0 && flight.getDurationSeconds() < 210)
                    sb.append("<font color=\"red\">");

                if (flight.getDurationSeconds() == 0) { // No valid duration

                    sb.append("n/a");
                    csvPrintCell("n/a");
                } else {
                    sb.append(flight.getFormattedDurationTime());

                    // just report short duration times
                    if (flight.getDurationSeconds() < 210) {
                        sb.append(" (short)</font>");
                    }

                    csvPrintCell(flight.getFormattedDurationTime());
                }
                htmlTableCell(sb.toString(), Align.CENTER);
            }
            htmlPrint("</tr>");
            csvNewline();
        }

        // show Factored Sum
        htmlPrint("<tr>");
        // The K-factored sum is printed in bold in HTML and written raw to CSV.
        htmlTableHeader("K-Factored Sum:", 1, 1, Align.RIGHT, 1);
        csvPrintCell("K-Factored Sum");
        for (int i = 0; i < flightCount; i++) {
            Flight flight = flights.getFlight(0, i);
            if (flight != null) {
                StringBuilder sb = new StringBuilder();
                sb.append("<b>");
                sb.append(nf.format(flight.getKFactoredSum()));
                sb.append("</b>");
                htmlTableHeader(sb.toString(), 1, 1, Align.CENTER, 1);
                csvPrintCell(flight.getKFactoredSum());
            }
        }
        htmlPrint("</tr>");
        csvNewline();

        // show penalty
        htmlPrint("<tr>");
        // The penalty row shows getPointsDeducted for every flight, including zero.
        htmlTableHeader("Penalty:", 1, 1, Align.RIGHT, 1);
        csvPrintCell("Penalty");
        for (int i = 0; i < flightCount; i++) {
            Flight flight = flights.getFlight(0, i);
            if (flight != null) {
                StringBuilder sb = new StringBuilder();
                sb.append("<b>");
                sb.append(nf.format(flight.getPointsDeducted()));
                sb.append("</b>");
                htmlTableHeader(sb.toString(), 1, 1, Align.CENTER, 1);
                csvPrintCell(flight.getPointsDeducted());
            }
        }
        htmlPrint("</tr>");
        csvNewline();

        // show flight score
        htmlPrint("<tr>");
        // The flight score row shows getPointsEarned, formatted like the other summary rows.
        htmlTableHeader("Flight Score:", 1, 1, Align.RIGHT, 1);
        csvPrintCell("Flight Score");
        for (int i = 0; i < flightCount; i++) {
            Flight flight = flights.getFlight(0, i);
            if (flight != null) {
                StringBuilder sb = new StringBuilder();
                sb.append("<b>");
                sb.append(nf.format(flight.getPointsEarned()));
                sb.append("</b>");
                htmlTableHeader(sb.toString(), 1, 1, Align.CENTER, 1);
                csvPrintCell(flight.getPointsEarned());
            }
        }
        htmlPrint("</tr>");
        csvNewline();

        // end HTML table
        htmlPrint("</table>");
        htmlPrint("</center><br>");

        // add flags block, if needed
        boolean footnotes = false;
        // The footnote box is opened only when at least one counter or comment exists; each
        // printed item then ends with a row break inside it.
        if (mppCount > 0 || notObservedCount > 0 || breakCount > 0 || boxCount > 0 || comments.size() > 0)
            footnotes = true;

        if (footnotes) {
            htmlPrint("<center><table border=\"1\" cellpadding=\"2\" cellspacing=\"0\" width=\"50%\">");
            htmlPrint("<tr><td>");
        }

        if (mppCount > 0) {
            StringBuilder sb = new StringBuilder();
            sb.append("<p class=\"footnote\">");
            sb.append("<sup>[pp]</sup> - Missing scale pilot/panel penalty was assessed (");
            sb.append(mppCount);
            sb.append(" time");
            // The count is pluralised when it is above one, as in "(1 time)" and "(3 times)".
            if (mppCount > 1)
                sb.append("s");
            sb.append(")");
            htmlPrint(sb.toString());
            htmlPrint("</td></tr><tr><td>");
        }

        if (notObservedCount > 0) {
            StringBuilder sb = new StringBuilder();
            sb.append("<p class=\"footnote\">");
            sb.append("<sup>[no]</sup> - Not observed by judge (");
            sb.append(notObservedCount);
            sb.append(" time");
            if (notObservedCount > 1)
                sb.append("s");
            sb.append(")");
            htmlPrint(sb.toString());
            htmlPrint("</td></tr><tr><td>");
        }

        if (breakCount > 0) {
            StringBuilder sb = new StringBuilder();
            sb.append("<p class=\"footnote\">");
            sb.append("<sup>[br]</sup> - Break in sequence (");
            sb.append(breakCount);
            sb.append(" time");
            if (breakCount > 1)
                sb.append("s");
            sb.append(")");
            htmlPrint(sb.toString());
            htmlPrint("</td></tr><tr><td>");
        }

        if (boxCount > 0) {
            StringBuilder sb = new StringBuilder();
            sb.append("<p class=\"footnote\">");
            sb.append("<sup>[bx]</sup> - Box/boundary violation (");
            sb.append(boxCount);
            sb.append(" time");
            if (boxCount > 1)
                sb.append("s");
            sb.append(")");
            htmlPrint(sb.toString());
            htmlPrint("</td></tr><tr><td>");
        }

        int n = comments.size();
        // Comments are numbered i+1 so that they match the [*n] markers placed in the table.
        if (n > 0) {
            htmlPrint("</td></tr><tr><td>");
            htmlPrint("Comments:");

            for (int i = 0; i < n; i++) {
                StringBuilder sb = new StringBuilder();

                sb.append("<p class=\"footnote\">");
                sb.append("<sup>[*");
                sb.append(i + 1);
                sb.append("]</sup> - ");

                sb.append(comments.get(i));

                sb.append("<br>");
                htmlPrint(sb.toString());
            }
        }

        // The box is closed only when it was opened above.
        if (footnotes) {
            htmlPrint("</td></tr>");
            htmlPrint("</table></center>");
        }
    }

    /**
     * Writes one "flight" element per non-null column. figureCount is the maximum defined index,
     * and both figure loops run from 0 to it inclusively, unlike the HTML rows, which start at the
     * minimum defined index.
     */
    private void outputXmlTable(SelectedFlightSet flights, Sequence sequence) throws IOException {
        int figureCount = sequence.getMaxDefinedIndex();
        int flightCount = flights.getFlightColumnCount();

        for (int flightIndex = 0; flightIndex < flightCount; flightIndex++) {
            Flight flight = flights.getFlight(0, flightIndex);

            if (flight == null)
                continue;

            Types type = flight.getType();

            // The attribute array is sized exactly: 6 slots for the round, ksum and score pairs,
            // plus 2 for each optional pair. A sequenced flight with a penalty and no missing
            // panel needs 6+2+2 = 10 slots, and the fill order below must add the same pairs.
            int flightAttrCount = 6;
            if (type.hasSequences())
                flightAttrCount += 2;
            if (flight.getMissingPilotPanel())
                flightAttrCount += 2;
            if (flight.getPointsDeducted() > 0)
                flightAttrCount += 2;

            String flightAttrs[] = new String[flightAttrCount];
            int flightAttrIndex = 0;
            flightAttrs[flightAttrIndex++] = "round";
            flightAttrs[flightAttrIndex++] = String.valueOf(flight.getRoundNumber());
            if (type.hasSequences()) {
                flightAttrs[flightAttrIndex++] = "sequence";
                flightAttrs[flightAttrIndex++] = String.valueOf(flight.getSequenceNumber());
            }
            flightAttrs[flightAttrIndex++] = "ksum";
            // df2 gives at most two decimals with no forced leading zero, so 0.5 is written as
            // ".5".
            flightAttrs[flightAttrIndex++] = df2.format(flight.getKFactoredSum());
            if (flight.getPointsDeducted() > 0) {
                flightAttrs[flightAttrIndex++] = "penalty";
                flightAttrs[flightAttrIndex++] = df2.format(flight.getPointsDeducted());
            }
            flightAttrs[flightAttrIndex++] = "score";
            flightAttrs[flightAttrIndex++] = df2.format(flight.getPointsEarned());
            if (flight.getMissingPilotPanel()) {
                flightAttrs[flightAttrIndex++] = "non_scale_penalty";
                flightAttrs[flightAttrIndex++] = String.valueOf(true);
            }

            xmlIndent("flight", flightAttrs);

            // The application preference selects between the legacy attribute layout and the
            // current nested-element layout.
            if (Main.appPrefs.getLegacyXML()) {
                // **** Legacy format - figure data repeated as attributes
                // on each score element ****

                for (int figureIndex = 0; figureIndex <= figureCount; figureIndex++) {
                    // The legacy layout emits a score element for every index even when it is not
                    // explicitly set, with 6 base attribute slots plus 2 per raised flag and a
                    // 1-based figure_number.
                    int figureAttrCount = 6;
                    if (flight.getNotObserved(figureIndex))
                        figureAttrCount += 2;
                    if (flight.getBreakFlag(figureIndex))
                        figureAttrCount += 2;
                    if (flight.getBoxFlag(figureIndex))
                        figureAttrCount += 2;

                    String figureAttrs[] = new String[figureAttrCount];
                    int figAttrIndex = 0;
                    figureAttrs[figAttrIndex++] = "figure_number";
                    figureAttrs[figAttrIndex++] = String.valueOf(figureIndex + 1);
                    figureAttrs[figAttrIndex++] = "description";
                    figureAttrs[figAttrIndex++] = sequence.getFigureDescription(figureIndex);
                    figureAttrs[figAttrIndex++] = "k_factor";
                    figureAttrs[figAttrIndex++] = String.valueOf(sequence.getKFactor(figureIndex));
                    if (flight.getNotObserved(figureIndex)) {
                        figureAttrs[figAttrIndex++] = "not_observed_flag";
                        figureAttrs[figAttrIndex++] = String.valueOf(true);
                    }
                    if (flight.getBreakFlag(figureIndex)) {
                        figureAttrs[figAttrIndex++] = "break_flag";
                        figureAttrs[figAttrIndex++] = String.valueOf(true);
                    }
                    if (flight.getBoxFlag(figureIndex)) {
                        figureAttrs[figAttrIndex++] = "box_flag";
                        figureAttrs[figAttrIndex++] = String.valueOf(true);
                    }

                    xmlPrintElement("score", String.valueOf(flight.getScoreAsDouble(figureIndex)), figureAttrs);
                }
            } else {
                // **** Current format - one element per explicitly set figure ****
                for (int figureIndex = 0; figureIndex <= figureCount; figureIndex++) {
                    // The current layout writes only explicitly set figures, and its index
                    // attribute is zero-based.
                    if (flight.getFigureIsExplicitlySet(figureIndex)) {
                        xmlIndent("figure", "index", String.valueOf(figureIndex));

                        String desc = sequence.getFigureDescription(figureIndex);
                        if (desc != null && desc.length() > 0)
                            xmlPrintElement("desc", sequence.getFigureDescription(figureIndex));
                        xmlPrintElement("k_factor", String.valueOf(sequence.getKFactor(figureIndex)));
                        xmlPrintElement("score", flight.getScoreAsString(figureIndex));

                        // Box and break flags are written only when the contest applies those
                        // penalties; the not-observed flag is written whenever it is set.
                        if (Main.contestPrefs.getApplyBoxPenalties()) {
                            boolean boxFlag = flight.getBoxFlag(figureIndex);
                            if (boxFlag)
                                xmlPrintElement("box_flag", String.valueOf(boxFlag));
                        }

                        if (Main.contestPrefs.getApplyBreakPenalties()) {
                            boolean breakFlag = flight.getBreakFlag(figureIndex);
                            if (breakFlag)
                                xmlPrintElement("break_flag", String.valueOf(breakFlag));
                        }

                        boolean notObservedFlag = flight.getNotObserved(figureIndex);
                        if (notObservedFlag)
                            xmlPrintElement("not_observed_flag", String.valueOf(notObservedFlag));

                        String comments = flight.getComment(figureIndex);
                        if (comments != null && comments.length() > 0)
                            xmlPrintElement("comment", flight.getComment(figureIndex));

                        xmlOutdent("figure");
                    }
                }
            }

            xmlOutdent("flight");
        }
    }

    // ---- data ----
    private static final Logger logger = ScoreLoggerFactory.make();
    /**
     * nf is shared by every table and configured in run before the first table is printed.
     */
    private NumberFormat nf = NumberFormat.getNumberInstance();
    private DecimalFormat df2 = new DecimalFormat(".##");
    /**
     * The histogram belongs to one report instance and gathers scores from all of its tables.
     */
    private ScoreHistogram histogram = new ScoreHistogram();
    /**
     * REPORT_TYPE is both the title printed in the header and the type passed to startReport.
     */
    private static final String REPORT_TYPE = "Pilot Report";
}
