package com.brilalor.net;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;

/**
 * Sends "name=value" parameters to a URL as a form post and reads the answer.
 */
public class UrlFetcher {

	/** Posts the parameters, form-urlencoded, and returns a reader of the response. */
	public static Reader openReader(URL url, String[] params) throws IOException {
		StringBuffer body = new StringBuffer();
		for (int i = 0; params != null && i < params.length; i++) {
			// Only the first '=' splits, so "a=b=c" sends the name "a" with the value "b=c". A
			// parameter without '=' goes out as a bare encoded name.
			int eq = params[i].indexOf('=');
			if (body.length() > 0)
				body.append('&');
			if (eq < 0)
				body.append(URLEncoder.encode(params[i], "UTF-8"));
			else
				body.append(URLEncoder.encode(params[i].substring(0, eq), "UTF-8")).append('=')
						.append(URLEncoder.encode(params[i].substring(eq + 1), "UTF-8"));
		}
		// With null params the body is empty.
		URLConnection conn = url.openConnection();
		conn.setDoInput(true);
		// Output must be enabled before getOutputStream is called.
		conn.setDoOutput(true);
		conn.setUseCaches(false);
		conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		OutputStreamWriter out = new OutputStreamWriter(conn.getOutputStream(), "UTF-8");
		out.write(body.toString());
		// The body is written and closed before getInputStream, which reads the response.
		out.close();
		return new InputStreamReader(conn.getInputStream(), "UTF-8");
	}
}
