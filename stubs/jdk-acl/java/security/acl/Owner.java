/*
 * Stand-in for the JDK 8 interface java.security.acl.Owner, removed from the JDK in 14.
 * Compiled into java.base with --patch-module (see README, "stubs/").
 */
package java.security.acl;

import java.security.Principal;

public interface Owner {
	boolean addOwner(Principal caller, Principal owner) throws NotOwnerException;

	boolean deleteOwner(Principal caller, Principal owner) throws NotOwnerException, LastOwnerException;

	boolean isOwner(Principal owner);
}
