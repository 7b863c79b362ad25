/*
 * Builds an HTML narrative of a contest and opens it once writing succeeds. The constructor runs
 * every step in a fixed order: an introduction naming the active pilots and counting flights, one
 * paragraph per division that has results, an optional freestyle paragraph, a remark on the
 * closest finish, and a list of inactive pilots. While each non-mixed division paragraph is
 * written, it updates shared fields holding the smallest nonzero gap between adjacent scores seen
 * so far. outputBattle reads those fields, so it must run after every division paragraph. A small
 * template helper fills in count, singular/plural and list placeholders.
 */
package score.reports;

import java.io.IOException;
import java.text.NumberFormat;
import java.util.ArrayList;

import org.slf4j.Logger;

import score.Main;
import score.core.Flight;
import score.core.Pilot;
import score.enums.Divisions;
import score.results.Criteria;
import score.results.ScaledSortedResultsSet;
import score.util.Popup;
import score.util.ScoreLoggerFactory;

/*
 * Creates a "story" of the contest using HTML text. This is not really
 * a statistical report, although it does gather some interesting
 * statistics to compose the story.
 */
public class StoryWriter extends BaseReport
{
    /**
     * Constructor generates the report and pops up a separate window
     * with the report in HTML format.  Note that this report does
     * -not- call the abstract pilotOK(), startFlight(), or similar
     * methods; instead it uses a ResultsSet.
     */
    public StoryWriter()
    {
        // Exit right away unless we can start the doc
        if (!startReport(REPORT_TYPE, true, false, false, "story"))
        {
            // If the report cannot be started, nothing is written and launch is never reached.
            return;
        }

        try
        {
            outputIntroduction();

            // Individual class results first
            Criteria criteria = Criteria.byDivision(null);
            // One Criteria object is reused for every division; only its division field changes on
            // each pass.
            for (Divisions div : Divisions.values())
            {
                criteria.division = div;
                ScaledSortedResultsSet results =
                    new ScaledSortedResultsSet(criteria);
                // Divisions with no rows produce no paragraph, so they never touch the closest-gap
                // fields.
                if (results.getRowCount() > 0)
                {
                    outputParagraph(results);
                }
            }

            // Freestyle results
            if (!Main.contestPrefs.getCookedFreestyleRequired())
            {
                // The criteria still carries whatever division the loop set last; only the variant
                // changes here.
                criteria.variant = Criteria.Types.FREESTYLE;
                ScaledSortedResultsSet results =
                    new ScaledSortedResultsSet(criteria);
                if (results.getRowCount() > 0)
                {
                    outputParagraph(results);
                }
            }
            htmlPrint("<br><br><p>");
            // Must follow all division paragraphs, because it reads the closest-difference fields
            // they update.
            outputBattle();

            listNoShows();

            // If writing throws, the popup is shown and the method returns before launch.
            close();
        }
        catch (IOException ioe)
        {
            Popup.message(Popup.Level.ERROR,
                "There were problems writing the story.",
                true);
            return;
        }
        launch();
    }

    private void outputIntroduction() throws IOException
    {
        String contestName = Main.contestPrefs.getContestName();
        htmlPrint("<h1>" + contestName + "</h1>", BaseReport.Align.CENTER);
        htmlPrint("<p>");

        ArrayList<String> pilotList = new ArrayList<String>();
        // Only active pilots are named here; inactive ones are listed later by listNoShows.
        for (int i = 0; i < Main.pilots.size(); ++i)
        {
            Pilot p = Main.pilots.get(i);
            if (p.isActive())
            {
                pilotList.add(p.getName());
            }
        }
        // For example, three active pilots A, B and C give "there were 3 pilots flying ... they
        // were: A, B and C." Exactly one pilot picks "was"/"pilot"; zero picks the plural words.
        htmlPrint(compose("Overall, there %s %n %s flying in the "
                + contestName
                + " contest.  In no particular order they were: %l. ",
                new String [] { "was", "pilot" },
                new String [] { "were", "pilots" },
                pilotList));
        // Counts every entry in Main.flights, with no filter on whether the pilot is active.
        htmlPrint("These pilots flew a grand total of " +
            Main.flights.size() + " judged sequences. ");
    }

    //--------------------------------------------------------------------------

    private void outputParagraph(ScaledSortedResultsSet results)
        throws IOException
    {
        if (results.getRowCount() == 0)
        {
            return;
        }
        htmlPrint("<br><br><p>");
        String label = results.getLabel();
        // Row 0 is reported as the class winner.
        htmlPrint(results.getPilot(0).getName() + " won the " + label + " class. ");

        ArrayList<String> pilotList = new ArrayList<String>();
        for (int i = 0; i < results.getRowCount(); ++i)
        {
            Pilot pilot = results.getPilot(i);
            // Each entry carries its rank, e.g. "(1) Name", so ties show as repeated ranks.
            pilotList.add("(" + results.getRank(i) + ") " + pilot.getName());
        }
        htmlPrint(compose("There %s %n %s in " +
            label + ". The winning order was: %l. ",
            new String [] { "was", "pilot" },
            new String [] { "were", "pilots" },
            pilotList));

        int knownSequences = 0;
        int unknownSequences = 0;
        int freestyleSequences = 0;

        // Sequence kinds are counted once per flight column, using one sample flight from that
        // column, not once per pilot.
        for (int i = 0; i < results.getFlightColumnCount(); ++i)
        {
            Flight flight = results.getSampleFlight(i);
            switch (flight.getType())
            {
                case KNOWN    :
                    knownSequences++;
                break;
                case UNKNOWN  :
                    unknownSequences++;
                break;
                case FREESTYLE:
                    freestyleSequences++;
                break;
                default:
                break;
            }
        }

        // Two known sequences make one round, rounded up: 3 known gives ceil(1.5) = 2 rounds, and
        // 1 known gives 1 round.
        int knownRounds = (int)Math.ceil(knownSequences / 2.0);

        StringBuffer sb = new StringBuffer();
        if (results.getRowCount() == 1)
        {
            sb.append("He");
        }
        else
        {
            sb.append("They");
        }
        sb.append(" flew ");
        if (knownSequences >= 1)
        {
            sb.append(String.valueOf(knownSequences));
            sb.append(" known sequence");
            if (knownSequences > 1)
            {
                sb.append("s");
            }

            sb.append(" (");
            sb.append(String.valueOf(knownRounds));
            sb.append(" round");
            if (knownRounds > 1)
            {
                sb.append("s");
            }
            sb.append(")");
        }

        // When known and freestyle are both present, a comma goes before the unknown count and "
        // and " before freestyle, e.g. "4 known sequences (2 rounds), 3 unknown rounds and 1
        // freestyle round". With known but no freestyle, " and " is used instead. Without known,
        // no separator is added.
        if (unknownSequences >= 1)
        {
            if (knownSequences >= 1 && freestyleSequences >= 1)
            {
                sb.append(", ");
            }
            else
            {
                if (knownSequences >= 1)
                {
                    sb.append(" and ");
                }
            }
            sb.append(String.valueOf(unknownSequences));
            sb.append(" unknown round");
            if (unknownSequences > 1)
            {
                sb.append("s");
            }
        }

        if (freestyleSequences >= 1)
        {
            if (knownSequences >= 1 || unknownSequences >= 1)
            {
                sb.append(" and ");
            }
            sb.append(String.valueOf(freestyleSequences));
            sb.append(" freestyle round");
            if (freestyleSequences > 1)
            {
                sb.append("s");
            }
        }
        sb.append(". ");
        htmlPrint(sb.toString());

        // Now find the highest and lowest scores in the division and the
        // range between them. Also find the two pilots whose scores are
        // closest to each other, if the division isn't mixed.
        double min = 9999.0;
        // The sentinels ensure any real nonzero score replaces them. If no score is nonzero, or
        // all nonzero scores are equal, min < max fails and the range sentence is skipped.
        double max = -9999.0;

        // Find the max and min scores, ignoring zero scores
        for (int i = 0; i < results.getRowCount(); ++i)
        {
            if (results.getFinalScore(i) != 0)
            {
                min = Math.min(min, results.getFinalScore(i));
                max = Math.max(max, results.getFinalScore(i));
            }
        }

        // nf is a shared field, so these settings also apply when outputBattle later formats the
        // gap. Mixed divisions always show 3 decimals; others show up to 1 decimal.
        nf.setMaximumFractionDigits(results.isMixedDivision() ? 3 : 1);
        nf.setMinimumFractionDigits(results.isMixedDivision() ? 3 : 0);
        if (min < max)
        {
            htmlPrint("The scores ranged from a low of ");
            htmlPrint(nf.format(min));
            htmlPrint(" to a high of ");
            htmlPrint(nf.format(max));
            htmlPrint(" (a range of " + nf.format(max - min) + " points). ");
        }

        if (!results.isMixedDivision())
        {
            // Only neighbouring rows are compared. The strict < keeps the first pair found when
            // gaps are equal, across divisions as well. The stored rank is the zero-based row of
            // the higher-placed pilot.
            for (int i = 0; i < results.getRowCount() - 1; ++i)
            {
                double score1 = results.getFinalScore(i);
                double score2 = results.getFinalScore(i+1);
                if (score1 != 0 && score2 != 0 &&
                    Math.abs(score1 - score2) < closestDifferenceScore)
                {
                    closestDifferenceDivision = results.getLabel();
                    closestDifferenceRank = i;
                    closestDifferenceName1 = results.getPilot(i).getName();
                    closestDifferenceName2 = results.getPilot(i+1).getName();
                    closestDifferenceScore = Math.abs(score1 - score2);
                }
            }
        }
    }

    //--------------------------------------------------------------------------

    /**
     * Output the "story" of the battle for a finish, if there is one.
     */
    private void outputBattle() throws IOException
    {
        // Skips when no gap was recorded (names still null) or when the closest pair was an exact
        // tie with a gap of 0.
        if (closestDifferenceScore == 0 ||
            closestDifferenceName1 == null ||
            closestDifferenceName2 == null)
        {
            return;
        }

        // The stored rank is a zero-based row index, so row 1 becomes 2nd place. Only 1, 2 and 3
        // get special suffixes; every other number gets "th".
        int bestRank = closestDifferenceRank + 1;

        htmlPrint("The tightest competition was for " +
            bestRank +
            (bestRank == 1 ? "st" :
                bestRank == 2 ? "nd" :
                    bestRank == 3 ? "rd" : "th") +
            " place in the " +
            closestDifferenceDivision +
            " class, with only " +
            nf.format(closestDifferenceScore) +
            " points difference between " +
            closestDifferenceName1 +
            " and " +
            closestDifferenceName2 +
            ". ");
    }

    //--------------------------------------------------------------------------

    /**
     * Find (and list) pre-registered pilots who didn't show up.
     */
    private void listNoShows() throws IOException
    {
        // The heading is printed once, just before the first inactive pilot. If every pilot is
        // active, nothing is printed.
        boolean headingPrinted = false;
        for (int i = 0; i < Main.pilots.size(); ++i)
        {
            Pilot p = Main.pilots.get(i);
            if (p.isActive())
            {
                continue;
            }
            if (!headingPrinted)
            {
                htmlPrint("<hr>");
                htmlPrint("The following pilot(s) were pre-registered, but " +
                    "didn't participate:<br>");
                headingPrinted = true;
            }
            htmlPrint(p.getName() + "<br>");
        }
    }

    //--------------------------------------------------------------------------

    /**
     * Compose is a method which helps to convert a string into
     * something pretty.
     *
     * Symbol    Replacement
     * ------    -----------
     * %n        Number of entries in the list
     * %s        Conditional string, singular or plural, depending on the
     *           count. There may be more than one conditional string, and
     *           they are matched in sequence to the parameters
     * %l        The list parameter, comma-separated
     */
    private static String compose(String text,
                                  String [] singulars,
                                  String [] plurals,
                                  ArrayList<String> list)
    {
        // Only n == 1 selects the singular words; zero and larger counts select the plurals.
        int n = list.size();

        text = replace(text, String.valueOf(n), "%n");

        // Generate the comma-separated list
        StringBuffer expandedList = new StringBuffer();
        int i = 0;
        for (i = 0; i < n; ++i)
        {
            expandedList.append(list.get(i));
            // For [A, B, C], index 0 appends ", ", index 1 (n-2) appends " and ", and index 2
            // appends nothing, giving "A, B and C". One item gives "A"; an empty list gives "".
            if (i < n - 2)
            {
                expandedList.append(", ");
            }
            else if (i == n - 2)
            {
                expandedList.append(" and ");
            }
        }
        text = replace(text, expandedList.toString(), "%l");

        i = text.indexOf("%s");
        int j = 0;
        // Each %s consumes the next index j in both arrays in turn, so the arrays need at least as
        // many entries as there are %s markers.
        while (i >= 0)
        {
            text = text.substring(0, i) +
                (n == 1 ? singulars[j] : plurals[j]) +
                text.substring(i+2);
            i = text.indexOf("%s");
            ++j;
        }
        return text;
    }

    /**
     * Replaces every occurrence by rescanning from the start after each substitution. The
     * substring(i+2) call drops exactly two characters, so cspec must be a two-character spec such
     * as "%n".
     */
    private static String replace(String text, String subtext, String cspec)
    {
        int i = text.indexOf(cspec);
        while (i >= 0)
        {
            text = text.substring(0, i) + subtext + text.substring(i+2);
            i = text.indexOf(cspec);
        }
        return text;
    }

    /** The usual private storage **/
    private static final Logger logger = ScoreLoggerFactory.make();
    /**
     * Shared between outputParagraph and outputBattle; each paragraph resets its fraction digits.
     */
    private NumberFormat nf = NumberFormat.getNumberInstance();
    /**
     * Set only by non-mixed division paragraphs; null means no qualifying pair has been recorded.
     */
    private String closestDifferenceDivision;
    private String closestDifferenceName1;
    private String closestDifferenceName2;
    /**
     * Zero-based row index within the division's results.
     */
    private int closestDifferenceRank;
    /**
     * The starting value exceeds any expected gap, so the first pair of nonzero neighbouring
     * scores replaces it.
     */
    private double closestDifferenceScore = 9999.9;
    private static final String REPORT_TYPE = "StoryWriter";
}
