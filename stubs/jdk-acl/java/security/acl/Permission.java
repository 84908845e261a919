/*
 * Stand-in for the JDK 8 interface java.security.acl.Permission, removed from the JDK in 14.
 * Compiled into java.base with --patch-module (see README, "stubs/").
 */
package java.security.acl;

public interface Permission {
	boolean equals(Object another);

	String toString();
}
