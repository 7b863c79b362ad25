package score.io.xml;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.slf4j.Logger;

import score.util.ScoreLoggerFactory;

/**
 * An XML document: an anchor node whose first element is the root element. Written files hold
 * ASCII only, since the serializer writes non-ASCII characters as numeric entities.
 */
public class XmlDocument {

	private static final Logger logger = ScoreLoggerFactory.make();

	/**
	 * The anchor has a null tag and is never written itself; only its children are.
	 */
	private final XmlBranchNode anchorNode = new XmlBranchNode(XmlNodeTypes.OPEN_TAG, null);

	public XmlDocument() {
		// Elements added under the anchor copy this document through adopt.
		anchorNode.setParentDocument(this);
	}

	/**
	 * Parses the file; throws XmlError on mismatched tags.
	 */
	public XmlDocument(String file) throws FileNotFoundException {
		this();
		// this() runs first, so the anchor knows its document before the parser adds nodes.
		new XmlParser().parse(this, file);
	}

	public XmlBranchNode getAnchorNode() {
		return anchorNode;
	}

	public XmlBranchNode createRootElement(String tag) {
		return anchorNode.addElement(tag);
	}

	/** Null when the document holds no element. */
	public XmlBranchNode getRootElement() {
		// Comments, declarations and whitespace ahead of the first element are skipped.
		for (_XmlNode node : anchorNode.getChildren())
			if (node instanceof XmlBranchNode)
				return (XmlBranchNode)node;
		return null;
	}

	/**
	 * Writes an XML declaration and the tree. Throws XmlError when the file cannot be written.
	 */
	public void serializeTo(String file, boolean humanReadable) {
		// The declaration is always written first, followed by the anchor's children at depth 0.
		StringBuilder sb = new StringBuilder(DECLARATION);
		_XmlNode.endLine(sb, humanReadable);
		anchorNode.serializeChildren(sb, 0, humanReadable);
		try {
			// The whole text is built in memory and written at once, replacing any existing file.
			Files.writeString(Paths.get(file), sb, StandardCharsets.UTF_8);
		} catch (IOException e) {
			logger.error("Could not write '" + file + "': " + e.getMessage());
			// The IOException is logged and turned into the unchecked XmlError.
			throw new XmlError("could not write '" + file + "': " + e.getMessage());
		}
	}

	private static final String DECLARATION = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>";

}
