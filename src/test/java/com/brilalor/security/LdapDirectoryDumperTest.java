/*
 * Checks that LdapDirectoryDumper prints directory entries when its login is accepted, and logs an
 * authentication error when it is not. dumpAgainst builds a new in-memory server holding a base
 * entry, a user entry whose userPassword is the argument, and an organizational unit. It starts
 * the server, sends System.out and System.err into one buffer while the dumper runs, then restores
 * both streams and shuts the server down. Each test makes its own server, so the two tests share
 * nothing but the port.
 */
package com.brilalor.security;

import static org.junit.Assert.*;

import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServerConfig;
import com.unboundid.ldap.listener.InMemoryListenerConfig;
import com.unboundid.ldap.sdk.LDAPException;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.InetAddress;

import org.junit.Test;

/** LdapDirectoryDumper against an in-memory LDAP server on 127.0.0.1:389 (directory.example via the hosts file). */
public class LdapDirectoryDumperTest {

	String dumpAgainst(String userPassword) throws Exception {
		InMemoryDirectoryServerConfig config = new InMemoryDirectoryServerConfig("dc=example,dc=com");
		config.setListenerConfigs(InMemoryListenerConfig.createLDAPConfig("ldap", InetAddress.getByName("127.0.0.1"), 389, null));
		InMemoryDirectoryServer server = new InMemoryDirectoryServer(config);
		server.add("dn: dc=example,dc=com", "objectClass: top", "objectClass: domain", "dc: example");
		server.add("dn: uid=directory-user,dc=example,dc=com", "objectClass: inetOrgPerson", "uid: directory-user",
				"cn: Directory User", "sn: User", "userPassword: " + userPassword);
		server.add("dn: ou=people,dc=example,dc=com", "objectClass: organizationalUnit", "ou: people", "description: staff list");
		for (int i = 0;; i++) { // port 389 may be held for a moment by another run at the same time
			try {
				server.startListening();
				break;
			} catch (LDAPException e) {
				// Gives up after 51 attempts with 50 pauses of 200 ms, about ten seconds, and
				// rethrows the last listen failure.
				if (i == 50)
					throw e;
				Thread.sleep(200);
			}
		}
		// The originals are kept so the finally block can restore them even when the dumper
		// throws. Both streams share one buffer, so the asserts see normal output and error log
		// together.
		PrintStream out = System.out, err = System.err;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		PrintStream p = new PrintStream(buf, true);
		System.setOut(p);
		System.setErr(p);
		try {
			LdapDirectoryDumper.dumpDirectory(new String[0]);
		} finally {
			System.setOut(out);
			System.setErr(err);
			// Closing existing connections too, inside finally, frees the port for the next test
			// even when the dumper fails.
			server.shutDown(true);
		}
		return buf.toString();
	}

	@Test
	public void logsTheAttributesOfTheEntries() throws Exception {
		// The entry's password must match the one the dumper binds with, so here the test expects
		// entries printed and no ERROR line.
		String log = dumpAgainst("<ldap-password>");
		assertTrue(log, log.contains("cn: Directory User"));
		assertTrue(log, log.contains("description: staff list"));
		assertFalse(log, log.contains("ERROR"));
	}

	@Test
	public void wrongCredentialLogsTheAuthenticationError() throws Exception {
		// Any other password makes the bind fail, and no attribute of the user entry may appear in
		// the output.
		String log = dumpAgainst("another-password");
		assertTrue(log, log.contains("ERROR") && log.contains("AuthenticationException"));
		assertFalse(log, log.contains("cn: Directory User"));
	}
}
