/*
 * Starts VariableConverter in a child JVM working in a fresh temporary folder, then reads the
 * files it wrote there. run launches that JVM with this JVM's java binary and class path, so any
 * test class can be the entry point. If the exit code is not 0, run fails with the child's output.
 * Xdo is one such entry point: it loads a table from the server and hands it to processDataObject,
 * which writes a .xdo file named after the table.
 */
package com.brilalor.ExtenBean;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * VariableConverter.main and processDataObject, each run in its own JVM in a temporary working
 * directory, since both read and write files named relative to it.
 */
public class VariableConverterTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	static final String URL = "jdbc:mysql://127.0.0.1:3306/test_db?useSSL=false";

	/** Loads the table named by args[0] from MariaDB and generates its .xdo from templates/xdo.java. */
	public static class Xdo {
		/**
		 * Opens its own connection, since it runs in the child JVM; the key column id matches the
		 * tables the tests create.
		 */
		public static void main(String[] args) throws Exception {
			GenericDataObject d = new GenericDataObject();
			d.setTableName(args[0]);
			d.setKeyCol("id");
			d.setFactory(new ExtenBeanFactory(DriverManager.getConnection(URL, "brilalor", "brilalor")));
			d.load();
			new VariableConverter().processDataObject(d);
		}
	}

	/**
	 * main is a class name followed by its arguments. The output is read to its end before
	 * waitFor, so the child cannot stall on a full pipe. That output becomes the assertion's
	 * message.
	 */
	String run(File dir, String... main) throws Exception {
		java.util.List<String> cmd = new java.util.ArrayList<String>(java.util.Arrays.asList(System.getProperty("java.home") + "/bin/java", "-cp",
				System.getProperty("java.class.path")));
		cmd.addAll(java.util.Arrays.asList(main));
		Process p = new ProcessBuilder(cmd).directory(dir).redirectErrorStream(true).start();
		String out = new String(p.getInputStream().readAllBytes());
		assertEquals(out, 0, p.waitFor());
		return out;
	}

	@Test
	public void mainRewritesPublicFieldsIntoGettersAndSetters() throws Exception {
		File dir = tmp.getRoot();
		// main names the Windows path c:\cvs\Workspace\GenericProperty.java, one file name here
		File in = new File(dir, "c:\\cvs\\Workspace\\GenericProperty.java");
		Files.writeString(in.toPath(), "public class GenericProperty {\n\tpublic int count = -1;\n"
				+ "\tpublic String first_name = \"x\";\n\tpublic void run() { int a = 1; }\n}\n");
		run(dir, VariableConverter.class.getName());
		// The converted source is written beside the input, named after it with .chg added.
		String chg = Files.readString(new File(dir, in.getName() + ".chg").toPath());
		// Public fields become private, each with a getter and setter; first_name turns into
		// firstName, while the method and the class line pass through as they were.
		assertTrue(chg, chg.contains("\tprivate int count = -1;"));
		assertTrue(chg, chg.contains("\tpublic int getCount(){return this.count;}"));
		assertTrue(chg, chg.contains("\tpublic void setFirstName(String d){this.firstName = d;}"));
		assertTrue(chg, chg.contains("\tpublic void run() { int a = 1; }"));
		assertTrue(chg, chg.contains("public class GenericProperty {"));
	}

	@Test
	public void processDataObjectFillsTheTemplateFromTheColumns() throws Exception {
		String table = "bean_xdo" + ProcessHandle.current().pid();		// other runs may share the server
		File dir = tmp.getRoot();
		new File(dir, "templates").mkdir();
		// processDataObject reads templates/xdo.java relative to the working directory, so the
		// resource is copied there.
		Files.copy(getClass().getResourceAsStream("/templates/xdo.java"), new File(dir, "templates/xdo.java").toPath());
		String xdo;
		try (Connection c = DriverManager.getConnection(URL, "brilalor", "brilalor"); Statement st = c.createStatement()) {
			// A real table, not a temporary one: the child JVM opens its own session, and a
			// temporary table is seen only by the session that made it. The finally block drops
			// the table even when run fails.
			st.execute("CREATE TABLE " + table + " (id INT PRIMARY KEY, first_name VARCHAR(40), qty INT)");
			try {
				run(dir, Xdo.class.getName(), table);
			} finally {
				st.execute("DROP TABLE " + table);
			}
		}
		// The file name is the table name in camel case: bean_xdo plus the pid becomes beanXdo
		// plus the pid, then .xdo.
		xdo = Files.readString(new File(dir, "beanXdo" + ProcessHandle.current().pid() + ".xdo").toPath());
		assertTrue(xdo, xdo.contains("public class XDO {"));
		assertFalse(xdo, xdo.contains("<xdotemplate>"));
		// first_name as VARCHAR gives a String field starting empty; qty as INT gives an Integer
		// getter.
		assertTrue(xdo, xdo.contains("private String firstName = \"\";"));
		assertTrue(xdo, xdo.contains("public Integer getQty(){return this.qty;}"));
		assertFalse(xdo, xdo.contains(" id "));		// the key column gets no field
	}

	@Test
	public void generatedSourceCompilesForDateTimeAndCharColumns() throws Exception {
		String table = "bean_dt" + ProcessHandle.current().pid();
		File dir = tmp.getRoot();
		new File(dir, "templates").mkdir();
		Files.copy(getClass().getResourceAsStream("/templates/xdo.java"), new File(dir, "templates/xdo.java").toPath());
		try (Connection c = DriverManager.getConnection(URL, "brilalor", "brilalor"); Statement st = c.createStatement()) {
			st.execute("CREATE TABLE " + table + " (id INT PRIMARY KEY, made DATETIME, due DATE, at TIME, code CHAR(1))");
			try {
				run(dir, Xdo.class.getName(), table);
			} finally {
				st.execute("DROP TABLE " + table);
			}
		}
		File src = new File(dir, "XDO.java");
		// The generated class is XDO, so the file is renamed XDO.java for javac to accept it as a
		// public class.
		Files.move(new File(dir, "beanDt" + ProcessHandle.current().pid() + ".xdo").toPath(), src.toPath());
		// The system compiler returns 0 on success. The null arguments leave its input and output
		// on the standard streams.
		assertEquals(0, javax.tools.ToolProvider.getSystemJavaCompiler().run(null, null, null, "-d", dir.getPath(), src.getPath()));
	}
}
