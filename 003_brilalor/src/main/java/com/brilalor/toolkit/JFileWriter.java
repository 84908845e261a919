package com.brilalor.toolkit;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * Writes text and streams to files.
 */
public class JFileWriter {

	/** Writes text as the whole content of the file. */
	public void writeLine(String file, String text) throws IOException {
		// FileWriter truncates an existing file and uses the platform's default charset.
		FileWriter w = new FileWriter(file);
		try {
			w.write(text);
		} finally {
			w.close();
		}
	}

	public void copyFile(File src, String destPath) throws IOException {
		// An existing destination is overwritten. Missing parent directories are not created.
		Files.copy(src.toPath(), new File(destPath).toPath(), StandardCopyOption.REPLACE_EXISTING);
	}

	/** Writes the rest of the stream to the file. */
	public static void writeToFile(InputStream in, File f) throws IOException {
		FileOutputStream out = new FileOutputStream(f);
		try {
			// Only out is closed here; in stays open for the caller.
			in.transferTo(out);
		} finally {
			out.close();
		}
	}
}
