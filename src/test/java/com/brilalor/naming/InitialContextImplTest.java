package com.brilalor.naming;

import static org.junit.Assert.assertEquals;

import com.brilalor.ExtenXLS.ui.mapper.DataObjectControllerPanel;
import com.mysql.jdbc.jdbc2.optional.MysqlDataSource;

import javax.naming.InitialContext;

import org.junit.Test;

/** S6: the in-memory naming provider, reached by new InitialContext() through jndi.properties. */
public class InitialContextImplTest {

	@Test
	public void dataSourceBoundThereIsWhatTheQueryPanelLooksUp() throws Exception {
		MysqlDataSource ds = new MysqlDataSource();
		ds.setURL("jdbc:mysql://db.example/sample_db?useSSL=false");
		ds.setUser("DB_USER");
		ds.setPassword("DB_PASSWORD");
		new InitialContext().rebind("jdbc/sample", ds);

		// an empty URL makes the mapper's query panel look the name up
		DataObjectControllerPanel panel = new DataObjectControllerPanel();
		panel.connect("jdbc/sample", "", "", "", "");
		panel.setSql("SELECT first_name FROM customers ORDER BY customer_id");
		panel.load();
		assertEquals("Ada", panel.getTable().getValueAt(0, 0));
	}
}
