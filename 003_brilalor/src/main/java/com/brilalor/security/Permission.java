/*
 * Identifies a permission by one name string; equals matches any object whose toString equals that
 * name.
 */
package com.brilalor.security;

/**
 * Permission.java
 *
 *	See constants in AclEntry
 *
 */
public class Permission implements java.security.acl.Permission {
	private String permissionName = "";

	public boolean equals(Object o){
		return o != null && this.permissionName.equals(o.toString());
	}

	public String toString(){
		return this.permissionName;
	}
	public Permission(String name){
		this.permissionName = name;
	}
}
