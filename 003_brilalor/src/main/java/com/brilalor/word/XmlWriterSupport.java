package com.brilalor.word;

import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

/**
 * Shared support for writing documents as XML.
 */
class XmlWriterSupport {

	/**
	 * One factory shared by every writer in this package.
	 */
	static final XMLOutputFactory outputFactory = XMLOutputFactory.newInstance();

	/** writes the XML declaration and opens the root element */
	static void startDocument(XMLStreamWriter xsw) throws XMLStreamException {
		xsw.writeStartDocument("UTF-8", "1.0");
		// The html element is left open. Writing ends with writeEndElement and writeEndDocument.
		xsw.writeStartElement("html");
	}
}
