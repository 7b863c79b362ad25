package score.io.xml;

import org.apache.commons.lang.StringEscapeUtils;

/**
 * Text, comment, declaration or idle whitespace. The text is held plain: entities are resolved on
 * reading and TEXT is escaped again on writing.
 */
public class XmlLeafNode extends _XmlNode {

	/**
	 * It starts as "" rather than null, so a leaf whose text was never set serializes as empty.
	 */
	private String text = "";

	public XmlLeafNode(XmlNodeTypes type) {
		super(type);
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	/**
	 * Takes text as it stands in the file and resolves its entities, the five named ones and
	 * numeric ones.
	 */
	public void setSafeText(String rawText) {
		// Entities are resolved once, so &lt;b&gt; becomes <b>.
		this.text = StringEscapeUtils.unescapeXml(rawText);
	}

	/**
	 * TEXT is written escaped, comments and declarations between their prefix and suffix; idle
	 * whitespace is dropped, since human-readable output makes its own.
	 */
	@Override
	void serialize(StringBuilder sb, int depth, boolean humanReadable) {
		XmlNodeTypes type = getType();
		if (type == XmlNodeTypes.IDLE_WHITESPACE)
			return;
		indent(sb, depth, humanReadable);
		if (type == XmlNodeTypes.TEXT)
			sb.append(StringEscapeUtils.escapeXml(text));
		else
			sb.append(type.getPrefix()).append(text).append(type.getSuffix());
		endLine(sb, humanReadable);
	}

}
