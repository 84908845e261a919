package brivimex;

import com.lowagie.text.DocumentException;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;

import jxl.read.biff.BiffException;
import jxl.write.WriteException;

/**
 * Holds one series of measured values together with its limits and statistics, and builds charts
 * and export files from them. The field i is a shared cursor reused by several methods, so two
 * calls running at once on one instance would clash.
 */
public class Measurement {
	
	private double mean;
	private double stdev;
	private double max;
	private double min;
	private double kVar;
	private double lowLim;
	private double upLim;
	private int ltlCt;
	private int gtlCt;
	private double cp;
	private double cpk;
	private int number;
	private String unit;
	private ArrayList<Value> values;
	private String note;
	private String date;
	private String time;
	private String operator;
	private ArrayList<String> device = new ArrayList<String>();
	
	private double[] dVal;
	private double[] pValues;
	
	private Pdf pdf;
	private Xls xls;
	private Csv csv;
	private Txt txt;
	
	private double[] limVal;
	private double offset;
	private int i;
	private Chart chart;
	private double calcMean;
	private double calcStdev;
	private double calcMax;
	private double calcMin;

	private File tmp;
	
	/** Measurement constructor
	 * 
	 * Constructor for Measurement class
	 */
	public Measurement()
	{
		values = new ArrayList<Value>();
		number = 0;
		kVar = 0.0;
		cp = 0.0;
		cpk = 0.0;
		gtlCt = 0;
		ltlCt = 0;
		lowLim = 0.0;
		upLim = 0.0;
		offset = 0.0;
		// Prints the offset, which is always 0.0 at this point.
		System.out.println(offset);
		unit = "um";
		operator = "";
		note = "";
		
	}
	/** Print all measurement data
	 *
	 * Creates a temporary PDF document for the measurement data
	 * 
	 * @param valuesOnly Whether to save only values in lower section or quality insurance PDF
	 * @return tmp File object
	 * 
	 * @see Pdf
	 * 
	 * 
	 */
	public File print(boolean valuesOnly) throws FileNotFoundException, DocumentException, IOException
	{
		
		// i must be reset before the fill loop because it is a field left over from earlier calls.
		i = 0;
		dVal = new double[0];
		// With no values, dVal stays empty, limVal keeps whatever an earlier call left (possibly
		// null), the calc fields keep their previous results, and no chart is drawn.
		if(!values.isEmpty())
		{
			dVal = new double[values.size()];
			limVal = new double[values.size()];
			for(Value val : values)
			{
				dVal[i] = val.getValue();
				limVal[i] = val.getLimit();
				i++;
			}
			calcMean = calcMean(dVal);
			calcStdev = calcStdev(dVal);
			calcMin = calcMin(dVal);
			calcMax = calcMax(dVal);
	
			// Mean and stdev are rounded to one decimal place before they reach the chart and PDF.
			// Min and max are not rounded.
			calcMean = roundDouble(calcMean, 1);
			calcStdev = roundDouble(calcStdev, 1);
			
			chart = new Chart(unit, dVal, calcMean, upLim, lowLim, calcStdev, calcMin);
			}
		// Each call creates a new temporary file. Deleting it is left to the caller.
		tmp = File.createTempFile("fixPdf", ".pdf");
		
			pdf = new Pdf(tmp, date, time, operator, note, dVal,
					calcMean, calcStdev, calcMin, calcMax, upLim, lowLim, cp, cpk, kVar, limVal, offset, ltlCt, gtlCt, device, unit, valuesOnly);
			
			
		return tmp;
		
 
		
	}
	/** Print selected data
	 *
	 * Creates PDF document tmp.pdf for the selected rows of
	 * measurements
	 * 
	 * @param selection Integer array of rows selected (for export PDF)
	 * @param line_count Offset subtracted from each selected row
	 * @param valuesOnly Whether to save only values in lower section or quality insurance PDF
	 * @return tmp File object
	 * 
	 * @see Pdf
	 * 
	 * 
	 */
	public File print(int[] selection,int line_count, boolean valuesOnly) throws FileNotFoundException, DocumentException
	{
		
		
		
		// Entries of pValues stay 0.0 when their selection does not match any value index, and
		// those zeros then enter the statistics.
		pValues = new double[selection.length];
		int selLt = 0, selGt = 0;
		
		
		dVal = new double[values.size()];
		limVal = new double[values.size()];
		 i = 0;
		for(Value val : values)
		{
			dVal[i] = val.getValue();
			limVal[i] = val.getLimit();
			i++;
		}
		// Selected rows are shifted to zero-based value indices. This changes the caller's array
		// in place, so passing the same array twice shifts it twice.
		for (int i = 0; i < selection.length; i++) {
			selection[i] -= line_count;
		}
		i = 0;
		while(i < selection.length)
		{
			// Copying into limVal in place means an earlier selected slot can be overwritten
			// before a later selection reads it. Results depend on the order of the selection.
			for(int j = 0; j < dVal.length; j++)
			{
				if(selection[i] == (j))
				{
					pValues[i] = dVal[j];
					limVal[i] = limVal[j];
					if(limVal[i] == 1) selLt++;
					if(limVal[i] == 2) selGt++;
				}
			}
			
			i++;
		}
			// An empty selection gives NaN from calcMean, and calcMin/calcMax throw
			// ArrayIndexOutOfBoundsException.
			calcMean = calcMean(pValues);
			calcStdev = calcStdev(pValues);
			calcMin = calcMin(pValues);
			calcMax = calcMax(pValues);
	
			calcMean = roundDouble(calcMean, 1);
			calcStdev = roundDouble(calcStdev, 1);
			chart = new Chart(unit, pValues, calcMean, upLim, lowLim, calcStdev, calcMin);

			// Written to a fixed name in the working directory, unlike the temp file used when
			// printing everything.
			tmp = new File("tmp.pdf");
			pdf = new Pdf(tmp, date, time, operator, note, pValues,
					calcMean, calcStdev, calcMin, calcMax, upLim, lowLim, cp, cpk, kVar, limVal, offset, selLt, selGt, device, unit, valuesOnly);
			
			
			
		return tmp;
		
	}
	/** Export file in various formats
	 * 
	 * Exports given set of measurements in format determined by type to 
	 * file f
	 *
	 * @param f File object for chosen file
	 * @param type Type of file (► pdf, ► xls, ► csv, ► txt)
	 * @param valuesOnly Whether to save only values in lower section or quality insurance PDF
	 * 
	 * @see Pdf
	 * @see Xls
	 * @see Csv
	 * @see Txt
	 */
	public void export(File f, String type, boolean valuesOnly) throws FileNotFoundException, DocumentException, IOException, WriteException, BiffException
	{
		
		
		// As in print, the statistics are computed only when values exist. Otherwise the calc
		// fields keep their previous results.
		i = 0;
		dVal = new double[0];
		if(!values.isEmpty())
		{
			limVal = new double[values.size()];
			dVal = new double[values.size()];
			for(Value val : values)
			{
				dVal[i] = val.getValue();
				limVal[i] = val.getLimit();
				i++;
			}
			
		
					
		calcMean = calcMean(dVal);

		calcStdev = calcStdev(dVal);
		calcMin = calcMin(dVal);
		calcMax = calcMax(dVal);
				
		calcMean = roundDouble(calcMean,  1);
		
		calcStdev = roundDouble(calcStdev, 1);}
		// The format is chosen by substring, so a type string like "a.pdf.txt" matches pdf first.
		// An unknown type writes nothing.
		if(type.contains(".pdf"))
		{
			if(!values.isEmpty()){chart = new Chart(unit, dVal, calcMean, upLim, lowLim, calcStdev, calcMin);}
			pdf = new Pdf(f, date, time, operator, note, dVal,
						calcMean, calcStdev, calcMin, calcMax, upLim, lowLim, cp, cpk, kVar, limVal, offset, ltlCt, gtlCt, device, unit, valuesOnly);
			
		}
		else if(type.contains(".xls"))
		{
			if(!values.isEmpty()){
			chart = new Chart(unit, dVal, calcMean, upLim, lowLim, calcStdev, calcMin);}
			
			xls = new Xls(f, date, time, operator, note, dVal, calcMean,
					calcStdev, calcMin, calcMax, upLim, lowLim, cp, cpk, kVar, limVal, offset, ltlCt, gtlCt, device, unit, valuesOnly);
		}
		else if(type.contains(".csv"))
		{
			// CSV gets only the raw values, not statistics or limits.
			csv = new Csv(f, dVal);
		}
		else if(type.contains(".txt"))
		{
			// The txt format receives no ltlCt or gtlCt counts.
			txt = new Txt(f, date, time, operator, note, dVal, calcMean,
					calcStdev, calcMin, calcMax, upLim, lowLim, cp, cpk, kVar, limVal, offset, device, unit, valuesOnly);
		}
	}
	/** Export file in various formats
	 * 
	 * Exports selected rows of measurements in format determined by type to 
	 * file f
	 *
	 * @param f File object for chosen file
	 * @param selection Integer array of rows selected
	 * @param line_count Offset subtracted from each selected row
	 * @param type Type of file (► pdf, ► xls, ► csv, ► txt)
	 * @param valuesOnly Whether to save only values in lower section or quality insurance PDF
	 * 
	 * @see Pdf
	 * @see Xls
	 * @see Csv
	 * @see Txt
	 */
	public void export(File f, int[] selection, int line_count,String type, boolean valuesOnly) throws FileNotFoundException, IOException, DocumentException, WriteException, BiffException
	{
		
		pValues = new double[selection.length];
		int selLt = 0, selGt = 0;
		
		
		dVal = new double[values.size()];
		limVal = new double[values.size()];
		 i = 0;
		for(Value val : values)
		{
			dVal[i] = val.getValue();
			limVal[i] = val.getLimit();
			i++;
		}
		// Same in-place shift of selection as in the selection overload of print.
		for (int i = 0; i < selection.length; i++) {
			selection[i] -= line_count;
		}
		i = 0;
		while(i < selection.length)
		{
			for(int j = 0; j < dVal.length; j++)
			{
				if(selection[i] == (j))
				{
					pValues[i] = dVal[j];
					limVal[i] = limVal[j];
					if(limVal[i] == 1) selLt++;
					if(limVal[i] == 2) selGt++;
					
				}
			}
			
			i++;
		}
			calcMean = calcMean(pValues);
			calcStdev = calcStdev(pValues);
			calcMin = calcMin(pValues);
			calcMax = calcMax(pValues);
	
			calcMean = roundDouble(calcMean, 1);
			calcStdev = roundDouble(calcStdev, 1);
			
		if(type.contains(".pdf"))
		{
			chart = new Chart(unit, pValues, calcMean, upLim, lowLim, calcStdev, calcMin);
			pdf = new Pdf(f, date, time, operator, note, pValues,
					calcMean, calcStdev, calcMin, calcMax, upLim, lowLim, cp, cpk, kVar, limVal, offset, selLt, selGt, device, unit, valuesOnly);
			
		}
		else if(type.contains(".xls"))
		{
			chart = new Chart(unit, pValues, calcMean, upLim, lowLim, calcStdev, calcMin);
			xls = new Xls(f, date, time, operator, note, pValues, calcMean,
					calcStdev, calcMin, calcMax, upLim, lowLim, cp, cpk, kVar, limVal, offset, selLt, selGt, device, unit, valuesOnly);
		}
		else if(type.contains(".csv"))
		{
			csv = new Csv(f, pValues);
		}
		else if(type.contains(".txt"))
		{
			txt = new Txt(f, date, time, operator, note, pValues, calcMean,
					calcStdev, calcMin, calcMax, upLim, lowLim, cp, cpk, kVar, limVal, offset, device, unit, valuesOnly);
		}
		
		 
	}
	
	/** Mean Setter
	 * 
	 * Sets measurement mean value
	 * 
	 * @param mean Mean value
	 */
	public void setMean(double mean)
	{
		this.mean = mean;
	}
	/**
	 * Stores the caller's list itself, not a copy, and echoes each entry to stdout.
	 */
	public void setDevice(ArrayList<String> device)
	{
		this.device = device;
		 for (String d : this.device) {
			System.out.println(d);
			
		}
	}
	/** Get number of measurements
	 * 
	 * Returns number of measurements
	 * 
	 * @return number
	 * 
	 * @see Measurement
	 * @see Node
	 */
	public int getNumber()
	{
		return this.number;
	}
	/** Date setter
	 *
	 * Sets date of measurement
	 * 
	 * @param date
	 * 
	 * @see Measurement
	 * @see Node
	 */
	public void setDate(String date)
	{
		this.date = date;
	}
	/** Set probe calibration offset
	 *
	 * Sets offset determined by probe calibration
	 * 
	 * @param offset
	 * 
	 * @see Measurement
	 */
	public void setOffset(double offset)
	{
		this.offset = offset;
	}
	/** Get probe calibration offset
	 *
	 * Returns offset determined by probe calibration
	 * 
	 * @return offset Offset
	 * @see Measurement
	 */
	public double getOffset()
	{
		return this.offset;
	}
	/** Time Setter
	 * 
	 * Sets time of measurement
	 * 
	 * @param time Time string
	 */
	public void setTime(String time)
	{
		this.time = time;
	}
	/** Number setter
	 *
	 * Sets number of elements for measurement
	 * 
	 * @param number
	 * 
	 * @see Measurement
	 * @see Node
	 */
	public void setNumber(int number)
	{
		this.number = number;
	}
	/** Stdev setter
	 *
	 * Sets st. deviation for measurement
	 * 
	 * @param stdev
	 * 
	 * @see Measurement
	 * @see Node
	 */
	public void setStdev(double stdev)
	{
		this.stdev = stdev;
	}
	/** Max setter
	 *
	 * Sets max value of measurement
	 * 
	 * @param max
	 * 
	 * @see Measurement
	 * @see Node
	 */
	public void setMax(double max)
	{
		this.max = max;
	}
	/** kVar setter
	 *
	 * Sets kVar for measurement
	 * 
	 * @param kVar
	 * 
	 * @see Measurement
	 * @see Node
	 */
	public void setKvar(double kVar)
	{
		this.kVar = kVar;
	}
	/** Min setter
	 *
	 * Sets min value for measurement
	 * 
	 * @param min
	 * 
	 * @see Measurement
	 * @see Node
	 */
	public void setMin(double min)
	{
		this.min = min;
	}
	/** Min getter
	 *
	 * Gets min value of measurement
	 * 
	 * @return min
	 * 
	 * @see Measurement
	 * @see Node
	 */
	public double getMin()
	{
		return this.min;
	}
	/** Max getter
	 *
	 * Gets max value of measurement
	 * 
	 * @return max
	 * 
	 * @see Measurement
	 * @see Node
	 */
	public double getMax()
	{
		return this.max;
	}
	/** Mean getter
	 *
	 * Calculates mean value of measurement values
	 * 
	 * @return mean
	 * 
	 * @see Measurement
	 * @see Node
	 */
	public double getMean()
	{
		// Rebuilds dVal from the current values on every call. An empty list gives 0/0, which is
		// NaN.
		dVal = new double[values.size()];
		i = 0;
		for (Value val : values)
		{
			dVal[i] = val.getValue();
			i++;
		}
		return calcMean(dVal);
	}
	/** Stdev getter
	 *
	 * Calculates stdev value of measurement values
	 * 
	 * @return stdev
	 * 
	 * @see Measurement
	 * @see Node
	 */
	public double getStdev()
	{
		// Returns the sample stdev of the current values, unrounded, unlike the rounded figure
		// that is exported.
		dVal = new double[values.size()];
		i = 0;
		for (Value val : values)
		{
			dVal[i] = val.getValue();
			i++;
		}
		return calcStdev(dVal);
	}
	/** Operator setter
	 *
	 * Sets operator for measurement
	 * 
	 * @param operator Operator name as string
	 * 
	 * @see Measurement
	 */
	public void setOperator(String operator)
	{
		this.operator = operator;
	}
	/** Note setter
	 *
	 * Sets note for measurement
	 * 
	 * @param note Note as string
	 * 
	 * @see Measurement
	 */
	public void setNote(String note)
	{
		this.note = note;
	}
	/** Low limit setter
	 *
	 * Sets limit value into measurement low limit
	 * 
	 * @param lowLim Low limit double
	 * 
	 * @see Measurement
	 */
	public void setLowLim(double lowLim)
	{
		this.lowLim = lowLim; 
	}
	/** Upper limit setter
	 *
	 * Sets limit value into measurement upper limit
	 * 
	 * @param upLim Upper limit double
	 * 
	 * @see Measurement
	 */
	public void setUpLim(double upLim)
	{
		this.upLim = upLim;
	}
	/** Upper limit getter
	 *
	 * Gets Upper limit value of measurement
	 * 
	 * @return upLim Upper limit of measurement
	 * 
	 */
	public double getUpLim()
	{
		return this.upLim;
	}
	/** Lower limit getter
	 *
	 * Gets Lower limit value of measurement
	 * 
	 * @return lowLim Lower limit of measurement
	 * 
	 */
	public double getLowLim()
	{
		return this.lowLim;
	}
	/** LowerThanLimitCount getter
	 *
	 * Gets LowerThanLimitCount value of measurement
	 * 
	 * @return ltlCt Count of values lower than limit
	 * 
	 */
	public int getLtlCt()
	{
		return this.ltlCt;
	}
	/** GreaterThanLimitCount getter
	 *
	 * Gets GreaterThanLimitCount value of measurement
	 * 
	 * @return gtlCt Count of values greater than limit
	 * 
	 */
	public int getGtlCt()
	{
		return this.gtlCt;
	}
	/** GreaterThanLimitCount increment
	 *
	 * Increment GreaterThanLimitCount value of measurement
	 * 
	 * 
	 */
	public void incGtlCt()
	{
		this.gtlCt++;
	}
	/** LowerThanLimitCount increment
	 *
	 * Increment LowerThanLimitCount value of measurement
	 * 
	 * 
	 */
	public void incLtlCt()
	{
		this.ltlCt++;
	}
	/** Cp setter
	 *
	 * Sets Cp value into measurement Cp
	 * 
	 * @param cp Cp value
	 * 
	 * @see Measurement
	 */
	public void setCp(double cp)
	{
		this.cp = cp;
	}
	/** Cpk setter
	 *
	 * Sets Cpk value into measurement Cpk
	 * 
	 * @param Cpk Cpk value
	 * 
	 * @see Measurement
	 */
	public void setCpk(double Cpk)
	{
		this.cpk = Cpk;
	}
	/** Valuecount getter
	 *
	 * Gets value count of measurement values ArrayList
	 * 
	 * @return values.size() Count of measurements
	 */
	public int getValuecount()
	{
		return values.size();
	}
	/** Values getter
	 *
	 * Gets ArrayList of values
	 * 
	 * @return values ArrayList of values
	 */
	public ArrayList<Value> getValues()
	{
		// Returns the live list, so changes made by the caller alter this measurement.
		return values;
	}
	/** ValSize getter
	 *
	 * Gets number of values in given measurement
	 * 
	 * @return values.size() Size of values ArrayList
	 */
	public int getSize()
	{
		return values.size();
	}
	/** Add value
	 *
	 * Adds new value to values ArrayList
	 * 
	 * @param val Value to add
	 */
	public void addVal(Value val)
	{
		values.add(val);
	}
	/** Unit setter
	 *
	 * Sets given unit string
	 * 
	 * @param unit (String)
	 */
	public void setUnit(String unit)
	{
		this.unit = unit;
	}
	
	
	
	/** Calculate mean
	 * 
	 * Calculates mean value for given data array
	 * 
	 * @param pValues Double array of values
	 * @return (Double) Mean
	 */
	public final static double calcMean(double pValues[]) 
	 { 
		double sum = 0.0;
		for(int i=0;i<pValues.length;i++) {
			sum+=pValues[i];
		}
		// An empty array gives 0.0/0, which is NaN rather than an exception.
		return sum/pValues.length;
	}
	/** Calculate st. deviation
	 * 
	 * Calculates sample st. deviation value for given data array
	 * 
	 * @param pValues Double array of values
	 * @return (Double) St. deviation, 0 for fewer than two values
	 */
	public final static double calcStdev(double pValues[]) {
		double mean = 0.0;
		int n = pValues.length;
	      // Fewer than two values have no sample deviation, so 0 is returned instead of dividing
	      // by n-1 = 0.
	      if ( n < 2 )
	      {
	    	  return 0;
	      }
	      double sum = 0.0;
	    	  for (int i=0; i<n; i++) {
	    		  mean += pValues[i];
	    	  }
	      
	      mean /= n;
	      for (int i=0; i<n; i++) {
	    	  double v = pValues[i] - mean;
	    	  sum += v*v;
	      }               
	      // Dividing by n-1 gives the sample stdev. For {1, 2, 3} that is sqrt(2/2) = 1.
	      return Math.sqrt(sum/(n-1));
	}    // stdev 
	/** Calculate min
	 * 
	 * Calculates min value for given data array
	 * 
	 * @param pValues Double array of values
	 * @return (Double) Min
	 */
	public final static double calcMin(double pValues[]) {
		int index = 0;
		double smallest=0.0;
		// Throws ArrayIndexOutOfBoundsException on an empty array.
		smallest = pValues[0];
		for (int i = 0; i < pValues.length; i++)
		{
			if(smallest > pValues[i])
			{
				smallest = pValues[i];
				index = i;
			}
		}
		return pValues[index];
		
	}
	/** Calculate max
	 * 
	 * Calculates max value for given data array
	 * 
	 * @param pValues Double array of values
	 * @return (Double) Max
	 */
	public final static double calcMax(double pValues[]) {
		int index = 0;
		double largest=0.0;
		// Throws ArrayIndexOutOfBoundsException on an empty array.
		largest = pValues[0];
		for (int i = 0; i < pValues.length; i++)
		{
			if(largest < pValues[i])
			{
				largest = pValues[i];
				index = i;
			}
		}
		return pValues[index];
	}
	
	/** Round value
	 * 
	 * Rounds given value to the given number of decimal places
	 * 
	 * @param d Double for rounding
	 * @param places Precision for rounding
	 * 
	 * @return (Double) Rounded value
	 * 
	 * @see Measurement
	 */
	public static final double roundDouble(double d, int places) {
	    // Scales, rounds half up, then scales back. roundDouble(2.35, 1) gives round(23.5)/10 =
	    // 2.4, though binary representation can shift borderline cases.
	    return Math.round(d * Math.pow(10, places)) / Math.pow(10, places);
	} 

}
