// Stand-in for the Visual Cafe class symantec.itools.net.RelativeURL (no registry serves it): only the member the mapper windows call.
package symantec.itools.net;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;

public class RelativeURL {

	/** A class path resource (a leading "/" dropped), else the file under user.dir. */
	public static URL getURL(String spec) throws MalformedURLException {
		String path = spec.startsWith("/") ? spec.substring(1) : spec;
		URL url = RelativeURL.class.getClassLoader().getResource(path);
		if (url != null)
			return url;
		return new File(System.getProperty("user.dir"), path).toURI().toURL();
	}
}
