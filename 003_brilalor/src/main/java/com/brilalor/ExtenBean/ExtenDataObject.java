package com.brilalor.ExtenBean;

import com.brilalor.toolkit.Logger;
import com.brilalor.toolkit.StringTool;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.sql.SQLException;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The <code>ExtenDataObject</code> extends the <code>DataObjectImpl</code> to
 * provide a base class for <code>DataObjects</code>.
 * Use this class when implementing your own data objects.
 * <P>
 * <P>
 * 
 */

public abstract class ExtenDataObject extends DataObjectImpl implements DataObject, PageableDataObject, Serializable {
  	static final long serialVersionUID = 8488946610336589282L;
 
	// hierarchical dataobject properties
	private int id;
	private boolean hasChildren = false;
	// filters to strip non-numeric chars
	String intfilter = "0123456789-";
	String floatfilter = "0123456789.E-";
	private String resourceName = null;
	public boolean validateEarly = true;
	private String sequenceName;
	// Variables used to keep track of Paging
	private int pageSize = 0;
	private int absolutePage = 1;
	private boolean isLastPage = true;
	// navigation variables
	public int index = -1;
	public boolean eof = true;
	public boolean bof = true;
	boolean usesGetValForValidation = false;
	DataObject parent = null; // for children objects

	/**
	 * get number data rows that have been changed
	 *
	 */
	public int getChangedRowCount() {
		return changedrows.size();
	}
	public void setDEBUG(boolean b) {
		DEBUG = b;
	}
	
	public void setResourceName(String name) {
		this.resourceName = name;
	}
	public String getResourceName() {
		// Without an explicit name, the key column's table name is used, or "unknown" when no key
		// column is set.
		if (this.resourceName == null) { 
			if (keyCol == null) return "unknown";
			return keyCol.getTableName(); // default to the table name
		} else {
			return this.resourceName;
		}
	}
	
	/**
	 * returns true if this is pageable
	 * 
	 */
	public boolean isPageable() {
		return true;
	}

	/**
	 * sets the eof status of this dataobject
	 */
	public void setEOF(boolean b) {
		eof = b;
	}

	/**
	 * sets the bof status of this dataobject
	 */
	public void setBOF(boolean b) {
		bof = b;
	}

	/**
	 * if the EOF (End of File) switch is active returns true, false otherwise
	 */
	public boolean getEOF() {
		return eof;
	}

	/**
	 * if the BOF (Beginning of File) switch is active returns true, false
	 * otherwise
	 */
	public boolean getBOF() {
		return bof;
	}

	public void setLevel(int i) {
		level = i;
	}

	public int getLevel() {
		return level;
	}

	/**
	 * Activate DataObject. This is where this object will re-assume its state
	 */
	public void activate() {

	}

	/**
	 * method to handle passivation of ExtenDataObject; in general, can simply
	 * clear out the Data Hashtable used to store the data from the file.
	 */
	public void passivate() {
		// Passivation only drops the row data; columns, ordering and children remain.
		this.setData(new Hashtable());
	}

	/**
	 * Kills this DataObject. Removes object from factory and destroys all
	 * children. Accessing this object after removal produces unpredictable
	 * results
	 */
	public void remove() throws SQLException {
		// Removed from the factory before clearing data and cascading to children; children are
		// cast to ExtenDataObject, so a child of another type throws.
		factory.removeDataObject(this);
		passivate();
		Iterator it = getChildObjects().iterator();
		while (it.hasNext()) {
			((ExtenDataObject) it.next()).remove();
		}
	}

	/**
	 * Flush object to persistent storage
	 */
	public void store() throws SQLException {
		if (factory == null) {
			Logger.logInfo("You must set the factory for this DataObject (" + this + ") "
					+ "before before persisting it.");
		} else {
			if (this.isnew) {
				if (DEBUG)
					Logger.logInfo("Storing New DataObject: " + this);
				// The row is created first so the parent key, then defaults from this object's
				// public fields and getters, are written before the store call persists it.
				this.factory.createNewDataObject(this);
				// if there is a parent, set the foreign key to the parent's key value
				if (this.getParentObject() != null) {
					String s = parent.getKeyColName();
					Object val = parent.getVal(0, s);
					// Copies the parent's key value from its row 0 into this row's foreign key
					// column.
					setVal(0, this.parentForeignKey, val);
					// push the new values into the set methods
					setMethodValsFromDO();
				}

				setValsFromObject(this);// write in any default vals set on this
										// object prior to persisting
				factory.storeDataObject(this);
			} else {
				setValsFromObject(this);// SO they'll get persisted
				factory.updateDataObject(this);
			}
			// persist all children
			if (this.getCascadeUpdates()) {
				Enumeration it = childobjs.elements();
				while (it.hasMoreElements()) {
					((ExtenDataObject) it.nextElement()).store();
				}
			}
		}
	}

	/**
	 * gets a value from the accessor methods or fields of this dataobject
	 */
	public Object get(Object key) {
		Object returnval = null;
		// if set, uses getVal to produce the validation value
		if (!this.usesGetValForValidation) {
			Method method = null;
			Class cls = getClass();
			// convert key to likely getMethodName
			String thisIdName = StringTool.getGetMethodNameFromVar((String) key);
			if (DEBUG)
				Logger.logInfo("Validating value from ExtenDataObject using: " + thisIdName);
			// dynamically find and run the getvalue method 
			try {
				// Any getter failure is logged and the method ends with null.
				method = cls.getMethod(thisIdName, null);
				return method.invoke(this, null);
			} catch (NoSuchMethodException nse) {
				Logger.logInfo("No such get method in ExtenDataObject: " + nse);
			} catch (IllegalAccessException iae) {
				Logger.logInfo("Illegal access of method in ExtenDataObject: " + iae);
			} catch (InvocationTargetException targ) {
				Logger.logInfo("Illegal access of method in ExtenDataObject: " + targ);
			}
		} else {
			if (this.getColinfoByName((String) key) != null)
				return this.getVal(key);
			String thisIdName = (String) key;
			String keyColName = "";
			Field[] fields = getClass().getFields();
			for (int x = 0; x < fields.length; x++) {
				try {
					String nm = fields[x].toString();
					if (nm.lastIndexOf(".") > -1)
						nm = nm.substring(nm.lastIndexOf(".") + 1);
					if (DEBUG)
						Logger.logInfo("ExtenDataObject validation field: " + nm);
					if (thisIdName.equals(nm)) {
						return (fields[x].get(this));
					}
				} catch (IllegalAccessException e) {
					Logger.logInfo("Error validating field: " + key.toString());
				}
			}
		}
		if (DEBUG)
			Logger.logInfo("ERROR getting values ExtenDataObject -- field or method not found:  " + (String) key);
		return returnval; // no such element
	}

	public void dumpNameVals() {
		colinfo[] colz = this.getColinfo();
		for (int i = 0; i < this.getNumRows(); i++) {
			Logger.logInfo("Row Number: " + String.valueOf(i));
			for (int j = 0; j < colz.length; j++) {
				Logger.logInfo(" Column Name: " + colz[j].toString() + " Value: " + this.getStringVal(i, colz[j].toString()));
			}
		}
	}

	public void setValsFromObject(Object obj) {
		String keyColName = "";
		Field[] fields = obj.getClass().getFields();
		for (int x = 0; x < fields.length; x++) {
			String nm = fields[x].toString();
			if (nm.lastIndexOf(".") > -1)
				nm = nm.substring(nm.lastIndexOf(".") + 1);
			// A public field is copied into row 0 only when a column of the same name exists,
			// matched ignoring case.
			if (this.getColinfoByName(nm) != null) {
				Field field = fields[x];
				try {
					this.setVal(0, nm, field.get(obj));
				} catch (IllegalAccessException e) {
					Logger.logInfo("Error setting value in ExtenDataObject from object: " + obj.getClass().getName() + ".  " + e);
				}
			}
		}

		Method[] meths = obj.getClass().getMethods();
		String fldNm[] = new String[meths.length];
		String ml;
		for (int x = 0; x < meths.length; x++) {
			// Any public method whose signature contains "get" with no parameters is a candidate;
			// its name is turned into a column name in database convention.
			if (meths[x].toString().indexOf("get") > -1) {
				if (meths[x].getParameterTypes().length == 0) {
					ml = StringTool.convertJavaStyletoDBConvention(StringTool.getVarNameFromGetMethod(meths[x].toString()));
					if (ml != null)
						fldNm[x] = ml;
					if (DEBUG)
						Logger.logInfo("Var name: " + fldNm[x]);
				}
			}
		}

		for (int x = 0; x < meths.length; x++) {
				// Entries left null are for methods that were not candidates.
				if (this.getColinfoByName(fldNm[x]) != null) {
				Method method = meths[x];
				try {
					String nm = meths[x].toString();
					if (DEBUG)
						Logger.logInfo("Method name: " + nm);
					// The key column is never overwritten from a getter, so the stored key value
					// is kept.
					if (getKeyColName() == null || !getKeyColName().equalsIgnoreCase(fldNm[x])) {
						// The getter of obj's class is invoked on obj.
						this.setVal(0, fldNm[x], method.invoke(obj, null));
					}
				} catch (IllegalAccessException e) {
					Logger.logErr("Error setting value in ExtenDataObject from object: " + obj.getClass().getName() + ".  " + e);
				} catch (InvocationTargetException f) {
					Logger.logErr("Error setting value in ExtenDataObject from object: " + obj.getClass().getName() + ".  " + f);
				}
			}
		}
	}

	/**
	 * retrieves all set vals from this objects get/set method pairs.  Only sets vals that exist as db fields
	 * in the specified object
	 */
	public void setMethodValsFromDO() {
		Class cls = getClass();
		boolean setFail = false;
		Method method = null;
		Method[] methods = cls.getMethods();
		// hash them by name
		Hashtable meths = new Hashtable(methods.length);
		for (int i = 0; i < methods.length; i++) {
			method = methods[i];
			meths.put(method.getName(), method);
			if (DEBUG)
				Logger.logInfo("Method found: " + method.getName());
		}
		// iterate our db fields
		String ks = "";
		String ml = "";
		String thisIdName;
		for (int x = 0; x < cols.length; x++) {
			ks = cols[x].toString();
			// Each column name is mapped to a Java-style setter name, and only columns with a
			// matching setter and a non-null row 0 value are set.
			thisIdName = StringTool.getSetMethodNameFromVar(StringTool.convertDBtoJavaStyleConvention(ks));
			Object[] ar = new Object[1];
			String value = "";
			boolean ok = true;
			try {
				if (meths.get(thisIdName) != null) {
					value = "";
					if (this.getVal(0, ks) != null) {
						value = this.getStringVal(0, ks);
						method = (Method) meths.get(thisIdName);
						if (DEBUG)
							Logger.logInfo("Setting: " + thisIdName + " to " + value);
						String type = method.getParameterTypes()[0].getName();
						int dot = type.lastIndexOf(".");
						if (dot > -1)
							type = type.substring(dot + 1);
						if (DEBUG)
							Logger.logInfo("Type is: " + type);
						if (type.equals("int")) {
							if (DEBUG)
								Logger.logInfo("Casting int");
							try {
								// Characters other than digits and '-' are stripped before
								// parsing, e.g. "1,200" becomes 1200; an empty result fails and
								// is skipped.
								ar[0] = new Integer(java.lang.Integer.parseInt(StringTool.UseOnlyChars(intfilter, value)));
							} catch (NumberFormatException c) {
								Logger.logInfo("Error setting " + thisIdName + " to int val " + value + " in XDO: " + c);
								ok = false;
							}
						} else if (type.equals("Integer")) {
							if (DEBUG)
								Logger.logInfo("Casting Integer");
							try {
								ar[0] = new Integer(java.lang.Integer.parseInt(StringTool.UseOnlyChars(intfilter, value)));
							} catch (NumberFormatException c) {
								Logger.logInfo("Error setting " + thisIdName + " to Integer val " + value + " in XDO: " + c);
								ok = false;
							}
						} else if (type.equalsIgnoreCase("float")) {
							if (DEBUG)
								Logger.logInfo("Casting float");
							try {
								ar[0] = new Float(java.lang.Float.parseFloat(StringTool.UseOnlyChars(floatfilter, value)));
							} catch (NumberFormatException c) {
								Logger.logInfo("Error setting " + thisIdName + " to Float val " + value + " in XDO: " + c);
								ok = false;
							}
						} else if (type.equalsIgnoreCase("long")) {
							if (DEBUG)
								Logger.logInfo("Casting long");
							try {
								// Long uses the float filter, so "1.5" stays "1.5" and parsing
								// fails; the setter is skipped.
								ar[0] = new Long(java.lang.Long.parseLong(StringTool.UseOnlyChars(floatfilter, value)));
							} catch (NumberFormatException c) {
								Logger.logInfo("Error setting " + thisIdName + " to Long val " + value + " in XDO: " + c);
								ok = false;
							}
						} else if (type.equalsIgnoreCase("double")) {
							if (DEBUG)
								Logger.logInfo("Casting double");
							try {
								ar[0] = new Double(java.lang.Double.parseDouble(StringTool.UseOnlyChars(floatfilter, value)));
							} catch (NumberFormatException c) {
								Logger.logInfo("Error setting " + thisIdName + " to int val " + value + " in XDO: " + c);
								ok = false;
							}
						} else if (type.equalsIgnoreCase("String")) {
							if (DEBUG)
								Logger.logInfo("Casting string");
							ar[0] = String.valueOf(value);
						} else if (type.equalsIgnoreCase("Date")) {
							if (DEBUG)
								Logger.logInfo("Casting Date");
							try {
								// Parsed with the deprecated Date.parse, which throws
								// IllegalArgumentException for text it cannot read.
								ar[0] = new Date(Date.parse(String.valueOf(value)));
							} catch (IllegalArgumentException c) {
								Logger.logInfo("Error setting " + thisIdName + " to int val " + value + " in XDO: " + c);
								ok = false;
							}
						} else if (type.equalsIgnoreCase("boolean")) {
							if (DEBUG)
								Logger.logInfo("Casting bool");
							// Any text other than "true" in any case gives false.
							ar[0] = new Boolean(value);
						} else {
							if (DEBUG)
								Logger.logInfo("Default set field value");
							ar[0] = value;
						}

						if (DEBUG)
							Logger.logInfo("Method invoked: " + method.getName());
						if (DEBUG)
							Logger.logInfo("Setting Value: " + value);

						// The setter runs only when the conversion succeeded; failures are logged
						// and the loop goes on.
						if (ok)
							method.invoke(this, ar);
						setFail = true;
					}
				}
			} catch (InvocationTargetException e) {
				Logger.logInfo("Illegal Argument in ExtenDataObject: " + e);
			} catch (IllegalAccessException e) {
				Logger.logInfo("Illegal Access in ExtenDataObject: " + e);
			}
		}
	}

	/**
	 * Retrieves all vals from this DataObject and sets into the attributes
	 * for the DO passed in. Only works if the name of the column in this XDO matches the
	 * name of the field in the DO
	 * @param obj DO to populate
	 */
	public void setValsOnObject(Object obj) {
		String keyColName = "";
		Field[] fields = obj.getClass().getFields();
		for (int x = 0; x < fields.length; x++) {
			String nm = fields[x].toString();
			if (nm.lastIndexOf(".") > -1)
				nm = nm.substring(nm.lastIndexOf(".") + 1);
			if (this.getColinfoByName(nm) != null) {
				Field field = fields[x];
				try {
					// A non-numeric or null cell throws NumberFormatException, an
					// IllegalArgumentException caught below: that field is skipped, the copy goes on.
					if (field.getType().getName().equals("int")) {
						if (DEBUG)
							Logger.logInfo("Casting int");
						field.set(obj, new Integer(java.lang.Integer.parseInt(this.getStringVal(0, nm))));
					} else if (field.getType().getName().equals("float")) {
						if (DEBUG)
							Logger.logInfo("Casting float");
						field.set(obj, new Float(java.lang.Float.parseFloat(this.getStringVal(0, nm))));
					} else if (field.getType().getName().equals("long")) {
						if (DEBUG)
							Logger.logInfo("Casting long");
						field.set(obj, new Long(java.lang.Long.parseLong(this.getStringVal(0, nm))));
					} else if (field.getType().getName().equals("double")) {
						if (DEBUG)
							Logger.logInfo("Casting double");
						field.set(obj, new Double(java.lang.Double.parseDouble(this.getStringVal(0, nm))));
					} else if (field.getType().getName().equals("String")) {
						if (DEBUG)
							Logger.logInfo("Casting string");
						field.set(obj, String.valueOf(this.getStringVal(0, nm)));
					} else if (field.getType().getName().equals("boolean")) {
						if (DEBUG)
							Logger.logInfo("Casting bool");
						field.set(obj, new Boolean(this.getStringVal(0, nm)));
					} else {
						if (DEBUG)
							Logger.logInfo("Default set field value");
						field.set(obj, String.valueOf(this.getStringVal(0, nm)));
					}
				} catch (IllegalArgumentException e) {
					Logger.logInfo("Error setting value in ExtenDataObject from object: " + obj.getClass().getName() + ".  " + e);
				} catch (IllegalAccessException e) {
					Logger.logInfo("Error setting value in ExtenDataObject from object: " + obj.getClass().getName() + ".  " + e);
				}
			}
		}
		if (DEBUG)
			Logger.logInfo("DONE");
	}

	//=============================================================
	// ====================Paging Methods=========================
	// ============================================================
	/**
	 * sets the page size of this paged object
	 * <p>
	 * 
	 * @param val
	 *            an integer representing the page size
	 */
	public void setPageSize(int val) {
		pageSize = val;
	}

	/**
	 * returns the page size to this paged object
	 * <p>
	 * 
	 * @return the page size
	 */
	public int getPageSize() {
		return pageSize;
	}

	/**
	 * set the current page number of the page set of this paged object
	 * <p>
	 * 
	 * @param val
	 *            the current page number
	 */
	public void setAbsolutePage(int val) {
		absolutePage = val;
	}

	/**
	 * returns the absolute page number (page determines marker placement inside
	 * of the recordset) setting position of marker within resultset
	 * <p>
	 * 
	 * @return an integer representing the page number
	 */
	public int getAbsolutePage() {
		return absolutePage;
	}

	public void setIsLastPage(boolean val) {
		isLastPage = val;
	}

	/**
	 * returns true is the current paged object is on the last page, false
	 * otherwise
	 * <p>
	 * 
	 * @return true or false
	 */
	public boolean getIsLastPage() {
		return isLastPage;
	}

	// ======================end
	// Paging=========================

	/**
	 * returns the internal sequence name for this pkobject if it exists
	 */
	public String getSequenceName() {
		return this.sequenceName;
	}

	/**
	 * set the name of the sequence used for primary keys in creation of
	 * new DataObjects.
	 */
	public void setSequenceName(String sequenceName) {
		this.sequenceName = sequenceName;

	}

	/**
	 * move the navigation to a specified position
	 * 
	 * @param val
	 *            the re-position position
	 */
	public boolean setIndexB(int val) {

		// Rejects positions outside 0 to rowcount-1; on an empty set every value fails and the
		// index is unchanged.
		if (val < 0 || val > (this.getNumRows() - 1)) {
			return false;

		} else {
			this.index = val;
			return true;
		}
	}

	public void setIndex(int i) {
		this.index = i;
	}

	/**
	 * returns the current navigation position
	 *
	 */
	public int getIndex() {
		return this.index;
	}

	/**
	 * Moves current index to the first position (opening the record set)
	 * <p>
	 */
	public void moveFirst() {
		// Moves navigation to first position if set has at least one row
		if (this.getNumRows() > 0) {
			this.index = 0;
			this.eof = false;
			this.bof = false;
		}

	}

	/**
	 * Moves current index to the last position (closing the record set)
	 */
	public void moveLast() {
		// On an empty set this gives -1, so both flags are raised.
		this.index = this.getNumRows() - 1;
		if (this.index != -1) {
			this.eof = false;
			this.bof = false;
		} else {
			this.eof = true;
			this.bof = true;
		}
	}

	/**
	 * Moves current index to previous position.
	 * Will set BOF(beginning of file) if beyond range.
	 */
	public void movePrevous() {

		if (index > 0) {
			index = index - 1;
			this.eof = false;
			this.bof = false;
		} else {
			// Stepping back from 0 leaves the set and marks BOF, with eof untouched.
			index = -1;
			// set BOF
			this.bof = true;
		}
	}

	/**
	 * Moves current index to next position.
	 * Will set EOF(beyond end of file) if beyond range.
	 *
	 */
	public void moveNext() {
		// Index -1 means before the start or past the end; moveNext from -1 does not re-enter the
		// set, moveFirst must be called first.
		if (index < (this.getNumRows() - 1) && index != -1) {
			index++;
			this.eof = false;
			this.bof = false;
		} else {
			this.index = -1;
			this.eof = true;

		}
	}

	/**
	 * gets the value of a field (usually as a string) which provides a unified
	 * method for obtaining values from common access patterns.
	 */
	public Object getVal(String name, boolean quiet) {
		return getVal(index, name, quiet);
	}

	public String getStringVal(int index, String name) {
		Object o = this.getVal(index, name);
		if (o == null)
			return null;
		else
			return String.valueOf(o);
	}

	/**
	 * Returns the value for a given key in the hashtable
	 * <p>
	 * 
	 * @return the object in the hashtable with key Name
	 */
	public Object getVal(Object name, boolean quiet) {
		String Name = String.valueOf(name);
		Object rowdata[] = null;
		Object returnval = null;
		int i = getColNumByName(Name);
		// Always reads row position 0, whatever the index field says.
		if (i >= 0) {
			rowdata = getDataRow(0);
			returnval = rowdata[i];
		}
		if (!quiet) {
			if (returnval != null) {
				return returnval;
			} else {
				// Without quiet, a missing value comes back as this message text rather than null,
				// so callers must pass quiet to test for absence.
				return "getVal did not return any data";
			}
		} else {
			if (returnval == null) {
				return null;
			} else {
				return returnval;
			}
		}
	}

	/**
	 * Returns the value for a given key in the hashtable
	 * <p>
	 * 
	 * @return the object in the hashtable with key Name
	 */
	public Object getVal(Object rown, String coln, boolean quiet) {
		String Name = coln;
		Object returnval = null;
		Object rowdata[] = null;
		data = this.getData();
		rowdata = (Object[]) data.get(rown);
		if (rowdata != null) {
			int i = getColNumByName(Name);
			if (i >= 0)
				returnval = rowdata[i];
		}
		if (!quiet) {
			if (returnval != null) {
				return returnval;
			} else {
				return "getVal did not return any data";
			}
		} else {
			if (returnval == null) {
				return null;
			} else {
				return returnval;
			}
		}
	}

	/**
	 * Returns the value for a given key in the hashtable
	 * <p>
	 * 
	 * @return the object in the hashtable with key Name
	 */
	public Object getVal(Object rown, int coln, boolean quiet) {
		Object returnval = null;
		Object rowdata[] = null;
		data = this.getData();
		rowdata = (Object[]) data.get(rown);
		if (rowdata != null) {
			if (coln < rowdata.length)
				returnval = rowdata[coln];
		}
		if (!quiet) {
			if (returnval != null) {
				return returnval;
			} else {
				return "getVal did not return any data";
			}
		} else {
			if (returnval == null) {
				return null;
			} else {
				return returnval;
			}
		}
	}

	/**
	 * Returns the value for a given key in the hashtable if the hashtable has
	 * more than one dataset
	 * <p>
	 * 
	 * @return the object in the hashtable with key Name
	 */
	public Object getVal(int rowz, String colz, boolean quiet) {

		Object returnval = null;
		Object rowdata[] = null;

		// Bounds the position by the map size before the ordered lookup.
		if (rowz < getData().size()) {
			rowdata = getDataRow(rowz);
			if (rowdata != null) {
				int i = getColNumByName(colz);
				// Zero-based column, as in the other overloads.
				if (i >= 0) {
					returnval = rowdata[i];
				}
			}
		}
		if (!quiet) {
			if (returnval != null) {
				return returnval;
			} else {
				return "getVal did not return any data";
			}
		} else {
			if (returnval == null) {
				return null;
			} else {
				return returnval;
			}
		}
	}

	/**
	 * Returns the primary key column name for this DataObject (if it has one),
	 * and null otherwise
	 * <p>
	 * 
	 * @return returns the column name of the primary key column for this digest
	 */
	public String getKeyColName() {
		return keycolname;
	}

	/**
	 * setKeyCol
	 */
	public void setKeyCol(colinfo ci) {
		this.keyCol = ci;
		keyCol.setIsKey(true);
	}
	
	/**
	 * the foreign key that ties this to the parent object
	 */
  	public void setParentForeignKey(String parentKeyColName) {
  		this.parentForeignKey = parentKeyColName;
  	}

 
	/**
	 * get the id of the parent 
	 */
	public int getParentId() {
		// Throws NullPointerException when no parent is set.
		return this.parent.getId();
	}
	/**
	 * adds the parent RO to this 
	 */
	public void setParent(RelationalObject obj){
		this.parent = (DataObject)obj;
	}
	
	/**
	 * get the parent if it exists;  null otherwise
	 */
	public RelationalObject getParentObject() {
		return		this.parent;
	}
	

	/**
	 * setKeyCol
	 */
	public void setKeyCol(String colz) {
		this.keycolname = colz;
	}

	/**
	 * returns generic of colinfo to be tied to DataObject
	 */
	public colinfo getKeyCol() {
		if (keyCol == null) {
			return this.getColinfoByName(this.keycolname);
		} else {
			return keyCol;
		}

	}

	/**
	 * returns generic of colinfo to be tied to DataObject used when calling
	 * lookupDO()
	 */
	public String getDOLookupField() {
		return this.DOLookupField;
	}

	/**
	 * set the field to use for lookup purposes
	 */
	public void setDOLookupField(String f) {
		this.DOLookupField = f;
		// Setting a lookup field marks this object as returning multiple rows.
		this.ismultikey = true;
	}

	/**
	 * returns flag - if lookupDO will return multiple rows
	 */
	public boolean getIsMultiKey() {
		return this.ismultikey;
	}

	/**
	 * initializes this DataObject; does nothing by default
	 */
	public void init() {

  	}

	/**
	 * returns a simpleDataObject of the data at the rowz position of this
	 * multi-row DO; returns null here
	 */
	public SimpleDataObject getDataObject(int rowz) {
		return null;
	}

	/**
	 * puts back the rows kept by beginTrans, marked changed so that the factory writes them
	 */
	public boolean rollBack() {
		data = data_back;
		changedrows = new Hashtable(data);
		return true;
	}

	/**
	 * Used so we can recover from failed or aborted transactions
	 */
	public boolean beginTrans() {
		this.data_back = new Hashtable();
		// a copy of each row, so later writes do not reach the backup
		for (Object k : data.keySet())
			data_back.put(k, ((Object[]) data.get(k)).clone());
		return true;
	}

	/**
	 * adds an order by item
	 *
	 */
	public void addOrderByItem(int i, Object o) {
		orderby.put(new java.lang.Integer(i), o);
	}

	/**
	 * return the order by hash
	 *
	 */
	public Hashtable getOrderByHash() {
		return orderby;
	}

	/**
	 * gets the array of colinfo elements This allows the columns to be accessed
	 * by a number
	 *
	 */
	public colinfo[] getColinfo() {
		return cols;
	}

	/**
	 * sets the array of colinfo elements
	 *
	 */
	public void setColinfo(colinfo[] c) {
		cols = c;
	}

	/**
	 * returns the first data row.
	 *
	 */
	public Object[] getDataArray() {
		return getDataRow(0);
	}

	/**
	 * sets the Dataobject as changed
	 *
	 */
	public void setDataRowChanged(int i) {
		Integer dorder = new Integer(i);
		if (getDataRow(i) != null)
			changedrows.put(dorder, getDataRow(i));

	}

	/**
	 * sets the Dataobject as changed Set the status as changed if the text
	 * editor detects a change
	 *
	 */
	public void setDataRowChanged(Object o) {
		keyCol = this.getKeyCol();
		if (keyCol == null)
			return;
		int val = keyCol.getColNum();
		java.lang.Object[] rowd;

		// a copy, as a row found under the newrow marker is moved to its real key in data
		java.util.Iterator i = new java.util.Vector(data.values()).iterator();

		// The newrow marker is dropped first and only re-added for rows whose key is still null.
		changedrows.remove(newrow);
		while (i.hasNext()) {
			rowd = (java.lang.Object[]) i.next();
			if (DEBUG)
				Logger.logInfo("FROM XDO: SETTING CHANGED ROW " + String.valueOf(rowd[val]) + " " + keyCol.getColumnName());
			// Compared by reference, not equals, so only the very same key object, or null,
			// matches.
			if (rowd[val] == (o)) {
				// this row has no key yet, so it is tracked as the new row
				if (o == null) {
					// A row with a null key is tracked under newrow until its key is assigned.
					changedrows.put(this.newrow, rowd);
					continue;

				} else {
					if (changedrows.get(newrow) != null)
						changedrows.remove(newrow);
					changedrows.put(rowd[val], rowd); //  change key in changedrows hash
					// When the new row was stored under newrow, it moves to its real key so it is
					// not held twice.
					if (data.get(newrow) != null) {
						data.put(rowd[val], rowd);
						data.remove(newrow);
					}
				}
			}

		}
	}

	/**
	 * gets the Changed objects
	 */
	public Object[] getChangedRows() {
		Object[] temp = null;

		// Changed-row keys are returned, not the rows themselves; never null, empty when nothing
		// changed.
		if (changedrows.size() > 0) {
			temp = new Object[changedrows.size()];
			Enumeration enum2 = changedrows.keys();
			int i = 0;
			while (enum2.hasMoreElements()) {
				temp[i++] = enum2.nextElement();
			}
		}
		if (temp == null)
			temp = new Object[0];
		return temp;
	}

	/**
	 * removes a row from the changedrows hashtable by key
	 */
	public void removeChangedRow(Object key) {
		changedrows.remove(key);
	}

	/**
	 * removes all rows from the changedrows hashtable
	 */
	public void removeChangedRows() {
		changedrows.clear();
	}

	/**
	 * sets the metadata as a hashtable
	 *
	 */
	public void setMetaDataHashtable(Hashtable h) {
	}

	/**
	 * returns the metadata as a hashtable
	 *
	 */
	public Hashtable getMetaDataHashtable() {
		return null;
	}

	/**
	 * sets the child data
	 *
	 */
	public void setData(Map value) {
		data = value;
	}

	/**
	 * returns the child data
	 *
	 */
	public Map getData() {
		return data;
	}

	/**
	 * Returns true if this DO has at least one child object.
	 * <p>
	 *
	 * @return true or false
	 */
	public boolean getHasChildren() {
		// Computed from the child list, not the hasChildren field that setHasChildren writes.
		if (this.childobjs.size() >= 1) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Returns the value of the sql query used to originally build this recordset.
	 * @return the sql query
	 */
	public String getSQL() {
		return SQL;

	}

	/**
	 * Sets the "child status" of this data object.
	 *
	 * @param val
	 *            true if this data object has children
	 */

	public void setHasChildren(boolean val) {
		hasChildren = val;

	}

	/**
	 * sets the SQL value for this dataobject
	 *
	 */
	public void setSQL(String recordsetSQL) {
		SQL = recordsetSQL;
	}

	/**
	 * Returns the value for a given key in the hashtable if the hashtable has
	 * only one dataset
	 * <p>
	 *
	 * @return the object in the hashtable with key
	 */

	public Object getVal(String value) { // assumes 1 row of data in this DO
		// Reads row position 0 through the ordering table.
		return getVal(0, value);

	}

	public String getVal(Object k) { // assumes 1 row of data in this DO
		String kz = (String) k;
		// A null result becomes the text "null" through String.valueOf.
		return String.valueOf(getVal(0, kz));

	}

	/**
	 * get the val from this dataobject's hash of data
	 */
	public Object getVal(Object rown, String coln) {

		Object rowdata[] = null;

		rowdata = (Object[]) data.get(rown);
		if (rowdata == null) {
			return "";
		}

		int i = getColNumByName(coln);
		// An unknown column gives null, a missing row or a null cell gives "".
		if (i < 0)
			return null;
		if (rowdata[i] == null) {
			return "";
		}
		return rowdata[i];

	}

	public String getVal(Object rown, int coln) {

		Object rowdata[] = null;

		rowdata = (Object[]) data.get(rown);
		if (rowdata == null) {
			return "No Data Found for key: " + String.valueOf(rown);
		}
		// Column numbers from 0 to length - 1 are accepted.
		if (coln >= rowdata.length) {
			return "Field Not Found: " + String.valueOf(coln);
		}
		if (rowdata[coln] == null) {
			return "";
		}
		// The cell is cast to String, so any non-string value throws ClassCastException.
		return (String) rowdata[coln];
	}

	public Object getVal(int rowz, String colz) {

		if (getData() == null) {
			setData(new Hashtable());
		}
		// A row number equal to the row count passes this check; getDataRow then finds no entry
		// and the method returns the empty string.
		if (rowz > getData().size()) {
			Logger.logInfo("ExtenDataObject.getVal(int, String) Row Number (" + String.valueOf(rowz) + ") "
					+ "is Larger Than Total Rows (" + String.valueOf(getData().size()) + ") in getVal for " + colz + ".");
			return null;
		}

		Object rowdata[] = null;

		rowdata = this.getDataRow(rowz);
		if (rowdata == null) {
			return "";
		}
		int i = getColNumByName(colz);
		// Zero is a valid column here, as in the other getVal overloads.
		if (i < 0) {
			if (DEBUG)
				Logger.logWarn("ExtenDataObject.getVal(int, String): Key of lookup row not found: " + colz);
			return null;
		}
		if (rowdata[i] == null) {
			if (DEBUG)
				Logger.logWarn("ExtenDataObject.getVal(int, String): No Data Found in " + "getVal for " + colz + ".");
			return null;
		}
		// Byte array values are returned as a String decoded with the platform charset.
		if (rowdata[i] instanceof byte[]) {
			return new String((byte[]) rowdata[i]);
		}
		return rowdata[i];
	}

	/**
	 * add another column to the dataobject
	 *
	 * widens the existing data rows to hold the additional column
	 */
	public void addCol(String ColName) {
		Object[] rowdatab;
		// make a new colinfo array one longer and copy in the old order
		colinfo[] temp_cols = new colinfo[this.cols.length + 1];
		System.arraycopy(cols, 0, temp_cols, 0, cols.length);
		temp_cols[temp_cols.length - 1] = new colinfo(ColName, temp_cols.length - 1);

		this.cols = temp_cols;
		// widen each existing row to hold the new column
		java.util.Iterator ir = data.values().iterator();
		// Value and key iterators walk the same map in step; replacing a value under an existing
		// key keeps both iterators valid.
		Iterator ik = data.keySet().iterator();

		Object thiskey = null;
		while (ir.hasNext()) {
			rowdatab = (Object[]) ir.next();
			Object temp[] = new Object[temp_cols.length];
			// Old cells are copied to the front, leaving the new trailing cell null in every row.
			System.arraycopy(rowdatab, 0, temp, 0, rowdatab.length);

			rowdatab = temp;
			thiskey = ik.next();
			data.put(thiskey, rowdatab);
		}

		return;
	}

	/**
	 * set the value of a given key in a given record with a given value
	 * <p>
	 *
	 */
	public void setVal(String fName, Object val) {
		setVal(0, fName, val);
	}

	public void setVal(int row, String colName, Object val) {

		Object rowdata[] = this.getDataRow(row);

		if (rowdata == null) {// no data for that row, so need to add it

			// A missing row is created at the current column width and appended to orderby, so
			// position lookups through getDataRow reach it.
			rowdata = new Object[this.getColinfo().length];
			Integer rownum = new Integer(row);
			data.put(rownum, rowdata);
			orderby.put(new Integer(orderby.size()), rownum);
		}
		// currRow is null for a row created just above, and for an object without a key column.
		Object currRow = getKeyCol() == null ? null : rowdata[getKeyCol().getColNum()];
		int col = 0;
		boolean badData = false;
		boolean isKey = false;
		// first check if this column exists in this dataobject
		col = getColNumByName(colName);
		if (col < 0) {
			// it doesn't, so add it
			addCol(colName);// now that we've added the column
			// Recursion ends because addCol makes the column findable; after it the retry takes
			// the else branch, so a new column is added at most once per call.
			setVal(row, colName, val);// try this again!
		} else {
			// row exists and column exists, so set val
			if (this.getColinfoByName(colName).isKey())
				isKey = true;
			// just set val if it exists
			if (rowdata[col] != null) {
				// Only a key column rejects a value whose class differs from the stored one; other
				// columns take any type.
				if (val != null && rowdata[col].getClass() != val.getClass()) {
					if (isKey)
						badData = true;
				}
				if (col >= 0 && !badData) {
					rowdata[col] = val;
					if (isKey) {
						// Re-keys the row under its new key value so later lookups by key, and by
						// position, find it.
						data.remove(currRow);
						data.put(val, rowdata);
						orderby.put(new Integer(row), val);
						this.setDataRowChanged(val);
					} else
						this.setDataRowChanged(currRow);
				} else {
					Logger.logInfo("SetVal FAILED for " + colName + ":" + String.valueOf(val));
					if (badData)
						Logger.logInfo("You must update the keyColumn with the same datatype as in the data source.");
				}
			} else {
				// empty value : if a new row, the currRow will be null
				// so use the row position as the hashkey to the marker
				if (!badData) {
					//row exists, just null value, set it
					rowdata[col] = val;
				}
				if (currRow != null) {
					this.setDataRowChanged(currRow);
				} else {
					// With no key value yet, the row position is passed as the change marker
					// instead of a key.
					this.setDataRowChanged(row);
				}
			}
		}
	}

	/**
	 * set the value of a given key in a given record with a given value
	 *
	 * Key can either be an int or a String
	 */
	public void setVal(Object row, Object colName, Object val) {

		java.lang.Object[] rowData;
		rowData = (java.lang.Object[]) data.get(row);
		// Writes at getColNumByName directly; an unknown column gives -1 and throws, and a missing
		// row throws NullPointerException.
		rowData[this.getColNumByName((String) colName)] = val;
		this.setDataRowChanged(row);
	}

	public colinfo getColinfoByName(String name) {
		colinfo[] a = this.getColinfo();
		colinfo colinf = null;

		String ColName = "";

		if (a != null) {
			int i;
			for (i = 0; i < a.length; i++) {
				colinf = a[i];
				ColName = colinf.toString();
				if (ColName.equalsIgnoreCase(name)) {
					break;
				}
			}
			// Matching ignores case; a null array returns null, and an empty array returns null
			// because no name equals the empty start value.
			if (!ColName.equalsIgnoreCase(name)) {
				return null;
			} else {
				return colinf;
			}
		} else {
			return colinf;
		}
	}

	/**
	 * getColByName
	 *
	 */
	public int getColNumByName(String name) {
		int returnval = -1;

		colinfo[] a = this.getColinfo();
		colinfo colinf = null;

		String ColName = "";

		for (int k = 0; k < a.length; k++) {
			colinf = a[k];
			ColName = colinf.toString();
			// The returned number is the column's own colNum, not the array position; callers here
			// index rows with it directly.
			returnval = colinf.getColNum();
			if (ColName.equalsIgnoreCase(name)) {
				break;
			}
		}

		// After the loop ColName holds the last column checked, so a miss, or an empty column
		// array, returns -1.
		if (!ColName.equalsIgnoreCase(name)) {
			return -1;
		} else {
			return returnval;
		}
	}

	/**
	 * this allows for the key order (which is hashed) Get all the rows for the
	 * hasthable as a nested object array
	 */
	public Object[] getDataRow(int position) {
		Object[] rowData = null;
		// An empty table always yields null, whatever the position.
		if (data.size() > 0) {
			// use the order also
			java.lang.Integer datarow = new java.lang.Integer(position);
			// Positions map to data keys through orderby; without an entry, row key "1" is tried,
			// so a table keyed otherwise returns null here.
			java.lang.Object hashkey = orderby.get(datarow);
			if (hashkey == null)
				hashkey = "1";// fall back to the default row key
			rowData = (Object[]) data.get(hashkey);
		}
		return rowData;
	}

	/**
	 * add child objects
	 *
	 * setFactory
	 *
	 */
	public void addChildObject(RelationalObject obj) {
		// Children share this object's factory and point back here for foreign key values.
		this.childobjs.add(obj);
		if (obj instanceof ExtenDataObject) {
			ExtenDataObject dobj = (ExtenDataObject)obj;
			// propagate the factory to all children
			dobj.setFactory(this.getFactory());
			// set the parent for foreign key values
			dobj.setParent(this);
		}
	}

	/**
	 * get the children objects.
	 *
	 */
	public List getChildObjects() {
		return this.childobjs;
	}

	/**
	 * Returns the "multiple" status of this DO
	 * <p>
	 *
	 * @return true or false
	 */
	public boolean getIsMultiple() {
		// True only with more than one row in the data map.
		if (this.data.size() > 1) {
			return true;
		}
		return false;
	}

	/**
	 * Returns the id of this data object.
	 * <p>
	 *
	 * @return the id
	 */

	public int getId() {
		return id;
	}

	public void setId(int idx) {
		id = idx;
	}

	/**
	 * remove all data from this dataobject
	 */
	public void removeAll() {
		// Both the rows and the ordering are cleared so position lookups do not point at removed
		// keys.
		data.clear();
		orderby.clear();
	}

	/**
	 * remove a row from this dataobject
	 */
	public void removeByKey(Object key) {
		data.remove(key);
		int count = 0;
		java.util.Hashtable h = new java.util.Hashtable();
		// Rebuilds orderby with only positions not pointing at the removed key, numbered from 0
		// without a gap.
		for (int z = 0; z < orderby.size(); z++) {
			java.lang.Integer inte = new Integer(z);
			if (!key.equals(orderby.get(inte))) {
				h.put(new Integer(count), orderby.get(inte));
				count++;
			}
		}
		orderby = h;
	}

}
