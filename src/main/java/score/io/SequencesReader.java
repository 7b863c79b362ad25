/*
 * Loads sequence definitions from XML into a SequenceCollection, either from the root-directory
 * and data-directory sequences files or from files the user picks. Both public methods pass each
 * file through readFromFile, which parses it and gives the root element to readFromXml, then
 * combine the per-file results with merge. readFromXml builds one Sequence per sequence element
 * and fills in its figures by their index attribute. A read or parse failure is caught per file,
 * so callers always get a collection, possibly an empty one.
 */
package score.io;

import java.io.File;
import java.util.ArrayList;

import org.slf4j.Logger;

import score.core.Sequence;
import score.core.SequenceCollection;
import score.enums.Divisions;
import score.enums.FigureScoringRules;
import score.enums.Types;
import score.io.xml.XmlAttribute;
import score.io.xml.XmlBranchNode;
import score.io.xml.XmlDocument;
import score.util.ScoreLoggerFactory;

public class SequencesReader extends _SequencesIO {

	private static final Logger logger = ScoreLoggerFactory.make();
	
	public SequencesReader()
	{
	}

	public SequenceCollection read()
	{

		logger.debug("Reading sequence data from disk.");
		//
		// Sequences regular and contest-specific.
		//
		String filename = this.getRootDirFilename("sequences");
		// The root-directory file is the baseline; the data-directory file read next is merged
		// into it with the flag set to true.
		SequenceCollection baselineSequences = readFromFile(filename);

		filename = this.getDataDirFilename("sequences");
		SequenceCollection contestSequences = readFromFile(filename);

		//
		// merge the two sets of sequences and return
		//
		baselineSequences.merge(contestSequences, true);
        baselineSequences.sort();
        // Cleared last, after merge and sort, so the collection just read starts out not needing a
        // save.
        baselineSequences.setDirty(false);
		
		return baselineSequences;

	} // read()

	public SequenceCollection readSelectedFiles()
	{
		File files[] = this.getFileChoices("Select Sequence Import File(s)");
		SequenceCollection collection = new SequenceCollection();

		// Each chosen file is merged in order; a file that cannot be read adds an empty collection
		// instead of stopping the import.
		for (File file : files) {
			String s = file.getAbsolutePath();
			SequenceCollection subcollection = readFromFile(s);
			collection.merge(subcollection, true);
		}

		return collection;

	}
	
	private SequenceCollection readFromFile(String filename)
	{

		SequenceCollection collection = null;
		try {
	         XmlDocument xmlDoc = new XmlDocument(filename);
	         XmlBranchNode sequencesNode = xmlDoc.getRootElement();
			 collection = readFromXml(sequencesNode);
		} catch (Exception e) {
			// Any exception from opening, parsing or readFromXml discards everything from this
			// file, including sequences already built, and returns an empty collection.
			collection = new SequenceCollection();
		}
		
		return collection;
		
	} // readFromFile()

	private SequenceCollection readFromXml(XmlBranchNode rootNode)
	{

		SequenceCollection collection = new SequenceCollection();

		ArrayList<XmlBranchNode> sequenceNodes = rootNode.getAllElements("sequence");
		for (XmlBranchNode sequenceNode : sequenceNodes) {
			
			Sequence sequence = new Sequence();
			
			// get top-level information about the sequence

			String sequenceId = sequenceNode.getTextFromChild("sequence_id");
			sequence.setSequenceId(sequenceId);
			
			// Missing or unknown type text makes valueOf throw, so the first Types constant stays
			// as the default; division and scoring rule fall back the same way.
			Types type = Types.values()[0];
			try {
				String s = sequenceNode.getTextFromChild("type");
				type = Types.valueOf(s);
			} catch (Exception e) {
			}
			sequence.setType(type);

			// The class element is read only for division-specific types, which matches what
			// SequencesWriter writes.
			if (type.isDivisionSpecific()) {
				Divisions division = Divisions.values()[0];
				try {
					String s = sequenceNode.getTextFromChild("class");
					division = Divisions.valueOf(s);
				} catch (Exception e) {
				}
				sequence.setDivision(division);
			}

			int minRound = sequenceNode.getIntFromChild("min_round");
			sequence.setMinRound(minRound);
			
			int maxRound = sequenceNode.getIntFromChild("max_round");
			sequence.setMaxRound(maxRound);

			sequence.setDescription(this.getSafeText(sequenceNode, "description"));
			sequence.setShortDescription(this.getSafeText(sequenceNode, "short_desc", 8));
			sequence.setLanguage(this.getSafeText(sequenceNode, "lang", 3));
			
			//
			// Get the data for each figure
			//
			XmlBranchNode figuresNode = sequenceNode.getElement("figures");
			ArrayList<XmlBranchNode> figureNodes = figuresNode.getAllElements("figure");
			for (XmlBranchNode figureNode : figureNodes) {
			
				// get the index attribute from the current figure node
				XmlAttribute attr = figureNode.getAttribute("index");
				// Figures are stored under their index attribute rather than their position in the
				// list, so gaps between defined figures survive a write and read.
				int index = attr.getIntValue();

				// get child data from the current figure node
				int k = figureNode.getIntFromChild("k_factor");
				sequence.setKFactor(index, k);

				sequence.setFigureDescription(index, getSafeText(figureNode, "description"));
				sequence.setFigureShortDescription(index, getSafeText(figureNode, "short_desc", 15));
				sequence.setFigureSpokenDescription(index, getSafeText(figureNode, "spoken_desc"));

				// get scoring rule.
				FigureScoringRules rule = FigureScoringRules.values()[0];
				try {
					String s = figureNode.getTextFromChild("scoring");
					rule = FigureScoringRules.valueOf(s);
				} catch (Exception e) {
				}
				sequence.setScoringRule(index, rule);

			}
	
			// Cleared after all the setters have run, so the loaded sequence is not reported as
			// changed.
			sequence.setDirty(false);
			
			collection.add(sequence);
		
		} // for
	
		return collection;
		
	} // readFromXml()


} // class SequencesReader()
