/*
 * Stand-in for the JDK 8 interface java.security.acl.Group, removed from the JDK in 14.
 * Compiled into java.base with --patch-module (see README, "stubs/").
 */
package java.security.acl;

import java.security.Principal;
import java.util.Enumeration;

public interface Group extends Principal {
	boolean addMember(Principal user);

	boolean removeMember(Principal user);

	boolean isMember(Principal member);

	Enumeration<? extends Principal> members();
}
