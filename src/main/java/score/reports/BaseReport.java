package score.reports;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.filefilter.FileFileFilter;
import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;

import score.Main;
import score.core.Pilot;
import score.enums.Divisions;
import score.io._BaseIO;
import score.util.Popup;
import score.util.ScoreLoggerFactory;
import score.util.scorepad.SPD;

/**
 * Common output for the reports: each report object writes its own HTML, CSV and XML files (and the
 * legacy results XML) into the contest's reports directory, named with the contest's reports
 * prefix. The formats actually written are those asked for by the report and enabled in AppPrefs.
 * Every print method does nothing for a format that is not open.
 */
public abstract class BaseReport {

	public enum Align { LEFT, CENTER, RIGHT }

	/**
	 * Shows a file (or URL) the way the preferences say; also used for the help page.
	 */
	public static void launch(String file) {
		SPD.launch(file);
	}

	/** Shows this report's HTML page, if one was written. */
	public void launch() {
		// htmlWritten is set only once the HTML header was written, and closeQuietly clears it.
		if (htmlWritten)
			launch(htmlFilename);
	}

	public String getHtmlFilename() {
		return htmlFilename;
	}

	// ---- opening and closing ----

	/** HTML, CSV and XML, all named from base. */
	protected boolean startReport(String type, String base) {
		// All three files take their names from the same base.
		return startReport(type, true, true, true, base);
	}

	protected boolean startReport(String type, boolean html, boolean csv, boolean xml, String base) {
		// The XML file shares the base name, and no legacy results XML is written.
		return open(type, html, csv, base, xml, base, false, null);
	}

	/** HTML and CSV named from htmlCsvBase, XML from xmlBase and the legacy results XML from hackBase. */
	protected boolean startReport(String type, boolean htmlCsv, String htmlCsvBase, boolean xml, String xmlBase,
			boolean hack, String hackBase) {
		// The one htmlCsv flag turns on HTML and CSV together.
		return open(type, htmlCsv, htmlCsv, htmlCsvBase, xml, xmlBase, hack, hackBase);
	}

	private boolean open(String type, boolean html, boolean csv, String base, boolean xml, String xmlBase,
			boolean hack, String hackBase) {
		// eol is read for each report, so a changed preference applies from the next report on.
		eol = Main.appPrefs.getEol();
		// The name is set even when HTML is off. launch relies on htmlWritten, not on this name.
		htmlFilename = _BaseIO.getReportsDirFilename(base + ".html");
		html &= Main.appPrefs.getGenerateHtml();
		csv &= Main.appPrefs.getGenerateCsv();
		xml &= Main.appPrefs.getGenerateXml();
		// The legacy results XML also needs the XML preference.
		hack &= Main.appPrefs.getGenerateXml();
		// hack is not part of this test. With only the legacy results XML enabled, the report is
		// refused.
		if (!html && !csv && !xml) {
			Popup.message(Popup.Level.WARNING, "The " + type + " report was not written: "
					+ "none of its formats is enabled in the preferences.", true);
			return false;
		}
		try {
			if (html) {
				htmlOut = openFile(htmlFilename);
				// Escaped because the contest name may contain < or &.
				String title = escape(type + " - " + Main.contestPrefs.getContestName());
				write(htmlOut, "<!DOCTYPE html>");
				write(htmlOut, "<html>");
				write(htmlOut, "<head>");
				write(htmlOut, "<meta charset=\"UTF-8\">");
				write(htmlOut, "<title>" + title + "</title>");
				// The stylesheet is inlined, so the page needs no separate style.css.
				write(htmlOut, "<style>" + eol + _BaseIO.getResourceAsString("/webinc/style.css") + "</style>");
				write(htmlOut, "</head>");
				write(htmlOut, "<body>");
				// This is set only after the whole header was written. An IOException above leaves
				// it false.
				htmlWritten = true;
			}
			if (csv)
				csvOut = openFile(_BaseIO.getReportsDirFilename(base + ".csv"));
			if (xml) {
				xmlOut = openFile(_BaseIO.getReportsDirFilename(xmlBase + ".xml"));
				write(xmlOut, XML_DECLARATION);
			}
			if (hack) {
				hackOut = openFile(_BaseIO.getReportsDirFilename(hackBase + ".xml"));
				write(hackOut, XML_DECLARATION);
			}
		} catch (IOException ioe) {
			Popup.message(Popup.Level.ERROR, "Could not create the " + type + " report: " + ioe.getMessage(), true);
			// Files already opened are closed. Whatever they had received stays on disk.
			closeQuietly();
			return false;
		}
		logger.debug("Started " + type + " report: " + htmlFilename);
		return true;
	}

	private Writer openFile(String filename) throws IOException {
		// Missing parent directories are created first.
		_BaseIO.ensureDirectoryFor(filename);
		// An existing file of that name is truncated.
		return Files.newBufferedWriter(Paths.get(filename), StandardCharsets.UTF_8);
	}

	/** Finishes and closes every file this report still has open. */
	protected void close() throws IOException {
		// The HTML footer is written only when the HTML file is open.
		if (htmlOut != null) {
			write(htmlOut, "</body>");
			write(htmlOut, "</html>");
		}
		// The legacy results XML is closed here too. hackClose nulls its writer, so an earlier
		// call does no harm.
		hackClose();
		for (Writer w : new Writer[] { htmlOut, csvOut, xmlOut })
			if (w != null)
				w.close();
		// After close, every print method does nothing until the next startReport.
		htmlOut = csvOut = xmlOut = null;
	}

	protected void closeQuietly() {
		// A failing close is ignored, so every writer still gets its turn.
		for (Writer w : new Writer[] { htmlOut, csvOut, xmlOut, hackOut })
			try {
				if (w != null)
					w.close();
			} catch (IOException ignored) {
			}
		htmlOut = csvOut = xmlOut = hackOut = null;
		htmlWritten = false;
	}

	private void write(Writer w, String line) throws IOException {
		if (w != null) {
			w.write(line);
			w.write(eol);
		}
	}

	// ---- helpers ----

	protected String timestamp() {
		// Day and month names follow the default locale.
		return new SimpleDateFormat("EEEE, MMMM d, yyyy 'at' h:mm a").format(new Date());
	}

	/** Double quotes become single ones, so the text can sit inside a quoted CSV cell or XML attribute. */
	protected String safeQuotes(String s) {
		return (s == null) ? "" : s.replace('"', '\'');
	}

	private static String escape(String s) {
		// null gives "".
		return (s == null) ? "" : StringEscapeUtils.escapeXml(s);
	}

	/** Copies a file shipped with the program (a classpath resource) into the reports directory. */
	protected void copyFile(String src, String dstName) throws IOException {
		// The leading "/" makes the name absolute from the classpath root. A missing resource
		// throws FileNotFoundException.
		InputStream in = Main.class.getResourceAsStream("/" + src);
		if (in == null)
			throw new FileNotFoundException(src);
		FileUtils.copyInputStreamToFile(in, new File(_BaseIO.getReportsDir(), dstName));
	}

	// ---- HTML ----

	protected void htmlPrint(String s) throws IOException {
		write(htmlOut, s);
	}

	protected void htmlPrint(String s, Align align) throws IOException {
		// s is written as HTML, without escaping.
		write(htmlOut, "<div style=\"text-align:" + lower(align) + "\">" + s + "</div>");
	}

	protected void htmlPrintComment(String s) throws IOException {
		// "--" may not appear inside a comment. For example, "a--b" becomes "a- -b".
		write(htmlOut, "<!-- " + s.replace("--", "- -") + " -->");
	}

	protected void htmlTableCell(String s) throws IOException {
		htmlCell("td", s, 1, 1, Align.CENTER, 0);
	}

	protected void htmlTableCell(String s, Align align) throws IOException {
		htmlCell("td", s, 1, 1, align, 0);
	}

	protected void htmlTableCell(String s, int darkness) throws IOException {
		htmlCell("td", s, 1, 1, Align.CENTER, darkness);
	}

	protected void htmlTableHeader(String s, int colspan) throws IOException {
		// Headers use darkness 1, the lightest shade.
		htmlCell("th", s, colspan, 1, Align.CENTER, 1);
	}

	protected void htmlTableHeader(String s, int colspan, int rowspan, Align align, int darkness) throws IOException {
		htmlCell("th", s, colspan, rowspan, align, darkness);
	}

	/** Darkness 0 leaves the cell unshaded; 1 to 3 shade it darker and darker. */
	private void htmlCell(String tag, String s, int colspan, int rowspan, Align align, int darkness)
			throws IOException {
		StringBuilder sb = new StringBuilder("<" + tag + " style=\"text-align:" + lower(align));
		if (darkness > 0)
			sb.append(";background:" + SHADES[Math.min(darkness, SHADES.length) - 1]);
		sb.append("\"");
		// A span of 1 or less is left out, which HTML reads as 1.
		if (colspan > 1)
			sb.append(" colspan=\"" + colspan + "\"");
		if (rowspan > 1)
			sb.append(" rowspan=\"" + rowspan + "\"");
		// s is written as HTML, without escaping.
		sb.append(">" + s + "</" + tag + ">");
		write(htmlOut, sb.toString());
	}

	private static String lower(Align align) {
		return align.name().toLowerCase();
	}

	// ---- CSV ----

	protected void csvPrintCell(String s) throws IOException {
		// Every cell is quoted and inner quotes are doubled, so 6"x is written as "6""x". null
		// gives an empty quoted cell.
		csvCell("\"" + (s == null ? "" : s.replace("\"", "\"\"")) + "\"");
	}

	protected void csvPrintCell(double d) throws IOException {
		// Written unquoted by String.valueOf, so 10 becomes 10.0.
		csvCell(String.valueOf(d));
	}

	private void csvCell(String cell) throws IOException {
		if (csvOut == null)
			return;
		// A comma goes before every cell but the first of a line. The counter does not change
		// while CSV is closed.
		if (csvCellsInLine++ > 0)
			csvOut.write(",");
		csvOut.write(cell);
	}

	protected void csvPrintLine(String s) throws IOException {
		csvPrintCell(s);
		csvNewline();
	}

	protected void csvNewline() throws IOException {
		// The empty line writes only eol, ending the row.
		write(csvOut, "");
		csvCellsInLine = 0;
	}

	// ---- XML ----

	/** Opens an element with attributes given as name, value, name, value... */
	protected void xmlIndent(String tag, String... nameValuePairs) throws IOException {
		write(xmlOut, indent() + "<" + tag + attributes(nameValuePairs) + ">");
		// Each xmlIndent needs an xmlOutdent with the same tag, since xmlDepth tracks the nesting.
		xmlDepth++;
	}

	protected void xmlOutdent(String tag) throws IOException {
		xmlDepth--;
		write(xmlOut, indent() + "</" + tag + ">");
	}

	protected void xmlPrintElement(String tag, String text, String... nameValuePairs) throws IOException {
		// The text is escaped. A null text gives an empty element.
		write(xmlOut, indent() + "<" + tag + attributes(nameValuePairs) + ">" + escape(text) + "</" + tag + ">");
	}

	protected void xmlPrintComment(String s) throws IOException {
		write(xmlOut, indent() + "<!-- " + s.replace("--", "- -") + " -->");
	}

	/** The pilot's name and IDs; with full, also the other fields pilots.dat holds for the report. */
	protected void xmlPrintPilot(Pilot pilot, boolean full) throws IOException {
		xmlIndent("pilot");
		xmlPrintElement("name", pilot.getName());
		xmlPrintElement("primary_id", pilot.getPrimaryId());
		xmlPrintElement("secondary_id", pilot.getSecondaryId());
		if (full) {
			xmlPrintElement("comp_id", pilot.getCompId());
			xmlPrintElement("airplane", pilot.getAirplane());
			xmlPrintElement("missing_pilot_panel", String.valueOf(pilot.getMissingPilotPanel()));
			xmlPrintElement("active", String.valueOf(pilot.isActive()));
			xmlIndent("classes");
			for (Divisions division : Divisions.values())
				if (pilot.hasDivision(division))
					xmlPrintElement("class", division.toLongString());
			xmlOutdent("classes");
		}
		xmlOutdent("pilot");
	}

	private String indent() {
		// Clamped at 0, because String.repeat throws on a negative count.
		return "  ".repeat(Math.max(xmlDepth, 0));
	}

	private static String attributes(String... nameValuePairs) {
		StringBuilder sb = new StringBuilder();
		// A trailing name without a value is dropped, so ("id", "3", "x") gives only id="3".
		for (int i = 0; i + 1 < nameValuePairs.length; i += 2)
			sb.append(" " + nameValuePairs[i] + "=\"" + escape(nameValuePairs[i + 1]) + "\"");
		return sb.toString();
	}

	// ---- legacy results XML ----

	protected void hackPrint(String s) throws IOException {
		write(hackOut, s);
	}

	protected void hackClose() throws IOException {
		// Nulled so that a later close() does not close it again.
		if (hackOut != null)
			hackOut.close();
		hackOut = null;
	}

	// ---- index pages and publishing ----

	/**
	 * Writes index.html in the top reports directory, linking to each contest's mobile index or, when
	 * there is none, to its results page.
	 */
	protected void createTopdirIndexFile() throws IOException {
		// The index is written only by a report that wrote HTML.
		if (!htmlWritten)
			return;
		File top = new File(_BaseIO.getReportsDir(true));
		File[] dirs = top.listFiles(File::isDirectory);
		// Sorted so the contests are listed by folder name.
		Arrays.sort(dirs);
		StringBuilder sb = new StringBuilder();
		sb.append(pageHead("Score! Reports", "<link rel=\"stylesheet\" href=\"style.css\">"));
		sb.append("<h1>Score! Reports</h1>" + eol + "<ul>" + eol);
		for (File dir : dirs) {
			// A contest's own index.html comes first. Otherwise its first *results.html is used,
			// and a folder with neither is left out.
			String page = new File(dir, "index.html").exists() ? "index.html" : null;
			String[] results = dir.list((d, name) -> name.endsWith("results.html"));
			if (page == null && results.length > 0)
				page = results[0];
			if (page != null)
				sb.append("<li><a href=\"" + dir.getName() + "/" + page + "\">" + escape(dir.getName()) + "</a></li>" + eol);
		}
		sb.append("</ul>" + eol + "</body>" + eol + "</html>" + eol);
		FileUtils.writeStringToFile(new File(top, "index.html"), sb.toString(), StandardCharsets.UTF_8);
	}

	/**
	 * Writes the mobile index.html of this contest's reports directory: the HTML reports found there,
	 * results first and pilot pages by pilot name, with the /webinc/reportskel themes and script.
	 *
	 * @param watermarkVisibility CSS visibility ("visible" or "hidden") of the PRELIMINARY watermark
	 */
	protected void createReportIndexFile(String title, String watermarkVisibility) throws IOException {
		File dir = new File(_BaseIO.getReportsDir());
		String prefix = Main.contestPrefs.getReportsPrefix();
		String[] pages = dir.list((d, name) -> name.startsWith(prefix) && name.endsWith(".html"));
		Arrays.sort(pages);
		ArrayList<String> items = new ArrayList<String>();
		for (String page : pages) {
			// With prefix "c1_", "c1_pilot_12.html" gives the base "pilot_12".
			String base = page.substring(prefix.length(), page.length() - ".html".length());
			String label = StringUtils.capitalize(base);
			if (base.startsWith("pilot_")) {
				// The pilot is looked up by the text after "pilot_". If none is found, that text
				// is shown instead.
				Pilot pilot = Main.pilots.search(base.substring("pilot_".length()));
				label = "Pilot: " + ((pilot != null) ? pilot.getName() : base.substring("pilot_".length()));
			}
			String item = "<li><a href=\"" + page + "\">" + escape(label) + "</a></li>" + eol;
			// Results move to the top. The rest keep the sorted file-name order.
			if (base.equals("results"))
				items.add(0, item);
			else
				items.add(item);
		}
		StringBuilder sb = new StringBuilder();
		sb.append(pageHead(title, "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\">" + eol
				+ "<link rel=\"stylesheet\" href=\"w3.css\">" + eol
				+ "<link rel=\"stylesheet\" href=\"style.css\">" + eol
				+ "<link rel=\"stylesheet\" id=\"theme\" href=\"classic.css\">" + eol
				+ "<script src=\"scorelib.js\"></script>"));
		sb.append("<div class=\"watermark\" style=\"visibility:" + watermarkVisibility + "\">PRELIMINARY</div>" + eol);
		sb.append("<div class=\"w3-bar theme-bar\"><span class=\"w3-bar-item\">" + escape(title) + "</span>" + eol);
		// The options have no value attribute, so this.value is the option text, for example
		// "steel".
		sb.append("<select class=\"w3-bar-item\" id=\"themes\" onchange=\"setTheme(this.value)\">"
				+ "<option>classic</option><option>steel</option><option>lime</option></select></div>" + eol);
		sb.append("<p class=\"w3-small\">As of " + timestamp() + "</p>" + eol);
		sb.append("<ul class=\"w3-ul\">" + eol);
		for (String item : items)
			sb.append(item);
		sb.append("</ul>" + eol + "</body>" + eol + "</html>" + eol);
		FileUtils.writeStringToFile(new File(dir, "index.html"), sb.toString(), StandardCharsets.UTF_8);
	}

	private String pageHead(String title, String headExtra) {
		return "<!DOCTYPE html>" + eol + "<html>" + eol + "<head>" + eol + "<meta charset=\"UTF-8\">" + eol
				+ "<title>" + escape(title) + "</title>" + eol + headExtra + eol + "</head>" + eol + "<body>" + eol;
	}

	/** Copies the files of this contest's reports directory into dir (created if needed). */
	protected void publishToDir(String dir) {
		// A null or blank location only warns. Nothing is copied.
		if (dir == null || dir.trim().length() == 0) {
			Popup.message(Popup.Level.WARNING, "No publish location is set; the reports were not published.", true);
			return;
		}
		try {
			// FileFileFilter passes only files, so subdirectories are not copied. Files already in
			// dir are overwritten.
			FileUtils.copyDirectory(new File(_BaseIO.getReportsDir()), new File(dir), FileFileFilter.INSTANCE);
			logger.info("Reports published to " + dir);
		} catch (IOException ioe) {
			Popup.message(Popup.Level.ERROR, "Could not publish the reports to " + dir + ": " + ioe.getMessage(), true);
		}
	}

	private static final Logger logger = ScoreLoggerFactory.make();
	private static final String XML_DECLARATION = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>";
	/**
	 * From light to dark, for darkness 1 to 3.
	 */
	private static final String[] SHADES = { "#E8E8E8", "#D8D8D8", "#C8C8C8" };

	/** Everything below belongs to one report, so a report can be built while another is open. */
	private String eol = "\n";
	private String htmlFilename;
	private boolean htmlWritten;
	private Writer htmlOut;
	private Writer csvOut;
	private Writer xmlOut;
	private Writer hackOut;
	private int csvCellsInLine;
	private int xmlDepth;
}
