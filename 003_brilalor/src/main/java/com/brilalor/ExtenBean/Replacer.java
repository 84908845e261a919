/*
 * Turns public field declarations into private fields with generated get and set methods, working
 * line by line on text files. processFile(file) expands each line holding "public" and "=" but not
 * "void" and writes the result to the input name with ".chg" appended; processFile(file,
 * dataObject) instead replaces any line holding "<xdotemplate>" with one expanded field per
 * non-key column and writes a ".xdo" file named from the table. Both paths read through readFile,
 * expand text through getNewText and write through saveToFile.
 */
package com.brilalor.ExtenBean;

import com.brilalor.toolkit.InFile;
import com.brilalor.toolkit.JFileWriter;
import com.brilalor.toolkit.Logger;
import com.brilalor.toolkit.StringTool;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

class Replacer{

	StringTool strool = new StringTool();
	/**
	 * When true, generated text and the parse positions found in getNewText are logged.
	 */
	boolean DEBUG = false;
	
	JFileWriter fileWriter = new JFileWriter();

	/**
	 * Joins dir and each name directly, so dir needs its trailing separator.
	 */
	void processFiles(String dir, String[] files) {
		for (int i=0; i< files.length; i++) {
			processFile(dir + files[i]);
		}
	}

	void processFile(String file) {
		Vector fileContents = readFile(file);
		StringBuffer buffer = new StringBuffer();
		Enumeration onLine = fileContents.elements();
		int offsetbregin = 0;
		String varname = "";
		String valname = "";
		while(onLine.hasMoreElements()) {
			String s = (String)onLine.nextElement();
			// A CRLF goes before every line, so the output starts with an empty line.
			buffer.append("\r\n");
			// A line passing all three tests, such as a public field with an initializer, is
			// replaced by the expanded field; lines containing void are copied unchanged.
			if ((s.indexOf("public")>-1) && 
					(s.indexOf("void")==-1) &&
					(s.indexOf("=")>-1))  {
				String newtext = getNewText(s);
				if (DEBUG) Logger.logInfo(newtext);
				buffer.append(newtext);
			} else {
				buffer.append(s);
			}
		}
		saveToFile(file + ".chg", buffer);
	}
	
	void processFile(String file, DataObject dataObject) {
		Vector fileContents = readFile(file);
		StringBuffer buffer = new StringBuffer();
		String tablename = StringTool.convertDBtoJavaStyleConvention(dataObject.getTableName());
		Enumeration onLine = fileContents.elements();
		int offsetbregin = 0;
		String varname = "";
		String valname = "";
		while(onLine.hasMoreElements()) {
			String s = (String)onLine.nextElement();
			buffer.append("\r\n");
			if ((s.indexOf("<xdotemplate>")>-1)) {
				String newtext = processDataObject(dataObject);
				if (DEBUG) Logger.logInfo(newtext);
				buffer.append(newtext);
			} else {
				buffer.append(s);
			}
		}
		// The output path is relative, built from the table name after StringTool conversion plus
		// ".xdo", not from the template's location.
		saveToFile(tablename+".xdo", buffer);

	}
	
	
	String processDataObject(DataObject dataObject) {
		colinfo[] ci = dataObject.getColinfo();
		StringBuffer buffer = new StringBuffer();
		String newtext;
		
		int offsetbregin = 0;
		String varname = "";
		String valname = "";
		String typename = "";
		String methName = "";
		for (int i=0; i< ci.length; i++) {
			colinfo col = ci[i];
			if (col.isKey()) {
				// key columns are left out
			} else {
				varname = col.getColumnName();
				typename = col.getJavaType();
				// Picks a default initializer from the Java type name, ignoring case: Integer
				// gives new Integer(-1), String gives an empty string literal, and any unlisted
				// type gives null.
				if (typename.equalsIgnoreCase("int"))
					valname = "-1";				
				else if (typename.equalsIgnoreCase("Integer"))
					valname = "new Integer(-1)";
				else if (typename.equalsIgnoreCase("Float"))
					valname = "new Float(0)";
				else if (typename.equalsIgnoreCase("Long"))
					valname = "new Long(0)";
				else if (typename.equalsIgnoreCase("char"))
					valname = "' '";
				else if (typename.equalsIgnoreCase("String"))
					valname = "\"\"";
				else if (typename.equalsIgnoreCase("java.sql.Timestamp"))
					valname = "new java.sql.Timestamp(0)";
				else if (typename.equalsIgnoreCase("java.sql.Date"))
					valname = "new java.sql.Date(0)";
				else if (typename.equalsIgnoreCase("java.sql.Time"))
					valname = "new java.sql.Time(0)";
				else
					valname = "null";
				// The column name is lowercased first, so a column QTY of type Integer becomes the
				// line public Integer qty = new Integer(-1); which getNewText then expands.
				newtext = getNewTextFromVarName(varname.toLowerCase(), typename, valname);
				Logger.logInfo(newtext);
				buffer.append(newtext);
			}
		}

		return buffer.toString();
	}
	
	/**
	 * Builds a one-line public declaration and runs it through the same parser as file lines, so
	 * generated and file-based fields expand alike.
	 */
	public String getNewTextFromVarName(String varname, String typename, String valname) {
		StringBuffer out1 = new StringBuffer(100);		
		out1.append("public ");
		out1.append(typename);
		out1.append(" " + varname + " = " + valname + ";");
		return getNewText(out1.toString());
	}

	public String getNewText(String s) {
		String typename1, varname1, valname1;
		String getMethName, setMethName;
		String sOffSet;
		// 1 find "public"
		int publoc = s.indexOf("public");

		// The type and name lie between the first three spaces after "public", so tokens must be
		// separated by single spaces. For "    public int count = 5;" publoc is 4, ws1 10, ws2 14,
		// ws3 20 and eqloc 21, giving type "int", name "count" and value "5;".
		int ws1= s.indexOf(" ", publoc);
		int ws2= s.indexOf(" ", ws1+1);
		int ws3= s.indexOf(" ", ws2+1);
		
		int eqloc = s.indexOf("=");
		typename1 = s.substring(ws1, ws2);
		varname1 = s.substring(ws2, ws3);
		// Everything after the first = is kept, semicolon included, which is why no semicolon is
		// appended when the value is written back.
		valname1 = s.substring(eqloc + 1);
		
		if (DEBUG) {
			Logger.logInfo("publoc:"+publoc);
			Logger.logInfo("ws1:"+ws1);
			Logger.logInfo("ws2:"+ws2);
			Logger.logInfo("ws3:"+ws3);
			Logger.logInfo("eqloc:"+eqloc);
			Logger.logInfo("Typename =  " + typename1);
			Logger.logInfo("Varname =  " + varname1);
			Logger.logInfo("Valname =  " + valname1);
		}
		typename1 = StringTool.allTrim(typename1);
		varname1 = StringTool.allTrim(varname1);
		valname1 = StringTool.allTrim(valname1);
		varname1 = StringTool.convertDBtoJavaStyleConvention(varname1);

		// Generate Get Method
		getMethName = StringTool.getGetMethodNameFromVar(varname1) + "()";
		
		// Generate Set Method
		setMethName = StringTool.getSetMethodNameFromVar(varname1);

		StringBuffer out1 = new StringBuffer();
		
		// indentation in front of the public keyword
		sOffSet = s.substring(0, publoc);
		
		// Each generated line is prefixed with that indentation: the private field, then a getter
		// returning it and a setter taking a parameter named d, each preceded by a one-line doc
		// comment.
		out1.append("\r\n");
		out1.append(sOffSet + "private ");
		out1.append(typename1);
		out1.append(" " + varname1);
		out1.append(" = " + valname1);
		out1.append("\r\n");
		out1.append(sOffSet + "/** ExtenBean generated get method for " + varname1 + " variable. */");
		out1.append("\r\n");
		out1.append(sOffSet + "public " + typename1 + " " + getMethName +
						"{return this." +
						varname1 + ";}");
		out1.append("\r\n");		
		out1.append(sOffSet + "/** ExtenBean generated set method for " + varname1 + " variable. */");
		out1.append("\r\n");		
		out1.append(sOffSet + "public void " + setMethName + "(" +
						typename1 + " d" +
						"){this." + varname1 + " = d;}");
		out1.append("\r\n");
		return out1.toString();
	}

	/**
	 * Returns the lines read until available() reports zero; a missing file or a read error is
	 * logged and yields an empty or partly filled Vector, not an exception.
	 */
	public static Vector readFile(String filename){
		Vector out = new Vector();
		try {
			InFile inf = new InFile(filename);
			while (inf.available() != 0) {
				out.add(inf.readLine());
			}
			inf.close();
		} catch(FileNotFoundException e) {
            // File Not Found.
            Logger.logInfo("JSP File Not Found.  " + e.toString());
        } catch(IOException f){
            // Exception while reading the file
        	Logger.logInfo(f.toString());
        }
		return out;
	}
	/**
	 * mkdirs creates every directory on the path, including one named like the file itself, and
	 * delete removes that last entry again, so the parent directories exist before writing; an
	 * existing file of that name is deleted instead.
	 */
	void saveToFile(String filename, StringBuffer buffer) {
		try {
			File f;
			f = new File(filename);
			f.mkdirs();
			f.delete();
			int iCountFiles = 0;
			// If the old entry could not be deleted, it is renamed to the first free name formed
			// by appending 0, 1, 2 and so on.
			while (f.exists()) {
				String savename = filename + String.valueOf(iCountFiles++);
				File saved = new File(savename);
				if (!saved.exists())
					f.renameTo(saved);
			}
			if (!f.exists())
				 f = new File(filename);
			// Any exception is logged and swallowed, so callers get no sign of a failed write.
			fileWriter.writeLine(filename, buffer.toString());
		
		}catch(Exception e){
			Logger.logInfo("Problem writing file: " + e);
		}
	}

}
