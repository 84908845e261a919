package brivimex;

import com.lowagie.text.BadElementException;
import com.lowagie.text.Chunk;
import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.Font;
import com.lowagie.text.Image;
import com.lowagie.text.Paragraph;
import com.lowagie.text.Phrase;
import com.lowagie.text.pdf.ColumnText;
import com.lowagie.text.pdf.MultiColumnText;
import com.lowagie.text.pdf.PdfPCell;
import com.lowagie.text.pdf.PdfPTable;
import com.lowagie.text.pdf.PdfWriter;

import java.awt.Color;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.ArrayList;

/**
 * Class that generates a PDF out of the measurements
 */
public class Pdf
{
	private File f;
	private String date;
	private Document myPdf;
	private Paragraph tmp;
	private double values[];
	private double mean;
	private double max;
	private double min;
	private double stdev;
	private String device;
	private String unit;
	private String operator;
	private String note;
	private Phrase phrase;
	private PdfPTable table;
	private PdfPCell cell;
	private ColumnText ct;
	private String time;
	private Measurement measurement;
	private double upLim;
	private double lowLim;
	private double cp;
	private double cpk;
	private double kVar;
	private double[] limVal;
	private double offset;
	private int ltlCt;
	private int gtlCt;
	private boolean valuesOnly;
    
	/**
	 * 
	 * @param file
	 * @param date
	 * @param time
	 * @param operator
	 * @param note
	 * @param measurements
	 * @param mean
	 * @param stdev
	 * @param min
	 * @param max
	 * @param upLim upper limit, 0 when the transfer had no limits
	 * @param lowLim
	 * @param cp
	 * @param cpk
	 * @param kVar
	 * @param limVal per value 0, 1 for "<" or 2 for ">"
	 * @param offset probe calibration offset
	 * @param ltlCt count of values below the lower limit
	 * @param gtlCt count of values above the upper limit
	 * @param device the device header lines
	 * @param unit
	 * @param valuesOnly only the values, without statistics and charts
	 * @throws FileNotFoundException
	 * @throws DocumentException
	 */
	public Pdf(File file, String date, String time, String operator, String note, double[] measurements, double mean, double stdev, double min, double max, 
			double upLim, double lowLim, double cp, double cpk, double kVar, double[] limVal, double offset, int ltlCt, int gtlCt,
			ArrayList<String> device, String unit, boolean valuesOnly) throws FileNotFoundException, DocumentException 
	{
		this.note=note;
		this.operator=operator;
		this.f=file;
		this.time=time;
		this.date=date;
		this.mean=mean;
		this.max=max;
		this.values=measurements;
		this.min=min;
		this.stdev=stdev;
		this.device=String.join("\n", device);
		this.upLim=upLim;
		this.lowLim=lowLim;
		this.cp=cp;
		this.cpk=cpk;
		this.kVar=kVar;
		this.limVal=limVal;
		this.offset=offset;
		this.ltlCt=ltlCt;
		this.gtlCt=gtlCt;
		this.valuesOnly=valuesOnly;
		this.unit=unit;
		// Two-column table of index and value, filled in export and laid out over three columns by
		// the MultiColumnText.
		table= new PdfPTable(2);
		cell= new PdfPCell();
		tmp= new Paragraph();
		export();
	}
	
	/**
	 * exports this Measurements values into a pdf.
	 * 
	 * @throws FileNotFoundException if the pdf file cannot be created
	 * @throws DocumentException if the document cannot be created, also when the logo or a chart
	 *         image cannot be read
	 */
	public void export() throws FileNotFoundException, DocumentException 
	{

		myPdf= new Document();
		//create pdf
		PdfWriter.getInstance(myPdf, new FileOutputStream(f));
		try {
			myPdf.open();
			MultiColumnText mct= new MultiColumnText();
			// Four columns hold two label/value pairs per row, so six stats fill three rows.
			PdfPTable statTable = new PdfPTable(4);
			statTable.setHorizontalAlignment(Paragraph.ALIGN_CENTER);
			mct.addRegularColumns(myPdf.left(), myPdf.right(),10F,3);
			printPdfHeader(myPdf);
			tmp.add(new Chunk("Statistics", new Font(Font.HELVETICA, 12f, Font.BOLD)));
			tmp.setAlignment(Paragraph.ALIGN_CENTER);
			myPdf.add(tmp);
			cell.setBorder(PdfPCell.NO_BORDER);
			cell.setPhrase(new Phrase("Device:"));
			statTable.addCell(cell);
			cell.setPhrase(new Phrase(device));
			statTable.addCell(cell);
			cell.setPhrase(new Phrase("Number:"));
			statTable.addCell(cell);
			cell.setPhrase(new Phrase(String.valueOf(values.length)));
			statTable.addCell(cell);
			// valuesOnly keeps just the device and number rows of the statistics.
			if(!valuesOnly)
			{
			cell.setPhrase(new Phrase("Mean:"));
			statTable.addCell(cell);
			cell.setPhrase(new Phrase(mean+unit));
			statTable.addCell(cell);
			cell.setPhrase(new Phrase("Minimum:"));
			statTable.addCell(cell);
			cell.setPhrase(new Phrase(min+unit));
			statTable.addCell(cell);
			cell.setPhrase(new Phrase("Maximum:"));
			statTable.addCell(cell);
			cell.setPhrase(new Phrase(max+unit));
			statTable.addCell(cell);
			cell.setPhrase(new Phrase("St.dev:"));
			statTable.addCell(cell);
			cell.setPhrase(new Phrase(stdev+unit));
			statTable.addCell(cell);
			cell.setPhrase(new Phrase("Offset:"));
			statTable.addCell(cell);
			cell.setPhrase(new Phrase(offset+unit));
			statTable.addCell(cell);
			cell.setPhrase(new Phrase("kVar:"));
			statTable.addCell(cell);
			cell.setPhrase(new Phrase(String.valueOf(kVar)));
			statTable.addCell(cell);
			cell.setPhrase(new Phrase("Cp:"));
			statTable.addCell(cell);
			cell.setPhrase(new Phrase(String.valueOf(cp)));
			statTable.addCell(cell);
			cell.setPhrase(new Phrase("Cpk:"));
			statTable.addCell(cell);
			cell.setPhrase(new Phrase(String.valueOf(cpk)));
			statTable.addCell(cell);
			// An upper limit of 0 means the transfer had no limits.
			if(upLim != 0)
			{
				cell.setPhrase(new Phrase("Lower limit:"));
				statTable.addCell(cell);
				cell.setPhrase(new Phrase(lowLim+unit));
				statTable.addCell(cell);
				cell.setPhrase(new Phrase("Upper limit:"));
				statTable.addCell(cell);
				cell.setPhrase(new Phrase(upLim+unit));
				statTable.addCell(cell);
				cell.setPhrase(new Phrase("Below limit:"));
				statTable.addCell(cell);
				cell.setPhrase(new Phrase(String.valueOf(ltlCt)));
				statTable.addCell(cell);
				cell.setPhrase(new Phrase("Above limit:"));
				statTable.addCell(cell);
				cell.setPhrase(new Phrase(String.valueOf(gtlCt)));
				statTable.addCell(cell);
			}
			}
			myPdf.add(statTable);
			myPdf.add(Chunk.NEWLINE);
			myPdf.add(Chunk.NEWLINE);
			tmp=new Paragraph();
			tmp.add(new Chunk("Values", new Font(Font.HELVETICA, 12f, Font.BOLD)));
			tmp.setAlignment(Paragraph.ALIGN_CENTER);
			myPdf.add(tmp);
			// BOX turns on all four sides, while the stats cells above use none; the same
			// cell object is reused for both.
			cell.setBorder(PdfPCell.BOX);
			for(int i = 0; i<values.length;++i)
			{
				cell.setPhrase(new Phrase(i + 1 +""));
					// Every even row gets grey fill; odd rows reset to white because the shared
					// cell keeps the last fill.
					if(i%2==0)
						cell.setGrayFill(0.7f);
					else
						cell.setBackgroundColor(Color.WHITE);
				table.addCell(cell);
				// A value the gauge flagged is marked "<" (below the lower limit) or ">" (above the upper).
				cell.setPhrase(new Phrase((limVal[i] == 1 ? "< " : limVal[i] == 2 ? "> " : "")+values[i]+" "+unit));
					if(i%2==0)
						cell.setGrayFill(0.7f);
					else
						cell.setBackgroundColor(Color.WHITE);
				table.addCell(cell);
			}
			mct.addElement(table);
			myPdf.add(mct);
			if(!valuesOnly)
			{
			myPdf.add(Chunk.NEXTPAGE);
			// Loads the PNGs Chart just wrote; if either is missing, the export fails.
			Image img = Image.getInstance("lastExportedXYChart.png");
			img.setAlignment(Image.ALIGN_MIDDLE);
			img.scaleToFit(500, 700);
			myPdf.add(img);
			myPdf.add(Chunk.NEXTPAGE);
			img = Image.getInstance("lastExportedHistogram.png");
			img.setAlignment(Image.ALIGN_MIDDLE);
			img.scaleToFit(500, 700);
			myPdf.add(img);
			}
			}
			catch(DocumentException de)
			{
				System.err.println(de.getMessage());
				throw de;
			}
			catch(IOException ioe) 
			{
				System.err.println(ioe.getMessage());
				throw new DocumentException(ioe);
			}
			// Reached only when the whole document was added; a failure above goes to the caller.
			myPdf.close();
	}
	
	/**
	 * Prints the Header of the Pdf
	 * 
	 * @param document
	 * @throws BadElementException
	 * @throws MalformedURLException
	 * @throws DocumentException
	 * @throws IOException
	 */
	private void printPdfHeader(Document document) throws BadElementException, MalformedURLException, DocumentException, IOException 
	{
			
		Image img =  Image.getInstance("image/logo.png");
		img.setAlignment(Image.ALIGN_TOP);
		// Absolute position at (20, 720) points from the bottom-left, near the top of a default
		// page, outside the text flow.
		img.setAbsolutePosition(20f, 720f);
		document.add(img);
		document.add(new Paragraph());
		// The runs of tabs and spaces push the text right, past the logo.
		document.add(new Paragraph("\t \t \t \t \t \t \t \t \t \t \t \t \t \t \t \t \t \t \t \t \t \t \t \t \t \t \t \t \t \t \t \t \t \t \t \t \t \t \t \t \tMeasurements  " + this.date + "  " + this.time));
		myPdf.add(Chunk.NEWLINE);
		if(!operator.equals(""))
			myPdf.add(new Paragraph("\t \t \t \t \t \t \t \t \t \t \t \t \t \t \t \t \t \t \t \t \t \t \t \t \t \t \t \t \t \t \t \t \t \t \t \t \t \t \t \t \tOperator:  " + this.operator));
		myPdf.add(Chunk.NEWLINE);
		if(!note.equals(""))
			myPdf.add(new Paragraph("\t \t \t \t \t \t \t \t \t \t \t \t \t \t \t \t \t \t \t \t \t \t \t \t \t \t \t \t \t \t \t \t \t \t \t \t \t \t \t \t \tNote:  " + this.note));
		myPdf.add(Chunk.NEWLINE);
		myPdf.add(Chunk.NEWLINE);	
	}	
}
