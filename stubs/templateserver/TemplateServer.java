// Stand-in for the remote template repository the mapper wizard lists and pulls .xls templates from
// (listCmd/pullCmd in extenxlsmapperwizard.properties): serves the .xls files of one folder on loopback.
package templateserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.Arrays;

/**
 * /templates/list answers one line "id,name" per template; /templates/pull with meme_id=id (in the
 * query or a form body) answers the template's bytes. Ids count the folder's .xls files in name order from 1.
 */
public class TemplateServer {

	private final HttpServer server;
	private final File folder;

	public TemplateServer(int port, File folder) throws IOException {
		this.folder = folder;
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/templates/list", this::list);
		server.createContext("/templates/pull", this::pull);
		server.start();
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	File[] templates() {
		File[] files = folder.listFiles((d, n) -> n.toLowerCase().endsWith(".xls"));
		if (files == null)
			files = new File[0];
		Arrays.sort(files);
		return files;
	}

	void list(HttpExchange ex) throws IOException {
		ex.getRequestBody().readAllBytes();
		StringBuffer sb = new StringBuffer();
		File[] files = templates();
		for (int i = 0; i < files.length; i++)
			sb.append(i + 1).append(',').append(files[i].getName()).append('\n');
		answer(ex, 200, sb.toString().getBytes("UTF-8"));
	}

	void pull(HttpExchange ex) throws IOException {
		String params = ex.getRequestURI().getRawQuery() + "&" + new String(ex.getRequestBody().readAllBytes(), "UTF-8");
		File[] files = templates();
		for (String p : params.split("&")) {
			if (p.startsWith("meme_id=")) {
				try {
					int id = Integer.parseInt(URLDecoder.decode(p.substring(8), "UTF-8").trim());
					if (id >= 1 && id <= files.length) {
						answer(ex, 200, Files.readAllBytes(files[id - 1].toPath()));
						return;
					}
				} catch (NumberFormatException e) {
				}
			}
		}
		answer(ex, 404, "no such template".getBytes("UTF-8"));
	}

	static void answer(HttpExchange ex, int status, byte[] body) throws IOException {
		ex.sendResponseHeaders(status, body.length);
		OutputStream out = ex.getResponseBody();
		out.write(body);
		out.close();
	}

	/** args: port and the folder holding the templates */
	public static void main(String[] args) throws IOException {
		TemplateServer s = new TemplateServer(Integer.parseInt(args[0]), new File(args[1]));
		System.out.println("Template server on 127.0.0.1:" + s.getPort() + " serving " + args[1]);
	}
}
