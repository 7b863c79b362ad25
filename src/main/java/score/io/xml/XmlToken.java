package score.io.xml;

/**
 * One token read by XmlParser. For tags the text is what lies between the prefix and the suffix,
 * trimmed; an EOF token has null text.
 */
public class XmlToken {

	private final XmlNodeTypes type;
	private final String text;

	public XmlToken(XmlNodeTypes type, String text) {
		this.type = type;
		this.text = text;
	}

	public XmlNodeTypes getType() {
		return type;
	}

	public String getText() {
		return text;
	}

	/**
	 * The n-th whitespace-separated word of the text; word 0 of a tag is the tag name.
	 */
	public String getWord(int n) {
		// The trim stops leading whitespace from making an empty word 0. An n past the last word
		// throws ArrayIndexOutOfBoundsException, and null text throws NullPointerException.
		return text.trim().split("\\s+")[n];
	}

}
