/*
 * Plain stand-in for the installer API's InstallerProxy (outside code that no registry serves).
 */
package com.zerog.ia.api.pub;

import java.util.Map;

public class InstallerProxy extends IAProxy {
	public InstallerProxy(Map<String, Object> variables) {
		super(variables);
	}
}
