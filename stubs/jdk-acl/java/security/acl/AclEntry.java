/*
 * Stand-in for the JDK 8 interface java.security.acl.AclEntry, removed from the JDK in 14.
 * Compiled into java.base with --patch-module (see README, "stubs/").
 */
package java.security.acl;

import java.security.Principal;
import java.util.Enumeration;

public interface AclEntry extends Cloneable {
	boolean setPrincipal(Principal user);

	Principal getPrincipal();

	void setNegativePermissions();

	boolean isNegative();

	boolean addPermission(Permission permission);

	boolean removePermission(Permission permission);

	boolean checkPermission(Permission permission);

	Enumeration<Permission> permissions();

	String toString();

	Object clone();
}
