/*
 * Checks the user factory that needs no database, and FileChecksum, which sums a file's bytes as
 * signed values.
 */
package com.brilalor.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.Test;

/** Anonymous users without a database, and file checksums. */
public class StatelessUserAndChecksumTest {
	@Test
	public void statelessUsersAreNumberedAndGrantedEverything() throws Exception {
		StatelessUserFactory f = new StatelessUserFactory();
		User first = f.getUser();
		User second = f.getUser();
		second.login("guest");
		assertTrue(second.isValid());
		assertTrue(second.checkAccess("meme_1", "DELETE"));
		// The factory numbers its users from 0 in the order getUser is called. Logging in only the
		// second one changes neither string, and both show userId 0.
		assertEquals("StatelessUser0  applied userId:0", first.toString());
		assertEquals("StatelessUser1  applied userId:0", second.toString());
	}

	@Test
	public void jsonOfAUser() throws Exception {
		User u = new StatelessUserFactory().getUser();
		u.login("guest");
		u.setUserName("EXAMPLE\\ann");
		assertEquals("EXAMPLE\\ann", new JSONObject(u.getJSON()).getString("username"));
	}

	@Test
	public void checksumIsTheSumOfTheSignedBytes() throws Exception {
		File f = File.createTempFile("sum", ".bin");
		f.deleteOnExit();
		// Worked sum: 1 + 2 - 3 + 100 = 100, and (byte) 200 is -56, so the expected total is 44.
		Files.write(f.toPath(), new byte[] { 1, 2, -3, 100, (byte) 200 });
		// Counting entries of /proc/self/fd works only where /proc exists, as on Linux. The slack
		// of 10 allows for descriptors the JVM opens meanwhile.
		int open = new File("/proc/self/fd").list().length;
		for (int i = 0; i < 20; i++)
			assertEquals(100 - 56, new FileChecksum().computeChecksum(f.getPath()));
		assertTrue(new File("/proc/self/fd").list().length < open + 10);	// the file is closed after each sum
		// A missing file is expected to give 0, not an exception.
		assertEquals(0, new FileChecksum().computeChecksum(new File(f.getParent(), "no-such-file").getPath()));
	}
}
