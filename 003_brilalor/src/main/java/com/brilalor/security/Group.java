package com.brilalor.security;

import com.brilalor.ExtenBean.ExtenDataObject;
import com.brilalor.ExtenBean.PersistenceEngine;
import com.brilalor.toolkit.Logger;

import java.io.Serializable;
import java.security.Principal;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * <b>Group.java</b>
 *
 *	Wraps a database group record and keeps the group's members in memory.
 */
public class Group extends ExtenDataObject implements java.security.acl.Group, Serializable{
	private static final long serialVersionUID = -2503312914838507039L;
	
	private Hashtable members = new Hashtable();

	public Group(){
		super();
		// Rows are keyed by the id column.
		this.setKeyCol("id");
	}
	public void setFactory(PersistenceEngine pf){
		// a null factory is not set
		if(pf == null){
			Logger.logErr("Group.setFactory failed, null factory.");
			return;
		}
		this.factory = pf;
		super.setFactory(pf);
		// needs to init the factory
		try{
			((com.brilalor.security.UserFactory)factory).init();
		}catch(Exception e){
			Logger.logErr("Group.setFactory() failed. Could not init UserFactory.", e);
		}
	}
	
	public Group[] getGroups(){
		// Builds one single-row Group per loaded row, copying only these five columns; the copies
		// share this object's column info and get no factory.
		Group[] groups = new Group[this.getNumRows()]; 
		for(int x=0;x < groups.length; x++){
			groups[x] = new Group();
			groups[x].setColinfo(this.getColinfo());
			groups[x].setKeyCol("id");
			groups[x].setVal("id", this.getVal(x, "id"));
			groups[x].setVal("name", this.getVal(x, "name"));
			groups[x].setVal("description", this.getVal(x, "description"));
			groups[x].setVal("group_level", this.getVal(x, "group_level"));
			groups[x].setVal("owner_id", this.getVal(x, "owner_id"));
		}
		return groups;
	}
	public String toString(){
		return super.getStringVal(0, "name");
	}
	
	public String getGroupId(){
		return super.getStringVal(0, "id");
	}
	
	public String getName(){
		return super.getStringVal(0, "name");
	}
	
	/*
	 * Basic Group Contract method implementations
	 */
	/**
	 * Always adds a member.
	 */
	public boolean addMember(Principal user) {
		// Keyed by toString, so a principal with the same string replaces an earlier one.
		this.members.put(user.toString(), user);
		return true;
	}

	/**
	 * Checks to see if the User is a member.
	 * 
	 * @param user
	 * @return true if the user is among the members
	 */
	public boolean isMember(Principal user) {
		// Hashtable.contains searches the stored values, so this relies on the principal's equals.
		if(this.members.contains(user)){
			return true;
		}
		return false;
	}
	/**
	 *
	 * @return the members
	 */
	public Enumeration members() {
		return this.members.elements();
	}

	/**
	 * Removes the member based on the user.toString(), as addMember keys it - returns true if members contains the user.
	 *
	 * @param user
	 */
	public boolean removeMember(Principal user) {
		return (this.members.remove(user.toString())!= null);
	}
}
