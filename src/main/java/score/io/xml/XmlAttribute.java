package score.io.xml;

/**
 * A name and its plain (unescaped) value; the serializer escapes the value.
 */
public class XmlAttribute {

	private final String name;
	private final String value;

	/**
	 * Both strings are stored as given. A null value makes getIntValue and getLongValue throw
	 * NumberFormatException.
	 */
	public XmlAttribute(String name, String value) {
		this.name = name;
		this.value = value;
	}

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}

	/** Throws NumberFormatException when the value is not a decimal int. */
	public int getIntValue() {
		return Integer.parseInt(value);
	}

	/** Throws NumberFormatException when the value is not a decimal long. */
	public long getLongValue() {
		return Long.parseLong(value);
	}

}
