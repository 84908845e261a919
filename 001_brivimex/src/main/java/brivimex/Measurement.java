package brivimex;

import com.lowagie.text.DocumentException;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;

import jxl.read.biff.BiffException;
import jxl.write.WriteException;

/**
 * Holds one series of values with stats set from outside; print and export turn them into PDF,
 * XLS, CSV or TXT files.
 */
public class Measurement 
{
	private int id; // unique Nr. of a measurement
	private double mean; // mean value of all measurements
	private double stdev; // standard deviation of all measurements
	private double max; // maximum
	private double min; // minimum
	private double kVar;
	private ArrayList<Value> values = new ArrayList<Value>(); 
	private int number=0; // number of measurements
	private String device; // device on which the measurements were made
	private boolean print; // switchboard that indicates if a measurement is supposed to be exported
	private String date;
	private String time;
	private String operator; // operator who did the measurements
	private String note; // note that was assigned to a measurement
	private double dVal[]; // stores current double values
	private double pValues[]; // stores double values to calculate while printing
	private Pdf pdf;
	private Xls xls;
	private Txt txt;
	private Csv cvs;
	private String unit="um";
	private int i;
	private Chart chart;
	private double calcMean;
	private double calcStdev;
	private double calcMax;
	private double calcMin;
	private File tmp;
	
	/**
	 * Constructor
	 */
	public Measurement()
	{
		this.operator="";
		this.note="";
		this.print= false;
	}
	
	/**
	 * Creates a pdf file with all measurements and stats
	 * 
	 * @throws FileNotFoundException if the PDF file cannot be created
	 * @throws DocumentException if the document cannot be created
	 */
	public void print() throws FileNotFoundException, DocumentException
	{
		i=0;
		dVal= new double[values.size()];
		// This first chart is built from an array still all zeros; the one rebuilt below after
		// filling dVal overwrites its PNGs.
		chart= new Chart(unit, dVal, mean, stdev);
		for(Value val: values)
		{				
			dVal[i]=val.getValue();
			i++;
		}
		
		chart= new Chart(unit, dVal, mean, stdev);
		tmp= new File("tmp.pdf");
		// Uses the stored stats as set by the setters, not values computed from dVal here.
		pdf=new Pdf(tmp, this.date, this.time, operator, note, dVal, this.mean, this.stdev, this.min, this.max,this.device, unit);
	}
	
	/**
	 * Creates a pdf file with the selected measurements and stats
	 * 
	 * @throws FileNotFoundException if the PDF file cannot be created
	 * @throws DocumentException if the document cannot be created
	 */
	public void print(int[] selection) throws FileNotFoundException, DocumentException
	{
		pValues= new double[selection.length];
		dVal= new double[values.size()];
		// create double values from selection
		this.i=0;
		for(Value val: values)
		{				
			dVal[i]=val.getValue();
			i++;
		}
		
		//the first value is at index 2
		for(int i=0; i<selection.length; i++)
			selection[i]=selection[i]-2;

		//copy selected values in double array for pdf creation
		this.i=0;
		// A selection index outside 0..size-1 matches nothing and leaves a 0.0 in pValues.
		while(this.i<selection.length)
		{
			for(int j=0;j<dVal.length;j++)
			{
				if(selection[i]==j)
					pValues[this.i]=dVal[j];
			}
			this.i++;
		}

		//create chart
		chart= new Chart(unit, pValues, mean, stdev);

		//create statistics
		calcMean=Measurement.calcMean(pValues);
		// Population standard deviation (divides by n); e.g. {1,3} gives mean 2 and stdev 1.
		calcStdev=Measurement.calcStdev(pValues);
		calcMin=Measurement.calcMin(pValues);
		calcMax=Measurement.calcMax(pValues);
		// Mean and stdev are rounded to one decimal, min and max are not; e.g. 12.345 becomes
		// 12.3.
		calcMean=roundDouble(calcMean, 1);
		calcStdev=roundDouble(calcStdev, 1);
		tmp= new File("tmp.pdf");
		pdf=new Pdf(tmp, this.date, this.time, operator, note, pValues, calcMean, calcStdev, calcMin, calcMax,this.device, unit);
	}
	
	
	
	/**
	 * Exports all measurements as pdf, xls, csv or txt file
	 * 
	 * @param f
	 * @param type
	 * @throws FileNotFoundException if the PDF file cannot be created
	 * @throws DocumentException if the document cannot be created
	 * @throws WriteException if the XLS file cannot be created
	 * @throws IOException if a measurement cannot be exported
	 * @throws BiffException if an error occurred, while creating the XLS file
	 */
	public void export(File f, String type) throws FileNotFoundException, DocumentException, IOException, WriteException, BiffException
	{
		i=0;
		dVal= new double[values.size()];
		for(Value val: values)
		{				
			dVal[i]=val.getValue();
			i++;
		}
		
		//create pdf
		if(type.contains(".pdf"))
		{
			chart= new Chart(unit, dVal, mean, stdev);
			pdf=new Pdf(f, this.date, this.time, operator, note, dVal, this.mean, this.stdev, this.min, this.max,this.device, unit);
		}
		//create xls
		else if(type.contains(".xls"))
		{
			chart= new Chart(unit, dVal, mean, stdev);
			xls= new Xls(f, this.date, this.time, operator, note, dVal, this.mean, this.stdev, this.min, this.max,this.device, unit);
		}
		else if(type.contains(".csv"))
		{
			// CSV gets only the values, no header or stats.
			cvs= new Csv(f, dVal);
		}
		else if(type.contains(".txt"))
		{
			txt= new Txt(f, this.date, this.time, operator, note, dVal, this.mean, this.stdev, this.min, this.max,this.device, unit);
		}
	}
	
	/**
	 * Exports the selected measurements as pdf, xls, csv or txt file depending on the given type 
	 * 
	 * @param f
	 * @param selection
	 * @param type
	 * @throws FileNotFoundException if the PDF file cannot be created
	 * @throws DocumentException if the document cannot be created
	 * @throws WriteException if the XLS file cannot be created
	 * @throws IOException if the old xls file could not be copied or the new one written
	 * @throws BiffException if an error occurred, while writing the XLS file
	 */
	public void export(File f, int[] selection, String type) throws FileNotFoundException, IOException, DocumentException, WriteException, BiffException
	{

		
		pValues= new double[selection.length];
		dVal= new double[values.size()];
		// create double values from selection
		this.i=0;
		for(Value val: values)
		{				
			dVal[i]=val.getValue();
			i++;
		}
		
		//the first value is at index 2
		for(int i=0; i<selection.length; i++)
			selection[i]=selection[i]-2;

		//copy selected values in double array for pdf creation
		this.i=0;
		while(this.i<selection.length)
		{
			for(int j=0;j<dVal.length;j++)
			{
				if(selection[i]==j)
					pValues[this.i]=dVal[j];
			}
			this.i++;
		}
		this.i=0;
		while(this.i<pValues.length)
		{
			System.out.println(pValues[i]);
			this.i++;
		}
		//create statistics
		calcMean=Measurement.calcMean(pValues);
		calcStdev=Measurement.calcStdev(pValues);
		calcMin=Measurement.calcMin(pValues);
		calcMax=Measurement.calcMax(pValues);
		calcMean=roundDouble(calcMean, 1);
		calcStdev=roundDouble(calcStdev, 1);
		//create pdf
		if(type.contains(".pdf"))
		{
			chart= new Chart(unit, pValues, calcMean, calcStdev);
			pdf=new Pdf(f, this.date, this.time, operator, note, pValues, calcMean, calcStdev, calcMin, calcMax, this.device, unit);
		}
		else if(type.contains(".xls"))
		{
			chart= new Chart(unit, pValues, calcMean, calcStdev);
			xls= new Xls(f, this.date, this.time, operator, note, pValues, calcMean, calcStdev, calcMin, calcMax, this.device, unit);
		}
		else if(type.contains(".csv"))
		{
			cvs= new Csv(f, pValues);
		}
		else if(type.contains(".txt"))
		{
			txt= new Txt(f, this.date, this.time, operator, note, pValues, calcMean, calcStdev, calcMin, calcMax,this.device, unit);
		}
	}
	
	public void setMean(double mean)
	{
		this.mean=mean;
	}
	
	public boolean getPrint()
	{
		return this.print;
	}
	
	public int getNumber()
	{
		return this.number;
	}
	
	public void setDate(String date)
	{
		this.date=date;
	}
	
	public void setTime(String time)
	{
		this.time=time;
	}
	
	public void setPrint(boolean value)
	{
		this.print=value;
	}
	
	public void setNumber(int number)
	{
		this.number=number;
	}
	
	public void setStdev(double stdev)
	{
		this.stdev=stdev;
	}
	
	public void setMax(double max)
	{
		this.max=max;
	}
	
	public void setKvar(double kVar)
	{
		this.kVar=kVar;
	}
	
	public void setMin(double min)
	{
		this.min=min;
	}
	
	public double getMin()
	{
		return min;
	}
	
	public double getMax()
	{
		return max;
	}
	
	public double getMean()
	{
		return mean;
	}
	
	public double getStdev()
	{
		return stdev;
	}
	
	public void setDevice(String device)
	{
		this.device=device;
	}
	
	public void setOperator(String operator)
	{
		this.operator=operator;
	}
	
	public void setNote(String note)
	{
		this.note=note;
		// Notes longer than 28 characters are cut to their first 27.
		if(this.note.length()>28)
			this.note=this.note.substring(0, 27);
	}
	
	public int getValuecount()
	{
		return values.size();
	}

	public ArrayList<Value> getValues()
	{
		return this.values;
	}
	
	public int getSize()
	{
		return this.values.size();
	}
	
	public void addVal(Value value)
	{
		this.values.add(value);
	}
	
	public String getDevice()
	{
		return this.device;
	}
	
	public void setUnit(String unit)
	{
		this.unit=unit;
	}
	
	/**
	 * An empty array gives NaN from 0.0/0.
	 */
	public static final double calcMean(double[] pValues)
	{
		double sum=0.0;
		for(int i=0; i<pValues.length; i++)
			sum+=pValues[i];
		return sum/pValues.length;
	}
	
	public static final double calcStdev(double[] pValues)
	{
		double tmp[]= new double[pValues.length];
		double sum=0.0;
		
		for(int i=0; i<pValues.length; i++)
			sum+=pValues[i];
		double m=calcMean(pValues);
		for(int i=0; i<pValues.length; i++)
			tmp[i]=Math.pow(pValues[i]-m, 2);
		m=calcMean(tmp);
		return Math.sqrt(m);
		
	}
	
	/**
	 * An empty array throws ArrayIndexOutOfBoundsException; the same holds for calcMax.
	 */
	public static final double calcMin(double[] pValues)
	{
		int index=0;
		double smallest= 0.0;
		smallest=pValues[0];
		for(int i=0; i<pValues.length; i++)
		{
			if(smallest>pValues[i])
			{
				smallest=pValues[i];
				index=i;
			}
		}
		return pValues[index];
	}
	
	public static final double calcMax(double[] pValues)
	{
		int index=0;
		double largest=0.0;
		largest=pValues[0];
		for(int i=0; i<pValues.length; i++)
		{
			if(largest<pValues[i])
			{
				largest=pValues[i];
				index=i;
			}
		}
		return pValues[index];
	}

	public static final double roundDouble(double d, int places) 
	{
		 // Scales by 10^places, rounds half up, scales back; e.g. 2.46 with 1 place gives 24.6,
		 // rounded to 25, then 2.5.
		 return Math.round(d * Math.pow(10,(double) places))/Math.pow(10,(double)places);
   }
	
}
