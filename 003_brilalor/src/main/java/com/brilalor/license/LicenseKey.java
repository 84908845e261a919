package com.brilalor.license;

import com.brilalor.toolkit.ResourceLoader;
import com.brilalor.toolkit.StringTool;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.Serializable;
import java.lang.reflect.Method;
import java.util.Date;
import java.util.Properties;

/**
 * Reads and validates a product license key.
 */
public class LicenseKey implements Serializable {
	private static final long serialVersionUID = -5624487364660682977L;
	private String key;
	/**
	 * When this system property is set, its value is used as the key and no file is read.
	 */
	private static String propname = "com.brilalor.extenxls.licensekey";
	private Integer cpuCount;
	private int keyNumber = -1;
	private Date expiryDate = null;
	private int licenseLevel = 1;	// default to 1 CPU w/o license

	/**
	 * Lookup order is system property, then path relative to the directory holding the jar's
	 * template resource, then path as given. The key's format is only checked later, in
	 * checkProduct.
	 */
	public LicenseKey(String path) throws LicenseException {
		detectCpuCount();
		// first look if key has been defined as a system property
		key = System.getProperty(propname);
		if (key == null) {
			if (path == null)
				throw new LicenseException("Missing license file and no system property.");
			File f = new File(ResourceLoader.getWorkingDirectoryFromJar("/com/brilalor/ExtenXLS/templates/prototype.ser"), path);
			if ((f == null) || !f.isFile()) {
				f = new File(path); 
				if ((f == null) || !f.isFile())
					throw new LicenseException("Missing license file: " + f);
			}
			readKeyFile(f);
			if (this.key == null) {
				throw new LicenseException("Problem parsing license file: " + f);
			}
		}
	}

	/**
	 * Looks up the available processor count reflectively and stores it
	 * in the "system.cpucount" system property.
	 */
	private final void detectCpuCount() {
		// When no availableProcessors method is found, cpuCount stays null and checkCpuLimit lets
		// any CPU count pass.
		try {
			Method ms[] = Runtime.getRuntime().getClass().getMethods();
			for (int i=0; i < ms.length; i++) {
				if (ms[i].getName().equals("availableProcessors")) {
					try {
						cpuCount = (Integer)ms[i].invoke(Runtime.getRuntime(), null);					
						Properties p = new Properties();
						p = System.getProperties();
						p.setProperty("system.cpucount", cpuCount.toString());

					} catch (Exception e) {
						System.out.println(e);
					}
				}
			}
		} catch (NoSuchMethodError e) {
			// nothing to do here..
		}
	}

	/**
	 * This is the main method that checks whether the library is
	 * validly licensed for a given product
	 *
	 * @param prod the product id
	 * @return true if the key is valid for the product
	 */
	public final boolean checkProduct(int prod) throws LicenseException {
		// Order matters. checkExpiry throws for an empty, "UNLICENSED", malformed or expired key
		// before the CPU and checksum checks run. Product 0 is always rejected.
		if (prod == 0)
			return false;
		if (checkExpiry())
			return false;

		licenseLevel = parseLicenseLevel();
		
		// Level 0, from an unknown or missing suffix, fails the CPU check whenever cpuCount is
		// known, since at least one processor is reported.
		if (licenseLevel > -1) {		// -1 = ALL
			if (!checkCpuLimit())
				return false;
		}
		
		if (checkKeyChecksum(prod))
			return true;

		return false;
	}

	/**
	 * Checks the licensed CPU count against the detected one.
	 *
	 * @throws LicenseException if more CPUs are present than licensed
	 */
	private final boolean checkCpuLimit() throws LicenseException {
		if (cpuCount == null)
			return true; // CPU count unknown, let it pass
		// Equal counts pass: level 4 runs on 4 CPUs, while 8 CPUs throws.
		if (licenseLevel >= cpuCount.intValue())
			return true;
		throw new LicenseException("ERROR: License enabled for: "  + licenseLevel + " CPUs.  Attempting to run on system with " + cpuCount.intValue() + " CPUs.");
	}

	/**
	 * Used for an immediate crash on an invalid product validation.  This method simply
	 * throws an exception if the product is not valid
	 *
	 * @param p
	 */
	public final void validateProduct(int p) throws LicenseException {
		if (checkProduct(p) == false)
			throw new LicenseException("ERROR: License key not valid for this product.");
	}

	/**
	 * Last step in checking validity of a license
	 */
	private final boolean checkKeyChecksum(int p) {
		// the digits before 'F' hold the product checksum
		int ind = key.indexOf("F");
		if (ind > -1) {
			// A non-numeric prefix throws NumberFormatException. After leading zeros are dropped,
			// at least four digits must remain, or substring throws.
			long l = Long.parseLong(key.substring(0, ind));
			String str = String.valueOf(l);
			// The first three digits divide the remaining digits. The integer quotient is then
			// divided by 4 through the shift.
			int denom = Integer.parseInt(str.substring(0, 3));
			long chk = Long.parseLong(str.substring(3));
			long num = chk / denom;
			long f = num >> 2;
			String numstr = String.valueOf(f);
			StringBuffer sb = new StringBuffer(numstr);
			sb = sb.reverse();
			// Reversal turns trailing zeros of f into leading zeros, which parseLong drops.
			long r = Long.parseLong(sb.toString());
			// the reversed value must be a multiple of 104729; the quotient starts with the product id
			if ((r % 104729) == 0) {
				keyNumber = (int)r/104729;
				// This is a prefix match, so product id 3 also accepts a keyNumber such as 381.
				if (String.valueOf(keyNumber).startsWith(String.valueOf(p))){
					return true;
				}
			}
		}
		return false;
	}

	public Date getExpiryDate() {
		return expiryDate;
	}

	/**
	 * Checks the expiry date encoded between 'F' and the last 'Z' of the key,
	 * warning when it is less than two weeks away.
	 *
	 * @throws LicenseException if the key is empty, the date is invalid or expired
	 */
	final boolean checkExpiry() throws LicenseException {
		if (key.equals("")){
			throw new LicenseException("ERROR: Empty or Missing License File.");
		}
		if (key.equals("UNLICENSED")){
			throw new LicenseException("ERROR: Empty or Missing License File.");
		}		
		int ind = key.indexOf("F");
		int ezInd = key.lastIndexOf("Z");
		if ((ind > -1) && (ezInd > ind)) {
			String str = key.substring(ind+1, ezInd);
			// Half the parsed number is taken as milliseconds since the epoch, and it must be a
			// multiple of 22.
			long time = Long.parseLong(str) >> 1;

			if ((time%22) != 0) {
				throw new LicenseException("ERROR: Invalid License Date.");
			}
			long now = new Date().getTime();
			// 1000*60*60*24*14 = 1,209,600,000 ms, which still fits in an int.
			long TWO_WEEKS = (1000 * 60 * 60 * 24 * 14);
			expiryDate = new Date(time);
			// Warns when under 14 days remain. It also warns just before the expired case throws.
			if ((time - (now + TWO_WEEKS)) < 0) {
				System.err.print("WARNING: License Expires on: " + expiryDate.toGMTString());
				System.err.println("  YOU HAVE " + (time-now)/(1000*60*60*24f) + " days left.");
			}
			if (now > time)
				throw new LicenseException("ERROR: License Expired on: " + expiryDate.toGMTString());
			// Every non-throwing path returns false, so checkProduct's expiry branch only stops it
			// through an exception.
			return false;
		} else {
			throw new LicenseException("ERROR: Invalid License Date.");
		}
	}

	/**
	 * Parse the licensing level promised by the ExtenXLS
	 * license issued.
	 * 
	 * @return the number of CPU's to be used (-1 for all cpus)
	 */
	private final int parseLicenseLevel() throws LicenseException {
		if (cpuCount != null){
		}

		// The level suffix is everything after the first 'Z', while checkExpiry reads up to the
		// last 'Z'.
		int ind = key.indexOf("Z");
		if ((ind < 0))
			return 0;
		String str = key.substring(ind+1);

		if (str.equalsIgnoreCase("invalid")){		
			return 0;
		} else if (str.equalsIgnoreCase("DOX45")){
			return 1;
		} else if (str.equalsIgnoreCase("DTRRW")){
			return 2;
		} else if (str.equalsIgnoreCase("WRRF3")){
			return 3;
		} else if (str.equalsIgnoreCase("BRG2Y")){
			return 4;
		} else if (str.equalsIgnoreCase("Q2WSX")){
			return 5;
		} else if (str.equalsIgnoreCase("WW87C")){
			return 6;
		} else if (str.equalsIgnoreCase("TTV3P")){
			return 7;
		} else if (str.equalsIgnoreCase("65YLK")){
			return 8;
		} else if (str.equalsIgnoreCase("RYC83")){
			return 9;
		} else if (str.equalsIgnoreCase("MEO9X")){
			return -1;
		} else if (str.startsWith("VA")) {
			// reversed hex digits after "VA", divided by 24
			try {
				// Example: "VA03" reverses to "30", which is 48 in hex, and 48 / 24 gives level 2.
				String nums = str.substring(2);
				StringBuffer sb = new StringBuffer(nums);
				sb = sb.reverse();
				licenseLevel = Integer.parseInt(sb.toString(), 16);
				licenseLevel = licenseLevel / 24;
			} catch (NumberFormatException e) {
				throw new LicenseException("Invalid License String.");
			}
			return licenseLevel;
		} else {
			return 0;
		}		
	}
	
	

	/**
	 * Read the key file
	 *
	 * @param f
	 */
	private final void readKeyFile(File f) throws LicenseException {
		try {
			FileReader fr = new FileReader(f);
			BufferedReader r = new BufferedReader(fr);
			// A zero-length file throws. Otherwise only the first line is used, with one leading
			// and one trailing character removed when it starts with a quote.
			if (f.length() > 0){
				this.key = new String(r.readLine());// just 1st line
				if (this.key.startsWith("\"")){ 
					this.key= this.key.substring(1, this.key.length()-1);
				}
				this.key= StringTool.allTrim(this.key);
			}
			else {
				throw new LicenseException("Your License file is empty: " + f.getCanonicalPath()+".  Please enter a valid license in this file.");
			}
		} catch (IOException e) {
			throw new LicenseException("Exception reading key file: " + f.toString() + ":" + e.toString());
		}
	}

	public String getKey() {
		return key;
	}

	public final void setKey(String key) {
		this.key = key;
	}

	public int getKeyNumber() {
		return keyNumber;
	}
}
