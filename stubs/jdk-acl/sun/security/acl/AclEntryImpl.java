/*
 * Stand-in for sun.security.acl.AclEntryImpl (JDK-internal, removed in 14): an ACL entry holding one
 * principal, a positive or negative flag and a list of permissions, after the JDK 8 AclEntry contract.
 * Compiled into java.base with --patch-module (see README, "stubs/").
 */
package sun.security.acl;

import java.security.Principal;
import java.security.acl.AclEntry;
import java.security.acl.Group;
import java.security.acl.Permission;
import java.util.Enumeration;
import java.util.Vector;

public class AclEntryImpl implements AclEntry {
	private Principal user;
	private Vector<Permission> permissionSet = new Vector<>();
	private boolean negative;

	public AclEntryImpl() {
	}

	public AclEntryImpl(Principal user) {
		this.user = user;
	}

	/** the principal can be set once only */
	public boolean setPrincipal(Principal user) {
		if (this.user != null)
			return false;
		this.user = user;
		return true;
	}

	public Principal getPrincipal() {
		return user;
	}

	public void setNegativePermissions() {
		negative = true;
	}

	public boolean isNegative() {
		return negative;
	}

	public boolean addPermission(Permission permission) {
		if (permissionSet.contains(permission))
			return false;
		permissionSet.addElement(permission);
		return true;
	}

	public boolean removePermission(Permission permission) {
		return permissionSet.removeElement(permission);
	}

	public boolean checkPermission(Permission permission) {
		return permissionSet.contains(permission);
	}

	public Enumeration<Permission> permissions() {
		return permissionSet.elements();
	}

	/** "+" or "-", "Group." or "User.", the principal, "=", then the permissions separated by commas */
	public String toString() {
		StringBuilder s = new StringBuilder(negative ? "-" : "+");
		s.append(user instanceof Group ? "Group." : "User.").append(user).append("=");
		for (int i = 0; i < permissionSet.size(); i++) {
			if (i > 0)
				s.append(",");
			s.append(permissionSet.elementAt(i));
		}
		return s.toString();
	}

	public Object clone() {
		AclEntryImpl copy = new AclEntryImpl(user);
		copy.permissionSet = new Vector<>(permissionSet);
		copy.negative = negative;
		return copy;
	}
}
