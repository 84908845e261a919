package com.brilalor.security;

import java.io.Serializable;
import java.security.Principal;
import java.security.acl.Acl;
import java.security.acl.LastOwnerException;
import java.security.acl.NotOwnerException;
import java.util.Enumeration;

import sun.security.acl.AclImpl;

/**
 * Acl that distinguishes between resources as well as users.
 */
public class SecureAcl implements Acl, Serializable {
	private static final long serialVersionUID = 149814061277379824L;
	/**
	 * Every Acl operation except checkPermission is forwarded unchanged to this instance.
	 */
	Acl delegate = null;

	public SecureAcl(Principal owner, String name) {
		delegate = new AclImpl(owner, name);
	}

	public boolean addEntry(Principal caller, java.security.acl.AclEntry entry) throws NotOwnerException {
		return delegate.addEntry(caller, entry);
	}

	/** add a new owner to this Acl */
	public boolean addOwner(Principal caller, Principal owner) throws NotOwnerException {
		return delegate.addOwner(caller, owner);
	}

	// canonicalize so can compare, add levels here to include
	// whole hierarchy
	private int permissionLevel(String p) {
		// -10 marks a name not in the list below.
		int pl = -10;
		if ("READ".equals(p)) {
			pl = AclEntry.READ_LEVEL;
		} else if ("UPDATE".equals(p)) {
			pl = AclEntry.UPDATE_LEVEL;
		} else if ("CREATE".equals(p)) {
			pl = AclEntry.CREATE_LEVEL;
		} else if ("DELETE".equals(p)) {
			pl = AclEntry.DELETE_LEVEL;
		} else if ("OWNER".equals(p)) {
			pl = AclEntry.OWNER_LEVEL;
		} else if ("APPEND".equals(p)) {
			pl = AclEntry.APPEND_LEVEL;
		}
		return pl;
	}

	/** check if this acl permits the permission */
	public boolean checkPermission(Principal caller, java.security.acl.Permission perm) {
		// extract permission action & resource
		String requested = perm.toString();
		// Permission strings have the form "resource:LEVEL". perm.toString() must contain ':', or
		// the substring on the next line throws.
		String requestedPermission = requested.substring(requested.indexOf(":") + 1);
		String requestedResource = requested.substring(0, requested.indexOf(":"));
		int requestedLevel = permissionLevel(requestedPermission);
		boolean rv = false;
		// The caller's granted permissions must render as "resource:LEVEL" and be instances of
		// this package's Permission, or the cast below throws.
		Enumeration perms = this.getPermissions(caller);
		while (perms.hasMoreElements()) {
			String granted = ((Permission) perms.nextElement()).toString();
			// granted is a "resource:LEVEL" held by the caller Principal, in the form of requested
			String permission = granted.substring(granted.indexOf(":") + 1);
			String resource = granted.substring(0, granted.indexOf(":"));
			// check if resource starts w/ "meme" so effectively match meme_
			// & all below
			// (meme_1.eid)===meme_1
			if (resource.indexOf("meme_") == 0 && resource.indexOf(".") > -1) {
				resource = resource.substring(0, resource.indexOf("."));
			}

			if (resource.equals(requestedResource)) {
				// A grant covers any request on the same resource whose level is at or below the
				// granted level. The first such grant ends the search.
				if ((requestedLevel) <= (permissionLevel(permission))) {
					rv = true;
					break;
				}
			}
		}
		return rv;
	}

	/** removes an owner of this Acl */
	public boolean deleteOwner(Principal caller, Principal owner)
			throws NotOwnerException, LastOwnerException {
		return delegate.deleteOwner(caller, owner);
	}

	/**
	 * return the entries in this Acl
	 */
	public Enumeration entries() {
		return delegate.entries();
	}

	/**
	 * return whether the 2 objects are the same
	 */
	public boolean equals(Object other) {
		return delegate.equals(other);
	}

	/**
	 * return the name of this Acl
	 */
	public String getName() {
		return delegate.getName();
	}

	/** return the permissions of the given principal in this Acl */
	public Enumeration getPermissions(Principal user) {
		return delegate.getPermissions(user);
	}

	/**
	 * return the hashcode of Acl object
	 */
	public int hashCode() {
		return delegate.hashCode();
	}

	/**
	 * return whether the given principal is an owner or not
	 */
	public boolean isOwner(Principal owner) {
		return delegate.isOwner(owner);
	}

	/**
	 * remove the entry from the Acl
	 */
	public boolean removeEntry(Principal caller, java.security.acl.AclEntry entry)
			throws NotOwnerException {
		return delegate.removeEntry(caller, entry);
	}

	public void setName(Principal caller, String name) throws NotOwnerException {
		delegate.setName(caller, name);
	}

	public String toString() {
		return delegate.toString();
	}
}
