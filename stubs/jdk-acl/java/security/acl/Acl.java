/*
 * Stand-in for the JDK 8 interface java.security.acl.Acl, removed from the JDK in 14.
 * Compiled into java.base with --patch-module (see README, "stubs/").
 */
package java.security.acl;

import java.security.Principal;
import java.util.Enumeration;

public interface Acl extends Owner {
	void setName(Principal caller, String name) throws NotOwnerException;

	String getName();

	boolean addEntry(Principal caller, AclEntry entry) throws NotOwnerException;

	boolean removeEntry(Principal caller, AclEntry entry) throws NotOwnerException;

	Enumeration<Permission> getPermissions(Principal user);

	Enumeration<AclEntry> entries();

	boolean checkPermission(Principal principal, Permission permission);

	String toString();
}
