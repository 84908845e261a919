package com.brilalor.ExtenXLS.binder;

import com.brilalor.ExtenBean.DataObject;
import com.brilalor.ExtenBean.ExtenBeanFactory;
import com.brilalor.ExtenBean.Utils;
import com.brilalor.ExtenBean.XMLDataObject;
import com.brilalor.ExtenBean.XMLDataObjectFactory;
import com.brilalor.ExtenBean.colinfo;
import com.brilalor.ExtenXLS.CellHandle;
import com.brilalor.ExtenXLS.ExcelTools;
import com.brilalor.ExtenXLS.WorkBook;
import com.brilalor.ExtenXLS.WorkBookHandle;
import com.brilalor.pool.ConnectionPool;
import com.brilalor.toolkit.CompatibleVector;
import com.brilalor.toolkit.LogOutputter;
import com.brilalor.toolkit.StringTool;

import java.sql.Connection;
import java.sql.DriverManager;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Hashtable;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * CellBinder runs one binder of an RDF report definition against a workbook.
 * 
 * A connection binder runs its queries over JDBC and binds the result columns to the
 * cell ranges under each query; a datasource binder loads its XML data stream and binds
 * it to the cell ranges under it; a range binder binds values from the map of beans.
 * A cell range node names its cells by "range" (or a named range by "name") and its value
 * by parambinding "field|nullvalue|bean:beanName". Rows inserted for extra values are
 * recorded in the shared trackers, so later ranges further down the sheet move with them.
 */
public class CellBinder {

	/** state recorded on the workbook once the binders have run */
	public static int CELLBINDER_RUN = 1;

	/** connection pools by URL and user, for the connections that enable pooling */
	static Map pools = new Hashtable();

	WorkBook book;
	DataObject binderCfg;
	/** the connection or datasource node, or a range node naming a stream; else null */
	DataObject connection = null;
	LogOutputter logout;
	boolean DEBUG = false;
	List newRowTracker = new CompatibleVector();
	/** "sheet:row" of the first template row of each bound block -> rows inserted below it */
	Map offsetTracker = new Hashtable();
	List queries = new CompatibleVector();		// a CellRangeDataObject per query
	Map rangeAddress = new IdentityHashMap();	// DataBoundCellRange -> its address
	Map addresses = new IdentityHashMap();		// range node -> its address in the template
	List RESTEmit = new CompatibleVector();

	public CellBinder(WorkBook book, DataObject binderCfg, LogOutputter logout) {
		this.book = book;
		this.binderCfg = binderCfg;
		this.logout = logout;
		String type = binderCfg.getTableName();
		// A range binder that names a "stream" is kept as the connection, so bindXMLStream can
		// read the stream from it.
		if (type.equalsIgnoreCase("connection") || type.equalsIgnoreCase("datasource")
				|| attr(binderCfg, "stream") != null)
			connection = binderCfg;
		// named ranges are looked up now, where the template has them, as the other addresses;
		// a range the template lacks is skipped when binding
		for (Iterator it = rangeNodes(binderCfg, new CompatibleVector()).iterator(); it.hasNext();) {
			DataObject node = (DataObject) it.next();
			try {
				// Stored before any binding inserts rows, so a named range keeps its template
				// position after the name has moved.
				addresses.put(node, address(node));
			} catch (Exception e) {
				// The node is left out of addresses, so every binding step skips it.
				logout.log("WARNING: CellBinder no cells for range " + attr(node, "name"), e);
			}
		}
	}

	public DataObject getConnection() {
		return connection;
	}

	public void setDebug(boolean b) {
		DEBUG = b;
	}

	public void setNewRowTracker(List l) {
		newRowTracker = l;
	}

	public void setOffsetTracker(Map m) {
		offsetTracker = m;
	}

	public Collection getRESTEmit() {
		return RESTEmit;
	}

	/**
	 * Sets up the queries of this connection: the SQL with its parameters filled from the
	 * beans, and a DataBoundCellRange for each cell range under the query
	 */
	public void initDataCellBindings(Map beans) throws Exception {
		// Reset so that calling this again does not add the queries twice.
		queries = new CompatibleVector();
		RESTEmit = new CompatibleVector();
		for (Iterator it = connection.getChildObjects().iterator(); it.hasNext();) {
			DataObject q = (DataObject) it.next();
			if (!q.getTableName().equalsIgnoreCase("query"))
				continue;
			String sql = attr(q, "SQL");
			CellRangeDataObject crdo = new CellRangeDataObject();
			crdo.setSQLParams(new ArrayList());
			if (attr(q, "parameters") != null && beans != null)
				sql = Utils.handleDBParams(sql, attr(q, "parameters"), beans, false, crdo.getSQLParams());
			crdo.setSQL(sql);
			if (attr(q, "keycol") != null)
				crdo.setKeyCol(attr(q, "keycol"));
			for (Iterator r = rangeNodes(q, new CompatibleVector()).iterator(); r.hasNext();) {
				DataObject node = (DataObject) r.next();
				// Ranges whose address failed in the constructor are skipped.
				if (!addresses.containsKey(node))
					continue;
				String address = address(node);
				DataBoundCellRange cr = new DataBoundCellRange(address,
						parseBinding(attr(node, "parambinding"))[0], book, DEBUG);
				configure(cr, node);
				cr.setQueryName(attr(q, "query_name"));
				crdo.addCellRange(cr);
				// Keyed by identity; updateDataCells reads each range's address back from here.
				rangeAddress.put(cr, address);
			}
			queries.add(crdo);
		}
	}

	/**
	 * Opens the connection, runs each query and writes its rows into its cell ranges
	 */
	public void updateDataCells() throws Exception {
		// With no queries, no connection is opened.
		if (queries.size() == 0)
			return;
		ExtenBeanFactory factory = new ExtenBeanFactory();
		Connection conn = null;
		String url = attr(connection, "dbURL"), user = attr(connection, "username");
		String pw = attr(connection, "password") == null ? "" : attr(connection, "password");
		if ("true".equalsIgnoreCase(attr(connection, "enable_pooling"))) {
			// Pools are keyed by URL and user only: a later binder with the same pair gets the
			// first pool, whatever its driver or password.
			ConnectionPool pool = (ConnectionPool) pools.get(url + "|" + user);
			if (pool == null) {
				pool = new ConnectionPool(attr(connection, "driver"), url, user, pw);
				pools.put(url + "|" + user, pool);
			}
			factory.setConnection(pool);
		} else {
			if (attr(connection, "driver") != null)
				Class.forName(attr(connection, "driver"));
			conn = DriverManager.getConnection(url, user, pw);
			factory.setConnection(conn);
		}
		try {
			for (Iterator it = queries.iterator(); it.hasNext();) {
				CellRangeDataObject crdo = (CellRangeDataObject) it.next();
				factory.initDataObject(crdo);
				for (Iterator r = crdo.getCellRangeVector().iterator(); r.hasNext();) {
					DataBoundCellRange cr = (DataBoundCellRange) r.next();
					// The shift argument is not used for a DataBoundCellRange; its shiftexisting
					// setting from configure applies.
					bind((String) rangeAddress.get(cr), cr, crdo, false, true);
				}
			}
		} finally {
			// With pooling, conn stays null and nothing is closed here.
			if (conn != null)
				conn.close();
		}
	}

	/**
	 * Writes each query parameter named "name|Sheet!Cell" into its cell, with its value
	 * from the beans
	 */
	public void updateParameterCells(Map beans) throws Exception {
		if (connection == null)
			return;
		for (Iterator it = connection.getChildObjects().iterator(); it.hasNext();) {
			DataObject q = (DataObject) it.next();
			String p = attr(q, "parameters");
			if (p == null)
				continue;
			// parameters are split as Utils.handleDBParams splits them
			String[] params = (p.indexOf(":") > 1) ? StringTool.getTokensUsingDelim(p, ":") : new String[] { p };
			for (int i = 0; i < params.length; i++) {
				int bar = params[i].indexOf("|");
				// Without a "|", the whole parameter is the name and the cell is empty, so it is
				// skipped below.
				String name = params[i].substring(0, bar < 0 ? params[i].length() : bar).trim();
				String cell = bar < 0 ? "" : params[i].substring(bar + 1).trim();
				// Only targets that name a sheet are written, and only for bean values that are
				// not null.
				if (cell.indexOf("!") > 0 && beans.get(name) != null)
					setCell(cell, beans.get(name));
			}
		}
	}

	/**
	 * Binds the values of the beans to the cell ranges of this range binder: the bean named in
	 * the parambinding (a path, as getBean reads it), or without one the bean under the field's
	 * name
	 */
	public void updateBeanCells(Map beans, boolean overwriteMismatch) throws Exception {
		if (beans == null)
			return;
		for (Iterator it = rangeNodes(binderCfg, new CompatibleVector()).iterator(); it.hasNext();) {
			DataObject node = (DataObject) it.next();
			String[] b = parseBinding(attr(node, "parambinding"));
			// A bean path in the binding wins over looking the field up as a bean name.
			if (b[2] != null)
				bindNode(node, getBean(beans, b[2]), b[0], b[1], overwriteMismatch);
			else if (b[0] != null)
				bindNode(node, beans.get(b[0]), null, b[1], overwriteMismatch);
		}
	}

	/**
	 * Loads the XML data stream of this datasource from the working directory and binds its
	 * values to the cell ranges under it
	 */
	public void bindXMLStream(String workingDir) throws Exception {
		// workingDir is joined as given, so it needs its trailing separator.
		XMLDataObject stream = loadXML(workingDir + attr(connection, "stream"));
		for (Iterator it = rangeNodes(connection, new CompatibleVector()).iterator(); it.hasNext();) {
			DataObject node = (DataObject) it.next();
			String[] b = parseBinding(attr(node, "parambinding"));
			bindNode(node, stream, b[0], b[1], false);
		}
	}

	static XMLDataObject loadXML(String path) throws Exception {
		XMLDataObjectFactory factory = new XMLDataObjectFactory();
		factory.setXMLFile(path);
		XMLDataObject dobj = new XMLDataObject();
		dobj.setFactory(factory);
		dobj.load();
		return dobj;
	}

	// binds a source to a node: a DataObject holding the field as a column row by row, any other
	// source as the value or list of values that getValue finds in it
	void bindNode(DataObject node, Object source, String field, String nullValue, boolean overwrite)
			throws Exception {
		// Nodes whose address failed in the constructor are skipped.
		if (!addresses.containsKey(node))
			return;
		// A DataObject holding the field as a column is bound like a query result, one row per
		// value.
		if (source instanceof DataObject && hasColumn((DataObject) source, field)) {
			DataBoundCellRange cr = new DataBoundCellRange(address(node), field, book, DEBUG);
			configure(cr, node);
			bind(address(node), cr, source, overwrite, true);
			return;
		}
		Object val = getValue(source, field);
		if (val == null) {
			logout.log("WARNING: CellBinder no value for " + address(node) + " field: " + field);
			return;
		}
		// The list is changed in place. When it came straight from a Map or a bean property, it is
		// the bean's own list.
		if (val instanceof List && nullValue != null)
			for (int i = 0; i < ((List) val).size(); i++)
				if (((List) val).get(i) == null)
					((List) val).set(i, nullValue);
		// Rows are shifted unless the node sets shiftexisting to false.
		bind(address(node), null, val, overwrite, !"false".equalsIgnoreCase(attr(node, "shiftexisting")));
	}

	/**
	 * Updates a range with the data, after the rows that earlier bindings inserted above it on
	 * its sheet. A DataBoundCellRange is given them as its offset; a BeanBoundCellRange (cr
	 * null) is made at the moved address, shifting rows as shift says. A block whose rows are
	 * already inserted is filled without inserting again.
	 */
	void bind(String address, DataBoundCellRange cr, Object data, boolean overwrite, boolean shift)
			throws Exception {
		// The address must name its sheet, as in "Sheet1!$A$5:$C$9". lastIndexOf keeps a "!"
		// inside the sheet name.
		String sheet = address.substring(0, address.lastIndexOf("!"));
		// The "$" signs are removed and only the top-left cell is kept: "Sheet1!$A$5:$C$9" gives
		// key "Sheet1:4", at row 4, column 0.
		String first = StringTool.replaceText(address.substring(address.lastIndexOf("!") + 1), "$", "");
		if (first.indexOf(":") > -1)
			first = first.substring(0, first.indexOf(":"));
		int[] rc = ExcelTools.getRowColFromString(first);
		String key = sheet + ":" + rc[0];
		int offset = 0;
		// Adds up the rows inserted by blocks that start above this one on the same sheet. Blocks
		// at rows 2 and 10 that inserted 3 and 5 rows give a range at row 12 an offset of 8. Keys
		// hold template rows, so the comparison holds however many rows were inserted.
		for (Iterator it = offsetTracker.keySet().iterator(); it.hasNext();) {
			String k = (String) it.next();
			if (k.substring(0, k.lastIndexOf(":")).equals(sheet)
					&& Integer.parseInt(k.substring(k.lastIndexOf(":") + 1)) < rc[0])
				offset += ((Integer) offsetTracker.get(k)).intValue();
		}
		// A key already present means another range of the same block, with the same sheet and
		// first row, has already inserted the rows.
		boolean inserted = offsetTracker.containsKey(key);
		if (cr == null) {
			// A bean range is built at the moved address, so it is updated with an offset of 0.
			BeanBoundCellRange bcr = new BeanBoundCellRange(sheet + "!"
					+ ExcelTools.formatLocation(new int[] { rc[0] + offset, rc[1] }), book, DEBUG);
			bcr.setShiftRows(shift && !inserted);
			bcr.updateCells(data, 0, overwrite);
			cr = bcr;
		} else {
			// The rows are already there, so they are only filled.
			if (inserted)
				cr.setShiftRows(false);
			cr.updateCells(data, offset, overwrite);
		}
		List added = cr.getAddedRows();
		// Only the first range of a block records its count. Later ranges on the same row share
		// those rows and are not counted again.
		if (!inserted && added.size() > 0)
			offsetTracker.put(key, new Integer(added.size()));
		newRowTracker.addAll(added);
		RESTEmit.addAll(cr.getRESTEmit().values());
	}

	// applies the node's range options
	void configure(DataBoundCellRange cr, DataObject node) {
		// Both options are on unless the node sets them to "false".
		cr.setShiftRows(!"false".equalsIgnoreCase(attr(node, "shiftexisting")));
		cr.setCopyFormats(!"false".equalsIgnoreCase(attr(node, "continue_formats")));
		// numrows is used only when positive.
		if (attr(node, "numrows") != null && Integer.parseInt(attr(node, "numrows")) > 0)
			cr.setPageSize(Integer.parseInt(attr(node, "numrows")));
		cr.setHlink(attr(node, "hlink"));
		if (attr(node, "hlink_parameters") != null)
			cr.setHlinkParameters(attr(node, "hlink_parameters"));
	}

	// writes one value into a cell given as "Sheet!A1", adding the cell when it is missing
	void setCell(String address, Object val) throws Exception {
		CellHandle c;
		String sheet = address.substring(0, address.lastIndexOf("!"));
		// Any failure to find the cell falls back to adding it with the value, which is then still
		// written through BeanBoundCell.
		try {
			c = book.getCell(address);
		} catch (Exception e) {
			c = book.getWorkSheet(sheet).add(val, address.substring(address.lastIndexOf("!") + 1));
		}
		new BeanBoundCell(c, val, address).updateCell(true);
	}

	/** the address of a range node: its "range", or the reference of the named range it names */
	String address(DataObject node) throws Exception {
		// The address stored by the constructor wins, so a named range keeps its template
		// position.
		String r = (String) addresses.get(node);
		if (r != null)
			return r;
		r = attr(node, "range");
		if (r == null) {
			// Only a named range needs the cast; a WorkBook of another class fails here with
			// ClassCastException.
			r = ((WorkBookHandle) book).getNamedRange(attr(node, "name")).getExpressionString();
			if (r.startsWith("="))
				r = r.substring(1);
		}
		return r;
	}

	/**
	 * The value of field in a bean: a DataObject's column, row by row, or else the values its
	 * child objects hold (the records of an XML data stream); a Map's entry; the values of the
	 * elements of a List or array; a bean property. The bean itself when no field is named.
	 */
	static Object getValue(Object bean, String field) {
		// Without a field, the bean itself is returned, and a null bean stays null.
		if (bean == null || field == null)
			return bean;
		if (bean instanceof Object[])
			bean = Arrays.asList((Object[]) bean);
		// A Map gives its entry, even a null one, with no further search.
		if (bean instanceof Map)
			return ((Map) bean).get(field);
		List l = new CompatibleVector();
		if (bean instanceof DataObject) {
			DataObject d = (DataObject) bean;
			if (hasColumn(d, field)) {
				for (int i = 0; i < d.getNumRows(); i++)
					l.add(d.getVal(i, field));
				return l;
			}
			// Without the column, its child objects are searched as a list.
			bean = d.getChildObjects();
		}
		if (bean instanceof List) {
			for (Iterator it = ((List) bean).iterator(); it.hasNext();) {
				// Nested results are flattened: two records of three rows each give six values.
				// Null values stay as entries.
				Object v = getValue(it.next(), field);
				if (v instanceof List)
					l.addAll((List) v);
				else
					l.add(v);
			}
			return l;
		}
		try {
			// Any failure, such as a missing getter, gives null, which bindNode logs as no value.
			return bean.getClass().getMethod(StringTool.getGetMethodNameFromVar(field)).invoke(bean);
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * The bean a path "beanName:name:..." names: the bean in the map, then in turn the value of
	 * each further name in it, or for a DataObject its child objects of that table name
	 */
	static Object getBean(Map beans, String path) {
		String[] p = path.split(":");
		Object bean = beans.get(p[0]);
		for (int i = 1; i < p.length && bean != null; i++) {
			List l = new CompatibleVector();
			if (bean instanceof DataObject)
				for (Iterator it = ((DataObject) bean).getChildObjects().iterator(); it.hasNext();) {
					DataObject c = (DataObject) it.next();
					if (p[i].equals(c.getTableName()))
						l.add(c);
				}
			// Child objects of that table name win; with none, the name is read as a field.
			// "order:item" gives the "item" children of the "order" bean.
			bean = l.isEmpty() ? getValue(bean, p[i]) : l;
		}
		return bean;
	}

	static boolean hasColumn(DataObject d, String field) {
		colinfo[] c = d.getColinfo();
		// A DataObject without column info counts as having no columns.
		return field != null && c != null && c.length > 0 && c[0] != null && d.getColNumByName(field) > -1;
	}

	/** the cell range nodes in a node's tree: the range, cellrange and name nodes that hold no such nodes */
	static List rangeNodes(DataObject node, List l) {
		// A node is added only if none of its descendants were. A "name" node holding a "range"
		// node gives only the inner node, and children come before their parent.
		int found = l.size();
		for (Iterator it = node.getChildObjects().iterator(); it.hasNext();)
			rangeNodes((DataObject) it.next(), l);
		if (l.size() == found && isRange(node) && (attr(node, "range") != null || attr(node, "name") != null))
			l.add(node);
		return l;
	}

	static boolean isRange(DataObject node) {
		String t = node.getTableName();
		return t.equalsIgnoreCase("range") || t.equalsIgnoreCase("cellrange") || t.equalsIgnoreCase("name");
	}

	/** parambinding "field|nullvalue|bean:beanName" as {field, nullvalue, beanName}; "none", empty and {placeholder} parts are null */
	static String[] parseBinding(String pb) {
		String[] b = new String[3];
		// -1 keeps empty parts. "amount|0|bean:order" gives {"amount", "0", "order"}, and
		// "|none|bean:order" gives {null, null, "order"}.
		String[] parts = (pb == null) ? new String[0] : pb.split("\\|", -1);
		for (int i = 0; i < 3 && i < parts.length; i++) {
			String s = parts[i].trim();
			// The "bean:" prefix is stripped only from the third part; without it, the third part
			// is taken as the bean name as it stands.
			if (i == 2 && s.startsWith("bean:"))
				s = s.substring(5).trim();
			if (!s.equals("") && !s.startsWith("{") && !s.equalsIgnoreCase("none"))
				b[i] = s;
		}
		return b;
	}

	/** the node's own value of an attribute, or null when it is missing, empty or a {placeholder} */
	static String attr(DataObject node, String name) {
		// An XMLDataObject gives its node's own value; any other DataObject gives row 0.
		Object o = (node instanceof XMLDataObject) ? ((XMLDataObject) node).getValForNode(name) : node.getVal(0, name);
		if (o == null || o.toString().trim().equals("") || o.toString().trim().startsWith("{"))
			return null;
		return o.toString().trim();
	}
}
