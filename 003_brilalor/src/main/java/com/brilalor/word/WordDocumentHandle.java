package com.brilalor.word;

import com.brilalor.ExtenXLS.DocumentHandle;
import com.brilalor.ExtenXLS.Handle;
import com.brilalor.formats.LEO.LEOFile;
import com.brilalor.toolkit.JFileWriter;
import com.brilalor.toolkit.Logger;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

/**
 * <p>
 * Provides object-oriented access to Word documents.
 *
 */

public class WordDocumentHandle extends DocumentHandle implements Handle {

	/**
	 * Format code returned by getFormat.
	 */
	public static final int FORMAT_DOC = 200;
	
	/** The underlying LEO file of the document */
	protected LEOFile leoFile;
	
	
	/**
	 * Instantiates a Document with the contents of the named file
	 * @param f
	 * @throws IOException
	 */
	public WordDocumentHandle(File f) throws IOException{		
		loadFromFile(f);		
		// name is set only after loading succeeds. The stream and LEOFile constructors leave it
		// unset.
		name = f.getName();
	}

	public WordDocumentHandle(InputStream is) throws IOException{
		loadFromStream(is);
	}

	/**
	 * Instantiates a Document with the given LEO file
	 * @param leoFile
	 * @throws IOException
	 */
	public WordDocumentHandle(LEOFile leoFile) throws IOException{
		this.leoFile= leoFile;
	}

	/**
	 * LEOFile is built from a File, so the stream is first copied to a temp file. leoFile is then
	 * closed so the temp file can be deleted, and the caller's stream is closed here as well.
	 */
	protected void loadFromStream(InputStream in) throws IOException {
		File tmpfile= File.createTempFile("ExtenXLS_temp", ".xls");
		JFileWriter.writeToFile(in, tmpfile);
		loadFromFile(tmpfile.getAbsoluteFile());

		// release the file, then get rid of the temp file
		if (leoFile!=null)
			leoFile.close();

		in.close();
		if (!tmpfile.delete())						
			if (DEBUGLEVEL > 50)
				Logger.logWarn("Could not delete tempfile: " + tmpfile.toString());
	}

	protected void loadFromFile(File f) throws IOException {
		leoFile= new LEOFile(f);
	}
	
	public String getTextContent(){
		 return "";
	}

	public void reset() {
		throw new UnsupportedOperationException();
	}

	public int getFormat() {
		return FORMAT_DOC;
	}

	public String getFileExtension() {
		return ".doc";
	}

	public void write(OutputStream out, int format) throws IOException {
	}

	public void close() throws IOException {
		leoFile.close();
	}
	
	
	protected void finalize() {
		// release the underlying file when the object is garbage-collected
		try {
			close();
		} catch (Exception ignored) {
		}
	}
	
	public void writeXmlDocument( XMLStreamWriter xsw) throws XMLStreamException {
		XmlWriterSupport.startDocument(xsw);
		xsw.writeStartElement("head");
		xsw.writeStartElement("title");
		xsw.writeCharacters(getName());
		xsw.writeEndElement();
		xsw.writeEndElement();
		xsw.writeStartElement("body");
		// writeEndDocument closes every open element, including body, which is left empty.
		xsw.writeEndDocument();
	}
	
	public void writeToStream(OutputStream os) throws IOException {
		XMLStreamWriter xsw;
		try {
			xsw = XmlWriterSupport.outputFactory.createXMLStreamWriter(os, "UTF-8");
			writeXmlDocument(xsw);
			xsw.close();
		} catch (XMLStreamException e) {
			// Attempt to rethrow IOException
			Throwable wrappedException = e.getNestedException();
			// Unwraps an I/O failure from the XML writer so callers see the IOException that
			// writeToStream declares.
			if (wrappedException instanceof IOException) {
				throw (IOException)wrappedException;
			}
			// Otherwise wrap with runtime exception
			throw new RuntimeException(e);
		}
	}
}
