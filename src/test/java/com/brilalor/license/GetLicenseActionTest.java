package com.brilalor.license;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;
import com.zerog.ia.api.pub.IAProxy;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.NonfatalInstallException;
import com.zerog.ia.api.pub.UninstallerProxy;

import installer.InstallerRunner;
import installer.LicenseServerStandIn;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

/** GetLicenseAction: the installer runs the action on install and uninstall; the licence server refuses, so no key is set. */
public class GetLicenseActionTest {
	@Test
	public void installAndUninstallEndNonfatalWithErrorKey() throws Exception {
		HttpServer server = null;
		try {
			server = LicenseServerStandIn.start(80);	// licensing.example -> 127.0.0.1 by the hosts file
		} catch (java.net.BindException e) {
			// port taken: whatever listens there is no licence server either
		}
		try {
			Map<String, Object> vars = new HashMap<>();
			vars.put("EMAIL_PASS_1", "ann@mail.example");
			vars.put("EMAIL_PASS_2", "pw");
			vars.put("EMAIL_PASS_3", "Acme");
			vars.put("EMAIL_PASS_4", "Ann Smith");
			// The same variables serve both runs, so each run must set its own error key.
			for (IAProxy proxy : new IAProxy[] { new InstallerProxy(vars), new UninstallerProxy(vars) }) {
				NonfatalInstallException e = InstallerRunner.run(new GetLicenseAction(), proxy);
				assertNotNull(e);
				String key = (String) proxy.getVariable("LIC_KEY");
				// The e-mail is URL-encoded in the request: '@' becomes %40.
				assertTrue(key, key.startsWith("ERROR: Retrieving: http://licensing.example/products/eval_key.jsp?ver=2.0&email=ann%40mail.example"));
				// substring(7) drops the 7-character "ERROR: " prefix. The exception carries the
				// rest.
				assertEquals(key.substring(7), e.getMessage());
			}
		} finally {
			if (server != null)
				server.stop(0);
		}
	}
}
