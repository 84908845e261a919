package com.brilalor.license;

import com.zerog.ia.api.pub.CustomCodeAction;
import com.zerog.ia.api.pub.IAProxy;
import com.zerog.ia.api.pub.InstallException;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.NonfatalInstallException;
import com.zerog.ia.api.pub.UninstallerProxy;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * GetLicenseAction: provides a CustomCodeAction to do post-install http call to fetch ExtenXLS-specific license info from server
 * Values from the registration panel, set by user in ZeroG install, are passed to url and, if all resolves, an evaluation license is returned.
 * Otherwise, an error message is provided alerting the user that they should follow up with regards to their license key
 */
public class GetLicenseAction extends CustomCodeAction {

	/**
	 * Base address only. httpGet appends the query string built by setLicenseKey, so that string
	 * must be empty or start with "?".
	 */
	private static String licenseUrl = "http://licensing.example/products/eval_key.jsp";
	
	
    private final static String statusMessage = "Fetching Evaluation License Key";

	public String getInstallStatusMessage() {
		return statusMessage;
	}

	public String getUninstallStatusMessage() {
		return statusMessage;
	}


	// Invoked by the installer when this action needs to be executed
	public void install(InstallerProxy ip) throws InstallException {
		setLicenseKey(ip);
	}
	
	// Performs the same key lookup on uninstall
	public void uninstall(UninstallerProxy up) throws InstallException {
		setLicenseKey(up);
	}
	
	/**
	 * Builds the request from the registration fields and stores the result in LIC_KEY. With a
	 * null email the query stays empty and the bare licenseUrl is requested.
	 */
	private void setLicenseKey(IAProxy ip) throws InstallException {
		String email= ip.substitute("$EMAIL_PASS_1$");
		String pwd= ip.substitute("$EMAIL_PASS_2$");
		String org= ip.substitute("$EMAIL_PASS_3$");
		String name= ip.substitute("$EMAIL_PASS_4$");

		String url= "";
		// Each field is appended only when non-null. If encoding fails, the raw value is appended
		// instead.
		if (email!=null){
			try{
				email= URLEncoder.encode(email,"UTF-8");
			} catch (Exception e){}
			url+="?ver=2.0&email="+email;
			if (pwd!=null){
				try{
					pwd= URLEncoder.encode(pwd,"UTF-8");
				} catch (Exception e){}
				url+="&password="+pwd;
			}
			// product_id is sent whenever email is present, whether or not a password was given.
			url+="&product_id=381";
			if (org!=null){
				try{
					org= URLEncoder.encode(org,"UTF-8");
				} catch (Exception e){}
				url+="&organization="+org;
			}
			if (name!=null){
				// parse first/last name
				String last;
				try{
					// Splits at the first space, so "Ann Marie Lee" sends firstname "Ann" and
					// lastname "Marie Lee". A name without a space goes whole into firstname with
					// no lastname.
					if (name.indexOf(" ")!=-1){
						last= name.substring(name.indexOf(" ")+1);
						name= name.substring(0,name.indexOf(" "));
						if (last!=null){
							try{
								last= URLEncoder.encode(last,"UTF-8");
							} catch (Exception e){}
							url+="&lastname="+last;
						}
					}
				} catch (Exception e){
					System.err.println("GetLicenseAction.run could not split off last name:"+e);
				}
				try{
					name= URLEncoder.encode(name,"UTF-8");
				} catch (Exception e){
					System.err.println("GetLicenseAction.run issue with encoding license request URL:"+e);
				}	
				url+="&firstname="+name;
				// the password is masked in the logged URL
				System.out.println("GetLicenseAction.run license request URL:"+url.replace("&password="+pwd, "&password=****"));
			}
		}
		String key="UNLICENSED";
		try{
			key= httpGet(url);
		} catch (Exception e){
			key= "ERROR: "+e.getMessage();
		}
		// Set before the throw, so LIC_KEY holds the error text even when this step fails.
		ip.setVariable("LIC_KEY", key);
		if (key.startsWith("ERROR: ")){
			// Strips the 7-character "ERROR: " prefix. The exception is nonfatal, so the install
			// goes on without a key.
			throw new NonfatalInstallException(key.substring(7));
		} 
	}
	

	/**
	 * Sends the given query string to the license server and returns the response body,
	 * or an error message starting with "ERROR: " on failure.
	 */
	 private static String httpGet(String fullurl) {
	 	try {
            StringBuffer sb= new StringBuffer(500);

            fullurl = licenseUrl+fullurl;
	 		// Open the connection
	        URL u = new URL(fullurl);
	 		HttpURLConnection conn = (HttpURLConnection)u.openConnection();
	 		conn.setRequestMethod("GET");
	 		conn.connect();
            InputStream in = conn.getInputStream();
            int read, total = -1, mask=0xFFFF;
            // Each byte becomes one char, so bytes above 0x7F map to U+0080..U+00FF rather than
            // being decoded as UTF-8.
            while((read = in.read()) != -1) {
                sb.append((char) read);
            }
            in.close();
			conn.disconnect();
			return new String(sb); 
	 	} catch (Exception e) {
			System.err.println("ERROR: GetLicenseAction httpget failed: "+e.toString());
			// Errors come back as a value starting with "ERROR: ", which setLicenseKey checks for,
			// instead of being thrown.
			return "ERROR: Retrieving: "+fullurl+" Failed. Evaluation License Not Generated ("+e.toString()+")";
	 	}
	 }

}
