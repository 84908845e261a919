/*
 * Opens the named file through a buffer as a DataInputStream; a missing file throws
 * FileNotFoundException.
 */
package com.brilalor.toolkit;

import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;

/**
 * A file read line by line.
 */
public class InFile extends DataInputStream {

	public InFile(String filename) throws FileNotFoundException {
		super(new java.io.BufferedInputStream(new FileInputStream(filename)));
	}
}
