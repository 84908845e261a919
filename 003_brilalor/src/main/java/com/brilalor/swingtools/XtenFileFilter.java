/*
 * Accepts every directory and every file whose text after the last dot equals an added extension,
 * with both sides compared in lower case.
 */
package com.brilalor.swingtools;

import java.io.File;
import java.util.Vector;

import javax.swing.filechooser.FileFilter;

/**
 * File chooser filter accepting directories and files with one of the added extensions.
 */
public class XtenFileFilter extends FileFilter {

	private final Vector extensions = new Vector();
	private String description = "";

	public void addExtension(String ext) {
		extensions.add(ext.toLowerCase());
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getDescription() {
		return description;
	}

	public boolean accept(File f) {
		if (f.isDirectory())
			return true;
		String name = f.getName();
		int dot = name.lastIndexOf('.');
		// For "report.TAR.GZ" only "gz" is tested, and a name without a dot is refused.
		return dot > -1 && extensions.contains(name.substring(dot + 1).toLowerCase());
	}
}
