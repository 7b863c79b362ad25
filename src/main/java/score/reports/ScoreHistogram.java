/*
 * Tallies each distinct score and renders the tallies as an HTML table, highest score first. Each
 * row shows the score, its count, and its share of all scores as a bar.
 */
package score.reports;

import java.util.Map;
import java.util.TreeMap;

import org.slf4j.Logger;

import score.util.ScoreLoggerFactory;

/**
 * Counts figure scores by value and shows the counts as an HTML table of bars, highest score first.
 */
public class ScoreHistogram {

	public void add(double score) {
		// Starts a new score at 1 or adds 1 to its count.
		counts.merge(score, 1, Integer::sum);
		total += 1;
	}

	public String toHtmlString() {
		// With no scores, text is returned in place of the table, so the percentage never divides
		// by zero.
		if (total == 0)
			return "<p>No scores.</p>";
		StringBuilder sb = new StringBuilder();
		sb.append("<table border=\"1\" cellpadding=\"2\" cellspacing=\"0\" style=\"margin:auto\">");
		sb.append("<tr><th>Score</th><th>Count</th><th align=\"left\">%</th></tr>");
		for (Map.Entry<Double, Integer> e : counts.descendingMap().entrySet()) {
			// For example, 3 of 8 scores is 37.5, rounded to 38%, giving a 76-pixel bar.
			int percent = (int) Math.round(100.0 * e.getValue() / total);
			sb.append("<tr><td align=\"center\">" + e.getKey() + "</td>");
			sb.append("<td align=\"center\">" + e.getValue() + "</td>");
			sb.append("<td align=\"left\"><div style=\"display:inline-block;background:#808080;height:10px;width:" + (2 * percent)
					+ "px\"></div>" + percent + "%</td></tr>");
		}
		sb.append("</table>");
		return sb.toString();
	}

	private static final Logger logger = ScoreLoggerFactory.make();
	private TreeMap<Double, Integer> counts = new TreeMap<Double, Integer>();
	private int total;
}
