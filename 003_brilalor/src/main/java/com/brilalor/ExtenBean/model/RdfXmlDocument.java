package com.brilalor.ExtenBean.model;

import java.io.File;

import org.jdom.Element;

/**
 * A node of a mapping document that holds its JDOM element, so that new children are appended
 * under it; the root also holds the path of the .rdf/.doml file.
 */
public class RdfXmlDocument extends RdfDataObject {
	static final long serialVersionUID = -2263402725307406553L;

	private Element xmlElement = null;
	private String documentName = null;

	public RdfXmlDocument() {
	}

	public void setXmlElement(Element e) {
		xmlElement = e;
	}

	public Element getXmlElement() {
		return xmlElement;
	}

	/**
	 * Path of the .rdf/.doml file; its directory becomes the base directory of template paths.
	 */
	public void setDocumentName(String path) {
		documentName = path;
		// An empty path or one with no directory leaves the base directory as it was; it is
		// static, so every node sees the change.
		if (path != null && !path.equals("") && new File(path).getAbsoluteFile().getParent() != null)
			baseDirectory = new File(path).getAbsoluteFile().getParent() + File.separator;
	}

	public String getDocumentName() {
		return documentName;
	}

	public void setRdfPath(String path) {
		setDocumentName(path);
	}

	public String getRdfPath() {
		return getDocumentName();
	}

	public void setDocumentPath(String path) {
		setDocumentName(path);
	}

	public void setKey(String path) {
		setDocumentName(path);
	}

	/**
	 * Hangs an existing node under this one, taking it from any previous parent.
	 */
	public void attachChild(RdfDataObject child) {
		// Detached first, or the child would stay listed under its old parent as well.
		child.detach();
		addChild(child);
	}
}
