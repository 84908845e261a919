/*
 * Stand-in for the JDK 8 exception java.security.acl.LastOwnerException, removed from the JDK in 14.
 * Compiled into java.base with --patch-module (see README, "stubs/").
 */
package java.security.acl;

public class LastOwnerException extends Exception {
	/**
	 * Not the serialVersionUID of the JDK 8 class, so serialized forms of the two differ.
	 */
	private static final long serialVersionUID = 1L;

	public LastOwnerException() {
	}
}
