package com.brilalor.formats.LEO;

import java.io.File;
import java.io.IOException;

import org.apache.poi.poifs.filesystem.POIFSFileSystem;

/**
 * An OLE2 compound document file (.doc, .xls), opened read-only through POIFS.
 */
public class LEOFile {

	private final POIFSFileSystem fs;

	public LEOFile(File f) throws IOException {
		// Opened read-only, so the file is not written; close releases it.
		fs = new POIFSFileSystem(f, true);
	}

	/** releases the underlying file */
	public void close() throws IOException {
		fs.close();
	}
}
