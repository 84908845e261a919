package com.brilalor.ExtenXLS.binder;

import com.brilalor.ExtenBean.DataObject;
import com.brilalor.ExtenBean.XMLDataObject;
import com.brilalor.ExtenBean.XMLDataObjectFactory;
import com.brilalor.ExtenXLS.DocumentHandle;
import com.brilalor.ExtenXLS.NameHandle;
import com.brilalor.ExtenXLS.WorkBook;
import com.brilalor.ExtenXLS.WorkBookHandle;
import com.brilalor.ExtenXLS.web.WebWorkBook;
import com.brilalor.toolkit.CompatibleVector;
import com.brilalor.toolkit.LogOutputter;
import com.brilalor.toolkit.Logger;
import com.brilalor.toolkit.ResourceLoader;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * ExtenXLSReportFactory binds the data sources described in an RDF configuration
 * to a workbook.
 * 
 * The configuration defines connection, range/name/cellrange and datasource binders
 * as well as formula location policies; generateWorkBookHandle runs all of them
 * against the workbook.
 */
public class ExtenXLSReportFactory {
	// ---------------- Fields ---------------------

	int DEBUGLEVEL = 0;
	private String workingDir = ".";
	
	WorkBook book = null;
	private ResourceLoader resourceLoader = null;

	/** filled by classifyBinders, afresh on each init */
	Vector DBConnectionCellBinders = new Vector();
	Vector DataStreamBinders = new Vector();
	Vector RangeBinders = new Vector();

	XMLDataObjectFactory configFactory = new XMLDataObjectFactory();
	XMLDataObject RDF = new XMLDataObject();

	LogOutputter logout = null;
	
	private boolean overwriteMismatch = false;		// for mismatched data types (what to do)
	CompatibleVector formulaPolicies = new CompatibleVector();

	boolean DEBUG = true;
	
	/** cleared where each generateWorkBookHandle call starts */
	List RESTEmit = new CompatibleVector();		// REST info collected from each binder
	List newRowTracker = new CompatibleVector();
	Map offsetTracker = new java.util.Hashtable();
	
	boolean range_init = false;		// set once cell ranges have been initialized
					
	public void setDebugLevel(int level) {
		DEBUGLEVEL = level;
	}

	// ---------------- Constructors ----------------
	public ExtenXLSReportFactory(LogOutputter logout, String wd) {
		this.logout = logout;
		workingDir = wd;
	}

	public ExtenXLSReportFactory(LogOutputter logout) {
		this.logout = logout;
		resourceLoader = new ResourceLoader(
			"resources.ExtenXLSReportFactory");

		// A non-empty DEBUGLEVEL resource must parse as an integer, or the constructor throws
		// NumberFormatException.
		if (!"".equals(resourceLoader.getResourceString("DEBUGLEVEL")))
			DEBUGLEVEL = Integer.parseInt(resourceLoader
				.getResourceString("DEBUGLEVEL"));
		workingDir = resourceLoader.getResourceString("workingdir");
	}
	// ---------------- Setup ----------------

	public void init(Object source, DocumentHandle rb)
		throws Exception {
		// Set WorkBookHandle First.
		if(rb instanceof WebWorkBook)
			book = (WebWorkBook) rb;
		else 
		book = (WorkBookHandle) rb;

		// Any DocumentHandle other than a WebWorkBook or WorkBookHandle fails the cast above. The
		// RDF is fresh on each call, and unlike init(Object) no key column is set.
		RDF = new XMLDataObject();

		if (DEBUGLEVEL > 0)
			log("INFO: Initializing ReportFactory version:" +
				WorkBookHandle.getVersion() + " file: " + source);

		// A source other than a URL, String path, InputStream or SAX InputSource leaves the
		// factory's previous source in place.
		if (source instanceof URL) {
			configFactory.setXMLFile((URL) source);
		} else if (source instanceof String) {
			configFactory.setXMLFile((String) source, false);
		} else if (source instanceof InputStream) {
			configFactory.setXMLStream((InputStream) source);
		} else if (source instanceof org.xml.sax.InputSource) {
			configFactory.setXMLStream((org.xml.sax.InputSource) source);
	    }
		
		configFactory.setDocType("ExtenXLS_RDF", 
				"http://www.reportvendor.example/schemas/report_rdf.xsd");
 		  		
		RDF.setFactory(configFactory);

		// Any load failure, Errors included, is logged and rethrown as a plain Exception naming
		// the source.
		try {
			RDF.load();

		} catch (Throwable e) {
			log(
				"ExtenXLSReportFactory Problem loading XML file: " +
				source + ": " + e);
			throw new Exception(
				"ExtenXLSReportFactory Problem loading XML file: " +
				source + ": " + e);
		}

		String debuglevel = RDF.getStringVal(0, "debuglevel");
		// Only the exact value "true" turns this on. Nothing here turns it back off.
		if(RDF.getStringVal(0, "overwrite_mismatch") != null &&	RDF.getStringVal(0, "overwrite_mismatch").equals("true")) {
			overwriteMismatch = true;
		}

		// A missing or non-numeric debuglevel keeps the current level.
		try {
			DEBUGLEVEL = Integer.parseInt(debuglevel);
		} catch (Exception exi) {
			// do nothing
		}
		 
		// Binders must be classified first, because formula policies are collected during
		// classification.
		classifyBinders();

		applyFormulaPolicies();
	}

	/**
	 * Initializes from the configuration source and loads the template workbook named in it
	 * @param source
	 * @throws Exception
	 */
	public void init(Object source)
		throws Exception {
		 if(DEBUGLEVEL > 0)		log("INFO: Initializing ReportFactory version:" + WorkBookHandle.getVersion() + " file: " + source);
		 
		 if (source instanceof URL) {
			configFactory.setXMLFile((URL) source);
		} else if (source instanceof String) {
			configFactory.setXMLFile((String) source, false);
		} else if (source instanceof InputStream) {
			configFactory.setXMLStream((InputStream) source);
		} else if (source instanceof org.xml.sax.InputSource) {
			configFactory.setXMLStream((org.xml.sax.InputSource) source);
	    }
		
		configFactory.setDocType("ExtenXLS_RDF", 
				"http://www.reportvendor.example/schemas/report_rdf.xsd");
 		  		
		// The RDF is fresh on each call and keyed by "range" before loading.
		RDF = new XMLDataObject();
		RDF.setFactory(configFactory);
		RDF.setKeyCol("range");

		try {
			RDF.load();

		} catch (Throwable e) {
			log(
				"ExtenXLSReportFactory Problem loading XML file: " +
				source + ": " + e);
			throw new Exception(
				"ExtenXLSReportFactory Problem loading XML file: " +
				source + ": " + e);
		}

		String templatePath = RDF.getStringVal(0, "templatepath");
		String debuglevel = RDF.getStringVal(0, "debuglevel");
		if(RDF.getStringVal(0, "overwrite_mismatch") != null &&	RDF.getStringVal(0, "overwrite_mismatch").equals("true")) {
			overwriteMismatch = true;
		}

		try {
			DEBUGLEVEL = Integer.parseInt(debuglevel);
		} catch (Exception exi) {
			// do nothing
		}

		// DEBUG is switched off only here, when the level is 0 or less.
		if(DEBUGLEVEL > 0) 
			log("INFO: Locating Template wd:" + workingDir + " tp:" + templatePath);
		else
			DEBUG = false;
		// ---------------- Setup WorkSheetHandle ----------------
		// The template path is joined without a separator, so workingDir must end with one.
		String templateName = workingDir+templatePath;
		try {
			// A book that is already set is kept and the template is not read. At level 10 and
			// above, the level is passed to the workbook.
			if (book == null) {
				if(DEBUGLEVEL > 0) log("INFO: Reading Template: " + templateName + " wd:" + workingDir + " tp:" + templatePath);
				if(DEBUGLEVEL < 10)		book = new WorkBookHandle(templateName);
				else					book = new WorkBookHandle(templateName, DEBUGLEVEL);
			} 
		} catch (Exception ex) {
			throw new Exception("ERROR: Instantiating WorkBookHandle: "	+ ex.toString());
		}
		if (book.getWorkBook() == null)
			throw new Exception("ERROR: Could not initialize WorkBook: "	+ templateName);
			
		classifyBinders();
	
		applyFormulaPolicies();
	}

	private void classifyBinders() {
		DBConnectionCellBinders = new Vector();
		DataStreamBinders = new Vector();
		RangeBinders = new Vector();
		
		List dobjs = RDF.getChildObjects();

		for (Iterator e = dobjs.iterator(); e.hasNext();) {
			DataObject childBinder = (DataObject) e.next();
			String binderType = childBinder.getTableName();
			// Table names match case-insensitively. Connection and datasource binders get debug
			// above level 3, range binders do not.
			if (binderType.equalsIgnoreCase("connection")) {
				CellBinder cb = new CellBinder(book,
					childBinder, logout);

				if (DEBUGLEVEL > 3)
					cb.setDebug(true);

				DBConnectionCellBinders.add(cb);

			} else if (binderType.equalsIgnoreCase("range")
					|| binderType.equalsIgnoreCase("name")
					||binderType.equalsIgnoreCase("cellrange")) {
				CellBinder cb = new CellBinder(book,
					childBinder, logout);

				RangeBinders.add(cb);
			} else if (binderType.equalsIgnoreCase("datasource"))
			{
				CellBinder cb = new CellBinder(book,
					childBinder, logout);

				if (DEBUGLEVEL > 3)
					cb.setDebug(true);

				DataStreamBinders.add(cb);

				// collect any formula policies defined within the datasource
				List l = childBinder.getChildObjects();

				if (l != null) {
					for (Iterator e2 = l.iterator(); e2.hasNext();) {
						DataObject child = (DataObject) e2.next();
						if (child.getKeyColName().equalsIgnoreCase(
								"formula_cell"))
							formulaPolicies.add(child);
					}
				}

			} else{
				// Other entries count only as formula policies keyed by formula_cell. Anything
				// else is ignored.
				if (childBinder.getKeyColName().equalsIgnoreCase("formula_cell")) 
					formulaPolicies.add(childBinder);
			}
		}

	}

	// ---------------- Property Getters/Setters ----------------
	
	/**
	 * Loads the XML data stream of each range binder whose connection is an
	 * XMLDataObject and puts it into the map under the connection's name
	 * @param cbParms
	 */
	public void setValues(HashMap cbParms) {
		
		Enumeration e = RangeBinders.elements();

		while (e.hasMoreElements()) {
			CellBinder cb = (CellBinder) e.nextElement();
			DataObject connection = cb.getConnection();
			if (connection instanceof XMLDataObject) {
				XMLDataObject xfactoryDataObject = new XMLDataObject();

				XMLDataObjectFactory xFactory = new XMLDataObjectFactory();
				xFactory.setXMLFile(this.getWorkingdir()
					+ connection.getStringVal(0, "stream"));
				xfactoryDataObject.setFactory(xFactory);
				// A failed load is logged, and the unloaded object is still put under the
				// connection name. Binders with the same name overwrite each other's entry.
				try {
					xfactoryDataObject.load();
				}

				catch (Exception ex) {
					log("ERROR: XMLCellBinder.setValues: " + ex.toString());
				}

				cbParms.put(connection.getStringVal(0, "name"), xfactoryDataObject);
			}
		}
	}

	/**
	 * Uses its own XMLCellBinder, not this factory's binders. An init failure is only logged and
	 * generation still runs. Returns 1 on success and -1 on any failure.
	 */
	public int generateReport(String templateFileName,
			String option, String ofname, HashMap dataBeans) {
		
		XMLCellBinder binder = new XMLCellBinder(logout, workingDir);
		try {
			if(DEBUG) binder.setDebugLevel(6);
			binder.init(workingDir + templateFileName);
		} catch (Exception e) {
			Logger.logWarn("AXExtenBean: Error XMLCellBinder init " + e.toString()); 
		}
		if(DEBUG) {
			Logger.logInfo("\nInit " + templateFileName);
			Logger.logInfo("Output File " + ofname);
		}
		
		// The output type follows the file name: ".xls" in any case gives Excel bytes, anything
		// else gives XML built with option.
		boolean saveAsExcel = ofname.toUpperCase().endsWith(".XLS");
		try {
			byte[] bt;
			String outputPath = workingDir + ofname;
	
			if(DEBUG) Logger.logInfo("Generating Report ...");
			if(saveAsExcel)
				bt = binder.generateReport(dataBeans);
			else
				bt = binder.generateXMLReport(dataBeans, option);
	
			// Written to workingDir plus ofname.
			FileOutputStream fos = new FileOutputStream(outputPath);
			fos.write(bt);
			fos.flush();
			fos.close();			
			if(DEBUG) Logger.logInfo("AXExtenBean.GenerateReport succeeded");
			return 1;
		
		} catch (Exception e) {
			Logger.logInfo("AXExtenBean.GenerateReport Failed: "+ e.toString());
			return -1;
		}
	}

	/**
	 * main workhorse of class
	 * @param o OutputStream
	 * @param beans map of data objects bound to cellranges
	 */
	public synchronized void write(OutputStream o, Map beans)
			throws Exception {
			// The one-argument call always resets the row trackers before binding.
			generateWorkBookHandle(beans);
			if (DEBUGLEVEL > 3) {
				log("INFO: ExtenXLSReportFactory Getting Book Bytes...");
			}
			book.writeBytes(o);
	}	
	

	/**
	 * main worker bee method
	 *
	 * @param beans the beans
	 *
	 * @return byte[] containing workbook bytes
	 *
	 * @throws Exception if one encountered
	 */
	public synchronized byte[] generateReport(Map beans) throws Exception {
		generateWorkBookHandle(beans);
		if (DEBUGLEVEL > 3) {
			log("INFO: ExtenXLSReportFactory Getting Book Bytes...");
		}
		return book.getBytes();
	}

	public synchronized WorkBook generateWorkBookHandle(Map beans, boolean resethandled) 
			throws Exception {
		CellBinder cb = null;
		RESTEmit = new CompatibleVector();
		
		if (DEBUGLEVEL > 3) {
			log("INFO: ExtenXLSReportFactory Generate Report Called...");
		}

		// With resethandled false, the rows and offsets recorded by the previous run stay, and
		// every binder in this run sees them.
		if(resethandled) { // clear out the trackers between reports
			newRowTracker = new CompatibleVector();
			offsetTracker = new java.util.Hashtable();
			range_init=false;
		}
				
		// Only marks initialization; no cell ranges are set up here.
		if (!range_init) {
			if(DEBUGLEVEL > 50) Logger.logInfo("ExtenXLSReportFactory.generateWorkBookHandle: Begin WBH.initCellRanges");
			range_init = true;
		     if(DEBUGLEVEL > 50) Logger.logInfo("ExtenXLSReportFactory.generateWorkBookHandle: Done WBH.initCellRanges");
		
		}

		// ---------------- Set Data Cell Bindings ----------------
		if (DEBUGLEVEL > 3) {
			log("INFO: ExtenXLSReportFactory Updating Data Cells...");
		}

		// The order is connection binders, then parameter cells, then range binders, then
		// datasource binders. All of them share newRowTracker and offsetTracker, so later binders
		// see the rows recorded by earlier ones.
		Enumeration e = DBConnectionCellBinders.elements();

		while (e.hasMoreElements()) {
			cb = (CellBinder) e.nextElement();
			if (DEBUGLEVEL > 0)
				cb.setDebug(true);
			
			cb.setNewRowTracker(newRowTracker);
			cb.setOffsetTracker(offsetTracker);
			
			// this is where the data object is created
		    if(cb.connection != null)	  cb.initDataCellBindings(beans);
		
			try {
				cb.updateDataCells();
			} catch (Exception ex) {
				log(
					"ERROR: ExtenXLSReportFactory Exception Updating Cells: " +
					ex.toString());
				ex.printStackTrace();
				// rethrow the underlying exception so it can be reported up the chain
				if(ex instanceof java.sql.SQLException) {
					if(DEBUGLEVEL>3)
						ex = new Exception(ex.toString()+": "+cb.connection.getStringVal(0, "dbURL"));					
				}
				throw ex;
			}

			RESTEmit.addAll(cb.getRESTEmit());
		}

		// ---------------- Set Parameter Cell Bindings ----------------
		if (DEBUGLEVEL > 3) {
			log("INFO: ExtenXLSReportFactory Updating Parameter Cells...");
		}

		if(beans!=null)
			for (e = DBConnectionCellBinders.elements(); e.hasMoreElements();)
				((CellBinder) e.nextElement()).updateParameterCells(beans);

		// ---------------- Set Bean Cell Bindings ----------------
		if (DEBUGLEVEL > 3) {
			log("INFO: ExtenXLSReportFactory Updating Bean-Bound Cells...");
		}

		e = RangeBinders.elements();
		while (e.hasMoreElements()) {
			CellBinder bcb = (CellBinder) e.nextElement();
			if (DEBUGLEVEL > 0)
				bcb.setDebug(true);
			bcb.setNewRowTracker(newRowTracker);
			bcb.setOffsetTracker(offsetTracker);
			
			bcb.updateBeanCells(beans, overwriteMismatch);
		}

		// ---------------- Set XMLDataStream Bindings ----------------
		if (DEBUGLEVEL > 3) {
			log("INFO: ExtenXLSReportFactory Updating DataStream-Bound Cells...");
		}

		e = DataStreamBinders.elements();
		while (e.hasMoreElements()) {
			CellBinder bcb = (CellBinder) e.nextElement();
			// Datasource binders get debug only above level 3, while the others get it above 0.
			if (DEBUGLEVEL > 3)
				bcb.setDebug(true);
			bcb.setNewRowTracker(newRowTracker);
			bcb.setOffsetTracker(offsetTracker);
			
			if(bcb.connection != null)
				bcb.bindXMLStream(this.workingDir);
		}

		// ----------------  Recalculate Formula Cells ----------------
		if (DEBUGLEVEL > 3) {
			log("INFO: ExtenXLSReportFactory Recalculating Formulas...");
		}
		if (DEBUGLEVEL > 3)
			log("INFO: ExtenXLSReportFactory Returning WorkBook ...");

		// Records the run state and the inserted rows on the book itself.
		book.addProperty("cellbind_state", new Integer(CellBinder.CELLBINDER_RUN));
		book.addProperty("cellbinderRowTracker", newRowTracker);
		return book;
	}
	
	
	/**
	 * main worker bee method
	 *
	 * @param beans the beans
	 *
	 * @return the bound workbook
	 *
	 * @throws Exception if one encountered
	 */	
	public synchronized WorkBook generateWorkBookHandle(Map beans) 
			throws Exception {
		// Always resets the trackers, so each call starts without offsets from earlier runs.
		return generateWorkBookHandle(beans, true);
	}

	/**
	 * applies the configured reference location policy to each formula cell
	 */
	private void applyFormulaPolicies() {
		// Runs during init, before any data is bound. reference_policy must be an integer. Any
		// failure for a cell is logged and only that policy is skipped.
		Enumeration e = formulaPolicies.elements();
		while (e.hasMoreElements()) {
			DataObject policy = (DataObject) e.nextElement();
			String cellid = (String) policy.getVal("formula_cell");
			String refLocation = (String) policy.getVal("reference_location");
			String refPolicy = (String) policy.getVal("reference_policy");

			// locate and modify formula
			try {
				book.getCell(cellid).getFormulaHandle().setLocationPolicy(refLocation,Integer.parseInt(
					refPolicy));
			} catch (Exception ex) {
				log(
					"WARNING: could not set Formula policy for: " +
					cellid, ex);
			}
		}
	}

	// ---------------- General Methods ----------------
	void log(String s) {
		logout.log(s);
	}

	void log(String s, Exception e) {
		logout.log(s, e);
	}

	/**
	 * @return Returns the workingDir.
	 */
	public String getWorkingdir() {
		return workingDir;
	}

	/**
	 * @param wd The workingdir to set.
	 */
	public void setWorkingdir(String wd) {
		this.workingDir = wd;
	}

	/**
	 * @return Returns the child data objects of the RDF.
	 */
	public List getDataObjects() {
		return RDF.getChildObjects();
	}

	/**
	 * @return Returns the RDF.
	 */
	public DataObject getParentDataObject() {
		return RDF;
	}

	/** Creates a NamedRangeDataObject for the RDF 'name' entry matching the given name */
	public DataObject createNamedRangeDataObjectX(NameHandle range) {
		// Returns the first 'name' entry matching case-insensitively, or null if there is none.
		List l = RDF.getChildObjects();
		for (Iterator it = l.iterator(); it.hasNext();) {
			DataObject childObject = (DataObject) it.next();
			if (childObject.getKeyColName().equalsIgnoreCase("name")) {
				if (((String) childObject.getVal("name")).equalsIgnoreCase(range.getName()))
					return new NamedRangeDataObject(childObject,	range);
			}
		}
		return null;
	}

	/**
	 * @return Returns the dBConnectionCellBinders.
	 */
	public Vector getDBConnectionCellBinders() {
		return DBConnectionCellBinders;
	}
	
	/**
	 * Return the underlying workbook object
	 * @return
	 */
	public WorkBook getWorkBook() {
		return book;
	}
	
	/**
	 * Set the working workbook object
	 * @param wb
	 */
	public void setWorkBook(WorkBook wb) {
		book = wb;
	}
	
	public List getRESTEmit() {
		return RESTEmit;
	}

}
