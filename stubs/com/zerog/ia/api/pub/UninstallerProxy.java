/*
 * Plain stand-in for the installer API's UninstallerProxy (outside code that no registry serves).
 */
package com.zerog.ia.api.pub;

import java.util.Map;

public class UninstallerProxy extends IAProxy {
	public UninstallerProxy(Map<String, Object> variables) {
		super(variables);
	}
}
