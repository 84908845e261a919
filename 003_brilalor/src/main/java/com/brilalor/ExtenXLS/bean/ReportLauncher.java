package com.brilalor.ExtenXLS.bean;

import com.brilalor.toolkit.Logger;

/**
 * <p>Title: Report Launcher Bean</p>
 * <p>Description: 
 * This Bean shows how ExtenXLS may be used in conjunction with 
 * ExtenBeans data sources to create advanced reporting applications.
 * This class employes the XMLDataObjects Bean data binding process
 * to populate an excel template. There is an optional capability of
 * saving the report results as an XML file or forward for post processing
 * as an excel file.
 * </p>
 * 
 * <p>The user may specify a template, optional output file, and
 * optional XML definitions to be applied to the template prior to
 * its output.
 * </p>
 * 
 * <p>LICENSE KEY NOTE:</p>
 * The Report Launcher field variables need to be supplied with the user specific <b>ExtenXLS License Key</b>
 * for <b>Licensed Users</b>.
 */
public class ReportLauncher
{
	/**
	 *  <p>Static Field Options - </p> 
	 *  <p>The following private static fields are to be used to distribute a combination of
	 *  both <b>cost</b> and <b>server license</b> versions of the ExenXLS library.
	 *  </p>
	 */
	private static final String LICENSE_KEY_PROPERTY = "com.brilalor.extenxls.licensekey";

	/** the cpu1 license value */
	private static final String CPU1_LICENSE_VALUE = "x";

	/** the cpu2 license value */
	private static final String CPU2_LICENSE_VALUE = "x";

	/** the cpu4 license value */
	private static final String CPU4_LICENSE_VALUE = "x";

	/** the cpu8 license value */
	private static final String CPU8_LICENSE_VALUE = "x";

	/**
	 * Run from cmd line: the arguments of runFromArgs
	 */
	public static void main(String args[])
	{
		runFromArgs(args);
	}

	/**
	 * Run from cmd line
	 * @param args -Commands include -r for the Template
	 * -f for the Data Object .XML file, -w for the working directory,
	 * -d for debug output, and can optionally output to an -o filename.
	 */
	public static void runFromArgs(String args[])
	{
		// The license property is set before the bean is built, so it is in place before any
		// report work begins.
		applyLicenseKey();

		AXExtenBean bean = new AXExtenBean();
		String template = "";
		String outFile = "";
		String DOFile = "";
		String workingDir = "";
		try
		{
			int i = 0;
			// Each value flag moves i past its value. If a value flag is last, args[++i] throws,
			// the catch keeps the values read so far, and generation still runs.
			while (i < args.length)
			{
				if (args[i].equals("-r"))
				{ // report template
					template = args[++i];
				}
				else if (args[i].equals("-o"))
				{ // output file
					outFile = args[++i];
				}
				else if (args[i].equals("-f"))
				{ // xml data source
					DOFile = args[++i];
				}
				else if (args[i].equals("-w"))
				{ // working directory
					workingDir = args[++i];
				}
				else if (args[i].equals("-d"))
				{ // debug
					// -d takes no value. Without it, DEBUG stays false here, unlike main in
					// AXExtenBean.
					bean.setDEBUG(true);
				}
				i++;
			}
		}
		catch (Exception e)
		{
			Logger.logWarn("Error in Launcher Arguments. Please see documentation for usage");
		}
		// This runs even after an argument error, with empty strings for anything not given.
		bean.setWorkingDirectory(workingDir);
		bean.generateReport(template, DOFile, outFile);
	}

	/**
	 * Apply the license key to configure the library for licensing purposes
	 * System Property Set here = "com.brilalor.extenxls.licensekey"
	 */
	public synchronized static void applyLicenseKey()
	{
		// The property is set only when the processor count is exactly 1, 2, 4 or 8. Counts such
		// as 6 or 16 leave any existing value untouched.
		final int availableProcessors = Runtime.getRuntime().availableProcessors();
		switch (availableProcessors)
		{
		case 1:
			System.setProperty(LICENSE_KEY_PROPERTY, CPU1_LICENSE_VALUE);
			break;
		case 2:
			System.setProperty(LICENSE_KEY_PROPERTY, CPU2_LICENSE_VALUE);
			break;
		case 4:
			System.setProperty(LICENSE_KEY_PROPERTY, CPU4_LICENSE_VALUE);
			break;
		case 8:
			System.setProperty(LICENSE_KEY_PROPERTY, CPU8_LICENSE_VALUE);
			break;
		default:
			break;
		}
	}

}
