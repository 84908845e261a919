/*
 * Checks how LicenseKey refuses keys, reading the message of the LicenseException that
 * validateProduct(381) throws. A null path makes the key come from a system property; otherwise it
 * comes from the named file.
 */
package com.brilalor.license;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** LicenseKey: every key that is missing, empty, a placeholder or malformed is refused. */
public class LicenseKeyTest {
	/**
	 * With a null path, LicenseKey reads the key from this property.
	 */
	private static final String PROP = "com.brilalor.extenxls.licensekey";

	// ReportLauncher sets the property in the same test JVM.
	@Before
	@After
	public void clearProperty() {
		// Runs both before and after each test, so no value leaks between tests in the shared JVM.
		System.clearProperty(PROP);
	}

	/**
	 * Returns the refusal message; fail throws if the key is accepted, so the final return is
	 * never reached.
	 */
	private static String refusal(String path) {
		try {
			new LicenseKey(path).validateProduct(381);
		} catch (LicenseException e) {
			return e.getMessage();
		}
		fail("key accepted");
		return null;
	}

	@Test
	public void placeholderAndUnlicensedKeysAreRefused() {
		// A one-character key passes the missing-key check and is refused on its date.
		System.setProperty(PROP, "x");	// what ReportLauncher.applyLicenseKey sets
		assertEquals("ERROR: Invalid License Date.", refusal(null));
		System.setProperty(PROP, "UNLICENSED");
		assertEquals("ERROR: Empty or Missing License File.", refusal(null));
	}

	@Test
	public void missingEmptyAndMalformedKeyFilesAreRefused() throws Exception {
		// With neither a path nor the property set, the message names both as missing.
		assertEquals("Missing license file and no system property.", refusal(null));
		File dir = Files.createTempDirectory("lic").toFile();
		File none = new File(dir, "none.lic");
		assertEquals("Missing license file: " + none, refusal(none.getPath()));
		File empty = new File(dir, "empty.lic");
		empty.createNewFile();
		assertEquals(true, refusal(empty.getPath()).startsWith("Your License file is empty"));
		File bad = new File(dir, "bad.lic");
		// A file with a quoted first line and a second line is read, then refused on its date.
		Files.write(bad.toPath(), "\" not-a-key \"\nsecond line\n".getBytes());
		assertEquals("ERROR: Invalid License Date.", refusal(bad.getPath()));
	}
}
