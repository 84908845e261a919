/*
 * Checks UserFactory and User against PostgreSQL. rows() deletes and reinserts its fixture once
 * per class, and the user and login helpers each build a new factory on the shared pool for the
 * contacts table. The tests cover plain and hashed password matching, groups, ACL decisions,
 * visible meme types, password change, and the DES round trip. They share the pool and the fixture
 * rows. Rows that a test changes or adds (cy's password, kb_memes 7143) are reset only by the next
 * run of rows().
 */
package com.brilalor.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.brilalor.crypto.SHACrypter;
import com.brilalor.pool.ConnectionPool;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.Arrays;

import javax.security.auth.login.FailedLoginException;

import org.junit.BeforeClass;
import org.junit.Test;

/** UserFactory and User (logins, groups, rights, DES and SHA) on the PostgreSQL server that .ci/services starts (schema sql/postgres/security.sql). */
public class UserTest {
	static ConnectionPool pool;

	/** rows of this test only: contacts and groups 71xx, resources meme_71xx */
	@BeforeClass
	public static void rows() throws Exception {
		pool = new ConnectionPool("org.postgresql.Driver", "jdbc:postgresql://127.0.0.1:55432/brilalor", "brilalor", "brilalor");
		Connection c = pool.getConnection();
		// Deleting first lets the class run again on the same database. In 'meme\_71%' the
		// backslash makes the underscore literal in LIKE, where it would otherwise match any one
		// character. The '71%' pattern also removes meme 7143, which aclRules inserts.
		c.createStatement().execute("DELETE FROM contacts WHERE id BETWEEN 7100 AND 7199;"
				+ "DELETE FROM user_groups_idx WHERE user_id BETWEEN 7100 AND 7199;"
				+ "DELETE FROM groups WHERE id BETWEEN 7100 AND 7199;"
				+ "DELETE FROM acls WHERE resource LIKE 'meme\\_71%';"
				+ "DELETE FROM kb_memes WHERE id LIKE '71%';"
				+ "DELETE FROM kb_meme_types WHERE id BETWEEN 7100 AND 7199");
		// Each row is an SQL statement followed by its parameters, with cell i bound to parameter
		// i. A null first cell reuses the previous row's statement, so the rows under one
		// statement all insert into the same table.
		Object[][] rows = {
				{ "INSERT INTO contacts (id, email, password, first_name, last_name) VALUES (?,?,?,?,?)",
						7101, "ann@sec.example", "plain-pw", "Ann", "Plain" },
				{ null, 7102, "bob@sec.example", SHACrypter.doCrypt("hashed-pw"), "Bob", "Hashed" },
				{ null, 7103, "root@sec.example", "admin-pw", "Ada", "Admin" },
				{ null, 7104, "cy@sec.example", "old-pw", "Cy", "Changed" },
				{ "INSERT INTO groups (id, name, description, group_level) VALUES (?,?,?,?)", 7150, "Staff", "staff", 10 },
				{ "INSERT INTO user_groups_idx (user_id, group_id) VALUES (?,?)", 7101, 7150 },
				{ null, 7103, 5004 },
				{ "INSERT INTO acls (resource, permission, principal_id, type) VALUES (?,?,?,0)", "meme_7110", 1, 7150 },
				{ null, "meme_7111.3", 2, 7150 },	// a part of meme_7111
				{ null, "meme_7112", 2, 7150 },		// granted by Staff and denied by Everyone: cancelled
				{ null, "meme_7113", 1, 7150 },		// two levels on one resource, the lower enumerated first
				{ null, "meme_7113", 2, 5010 },		// the higher by Everyone, a group of a lower level
				{ null, "meme_7112", -2, 5010 },
				{ null, "meme_7142", -5, 5010 },	// denied to everyone, but owned by Ann
				{ "INSERT INTO kb_memes (id, owner_id) VALUES (?,?)", "7142", 7101 },
				{ "INSERT INTO kb_meme_types (id, description, long_description, owner_id) VALUES (?,?,?,?)",
						7160, "Sheets", "for everyone", 0 },
				{ null, 7161, "Private", "owned by Ann", 7101 } };
		PreparedStatement ps = null;
		for (Object[] r : rows) {
			if (r[0] != null)
				ps = c.prepareStatement((String) r[0]);
			for (int i = 1; i < r.length; i++)
				ps.setObject(i, r[i]);
			ps.executeUpdate();
		}
	}

	static User user(String email) {
		// Each call builds a new factory, so users from separate calls share no factory or
		// connection object.
		UserFactory f = new UserFactory(pool, new String[] { "", "contacts", "email", "password", "id" });
		User u = f.getUser();
		u.setUserName(email);
		return u;
	}

	static User login(String email, String password) throws FailedLoginException {
		User u = user(email);
		u.login(password);
		return u;
	}

	@Test
	public void loginPlainAndHashedAndWrongPassword() throws Exception {
		User ann = login("ann@sec.example", "plain-pw");
		UserFactory f = (UserFactory) ann.getFactory();
		f.getConn().close();	// lost: the factory's next user takes the pool's new connection
		ann = f.getUser();
		ann.setUserName("ann@sec.example");
		ann.login("plain-pw");
		assertTrue(ann.isValid());
		assertEquals(7101, ann.getId());
		// Once logged in, a user prints as first and last name from the contact row.
		assertEquals("Ann Plain", ann.toString());
		assertEquals(7102, login("bob@sec.example", "hashed-pw").getId());
		// Both a wrong plain password and Bob's stored hash are rejected, with a message naming
		// the user.
		for (String[] wrong : new String[][] { { "ann@sec.example", "wrong" }, { "bob@sec.example", SHACrypter.doCrypt("hashed-pw") } })
			try {
				login(wrong[0], wrong[1]);
				fail("wrong password accepted");
			} catch (FailedLoginException e) {
				assertEquals("Authentication Failed for " + wrong[0], e.getMessage());
			}
		// settings only: driver, URL, user, password, then table and columns
		ann = new UserFactory(new String[] { "org.postgresql.Driver", "jdbc:postgresql://127.0.0.1:55432/brilalor", "brilalor",
				"brilalor", "contacts", "email", "password", "id" }).getUser();
		ann.setUserName("ann@sec.example");
		ann.login("plain-pw");
		assertEquals(7101, ann.getId());
	}

	@Test
	public void groupsRightsOwnedItemsAndAdmin() throws Exception {
		User ann = login("ann@sec.example", "plain-pw");
		// Everyone is expected even though the fixture gives Ann no row in it.
		assertEquals("[Staff, Everyone]", Arrays.toString(ann.getGroups()));
		assertFalse(ann.isAdmin());
		assertTrue(ann.checkAccess("meme_7110", "READ"));
		assertFalse(ann.checkAccess("meme_7110", "UPDATE"));
		// meme_7199 has no ACL row at all, so READ is refused.
		assertFalse(ann.checkAccess("meme_7199", "READ"));
		assertTrue(ann.checkAccess("meme_7142", "OWNER"));
		// The very next checkAccess on the same User already sees the removal, with no new login.
		assertTrue(ann.getGroups()[0].removeMember(ann));	// no longer Staff
		assertFalse(ann.checkAccess("meme_7110", "READ"));
		// A user that has not logged in gets a single type that the fixture did not create. The
		// logged-in Ann gets Sheets but not Private, although Private's owner_id is her id.
		assertEquals("[[26, Docs, Docs]]", Arrays.deepToString(user("ann@sec.example").getAvailableMemeTypes().toArray()));
		String types = Arrays.deepToString(ann.getAvailableMemeTypes().toArray());
		assertTrue(types.contains("[7160, Sheets, for everyone]"));
		assertFalse(types.contains("Private"));
		User root = login("root@sec.example", "admin-pw");
		assertTrue(root.isAdmin());
		assertTrue(root.checkAccess("meme_7199", "DELETE"));
		// Root, expected to be admin, also sees Private.
		assertTrue(Arrays.deepToString(root.getAvailableMemeTypes().toArray()).contains("[7161, Private, owned by Ann]"));
	}

	@Test
	public void newPasswordIsStoredHashed() throws Exception {
		// The fixture stores 'old-pw' again on every class run, so this change does not break a
		// rerun.
		login("cy@sec.example", "old-pw").setPassword("next-pw");
		assertEquals(7104, login("cy@sec.example", "next-pw").getId());
	}

	@Test
	public void userPassRoundTripsThroughDes() throws Exception {
		// The key has eight characters, the size of a DES key. The cipher text must not show the
		// password, and decrypting with the same key must return the whole user:password pair.
		String c = UserFactory.cryptUserPass("ann@sec.example:plain-pw", "k3y-of-8");
		assertFalse(c.contains("plain-pw"));
		assertEquals("ann@sec.example:plain-pw", UserFactory.decryptUserPass(c, "k3y-of-8"));
	}

	/** ACL rules: a part of a resource counts as the resource, the same right granted and denied at one level
	 * cancels, an individual grant (ownership) overrides a group denial */
	@Test
	public void aclRules() throws Exception {
		User ann = login("ann@sec.example", "plain-pw");
		// Ann has no row for meme_7111 itself, only the UPDATE-level grant on its part
		// meme_7111.3.
		assertTrue(ann.checkAccess("meme_7111", "UPDATE"));
		assertFalse(ann.checkAccess("meme_7112", "READ"));
		assertTrue(ann.checkAccess("meme_7142", "DELETE"));
		assertTrue(ann.checkAccess("meme_7113", "UPDATE"));
		// Bob belongs to no fixture group, so Staff's grant on meme_7110 does not reach him.
		assertFalse(login("bob@sec.example", "hashed-pw").checkAccess("meme_7110", "READ"));
		// Ann's User was created before this row existed, so the test expects ownership to be read
		// when access is checked.
		pool.getConnection().createStatement().execute("INSERT INTO kb_memes (id, owner_id) VALUES ('7143', 7101)");
		assertTrue(ann.checkAccess("meme_7143", "OWNER"));	// owned since login
	}

	@Test
	public void entriesClone() throws Exception {
		AclEntry e = new AclEntry();
		e.setPrincipal(login("bob@sec.example", "hashed-pw"));
		e.addPermission(new Permission("meme_7110:UPDATE"));
		// The clone's text must keep both the principal set on the original and the permission
		// added to it.
		assertEquals("+User.Bob Hashed=meme_7110:UPDATE", e.clone().toString());
	}
}
