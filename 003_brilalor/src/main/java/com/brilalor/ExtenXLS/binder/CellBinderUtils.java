package com.brilalor.ExtenXLS.binder;

import com.brilalor.ExtenBean.DataObject;
import com.brilalor.ExtenBean.PersistenceEngine;
import com.brilalor.ExtenBean.XMLDataObjectFactory;
import com.brilalor.ExtenBean.model.RdfXmlDocument;
import com.brilalor.ExtenBean.colinfo;
import com.brilalor.ExtenXLS.CellHandle;
import com.brilalor.ExtenXLS.CellRange;
import com.brilalor.ExtenXLS.DocumentHandle;
import com.brilalor.ExtenXLS.ExcelTools;
import com.brilalor.ExtenXLS.NameHandle;
import com.brilalor.ExtenXLS.WorkBookHandle;
import com.brilalor.ExtenXLS.WorkSheetHandle;
import com.brilalor.toolkit.CompatibleVector;
import com.brilalor.toolkit.Logger;
import com.brilalor.toolkit.StringTool;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class CellBinderUtils {

	public static final short NAMEDRANGELOOKUP = 0;
	public static final short SINGLECELLLOOKUP = 1;
	public static final boolean DEBUG = true;

	// RDF stub with an empty template path
	public static final String RDFSTUB = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
		+ "<workbook templatepath=\"\"></workbook>";

	/**
	 * Creates an rdf file for the workbook from its named ranges and a DataObject
	 * @param w workbook
	 * @param dataObject DataObject
	 * @param connectors data sources
	 */
	public static void getRDFFromDO(WorkBookHandle w, Object dataObject, HashMap connectors) {
		// get file name and datatablename
		String workbookname = w.toString();
		String newrdf = "";
		// full path where template is
		String fullpath = w.getWorkBook().getFilePath();
		// The last "/" is taken first, then the last "\"; with neither, i stays -1 and path
		// becomes the empty string.
		int i = fullpath.lastIndexOf("/");
		if (i==-1) i = fullpath.lastIndexOf("\\");
		String path = fullpath.substring(0, i+1);

		try {
			// A failure here is only logged: newrdf stays "" and createRDF still runs against it.
			newrdf = initRDFFile(path, workbookname);
		} catch (Exception e) {
			Logger.logInfo("CellBinderUtils.getRDFFromDO(): Failed Copying Template File: " + e.toString());
		}

		// The data object goes in as params; a HashMap puts createRDF in marker mode, anything
		// else is cast to DataObject.
		createRDF(w, newrdf, getNamedRangesFromWorkBook(w), dataObject, connectors, null);

		Logger.logInfo("CellBinderUtils.getRDFFromDO() Created RDF " + newrdf + " successfully");
	}

	/**
	 * getRDFFromDataMarkers
	 * @param w workbook
	 * @param marker data marker prefix, "%%=" if null or empty
	 * @param connectors data sources
	 * @param params parameter mappings
	 */
	public static void getRDFFromDataMarkers(WorkBookHandle w, String marker, HashMap connectors, HashMap params) {
		// get file name and datatablename
		String workbookname = w.toString();
		String newrdf = "";
		if (marker==null || marker.equals(""))
			marker = "%%=";
		// full path where template is
		String fullpath = w.getWorkBook().getFilePath();
		int i = fullpath.lastIndexOf("/");
		if (i==-1) i = fullpath.lastIndexOf("\\");
		String path = fullpath.substring(0, i+1);

		try {
			newrdf = initRDFFile(path, workbookname);
		} catch (Exception e) {
			Logger.logInfo("CellBinderUtils.parseMappings(): Failed Copying Template File: " + e.toString());
		}

		// Keys are "sheet!address" with no "|", so createRDF sends every entry to its cell-range
		// branch. The marker map goes in as params, which selects createRDF's HashMap mode, and
		// this method's params become createRDF's mappings for "$" lookups.
		HashMap markers = getDataMarkers(w, marker);

		ArrayList names = new ArrayList(markers.keySet());
		createRDF(w, newrdf, names, markers, connectors, params);

		Logger.logInfo("CellBinderUtils.getRDFFromOfficeWriter() Created RDF " + newrdf + " successfully");
	}

	/*
	 * parses a workbook returning all named ranges defined therein
	 */
	public static List getNamedRangesFromWorkBook(WorkBookHandle w) {
		List names = new CompatibleVector();
		// Any failure stops the loop and returns the names collected so far.
		try {
			NameHandle[] wbnames = w.getNamedRanges();
			for (int n=0; n < wbnames.length; n++)
				names.add(wbnames[n].getName() + "|" + wbnames[n].getExpressionString());
		}
		catch (Exception e) {
			Logger.logInfo("CellBinderUtils.getNamedRangesFromWorkBook() Failed: Error parsing template " +
					w.toString() + ": " + e.toString());
		}
		return names;
	}


	/**
	 * Allow for automatic datamarker-based mapping
	 * Finds cells whose text starts with the data marker
	 * @param w
	 * @param marker
	 * @return map of sheet!address to the cell text following the marker
	 */
	public static HashMap getDataMarkers(WorkBookHandle w, String marker) {
		HashMap mappings = new HashMap();
			// One exception ends the whole scan, so later cells and sheets are left out and the
			// partial map is returned.
			try{
				WorkSheetHandle s[] = w.getWorkSheets();

				for(int i=0; i<s.length;i++){
					CellHandle[] cells = s[i].getCells();
					for (int j=0; j<cells.length; j++){
						// The trimmed text must be strictly longer than the marker, so a cell
						// holding only the marker is skipped. The prefix test ignores case, and
						// the stored value keeps everything after the marker, untrimmed.
						if (cells[j].getStringVal().trim().length() > marker.length() 
								&& cells[j].getStringVal().substring(0,marker.length()).equalsIgnoreCase(marker))
							mappings.put(s[i].toString()+"!"+cells[j].getCellAddress(), cells[j].getStringVal().substring(marker.length()));					
					}
				}
			} catch(Exception e){
				Logger.logInfo("CellBinderUtils.getDatMarkers() Failed: Error parsing template " +
						w.toString() + ": " + e.toString());
			}

		return mappings;
	}


	public static void createRDFfromOfficeWriterMappings(DocumentHandle w, String rdfpath,
			List params, List names, HashMap cons) {

		XMLDataObjectFactory factory = new XMLDataObjectFactory();
		RdfXmlDocument root = new RdfXmlDocument();
		try {
			factory.setXMLFile(rdfpath, true);// file already created; rdf template just has open and close root tags
			root.setFactory(factory);
			root.load();
			// write the template file name
			root.setVal("templatepath", stripPath(w.toString())[1]);// file name only, without the path
			root.store();

			RdfXmlDocument dm = null;
			// "Connection" is used ahead of "Stream". A found source is attached under the stub
			// root, renamed "root" and becomes the parent of every node added below.
			if (cons != null){
				dm = (RdfXmlDocument)cons.get("Connection");

				if (dm == null)
					dm = (RdfXmlDocument)cons.get("Stream");

				if (dm != null){
					dm.setFactory(factory);
					root.attachChild(dm);
					try{dm.store();} catch(Exception e){Logger.logInfo("CellBinderUtils.createRDF(): failed to store data object: " + e.toString());}

					root = dm;
					root.setNodeName("root");
					Logger.logInfo("Setting Data Source to: " + dm.getStringVal(0, "name"));
				}
			}
			RdfXmlDocument parent = root;
			String range="";

			RdfXmlDocument child;	
			for (int i=0; i<names.size(); i++){
				range = (String)names.get(i);
				String namedrange = null;
				if (range.indexOf("|")>-1){
					namedrange = range.substring(0, range.indexOf("|"));
					// The remainder starts two characters past the name, skipping the "|" and the
					// character that follows it.
					range = range.substring(namedrange.length()+2);
				}
				try{
					// Entries without a "|", or with a blank name, become plain cellrange nodes.
					if (namedrange != null && !namedrange.trim().equals("") && !namedrange.equals("\r")){
						child = CellBinderUtils.createNewNode(factory, "namedrange");
						child.setVal("name", namedrange);
						child.setVal("data_type", "class.java.lang.Object");
						child.setVal("shiftexisting", "true");
						child.setVal("continue_formats", "true");	
						parent.addChildObject(child);
						child.store();
						Logger.logInfo("Found named range " + namedrange + "");
						// params holds the bindings of the cell-range entries, so there is no
						// DataObject to look the fields up in
						outputRanges((WorkBookHandle)w, child, range, null);
					}
					else{
						child = CellBinderUtils.createNewNode(factory, "cellrange");
						child.setVal("range", range);
						child.setVal("data_type", "class.java.lang.Object");
						child.setVal("shiftexisting", "true");	
						if (params != null)
							child.setVal("parambinding", (String)params.get(i));
						parent.addChildObject(child);
						child.store();
					}

				}catch (Exception e){
					// A failing entry is logged and skipped; later entries are still written.
					Logger.logInfo("CellBinderUtils.createRDF() failed: " + e.toString ());
				}	
			}

			factory.persist();

		} catch(Exception e){
			Logger.logInfo("CellBinderUtils.createRDF() failed: " + e.toString ());
		}
	}

	/**
	 * CellBinderUtils.createRDF()
	 * @param w
	 * @param rdfpath
	 * @param names
	 * @param params
	 * @param cons
	 * @param mappings
	 */
	public static void createRDF(WorkBookHandle w, String rdfpath,
			List names, Object params, HashMap cons, HashMap mappings) {

		// HashMap params means marker mode: cell-range entries are bound through the map instead
		// of being expanded from a DataObject.
		boolean markerMode = false;
		if (params instanceof HashMap)
			markerMode = true;

		XMLDataObjectFactory factory = new XMLDataObjectFactory();
		RdfXmlDocument root = new RdfXmlDocument();
		try {
			factory.setXMLFile(rdfpath, true);// file already created; rdf template just has open and close root tags
			root.setFactory(factory);
			root.load();
			// write the template file name
			root.setVal("templatepath", stripPath(w.toString())[1]);// file name only, without the path
			root.store();

			RdfXmlDocument dm = null;
			if (cons != null){
				dm = (RdfXmlDocument)cons.get("Connection");

				if (dm == null)
					dm = (RdfXmlDocument)cons.get("Stream");

				if (dm != null){
					dm.setFactory(factory);
					root.attachChild(dm);
					try{dm.store();} catch(Exception e){Logger.logInfo("CellBinderUtils.createRDF(): failed to store data object: " + e.toString());}

					root = dm;
					root.setNodeName("root");
					Logger.logInfo("Setting Data Source to: " + dm.getStringVal(0, "name"));
				}
			}
			// parent carries over between entries, so lookupDataSource compares against the source
			// used last.
			RdfXmlDocument parent = root;
			String range="";
			RdfXmlDocument child;	
			for (int i=0; i<names.size(); i++){
				range = (String)names.get(i);
				String namedrange = null;
				if (range.indexOf("|")>-1){
					namedrange = range.substring(0, range.indexOf("|"));
					// As above, the remainder skips the "|" and one more character.
					range = range.substring(namedrange.length()+2);
				}
				try{
					if (namedrange != null && !namedrange.trim().equals("") && !namedrange.equals("\r")){
						// get mapping parent
						parent = lookupDataSource(root, parent, cons, namedrange);
						child = CellBinderUtils.createNewNode(factory, "namedrange");
						child.setVal("name", namedrange);
						child.setVal("data_type", "class.java.lang.Object");
						child.setVal("shiftexisting", "true");
						child.setVal("continue_formats", "true");	
						parent.addChildObject(child);
						child.store();
						Logger.logInfo("Found named range " + namedrange + "");
						outputRanges(w, child, namedrange, (DataObject)params);
					}
					else{
						String field = "";
						String param = "";
						if (markerMode){
							// A value "source.field" switches to that source and binds the part
							// after the first "."; a value starting with "$" is looked up in
							// mappings; any other value goes under root. A null value leaves field
							// "" and the binding "|none|".
							param = (String)((HashMap)params).get(range);
							if (param != null && param.startsWith("$"))
								field = (String)mappings.get(param);
							// datasource.field switches the mapping datasource
							if (param != null && param.indexOf(".") != -1){
								parent = lookupDataSource(root, parent, cons, param.substring(0, param.indexOf(".")));
								field = param.substring(param.indexOf(".")+1);
							}
							else
								parent = root;
							child = CellBinderUtils.createNewNode(factory, "cellrange");
							child.setVal("range", range);
							child.setVal("data_type", "class.java.lang.Object");
							child.setVal("shiftexisting", "true");	
							child.setVal("parambinding", field + "|none|");
							parent.addChildObject(child);
							child.store();
						}
						else
							outputRanges(w, parent, range, (DataObject)params);
					}

				}catch (Exception e){
					Logger.logInfo("CellBinderUtils.createRDF() failed: " + e.toString ());
				}	
			}

			factory.persist();

		} catch(Exception e){
			Logger.logInfo("CellBinderUtils.createRDF() failed: " + e.toString ());
		}
	}

	// checks to see if we need to change the current datasource for mapping
	static RdfXmlDocument lookupDataSource(RdfXmlDocument root, RdfXmlDocument current, HashMap datasources, String sourceName){
		// current is returned unchanged when its node name already equals sourceName, so
		// consecutive entries for one source skip the lookup.
		if (!current.getNodeName().equals(sourceName)){// we are switching datasource
			RdfXmlDocument dbo = null;
			Object con = datasources.get(sourceName);
			// a string value refers to another datasource key
			if (con instanceof String)
				con = datasources.get(con);
			if (con==null) //get default
				con = datasources.get("default");
			if (con != null){
				dbo = (RdfXmlDocument)con;
				// The source is attached to root and given root's factory only when it is not
				// already root's child (a source not yet attached has no parent).
				if (dbo.getParent() == null || !dbo.getParent().equals(root)){//new parent found - must add it before mapping to it!
					root.attachChild(dbo);
					dbo.setFactory(root.getFactory());
					try {dbo.store();} catch(Exception e1){Logger.logInfo("CellBinderUtils.lookupDataSource() failed: " + e1.toString());}
				}
				current = dbo;
				// The rename is what lets the check above recognise this source next time. It also
				// renames the shared object held in datasources.
				current.setNodeName(sourceName);
			}
			else{//reset to root
				current = root;
			}
		}
		return current;
	}


	// initialize a new RDFFIle - writes the default stub
	public static String initRDFFile(String path, String fileName)
		throws Exception {
		String newrdf = "";
		try{
			newrdf = CellBinderUtils.getRDFName(fileName);

			// Any existing file at this name is overwritten with the stub.
			FileOutputStream f = new FileOutputStream(newrdf);
			f.write(RDFSTUB.getBytes());
			f.flush();
			f.close();

		} catch (Exception e) {
			// Every failure is rewrapped as a plain Exception carrying the cause's text.
			throw new Exception("ERROR: CellBinderUtils.initRDFFIle() copying default RDF: " + e);
		}

		return newrdf;
	} 

	/**
	 * CellBinderUtils.getRDFName()
	 * Converts backslashes to forward slashes and
	 * replaces the xls extension with rdf
	 */
	public static String getRDFName(String fullPath) {
		// For example "C:\data\report.xls" becomes "C:/data/report.rdf".
		fullPath = StringTool.replaceText(fullPath, "\\", "/");
		fullPath = StringTool.replaceText(fullPath, ".xls", ".rdf");
		return fullPath;
	}

	/*
	 * Assumes passed sub is a subpath of path
	 */
	public static String getRelativePath(String fullPath, String sub){
		String[] sp = stripPath(sub);
		String rel = StringTool.replaceText(fullPath, "\\", "/");
		// The match ignores case and runs on slash-normalised text. Its index still fits fullPath
		// because the replacement keeps the length. Example: fullPath "C:/web/app/book.xls" with
		// sub "C:/web/tpl.xls" gives "app/book.xls". With no match, the normalised path is
		// returned.
		int index = rel.toUpperCase().indexOf(sp[0].toUpperCase());
		if (index >-1)
			rel = fullPath.substring(index + sp[0].length());
		return rel;
	}
	
	static String[] stripPath(String fullpath){
		// With no slash, sp[0] stays null. For example "a\b\c.xls" gives ["a/b/", "c.xls"].
		String[] sp = new String[2];// path, filename
		fullpath = StringTool.replaceText(fullpath, "\\", "/");
		int idx = fullpath.lastIndexOf("/");
		if (idx>-1){
			sp[0]=fullpath.substring(0, idx+1);
			sp[1]=fullpath.substring(idx+1);
		}else
			sp[1] = fullpath;
		return sp;
	}


	// creates a node of the given type with its column definitions and default values
	public static RdfXmlDocument createNewNode(PersistenceEngine factory, String name){
		String colnames="";
		String key = "";
		String tableName = "";
		String defaults = "";
		RdfXmlDocument child = new RdfXmlDocument();
		child.setFactory(factory);

		if (name.equals("connection_name")){
			colnames = "connection_name,driver,dbURL,username,password,enable_pooling";
			defaults = "New Connection,{driver},{URL},{username},{password},{false}";
			tableName = "connection";
			key = "connection_name";
		}
		else if (name.equals("query_name")){
			colnames = "query_name,SQL,keycol,parameters";
			defaults = "New Query,SELECT * FROM {tablename},ID"; 
			tableName = "query";
			key = "query_name";
		}
		else if (name.equals("stream")){
			colnames = "stream,name";
			defaults = "{stream},{name}"; 
			tableName = "datasource";
			key = "stream";
		}
		else if (name.equals("namedrange")){
			colnames = "name,data_type,shiftexisting";
			defaults = "{namedrange},{data_type},true";
			// The namedrange node is stored in table "cellrange", keyed by "name".
			tableName = "cellrange";
			key = "name";
		}
		else if (name.equals("cellrange")){
			colnames = "range,data_type,numrows,shiftexisting,continue_formats,parambinding";
			defaults = "New CellRange,{data_type},0,true,true,{fieldname}|none|bean:{bean_name}";
			tableName = "cellrange";
			key = "range";
		}
		else if (name.equals("range"))
		{
			colnames = "range,parambinding";
			defaults = "{new range},{fieldname}|none|bean:{bean_name}";
			tableName = "range";
			key = "range";
		}

		// Defaults are given to columns by position, so there must never be more defaults than
		// columns. query_name has four columns and three defaults, which leaves parameters unset.
		String[] cols = StringTool.getTokensUsingDelim(colnames, ",");
		colinfo[] colDef = new colinfo[cols.length];
		for(int i = 0; i<colDef.length; i++){
			colDef[i] = new colinfo(cols[i], i);
		}
		child.setColinfo(colDef);
		child.setTableName(tableName);
		child.setKeyCol(key);
		// set defaults
		String[] defs = StringTool.getTokensUsingDelim(defaults, ",");
		for(int u=0; u<defs.length; u++)
			child.setVal(colDef[u].toString(), defs[u]);


		return child;
	}

	// adds a range node for each column of the named range or cell range
	private static void outputRanges(WorkBookHandle w, RdfXmlDocument parent, String namedRangeName, DataObject dbo){
		// DEBUG is true, so every parsed range is logged.
		if (DEBUG)
			Logger.logInfo("\tParsing field information for Range: " + namedRangeName);
		CellHandle[] cells;
		try{
			try{
				// A name that is not a named range is retried as a range reference.
				cells = w.getNamedRange(namedRangeName).getCells();
			}catch(Exception e){// may be single cell...
				CellRange cr = new CellRange(namedRangeName, w);
				cells = cr.getCells();
			}
			// The span comes from the first and last cell: A1:C5 gives columns 0 to 2, so 3. The
			// loop takes the first numcols cells, which must be the top row, whose text supplies
			// the field names.
			int startCol = cells[0].getColNum();
			int endCol = cells[ cells.length-1].getColNum();
			int numcols = endCol - startCol + 1; // inclusive
			for (int i=0; i < numcols; i++){
				try{
					createSingleRangeNode(parent, cells[i], dbo);
				}catch(Exception e){
					Logger.logWarn("CellBinderUtils.outputRanges failed to get fieldname for cell " + cells[i].getCellAddress());
				}
			}
		}
		catch(Exception e){
			Logger.logInfo("CellBinderUtils.outputRanges failed for range: " + namedRangeName + ": " + e.toString());
		}
	}

	// creates a single range node using the passed range information
	static RdfXmlDocument createSingleRangeNode(RdfXmlDocument parent, CellHandle cell, DataObject dbo){
		RdfXmlDocument child = CellBinderUtils.createNewNode((XMLDataObjectFactory)parent.getFactory(), "range");
		String fieldname = "{fieldname}";
		String beanName = "{bean_name}";
		try{
			fieldname = cell.getStringVal().trim();
			int[] loc = new int[2];
			loc[0] = cell.getRowNum();
			loc[1] = cell.getColNum();
			String sheet = cell.getWorkSheetName();

			// a cell holding a field name is a header; data goes in the row below
			if (!fieldname.equals("{fieldname}") && !fieldname.equals(""))
				loc[0]++;

			child.setVal("range", sheet + "!" + ExcelTools.formatLocation(loc));
			Logger.logInfo("\t\tWriting range " + sheet + "!" + ExcelTools.formatLocation(loc) + " to RDF");
			String bindingPrefix = fieldname + "|none|bean:";
			if (dbo != null && !fieldname.equals("{fieldname}")){
				beanName = getFieldBinding(dbo, parent.getStringVal(0, "name"), fieldname);
			}
			// The format is "field|none|bean:value"; value stays "{bean_name}" when no DataObject
			// is given.
			child.setVal("parambinding", bindingPrefix + beanName);// functionname|nullvalue|param
			parent.addChildObject(child);
			child.store();
		}catch(Exception e){
			// On failure the child is still returned, possibly without having been added to
			// parent.
			Logger.logWarn("CellBinderUtils.createSingleRangeNode failed to get fieldname for cell " + cell.getCellAddress());
		}

		return child;
	}
	// gets the binding for a field, descending into the child data object whose table name matches
	private static String getFieldBinding(DataObject parentdbo, String dboname, String fieldname){
		Iterator it = parentdbo.getChildObjects().iterator();
		// A DataObject without children yields the field's value from row 0.
		if (!it.hasNext()){
			return parentdbo.getStringVal(0, fieldname);
		}else// descend thru child array looking for matching table name / dbname
			while(it.hasNext()){
				DataObject child = (DataObject)it.next();
				String childName = child.getTableName();
				// Only a child whose table name equals dboname is followed; if none matches, "" is
				// returned.
				if (childName.equals(dboname))
					return getFieldBinding(child, fieldname, "beanmapping");
			}

		return "";
	}

}
