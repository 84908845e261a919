package brivimex;

import java.io.File;

public class Utils {

	/**
	 * @return the lower-case text after the last "." of the file name, or null when there is none
	 */
	public static String getExtension(File f)
	{
		String name = f.getName();
		int i = name.lastIndexOf('.');
		// i > 0 gives null for names such as ".profile", and the length check gives null for a
		// trailing dot.
		if(i > 0 && i < name.length() - 1)
			return name.substring(i + 1).toLowerCase();
		return null;
	}
}
