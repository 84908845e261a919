/*
 * Checks that WordDocumentHandle reads an OLE2 compound file from a File or from a stream and
 * writes it as XML. The expected XML has an html root, head first and body last. A plain text file
 * must be refused with an IOException. makeDoc builds the smallest input: a compound file with one
 * WordDocument stream of 512 zero bytes, in a TemporaryFolder that JUnit empties after each test.
 */
package com.brilalor.word;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.poi.poifs.filesystem.POIFSFileSystem;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.w3c.dom.Element;

public class WordDocumentHandleTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private File makeDoc() throws IOException {
		File f = tmp.newFile("letter.doc");
		try (POIFSFileSystem fs = new POIFSFileSystem(); OutputStream out = new FileOutputStream(f)) {
			// The stream's content is all zeros, so the test checks only the XML frame, not any
			// text.
			fs.createDocument(new ByteArrayInputStream(new byte[512]), "WordDocument");
			fs.writeFilesystem(out);
		}
		return f;
	}

	@Test
	public void opensADocFromFileAndStreamAndWritesItsXml() throws Exception {
		File f = makeDoc();
		WordDocumentHandle fromFile = new WordDocumentHandle(f);
		WordDocumentHandle fromStream = new WordDocumentHandle(new FileInputStream(f));
		for (WordDocumentHandle d : new WordDocumentHandle[] {fromFile, fromStream}) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			d.writeToStream(out);
			// Parsing the bytes with a DOM builder fails unless the output is well-formed XML.
			Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.parse(new ByteArrayInputStream(out.toByteArray())).getDocumentElement();
			assertEquals("html", root.getTagName());
			// a document opened from a File is titled by its file name; one read from a stream has none
			assertEquals(d == fromFile ? "letter.doc" : "", root.getElementsByTagName("title").item(0).getTextContent());
			// getFirstChild must be the head element, so nothing, not even whitespace, may precede
			// it in the output.
			assertEquals("head", root.getFirstChild().getNodeName());
			assertEquals("body", root.getLastChild().getNodeName());
		}
		fromFile.close();
	}

	@Test
	public void rejectsAFileThatIsNoOle2Document() throws Exception {
		File f = tmp.newFile("plain.doc");
		try (OutputStream out = new FileOutputStream(f)) {
			out.write("just text, no compound document".getBytes());
		}
		try {
			// The constructor itself must reject the file, before any write is attempted.
			new WordDocumentHandle(f);
			fail("a plain text file was opened as a .doc");
		} catch (IOException expected) {
		}
	}
}
