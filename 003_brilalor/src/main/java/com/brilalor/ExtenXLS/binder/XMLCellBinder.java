package com.brilalor.ExtenXLS.binder;

import com.brilalor.ExtenBean.XMLDataObject;
import com.brilalor.ExtenXLS.CellHandle;
import com.brilalor.ExtenXLS.WorkBookHandle;
import com.brilalor.ExtenXLS.WorkSheetHandle;
import com.brilalor.toolkit.LogOutputter;

import java.util.HashMap;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

/**
 * XMLCellBinder is an ExtenXLSReportFactory that also gives its report as XML: the values
 * of the bound workbook's cells, sheet by sheet.
 */
public class XMLCellBinder extends ExtenXLSReportFactory {

	public XMLCellBinder(LogOutputter logout, String wd) {
		super(logout, wd);
	}

	/**
	 * Binds the beans, and the XML data file in the working directory when one is named (as
	 * a bean under its root element's name), then returns the workbook's cell values as
	 * &lt;workbook&gt;&lt;sheet name="Sheet1"&gt;&lt;cell address="A1"&gt;value&lt;/cell&gt;...
	 * 
	 * @param beans map of data objects bound to cellranges
	 * @param dataFile the XML data file, or "" for none
	 */
	public byte[] generateXMLReport(HashMap beans, String dataFile) throws Exception {
		// A null map is replaced so the data file can still be added as a bean.
		if (beans == null)
			beans = new HashMap();
		if (dataFile != null && !dataFile.equals("")) {
			// The file name is appended to the working directory as is, so one of the two must
			// carry the path separator.
			XMLDataObject data = CellBinder.loadXML(getWorkingdir() + dataFile);
			// Keyed by the root element's name, so a bean already under that name is replaced.
			beans.put(data.getTableName(), data);
		}
		WorkSheetHandle[] sheets = ((WorkBookHandle) generateWorkBookHandle(beans)).getWorkSheets();
		Element root = new Element("workbook");
		for (int i = 0; i < sheets.length; i++) {
			Element sheet = new Element("sheet");
			sheet.setAttribute("name", sheets[i].getSheetName());
			CellHandle[] cells = sheets[i].getCells();
			for (int j = 0; j < cells.length; j++) {
				Object v = cells[j].getVal();
				// Null and empty values are left out; a sheet with no values still gives an empty
				// sheet element.
				if (v == null || v.toString().equals(""))
					continue;
				Element cell = new Element("cell");
				cell.setAttribute("address", cells[j].getCellAddress());
				cell.setText(v.toString());
				sheet.addContent(cell);
			}
			root.addContent(sheet);
		}
		// The bytes are UTF-8, the encoding the pretty format declares by default.
		return new XMLOutputter(Format.getPrettyFormat()).outputString(new Document(root)).getBytes("UTF-8");
	}
}
