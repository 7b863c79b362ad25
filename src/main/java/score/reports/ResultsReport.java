package score.reports;

import java.io.IOException;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.slf4j.Logger;

import score.Main;
import score.core.Flight;
import score.core.Pilot;
import score.enums.Divisions;
import score.enums.Types;
import score.io._BaseIO;
import score.results.Criteria;
import score.results.ScaledSortedResultsSet;
import score.ui.BaseOptionsDialog;
import score.util.Popup;
import score.util.ScoreLoggerFactory;

// This class provides HTML output that lists a table of round scores with one pilot per row.
// When nested reports are enabled, the pilot name links to a report with that pilot's scores for each round.

public class ResultsReport extends BaseReport
{
    /**
     * The entire report is produced by this constructor: options dialog, criteria, HTML/CSV/XML
     * output, optional mobile index files, publishing and launch. Nothing is written if the dialog
     * is cancelled or startReport fails.
     */
    public ResultsReport()
    {
        Main.sequences.checkIntegrity();

        ResultsReportOptionsDialog dlg = new ResultsReportOptionsDialog();
        dlg.setVisible(true);
        if(dlg.close == BaseOptionsDialog.CLOSE_CANCEL) // OK button was not pushed
        {
            return;
        }

        // Collect the 'criteria' flags.
        Criteria criteria = Criteria.byDivision(null); // inner loop will fill in division
        // A type is included only when both the dialog and the contest preferences allow it.
        // Either one turned off excludes it.
        criteria.includeKnown = dlg.typePanel.getValue(Types.KNOWN) && Main.contestPrefs.getIncludeType(Types.KNOWN);
        criteria.includeUnknown = dlg.typePanel.getValue(Types.UNKNOWN) && Main.contestPrefs.getIncludeType(Types.UNKNOWN);
        criteria.includeFreestyle = dlg.typePanel.getValue(Types.FREESTYLE) && Main.contestPrefs.getIncludeType(Types.FREESTYLE);
        criteria.minRound = dlg.roundPanel.getMin();
        criteria.maxRound = dlg.roundPanel.getMax();
        // All judges from 1 up to the configured maximum are counted.
        criteria.minJudge = 1;
        criteria.maxJudge = Main.appPrefs.getMaxJudgesPerContest();

        // Format numbers the way we always like to see them.
        nf0.setMinimumFractionDigits(0);
        // nf0 is for points as whole numbers, nf1 for normal scores, nf3 for fractions and
        // percentages, and nf01 drops a trailing ".0" (12.0 -> "12", 12.5 -> "12.5"). All of these
        // must be set before any output uses them.
        nf0.setMaximumFractionDigits(0);
        nf1.setMinimumFractionDigits(1);
        nf1.setMaximumFractionDigits(1);
        nf2.setMinimumFractionDigits(2);
        nf2.setMaximumFractionDigits(2);
        nf3.setMinimumFractionDigits(3);
        nf3.setMaximumFractionDigits(3);
        nf01.setMinimumFractionDigits(0);
        nf01.setMaximumFractionDigits(1);

        // Open the report file(s) and record the filenames.
        if (!startReport("Results", true, "results", true, "results3", true, "results"))
        {
            return;
        }

        try
        {
            // Describe the two XML files in the output.
            // The '_results3' file is the preferred one, and includes more data than the older ('_results') one.
            xmlPrintComment("This file '*results3.xml' is the most complete data file and was introduced in version 3");
            xmlPrintComment("A different file '*results.xml' (no '3') is an old artifact that contains IMAC-only information that predates the other formats");
            xmlPrintComment("The file naming is fixed due to downstream processing");
            // Every xmlIndent must be matched by an xmlOutdent of the same name. "report" wraps
            // the header, body and footer.
            xmlIndent("report");

            // Do the work.
            outputReportHeader(dlg);
            // The body must run before the footer, because the footer reads rankHighWater and
            // scaleEndnoteFlag, which only the body sets.
            outputReportBody(dlg, criteria);
            outputReportFooter(dlg, criteria);

            xmlOutdent("report");

            // If we made browser-based output, create the index artifacts so the user can browse more than one page.
            createTopdirIndexFile();
            if(Main.appPrefs.getGenerateMobileHtml())
            {
                // Export the style file to the top reports directory.
                _BaseIO.ExportResource("/webinc/style.css", _BaseIO.getReportsDir(true), true);

                // Export all the stylesheets and javascript.
                _BaseIO.ExportResource("/webinc/reportskel/scorelib.js", _BaseIO.getReportsDir(false), true);
                _BaseIO.ExportResource("/webinc/reportskel/classic.css", _BaseIO.getReportsDir(false), true);
                _BaseIO.ExportResource("/webinc/reportskel/steel.css", _BaseIO.getReportsDir(false), true);
                _BaseIO.ExportResource("/webinc/reportskel/lime.css", _BaseIO.getReportsDir(false), true);
                _BaseIO.ExportResource("/webinc/reportskel/w3.css", _BaseIO.getReportsDir(false), true);
                _BaseIO.ExportResource("/webinc/reportskel/style.css", _BaseIO.getReportsDir(false), true);

                // Build the title for the report index page.
                String reportHTMLTitle;
                // The index title adds the dialog message only when it is non-empty.
                if (dlg.miscPanel.getMsg() != null && dlg.miscPanel.getMsg().length() > 0)
                {
                    reportHTMLTitle = Main.contestPrefs.getContestName() + " - " + dlg.miscPanel.getMsg();
                }
                else
                {
                    reportHTMLTitle = Main.contestPrefs.getContestName();
                }
                createReportIndexFile(reportHTMLTitle,
                        dlg.miscPanel.getWatermarkVisibility());
            }

            // Closing comes before publishing and launching, so those steps see complete files.
            close();
        }
        catch (IOException ioe)
        {
            // On failure, publishing and launching are both skipped, and any files already written
            // may be incomplete; they are closed.
            Popup.message(Popup.Level.ERROR, "There were problems creating the results reports.", true);
            closeQuietly();
            return;
        }

        if (Main.appPrefs.getPublish())
        {
            // HTTP, FTP and SCP only log a message. Every other value, including "Local
            // Directory", is passed unchanged to publishToDir.
            switch (Main.appPrefs.getPublishLocation())
            {
                case "HTTP":
                    logger.info("Publishing to HTTP is not yet available.");
                    break;
                case "FTP":
                    logger.info("Publishing to FTP is not yet available.");
                    break;
                case "SCP":
                    logger.info("Publishing to SCP is not yet available.");
                    break;
                case "Local Directory":
                default:
                    logger.info("Publishing to local directory.");
                    publishToDir(Main.appPrefs.getPublishLocation());
                    break;
            }
        }
        launch();
    }

    private void outputReportHeader(ResultsReportOptionsDialog dlg) throws IOException
    {
        String contestName = Main.contestPrefs.getContestName();
        String label = "Contest Results";
        // The timestamp is taken once, so the HTML, CSV and XML all carry the same value.
        String timestamp = timestamp();
        String msg = dlg.miscPanel.getMsg();
        if (msg != null && msg.length() > 0)
        {
            label += " - " + msg;
        }

        htmlPrintComment("ContestName:" + contestName);
        htmlPrint("<h1>" + htmlEscape(contestName) + "</h1>", Align.CENTER);
        htmlPrint("<h1>" + htmlEscape(label) + "</h1>", Align.CENTER);
        htmlPrint("<h2>As of " + timestamp + "</h2>", Align.CENTER);

        if(Main.appPrefs.getGenerateMobileHtml())
        {
            htmlPrint("<a href='" +
                    "index.html" +
                    "' style='color: rgb(0,0,238);'>" +
                    "Mobile view" +
                    "</a>");
        }

        // CSV preamble: name, label and timestamp, each on its own line, followed by one blank
        // line.
        csvPrintCell(safeQuotes(contestName)); csvNewline();
        csvPrintCell(safeQuotes(label)); csvNewline();
        csvPrintCell(timestamp); csvNewline();
        csvNewline();

        xmlPrintElement("type", "results");
        xmlPrintElement("contest_name", contestName);
        // The resultsmessage element is omitted when the message is null or empty.
        if (msg != null && msg.length() > 0)
        {
            xmlPrintElement("resultsmessage", msg);
        }
        xmlPrintElement("timestamp", timestamp);
        xmlPrintElement("region", Main.contestPrefs.getRegionName());

        // This is today's date, with the month unpadded and the day and year as two digits each.
        SimpleDateFormat hackFormatter = new SimpleDateFormat("M/dd/yy");
        String hackDate = hackFormatter.format(new Date());

        // "event" and "pilots" stay open until outputReportFooter closes them and calls hackClose.
        hackPrint("<event evtname=\"" + htmlEscape(contestName) +
                "\" evtregion=\"" + safeQuotes(Main.contestPrefs.getRegionName()) +
                "\" evtdate=\"" + hackDate + "\">");
        hackPrint("<pilots>");
    }

    private void outputReportBody(ResultsReportOptionsDialog dlg, Criteria criteria) throws IOException
    {
        // Generate a section of the report for each division (walking the enum insures nothing is missed).
        for (Divisions division : Divisions.values())
        {
            // Sections appear only for divisions ticked in the dialog that also have at least one
            // result row.
            if (dlg.divisionPanel.getValue(division))
            {
                criteria.division = division;
                ScaledSortedResultsSet results = new ScaledSortedResultsSet(criteria);
                if (results.getRowCount() > 0) // Don't generate headings for empty lists
                {
                    xmlIndent("section", "class", results.getLabel());
                    outputSection(results);
                    xmlOutdent("section");
                }
            }
        }

        // Freestyle gets its own section when it isn't required as part of the division results.
        if (dlg.typePanel.getValue(Types.FREESTYLE) && !Main.contestPrefs.getCookedFreestyleRequired()) // If not cooked inclusion, but individual inclusion was selected.
        {
            // The same criteria object is reused. Its division still holds the last division
            // assigned in the loop above, or null if none was selected, and the variant stays
            // FREESTYLE afterwards.
            criteria.variant = Criteria.Types.FREESTYLE;
            ScaledSortedResultsSet results = new ScaledSortedResultsSet(criteria);
            if (results.getRowCount() > 0) // Don't generate headings for empty lists
            {
                xmlIndent("section", "class", results.getLabel());
                outputSection(results);
                xmlOutdent("section");
            }
        }
    }

    private void outputSection(ScaledSortedResultsSet results) throws IOException
    {
        // Reset so we produce a footnote only for those that need it.
        pointsFootnoteFlag = false;
        scaleFootnoteFlag = false;
        inconsistencyFootnoteFlag = false;

        // Set the appropriate numeric format.
        NumberFormat nf = nf1;
        // Mixed-division and unscaled scores are fractions, so one decimal would flatten them. For
        // example, 0.9876 gives "1.0" with nf1 but "0.988" with nf3.
        if (results.isMixedDivision() || !Main.contestPrefs.getScaleFlightScores())
        {
            nf = nf3;
        }

        // The section footer prints footnotes from flags set while writing the header and body, so
        // it must come last.
        outputSectionHeader(results, nf);
        htmlPrint("<table align=\"center\" border=\"1\" cellpadding=\"2\" cellspacing=\"0\" width=\"90%\">");
        outputTableHeader(results);
        outputTableBody(results, nf);
        htmlPrint("</table>");
        outputSectionFooter(results);
    }

    private void outputSectionHeader(ScaledSortedResultsSet results, NumberFormat nf) throws IOException
    {
        String label = results.getLabel();

        logger.debug("Creating section for: " + label);

        // Write basic name of the section.
        htmlPrint("<hr><h3>" + label + "</h3>");
        csvPrintCell(label); csvNewline();

        // Compute high/low score range.
        double min = 9999.0;
        double max = -9999.0;
        for (int i = 0; i < results.getRowCount(); i++)
        {
            min = Math.min(min, results.getFinalScore(i));
            max = Math.max(max, results.getFinalScore(i));
        }

        // Use the appropriate number of digits for 'min' and 'max'.
        if(!Main.contestPrefs.getScaleFlightScores() && Main.contestPrefs.getFinalScoreIsScaled())
        {
            nf = nf1;
        }

        // A range line is written only when scores differ. A single pilot, or all equal scores,
        // produces no line.
        if(min < max)
        {
            StringBuilder sb = new StringBuilder();
            // Output the range of the "final scores" for this section (class/division/fun).
            sb.append("<p>Final scores in ");
            sb.append(label);
            sb.append(" ranged from a low of <b>");
            sb.append(nf.format(min));
            sb.append("</b> to a high of <b>");
            sb.append(nf.format(max));
            sb.append("</b><i> (a range of " + nf.format(max - min) + ")</i><br><br>");

            htmlPrint(sb.toString());
        } // If there was a difference between min and max
    }

    private void outputTableHeader(ScaledSortedResultsSet results) throws IOException
    {
        // Start the table header with some cells that you almost always get no matter what.
        final int flightCount = results.getFlightColumnCount();

        //
        // Iterate over the set of flights and see if there are any sequences. We iterate over columns here first,
        // then add rows of <td> cells for each column below this header block.
        //

        boolean tableHasSequences = false;
        // 'tall' is the number of header rows that Rank, Pilot, Final Score and Points span: 2
        // (type row plus round row), or 3 when any flight adds a sequence row.
        int tall = 2;

        for (int colIndex = 0; colIndex < flightCount; colIndex++)
        {
            Flight flight = results.getSampleFlight(colIndex);
            Types type = flight.getType();

            if (type.hasSequences())
            {
                tableHasSequences = true;
                tall = 3;

                // Don't need to check past for sequences once you've seen them somewhere!
                break;
            }
        }

        //
        // TABLE ROW 1
        //

        htmlPrint("<tr>");

        htmlTableHeader("Rank", 1, tall, Align.CENTER, 1);
        htmlTableHeader("Pilot", 1, tall, Align.LEFT, 1);

        csvPrintCell("Rank");
        csvPrintCell("Pilot");

        // The CSV gets a column for each organization's ID number, labelled with the contest's org names.
        String org1 = Main.contestPrefs.getPrimaryOrgName();
        csvPrintCell(org1 + "#");

        String org2 = Main.contestPrefs.getSecondaryOrgName();
        csvPrintCell(org2 + "#");

        csvPrintCell("Final Score");
        htmlTableHeader("Final Score" + (Main.contestPrefs.getFinalScoreIsScaled() ? " <sup>[rs]</sup>" : ""), 1, tall, Align.CENTER, 1);

        for (int colIndex = 0; colIndex < flightCount; colIndex++)
        {
            Flight flight = results.getSampleFlight(colIndex);

            // One type heading spans hSpan adjacent columns. The loop index then jumps past them,
            // minus one for the loop's own increment. For example, hSpan 3 at column 0 resumes the
            // loop at column 3.
            int hSpan = results.getCountAtColumn(colIndex);

            Types t = flight.getType();
            StringBuilder sb = new StringBuilder();
            sb.append(t.toLongString());

            // Append info about what scaling feature was added.
            if(t == Types.UNKNOWN && Main.contestPrefs.getCookedScaleUnknownsProportionally())
            {
                sb.append("<sup> [us]</sup>");
            }
            if(t == Types.FREESTYLE && Main.contestPrefs.getCookedScaleFreestyleProportionally())
            {
                sb.append("<sup> [fs]</sup>");
            }
            htmlTableHeader(sb.toString(), hSpan, 1, Align.CENTER, 3);

            colIndex += hSpan - 1;

            // Nothing is padded here; the CSV header is written one cell per flight below.
            while(hSpan > 1)
            {
                hSpan--;
            }
        }

        // If points are enabled and the section isn't freestyle only
        if(Main.contestPrefs.getPointsEnabled() && !results.pureFreestyle())
        {
            htmlTableHeader("Points<sup> [pt]</sup>", 1, tall, Align.CENTER, 1);
            pointsFootnoteFlag = true;
        }

        htmlPrint("</tr><tr>");

        //
        // Push a table row with the round number for each column (because they can differ)
        //
        for (int flightIndex = 0; flightIndex < flightCount; flightIndex++)
        {
            Flight flight = results.getSampleFlight(flightIndex);

            Types type = flight.getType();

            int hSpan = results.getCountForTypeRound(flightIndex);
            int height;
            if (type.hasSequences() || !results.hasSequences())
            {
                height = 1;
            }
            else
            {
                // A flight without sequences in a table that has them merges its 'round' and 'sequence' rows.
                height = 2;
            }

            htmlTableHeader("Round " + flight.getRoundNumber(), hSpan, height, Align.CENTER, 1);
            // Skips the columns covered by this round cell, as in the type row above.
            flightIndex += hSpan - 1;

            // Nothing is padded here; the CSV header is written one cell per flight below.
            while(hSpan > 1)
            {
                hSpan--;
            }
        }

        // end the row
        htmlPrint("</tr>");

        //
        // Next, push a table row with the sequence number for each column (because they can differ)
        //
        if(tableHasSequences)
        {
            htmlPrint("<tr>");

            for (int flightIndex = 0; flightIndex < flightCount; flightIndex++)
            {
                Flight flight = results.getSampleFlight(flightIndex);

                Types type = flight.getType();

                // Only flights with sequences get a cell in this row. The others were already
                // covered by the height-2 round cell above.
                if(type.hasSequences())
                {
                    htmlTableHeader("Seq " + flight.getSequenceNumber(), 1, 1, Align.CENTER, 2);
                }
            }
            htmlPrint("</tr>");
        }

        // The CSV header is a single row with one cell per flight.
        for (int i = 0; i < flightCount; i++)
        {
            Flight flight = results.getSampleFlight(i);

            Types type = flight.getType();
            StringBuilder sb;

            sb = new StringBuilder();
            if (type.hasSequences())
            {
                // Type, round and sequence
                sb.append(type.toShortString() + "/" + flight.getRoundNumber() + "/" + flight.getSequenceNumber());
            }
            else
            {
                // Type and round
                sb.append(type.toShortString() + "/" + flight.getRoundNumber());
            }
            csvPrintCell(sb.toString());
        }

        // If points are enabled and the section isn't freestyle only
        if (Main.contestPrefs.getPointsEnabled() && !results.pureFreestyle())
        {
            csvPrintCell("Points");
        }

        // Close the CSV header section.
        csvNewline();
    }

    private void outputTableBody(ScaledSortedResultsSet results, NumberFormat nf) throws IOException
    {
        final int pilotCount = results.getRowCount();
        final int flightCount = results.getFlightColumnCount();

        // Generate table body.
        // For each pilot...
        for (int pilotIndex = 0; pilotIndex < pilotCount; pilotIndex++)
        {
            htmlPrint("<tr>");

            Pilot pilot = results.getPilot(pilotIndex);
            int rank = results.getRank(pilotIndex);

            // Use a single string buffer for the growing output aggregation of this pilot's rows.
            StringBuilder sb = new StringBuilder();

            // Tied ranks read like "3 (tie)".
            htmlTableCell(String.valueOf(rank) + (results.getIsTied(pilotIndex) ? " (tie)" : ""));
            // String.valueOf on a null primary ID writes the text "null" into the index attribute.
            xmlIndent("row",
                    "rank", String.valueOf(rank),
                    "index", String.valueOf(pilot.getPrimaryId()));

            // Add the pilot name. If nested reports are in use, also add an href.
            PilotReport pr = null;
            // The href is relative, so it resolves only when the pilot page sits in the same
            // directory as this page.
            if (Main.contestPrefs.getCreateNestedReports() == true)
            {
                // Create an href to the 'PilotReport'.
                Criteria tempCriteria = Criteria.byPilot(pilot);
                pr = new PilotReport(tempCriteria); // Constructing the PilotReport creates the required "nested link"
                String baseFilename = pr.getHtmlFilename();

                // Strip off the directory part of the path.
                int n1 = baseFilename.lastIndexOf('/');
                int n2 = baseFilename.lastIndexOf('\\');
                int n = Math.max(n1, n2);
                if (n >= 0)
                {
                    baseFilename = baseFilename.substring(n + 1);
                }

                sb.append("<a href=\"" + baseFilename + "\">");
            }
            sb.append(htmlEscape(pilot.getName()));
            if (Main.contestPrefs.getCreateNestedReports() == true)
            {
                sb.append("</a>");
            }

            xmlPrintPilot(pilot, false);

            csvPrintCell(String.valueOf(rank));

            csvPrintCell(pilot.getName());
            csvPrintCell(pilot.getPrimaryId());
            csvPrintCell(pilot.getSecondaryId());

            // Follow the pilot's name with the airplane name (if any).
            if(pilot.getAirplane() != null && pilot.getAirplane().length() > 0)
            {
                sb.append(" (" + htmlEscape(pilot.getAirplane()) + ")");
            }

            // Add the organization ID numbers, if configured.
            String org = Main.contestPrefs.getPrimaryOrgName();
            // The <br> is added whenever either ID flag is on, even if both IDs turn out to be
            // empty.
            if (Main.contestPrefs.getShowPrimaryId() || Main.contestPrefs.getShowSecondaryId())
            {
                sb.append("<br>");

                if (Main.contestPrefs.getShowPrimaryId())
                {
                    String s = pilot.getPrimaryId();
                    if(s != null && s.length() > 0)
                    {
                        sb.append(htmlEscape(org) + "#");
                        sb.append(htmlEscape(s));
                    }
                }

                if (Main.contestPrefs.getShowSecondaryId() == true)
                {
                    String s = pilot.getSecondaryId();
                    if (s != null && s.length() > 0)
                    {
                        // Output "separator"
                        String org2 = Main.contestPrefs.getSecondaryOrgName();
                        // The "; " separator is written even when the primary ID is not shown.
                        sb.append("; " + htmlEscape(org2) + "#");
                        sb.append(htmlEscape(s));
                    }
                }
            }

            double finalPercentageScore = results.getFinalPercentageScore(pilotIndex);
            double finalKnownPercentageScore = results.getFinalKnownPercentageScore(pilotIndex);
            double finalUnknownPercentageScore = results.getFinalUnknownPercentageScore(pilotIndex);

            // This warning ignores the show-ID settings and appears whenever the primary ID is
            // null or empty.
            if ((pilot.getPrimaryId() == null) || (pilot.getPrimaryId().length() == 0))
            {
                sb.append("<font color=\"red\">MISSING " + htmlEscape(org) + "#");
            }

            // The hack report lists only pilots that have a secondary ID.
            if ((pilot.getSecondaryId() == null) || (pilot.getSecondaryId().length() == 0))
            {
                if (Main.contestPrefs.getSecondaryIdRequired() == true)
                {
                    sb.append("<font color=\"red\">   MISSING IMAC#");
                }
            }
            else
            {
                // Only provide this info where it makes sense.
                if (!results.pureFreestyle())
                {
                    hackPrint("   <pilot>");
                    hackPrint("      <name>" + htmlEscape(pilot.getName()) + "</name>");
                    hackPrint("      <imacno>" + htmlEscape(pilot.getSecondaryId()) + "</imacno>");
                    hackPrint("      <class>" + htmlEscape(results.getLabel()) + "</class>");
                    // Points are written by string concatenation of the raw double, for example
                    // "12.0".
                    hackPrint("      <points>" + results.getPoints(pilotIndex) + "</points>");

                    // Percentages are not written for the custom divisions.
                    if ((results.getDivision() == Divisions.CUSTOM1) || (results.getDivision() == Divisions.CUSTOM2))
                    {
                    }
                    else
                    {
                        // Fractions are shown times 100 to three places: 0.98765 -> "98.765".
                        hackPrint("      <perc>" + nf3.format(finalPercentageScore * 100.0) + "</perc>");
                        hackPrint("      <percknown>" + nf3.format(finalKnownPercentageScore * 100.0) + "</percknown>");
                        // NaN means there was no Unknown score, so the element is omitted.
                        if (!Double.isNaN(finalUnknownPercentageScore))
                        {
                            // If there was no Unknown score, it skips the element entirely.
                            hackPrint("      <percunknown>" + nf3.format(finalUnknownPercentageScore * 100.0) + "</percunknown>");
                        }
                    }

                    String comment = pilot.getComments();
                    if (comment !=null && comment.length() > 0)
                    {
                        hackPrint("      <comments>" + htmlEscape(comment) + "</comments>");
                    }
                    hackPrint("   </pilot>");
                } // Only provide this info where it makes sense.
            }

            htmlTableCell(sb.toString(), Align.LEFT);

            // Add final score(s) and percentage (if that is in effect).

            sb = new StringBuilder();
            double finalScore = results.getFinalScore(pilotIndex);
            // The final score text is decided in three steps and the last match wins. The default
            // is nf1; unscaled flights with an unscaled final give a percentage (0.98765 ->
            // "98.765%"); a mixed division always gives plain nf3 ("0.988").
            String strFinalScore = nf1.format(finalScore);

            if(!Main.contestPrefs.getScaleFlightScores())
            {
                if(!Main.contestPrefs.getFinalScoreIsScaled())
                {
                    strFinalScore = nf3.format(finalScore);
                    strFinalScore = nf3.format(finalScore * 100.0) + "%";
                }
            }

            // Regardless of the percentage, round scores for mixed-division rankings to three places.
            if(results.isMixedDivision())
            {
                strFinalScore = nf3.format(finalScore);
            }

            // Append the final score to the string buffer.
            sb.append("<b>" + strFinalScore + "</b>");

            // This flag controls both the HTML percentage lines and the XML perc attributes.
            // Percentages are suppressed for pure freestyle, both custom divisions and unscaled
            // flight scores.
            boolean percentagesAreValidForResults = true;
            if (results.pureFreestyle() || // Strictly freestyle
                    (results.getDivision() == Divisions.CUSTOM1) ||
                    (results.getDivision() == Divisions.CUSTOM2) ||
                    (!Main.contestPrefs.getScaleFlightScores()))
            {
                // Percentages are meaningless for freestyle, the custom divisions and unscaled flight scores
                percentagesAreValidForResults = false;
            }

            if(percentagesAreValidForResults && Main.contestPrefs.getShowPercentagesInHTML())
            {
                sb.append("<br>" + nf.format((finalPercentageScore) * 100) + "%");
            }

            htmlTableCell(sb.toString());

            if(percentagesAreValidForResults)
            {
                // The final_score value is the unformatted double; the perc attributes are
                // nf3-formatted percentages.
                if(Double.isNaN(finalUnknownPercentageScore))
                {
                    // Omit the unknown attrib if there is no unknown score for this pilot.
                    xmlPrintElement("final_score", String.valueOf(finalScore),
                            "perc", nf3.format(finalPercentageScore * 100.0),
                            "percknown", nf3.format(finalKnownPercentageScore * 100.0));
                }
                else
                {
                    xmlPrintElement("final_score", String.valueOf(finalScore),
                            "perc", nf3.format(finalPercentageScore * 100.0),
                            "percknown", nf3.format(finalKnownPercentageScore * 100.0),
                            "percunknown", nf3.format(finalUnknownPercentageScore * 100.0));
                }
            }
            else
            {
                xmlPrintElement("final_score", String.valueOf(finalScore));
            }

            // Post the final value for the CSV.
            csvPrintCell(finalScore);

            // The result of this call is not used.
            results.getAveragePercentageScoreForType(pilotIndex, Types.KNOWN);

            // Walk down this pilot's score list...
            for (int j = 0; j < flightCount; j++)
            {
                sb = new StringBuilder();

                // Get the flight score.
                double seqScore = results.getFlightScore(pilotIndex, j);
                // When flight scores are unscaled or the section mixes divisions, seqScore itself
                // is multiplied by 100 here, so every later use in this iteration (the thrown CSV
                // cell, the [pp] check and the XML score) sees the percentage value. For example,
                // 0.95 becomes 95.0 and displays as "95.000%".
                String strSeqScore = nf.format(seqScore);

                if (!Main.contestPrefs.getScaleFlightScores() || results.isMixedDivision())
                {
                    seqScore *= 100.0;
                    strSeqScore = nf3.format(seqScore) + "%";
                }

                // Get the flight's percentage score.
                double seqPercentageScore = results.getPercentFlightScore(pilotIndex, j) * 100;

                // Not-required flights show " - " in the HTML, but an XML score element is still
                // written for them below.
                if(results.getFlightNotRequired(pilotIndex, j))
                {
                    // Use a misc. character to show emptiness, as this is preferable visually to a blank cell.
                    htmlTableCell(" - ");
                }
                else
                {
                    if (results.getFlightIsThrown(pilotIndex, j))
                    {
                        sb.append("<strike>"+strSeqScore+"</strike>");
                        csvPrintCell("thrown=" + nf.format(seqScore));
                    }
                    else // Flight was not thrown out... bold the value so it will display.
                    {
                        sb.append("<b>"+strSeqScore+"</b>");
                        csvPrintCell(results.getFlightScore(pilotIndex, j));
                    }

                    if(percentagesAreValidForResults && Main.contestPrefs.getShowPercentagesInHTML())
                    {
                        if(results.getFlightPercentageIsThrown(pilotIndex, j))
                        {
                            sb.append("<br><strike>" + nf.format(seqPercentageScore) + "%</strike>");
                        }
                        else
                        {
                            sb.append("<br>" + nf.format(seqPercentageScore) + "%");
                        }
                    }

                    // The [pp] marker is shown only for a positive score. It sets both the section
                    // footnote flag and the report-wide endnote flag.
                    if(results.getMissingPilotPanel(pilotIndex, j) && seqScore > 0.0)
                    {
                        // Flag the missing scale pilot/panel penalty.
                        sb.append(" <sup>[pp]</sup>");
                        scaleFootnoteFlag = true;
                        scaleEndnoteFlag = true;
                    }

                    // and make note if it's inconsistent so we can annotate sections
                    if(results.consistencyError(pilotIndex, j))
                    {
                        sb.append("<font color=\"red\"> <sup>[zeros?]</sup></font>");
                        inconsistencyFootnoteFlag = true;
                    }

                    // Output text explaining any throw-outs or missing data.
                    if(results.getFlightIsThrown(pilotIndex, j))
                    {
                        sb.append("<br>thrown");
                    }
                    if(results.getFlightPercentageIsThrown(pilotIndex, j))
                    {
                    }
                    if(results.isMissingFigureData(pilotIndex, j))
                    {
                        sb.append("<br><font color=\"red\">");
                        if(Main.contestPrefs.getCreateNestedReports())
                        {
                            sb.append("<a href=\"" + new java.io.File(pr.getHtmlFilename()).getName() + "\">");
                        }

                        sb.append("missing figure score(s)");

                        if(Main.contestPrefs.getCreateNestedReports())
                        {
                            sb.append("</a>");
                        }
                    }
                    if(results.isMissingFlightData(pilotIndex, j))
                    {
                        // Not flagged for mixed-division results.
                        if(!results.isMixedDivision())
                        {
                            sb.append("<br><font color=\"red\">");
                            if(Main.contestPrefs.getCreateNestedReports())
                            {
                                sb.append("<a href=\"" + new java.io.File(pr.getHtmlFilename()).getName() + "\">");
                            }

                            sb.append("missing flight score(s)");

                            if(Main.contestPrefs.getCreateNestedReports())
                            {
                                sb.append("</a>");
                            }
                        }
                    }

                    // Output the score cell.
                    htmlTableCell(sb.toString());
                }

                // The sample flight for the column supplies type, round and sequence for the XML.
                Flight flight = results.getSampleFlight(j);

                // Only print percentage value if it has any meaning.
                if(percentagesAreValidForResults)
                {
                    // perc is the flight percentage times 100, formatted with nf3.
                    xmlPrintElement("score", String.valueOf(seqScore),
                            "type", String.valueOf(flight.getType()),
                            "round", String.valueOf(flight.getRoundNumber()),
                            "sequence", String.valueOf(flight.getSequenceNumber()),
                            "thrown", String.valueOf(results.getFlightIsThrown(pilotIndex, j)),
                            "percthrown", String.valueOf(results.getFlightPercentageIsThrown(pilotIndex, j)),
                            "perc", nf3.format(seqPercentageScore));
                }
                else
                {
                    xmlPrintElement("score", String.valueOf(seqScore),
                            "type", String.valueOf(flight.getType()),
                            "round", String.valueOf(flight.getRoundNumber()),
                            "sequence", String.valueOf(flight.getSequenceNumber()),
                            "thrown", String.valueOf(results.getFlightIsThrown(pilotIndex, j)));
                }

            } // For all scores for this pilot (for the column header set).

            if (Main.contestPrefs.getPointsEnabled() && !results.pureFreestyle())
            {
                double points = results.getPoints(pilotIndex);

                // nf0 rounds half-even: 12.6 -> "13" and 12.5 -> "12". The CSV and XML keep the
                // unrounded value.
                htmlTableCell(nf0.format(points));
                csvPrintCell(points);
                xmlPrintElement("points", String.valueOf(points));
            }

            // Remember the rank.
            if (rank > rankHighWater)
            {
                rankHighWater = pilotCount; // Default is to assume they all participated
            }

            xmlOutdent("row");
            htmlPrint("</tr>");
            csvNewline();
        } // For all pilots in the row for this division.
    }

    private void outputSectionFooter(ScaledSortedResultsSet results) throws IOException
    {
        int count;

        // Footnotes for the markers used in this section's table.
        if(Main.contestPrefs.getFinalScoreIsScaled())
        {
            htmlPrint("<p><sup>[rs]</sup> - Final scores were re-scaled to 1000 points", Align.CENTER);
        }

        int usf = results.getUnknownScalingFactor();
        count = results.getCountForType(Types.UNKNOWN);
        // The [us] footnote needs both a positive factor and at least one Unknown column. "Sum of"
        // is added when there is more than one.
        if(usf > 0 && count > 0)
        {
            htmlPrint("<p><sup>[us]</sup> - Unknown rounds were scaled to ~" + usf + " max points each. (" +
                    (count > 1 ? "Sum of " : "") +
                    "Unknowns weighted as " + Main.contestPrefs.getUnknownScalingFactor() + "% of the total score.)",
                    Align.CENTER);
        }

        int fsf = results.getFreestyleScalingFactor();
        count = results.getCountForType(Types.FREESTYLE);
        // The [fs] footnote follows the same rule as [us], for Freestyle columns.
        if(fsf > 0 && count > 0)
        {
            htmlPrint("<p><sup>[fs]</sup> - Freestyle rounds were scaled to ~" + fsf + " max points each. (" +
                    (count > 1 ? "Sum of " : "") +
                    "Freestyle weighted as " + Main.contestPrefs.getFreestyleScalingFactor() + "% of the total score.)",
                    Align.CENTER);
        }

        if(pointsFootnoteFlag)
        {
            htmlPrint("<p><sup>[pt]</sup> - \"Points\" (aka, regional points) are explained below.",
                    Align.CENTER);
        }

        if(scaleFootnoteFlag)
        {
            htmlPrint("<p><sup>[pp]</sup> - \"Missing scale pilot/panel\" penalty was assessed.",
                    Align.CENTER);
        }

        if(inconsistencyFootnoteFlag)
        {
            htmlPrint("<font color=\"red\">");
            htmlPrint("<p><sup>[zeros?]</sup> - WARNING: inconsistency in scoring (zeros?) between judges.",
                    Align.CENTER);
            htmlPrint("</font>");
        }

        // Only pilots with non-empty comments are listed.
        if (Main.contestPrefs.getShowComments())
        {
            htmlPrint("<ul>");
            final int pilotCount = results.getRowCount();
            for (int i = 0; i < pilotCount; i++)
            {
                Pilot pilot = results.getPilot(i);

                String text = pilot.getComments();
                if(text.length() > 0)
                {
                    htmlPrint("<li>" + htmlEscape(pilot.getName()) + ": " + htmlEscape(text));
                }
            }
            htmlPrint("</ul>");
        }

        csvNewline();
    }

    private void outputReportFooter(ResultsReportOptionsDialog dlg, Criteria criteria) throws IOException
    {
        htmlPrint("<hr>");

        // If regional points are enabled, explain how they are computed.
        if(Main.contestPrefs.getPointsEnabled())
        {
            // Both flags stay false when points are scaled to 1000. The scaled branch below does
            // not read them.
            boolean basePointsVary = false;
            boolean bonusPointsVary = false;

            if(!Main.contestPrefs.getPointsScaledTo1000())
            {
                // Detect a case where basepoints is all the same value (fe. newbie ranks with all but winner receiving 0)
                int baseline = Main.contestPrefs.getBasePoints(1);

                // Walk down the higher part of the rank table to see if everything is the same
                for (int i = 1; i <= rankHighWater; i++)
                {
                    if (Main.contestPrefs.getBasePoints(i) != baseline)
                    {
                        basePointsVary = true;
                        break;
                    }
                }

                baseline = Main.contestPrefs.getBonusPoints(1);
                for (int i = 1; i <= rankHighWater; i++)
                {
                    if (Main.contestPrefs.getBonusPoints(i) != baseline)
                    {
                        bonusPointsVary = true;
                        break;
                    }
                }
            }

            htmlPrint("<p><b><sup>[pt]</sup> - Points are computed as follows:</b>");
            csvNewline();

            // Disclosure: Points can be "scaled" to 1000 points, just like the final score can be
            if (Main.contestPrefs.getPointsScaledTo1000())
            {
                htmlPrint("<p>The <b>first-place</b> pilot (for each class) ");
                htmlPrint("gets <b>1,000</b> points.  ");
                htmlPrint("All other pilots get a prorated number of ");
                htmlPrint("points, based on how they compare.");
                csvNewline();
            }
            else if(!basePointsVary)
            {
                // Easy answer... everyone gets the same number of points.
                htmlPrint("<p>Each pilot gets <b>");
                double number = Main.contestPrefs.getBasePoints(1);
                htmlPrint(nf01.format(number));
                htmlPrint("</b> points each.");
            }
            else
            {
                // Situation is more complicated...
                htmlPrint("<p>Each pilot gets a set number of points, based ");
                htmlPrint("on their ranking (1st place, 2nd place, etc.).");

                htmlPrint("<br>Specifically:<ul>");

                // At most 21 ranks are listed individually. Beyond that, one line gives the value
                // for rank rankHighWater. For example, with rankHighWater 30, ranks 1-21 are
                // listed and then the rank-30 value.
                for (int i = 1; i <= Math.min(rankHighWater, 21); i++)
                {
                    double points = Main.contestPrefs.getBasePoints(i);
                    pointsTextHelper(i, null, points);
                }

                if (rankHighWater > 21)
                {
                    // All who finished lower get this number.
                    double points = Main.contestPrefs.getBasePoints(rankHighWater);
                    if(points != 0.0)
                    {
                        htmlPrint("<li>All other pilots get <b>");
                        htmlPrint(nf01.format(points));
                        htmlPrint("</b> points each.");
                    }
                }

                htmlPrint("</ul>");
            } // basePointsVary

            if (Main.contestPrefs.getCookedBonusPointsEnabled())
            {
                htmlPrint("<p><b><u>In addition</u></b>, each pilot gets ");

                if(!bonusPointsVary)
                {
                    // Easy answer... everyone gets the same number of points.
                    htmlPrint("<b>");
                    double points = Main.contestPrefs.getBonusPoints(1);
                    htmlPrint(nf01.format(points));
                    htmlPrint("</b> <i><u>bonus</u></i> points for each competitor defeated.");
                }
                else
                {
                    // Situation is more complicated...
                    htmlPrint("<i><u>bonus</u></i> points for each competitor ");
                    htmlPrint("defeated, based on their ranking (1st place, ");
                    htmlPrint("2nd place, etc.).<br>Specifically:<ul>");

                    for (int i = 1; i <= Math.min(rankHighWater, 21); i++)
                    {
                        double points = Main.contestPrefs.getBonusPoints(i);
                        pointsTextHelper(i, "an additional ", points);
                    }

                    if (rankHighWater > 21)
                    {
                        // All who finished lower get this number.
                        double points = Main.contestPrefs.getBonusPoints(rankHighWater);
                        if(points != 0.0)
                        {
                            htmlPrint("<p>All other pilots get <b>");
                            htmlPrint(nf01.format(points));
                            htmlPrint("</b> <i><u>bonus</u></i> points each.");
                        }
                    }
                    htmlPrint("</ul>");
                } // bonusPointsVary
            } // bonusPointsEnabled

        // This closing rule belongs to the points block and is written only when points are
        // enabled.
        htmlPrint("<hr>"); // When points are in use.

        } // pointsEnabled

        htmlPrint("<p><b>Note:</b> Flights without a scale pilot and panel installed are assessed a penalty.");
        csvNewline();

        // This flag covers every section in the report, not just the last one.
        if(!scaleEndnoteFlag)
        {
            // Don't show a big list of pilots who got a missing panel penalty.  OK to show that NO pilots got the penalty, though.
            htmlPrint("<br>In this report, no pilots were assessed the missing pilot/panel penalty.");
            csvNewline();
        }

        // Add report parameters as a paragraph.
        htmlPrint("<hr>");
        StringBuilder sb = new StringBuilder();
        sb.append("<P class=\"fine\">");
        sb.append("Report Parameters: ");
        sb.append("Divisions=");
        boolean outputFlag = false;
        // Divisions are listed in enum order, separated by commas without spaces.
        for (Divisions division : Divisions.values())
        {
            if (dlg.divisionPanel.getValue(division))
            {
                if (outputFlag)
                {
                    sb.append(",");
                }
                sb.append(division.toLongString());
                outputFlag = true;
            }
        }
        sb.append("; Knowns=" + (criteria.includeKnown ? "Yes" : "No"));
        sb.append("; Unknowns=" + (criteria.includeUnknown ? "Yes" : "No"));
        sb.append("; Freestyle=" + (criteria.includeFreestyle ? "Yes" : "No"));
        sb.append("; Rounds=" + criteria.minRound + "-" + criteria.maxRound);
        htmlPrint(sb.toString());

        // These close the elements opened in outputReportHeader. hackClose must come after them.
        hackPrint("</pilots>");
        hackPrint("</event>");
        hackClose();
    }

    /**
     * Writes one list item for a rank's points and skips zero values. Suffixes are correct for
     * ranks 1-23; the callers never pass more than 21. For example, 2 -> "2nd", 11 -> "11th", 21
     * -> "21st". "points" is plural unless the value is exactly 1.0.
     */
    private void pointsTextHelper(int rank, String moreText, double points) throws IOException
    {
        if (points ==0.0)
        {
            return;
        } // Don't bother with zeros
        StringBuffer sb = new StringBuffer();
        sb.append("<li>A <b>");
        sb.append(rank);

        switch(rank)
        {
            case 1: sb.append("st"); break;
            case 2: sb.append("nd"); break;
            case 3: sb.append("rd"); break;
            case 21: sb.append("st"); break;
            case 22: sb.append("nd"); break;
            case 23: sb.append("rd"); break;
            default: sb.append("th"); break;
        }
        sb.append("</b> place win gets ");
        if(moreText != null && moreText.length() > 0)
        {
            sb.append(moreText);
        }
        sb.append("<b>" + nf01.format(points) + "</b> point");
        if (points !=1.0)
        {
            sb.append("s");
        }
        htmlPrint(sb.toString());
        csvNewline();
    }

    /**
     * Escapes the five HTML-special characters, and the result is also valid XML text for the hack
     * file. For example, O'Neil & Co -> "O&#39;Neil &amp; Co". Null returns null, which
     * concatenation then prints as "null".
     */
    private static String htmlEscape(String s)
    {
        if (s == null)
        {
            return null;
        }
        StringBuilder sb = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++)
        {
            char c = s.charAt(i);
            switch (c)
            {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&#39;"); break;
                default: sb.append(c); break;
            }
        }
        return sb.toString();
    }

    private static final Logger logger = ScoreLoggerFactory.make();

    /**
     * This is read by outputReportFooter to bound the points listing. It stays 0 if no rows were
     * written.
     */
    private int rankHighWater;

    /**
     * The first three flags apply to one section at a time. scaleEndnoteFlag applies to the whole
     * report.
     */
    private boolean pointsFootnoteFlag;
    private boolean scaleFootnoteFlag;
    private boolean inconsistencyFootnoteFlag;
    private boolean scaleEndnoteFlag;

    /**
     * Each format is configured in the constructor before any output. nf2 is configured but not
     * used by this class.
     */
    private NumberFormat nf0 = NumberFormat.getNumberInstance();
    private NumberFormat nf1 = NumberFormat.getNumberInstance();
    private NumberFormat nf2 = NumberFormat.getNumberInstance();
    private NumberFormat nf3 = NumberFormat.getNumberInstance();
    private NumberFormat nf01 = NumberFormat.getNumberInstance();
}
