/*
 * Manually tests XMLDataObjectFactory: loads a report document once for each input from 60 to 100,
 * logs each result's Cell/Data value, then stores the last loaded object to a local XML file.
 */
package com.brilalor.ExtenBean;

import com.brilalor.toolkit.Logger;

public class XMLDOTester {

	public static void main(String[] args) {
		XMLDOTester xdot = new XMLDOTester();
		xdot.doTest();
	}
	public void doTest() {
		XMLDataObjectFactory dof = new XMLDataObjectFactory();
		XMLDataObject cdo = null;
		
		// Load test
		for (int i=60; i<=100; i++) {
			cdo = new XMLDataObject();
			// A URL string counts as a new source, so each pass reads a fresh document.
			dof.setXMLFile("http://www.reports.example/rsxls.jsp?meme_id=861&inputaddrs=Sheet1!D2~" + i + "&outputaddrs=Sheet1!F2");
			dof.initDataObject(cdo);
			
			Logger.logInfo("Results for input: " + i);
			DataObjectImpl dobj = (DataObjectImpl) cdo.getChildByName("Cell"); 
			DataObject dobj2 = dobj.getChildByName("Data");
			Logger.logInfo(" is: " + dobj2.getStringVal(0, "Data"));
		}
		
		// Persist test
		XMLDataObjectFactory outfactory = new XMLDataObjectFactory();
		outfactory.setXMLFile("c:/eclipse/workspace/Project_4/testfiles/xlsmergeout.xml");
		// Only the last object, for input 100, is stored.
		outfactory.storeDataObject(cdo);

		// Test SQL loading		
	    String driverName = "org.gjt.mm.mysql.Driver";
	    String username = "";
	    String password = "";
	    String dbUrl = "jdbc:mysql://db.";
	}
}
