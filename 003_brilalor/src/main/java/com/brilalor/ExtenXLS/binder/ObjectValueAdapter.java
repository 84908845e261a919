package com.brilalor.ExtenXLS.binder;

/**
 * ObjectValueAdapter is an interface designed to help retrieve nested values from an object.
 */
public interface ObjectValueAdapter {


	/**
	 * getObject should return the value of field [tablename::classname] in/on the parent object.
	 *
	 * @param parent,     the object from which to retrieve the nested value
	 * @param tablename,  the name of the table (object) being looked up
	 * @param field_class name, field name of field in question
	 */
	public Object getObject(Object parent, String tablename, String field_class);
}
