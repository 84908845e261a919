package com.brilalor.ExtenXLS.binder;

import com.brilalor.ExtenBean.DataObject;
import com.brilalor.ExtenBean.XMLDataObject;
import com.brilalor.ExtenBean.XMLDataObjectFactory;
import com.brilalor.ExtenBean.model.RdfXmlDocument;
import com.brilalor.ExtenBean.colinfo;
import com.brilalor.ExtenXLS.CellHandle;
import com.brilalor.ExtenXLS.NameHandle;
import com.brilalor.ExtenXLS.WorkBookHandle;
import com.brilalor.toolkit.Logger;
import com.brilalor.toolkit.StringTool;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.PrintStream;
import java.util.HashMap;
import java.util.Iterator;

/**
 * GenerateRDF generates RDF from an ExtenXLS spreadsheet template.  It uses
 * the CellBinderUtils class to generate the xml, and adds mappings read from an element mappings file.
 */
public class GenerateRDF {

	private int logLevel = 0;

	public GenerateRDF() {
	}

	public GenerateRDF(String file) {
		if (logLevel > 5) {
			setout("generateRDF.log");
		}
	}

	public GenerateRDF(String file, int l) {
		logLevel = l;
	}

	/**
	 * Sends System.out to file f and System.err to a second file named by putting "err" before the
	 * extension of f's file name, e.g. "generateRDF.log" gives "generateRDFerr.log". A failure is
	 * only logged, so output may be left half redirected.
	 */
	public static void setout(String f) {
		try {
			File ff = new File(f);
			FileOutputStream fo = new FileOutputStream(ff);
			PrintStream ps = new PrintStream(fo);
			System.setOut(ps);
			String err = f.replaceAll("\\.([^./\\\\]*)$", "err.$1");
			File fe = new File(err);
			FileOutputStream fo2 = new FileOutputStream(fe);
			PrintStream ps2 = new PrintStream(fo2);
			System.setErr(ps2);
		} catch (Exception e) {
			Logger.logErr(e);
		}
	}

	/**
	 * main method is shell driver for GenerateRDF Driver: Generate RDF from an ExtenXLS spreadsheet
	 *
	 * @param args
	 */
	public static void main(String[] args) {

		// CommandLine parser
		String templateFile = "";				// template file from which to retrieve the data
		String dataSourceName = "no_bean";      // name of bean to generate from template.
		String elementMappingsFile = "";	  		// file where element mappings are stored
		String debugf = "";						// allows for debug output to be sent to given file
		String dir = "";						// allow for path specification, if any
		int source = 0;						// specify navigation for establishing DataObject

		// Arguments are read as flag/value pairs. A trailing flag with no value is ignored, and an
		// unknown flag is skipped together with its value.
		for (int i = 0; i < (args.length - 1); i += 2) {
			if (args[i].equals("-t"))				// Template file
			{
				templateFile = args[i + 1];
			} else if (args[i].equals("-b"))		// BeanName to genereate from template
			{
				dataSourceName = args[i + 1];
			} else if (args[i].equals("-f"))		// element mappings file
			{
				elementMappingsFile = args[i + 1];
			} else if (args[i].equals("-d"))		// debug file
			{
				debugf = args[i + 1];
			} else if (args[i].equals("-w"))		// working directory (path)
			{
				dir = args[i + 1];
			} else if (args[i].equals("-s")) {
				try {
					// A non-numeric -s value leaves source at 0.
					source = Integer.parseInt(args[i + 1]);
				} catch (Exception e) {
				}
			}
		}

		if ((args.length < 1) || (templateFile.equals(""))) {
			Logger.logInfo("Usage:  GenerateRDF -w <working directory> -t <path\\>templatefile -b beanName -f <path\\>elementMappingsFile -d <path\\>debugoutputfile");
			System.exit(1);
		}
		if (!dir.equals("")) {
			// Backslashes become '/' and a trailing '/' is ensured, because dir is prefixed
			// directly to every file name.
			dir = StringTool.replaceText(dir, "\\", "/");
			if (!dir.endsWith("/")) {
				dir += "/";
			}
		}
		if (!debugf.equals("")) {
			// Redirection happens before the workbook is opened, so its logging also goes to the
			// debug files.
			setout(dir + debugf);	// redirects output and errors to files
		}
		WorkBookHandle book = new WorkBookHandle(dir + templateFile);
		HashMap elems = new HashMap();
		// em is null when no -f file is given; elems is filled in by the parser.
		HashMap em = parseElementMappings(elementMappingsFile, dir, elems);
		// Source 0 builds data objects from named ranges, source 1 reads the "%%=" markers, and
		// any other value produces nothing.
		switch (source) {
			case 0: {
				// get dataSource from bean
				HashMap builtdata = buildDataObjects(book, dataSourceName, em, elems);
				DataObject dataObject = null;
				try {
					dataObject = (DataObject) builtdata.get(dataSourceName);
				} catch (Exception e) {
				}

				// generate RDF from Bean
				CellBinderUtils.getRDFFromDO(book, dataObject, elems);
				break;
			}
			case 1: {
				// generate RDF from the data markers in the template
				CellBinderUtils.getRDFFromDataMarkers(book, "%%=", elems, em);
				break;
			}
			default:
		}


	}

	/**
	 * buildDataObjects builds a dataObject from the named ranges of a spreadsheet
	 *
	 * @param book
	 * @return map of data source name to its dataObject
	 */
	private static HashMap buildDataObjects(WorkBookHandle book, String dataSourceName, HashMap fieldMappings, HashMap elems) {
		HashMap data = new HashMap();			// <dataObjectName:dataObject>

		// build dataobject
		String[] colHeaders = StringTool.getTokensUsingDelim("fieldname,beanmapping", ",");
		colinfo[] cols = new colinfo[colHeaders.length];
		for (int i = 0; i < cols.length; i++)
			cols[i] = new colinfo(colHeaders[i], i);
		String keyCol = "fieldname";

		// create the top-level parent for the data source
		XMLDataObject dataSource = new XMLDataObject();
		dataSource.setColinfo(cols);
		dataSource.setTableName(dataSourceName);
		dataSource.setKeyCol(keyCol);


		// all namedranges are considered to be children of the parent <dataSourceName>
		NameHandle[] rngs = book.getNamedRanges();
		for (int i = 0; i < rngs.length; i++) {
			String rngnm = rngs[i].getName();
			// Blank names, including a lone carriage return, would become nodes with no table
			// name.
			if ((rngnm == null) || (rngnm.trim().equals("")) || rngnm.equals("\r")) continue;    // skip anonymous named ranges
			// mappings starting with __ list data sources separated by ':'
			String mapping = (fieldMappings != null) ? (String) fieldMappings.get(rngnm) : null;
			if ((mapping != null) && (mapping.startsWith("__"))) {
				String[] fields = StringTool.getTokensUsingDelim(mapping, ":");
				int j = 0;
				try {
					for (; j < fields.length; j++) {
						// loop through mapping, processing each datasource
						HashMap tblMap = (HashMap) elems.get(fields[j]);
						RdfXmlDocument rd = CellBinderUtils.createNewNode(null, "");
						rd.setTableName(rngnm);
						rd.setKeyCol(keyCol);
						for (Iterator it = tblMap.keySet().iterator(); it.hasNext();) {
							String key = (String) it.next();
							String value = (String) tblMap.get(key);
						}
					}
				} catch (Exception e) {
					Logger.logInfo("GenerateRDF.getDataObject Datasource lookup error " + fields[j] + ":" + e.toString());
				}
			}
			XMLDataObject child = new XMLDataObject();
			child.setColinfo(cols);
			child.setTableName(rngnm);
			child.setKeyCol(keyCol);
			Object[] vals = null;
			CellHandle[] ch;
			try {
				NameHandle nh = book.getNamedRange(rngnm);
				ch = nh.getCells();
				// Width comes from the columns of the first and last cells. The first width cells
				// are taken as field names, which holds when cells are ordered row by row,
				// starting with the header row.
				int startCol = ch[0].getColNum();
				int endCol = ch[ch.length - 1].getColNum();
				int width = endCol - startCol + 1;
				for (int k = 0; k < width; k++) {
					XMLDataObject field = new XMLDataObject();
					field.setColinfo(cols);
					String fnm = "";
					try {
						fnm = ch[k].getStringVal().trim();
					} catch (Exception e) {
					}
					// An unreadable or empty header cell still yields a field, under this
					// placeholder name.
					if (fnm.equals(""))
						fnm = "{no fieldname}";
					field.setTableName(fnm);

					String dm = getMappingString(dataSourceName, fieldMappings, rngnm, fnm);
					field.setKeyCol("beanmapping");
					field.setVal("beanmapping", dm);
					child.addChildObject(field);
				}
				dataSource.addChildObject(child);
			} catch (Exception e) {
				Logger.logWarn("ERROR:GenerateRDF getting CellHandles for range " + rngnm + ": " + e.toString());
			}
		}
		// The map always holds exactly one entry, keyed by dataSourceName.
		data.put(dataSourceName, dataSource);

		return data;
	}

	/**
	 * parseElementMappings parses an "ElementMappings" script file
	 *
	 * @param f    the mappings file name
	 * @param dir  the directory of the mappings file
	 * @param elems receives the data source nodes and query mappings
	 * @return the mappings and variables, or null if no file is given
	 */
	static HashMap parseElementMappings(String f, String dir, HashMap elems) {
		if ((f == null) || (f.equals("")))
			return null;
		HashMap em = new HashMap();

		try {
			BufferedReader br = new BufferedReader(new FileReader(dir + f));
			String buf;
			String dataSourceName = "";
			RdfXmlDocument node = null;
			int mode = 0;

			// Section headers start with '<'. Each new header first stores the node of the
			// previous section in elems under its name.
			while ((buf = br.readLine()) != null) {
				// section headers
				if (buf.startsWith("<")) {
					if ((node != null) && (!dataSourceName.equals(""))) {
						elems.put(dataSourceName, node);
						node = null;
					}
					if (buf.equalsIgnoreCase("<Mappings>")) {
						mode = 0;
					} else if (buf.equalsIgnoreCase("<Connections>")) {
						dataSourceName = "Connection";
						node = CellBinderUtils.createNewNode(null, "connection_name");
						mode = 2;
					} else if (buf.equalsIgnoreCase("<Queries>")) {
						dataSourceName = "";
						node = null;
						mode = 4;
					} else if (buf.equalsIgnoreCase("<Streams>")) {
						dataSourceName = "Stream";
						node = CellBinderUtils.createNewNode(null, "stream");
						mode = 3;
					} else if (buf.equalsIgnoreCase("<Variables>")) {
						dataSourceName = "";
						node = null;
						mode = 5;
					} else {
						// The check above has already stored and cleared the current node, so
						// key=value lines after a closing tag in modes 1 to 3 fail and are logged.
						if (buf.startsWith("<\\"))
							continue;
						// "<Query1>" gives the name "Query1", and names starting with "Query" get
						// "query_name" as their name field.
						dataSourceName = buf.substring(1, buf.length() - 1);
						String nmfld = "";
						if (dataSourceName.startsWith("Query"))
							nmfld = "query_name";
						mode = 1;
						node = CellBinderUtils.createNewNode(null, nmfld);
					}
					continue;
				}
				// skip empty, comment and closing tag lines
				if (buf.equals(""))
					continue;
				if (buf.startsWith("#"))
					continue;
				if (buf.startsWith("//"))
					continue;
				if (buf.startsWith("<\\"))
					continue;
				try {
					// Splitting only at the first '=' lets values contain '='. A line without '='
					// throws, and is logged and skipped.
					String[] keyValue = buf.split("=", 2);
					keyValue[1] = StringTool.allTrim(keyValue[1]);
					switch (mode) {
						case 0:                        // mappings
						case 5:                        // variables
							em.put(keyValue[0], keyValue[1]);
							break;
						case 1:                        // datasource mappings
						case 2:                        // connections
						case 3:                        // streams
							node.setVal(keyValue[0], StringTool.allTrim(keyValue[1]));
							break;
						case 4:                        // Queries
							// "q1=Sheet1!A1, rng2" maps each trimmed token to "q1", so elems holds
							// String values beside RdfXmlDocument nodes.
							String[] sheetNrngs = StringTool.getTokensUsingDelim(keyValue[1], ",");
							for (int j = 0; j < sheetNrngs.length; j++) {
								elems.put(StringTool.allTrim(sheetNrngs[j]), keyValue[0]);
							}
							break;
						default:
					}
				} catch (Exception e) {
					Logger.logWarn("ERROR GenerateRDF.parseElementMappings upon mapping: " + buf + ":" + e.toString());
				}
			}
			// The last section has no following header to store it, so it is stored here.
			if ((node != null) && (!dataSourceName.equals(""))) {
				elems.put(dataSourceName, node);
				node = null;
			}
		} catch (Exception e) {
			// A read error still returns the mappings parsed so far.
			Logger.logWarn("ERROR:GenerateRDF.parseElementMappings: " + e.toString());
		}
		return em;
	}

	/**
	 * builds the ':'-separated bean mapping string for a field of a named range
	 *
	 * @return the mapping string, starting with the data source name
	 */
	static String getMappingString(String dataSourceName, HashMap fieldMappings, String rngnm, String fnm) {
		// Lookup order is "field:range", then the range, then "default", then the range name
		// itself. The token "namedrange" is replaced by the range name. Example: bean "b", range
		// "Orders", default "namedrange:item" gives "b:Orders:item". With no mappings the result
		// is "b:Orders".
		String dm = dataSourceName;

		// lookup mapping
		if (fieldMappings != null) {

			String[] dmapping = null;

			// A/ field+namedrange
			if (fieldMappings.get(fnm + ":" + rngnm) != null) {
				dmapping = StringTool.getTokensUsingDelim(((String) fieldMappings.get(fnm + ":" + rngnm)), ":");
			}
			// B/ namedrange
			else if (fieldMappings.get(rngnm) != null) {
				dmapping = StringTool.getTokensUsingDelim(((String) fieldMappings.get(rngnm)), ":");
			}
			// C/ defaults
			else if (fieldMappings.get("default") != null) {
				dmapping = StringTool.getTokensUsingDelim(((String) fieldMappings.get("default")), ":");
			} else {
				dmapping = new String[1];
				dmapping[0] = rngnm;
			}

			for (int k = 0; k < dmapping.length; k++)
				if (dmapping[k].equals("namedrange")) {
					dm += ":" + rngnm;
				} else {
					dm += ":" + dmapping[k];
				}

		} else
			dm += ":" + rngnm;
		return dm;
	}

	/**
	 * createDataObject creates and stores a node for this datasource type, copying the matching column values
	 * of the first row of the XMLData
	 *
	 * @param
	 */
	static RdfXmlDocument createDataObject(XMLDataObject dataObject, XMLDataObjectFactory doFactory) throws Exception {
		// The node type comes from the datasourcetype value of row 0. Only columns the new node
		// already has are copied.
		RdfXmlDocument rd = CellBinderUtils.createNewNode(doFactory, dataObject.getStringVal(0, "datasourcetype"));
		colinfo[] colNames = dataObject.getColinfo();
		for (int k = 0; k < colNames.length; k++) {
			String nm = colNames[k].getColumnName();
			if (rd.getColNumByName(nm) > -1) {
				rd.setVal(nm, dataObject.getVal(0, nm));
			}
		}
		rd.store();

		return rd;
	}


}
