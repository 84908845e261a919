package com.brilalor.security;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.EnumSet;

import javax.servlet.DispatcherType;
import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.servlet.FilterHolder;
import org.eclipse.jetty.servlet.ServletContextHandler;

/**
 * Start of LoginServlet: serves it in Jetty at /LoginServlet on 127.0.0.1, port args[0] (default 8080).
 * The login form is posted from the site's JSP pages, which open the HttpSession that the servlet
 * takes (it opens one itself when there is none); no JSP is served here, so the session is opened before the servlet.
 */
public class LoginServletLauncher {

	public static Server start(int port) throws Exception {
		// Bound to the loopback address only, so other hosts cannot connect.
		Server server = new Server(new InetSocketAddress("127.0.0.1", port));
		// SESSIONS installs the session handler that getSession in the filter needs.
		ServletContextHandler context = new ServletContextHandler(ServletContextHandler.SESSIONS);
		// Runs before LoginServlet on every request and opens the session that the site's JSP
		// pages would otherwise open.
		context.addFilter(new FilterHolder(new Filter() {
			public void init(FilterConfig config) {
			}

			public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) throws IOException, ServletException {
				((HttpServletRequest) request).getSession(true);
				chain.doFilter(request, response);
			}

			public void destroy() {
			}
		}), "/*", EnumSet.of(DispatcherType.REQUEST));
		context.addServlet(LoginServlet.class, "/LoginServlet");
		server.setHandler(context);
		server.start();
		return server;
	}

	public static void main(String[] args) throws Exception {
		// join blocks main until the server stops. A non-numeric argument throws
		// NumberFormatException.
		start(args.length > 0 ? Integer.parseInt(args[0]) : 8080).join();
	}
}
