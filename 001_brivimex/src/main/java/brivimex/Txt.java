package brivimex;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

/**
 * 
 * Creates a textfile, where the decimal separator is a point
 */
public class Txt {
	/**
	 * Writes everything in the constructor; any IOException is dropped, which can leave a partial
	 * or empty file with no error shown.
	 */
	public Txt(File f,  String date, String time, String operator, String note, double[] measurements, double mean, double stdev, 
			double min, double max, String device, String unit)
	{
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
			out.write("Statistics");
			out.newLine();
			out.newLine();
			out.write("Number: " + measurements.length); out.newLine();
			out.write("Mean: " + mean); out.newLine();
			out.write("St.dev.: " + stdev); out.newLine();
			out.write("Minimum: " + min);out.newLine();
			out.write("Maximum: " + max); out.newLine();
			out.newLine();
			out.write("---------------------------"); out.newLine();
			for(int i=0; i<measurements.length; i++)
			{
				// Double.toString always writes a point as the decimal separator, whatever the
				// default locale.
				out.write(i+1 + "  " + Double.toString(measurements[i]) + " " + unit); out.newLine();
			}
			out.close();
		} 
		catch (IOException e) 
		{
		}		
	}
}
