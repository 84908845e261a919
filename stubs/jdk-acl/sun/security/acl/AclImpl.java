/*
 * Stand-in for sun.security.acl.AclImpl (JDK-internal, removed in 14): an access control list after the
 * JDK 8 Acl contract. Only owners may change it; entries are kept per principal, apart for users and
 * groups and for allowed and denied; getPermissions lets a permission found both allowed and denied at
 * the same level cancel out, and individual entries override group entries.
 * Compiled into java.base with --patch-module (see README, "stubs/").
 */
package sun.security.acl;

import java.security.Principal;
import java.security.acl.Acl;
import java.security.acl.AclEntry;
import java.security.acl.Group;
import java.security.acl.LastOwnerException;
import java.security.acl.NotOwnerException;
import java.security.acl.Permission;
import java.util.Enumeration;
import java.util.Vector;

public class AclImpl implements Acl {
	private final Vector<Principal> owners = new Vector<>();
	private String aclName;
	private final Vector<AclEntry> userAllowed = new Vector<>();
	private final Vector<AclEntry> userDenied = new Vector<>();
	private final Vector<AclEntry> groupAllowed = new Vector<>();
	private final Vector<AclEntry> groupDenied = new Vector<>();

	public AclImpl(Principal owner, String name) {
		owners.addElement(owner);
		aclName = name;
	}

	private void checkOwner(Principal caller) throws NotOwnerException {
		if (!isOwner(caller))
			throw new NotOwnerException();
	}

	/**
	 * Only an exact owner counts here, while the JDK 8 class also counts members of a Group that
	 * is an owner.
	 */
	public boolean isOwner(Principal owner) {
		return owners.contains(owner);
	}

	public boolean addOwner(Principal caller, Principal owner) throws NotOwnerException {
		checkOwner(caller);
		if (owners.contains(owner))
			return false;
		owners.addElement(owner);
		return true;
	}

	public boolean deleteOwner(Principal caller, Principal owner) throws NotOwnerException, LastOwnerException {
		checkOwner(caller);
		// This throws only when the one owner left is the one named, while the JDK 8 class throws
		// whenever a single owner is left.
		if (owners.size() == 1 && owners.contains(owner))
			throw new LastOwnerException();
		return owners.removeElement(owner);
	}

	public void setName(Principal caller, String name) throws NotOwnerException {
		checkOwner(caller);
		aclName = name;
	}

	public String getName() {
		return aclName;
	}

	private Vector<AclEntry> table(AclEntry entry) {
		if (entry.getPrincipal() instanceof Group)
			return entry.isNegative() ? groupDenied : groupAllowed;
		return entry.isNegative() ? userDenied : userAllowed;
	}

	/**
	 * A null principal matches an entry without one, where the JDK 8 class's table lookup throws
	 * NullPointerException.
	 */
	private static AclEntry find(Vector<AclEntry> entries, Principal p) {
		for (AclEntry e : entries)
			if (p == null ? e.getPrincipal() == null : p.equals(e.getPrincipal()))
				return e;
		return null;
	}

	/** adds the entry unless the list already holds one for the same principal and sign */
	public boolean addEntry(Principal caller, AclEntry entry) throws NotOwnerException {
		checkOwner(caller);
		Vector<AclEntry> t = table(entry);
		if (find(t, entry.getPrincipal()) != null)
			return false;
		t.addElement(entry);
		return true;
	}

	/** removes the entry held for the entry's principal and sign */
	public boolean removeEntry(Principal caller, AclEntry entry) throws NotOwnerException {
		checkOwner(caller);
		Vector<AclEntry> t = table(entry);
		AclEntry held = find(t, entry.getPrincipal());
		return held != null && t.removeElement(held);
	}

	private static void addAll(Vector<Permission> set, AclEntry entry) {
		if (entry == null)
			return;
		for (Enumeration<Permission> e = entry.permissions(); e.hasMoreElements();) {
			Permission p = e.nextElement();
			if (!set.contains(p))
				set.addElement(p);
		}
	}

	private static Vector<Permission> groupSet(Vector<AclEntry> entries, Principal user) {
		Vector<Permission> set = new Vector<>();
		for (AclEntry e : entries)
			if (((Group) e.getPrincipal()).isMember(user))
				addAll(set, e);
		return set;
	}

	private static void cancel(Vector<Permission> allowed, Vector<Permission> denied) {
		Vector<Permission> both = new Vector<>(allowed);
		both.retainAll(denied);
		allowed.removeAll(both);
		denied.removeAll(both);
	}

	/**
	 * Individual permissions first, then group permissions. At each level a permission both allowed and
	 * denied is dropped from both sides; an individual denial removes a group grant and an individual
	 * grant overrides a group denial.
	 */
	public Enumeration<Permission> getPermissions(Principal user) {
		Vector<Permission> groupPos = groupSet(groupAllowed, user);
		Vector<Permission> groupNeg = groupSet(groupDenied, user);
		cancel(groupPos, groupNeg);
		Vector<Permission> indPos = new Vector<>();
		Vector<Permission> indNeg = new Vector<>();
		addAll(indPos, find(userAllowed, user));
		addAll(indNeg, find(userDenied, user));
		cancel(indPos, indNeg);
		groupPos.removeAll(indNeg);
		for (Permission p : groupPos)
			if (!indPos.contains(p))
				indPos.addElement(p);
		return indPos.elements();
	}

	public boolean checkPermission(Principal principal, Permission permission) {
		for (Enumeration<Permission> e = getPermissions(principal); e.hasMoreElements();)
			if (e.nextElement().equals(permission))
				return true;
		return false;
	}

	/** a snapshot of all entries, so a caller may remove entries while it walks them */
	public Enumeration<AclEntry> entries() {
		Vector<AclEntry> all = new Vector<>(userAllowed);
		all.addAll(userDenied);
		all.addAll(groupAllowed);
		all.addAll(groupDenied);
		return all.elements();
	}

	/** one entry per line */
	public String toString() {
		StringBuilder s = new StringBuilder();
		for (Enumeration<AclEntry> e = entries(); e.hasMoreElements();)
			s.append(e.nextElement()).append("\n");
		return s.toString();
	}
}
