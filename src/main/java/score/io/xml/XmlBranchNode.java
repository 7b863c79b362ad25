package score.io.xml;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang.math.NumberUtils;

/**
 * An element: a tag with attributes and child nodes. The lookups by tag only look at direct
 * children.
 */
public class XmlBranchNode extends _XmlNode {

	private final String tag;
	private final List<XmlAttribute> attributes = new ArrayList<XmlAttribute>();
	private final List<_XmlNode> children = new ArrayList<_XmlNode>();

	public XmlBranchNode(XmlNodeTypes type, String tag) {
		super(type);
		this.tag = tag;
	}

	public String getTag() {
		return tag;
	}

	List<_XmlNode> getChildren() {
		return children;
	}

	public void addChildNode(_XmlNode node) {
		children.add(node);
	}

	/**
	 * Adds the name="value" and name='value' pairs of a tag token; values are unescaped.
	 */
	public void parseAttributes(XmlToken token) {
		// The pattern needs an '=', so the tag name, word 0 of the token, is never taken for an
		// attribute. For example, item id="3" gives the single attribute id with value 3.
		Matcher m = ATTRIBUTE_PATTERN.matcher(token.getText());
		while (m.find()) {
			// Group 2 holds a double-quoted value and group 3 a single-quoted one. Only one of
			// them matches, so a='x' gives "x" from group 3.
			String value = m.group(2) != null ? m.group(2) : m.group(3);
			addAttribute(new XmlAttribute(m.group(1), StringEscapeUtils.unescapeXml(value)));
		}
	}

	public void addAttribute(XmlAttribute attribute) {
		// Duplicate names are all kept. getAttribute returns the first one.
		attributes.add(attribute);
	}

	/** Null when the element has no attribute of that name. */
	public XmlAttribute getAttribute(String name) {
		for (XmlAttribute attribute : attributes)
			if (attribute.getName().equals(name))
				return attribute;
		return null;
	}

	public XmlBranchNode addElement(String childTag) {
		XmlBranchNode branch = new XmlBranchNode(XmlNodeTypes.OPEN_TAG, childTag);
		// adopt sets the parent node and document before the node joins the children.
		adopt(branch);
		return branch;
	}

	/** A null text gives an empty element. */
	public void addChildWithText(String childTag, String text) {
		XmlBranchNode branch = addElement(childTag);
		if (text != null) {
			XmlLeafNode leaf = new XmlLeafNode(XmlNodeTypes.TEXT);
			leaf.setText(text);
			branch.adopt(leaf);
		}
	}

	public void addChildWithText(String childTag, boolean value) {
		addChildWithText(childTag, String.valueOf(value));
	}

	public void addChildWithText(String childTag, int value) {
		addChildWithText(childTag, String.valueOf(value));
	}

	public void addComment(String text) {
		XmlLeafNode leaf = new XmlLeafNode(XmlNodeTypes.COMMENT);
		leaf.setText(text);
		adopt(leaf);
	}

	/** The first child element with that tag, or null. */
	public XmlBranchNode getElement(String childTag) {
		// The whole list is built only to take its first entry.
		ArrayList<XmlBranchNode> elements = getAllElements(childTag);
		return elements.isEmpty() ? null : elements.get(0);
	}

	/** The child elements with that tag, in file order; empty, never null, when there are none. */
	public ArrayList<XmlBranchNode> getAllElements(String childTag) {
		ArrayList<XmlBranchNode> elements = new ArrayList<XmlBranchNode>();
		for (_XmlNode child : children)
			if (child instanceof XmlBranchNode && childTag.equals(((XmlBranchNode)child).getTag()))
				elements.add((XmlBranchNode)child);
		return elements;
	}

	/** The element's own text; "" when it has none. */
	public String getText() {
		StringBuilder sb = new StringBuilder();
		// Only direct TEXT children count. Text inside nested elements is left out, and several
		// TEXT children are joined in order.
		for (_XmlNode child : children)
			if (child.getType() == XmlNodeTypes.TEXT)
				sb.append(((XmlLeafNode)child).getText());
		return sb.toString();
	}

	/** Null when there is no such child element. */
	public String getTextFromChild(String childTag) {
		XmlBranchNode child = getElement(childTag);
		return child == null ? null : child.getText();
	}

	/** False when the child is missing or does not hold "true". */
	public boolean getBooleanFromChild(String childTag) {
		// Boolean.parseBoolean is false for null and ignores case, so "TRUE" gives true.
		return Boolean.parseBoolean(getTextFromChild(childTag));
	}

	/** 0 when the child is missing or does not hold a decimal int. */
	public int getIntFromChild(String childTag) {
		// NumberUtils.toInt gives 0 for null as well as for text that is not a number.
		return NumberUtils.toInt(getTextFromChild(childTag));
	}

	private void adopt(_XmlNode node) {
		node.setParentNode(this);
		// The document is copied from this node when the child is adopted. A node adopted under a
		// node without a document keeps a null document.
		node.setParentDocument(getParentDocument());
		addChildNode(node);
	}

	/**
	 * An element without children is written as a self-closing tag and one holding only text on a
	 * single line, so no whitespace is added to its text.
	 */
	@Override
	void serialize(StringBuilder sb, int depth, boolean humanReadable) {
		indent(sb, depth, humanReadable);
		sb.append('<').append(tag);
		for (XmlAttribute attribute : attributes)
			sb.append(' ').append(attribute.getName()).append("=\"")
					.append(StringEscapeUtils.escapeXml(attribute.getValue())).append('"');
		if (children.isEmpty()) {
			sb.append("/>");
		} else if (children.stream().allMatch(child -> child.getType() == XmlNodeTypes.TEXT)) {
			// Several TEXT children are merged into one escaped run.
			sb.append('>').append(StringEscapeUtils.escapeXml(getText()));
			sb.append("</").append(tag).append('>');
		} else {
			sb.append('>');
			endLine(sb, humanReadable);
			serializeChildren(sb, depth + 1, humanReadable);
			indent(sb, depth, humanReadable);
			sb.append("</").append(tag).append('>');
		}
		endLine(sb, humanReadable);
	}

	void serializeChildren(StringBuilder sb, int depth, boolean humanReadable) {
		for (_XmlNode child : children)
			child.serialize(sb, depth, humanReadable);
	}

	/**
	 * An attribute name is a run of characters other than whitespace and '='. A value cannot
	 * contain its own quote character.
	 */
	private static final Pattern ATTRIBUTE_PATTERN = Pattern.compile("([^\\s=]+)\\s*=\\s*(?:\"([^\"]*)\"|'([^']*)')");

}
