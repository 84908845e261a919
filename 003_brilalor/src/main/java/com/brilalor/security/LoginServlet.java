/*
 * Handles a login post by matching the submitted email and password against the contacts table,
 * then redirects to a page chosen from the cart size, the download flag and whether the contact
 * links to a customer. init reads the driver, URL, credentials and debug switch from a resource
 * bundle and builds one connection pool that every request then uses through lookupCustomerId. A
 * failed lookup sends the browser back to the product detail page with loginFailed=true. A
 * successful one stores the email, and for customers the id, in the session before redirecting.
 */
package com.brilalor.security;

import com.brilalor.toolkit.Logger;
import com.brilalor.toolkit.ResourceLoader;

import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * <p>Description: Handles logins and redirects from Product Detail page</p>
 */
public class LoginServlet extends HttpServlet {
	private static final long serialVersionUID = -3600589385611616909L;

	/**
	 * Built once in init and shared by all requests; it stays null if the constructor throws,
	 * because that exception is only logged.
	 */
	com.brilalor.pool.ConnectionPool connectionPool;
    boolean debug = false;
    String driverClass = "";
    String userName = "";
    String password = "";
    String url = "";
    Connection conn;
    ResourceLoader resources;

    /**
     * Initialize global variables
     *
     * @throws ServletException
     */
    public void init(ServletConfig config) throws ServletException {
        resources = new ResourceLoader("resources.LoginServlet");

        // Only "true", in any letter case, turns on the extra progress logging in service and
        // lookupCustomerId.
        if (resources.getResourceString("DEBUG").equalsIgnoreCase("true"))
            debug = true;


        driverClass = resources.getResourceString("driver");
        userName = resources.getResourceString("user");
        password = resources.getResourceString("password");
        url = resources.getResourceString("URL");
        try {
            connectionPool = new com.brilalor.pool.ConnectionPool(driverClass, url, userName, password);
        } catch (Exception e) {
            log(e.toString());
        }

        Logger.logInfo("Login servlet init:");

        // Hands the config to HttpServlet so that getServletConfig works for the rest of the
        // servlet's life.
        super.init(config);
    } // init


    /**
     * @param request  The servlet request we are processing
     * @param response The servlet response we are creating
     */
    public void service(HttpServletRequest request, HttpServletResponse response) {

        int cartItems;
        HttpSession session;

        session = request.getSession();

        String default_redirect = "";
        String passed_password_string = request.getParameter("password");
        String passed_email_string = request.getParameter("username");
        String download_flag = request.getParameter("download_flag");
        // The request must carry numCartItems as an integer; Integer.parseInt throws otherwise,
        // before the database is queried.
        cartItems = (Integer.parseInt(request.getParameter("numCartItems")));

        // A missing flag counts as "0", so the equals calls in redirectTarget never receive null.
        if (download_flag == null)
            download_flag = "0";
        String customer_id = lookupCustomerId(passed_email_string, passed_password_string);

        if (debug) Logger.logInfo("Starting checking login");

        // "false" is the value lookupCustomerId returns both when no row matches and when any
        // exception occurs; the download flag is passed back so the detail page keeps its context.
        if ("false".equalsIgnoreCase(customer_id)) {	// a null customer link is a contact
            session.setAttribute("test", "test");
            try {
                response.sendRedirect("product_detail.jsp?download_flag=" + download_flag + "&loginFailed=true");
            } catch (IOException e) {
                Logger.logInfo("Exception redirecting in Login Servlet" + e);
            }
            return;
        }
        if (debug) Logger.logInfo("Finished checking login");

        //
        // determine if customer or contact
        //
        boolean customer = false;


        // A link of null or "0" marks a plain contact; only other values set customer and are kept
        // in the session, e.g. link "42" gives customer true.
        if (customer_id != null && !customer_id.equalsIgnoreCase("0")) {
            customer = true;
            session.setAttribute("customer_id", customer_id);
        }

        session.setAttribute("useremail", passed_email_string);
        default_redirect = redirectTarget(cartItems, download_flag, customer);

        if (debug) Logger.logInfo("Redirecting to: " + default_redirect);

        try {
            // encodeRedirectURL lets the container add the session id to the URL when cookies are
            // not in use.
            response.sendRedirect(response.encodeRedirectURL(default_redirect));
        } catch (IOException e) {
            Logger.logInfo("Exception redirecting in Login Servlet" + e);
        }

    }                   //  end service

    /**
     * Returns the customer_id_link of the matching contact, null if that column is SQL NULL, or
     * "false" when nothing matches or any exception occurs.
     */
    public String lookupCustomerId(String passed_email_string, String passed_password_string) {
        String customer_id;
        if (debug) Logger.logInfo("Getting connection");
        try (PreparedStatement cust_ptst = connectionPool.getConnection().prepareStatement(
                    "SELECT *"
                            + "  FROM contacts"
                            + "  WHERE email = ?"
                            + "  AND password = ?")) {
            cust_ptst.setString(1, passed_email_string);
            cust_ptst.setString(2, passed_password_string);
            ResultSet cust_rs = cust_ptst.executeQuery();	// closed with its statement

            // Only the first row is read when several contacts share the same email and password.
            if (cust_rs.next()) {
                customer_id = cust_rs.getString("customer_id_link");
            } else {
                customer_id = "false";
            }

        } catch (Exception e) {
            customer_id = "false";
            Logger.logInfo("Sql exception in LoginServlet: " + e);
        }
        return customer_id;
    }

    // based on cart items, whether customer or not, and whether or not called from download center
    public String redirectTarget(int cartItems, String download_flag, boolean customer) {
        String default_redirect = "";
        // Only a flag exactly equal to "1" counts as coming from the download center; for example
        // customer true, cartItems 0 and flag "1" give download_center.jsp?customer, while a
        // contact with cartItems 0 and flag "0" gets nocart.jsp?contact.
        if (customer) {
            if (cartItems < 1) {

                if (!download_flag.equals("1")) {
                    default_redirect = "customer_portal.jsp";
                } else {
                    default_redirect = "download_center.jsp?customer";
                }
            } else {
                if (!download_flag.equals("1")) {
                    default_redirect = "customer_info.jsp?customer";
                } else {
                    default_redirect
                            = "customer_info.jsp?download_flag=1&customer";
                }
            }
        } else {
            if (cartItems < 1) {

                if (!download_flag.equals("1")) {
                    default_redirect = "nocart.jsp?contact";
                } else {
                    default_redirect = "download_center.jsp?contact";
                }
            } else {
                if (!download_flag.equals("1")) {
                    default_redirect = "customer_info.jsp?contact";
                } else {
                    default_redirect
                            = "customer_info.jsp?download_flag=1&contact";
                }
            }
        }
        return default_redirect;
    }
}
