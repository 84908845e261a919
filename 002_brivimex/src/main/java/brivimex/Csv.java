package brivimex;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

public class Csv {
	
	/**
	 * Writes every value followed by ";" on a single line, so the file ends with a trailing
	 * separator. An IOException goes to the caller, and the writer is not closed if a write fails.
	 */
	public Csv(File f, double[] measurements) throws IOException
	{
		try {
			BufferedWriter out = new BufferedWriter(new FileWriter(f));
			for (int i = 0; i < measurements.length; i++) {
	            out.write(Double.toString(measurements[i]));
	            out.write(";");
	         }
			out.close();
		} catch (IOException e) {
			throw e;
		}
		
	}

}
