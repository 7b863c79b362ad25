/*
 * Saves a SequenceCollection as XML to the data-directory sequences file, which is the file the
 * reader merges over its baseline. write builds the document, adds a header, then adds one element
 * per sequence through serialize. It makes sure the target directory exists, writes the file, and
 * clears the dirty flags throughout the collection. serialize writes only defined figures, each
 * tagged with its index, and includes the extended text fields only when the extended-sequences
 * preference is on.
 */
package score.io;

import java.io.File;

import org.slf4j.Logger;

import score.Main;
import score.core.Sequence;
import score.core.SequenceCollection;
import score.enums.Types;
import score.io.xml.XmlAttribute;
import score.io.xml.XmlBranchNode;
import score.io.xml.XmlDocument;
import score.util.ScoreLoggerFactory;

public class SequencesWriter extends _SequencesIO {

	private static final Logger logger = ScoreLoggerFactory.make();
	
	/*----------------------------------------------------------------
	 * Persist the sequences to XML.
	 */
	public void write(SequenceCollection collection)
	{

    		logger.debug("Writing sequence data to disk.");

    		// get a new document
			XmlDocument xmlDoc = new XmlDocument();
			XmlBranchNode root = xmlDoc.createRootElement("sequences");
			// Only the data-directory file is written; the root-directory baseline that
			// SequencesReader also loads is left unchanged.
			String filename = getDataDirFilename("sequences");

			// write the document to disk
	  		this.writeHeader(root, collection, filename);
			this.serialize(root, collection);
			// The directory has to exist before serializeTo creates the file inside it.
			this.ensureDirectoryFor(filename);
    		xmlDoc.serializeTo(filename, true);
			// Reached only when nothing above threw, so a failed save leaves the collection marked
			// dirty.
			collection.setDirtyRecursively(false);
		
	} // write()

    private void serialize(XmlBranchNode rootNode, SequenceCollection collection)
    {
    	
        // fill in xml elements with info in the collection
		int sequenceCount = collection.size();
		for (int sequenceIndex = 0; sequenceIndex < sequenceCount; sequenceIndex++) {
		
			Sequence sequence = collection.get(sequenceIndex);
		
			XmlBranchNode node = rootNode.addElement("sequence");
			// This index is the sequence's position in the collection; SequencesReader does not
			// read it back.
			XmlAttribute attr1 = new XmlAttribute("index", String.valueOf(sequenceIndex));
			node.addAttribute(attr1);
			
			node.addChildWithText("sequence_id", sequence.getSequenceId());
			
			Types type = sequence.getType();
			node.addChildWithText("type", String.valueOf(type));
			
			if (type.isDivisionSpecific()) {
				node.addChildWithText("class", String.valueOf(sequence.getDivision()));
			}

			node.addChildWithText("min_round", String.valueOf(sequence.getMinRound()));
			node.addChildWithText("max_round", String.valueOf(sequence.getMaxRound()));
			
			// When the preference is off these elements are left out, and a later read gets
			// whatever getSafeText returns for a missing child.
			if (Main.appPrefs.getExtendedSequences()) {
				node.addChildWithText("description", String.valueOf(sequence.getDescription()));
				node.addChildWithText("short_desc", String.valueOf(sequence.getShortDescription()));
				node.addChildWithText("lang", String.valueOf(sequence.getLanguage()));
			}
			
			XmlBranchNode subNode = node.addElement("figures");
			
		    // Add the data for each figure
			int figureIndexMin = sequence.getMinDefinedIndex();
			int figureIndexMax = sequence.getMaxDefinedIndex();

			// Scans every index from the lowest to the highest defined figure and skips undefined
			// ones; with figures 1, 2 and 5 defined, indexes 3 and 4 are skipped and three figure
			// elements are written.
			for (int figureIndex			= figureIndexMin; 
					 figureIndex <= figureIndexMax; 
					 figureIndex++) {
			
				if (sequence.getFigureIsDefined(figureIndex)) {
			
					XmlBranchNode figureNode = subNode.addElement("figure");
					XmlAttribute attr2 = new XmlAttribute("index", String.valueOf(figureIndex));
					figureNode.addAttribute(attr2);
					
					figureNode.addChildWithText("k_factor", String.valueOf(sequence.getKFactor(figureIndex)));
					figureNode.addChildWithText("description", sequence.getFigureDescription(figureIndex));

					if (Main.appPrefs.getExtendedSequences()) {
						figureNode.addChildWithText("short_desc", sequence.getFigureShortDescription(figureIndex));
						figureNode.addChildWithText("spoken_desc", sequence.getFigureSpokenDescription(figureIndex));
					}
					
					figureNode.addChildWithText("scoring", String.valueOf(sequence.getScoringRule(figureIndex)));
				
				} // if
			
			} // for index over figures
		
		} // for index over sequences

    } // serialize()
    
    public static String getSequenceStorageDir(String langStub, String basename)
    {
    	StringBuilder sb = new StringBuilder();
    	sb.append(getDataDir());
    	sb.append("seqfiles");
    	sb.append(File.separator);
    	sb.append(langStub);
    	sb.append(File.separator);
    	sb.append(basename);
    	String s = sb.toString();
    	// Before cleanse, with langStub en and basename x the path is the data directory, then
    	// seqfiles, en and x joined by File.separator; no separator is added between the data
    	// directory and seqfiles.
    	s = cleanse(s);
    	return s;
    }
    
} // class SequencesWriter
