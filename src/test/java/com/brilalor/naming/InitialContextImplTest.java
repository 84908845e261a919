/*
 * Checks the in-memory naming provider that new InitialContext() reaches through jndi.properties.
 * A data source bound there must be what the mapper's query panel loads rows from. The store keeps
 * bindings across context instances, refuses a second bind, and accepts rebind and unbind. Names
 * keep their parsed text as a single component and compare component by component.
 */
package com.brilalor.naming;

import static org.junit.Assert.*;

import com.brilalor.ExtenXLS.ui.mapper.DataObjectControllerPanel;
import com.mysql.jdbc.jdbc2.optional.MysqlDataSource;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NameAlreadyBoundException;
import javax.naming.NameClassPair;
import javax.naming.NameNotFoundException;
import javax.naming.NamingEnumeration;

import org.junit.Test;

/** The in-memory naming provider, reached by new InitialContext() through jndi.properties. */
public class InitialContextImplTest {

	@Test
	public void dataSourceBoundThereIsWhatTheQueryPanelLooksUp() throws Exception {
		MysqlDataSource ds = new MysqlDataSource();
		ds.setURL("jdbc:mysql://db.example/sample_db?useSSL=false");
		ds.setUser("DB_USER");
		ds.setPassword("DB_PASSWORD");
		// rebind rather than bind, so an earlier binding of this name in the same JVM is replaced
		// instead of refused.
		new InitialContext().rebind("jdbc/sample", ds);

		// an empty URL makes the mapper's query panel look the name up
		DataObjectControllerPanel panel = new DataObjectControllerPanel();
		panel.connect("jdbc/sample", "", "", "", "");
		panel.setSql("SELECT first_name FROM customers ORDER BY customer_id");
		// Needs the named database to be reachable, with a customers table whose first row by
		// customer_id has first name Ada.
		panel.load();
		assertEquals("Ada", panel.getTable().getValueAt(0, 0));
	}

	@Test
	public void bindRebindUnbindAndList() throws Exception {
		// A null environment is enough to get the in-memory context.
		Context ctx = new InitialContextFactoryImpl().getInitialContext(null);
		try {
			ctx.lookup("rules/unknown");
			fail();
		} catch (NameNotFoundException expected) {
		}
		ctx.bind("rules/a", "one");
		try {
			ctx.bind("rules/a", "two");
			fail();
		} catch (NameAlreadyBoundException expected) {
		}
		ctx.rebind("rules/a", "two");
		// A new InitialContextImpl sees the binding, so the store is shared across instances.
		assertEquals("two", new InitialContextImpl().lookup("rules/a"));
		// Listing "rules" yields exactly one entry, "a".
		NamingEnumeration e = ctx.list("rules");
		assertEquals("a", ((NameClassPair) e.next()).getName());
		assertFalse(e.hasMore());
		ctx.unbind(ctx.getNameParser("").parse("rules/a"));
		try {
			ctx.lookup("rules/a");
			fail();
		} catch (NameNotFoundException expected) {
		}
	}

	@Test
	public void parsedNamesHoldTheTextAndCompareInOrder() throws Exception {
		NameParserImpl parser = new NameParserImpl();
		// "jdbc/a" stays one component; parsing does not split it at '/'.
		NameImpl a = (NameImpl) parser.parse("jdbc/a");
		assertEquals(1, a.size());
		assertEquals("jdbc/a", a.get(0));
		// Names compare by their text, so "jdbc/a" sorts before "jdbc/b".
		assertTrue(a.compareTo(parser.parse("jdbc/b")) < 0);
		assertEquals(0, a.compareTo(parser.parse("jdbc/a")));
		// add changes the name in place and returns it; it becomes [x, jdbc/a], two components,
		// which sorts after the one-component name.
		assertSame(a, a.add(0, "x"));
		assertEquals(2, a.size());
		assertTrue(a.compareTo(parser.parse("jdbc/a")) > 0);
		assertTrue(a.startsWith(parser.parse("x")) && a.endsWith(parser.parse("jdbc/a")));
		// [x, jdbc/b] differs in its second component, so it is no prefix of [x, jdbc/a].
		assertFalse(a.startsWith(parser.parse("x").add("jdbc/b")));
		assertFalse(a.endsWith(parser.parse("y").add("jdbc/a")));
	}
}
