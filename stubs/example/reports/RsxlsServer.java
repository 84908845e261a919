/*
 * Stand-in for the report server www.reports.example that XMLDOTester reads from.
 * GET /rsxls.jsp?meme_id=N&inputaddrs=Sheet1!D2~60&outputaddrs=Sheet1!F2 opens the workbook <dir>/N.xls with the
 * project's spreadsheet engine, puts each input value (address~value, comma separated) in its cell, recalculates,
 * and answers <ExtenXLS><Cell address="Sheet1!F2"><Data>value</Data></Cell></ExtenXLS> for each output address.
 * Start: java example.reports.RsxlsServer <dir> [port, default 80]; it listens on 127.0.0.1 only.
 */
package example.reports;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.jdom.Element;
import org.jdom.output.XMLOutputter;

import com.brilalor.ExtenXLS.CellHandle;
import com.brilalor.ExtenXLS.WorkBookHandle;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class RsxlsServer {

	public static HttpServer start(File dir, int port) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/rsxls.jsp", ex -> answer(ex, dir));
		server.start();
		return server;
	}

	static void answer(HttpExchange ex, File dir) throws IOException {
		int status = 200;
		byte[] body;
		try {
			Map<String, String> q = new HashMap<String, String>();
			for (String p : ex.getRequestURI().getRawQuery().split("&")) {
				int eq = p.indexOf('=');
				q.put(p.substring(0, eq), URLDecoder.decode(p.substring(eq + 1), StandardCharsets.UTF_8));
			}
			WorkBookHandle book = new WorkBookHandle(new File(dir, q.get("meme_id") + ".xls").getPath());
			CellHandle last = null;
			for (String in : q.get("inputaddrs").split(",")) {
				String[] av = in.split("~", 2);
				last = book.getCell(av[0]);
				try {
					last.setVal(Double.valueOf(av[1]));
				} catch (NumberFormatException e) {
					last.setVal(av[1]);
				}
			}
			last.getWorkSheetHandle().getMysheet().recalc();
			Element root = new Element("ExtenXLS");
			for (String out : q.get("outputaddrs").split(",")) {
				Element cell = new Element("Cell").setAttribute("address", out);
				root.addContent(cell.addContent(new Element("Data").setText(book.getCell(out).getStringVal())));
			}
			body = new XMLOutputter().outputString(new org.jdom.Document(root)).getBytes(StandardCharsets.UTF_8);
		} catch (Exception e) {
			status = 400;
			body = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
		}
		ex.getResponseHeaders().set("Content-Type", status == 200 ? "text/xml" : "text/plain");
		ex.sendResponseHeaders(status, body.length);
		try (OutputStream o = ex.getResponseBody()) {
			o.write(body);
		}
	}

	public static void main(String[] args) throws IOException {
		start(new File(args[0]), args.length > 1 ? Integer.parseInt(args[1]) : 80);
	}
}
