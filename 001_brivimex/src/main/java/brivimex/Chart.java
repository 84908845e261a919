package brivimex;

import java.io.File;
import java.io.IOException;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartUtilities;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.data.statistics.HistogramDataset;
import org.jfree.data.statistics.HistogramType;
import org.jfree.data.xy.IntervalXYDataset;
import org.jfree.data.xy.XYSeries;
import org.jfree.data.xy.XYSeriesCollection;

/**
 * Generates a histogram and an XY chart out of the measurements and saves them as PNG files
 */

public class Chart 
{
	/**
	 * Writes two PNGs to the working directory as a side effect of construction; Pdf and Xls later
	 * load these fixed file names, so a chart must be built before either export.
	 */
	public Chart(String unit, double[] dValues, double mean, double stdev)
	{
		// Bin count for the histogram: 9 bins, or 5 when fewer than 50 values, so small samples
		// don't spread into mostly empty bins.
		int k=9;
		if(dValues.length<50)
			k=5;
		/*
		 * Prepare data
		 */
		HistogramDataset dataset= new HistogramDataset();
		// Bar heights are fractions of the total count, so the y axis stays between 0 and 1
		// whatever the sample size.
		dataset.setType(HistogramType.RELATIVE_FREQUENCY);
		dataset.addSeries("Measurements", dValues, k);
		JFreeChart chart = createChart(dataset, unit, "Histogram");
		try {
			// A write failure is only logged, so a PNG left over from an earlier run may still be
			// picked up by the next export.
			ChartUtilities.saveChartAsPNG(new File("lastExportedHistogram.png"), chart, 900, 700);
		} 
		catch(IOException e) {
			System.err.println("Problem occurred creating chart.");
		}
		/*
		 * Prepare data for XY Chart
		 */
		XYSeries series = new XYSeries("Measurements");
		XYSeries xymean= new XYSeries("Mean");
		// X is the record index starting at 0; the mean series repeats the same y for every index
		// so it draws as a flat line.
		for(int i=0; i<dValues.length; i++)
		{
			series.add((double)i, dValues[i]);
			xymean.add((double)i, mean);
		}
		XYSeriesCollection dataset2= new XYSeriesCollection();
		dataset2.addSeries(series);
		dataset2.addSeries(xymean);
		JFreeChart chart2= ChartFactory.createXYLineChart(
			"XY Chart",
			"Record Nr.",
			unit,
			dataset2,
			PlotOrientation.VERTICAL,
			true,
			true,
			false
		);
		 try {
			 ChartUtilities.saveChartAsPNG(new File("lastExportedXYChart.png"), chart2, 900, 700);
		} 
		catch(IOException e) {
			System.err.println("Problem occurred creating chart.");
		}
	}		

	/**
	 * Creates a chart from the data
	 * 
	 * @param dataset
	 * @param unit
	 * @param title
	 * @return
	 */
	private JFreeChart createChart(IntervalXYDataset dataset, String unit, String title) 
	{
		// Null y-axis label; alpha 0.75 lets the gridlines show through the bars.
		JFreeChart chart = ChartFactory.createHistogram(title, unit, null, dataset, PlotOrientation.VERTICAL, true, true,	false);
		chart.getXYPlot().setForegroundAlpha(0.75f);
		return chart;
	}
}
