package score.io.xml;

import score.util.TextUtils;

/**
 * What branch and leaf nodes share: their type, their place in the tree and how they write
 * themselves out.
 */
public abstract class _XmlNode {

	private final XmlNodeTypes type;
	/**
	 * Set by XmlBranchNode.adopt when the node joins a parent.
	 */
	private XmlBranchNode parentNode;
	private XmlDocument parentDocument;

	protected _XmlNode(XmlNodeTypes type) {
		this.type = type;
	}

	public XmlNodeTypes getType() {
		return type;
	}

	public void setParentNode(XmlBranchNode parentNode) {
		this.parentNode = parentNode;
	}

	public XmlDocument getParentDocument() {
		return parentDocument;
	}

	public void setParentDocument(XmlDocument parentDocument) {
		this.parentDocument = parentDocument;
	}

	/**
	 * Appends this node as XML text at the given nesting depth. Human-readable output puts each
	 * node on a line of its own, indented by depth.
	 */
	abstract void serialize(StringBuilder sb, int depth, boolean humanReadable);

	static void indent(StringBuilder sb, int depth, boolean humanReadable) {
		// Without humanReadable the output has no indentation and no line breaks at all.
		if (humanReadable)
			sb.append(TextUtils.repeat(INDENT, depth));
	}

	static void endLine(StringBuilder sb, boolean humanReadable) {
		if (humanReadable)
			sb.append(System.lineSeparator());
	}

	/**
	 * Two spaces per level, so depth 3 gives six spaces.
	 */
	private static final String INDENT = "  ";

}
