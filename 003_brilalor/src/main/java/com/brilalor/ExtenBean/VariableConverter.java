/*
 * Passes either one data object with a template path, or a directory and file names, to a Replacer
 * for processing.
 */
package com.brilalor.ExtenBean;

public class VariableConverter {

	public  void processDataObject(DataObject dobj) {
		Replacer replacer = new Replacer();
		replacer.processFile("templates/xdo.java", dobj);	
	}
	public static void main(String[] args) {
		String s = "c:\\cvs\\Workspace\\";
		String[] files = {
			"GenericProperty.java"
		};
	
		Replacer replacer = new Replacer();
		replacer.processFiles(s, files);	
	}
}
