package com.brilalor.ExtenXLS.bean;

import com.brilalor.ExtenBean.XMLDataObject;
import com.brilalor.ExtenBean.XMLDataObjectFactory;
import com.brilalor.ExtenXLS.binder.XMLCellBinder;
import com.brilalor.toolkit.LogOutputter;
import com.brilalor.toolkit.Logger;
import com.brilalor.toolkit.StringTool;

import java.io.FileOutputStream;
import java.io.PrintStream;
import java.util.HashMap;
import java.util.Set;

/**
 * <p>Title: Java Bean AXExtenBean</p>
 * 
 * <p>Description: 
 * This Bean shows how ExtenXLS may be used in conjunction with 
 * ExtenBeans data sources to create advanced reporting applications.
 * This class employes the XMLDataObjects Bean data binding process
 * to populate an excel template. There is an optional capability of
 * saving the report results as an XML file.
 * </p>
 * 
 * <p>The user may specify a template, optional output file, and
 * optional XML definitions to be applied to the template prior to
 * its output.
 * </p>
 * 
 * <p>For a user manual... plase see the ExtenXLS UserManual.pdf
 * document and the chapter on XML, as well as the ExtenBeans manual
 * doumentation.
 * </p>
 * 
 * <p>This Bean, and similar implementations, can be employed
 * within J2EE,Servlet and JSP applications as ReportLaunchers and
 * bridges to other applications.
 * </p>
 * <p>Inline parameters. With the same working directory and conventional
 * filenames the input params are as follows
 * [File]xdir=[ExtenXLS directory]\trunk\Examples\java\Local\
 * [File]reportxls=..\..\xml\reports\Company Report.xls
 * [File]xmlData=..\..\xml\xmlData\Company Data.xml
 * [File]outXLS=..\..\xml\xmloutput\Company Report XML Output.xml
 *</p>
 */
public class AXExtenBean
{

	private String workingDirectory;
	private boolean DEBUG = false;

	/**
	 * Default constructor - no implementation
	 */
	public AXExtenBean()
	{
	}

	/**
	 * Standard JavaBean calling sequence
	 * 
	 * @param args 
	 */

	public static void main(String args[])
	{
		AXExtenBean anExtenBean = new AXExtenBean();
		anExtenBean.setDEBUG(true);
		if (args.length > 0)
		{
			String template = "";
			String outFile = "";
			String DOFile = "";
			String workingDir = "";

			// Arguments are read as flag/value pairs, so an unknown flag also swallows the token
			// after it. A final flag with no value is never read; with three arguments only
			// args[0] is tested.
			int params = args.length - 1;
			for (int j = 0; j < params; j = j + 2)
			{
				if (args[j].equals("-r"))
					template = args[j + 1];
				else if (args[j].equals("-o"))
					outFile = args[j + 1];
				else if (args[j].equals("-f"))
					DOFile = args[j + 1];
				else if (args[j].equals("-w"))
					workingDir = args[j + 1];
			}

			// The directory is normalised before generation because every template, output and log
			// path below is this prefix joined with a bare file name.
			anExtenBean.setWorkingDirectory(workingDir);
			anExtenBean.generateReport(template, DOFile, outFile);
		}
	}

	/**
	 * Sets the working directory
	 * @param wd workingDirectory to set
	 */
	public void setWorkingDirectory(String wd)
	{
		workingDirectory = wd;
		// Backslashes become forward slashes and a trailing "/" is added if missing, so "C:\data "
		// becomes "C:/data/". An empty string stays empty, because lastIndexOf gives -1, which
		// equals length - 1.
		workingDirectory = StringTool.replaceText(workingDirectory, "\\", "/");
		workingDirectory = workingDirectory.trim();
		int lastSlash = workingDirectory.lastIndexOf("/");
		if (lastSlash != workingDirectory.length() - 1)
			workingDirectory += "/";
	}

	/**
	 * Returns the working Directory
	 * @return workingDirectory as Sting
	 */
	public String getWorkingDirectory()
	{
		return workingDirectory;
	}

	/**
	 * Returns a "Hello, World!" greeting
	 */
	public String getString()
	{
		return "Hello, World! (oops, this is java)";
	}

	/**
	 * Sets the enhanced Debug state
	 * 
	 * @param debug DEBUG to set
	 */
	public void setDEBUG(boolean debug)
	{
		DEBUG = debug;
	}

	/**
	 * Returns the enhanced DEBUG state
	 * 
	 * @return boolean DEBUG
	 */
	public boolean getDEBUG()
	{
		return DEBUG;
	}

	/**
	 * Generates the report and writes it to the output file.
	 * 
	 * @return 1 on success, -1 on failure
	 */
	public int generateReport(String template, String inFile, String outFile)
	{
		// Redirect Output Streams to Log Files
		redirectLogOutput();

		// Setup Error Logging
		class ReportLogger implements LogOutputter
		{
			public void log(String m, Exception e)
			{
				Logger.logErr("AXExtenBean:" + m, e);
			}

			public void log(String m)
			{
				Logger.logInfo("AXExtenBean:" + m);
			}

			public void log(String s, Exception ex, boolean exit)
			{
				Logger.logErr("ERROR AXExtenBean:" + s, ex, exit);
			}

		}

		// Messages from the binder go through ReportLogger and are prefixed with "AXExtenBean:".
		XMLCellBinder xcb = new XMLCellBinder(new ReportLogger(), workingDirectory);
		try
		{
			if (DEBUG)
				xcb.setDebugLevel(6);
			// An init failure is only logged as a warning, and generation below still runs with
			// whatever state the binder has.
			xcb.init(workingDirectory + template);
		}
		catch (Exception e)
		{
			Logger.logWarn("AXExtenBean: Error XMLCellBinder init " + e.toString());
		}

		if (DEBUG)
		{
			Logger.logInfo("\nInit " + template);
			Logger.logInfo("Output File " + outFile);
		}

		// The output format is chosen only by the extension, ignoring case. "Report.XLS" builds a
		// workbook, and any other name builds an XML report from inFile.
		boolean buildXLS = outFile.toUpperCase().endsWith(".XLS");
		// a necessary Map goes into this. (i.e. Parameter pairs.) 
		// These params may or may not be initialized via the dom3 structure,
		// so it is ok to initialise them here
		HashMap beans = new HashMap();

		try
		{
			// Populate list
			xcb.setValues(beans);
			if (DEBUG)
			{ // Report the Results available
				// Only values that are XMLDataObject instances are reported; other map entries are
				// skipped.
				for (String s : (Set<String>) beans.keySet())
				{
					Object aDO = beans.get(s);
					if (aDO instanceof XMLDataObject)
					{
						XMLDataObject dataobject = (XMLDataObject) beans.get(s);
						Logger.logInfo("XML Data Source " + s + "=" + ((XMLDataObjectFactory) dataobject.getFactory()).getXMLFile());
					}
				}
			}

			// Build the reports and save them
			String outputFQN = workingDirectory + outFile;
			byte[] output;
			FileOutputStream fileOutputStream;
			if (DEBUG)
				Logger.logInfo("Generating Report ...");
			if (buildXLS)
			{
				output = xcb.generateReport(beans);
				fileOutputStream = new FileOutputStream(outputFQN);
				fileOutputStream.write(output);
				fileOutputStream.flush();
				fileOutputStream.close();
			}
			else
			{
				output = xcb.generateXMLReport(beans, inFile);
				fileOutputStream = new FileOutputStream(outputFQN);
				fileOutputStream.write(output);
				fileOutputStream.flush();
				fileOutputStream.close();
			}
			if (DEBUG)
				Logger.logInfo("AXExtenBean.GenerateReport succeeded");

		}
		catch (Exception e)
		{
			// Any failure while populating or writing returns -1. An init failure alone does not.
			Logger.logInfo("AXExtenBean.GenerateReport Failed: " + e.toString());
			return -1;
		}
		return 1;
	}

	/**
	 * utility method redirectLogOutput
	 */
	private void redirectLogOutput()
	{
		try
		{
			// Both log files are opened without append, so each call truncates them. System.out
			// and System.err stay redirected for the whole JVM after this returns.
			String logFile = workingDirectory + "AXExtenBean.log";
			FileOutputStream fosLog = new FileOutputStream(logFile);
			System.setOut(new PrintStream(fosLog));

			String errLogFile = workingDirectory + "AXExtenBeanERR.log";
			FileOutputStream fosErr = new FileOutputStream(errLogFile);
			System.setErr(new PrintStream(fosErr));
		}
		catch (Exception ex)
		{
			// If a log file cannot be opened, the error is logged and the streams set so far stay
			// in place.
			Logger.logErr(workingDirectory, ex);
		}
	}

}
