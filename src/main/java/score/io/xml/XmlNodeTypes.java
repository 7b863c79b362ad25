package score.io.xml;

/**
 * Kinds of XML tokens and nodes. XmlParser takes the first type whose prefix and suffix both fit a
 * token, so the more specific tags come before OPEN_TAG, which would match any of them. Types with
 * a null prefix are told apart by the parser itself.
 */
public enum XmlNodeTypes {

	/**
	 * For example, "<br/>" fits both OPEN_CLOSE_TAG and OPEN_TAG, and the earlier entry wins.
	 * COMMENT, DECLARATION and CLOSE_TAG also start with "<".
	 */
	COMMENT("<!--", "-->"),
	DECLARATION("<?", "?>"),
	CLOSE_TAG("</", ">"),
	OPEN_CLOSE_TAG("<", "/>"),
	OPEN_TAG("<", ">"),
	IDLE_WHITESPACE(null, null),
	TEXT(null, null),
	EOF(null, null);

	private final String prefix;
	private final String suffix;

	private XmlNodeTypes(String prefix, String suffix) {
		this.prefix = prefix;
		this.suffix = suffix;
	}

	public String getPrefix() {
		return prefix;
	}

	public String getSuffix() {
		return suffix;
	}

}
