package com.brilalor.ExtenBean;

import static org.junit.Assert.*;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;

import org.junit.Before;
import org.junit.Test;

/** Transaction over data objects stored by ExtenBeanFactory in MariaDB test_db (table bean_tx, temporary: other runs may share the server). */
public class TransactionTest {

	Connection conn;
	ExtenBeanFactory factory;

	@Before
	public void setUp() throws Exception {
		// The table is temporary and exists only on this connection, so the factory is given this
		// same one.
		conn = DriverManager.getConnection("jdbc:mysql://127.0.0.1:3306/test_db?useSSL=false", "brilalor", "brilalor");
		Statement st = conn.createStatement();
		st.execute("CREATE TEMPORARY TABLE bean_tx (id INT PRIMARY KEY, name VARCHAR(40))");
		st.execute("INSERT INTO bean_tx VALUES (1, 'ann'), (2, 'bob')");
		factory = new ExtenBeanFactory(conn);
	}

	/** the whole table, loaded by the factory's own query; rows keyed by id */
	GenericDataObject table() throws Exception {
		GenericDataObject d = new GenericDataObject();
		d.setTableName("bean_tx");
		d.setKeyCol("id");
		d.setFactory(factory);
		d.load();
		return d;
	}

	String name(int id) throws Exception {
		PreparedStatement ps = conn.prepareStatement("SELECT name FROM bean_tx WHERE id = ?");
		ps.setInt(1, id);
		ResultSet rs = ps.executeQuery();
		rs.next();
		return rs.getString(1);
	}

	@Test
	public void commitStoresEveryObject() throws Exception {
		// Two objects over the same table, each changing a different row within one transaction.
		GenericDataObject a = table(), b = table();
		Transaction t = new Transaction();
		t.setFactory(factory);
		t.addObject(a);
		t.addObject(b);
		// Begun after both objects are added and before either is changed.
		t.begintrans();
		a.setVal(Integer.valueOf(1), "name", "anna");
		b.setVal(Integer.valueOf(2), "name", "bobby");
		assertTrue(t.commit());
		assertEquals("anna", name(1));
		assertEquals("bobby", name(2));
	}

	@Test
	public void commitStopsAtTheFirstObjectThatCannotBeStored() throws Exception {
		GenericDataObject a = table(), b = table();
		Transaction t = new Transaction();
		t.setFactory(factory);
		t.addObject(a);
		t.addObject(b);			// unchanged: the factory refuses to update it
		t.begintrans();
		a.setVal(Integer.valueOf(1), "name", "anna");
		assertFalse(t.commit());
		// The outcome is read from public fields: a rollback ran, and it did not fail.
		assertTrue(t.rollback);
		assertFalse(t.rollbackfailed);
		assertEquals("ann", name(1));		// the first object's change is rolled back
	}
}
