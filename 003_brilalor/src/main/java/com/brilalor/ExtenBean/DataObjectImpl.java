package com.brilalor.ExtenBean;

import com.brilalor.toolkit.Logger;
import com.brilalor.toolkit.ResourceLoader;
import com.brilalor.toolkit.StringTool;

import java.io.PrintStream;
import java.io.Serializable;
import java.sql.SQLException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

public abstract class DataObjectImpl implements DataObject, RelationalObject, Serializable, Runnable {
	
	static final long serialVersionUID = 3029793544272598877L;
	protected boolean DEBUG = false;
	protected String DOLookupField;
	protected boolean ismultikey = false;
	protected colinfo cols[];
	protected colinfo keyCol = null;
	protected Vector childobjs = new Vector();
	protected Map data = new HashMap();
	protected Hashtable changedrows = new Hashtable();
	protected String SQL = "";
	protected List sqlParams = null; // values the factory binds, in order, to the ?'s of SQL
	protected Hashtable orderby = new Hashtable();
	protected Map data_back = new Hashtable();
	protected String keycolname;
	protected StringTool strool = new StringTool();
	/**
	 * Not serialized; a deserialized object needs setFactory before load or store.
	 */
	protected transient PersistenceEngine factory = null;
	protected int level = -1;
	public Vector dataObjectActionListeners = new Vector();

	private boolean cascadeUpdates = false;
	protected boolean isnew = true;
	protected String parentForeignKey = "none";
	public DataObject doparent = null;
	/**
	 * Placeholder key for a row whose key value is still null.
	 */
	Integer newrow = new Integer(-1);
	protected String tablename = null;
	boolean updateable = true; // default to true
	public transient ResourceLoader props = null;

	/**
	 * Returns String rep of a particular column within the first row
	 * @param colname
	 * @return
	 */
	public String getStringVal(String colname){
		return getStringVal(0, colname);
	}

	public boolean isNew() {
		return false;
	}
	
	public List getColNames() {
		return null;
	}

	/**
	 * Run XDO in a Thread
	 */
	public void run() {
		// Load failures are logged and not rethrown to the thread's caller.
		try {
			load();
		} catch (Exception e) {
			Logger.logErr("Error Loading DataObject in Thread.", e);
		}
	}

	public String toString() {
		return keycolname + ":" + getVal(keycolname);
	}

	public int getNumRows() {
		// returns the number of ROWS retrieved from the db
		Map h = getData();
		return h.size();
	}

	public int getChangedRowCount() {
		// return the number of rows changed since the last load
		return changedrows.size();
	}

	public void setDEBUG(boolean b) {
		DEBUG = b;
	}

	/**
	 * 
	 * @param listener
	 */
	public void addDataObjectActionListener(DataObjectActionListener listener) {
		// Always true here, since this class implements RelationalObject; the listener is added to
		// every descendant, and a duplicate is skipped only on this object.
		if (this instanceof RelationalObject) {
			Vector al = getAllChildrenInHeirarchy();
			for (int i = 0; i < al.size(); i++) {
				DataObject dobean = (DataObject) al.get(i);
				dobean.addDataObjectActionListener(listener);
			}
		}
		if (!dataObjectActionListeners.contains(listener))
			dataObjectActionListeners.add(listener);
	}

	public void removeDataObjectActionListener(DataObjectActionListener listener) {
		dataObjectActionListeners.remove(listener);
	}

	public void removeDataObjectActionListeners() {
		dataObjectActionListeners.clear();
	}

	public void fireDataObjectActionEvent(DataObject myObj) {
		if (myObj.getParentObject() != null) {
			// The recursive call runs on this object with the parent as argument, so this object's
			// listeners are notified once per ancestor and once more, always with this as the
			// source.
			fireDataObjectActionEvent((DataObject) myObj.getParentObject());
		}
		for (int i = 0; i < dataObjectActionListeners.size(); i++) {
			DataObjectActionListener listener = (DataObjectActionListener) dataObjectActionListeners.get(i);
			if (listener != null)
				listener.dataChanged(this);
		}
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public int getLevel() {
		return level;
	}

	public boolean hasChildren() {
		if (childobjs.size() > 0) {
			return true;
		} else {
			return false;
		}
	}

	public void setFactory(PersistenceEngine factory) {
		// Once set, the factory is never replaced; a second call does nothing, not even for the
		// children.
		if (this.factory != null)
			return;
		List children = getChildObjects();
		if (children != null && children.size() > 0) {
			for (DataObject child : (List<DataObject>)getChildObjects())
				child.setFactory(factory);
		}
		this.factory = factory;
	}

	public PersistenceEngine getFactory() {
		return factory;
	}

	protected synchronized void runInBackgroundThread(Runnable runnable) {
		new Thread(runnable).start();
	}

	/**
	 * Loads the DataObject from the DataStore. Child DataObjects that have SQL set are loaded as well.
	 * 
	 * @exception java.sql.SQLException
	 */
	public void load() throws SQLException {
		if (factory != null) {
			factory.initDataObject(this);
			setIsNew(false);
			Enumeration e = childobjs.elements();
			while (e.hasMoreElements()) {
				DataObject x = (DataObject) e.nextElement();
				x.setFactory(factory);
				// Children with empty SQL keep their data; only those with SQL are reloaded.
				if (!x.getSQL().equalsIgnoreCase(""))
					x.load();
			}
		} else {
			String statement = "You must set the factory on this DataObject (" + this + ") before loading its data.";
			Logger.logWarn(statement);
			throw new SQLException(statement);
		}
	}

	/**
	 * Removes the data from the DataObject, leaving the DataObject itself (useful for clearing data but leaving the tree)
	 * 
	 * @exception java.sql.SQLException
	 */
	public void passivate() throws SQLException {
		setData(new Hashtable());
		// Notify registered RelationalObject of the change
		fireDataObjectActionEvent(this);
	}

	/**
	 * Removes the DataObject from the DataStore. Also passivates the object.
	 */
	public void remove() throws SQLException {
		// Children are removed before this object, then passivate fires one event and the line
		// below fires another.
		for (DataObject child : (List<DataObject>)getChildObjects()) 
			child.remove();
		factory.removeDataObject(this);
		passivate();
		// Notify registered RelationalObject of the change
		fireDataObjectActionEvent(this);
	}

	/**
	 * Turns on cascading of store() to the child objects
	 * 
	 * @param cascadeUpdates
	 */
	public void setCascadeUpdates(boolean cascadeUpdates) {
		this.cascadeUpdates = cascadeUpdates;
	}

	public boolean getCascadeUpdates() {
		return cascadeUpdates;
	}

	/**
	 * Persists the DataObject data.
	 */
	public void store() throws SQLException {
		if (factory == null) {
			Logger.logInfo("You must set the factory for this DataObject (" + this + ") before before persisting it.");
		} else {
			if (isnew) {
				if (DEBUG)
					Logger.logInfo("Storing New DataObject: " + this);
				// The row is created before the parent's key is copied in, and stored only after
				// the foreign key column is set; with the default "none" column the copy is
				// skipped as a non-existent column.
				factory.createNewDataObject(this);
				if (this.getParentObject() != null) {
					String pkey = doparent.getKeyColName();
					Object pval = doparent.getVal(0, pkey);
					this.setVal(0, parentForeignKey, pval);
				}
				factory.storeDataObject(this);
			} else {
				factory.updateDataObject(this);
			}
			// Cascade the updates to all children
			if (getCascadeUpdates()) {
				Enumeration e = childobjs.elements();
				while (e.hasMoreElements()) {
					// With cascading on, every child must be an ExtenDataObject or the cast fails.
					ExtenDataObject x = (ExtenDataObject) e.nextElement();
					x.store();
				}
			}
		}
		// If this object is a child, copy the parent's listeners onto it
		DataObject parObj = (DataObject) this.getParentObject();
		if (parObj != null) {
			List al = parObj.getDataObjectActionListeners();
			// Add any DO action listeners to this DO
			for (int i = 0; i < al.size(); i++) {
				DataObjectActionListener l = (DataObjectActionListener) al.get(i);
				if (!this.getDataObjectActionListeners().contains(l))
					this.addDataObjectActionListener(l);
			}
		}
		// Notify registered RelationalObject of the change
		fireDataObjectActionEvent(this);
	}

	/*
	 * keep track if the object is new or being restored
	 */
	public boolean getIsNew() {
		return isnew;
	}

	public void setIsNew(boolean b) {
		isnew = b;
	}

	/**
	 * Primarily a debug method to dump the object's nodename/nodevalue pairs - 'short-cut' for calling
	 * dumpNameVals(System.out)
	 * 
	 * @see #dumpNameVals(PrintStream)
	 */
	public void dumpNameVals() {
		dumpNameVals(System.out);
	}

	/**
	 * Primarily a debug method to dump the object's nodename/nodevalue pairs
	 * 
	 */
	public void dumpNameVals(PrintStream out) {
		int i;
		colinfo colis[] = getColinfo();
		for (i = 0; i < getNumRows(); i++) {
			out.println("Row Number: " + i);
			for (int k = 0; k < colis.length; k++) {
				out.println("Node Name: " + tablename + " Column Name: " + colis[k].toString() + " Value: " + this.getStringVal(i, colis[k].toString()));
			}
		}
		// loop through the children & dump their values as well
		Enumeration e = childobjs.elements();
		i = 0;
		while (e.hasMoreElements()) {
			out.println("Child: " + i++);
			((DataObjectImpl) e.nextElement()).dumpNameVals();
		}
	}

	/*
	 * params: row number and Col Name
	 */
	public String getStringVal(int l, String nm) {
		return String.valueOf(getVal(l, nm));

	}

	public String getKeyColName() {
		return keycolname;
	}

	public void setKeyCol(colinfo c) {
		// keyCol is set before the name-based setter runs, so that setter skips its column search
		// and does not call back here.
		keyCol = c;
		setKeyCol(c.toString());
		setDOLookupField(c.toString());
		c.setIsKey(true);
	}

	public void setParentForeignKey(String s) {
		parentForeignKey = s;
	}

	public String getParentForeignKey() {
		return parentForeignKey;
	}

	public int getParentId() {
		return doparent.getId();
	}

	public void setParent(RelationalObject p) {
		doparent = (DataObject) p;
	}

	public RelationalObject getParentObject() {
		return doparent;
	}

	public void setKeyCol(String keyCol) {
		keycolname = keyCol;
		// The search runs only while no key column is set and matches the name case-sensitively.
		if (cols != null && this.keyCol == null) {// if key column not already set
			for (int i = 0; i < cols.length; i++) {
				if (cols[i].toString().equals(keycolname)) {
					setKeyCol(cols[i]);
				}
			}
		}
	}

	public colinfo getKeyCol() {
		// The name-based lookup is not stored, so it repeats on every call until a key column is
		// set.
		if (keyCol == null && keycolname != null) {
			return getColinfoByName(keycolname);
		} else {
			return keyCol;
		}
	}

	public boolean getIsMultiKey() {
		return ismultikey;
	}

	// puts back the rows kept by beginTrans, marked changed so that the factory writes them
	public boolean rollBack() {
		data = data_back;
		changedrows = new Hashtable(data);
		return true;
	}

	public boolean beginTrans() {
		data_back = new Hashtable();
		// a copy of each row, so later changes to data do not reach the backup
		for (Object k : data.keySet())
			data_back.put(k, ((Object[]) data.get(k)).clone());
		return true;
	}

	public void addOrderByItem(int i, Object val) {
		orderby.put(new Integer(i), val); // row index as key, row key as value
	}

	public Hashtable getOrderByHash() {
		return orderby;
	}

	public colinfo[] getColinfo() {
		return cols;

	}

	public void setColinfo(colinfo c[]) {
		cols = c;
	}

	/**
	 * Returns a Vector of column names
	 * 
	 * @return Vector of column names
	 */
	public Vector getColnames() {
		colinfo[] cinfos = this.getColinfo();
		Vector retval = new Vector(cinfos.length);
		for (int i = 0; i < cinfos.length; i++)
			retval.add(cinfos[i].toString());
		return retval;
	}

	public Object[] getDataArray() {
		return getDataRow(0);
	}

	public void setDataRowChanged(int rowOrKey) {
		// Need to track objects that have been changed.
		// this is the implementation for 'rowOrKey' = row
		Integer k = new Integer(rowOrKey);
		changedrows.put(k, data.get(k));
	}

	public void setDataRowChanged(Object keyVal) {

		// This is the implementation for the key+value.
		// This method assumes the we know what is the value
		// of the key.

		Iterator iter = null;
		Object oa[] = null;
		keyCol = getKeyCol();
		if (keyCol == null) {
			return;
		}
		int kn = keyCol.getColNum();

		// a copy, as a row found under the placeholder key is moved to its real key in data
		iter = new Vector(data.values()).iterator();
		// Any row parked under the placeholder key is dropped first, then re-added only if a row
		// with a null key is still found.
		changedrows.remove(newrow);

		while (iter.hasNext()) {
			oa = (Object[]) iter.next();
			if (DEBUG)
				Logger.logInfo("FROM XDO: SETTING CHANGED ROW " + oa[kn] + " " + keyCol.getColumnName());
			// Keys are compared by identity, so the value passed must be the same object held in
			// the row.
			if (oa[kn] == keyVal) {
				if (keyVal == null) {
					// new row
					changedrows.put(newrow, oa);
				} else {
					if (changedrows.get(newrow) != null) {
						changedrows.remove(newrow);
					}
					changedrows.put(oa[kn], oa);
					// a new row stored under the placeholder key is moved to its real key
					if (data.get(newrow) != null) {
						data.put(oa[kn], oa);
						data.remove(newrow);
					}
				}
			}
		}
	}

	/**
	 * Returns the changed-row keys, not the rows; an empty array when there are none.
	 */
	public Object[] getChangedRows() {
		Object oa[] = null;
		if (changedrows.size() > 0) {
			oa = new Object[changedrows.size()];
			Enumeration e = changedrows.keys();
			int i = 0;
			while (e.hasMoreElements()) {
				oa[i++] = e.nextElement();
			}
		}
		if (oa == null) {
			oa = new Object[0];
		}
		return oa;
	}

	public void removeChangedRow(Object key) {
		changedrows.remove(key);
	}

	public void removeChangedRows() {
		changedrows.clear();
	}

	// Parses the table name from the SQL statement if it has not been set
	public String getTableName() {
		if (tablename == null) {
			SQL = getSQL();
			if (SQL.equalsIgnoreCase("")) {
				Logger.logInfo("Error in DataObject: Cannot parse table names without SQL statement.  setSQL on object first.");
				return null;
			}
			String sqlCpy = SQL.toUpperCase();
			// Index math uses the upper-cased copy; it has the same length as SQL, so the indices
			// also fit SQL.
			int strt = 0, fidx = sqlCpy.indexOf("FROM");
			if (fidx < 0)
				return "Error in DataObject: No from clause in SQL.";
			// Skips the four letters of FROM and one space, e.g. "SELECT * FROM ITEMS WHERE ID=1"
			// starts at "ITEMS".
			strt = fidx += 5;

			int endpos = sqlCpy.indexOf(",", strt);
			int widx = sqlCpy.indexOf("WHERE");
			// A WHERE placed before the first comma ends the name there; when WHERE is absent its
			// -1 replaces the comma position, so the end falls back to the next space.
			if (widx < endpos)
				endpos = widx;

			if (endpos < 0) {
				endpos = SQL.indexOf(" ", strt);
			}
			if (endpos < 0)
				return SQL.substring(strt);// no space, go to end of string
			tablename = SQL.substring(strt, endpos);
		}

		return tablename;
	}

	public void setTableName(String tnm) {
		tablename = tnm;
	}

	public void setIsUpdateable(boolean b) {
		updateable = b;
	}

	public boolean getIsUpdateable() {
		return updateable;
	}

	public void setData(Map source) {
		data = source;
		// Notify registered RelationalObject of the change
		fireDataObjectActionEvent(this);
	}

	public void initFromDataObject(DataObject source) {
		setDataFromDO(0, source, this);
		// Picks up a shared ResourceLoader only when one was put into the system properties under
		// this name.
		if (System.getProperties().get(DataObjectImpl.EXTENBEAN_LOADER_NAME) != null)
			props = (ResourceLoader) System.getProperties().get(DataObjectImpl.EXTENBEAN_LOADER_NAME);
	}

	// set the data from the passed data object
	protected void setDataFromDO(int rowNum, DataObject xsource, DataObject xtarget)
	{
		xtarget.setColinfo(xsource.getColinfo());
		Object[] rowo = xsource.getDataRow(rowNum);
		if (rowo == null)
			return;
		Hashtable newdata = new Hashtable();
		// The target gets one row keyed by the source row's key value, at order position 0; the
		// array is copied so the target does not share it, though the values themselves are
		// shared.
		Object keyID = rowo[xsource.getKeyCol().getColNum()];
		// No references
		Object newrowo[] = new Object[rowo.length];
		for (int i = 0; i < newrowo.length; i++) {
			newrowo[i] = rowo[i];
		}
		newdata.put(keyID, newrowo);
		xtarget.setFactory(xsource.getFactory());
		xtarget.setTableName(xsource.getTableName());
		xtarget.setData(newdata);
		xtarget.getOrderByHash().put(new Integer(0), keyID);
		xtarget.setKeyCol(xsource.getKeyCol());
		xtarget.setSQL(xsource.getSQL());
		xtarget.setDOLookupField(xsource.getDOLookupField());
	}

	public Map getData() {
		return data;
	}

	public String getSQL() {
		return SQL;
	}

	public void setSQL(String sql) {
		SQL = sql;
	}

	public List getSQLParams() {
		return sqlParams;
	}

	public void setSQLParams(List params) {
		sqlParams = params;
	}

	public Object getVal(int rowNum, String nm) {
		return getVal(new Integer(rowNum), nm);
	}

	public Object getVal(String nm) {
		return getVal(0, nm);
	}

	// rowKey is looked up in the order-by map to find the data key of the row
	public Object getVal(Object rowKey, String nm) {
		Object retVal = null;
		// The given key is first looked up in the order map, which turns a row position into the
		// key the row is stored under in data; a position with no order entry gives null.
		if (null != (rowKey = orderby.get(rowKey))) {
			Object valSet[] = (Object[]) data.get(rowKey);
			if (valSet == null) {
				return null;
			}
			int pos = getColNumByName(nm);
			if (pos < 0) {
				return null;
			}
			if (valSet[pos] == null) {
				return null;
			}
			retVal = valSet[pos];
		}
		return retVal;
	}

	public void setVal(String nm, Object val) {
		setVal(0, nm, val);
	}

	public void setVal(int recordNum, String nm, Object val) {
		int pos;
		Object valSet[];
		// A missing row is stored in data under Integer(recordNum) and appended at the next order
		// position, e.g. with three order entries, setVal(5, ...) adds data key 5 and order entry
		// 3 -> 5.
		if ((valSet = getDataRow(recordNum)) == null) { // We are going to create a row!
			if (cols == null) {
				return;
			}
			valSet = new Object[getColinfo().length];
			Integer k = new Integer(recordNum);
			data.put(k, valSet);
			orderby.put(new Integer(orderby.size()), k);
		}
		colinfo oKey = getKeyCol();
		int nOldKeyIndex = 0;
		if (oKey != null) {
			nOldKeyIndex = oKey.getColNum();
		}
		Object oOldKey = valSet[nOldKeyIndex];
		pos = getColNumByName(nm);
		boolean isKey = false;
		boolean mismatchKey = false;
		if (pos < 0) {
			if (DEBUG)
				Logger.logInfo("Unable to set value for non-existent column " + nm + "in: " + this);

		} else {
			isKey = getColinfoByName(nm).isKey();
			if (valSet[pos] != null) {
				if (val == null) {
					// DELETE
					valSet[pos] = val;
					// Clearing the key column re-stores the row under its row number and marks it
					// changed by that number.
					if (isKey) {
						data.remove(oOldKey);
						data.put(new Integer(recordNum), valSet);
						orderby.put(new Integer(recordNum), new Integer(recordNum));
						setDataRowChanged(recordNum);
					} else {
						setDataRowChanged(oOldKey);
					}
					return;
				}
				// A non-null value of another class than the stored one is refused for the key
				// column only; other columns accept any type.
				if (valSet[pos].getClass() != val.getClass()) {
					if (isKey) {
						// a key of another type than in the data source is refused
						mismatchKey = true;
					}
				}
				if (pos < 0 || mismatchKey) {
					Logger.logWarn("DataObjectImpl.setVal() FAILED for " + nm + ":" + val);
					if (mismatchKey) {
						Logger.logInfo("You must update the keyColumn with the same datatype as in the data source.");
					}
				} else {
					// UPDATE
					valSet[pos] = val;
					if (isKey) {
						// the row moves from its old key to the new one, and its position follows it
						data.remove(oOldKey);
						data.put(val, valSet);
						orderby.put(new Integer(recordNum), val);
						setDataRowChanged(val);
					} else {
						setDataRowChanged(oOldKey);
					}
				}
			} else {
				// INSERT
				if (!mismatchKey) {
					valSet[pos] = val;
				}
				// Changes are tracked under the row's old key when it has one, else under the row
				// number.
				if (oOldKey != null) {
					setDataRowChanged(oOldKey);
				} else {
					setDataRowChanged(recordNum);
				}
			}
		}
		// Notify the listeners of the change
		fireDataObjectActionEvent(this);
	}

	/**
	 * rowKey is the data key itself, not an order position; the row must already exist.
	 */
	public void setVal(Object rowKey, Object nm, Object val) {
		((Object[]) data.get(rowKey))[getColNumByName((String) nm)] = val;
		this.setDataRowChanged(rowKey);
		// Notify the listeners of the change
		fireDataObjectActionEvent(this);
	}

	public colinfo getColinfoByName(String nm) {
		colinfo ci[] = getColinfo();
		colinfo retval = null;
		String name = "";
		if (ci != null) {
			for (int i = 0; i < ci.length; i++) {
				retval = ci[i];
				name = ci[i].toString();
				// Names match case-insensitively; returns null when no column matches or there are
				// no columns.
				if (name.equalsIgnoreCase(nm)) {
					break;
				}
			}
			if (!name.equalsIgnoreCase(nm)) {
				return null;
			} else {
				return retval;
			}
		} else {
			return retval;
		}
	}

	public int getColNumByName(String nm) {
		int pos = -1;
		colinfo ci[] = getColinfo();
		String name = "";
		// Requires a non-empty column array; the result is the column's own number, not its array
		// index.
		if (ci[0] == null) {
			return pos;
		}
		for (int i = 0; i < ci.length; i++) {
			colinfo c = ci[i];
			name = c.toString();
			pos = c.getColNum();
			if (name.equalsIgnoreCase(nm)) {
				break;
			}
		}
		if (!name.equalsIgnoreCase(nm)) {
			return -1;
		}
		return pos;
	}

	public Object[] getDataRow(int rowNum) {
		Object oa[] = null;
		if (data.size() > 0) {
			Integer k = new Integer(rowNum);
			Object kp = orderby.get(k);
			if (kp == null) {
				// A position missing from the order map falls back to the String key "0", not to
				// an Integer.
				kp = "0";
			}
			oa = (Object[]) data.get(kp);
		}
		return oa;
	}

	/**
	 * Adds the specified RelationalObject as a child of this object
	 * 
	 * @param object
	 *        to add as a child
	 */
	public void addChildObject(RelationalObject object) {

		childobjs.add(object);
		object.setParent(this);
		// A child without a factory gets this object's factory
		if (object instanceof DataObject) {
			DataObject dobean = (DataObject) object;
			if (dobean.getFactory() == null) {
				dobean.setFactory(this.getFactory());
			}
		}

		// Notify registered RelationalObject of the change
		fireDataObjectActionEvent(this);
	}

	public List getChildObjects() {
		return childobjs;
	}

	/**
	 * Returns all the children (recurisvely) of this object
	 * 
	 * @return list of childrens
	 */
	public Vector getAllChildrenInHeirarchy() {
		// Each child's descendants are added before the direct children, which come last.
		Vector children = new Vector();
		List firstgen = getChildObjects();
		for (int i = 0; i < firstgen.size(); i++) {
			RelationalObject po = (RelationalObject) firstgen.get(i);
			children.addAll(po.getAllChildrenInHeirarchy());
		}
		children.addAll(firstgen);
		return children;
	}

	/**
	 * Returns all the children of this object based on the name passed
	 * 
	 * @param name
	 *        name of the child to retrieve
	 * @return list of children with the same name
	 */
	public List getChildrenByName(String name) {
		List children = this.getAllChildrenInHeirarchy();
		List toret = new Vector();
		for (int i = 0; i < children.size(); i++) {
			DataObject dobean = (DataObject) children.get(i);
			// A child matching more than one name is added once.
			if (name.equals(dobean.getTableName()))
				toret.add(dobean);
			else if (name.equals(dobean.getKeyColName()))
				toret.add(dobean);
			else if (dobean.toString().equals(name))
				toret.add(dobean);
		}
		return toret;
	}

	/**
	 * Returns the first found child based on name search.
	 * 
	 * The search is done in the following order
	 * 1) Table Names are compared
	 * 2) Key Column Names are compared
	 * 3) toString() of objects are compared
	 * 
	 * @param name
	 * @return
	 */
	public DataObject getChildByName(String name) {
		List children = this.getAllChildrenInHeirarchy();
		DataObject dobean = null;
		// Each child is tested against all three names before the next child, so deeper
		// descendants win over direct children.
		for (int i = 0; i < children.size(); i++) {
			dobean = (DataObject) children.get(i);
			if (name.equals(dobean.getTableName()))
				return dobean;
			if (name.equals(dobean.getKeyColName()))
				return dobean;
			if (dobean.toString().equals(name))
				return dobean;
		}
		return null;
	}

	public boolean getIsMultiple() {
		// True only for more than one row in data.
		if (data.size() > 1) {
			return true;
		} else {
			return false;
		}
	}

	public void setIsMultiple(boolean b) {

	}

	public void setHasChildren(boolean b) {

	}

	public void removeAll() {
		data.clear();
		orderby.clear();
		childobjs.clear();
		// Notify registered RelationalObject of the change
		fireDataObjectActionEvent(this);
	}

	public void removeByKey(Object o) {

		data.remove(o);
		Integer inc;
		int newct = 0;
		Hashtable ht = new Hashtable();
		// Kept entries are numbered anew, so removing "b" from {0:a, 1:b, 2:c} leaves {0:a, 1:c}.
		for (int i = 0; i < orderby.size(); i++) {
			inc = new Integer(i);
			if (!o.equals(orderby.get(inc))) {
				ht.put(new Integer(newct), orderby.get(inc));
				newct++;
			}
		}
		orderby = ht;
		// Notify registered RelationalObject of the change
		fireDataObjectActionEvent(this);
	}

	private int id = -1;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	/*
	 * the field that can be used to look up this DO
	 */
	public String getDOLookupField() {
		return DOLookupField;
	}

	public void setDOLookupField(String f) {
		DOLookupField = f;
	}

	public List getDataObjectActionListeners() {
		return dataObjectActionListeners;
	}

	/**
	 * Default method
	 * 
	 * @return
	 */
	public boolean isPageable() {
		return false;
	}

	public ResourceLoader getProps() {
		return props;
	}

	public void setProps(ResourceLoader props) {
		this.props = props;
	}

	public static String EXTENBEAN_LOADER_NAME = "com.brilalor.ExtenBean.extenbean_loader";
}
