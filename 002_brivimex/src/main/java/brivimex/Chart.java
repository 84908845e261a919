/*
 * Builds two charts from one array of measured values and saves each as a 900×700 PNG in the
 * working directory, replacing the previous files: a relative-frequency histogram and a bar chart
 * of each value by record number. All work happens in the constructor, which uses createChart only
 * for the histogram. A failed PNG write is printed to stderr and not thrown, so the bar chart is
 * still attempted after a histogram failure.
 */
package brivimex;

import java.awt.Color;
import java.awt.Font;
import java.io.File;
import java.io.IOException;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartUtilities;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.axis.ValueAxis;
import org.jfree.chart.plot.IntervalMarker;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.plot.XYPlot;
import org.jfree.data.statistics.HistogramDataset;
import org.jfree.data.statistics.HistogramType;
import org.jfree.data.xy.IntervalXYDataset;
import org.jfree.data.xy.XYSeries;
import org.jfree.data.xy.XYSeriesCollection;
import org.jfree.ui.Layer;
import org.jfree.ui.RectangleAnchor;
import org.jfree.ui.TextAnchor;

public class Chart {
   
	
	public Chart(String unit, double[] dValues, double mean, double upLim, double lowLim, double stdev, double min)
	{
		// Bin count is 9, or 5 when there are fewer than 50 values; for example, 30 values give 5
		// bins.
		int k = 9;
		if(dValues.length < 50){
			k = 5;
		}
		HistogramDataset dataset = new HistogramDataset();
		        
		        // With relative frequency, each bar's height is the fraction of all values in its
		        // bin, so the heights sum to 1.
		        dataset.setType(HistogramType.RELATIVE_FREQUENCY);
		        dataset.addSeries("Measurements", dValues, k);
		        JFreeChart chart = createChart(dataset, unit, "Histogram");
		        try {
					ChartUtilities.saveChartAsPNG(new File("lastExportedHistogram.png"), chart, 900, 700);
				} catch (IOException e) {
					System.err.println("Problem occurred creating chart.");
				}
		        
		Font myFont = new Font("Helvetica", Font.BOLD, 14);
		XYSeries series = new XYSeries("Values");
		
		for (int i = 0; i < dValues.length; i++) {
            // Records are numbered from 1, which matches the domain axis lower bound of 1.0 set
            // below.
            series.add( i + 1, dValues[i]);
        }
		XYSeriesCollection xyDataset = new XYSeriesCollection();
        xyDataset.addSeries(series);
        
        
        JFreeChart xyChart = ChartFactory.createXYBarChart(
                "XYChart",// chart title
                "Record nr.", // domain axis label
                false, unit, // range axis label
                xyDataset, // data
                PlotOrientation.VERTICAL, // the plot orientation
                true, // legend
                true, // tool tips
                false // urls
        		);
        
        XYPlot plot = (XYPlot)xyChart.getPlot(); 
        
        // The mean band is a fixed ±0.5 in range-axis units, not tied to stdev; for example, a
        // mean of 12.3 shades 11.8 to 12.8, half transparent.
        IntervalMarker target = new IntervalMarker(mean - 0.5, mean + 0.5);
        target.setLabel("Mean");               
        target.setLabelFont(new Font("SansSerif", Font.ITALIC, 11));
        target.setLabelAnchor(RectangleAnchor.CENTER);
        target.setLabelTextAnchor(TextAnchor.CENTER);
        target.setPaint(new Color(50, 205 , 50, 128));
        plot.addRangeMarker(target, Layer.FOREGROUND); 
        
        NumberAxis naxis = (NumberAxis)plot.getDomainAxis();
        naxis.setLowerBound(1.0);
        
        ValueAxis vAxis = plot.getRangeAxis();
        vAxis.setStandardTickUnits(NumberAxis.createIntegerTickUnits());
        // Dividing by 1.1 leaves space below the smallest value; for example, a min of 11 starts
        // the axis at 10.
        vAxis.setLowerBound(min / 1.1);
        // An upper limit of 0, the Measurement default, is read as "no limits set", so no limit
        // band is drawn.
        if(upLim != 0){
        target = new IntervalMarker(lowLim, upLim);
        target.setLabel("Limit range");                //label to show on ruler
        target.setLabelFont(new Font("SansSerif", Font.ITALIC, 11));
        target.setLabelAnchor(RectangleAnchor.LEFT);
        target.setLabelTextAnchor(TextAnchor.CENTER_LEFT);
        target.setPaint(new Color(222, 222 , 255, 50));
        plot.addRangeMarker(target, Layer.FOREGROUND);}
        
        try {
			ChartUtilities.saveChartAsPNG(new File("lastExportedXYChart.png"), xyChart, 900, 700);
		} catch (IOException e) {
			System.err.println("Problem occurred creating chart.");
		}
     
	}
	 /**
	  * Builds the histogram with the unit as the x-axis label and no y-axis label, and draws the
	  * bars at 0.75 alpha so they are partly transparent.
	  */
	 private JFreeChart createChart(final IntervalXYDataset dataset, String unit, String title)
	 {
	        final JFreeChart chart = ChartFactory.createHistogram(
	            title,           // title
	            unit,                // x-axis label
	            null,              // y-axis label
	            dataset,         // data
	            PlotOrientation.VERTICAL,
	            true,            // create legend?
	            true,            // generate tooltips?
	            false            // generate URLs?
	        );
	        chart.getXYPlot().setForegroundAlpha(0.75f);
	        return chart;
	    }
	 
}
