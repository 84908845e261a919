package com.brilalor.ExtenXLS;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Reads and writes whole workbooks.
 */
public class ExtenXLS {

	/** reads an .xls workbook from a stream */
	public static WorkBookHandle getXLS(InputStream in) throws IOException {
		try {
			// The stream belongs to this method from here on; it is closed below whether or not
			// reading succeeds.
			return new WorkBookHandle(in, "");
		} finally {
			in.close();
		}
	}

	/** writes the workbook to the named file */
	public static void writeBookToFile(String path, WorkBook book) throws IOException {
		// The file is closed even when writing throws, which may leave a partly written file.
		try (OutputStream out = new FileOutputStream(path)) {
			book.writeBytes(out);
		}
	}
}
