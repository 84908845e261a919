/*
 * Plain stand-in for the installer API's InstallException (outside code that no registry serves).
 */
package com.zerog.ia.api.pub;

public class InstallException extends Exception {
	private static final long serialVersionUID = 1L;

	public InstallException(String message) {
		super(message);
	}
}
