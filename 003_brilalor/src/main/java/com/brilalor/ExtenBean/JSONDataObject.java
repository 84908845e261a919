package com.brilalor.ExtenBean;

import com.brilalor.toolkit.Logger;

import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSONDataObject - dataObject based on a JSON delegate object
 */

public class JSONDataObject implements SimpleDataObject {
	/**
	 * The constructor always replaces this default with the delegate it is given.
	 */
	JSONArray delegate= new JSONArray();
	
	static final long serialVersionUID = 33445566778899L;
	private Object originalKey=null;
	 
    void setOriginalKey(Object key){originalKey=key;}     
    public Object getOriginalKey(){return originalKey;}
    
	/**
	 * Nothing in this class adds to cols, so getColinfo returns an empty array and
	 * getColinfoByName returns null unless a caller fills the list.
	 */
	List cols = new Vector();
	  
	public JSONDataObject(JSONArray jsonr) {
		  delegate = jsonr;
	}
	
	public Object getValForNode(String key) {
		return null;
	}
	
	public void init() {
		Logger.logInfo("JSONDataObject init...");
	}
	
	/**
	 * Returns null when row is past getNumRows or when building the child fails; failures are
	 * logged, not thrown.
	 */
	public SimpleDataObject getDataObject(int row) {
		try {
			if (this.getNumRows() < row)
				return null;
			JSONDataObject jsdo = new JSONDataObject (delegate.getJSONArray(row));
			initNode(row, jsdo);
			return jsdo;
		} catch (Exception e) {
			Logger.logErr("JSONDataObject init error.", e);
		}
		return null;
	}
	
	public void initNode(int row, JSONDataObject rd) {
		//TODO: implement initNode()
		Logger.logErr("JSONDataObject initNode() Not Implemented");
	}
	
	public colinfo[] getColinfo() {
		colinfo[] out = new colinfo[cols.size()];
		cols.toArray(out);
		return out;
	}

	public colinfo getColinfoByName(String colname) {
		for (Iterator it = cols.iterator(); it.hasNext();) {
			colinfo ci = (colinfo) it.next();
			if (ci.toString().equalsIgnoreCase(colname))
				return ci;
		}
		return null;
	}

	/**
	 * Column names are taken from the first entry of row 0. Any failure is logged and an empty
	 * list is returned, never null.
	 */
	public List getColNames() {
		List out = new Vector();
		try {
			// get the first node to access the col names
			JSONObject firstRecord= delegate.getJSONArray(0).getJSONObject(0);
			firstRecord.length();
			for (Iterator it = firstRecord.keys(); it.hasNext();) {
				out.add(it.next().toString());
			}			
		} catch (Exception e) {
			Logger.logErr("JSONDataObject.getColNames failed.", e);
		}
		return out;
	}
	
	/**
	 * @return the delegate
	 */
	public JSONArray getDelegate() {
		return this.delegate;
	}
	/**
	 * @param delegate the delegate to set
	 */
	public void setDelegate(JSONArray delegate) {
		this.delegate = delegate;
	}
	
	/**
	 * On any failure this logs and returns null rather than a partly filled array.
	 */
	public Object[] getDataRow(int row) {
		Object[] out = null;
		try {
			// get first column of data to get number of possible nodes
			JSONArray rowArray = delegate.getJSONArray(row);
			JSONArray firstColumn = rowArray.getJSONArray(0);
			out = new Object[firstColumn.length()];
			for (int i =0; i< out.length; i++) {
				out[i] = firstColumn.get(i);
			}
		} catch (Exception e) {
			Logger.logErr("JSONDataObject getDataRow failed.", e);
			return null;
		}
		return out;
	}
	
	/**
	 * @return the isMultiple
	 */
	public boolean getIsMultiple() {
		return delegate.length() > 1;
	}
	/**
	 * @return the numRows
	 */
	public int getNumRows() {
		return delegate.length();
	}
	
	/**
	 * The first entry in the row that holds keycol wins. If reading the row or one of its entries
	 * throws JSONException, this falls back to reading keycol straight from delegate entry row. Other exceptions are wrapped in
	 * RuntimeException. Returns null when no entry holds keycol.
	 */
	public String getStringVal(int row, String keycol) {
		try {
			JSONArray records= delegate.getJSONArray(row);
			int recs = records.length();
			for(int i=0;i< recs;i++) {
				try {
					if(records.getJSONObject(i).opt(keycol)!= null) {
						return records.getJSONObject(i).opt(keycol).toString();
					} 
				} catch (JSONException x) {
					throw x;
				}
			}
		} catch (JSONException x) {
      		try {
				return this.delegate.getJSONObject(row).getString(keycol);
			} catch (JSONException e) {
				throw new RuntimeException("JSONDataObject.getStringVal() failed. ", e);
			}
		} catch(Exception e) {
			throw new RuntimeException("JSONDataObject getStringVal: "+keycol+ " failed.", e);
		}
		return null;		
	}
	
	public String getStringVal(String keycol) {
		return getStringVal(0, keycol);
	}
	
	/**
	 * Float is tried first, so numeric text such as "3" comes back as Float 3.0. Text that parses
	 * as neither stays a String. Returns null when there is no value.
	 */
	public Object getVal(String col){
		Object out = getStringVal(col);
		if (out==null)
			return null;
		try {
			out = new Float(out.toString());
		} catch (Exception e){
			try {
				out = new Integer (out.toString());
			} catch (Exception e2) {}
		}
		return out;
	}
	
	/**
	 * The literal text "null" maps to an empty string; no value gives null.
	 */
	public Object getVal(int row, String col){
		String out =getStringVal(row,col);
		if ("null".equals(out))
			return "";
		else return out;
	}
	
	public boolean isNew() {
		//TODO: implement isNew()
		return true;
	}

	public void load() throws Exception {
		// TODO: implement load()
		if (this.delegate != null)
			Logger.logInfo("JSONDataObject Loaded OK.");
	}
	public void remove() throws Exception {
		// TODO: implement remove()
		Logger.logErr("JSONDataObject remove unimplemented.");
	}
	public void setVal(String col, Object val) {
		// TODO: implement setVal();
		Logger.logErr("JSONDataObject setVal unimplemented.");		
	}
	public void setVal(int row, String col, Object val) {
		// TODO: implement setVal()
		Logger.logErr("JSONDataObject setVal unimplemented.");
	}
	public void store() throws Exception {
		// TODO: implement store()
		Logger.logErr("JSONDataObject store unimplemented.");
	}
}
