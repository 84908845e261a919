/*
 * Plain stand-in for the installer API's CustomCodeAction (outside code that no registry serves):
 * the base of an action that the installer runs on install and on uninstall. See stubs/installer/InstallerRunner.
 */
package com.zerog.ia.api.pub;

public abstract class CustomCodeAction {
	public abstract void install(InstallerProxy ip) throws InstallException;

	public abstract void uninstall(UninstallerProxy up) throws InstallException;

	public abstract String getInstallStatusMessage();

	public abstract String getUninstallStatusMessage();
}
