/*
 * Parses ScorePad flights XML files into Flight and Figure objects, records per-file details as
 * DataFile entries, and serialises all collected flights back into one flights XML document. Its
 * fields are static, so every XMLio instance shares the same flights, count, file list and output
 * buffer. The expected order is reset, then parseFile for each input, then storeOutput, then
 * getOutput or saveFile; getDataFilesForLine, getFileInfo and count report on what was parsed.
 */
package score.util.scorepad;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamReader;

import org.apache.commons.lang.StringEscapeUtils;
import org.slf4j.Logger;

import score.util.ScoreLoggerFactory;

public class XMLio {

    private static final Logger logger = ScoreLoggerFactory.make();

    /**
     * Null until a flights element opens while flightCount is 0; parseFile without append sets it
     * back to null.
     */
    protected static List<Flight> flights = null;
    /**
     * Running total across appended files. It also supplies each new flight's index, so indices
     * stay unique within one merge.
     */
    private static Integer flightCount = 0;

    private static List<DataFile> datafiles = new ArrayList<>();
    /**
     * Holds the XML from the latest storeOutput; reset does not clear it.
     */
    private static StringBuffer output = new StringBuffer();

    public String getOutput() {
        return output.toString();
    }

    /**
     * Returns null rather than an empty list when no file has the line; doMerge relies on that
     * null to end its loop over flightlines.
     */
    public List<DataFile> getDataFilesForLine(Integer flightline) {
        List<DataFile> files = new ArrayList<>();
        for (DataFile f : datafiles) {
            if (f.flightline.equals(flightline)) {
                files.add(f);
            }
        }
        if (files.size() > 0) {
            return files;
        } else {
            return null;
        }
    }

    /**
     * Needs at least one parsed file, since flights is null before any flights element is read.
     */
    public void print() {
        for (Flight f : flights) {
            f.print();
        }
    }

    /**
     * Clears the flights, the file list and the running count, but leaves the output buffer as it
     * was.
     */
    public void reset() {
        datafiles.clear();
        if (flights != null) {
            flights.clear();
        }
        flightCount = 0;
    }

    public Integer count() {
        if (flights != null) {
            return flights.size();
        } else {
            return 0;
        }
    }

    /**
     * Gives one line per parsed file in parse order and also logs each line.
     */
    public String getFileInfo() {
        StringBuffer message = new StringBuffer();
        for (DataFile f : datafiles) {
            String fileInfo = f.toString();
            message.append(fileInfo + "\n");
            logger.info(fileInfo);
        }
        return message.toString();
    }

    /**
     * Replaces the output buffer with a fresh document built from the shared flights. The header's
     * record count is flightCount, the total over all appended files. Only the comment text is
     * XML-escaped, so "a<b" is written as "a&lt;b"; every other value goes in exactly as it was
     * read.
     */
    public String storeOutput() {

        StringBuffer message = new StringBuffer();

        output = new StringBuffer();

        output.append("   <flights>\n");
        // Write info at top of file
        output.append("   <!-- ========================= -->\n");
        output.append("   <!-- [ Written by ScorePadImport - by Sam Tester ] -->\n");
        output.append("   <!-- [record count = " + flightCount + "] -->\n");
        output.append("   <!-- ========================= -->\n");

        // With no flights, only the wrapper element and the header are written.
        if (flights != null) {
            for (Flight f : flights) {
                output.append("      <flight index=\"" + f.index + "\">\n");
                output.append("         <pilot_primary_id>" + f.pilot_primary_id + "</pilot_primary_id>\n");
                output.append("         <type>" + f.type + "</type>\n");
                output.append("         <round>" + f.round + "</round>\n");
                output.append("         <sequence>" + f.sequence + "</sequence>\n");
                output.append("         <judge>" + f.judge + "</judge>\n");
                output.append("         <missing_pilot_panel>" + f.missing_pilot_panel + "</missing_pilot_panel>\n");
                // duration_seconds is written only for FREESTYLE flights. type must not be null
                // here, which holds for parsed flights because each starts with "".
                if (f.type.equals("FREESTYLE")) {
                    output.append("         <duration_seconds>" + f.duration_seconds + "</duration_seconds>\n");
                }
                output.append("         <figures>\n");
                for (Figure thisfig : f.figures) {
                    output.append("            <figure index=\"" + thisfig.index + "\">\n");
                    output.append("               <raw_score>" + thisfig.raw_score + "</raw_score>\n");
                    output.append("               <box_err>" + thisfig.box_err + "</box_err>\n");
                    output.append("               <break_err>" + thisfig.break_err + "</break_err>\n");
                    output.append("               <not_observed>" + thisfig.not_observed + "</not_observed>\n");
                    // comment defaults to "", so the element is written unless the field was set
                    // to null, and an empty comment gives an empty element.
                    if (thisfig.comment != null) {
                        output.append("               <comment>" + StringEscapeUtils.escapeXml(thisfig.comment) + "</comment>\n");
                    }
                    output.append("            </figure>\n");

                }
                output.append("         </figures>\n");
                output.append("      </flight>\n");

            }
        }

        output.append("   </flights>\n");
        return message.toString();
    }

    /**
     * Writes the current output buffer as UTF-8, replacing any existing file. The PrintWriter
     * constructor throws FileNotFoundException when the file cannot be created. Without a prior
     * storeOutput, the buffer is empty or left over from an earlier build.
     */
    public String saveFile(String flightsfilename) throws Exception {

        StringBuffer message = new StringBuffer();
        PrintWriter w = new PrintWriter(flightsfilename, "UTF-8");
        w.print(output.toString());
        w.close();

        return message.toString();
    }

    /**
     * Reads one flights XML file with StAX. Values are taken from the element's text when each
     * end tag is reached. Without append, earlier flights and the running count are dropped.
     */
    public String parseFile(String flightsfilename, boolean append) throws Exception {

        List<Figure> figures = null;
        Flight f = null;
        Figure fig = null;
        String tagContent = null;
        InputStream flightsStream = null;
        File flightsfile = new File(flightsfilename);
        // Counts only this file's flights; it becomes the DataFile record count, while flightCount
        // keeps the total.
        Integer thisflightCount = 0;

        DataFile thisFile = null;

        if (!append) {
            flights = null;
            flightCount = 0;
        }

        flightsStream = new FileInputStream(flightsfile);

        XMLInputFactory factory = XMLInputFactory.newInstance();
        // With external entities off, entity references to outside resources are not loaded.
        factory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, false);
        factory.setProperty(XMLInputFactory.IS_COALESCING, true);
        XMLStreamReader reader = factory.createXMLStreamReader(flightsStream);

        thisFile = new DataFile();

        logger.info("Getting file.");

        while (reader.hasNext()) {
            int event = reader.next();

            switch (event) {
                case XMLStreamConstants.START_ELEMENT:
                    // Clearing at each start tag means an element with no text ends with ""
                    // instead of the previous element's text.
                    tagContent = "";
                    if ("flight".equals(reader.getLocalName())) {
                        f = new Flight();
                        // The index comes from the running total, so if the first file holds three
                        // flights (0, 1, 2), the second file's first flight gets index 3.
                        f.index = "" + flightCount;
                        f.duration_seconds = "";
                        // Each flight starts with an empty figure list and empty fields, so a tag
                        // missing from the file leaves "" ("false" for missing_pilot_panel)
                        // instead of null.
                        f.figures = new ArrayList<>();
                        f.judge = "";
                        f.missing_pilot_panel = "false";
                        f.pilot_primary_id = "";
                        f.round = "";
                        f.sequence = "";
                        f.type = "";
                    }
                    if ("figure".equals(reader.getLocalName())) {
                        fig = new Figure();
                        // Takes the first attribute's value, whatever that attribute is named.
                        fig.index = reader.getAttributeValue(0);
                    }
                    // Only the first file of a merge creates the list; later files in append mode
                    // add to the same one.
                    if ("flights".equals(reader.getLocalName()) && flightCount == 0) {
                        flights = new ArrayList<>();
                    }
                    if ("figures".equals(reader.getLocalName())) {
                        figures = new ArrayList<>();
                    }
                    break;
                case XMLStreamConstants.CHARACTERS:
                    // Coalescing gives an element's text as one event; an empty element keeps "".
                    tagContent = reader.getText().trim();
                    break;
                case XMLStreamConstants.END_ELEMENT:
                    switch (reader.getLocalName()) {
                        case "flight":
                            // A completed flight is added and both counters advance; it is also
                            // logged in full.
                            flights.add(f);
                            flightCount += 1;
                            thisflightCount += 1;
                            f.print();
                            break;
                        case "figure":
                            figures.add(fig);
                            break;
                        case "figures":
                            // Replaces the flight's empty starter list with the figures just
                            // collected.
                            f.figures = figures;
                            break;
                        case "pilot_primary_id":
                            f.pilot_primary_id = tagContent;
                            break;
                        case "type":
                            f.type = tagContent;
                            break;
                        case "round":
                            f.round = tagContent;
                            break;
                        case "sequence":
                            f.sequence = tagContent;
                            break;
                        case "judge":
                            f.judge = tagContent;
                            break;
                        case "missing_pilot_panel":
                            f.missing_pilot_panel = tagContent;
                            break;
                        case "duration_seconds":
                            f.duration_seconds = tagContent;
                            break;
                        case "raw_score":
                            // Figure values go to fig, the figure most recently opened.
                            fig.raw_score = tagContent;
                            break;
                        case "break_err":
                            fig.break_err = tagContent;
                            break;
                        case "box_err":
                            fig.box_err = tagContent;
                            break;
                        case "not_observed":
                            fig.not_observed = tagContent;
                            break;
                        case "comment":
                            fig.comment = tagContent;
                            break;
                        case "flightline":
                            // A missing flightline tag leaves the file's line at 0. A value that
                            // is not a number throws and stops parsing this file.
                            thisFile.flightline = Integer.parseInt(tagContent);
                            break;

                    }
                    break;
                case XMLStreamConstants.START_DOCUMENT:
                    flights = new ArrayList<>();
                    break;
            }

        }
        // Reached only when parsing finishes; if it throws earlier, the exception goes to the
        // caller, no DataFile is added for this file, and flights already read stay in the list.
        flightsStream.close();
        thisFile.filename = flightsfilename;
        thisFile.recordcount = thisflightCount;
        // The file is recorded even when it held no flights, with a record count of 0.
        datafiles.add(thisFile);

        // For example, a second file with 3 flights after one with 4 gives "3 flights processed
        // (7) total."
        String msg = thisflightCount + " flights processed (" + flightCount + ") total.";
        logger.info(msg);

        return msg;
    }

}
