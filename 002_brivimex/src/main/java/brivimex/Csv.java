package brivimex;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

public class Csv {
	
	/**
	 * Writes every value followed by ";" on a single line, so the file ends with a trailing
	 * separator. Any IOException is swallowed, and the writer is not closed if a write fails.
	 */
	public Csv(File f, double[] measurements)
	{
		try {
			BufferedWriter out = new BufferedWriter(new FileWriter(f));
			for (int i = 0; i < measurements.length; i++) {
	            out.write(Double.toString(measurements[i]));
	            out.write(";");
	         }
			out.close();
		} catch (IOException e) {
		
		}
		
	}

}
