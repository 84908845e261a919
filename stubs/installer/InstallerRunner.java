/*
 * Plain stand-in for the installer host program: plays the installer's part for one custom code action.
 * Variables come from NAME=value arguments; the action is run on install and on uninstall, and the
 * variables it sets and a nonfatal failure are printed, as an installer goes on past a nonfatal one.
 * Usage: installer.InstallerRunner <action class> [NAME=value ...]
 */
package installer;

import com.zerog.ia.api.pub.CustomCodeAction;
import com.zerog.ia.api.pub.IAProxy;
import com.zerog.ia.api.pub.InstallException;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.NonfatalInstallException;
import com.zerog.ia.api.pub.UninstallerProxy;

import java.util.HashMap;
import java.util.Map;

public class InstallerRunner {
	/** runs the action against the proxy; returns its nonfatal failure, or null; a fatal one is thrown */
	public static NonfatalInstallException run(CustomCodeAction action, IAProxy proxy) throws InstallException {
		try {
			if (proxy instanceof UninstallerProxy)
				action.uninstall((UninstallerProxy) proxy);
			else
				action.install((InstallerProxy) proxy);
			return null;
		} catch (NonfatalInstallException e) {
			return e;
		}
	}

	public static void main(String[] args) throws Exception {
		CustomCodeAction action = (CustomCodeAction) Class.forName(args[0]).getDeclaredConstructor().newInstance();
		Map<String, Object> vars = new HashMap<>();
		for (int i = 1; i < args.length; i++)
			vars.put(args[i].substring(0, args[i].indexOf('=')), args[i].substring(args[i].indexOf('=') + 1));
		IAProxy[] proxies = { new InstallerProxy(vars), new UninstallerProxy(vars) };
		for (IAProxy proxy : proxies) {
			System.out.println((proxy instanceof InstallerProxy ? "install: " : "uninstall: ")
					+ (proxy instanceof InstallerProxy ? action.getInstallStatusMessage() : action.getUninstallStatusMessage()));
			NonfatalInstallException e = run(action, proxy);
			System.out.println("LIC_KEY=" + proxy.getVariable("LIC_KEY"));
			System.out.println(e == null ? "action done" : "nonfatal: " + e.getMessage());
		}
	}
}
