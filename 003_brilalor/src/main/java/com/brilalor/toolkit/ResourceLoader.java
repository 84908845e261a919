package com.brilalor.toolkit;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Reads the strings of a properties bundle on the classpath, and resources and classes
 * from the classpath.
 */
public class ResourceLoader {

	ResourceBundle bundle = null;

	/** The bundle is named as a path ("resources/extenbean") or a package name ("resources.LoginServlet"). */
	public ResourceLoader(String bundleName) {
		try {
			// '/' becomes '.', so both forms name the same bundle. A missing bundle only logs a
			// warning, and every later getResourceString returns null.
			bundle = ResourceBundle.getBundle(bundleName.replace('/', '.'));
		} catch (MissingResourceException e) {
			Logger.logWarn("ResourceLoader: no bundle " + bundleName);
		}
	}

	/** The string under key, or null when the bundle or the key is missing. */
	public String getResourceString(String key) {
		if (bundle == null || !bundle.containsKey(key))
			return null;
		return bundle.getString(key);
	}

	/** The bytes of a classpath resource, or null when it is missing. */
	public static byte[] getBytesFromJar(String path) {
		// The leading '/' makes the path count from the classpath root, not from this class's
		// package.
		InputStream in = ResourceLoader.class.getResourceAsStream(path.startsWith("/") ? path : "/" + path);
		if (in == null)
			return null;
		try {
			try {
				return in.readAllBytes();
			} finally {
				in.close();
			}
		} catch (IOException e) {
			Logger.logErr("ResourceLoader could not read " + path, e);
			return null;
		}
	}

	/** The file path of a resource named relative to the working directory. */
	public static String getFilePathForResource(String name) {
		return name.replace('\\', '/');
	}

	/**
	 * The directory that holds the jar or the class folder the resource is loaded from;
	 * the current directory when the resource is not found.
	 */
	public static String getWorkingDirectoryFromJar(String resource) {
		URL u = ResourceLoader.class.getResource(resource);
		if (u == null)
			return System.getProperty("user.dir");
		try {
			if (u.getProtocol().equals("jar")) {
				// Example: getPath of "jar:file:/x/app.jar!/r.txt" is "file:/x/app.jar!/r.txt".
				// Cutting at "!/" leaves "file:/x/app.jar", whose parent is /x.
				String jar = u.getPath().substring(0, u.getPath().indexOf("!/"));
				return new File(new URL(jar).toURI()).getParent();
			}
			File f = new File(u.toURI());
			// One step up for each component after the first. "/a/b.txt" splits into "", "a" and
			// "b.txt", so the code climbs from .../classes/a/b.txt to .../classes. This count
			// assumes a leading '/'.
			for (int i = resource.split("/").length - 1; i > 0; i--)
				f = f.getParentFile();
			return f.getPath();
		} catch (Exception e) {
			// Any malformed URL or URI falls back to the working directory.
			return System.getProperty("user.dir");
		}
	}

	/** A new instance of the named class, or null when it cannot be made. */
	public static Object loadClass(String className) {
		try {
			// Needs an accessible no-argument constructor. Any failure is logged as a warning and
			// gives null.
			return Class.forName(className).getDeclaredConstructor().newInstance();
		} catch (Exception e) {
			Logger.logWarn("ResourceLoader could not load class " + className + ": " + e);
			return null;
		}
	}
}
