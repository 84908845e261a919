/*
 * Runs ExtenBeanFactory, PagedDataFactory, colinfo, Utils.handleDBParams and DataObjectQueryParser
 * against live MariaDB tables, and checks each outcome with a plain SQL query. Before each test,
 * setUp makes empty temporary copies of db_items and db_pages, puts two rows into db_items and
 * connects the factory to the pool. Each test then reads or writes those rows through
 * GenericDataObject. The helper items loads such an object, and the helper one reads a single
 * value back for the assertions. tearDown closes the connection the pool hands out.
 */
package com.brilalor.ExtenBean;

import static org.junit.Assert.*;

import com.brilalor.pool.ConnectionPool;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** ExtenBeanFactory, PagedDataFactory and DataObjectQueryParser on MariaDB (tables of sql/mariadb/db_jobs.sql), through a ConnectionPool. */
public class ExtenBeanMariaDbTest {

	ConnectionPool pool;
	ExtenBeanFactory factory;
	/**
	 * Made in setUp from the pool's connection, so one() reads on the same session that holds the
	 * temporary tables the factory writes to.
	 */
	Statement st;

	@Before
	public void setUp() throws Exception {
		pool = new ConnectionPool("com.mysql.jdbc.Driver", "jdbc:mysql://db.example/test_db?useSSL=false", "brilalor", "brilalor");
		st = pool.getConnection().createStatement();
		// a temporary copy of each table shadows it on the pool's one connection, so that two runs at the same time do not see each other's rows
		st.execute("CREATE TEMPORARY TABLE db_items SELECT * FROM test_db.db_items LIMIT 0");
		// LIMIT 0 copies the columns of the real table but none of its rows, and the qualified
		// test_db name reaches the real table rather than the new temporary one.
		st.execute("CREATE TEMPORARY TABLE db_pages SELECT * FROM test_db.db_pages LIMIT 0");
		// Columns in table order are id, name, price, created and due. Row 1 fills all of them,
		// while row 2 leaves created and due NULL.
		st.execute("INSERT INTO db_items VALUES (1, 'pen', 1.50, '2024-01-02 10:00:00', '2024-02-01'), (2, 'ink', 2.25, NULL, NULL)");
		factory = new ExtenBeanFactory();
		factory.setConnection(pool);
		factory.setDateDelim("'"); // MySQL quotes dates: '12/25/2005'
	}

	@After
	public void tearDown() throws Exception {
		pool.getConnection().close();
	}

	/**
	 * An empty sql leaves the query to the factory, which gives the whole table (two rows in
	 * loadUpdateInsertRemove). A null key leaves the object without a key column. Whatever load
	 * throws reaches the caller.
	 */
	GenericDataObject items(String sql, String key) throws SQLException {
		GenericDataObject d = new GenericDataObject(sql);
		d.setTableName("db_items");
		d.setFactory(factory);
		if (key != null)
			d.setKeyCol(key);
		d.load();
		return d;
	}

	/**
	 * Gives null when the query has no rows; running the next query on st closes this result set,
	 * as JDBC does for a statement's previous result.
	 */
	String one(String sql) throws SQLException {
		ResultSet rs = st.executeQuery(sql);
		return rs.next() ? rs.getString(1) : null;
	}

	@Test
	public void loadUpdateInsertRemove() throws Exception {
		GenericDataObject d = items("", "id");
		assertEquals(2, d.getNumRows());
		assertEquals("pen", d.getVal(0, "name"));
		d.setVal(0, "name", "quill");
		d.store();
		assertEquals("quill", one("SELECT name FROM db_items WHERE id = 1"));
		// Only name was changed, so the due date must come back from the store exactly as setUp
		// wrote it.
		assertEquals("2024-02-01", one("SELECT due FROM db_items WHERE id = 1"));

		GenericDataObject n = new GenericDataObject();
		n.setTableName("db_items");
		n.setFactory(factory);
		n.setKeyCol("id");
		// With ids 1 and 2 already in the table, the new row's key is 3.
		factory.createNewDataObject(n);
		assertEquals("3", String.valueOf(n.getVal(0, "id"))); // MAX(id)+1
		n.setVal(0, "name", "nib");
		n.setVal(0, "due", java.sql.Date.valueOf("2024-05-06"));
		assertTrue(factory.storeDataObject(n));
		assertEquals("2024-05-06", one("SELECT due FROM db_items WHERE name = 'nib'"));

		// After the insert the table holds ids 1, 2 and 3. Removing id 2 leaves two rows.
		items("SELECT * FROM db_items WHERE id = 2", "id").remove();
		assertEquals("2", one("SELECT COUNT(*) FROM db_items"));
	}

	@Test
	public void withoutKeyColumnTheObjectIsReadOnly() throws Exception {
		GenericDataObject d = items("SELECT name, price FROM db_items", null);
		// Without a key column, update and remove answer false instead of throwing, and row 1
		// keeps its name.
		assertFalse(d.getIsUpdateable());
		assertFalse(factory.updateDataObject(d));
		assertFalse(factory.removeDataObject(d));
		assertEquals("pen", one("SELECT name FROM db_items WHERE id = 1"));
	}

	@Test
	public void errorsSurfaceAsTheFactoryDoes() throws Exception {
		// a query on a missing table throws from load
		try {
			items("SELECT * FROM no_such_table", "id");
			fail();
		} catch (SQLException expected) {
		}
		// dates left without the MySQL delimiter make the UPDATE fail, and store throws
		factory.setDateDelim("");
		// Row 0 is id 1, whose due date is set, so the UPDATE carries a date that now goes out
		// without its delimiter.
		GenericDataObject d = items("", "id");
		d.setVal(0, "name", "quill");
		try {
			d.store();
			fail();
		} catch (SQLException expected) {
		}
		// an empty value for a NOT NULL column is refused before any SQL
		GenericDataObject n = new GenericDataObject();
		n.setTableName("db_items");
		n.setFactory(factory);
		n.setKeyCol("id");
		factory.createNewDataObject(n);
		n.setVal(0, "name", "");
		assertFalse(factory.storeDataObject(n));
		// Still the two rows from setUp, since neither the failed update nor the refused insert
		// added one.
		assertEquals("2", one("SELECT COUNT(*) FROM db_items"));
	}

	@Test
	public void timestampsUnderTheDefaultDelimiters() throws Exception {
		factory.setDateDelim("");		// the default: dates go unquoted, timestamps quoted
		GenericDataObject n = new GenericDataObject();
		n.setTableName("db_items");
		n.setFactory(factory);
		n.setKeyCol("id");
		// The new row gets id 3, which is loaded back below.
		factory.createNewDataObject(n);
		n.setVal(0, "name", "nib");
		n.setVal(0, "created", java.sql.Timestamp.valueOf("2024-03-04 05:06:07"));
		assertTrue(factory.storeDataObject(n));
		factory.setStripTimestampMills(true);		// the default format has no milliseconds to strip
		// Loading id 3 again and storing it sends the timestamp through an UPDATE as well, now
		// with setStripTimestampMills on.
		GenericDataObject d = items("SELECT * FROM db_items WHERE id = 3", "id");
		d.setVal(0, "name", "quill");
		d.store();
		// CONCAT_WS joins name and created with a space, so one query checks both the new name and
		// an unchanged timestamp.
		assertEquals("quill 2024-03-04 05:06:07", one("SELECT CONCAT_WS(' ', name, created) FROM db_items WHERE id = 3"));
	}

	@Test
	public void colinfoFromMetadata() throws Exception {
		// A primary key over two columns, so isKey has to hold for the second column too and not
		// only the first.
		st.execute("CREATE TEMPORARY TABLE db_pair (a INT, b INT, PRIMARY KEY (a, b))");
		DatabaseMetaData real = pool.getConnection().getMetaData();
		ResultSet[] keys = new ResultSet[1];
		// Passes every call through to the real metadata but keeps the result set of
		// getPrimaryKeys, whose third argument is the table name. This lets the test check
		// afterwards that colinfo closed it.
		DatabaseMetaData dbmd = (DatabaseMetaData) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] {DatabaseMetaData.class},
				(p, m, a) -> m.getName().equals("getPrimaryKeys") ? (keys[0] = real.getPrimaryKeys(null, null, (String) a[2])) : m.invoke(real, a));
		ResultSetMetaData md = st.executeQuery("SELECT a, b FROM db_pair").getMetaData();
		assertTrue(new colinfo(dbmd, md, 1).isKey() && new colinfo(dbmd, md, 2).isKey());		// both columns of the key
		assertTrue(keys[0].isClosed());
		// metadata a driver cannot give leaves the column of unknown type
		ResultSetMetaData none = (ResultSetMetaData) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] {ResultSetMetaData.class},
				(p, m, a) -> {
					throw new SQLException("not supported");
				});
		// The one-argument form at column 0 and the two-argument form at column 1 both give an
		// empty delimiter rather than throwing.
		assertEquals("", new colinfo(none, 0).getDelim());
		assertEquals("", new colinfo(dbmd, none, 1).getDelim());
	}

	@Test
	public void aPageThatCannotBeReadThrows() throws Exception {
		st.execute("INSERT INTO db_items VALUES (3, 'nib', 1, NULL, '0000-00-00')");		// a date the driver cannot give
		// Page 1 of 10 rows includes id 3 with the zero date, so reading the page fails and the
		// SQLException reaches the caller.
		PagedDataFactory pages = new PagedDataFactory(factory, "db_items", "id", "SELECT * FROM db_items");
		pages.setConnection(pool);
		GenericDataObject p = new GenericDataObject("SELECT * FROM db_items ORDER BY id");
		p.setKeyCol("id");
		try {
			pages.initDataObjectByPage(p, 1, 10);
			fail();
		} catch (SQLException expected) {
		}
	}

	@Test
	public void pagesOfATable() throws Exception {
		// seq_1_to_25 gives the numbers 1 to 25, so the rows are ids 1 to 25 labelled 'row 1' to
		// 'row 25'.
		st.execute("INSERT INTO db_pages SELECT seq, CONCAT('row ', seq) FROM seq_1_to_25");
		PagedDataFactory pages = new PagedDataFactory(factory, "db_pages", "id", "SELECT * FROM db_pages ORDER BY id");
		pages.setConnection(pool);
		GenericDataObject p = new GenericDataObject("SELECT * FROM db_pages ORDER BY id");
		p.setKeyCol("id");
		// Pages count from 1, so page 2 of size 10 holds ids 11 to 20. Since 20 is below 25, it is
		// not the last page.
		pages.initDataObjectByPage(p, 2, 10);
		assertEquals(10, p.getNumRows());
		assertEquals("row 11", p.getVal(0, "label"));
		assertFalse(p.getIsLastPage());
		assertEquals(2, p.getAbsolutePage());

		GenericDataObject last = new GenericDataObject("SELECT * FROM db_pages ORDER BY id");
		last.setKeyCol("id");
		// Page 3 holds ids 21 to 25, five rows; index 4 is row 25, and no row lies beyond it.
		pages.initDataObjectByPage(last, 3, 10);
		assertEquals(5, last.getNumRows());
		assertEquals("row 25", last.getVal(4, "label"));
		assertTrue(last.getIsLastPage());
	}

	@Test
	public void queryParserMainPrintsTheParsedQuery() {
		PrintStream out = System.out;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		// Output goes to a buffer, and the finally block puts System.out back even if main throws,
		// so later tests print normally.
		System.setOut(new PrintStream(buf, true));
		try {
			DataObjectQueryParser.main(new String[0]);
		} finally {
			System.setOut(out);
		}
		assertTrue(buf.toString(), buf.toString().contains("SELECT [first_name, shipping_address] FROM customers"));
	}

	// ExtenDataObject: setVal without a key column; values from another object's getters; a row under
	// the new-row marker moves to its key
	@Test
	public void setValsWithoutKeyAndFromAnotherObject() throws Exception {
		GenericDataObject d = items("SELECT name, price FROM db_items", null);
		d.setVal(0, "name", "quill");
		assertEquals("quill", d.getVal(0, "name"));
		GenericDataObject k = items("", "id");
		k.setValsFromObject(new Object() {
			public String getName() {
				return "nib";
			}
		});
		assertEquals("nib", k.getVal(0, "name"));
		Object[] row = new Object[k.getColinfo().length];
		row[k.getKeyCol().getColNum()] = Integer.valueOf(9);
		// The key -1 holds a new row with 9 in its key column. setDataRowChanged must move that
		// same array, not a copy, to key 9.
		k.getData().put(Integer.valueOf(-1), row);
		k.setDataRowChanged(row[k.getKeyCol().getColNum()]);
		assertSame(row, k.getData().get(Integer.valueOf(9)));
	}

	// parameters named in the SQL, or its ?'s in order, take their values from the map, bound to the statement (Utils.handleDBParams)
	@Test
	public void queryWithParameters() throws Exception {
		// Both queries should find only ink: id > 1 leaves id 2, named ink, and the ? form adds
		// name = 'ink'.
		java.util.Map<String, String> v = new java.util.HashMap<>();
		v.put("min_id", "1");
		v.put("nm", "ink");
		// Each entry gives the SQL, the parameter names (joined by ':' for the ? form) and the
		// flag passed to handleDBParams, true for the named form and false for the ? form.
		for (String[] q : new String[][] {{"SELECT * FROM db_items WHERE id > min_id", "min_id", "true"}, {"SELECT * FROM db_items WHERE name = ? AND id > ?", "nm:min_id", "false"}}) {
			GenericDataObject d = new GenericDataObject();
			// The list is the last argument of handleDBParams, so it must exist before that call.
			d.setSQLParams(new java.util.ArrayList());
			d.setSQL(Utils.handleDBParams(q[0], q[1], v, Boolean.parseBoolean(q[2]), d.getSQLParams()));
			d.setFactory(factory);
			d.load();
			assertEquals(1, d.getNumRows());
			assertEquals("ink", d.getVal(0, "name"));
		}
	}
}
