/*
 * Plain stand-in for the installer API's NonfatalInstallException (outside code that no registry serves):
 * an action failed, the installation goes on.
 */
package com.zerog.ia.api.pub;

public class NonfatalInstallException extends InstallException {
	private static final long serialVersionUID = 1L;

	public NonfatalInstallException(String message) {
		super(message);
	}
}
