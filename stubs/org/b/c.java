/*
 * Stand-in for the outside JSON library used by JSONDataObject: its exception.
 * Carries the org.json failure it stands for.
 */
package org.b;

public class c extends RuntimeException {
	private static final long serialVersionUID = 1L;

	public c(Throwable cause) {
		super(cause.getMessage(), cause);
	}
}
