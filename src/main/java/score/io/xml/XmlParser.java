package score.io.xml;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.util.Stack;

import org.slf4j.Logger;

import score.util.ScoreLoggerFactory;
import score.util.TextUtils;

/**
 * Tokenizes XML text from a reader into a tree under a document's anchor node. One parser instance
 * holds reader state, so it must not parse two inputs at once.
 */
public class XmlParser {

	public void parse(XmlDocument parentDocument, String filename) throws FileNotFoundException {

		FileReader fr = new FileReader(filename);
		BufferedReader br = new BufferedReader(fr);

		try {
			parse(parentDocument, br);
		} finally {
			try {
				br.close();
			} catch (IOException e) {/* ignore */}
		}

	}

	/**
	 * Each OPEN_TAG pushes a branch and its CLOSE_TAG must name the same tag; all other tokens
	 * become children of the branch on top of the stack. Runs until readToken() returns an EOF
	 * token.
	 */
	public void parse(XmlDocument parentDocument, Reader reader) {

		// Need the anchor node that we will parse stuff into
		XmlBranchNode rootNode = parentDocument.getAnchorNode();

		// We use a stack to keep the parse hierarchy
		Stack<XmlBranchNode> stack = new Stack<XmlBranchNode>();
		stack.push(rootNode);

		XmlBranchNode top = rootNode;
		XmlBranchNode branch = null;
		XmlLeafNode leaf = null;

		// Reader and line counter live in fields because readToken(), read() and unread() all
		// share them.
		this.reader = reader;
		this.lineNumber = 1;

		// Start parsing. The parse ends when we receive an EOF token
		// from the readToken() routine.
		boolean moreToParse = true;

		while (moreToParse) {

			// Get the next token
			XmlToken token = readToken();

			// We need some information from the token
			XmlNodeTypes type = token.getType();
			String tagName = null;
			String text = token.getText();

			// What to do next depends on the token type
			switch (type) {

			// An open tag begins a branch
			case OPEN_TAG:
				// Extract the name of the tag, create a new branch node for
				// it, and link it to its parent (which is whatever is on top
				// of the stack)
				tagName = token.getWord(0);
				branch = new XmlBranchNode(type, tagName);
				branch.setParentNode(top);
				branch.setParentDocument(top.getParentDocument());
				top.addChildNode(branch);

				// Create the attributes for this branch
				branch.parseAttributes(token);

				// Push the new branch node onto the stack so it becomes the
				// "top" node
				stack.push(branch);
				top = branch;
				break;

			// A close tag ends a branch
			case CLOSE_TAG:
				// Extract the name of the tag and verify that it matches the
				// one that's on top of the stack
				tagName = token.getWord(0);
				if (stack.size() == 0)
					throw new XmlError("too many close tags: '" + tagName + "'; input line " + lineNumber);

				if (!tagName.equals(top.getTag()))
					throw new XmlError(
							"mismatched close tag, expected '" + top.getTag() + "', got '" + tagName + "'; input line " + lineNumber);

				// The open-close pair matches, so pop it off the stack
				// and make its parent the new "top" node
				stack.pop();
				// The anchor node stays at the bottom of the stack, so after popping a matched tag
				// peek() still finds its parent.
				top = stack.peek();
				break;

			// An open-close tag represents (implicitly) a new branch that
			// contains no explicit text
			case OPEN_CLOSE_TAG:
				// Create a new branch node for it, and link it to its
				// parent (which is whatever is on top of the stack)
				branch = new XmlBranchNode(type, token.getWord(0));
				branch.setParentNode(top);
				branch.setParentDocument(top.getParentDocument());
				top.addChildNode(branch);
				branch.parseAttributes(token);
				break;

			// All the other token types are encoded as leaf nodes
			case COMMENT:
			case DECLARATION:
			case IDLE_WHITESPACE:
			case TEXT:
				// Create a new leaf node for it, and link it to its
				// parent (which is whatever is on top of the stack)
				leaf = new XmlLeafNode(type);
				// The token text is already stripped of its prefix and suffix and trimmed when the
				// token type was matched.
				leaf.setSafeText(text);
				leaf.setParentDocument(top.getParentDocument());
				leaf.setParentNode(top);
				top.addChildNode(leaf);
				break;

			// If we receive an EOF token, it signifies the end
			// of the input stream, and parsing is done.
			case EOF:
				moreToParse = false;
				break;

			default:
				break;

			}

		}

	}

	/**
	 * A '<' starts a token that runs through the next '>'. Anything else is text that runs up to
	 * the next '<', which is pushed back so the following call starts on it.
	 */
	private XmlToken readToken() {

		char startChar = read();
		// EOF is the char 0xFFFF, which is also what reader.read() returning -1 becomes after the
		// cast to char.
		if (startChar == EOF) {
			return new XmlToken(XmlNodeTypes.EOF, null);
		}

		if (startChar == '\n')
			lineNumber += 1;

		StringBuffer sb = new StringBuffer();

		// How do we know when we've finished?
		char stopChar = '<';
		boolean includeStopChar = false;

		// If we find a less-than sign, we are processing one input token
		if (startChar == '<') {
			stopChar = '>';
			includeStopChar = true;
		}

		// Either way, we always add the starting character we just found
		sb.append(startChar);

		boolean nonWhitespaceFound = false;

		// Extract input characters until an EOF or the stop character
		// is found
		while (true) {

			char c = read();

			if (c == '\n')
				lineNumber += 1;

			if (c == EOF)
				break;

			if (c == stopChar) {
				if (includeStopChar)
					sb.append(String.valueOf(c));
				else
					unread(c);

				break;

			}

			sb.append(String.valueOf(c));
			if (TextUtils.isGraph(c))
				nonWhitespaceFound = true;

		}

		XmlNodeTypes type = null;

		// Figure out what kind of token we just found.
		// Set it to 'null' if we don't find one.
		String inputText = sb.toString();
		int inputLen = inputText.length();
		String prefix = null;
		String suffix = null;
		int prefixLen = 0;
		int suffixLen = 0;

		// The first node type whose prefix and suffix both fit inside the text wins, so enum order
		// decides between overlapping prefixes. Types with a null prefix or suffix are never
		// matched here.
		for (XmlNodeTypes nodeType : XmlNodeTypes.values()) {

			prefix = nodeType.getPrefix();
			suffix = nodeType.getSuffix();

			if (prefix == null || suffix == null)
				continue;
			prefixLen = prefix.length();
			suffixLen = suffix.length();
			// Keeps a short token from matching when its prefix and suffix would overlap.
			if (prefixLen + suffixLen > inputLen)
				continue;

			if (inputText.startsWith(prefix) && inputText.endsWith(suffix)) {
				type = nodeType;
				break;
			}

		}

		// If we figured out what kind of token we found, massage the input
		// text to remove the prefix and suffix.
		if (type != null) {
			inputText = inputText.substring(0, inputLen - suffixLen);
			inputText = inputText.substring(prefixLen);
			inputText = inputText.trim();
		}

		// We were unable to determine what we found
		else {

			// We found some non-whitespace
			if (nonWhitespaceFound)
				type = XmlNodeTypes.TEXT;

			// The text was entirely whitespace
			// Sometimes whitespace between an open tag and a close tag is meaningful
			else {

				// Try to determine if that's the case here
				char c1 = read();
				char c2 = read();

				// If our previous token was an OPEN_TAG and these first two
				// character form a CLOSE_TAG prefix, then the whitespace is
				// meaningful and should be part of the text
				if (prevTokenType == XmlNodeTypes.OPEN_TAG && c1 == '<' && c2 == '/')
					type = XmlNodeTypes.TEXT;

				// Otherwise, the whitespace is not meaningful
				else
					type = XmlNodeTypes.IDLE_WHITESPACE;

				unread(c2);
				unread(c1);

			}

		}

		XmlToken token = new XmlToken(type, inputText);
		// Remembered so the next whitespace-only token can tell whether it sits directly inside an
		// open tag.
		prevTokenType = type;
		return token;

	}

	private char read() {
		char c = EOF;
		// Pushed-back characters come out in last-in, first-out order.
		if (bufferDepth != 0) {
			c = readBuffer[bufferDepth - 1];
			bufferDepth -= 1;
		} else
			try {
				// A read failure leaves c as EOF, so I/O errors end the parse as though the input
				// had finished.
				int i = reader.read();
				c = (char)i;
			} catch (Exception e) {/* ignore */}
		return c;
	}

	private void unread(char c) {
		// There is no bounds check, so more than 80 pending unread characters would overflow the
		// buffer.
		readBuffer[bufferDepth] = c;
		bufferDepth += 1;
	}

	private static final Logger logger = ScoreLoggerFactory.make();

	private static final char EOF = 0xFFFF;
	private char[] readBuffer = new char[80];
	private int bufferDepth = 0;
	private XmlNodeTypes prevTokenType;
	private int lineNumber;
	private Reader reader;

}
