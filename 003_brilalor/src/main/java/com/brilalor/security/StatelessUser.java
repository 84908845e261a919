package com.brilalor.security;

import java.util.HashMap;
import java.util.Map;

import javax.security.auth.login.FailedLoginException;

/**
 * A User that is not stored in the database; every login is valid
 */
public class StatelessUser extends User {
	/**
	 * Stored only through setId. It defaults to 0 and is not used by checkAccess.
	 */
	private int userId; // the id of the user we are currently applied to, for permissions purposes
	private int serial; // our own internal serial for constructing the full name
	private static final long serialVersionUID = -7748558792639400646L;

	// keep a map of attribute values locally
	private Map localValues = new HashMap();

	@Override
	public void setVal(String col, Object val) {
		// Attributes live only in this map; nothing here is written to a database.
		localValues.put(col, val);
	}

	@Override
	public Object getVal(String col) {
		return localValues.get(col);
	}

	@Override
	public void login(String identifier) throws FailedLoginException {
		// everybody is a valid user with this user type...
		this.setAnon(false);
		// Any identifier succeeds. identifier must be non-null for hashCode, which becomes
		// last_name, for example "123".
		this.setValid(true);
		this.setVal("first_name", "StatelessUser");
		this.setVal("last_name", identifier.hashCode() + "");
	}

	@Override
	public String toString() {
		// first_name must be set, by login or the factory, or this throws. With serial 3 and no id
		// it gives "StatelessUser3  applied userId:0".
		return getVal("first_name").toString() + this.serial + " " + " applied userId:" + this.userId;
	}

	@Override
	public void initACL() {
	}

	@Override
	public void initOwnedACL() {
	}

	/** set the specific userId of this database user, as point of reference for permissions purposes */
	public void setId(int userId) {
		this.userId = userId;
	}

	public int getId() {
		return this.userId;
	}

	/** grants every access */
	@Override
	public boolean checkAccess(Object obj, String desired) {
		// Every object and every desired access is allowed, regardless of ACLs.
		return true;
	}

	public int getSerial() {
		return this.serial;
	}

	public void setSerial(int serial) {
		this.serial = serial;
	}
}
