package brivimex;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;

/**
 * 
 * Creates a textfile, where the decimal separator is a point
 */
public class Txt {
	/**
	 * Writes everything in the constructor; an IOException goes to the caller, and can leave a
	 * partial or empty file.
	 */
	public Txt(File f,  String date, String time, String operator, String note, double[] measurements, double mean, double stdev, 
			double min, double max, double upLim, double lowLim, double cp, double cpk, double kVar, double[] limVal, double offset,
			ArrayList<String> deviceLines, String unit, boolean valuesOnly) throws IOException
	{
		// The device header lines go on the first line; valuesOnly leaves out the statistics, and
		// an upper limit of 0 means the transfer had no limits.
		String device = String.join(", ", deviceLines);
		try {
			BufferedWriter out = new BufferedWriter(new FileWriter(f));
			out.write("Measurement " + device + "   " + date + "  " + time); out.newLine();
			// Operator and note lines are left out when empty; a null value would throw
			// NullPointerException here.
			if(!operator.equals(""))
			{
				out.write("Operator: " + operator);
				out.newLine();
			}
			if(!note.equals(""))
			{
				out.write("Note: " + note);
				out.newLine();
			}
			out.newLine();
			if(!valuesOnly)
			{
			out.write("Statistics");
			out.newLine();
			out.newLine();
			out.write("Number: " + measurements.length); out.newLine();
			out.write("Mean: " + mean); out.newLine();
			out.write("St.dev.: " + stdev); out.newLine();
			out.write("Minimum: " + min);out.newLine();
			out.write("Maximum: " + max); out.newLine();
			out.write("Offset: " + offset); out.newLine();
			out.write("kVar: " + kVar); out.newLine();
			out.write("Cp: " + cp); out.newLine();
			out.write("Cpk: " + cpk); out.newLine();
			if(upLim != 0)
			{
				out.write("Lower limit: " + lowLim); out.newLine();
				out.write("Upper limit: " + upLim); out.newLine();
			}
			out.newLine();
			}
			out.write("---------------------------"); out.newLine();
			for(int i=0; i<measurements.length; i++)
			{
				// Double.toString always writes a point as the decimal separator, whatever the
				// default locale.
				// A value the gauge flagged is marked "<" (below the lower limit) or ">" (above the upper).
				String mark = limVal[i] == 1 ? "< " : limVal[i] == 2 ? "> " : "";
				out.write(i+1 + "  " + mark + Double.toString(measurements[i]) + " " + unit); out.newLine();
			}
			out.close();
		} 
		catch (IOException e) 
		{
			throw e;
		}		
	}
}
