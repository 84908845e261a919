/*
 * Checks LoginServlet through real HTTP requests and calls redirectTarget directly. start inserts
 * two contacts, one linked to customer '0' and one to '42', and keeps existing rows on an id
 * conflict so reruns do not fail. It then starts the launcher's Jetty server and reads back the
 * port it got. post builds a POST whose parameters sit in the query string, with redirects not
 * followed, and location also asserts a 302 and strips the session id. loginWithoutSession uses a
 * separate bare server instead of the shared one.
 */
package com.brilalor.security;

import static org.junit.Assert.*;

import java.net.HttpURLConnection;
import java.net.URL;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** LoginServlet in Jetty, started by LoginServletLauncher, on the contacts table of PostgreSQL. */
public class LoginServletTest {

	static Server server;
	static int port;

	@BeforeClass
	public static void start() throws Exception {
		try (Connection c = DriverManager.getConnection("jdbc:postgresql://127.0.0.1:55432/brilalor", "brilalor", "brilalor")) {
			Statement st = c.createStatement();
			st.execute("INSERT INTO contacts (id, email, password, customer_id_link) VALUES "
					+ "(7301, 'carl@login.example', 'c-pw', '0'), (7302, 'cora@login.example', 'k-pw', '42') ON CONFLICT (id) DO NOTHING");
		}
		// Port 0 lets the system pick a free port, which is why the connector's actual port is
		// read afterwards.
		server = LoginServletLauncher.start(0);
		port = ((ServerConnector) server.getConnectors()[0]).getLocalPort();
	}

	@AfterClass
	public static void stop() throws Exception {
		server.stop();
	}

	HttpURLConnection post(String query) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + port + "/LoginServlet?" + query).openConnection();
		// Without this the connection would follow the 302, and the test could not see the status
		// or the Location header.
		c.setInstanceFollowRedirects(false);
		c.setRequestMethod("POST");
		return c;
	}

	/**
	 * The pattern removes ";jsessionid=" and everything up to the next '?', so
	 * "/nocart.jsp;jsessionid=ab1?contact" becomes "/nocart.jsp?contact".
	 */
	String location(String query) throws Exception {
		HttpURLConnection c = post(query);
		assertEquals(302, c.getResponseCode());
		// the session is new, so the container puts its id into the redirect
		return c.getHeaderField("Location").replaceFirst(";jsessionid=[^?]*", "");
	}

	@Test
	public void goodLoginsRedirectByCartAndCustomer() throws Exception {
		// Carl (link '0', no cart items, no download_flag) is expected on nocart.jsp as a contact.
		// Cora (link '42', two items, download_flag=1) is expected on customer_info.jsp with the
		// flag kept, as a customer.
		assertTrue(location("username=carl@login.example&password=c-pw&numCartItems=0").endsWith("/nocart.jsp?contact"));
		assertTrue(location("username=cora@login.example&password=k-pw&numCartItems=2&download_flag=1")
				.endsWith("/customer_info.jsp?download_flag=1&customer"));
	}

	@Test
	public void loginWithoutSession() throws Exception {
		Server bare = new Server(new java.net.InetSocketAddress("127.0.0.1", 0));	// no page opened a session
		org.eclipse.jetty.servlet.ServletContextHandler context = new org.eclipse.jetty.servlet.ServletContextHandler(
				org.eclipse.jetty.servlet.ServletContextHandler.SESSIONS);
		// Only the servlet is mounted, so the login request is the first one this context sees.
		// The test asserts the 302 status and not its target.
		context.addServlet(LoginServlet.class, "/LoginServlet");
		bare.setHandler(context);
		bare.start();
		try {
			HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + ((ServerConnector) bare.getConnectors()[0]).getLocalPort()
					+ "/LoginServlet?username=carl@login.example&password=c-pw&numCartItems=0").openConnection();
			c.setInstanceFollowRedirects(false);
			c.setRequestMethod("POST");
			assertEquals(302, c.getResponseCode());
		} finally {
			bare.stop();
		}
	}

	@Test
	public void redirectTargets() {
		LoginServlet s = new LoginServlet();
		// Traced from the cases below: a nonzero first argument leads to customer_info.jsp, with
		// download_flag=1 prepended when the second is "1". With zero, "1" leads to
		// download_center.jsp, and otherwise the third argument picks customer_portal.jsp or
		// nocart.jsp. The third argument also picks the customer or contact suffix.
		assertEquals("customer_portal.jsp", s.redirectTarget(0, "0", true));
		assertEquals("download_center.jsp?customer", s.redirectTarget(0, "1", true));
		assertEquals("customer_info.jsp?customer", s.redirectTarget(1, "0", true));
		assertEquals("customer_info.jsp?download_flag=1&customer", s.redirectTarget(1, "1", true));
		assertEquals("nocart.jsp?contact", s.redirectTarget(0, "0", false));
		assertEquals("download_center.jsp?contact", s.redirectTarget(0, "1", false));
		assertEquals("customer_info.jsp?contact", s.redirectTarget(3, "0", false));
		assertEquals("customer_info.jsp?download_flag=1&contact", s.redirectTarget(3, "1", false));
	}

	@Test
	public void badLoginAndMissingCartCount() throws Exception {
		// A wrong password goes back to the product page with loginFailed=true. A right password
		// without numCartItems gives a 500, so that parameter is needed once the password is
		// checked.
		assertTrue(location("username=carl@login.example&password=wrong&numCartItems=0")
				.endsWith("/product_detail.jsp?download_flag=0&loginFailed=true"));
		assertEquals(500, post("username=carl@login.example&password=c-pw").getResponseCode());
	}
}
