/*
 * Checks XmlDocument by writing a document to a temporary file and parsing it back. Escaped text
 * and attributes must survive the trip, a parsed file must be closed afterwards even when its tags
 * mismatch, and an element without children must keep its name and attributes.
 */
package score.io.xml;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class XmlDocumentTest {

	/**
	 * Holds an apostrophe, an ampersand, angle brackets, double quotes, non-ASCII letters and two
	 * trailing spaces, any of which escaping or whitespace trimming could alter.
	 */
	private static final String AWKWARD = "O'Neil & Co <\"Zoë\"> Łódź  ";

	/**
	 * JUnit creates this folder before each test and deletes it afterwards.
	 */
	@TempDir
	Path dir;

	/** Writes the document, parses the file back and returns its root element. */
	private XmlBranchNode roundTrip(XmlDocument doc) throws Exception {
		String file = dir.resolve("test.dat").toString();
		doc.serializeTo(file, true);
		return new XmlDocument(file).getRootElement();
	}

	@Test
	void textAndAttributesNeedingEscapesReadBackUnchanged() throws Exception {
		XmlDocument doc = new XmlDocument();
		XmlBranchNode root = doc.createRootElement("pilots");
		XmlBranchNode pilot = root.addElement("pilot");
		pilot.addAttribute(new XmlAttribute("note", AWKWARD));
		pilot.addChildWithText("name", AWKWARD);
		// A boolean child must come back as a boolean.
		pilot.addChildWithText("active", true);

		XmlBranchNode read = roundTrip(doc).getElement("pilot");

		assertEquals(AWKWARD, read.getAttribute("note").getValue());
		assertEquals(AWKWARD, read.getTextFromChild("name"));
		assertEquals(true, read.getBooleanFromChild("active"));
	}

	@Test
	void aReadFileIsClosedAfterwardsAlsoWhenItsTagsMismatch() throws Exception {
		File fds = new File("/proc/self/fd");
		// On Linux, /proc/self/fd lists this process's open descriptors; on other systems the test
		// is skipped.
		Assumptions.assumeTrue(fds.isDirectory(), "needs /proc");
		Path good = dir.resolve("good.dat");
		Path bad = dir.resolve("bad.dat");
		Files.writeString(good, "<pilots><pilot/></pilots>");
		// The <pilot> tag is never closed, so parsing this file fails.
		Files.writeString(bad, "<pilots><pilot></pilots>");
		new XmlDocument(good.toString());
		assertThrows(XmlError.class, () -> new XmlDocument(bad.toString()));
		for (File fd : fds.listFiles()) {
			String open = fd.getCanonicalPath();
			// Each descriptor resolves to the path it has open, and neither test file may still be
			// among them.
			assertFalse(open.equals(good.toFile().getCanonicalPath()) || open.equals(bad.toFile().getCanonicalPath()), open);
		}
	}

	@Test
	void selfClosingTagKeepsItsTagAndAttributes() throws Exception {
		XmlDocument doc = new XmlDocument();
		XmlBranchNode points = doc.createRootElement("contest_prefs").addElement("base_points_collection");
		XmlBranchNode entry = points.addElement("base_points");
		entry.addAttribute(new XmlAttribute("rank", "3"));
		// The element has no children, so it may be written as a self-closing tag; the slash in
		// "a/b" must not end that tag.
		entry.addAttribute(new XmlAttribute("value", "a/b"));

		XmlBranchNode read = roundTrip(doc).getElement("base_points_collection");

		assertEquals(1, read.getAllElements("base_points").size());
		XmlBranchNode readEntry = read.getElement("base_points");
		// The attribute "3" must come back and parse as the int 3.
		assertEquals(3, readEntry.getAttribute("rank").getIntValue());
		assertEquals("a/b", readEntry.getAttribute("value").getValue());
	}

}
