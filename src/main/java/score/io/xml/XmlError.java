package score.io.xml;

/**
 * Unchecked error for input the parser cannot build a tree from, and for a document that cannot
 * be written.
 */
public class XmlError extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public XmlError(String message) {
		// The error is unchecked, so callers need not declare it.
		super(message);
	}

}
