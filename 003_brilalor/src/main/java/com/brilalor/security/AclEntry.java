package com.brilalor.security;

import com.brilalor.ExtenBean.ExtenDataObject;
import com.brilalor.ExtenBean.PersistenceEngine;
import com.brilalor.toolkit.Logger;

import java.security.Principal;
import java.sql.SQLException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

import sun.security.acl.AclEntryImpl;

/**
 * AclEntry.java
 *
 *
 * AclEntry data object will cache all permissions for a given Group or User and load into memory.
 *
 * After loading in this, you can grant whatever permission you like.
 * 
 * The AclEntry contract is implemented by delegating to an AclEntryImpl.
 */
public class AclEntry extends ExtenDataObject implements java.security.acl.AclEntry{
	private static final long serialVersionUID = 8896644186134124971L;
	// debug mode
	boolean DEBUG = false;
	
	// delegate to honor AclEntry contract
	private java.security.acl.AclEntry aclEntryDelegate = new AclEntryImpl();
	
	/**
	 * Group ids are kept as strings, matching the string form of the id column.
	 */
	public static String EVERYONE_GROUP = "5010";
	public static String ADMIN_GROUP = "5004";
	
	// permission static values for schema
	public static final int PRIVATE = -1;
	public static final int PUBLIC = 0;
	public static final int  SHARED = 1;
	
	// permission names
	public static final java.lang.String NO_ACCESS = "NO_ACCESS";
	public static final java.lang.String READ = "READ";
	public static final java.lang.String UPDATE = "UPDATE";
	public static final java.lang.String CREATE = "CREATE";
	public static final java.lang.String DELETE = "DELETE";
	public static final java.lang.String OWNER = "OWNER";
	public static final java.lang.String APPEND = "APPEND";

	// permission level values
	public static final int NO_ACCESS_LEVEL = -1;
	/**
	 * Levels rise with access; load turns the stored number into the matching name through the
	 * switch below.
	 */
	public static final int APPEND_LEVEL = 0;
	public static final int READ_LEVEL = 1;
	public static final int UPDATE_LEVEL = 2;
	public static final int CREATE_LEVEL = 3;
	public static final int DELETE_LEVEL = 4;
	public static final int OWNER_LEVEL = 5;

	// key will be permission name
	private Map permissionsByName = new HashMap();

	/**
	 * Clears the current factory before setting the new one.
	 * @param pf
	 */
	public void setFactory(PersistenceEngine pf){
		factory = null;
		super.setFactory(pf);
	}
	
	/**
	 * Loads all the permissions that exist into memory.
	 *
	 */ 
	public void load() throws SQLException{
		if(DEBUG){
			Logger.logInfo("ACLEntry: loading data...");
		}
		// will load all the permissions
		super.load();
		
		// loop over the permission loaded and grant all of them
		String resourceFieldName = "resource";
		try{		
			// Uses the resource field name from the principal's UserFactory; any failure, such as
			// a null or non-User principal, keeps the default "resource".
			resourceFieldName = ((UserFactory)((User)getPrincipal()).getFactory()).getResourceFieldname();
		}catch(Exception e){
			// failed to get resource fieldname, continue with the default
		}
		
		// Only row 0 is checked; a missing value there aborts the load before any permission is
		// added.
		if(getStringVal(0, resourceFieldName) == null){
			throw new SQLException("AclEntry.load() Data Missing Required Field '" + resourceFieldName + "'");
		}
		if(DEBUG){
			Logger.logInfo("done.");
		}
		for(int x=0;x < this.getNumRows(); x++){
			
			// a negative permission value means the permission is not granted
			String permission = getStringVal(x, resourceFieldName) + ":";
			// Stays -1 when the permission value is not a String, which then counts as negative
			// and becomes 1 (READ). A non-numeric string throws NumberFormatException out of load.
			int level = -1;
			try{
				String aclString = this.getStringVal(x, "permission");
				level = new Integer(aclString).intValue();
			}catch (ClassCastException e){
				Logger.logWarn("Loading ACLEntry permissions failed due to wrong datatype for Permissions field... " +
						"If you are using MySQL database, be sure to use the " +
						"'tinyInt1isBit=false' setting in your driver connection string.");
			}

			// One negative row marks the whole entry negative, not only this permission. The value
			// is then flipped, so -2 is stored as UPDATE and -1 as READ; NO_ACCESS_LEVEL is
			// therefore never matched.
			if(level < 0){		//  negative permission
				if(DEBUG){
					Logger.logInfo("ACLEntry: setting negative permission.");
				}
				setNegativePermissions();
				level = level * -1;  // convert back to positive number
			}
			// Values above 5 match no case and leave the name as "resource:" with nothing after
			// the colon.
			switch(level){
				case NO_ACCESS_LEVEL:  permission += NO_ACCESS; break;
				case APPEND_LEVEL:     permission += APPEND; break;
				case READ_LEVEL:       permission += READ; break;
				case UPDATE_LEVEL:     permission += UPDATE; break;
				case CREATE_LEVEL:     permission += CREATE; break;
				case DELETE_LEVEL:     permission += DELETE; break;  
				case OWNER_LEVEL:      permission += OWNER; break;
			}
			if(DEBUG){
				Logger.logInfo("ACLEntry: creating and adding new permission...");
			}
			this.addPermission(new com.brilalor.security.Permission(permission));
			if(DEBUG){
				Logger.logInfo("done.");
			}
		}
	}
		
	/**Acl Delegation Methods ***/
	
	/**
	 * Add the permission to the aclEntryDelegate and the permissionsByName Map.
	 */
	public boolean addPermission(java.security.acl.Permission permission) {
		// Keyed by name so checkPermission can find the stored instance; a later permission with
		// the same name replaces the earlier map entry.
		this.permissionsByName.put(permission.toString(), permission);
		return this.aclEntryDelegate.addPermission(permission);
	}
	
	/**
	 * Looks up the stored permission with the same name and checks it against the aclEntryDelegate.
	 */
	public boolean checkPermission(java.security.acl.Permission permission) {
		// A caller's Permission is swapped for the stored one with the same name; an unknown name
		// passes null to the delegate.
		java.security.acl.Permission positive = 
			(java.security.acl.Permission)this.permissionsByName.get(permission.toString());

		return this.aclEntryDelegate.checkPermission(positive); 
	}

	/**
	 * Clones this entry together with its aclEntryDelegate.
	 */
	public Object clone() {
		AclEntry clone;
		try {
			clone = (AclEntry)super.clone();
		} catch (CloneNotSupportedException e) {
			throw new InternalError(e);
		}
		clone.aclEntryDelegate = (java.security.acl.AclEntry)this.aclEntryDelegate.clone();
		return clone;
	}

	/**
	 * Calls the aclEntryDelegate equals with the other entry's aclEntryDelegate.
	 */
	public boolean equals(Object obj) {
		return obj instanceof AclEntry && this.aclEntryDelegate.equals(((AclEntry) obj).aclEntryDelegate);
	}

	/**
	 * Calls aclEntryDelegate principal.
	 */
	public Principal getPrincipal() {
		return this.aclEntryDelegate.getPrincipal();
	}

	/**
	 * Calls the aclEntryDelegate hashcode.
	 */
	public int hashCode() {
		return this.aclEntryDelegate.hashCode();
	}

	/**
	 * Calls aclEntryDelegate isNegative
	 */
	public boolean isNegative() {
		return this.aclEntryDelegate.isNegative();
	}

	/**
	 * Calls aclEntryDelegate permissions.
	 */
	public Enumeration permissions() {
		return this.aclEntryDelegate.permissions();
	}

	/**
	 * Calls aclEntryDelegate remove permission.
	 */
	public boolean removePermission(java.security.acl.Permission permission) {
		// Only the delegate changes; permissionsByName keeps its entry for this name.
		return this.aclEntryDelegate.removePermission(permission);
	}

	/**
	 * Calls aclEntryDelegate setNegativePermissions
	 */
	public void setNegativePermissions() {
		this.aclEntryDelegate.setNegativePermissions();
	}

	/**
	 * Calls aclEntryDelegate setPrincipal
	 */
	public boolean setPrincipal(Principal principal) {
		return this.aclEntryDelegate.setPrincipal(principal);
	}

	/**
	 * Calls aclEntryDelegate toString
	 */
	public String toString() {
		return this.aclEntryDelegate.toString();
	}
}
