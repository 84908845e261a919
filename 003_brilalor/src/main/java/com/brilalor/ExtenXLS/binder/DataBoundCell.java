package com.brilalor.ExtenXLS.binder;

import com.brilalor.ExtenBean.DataObject;
import com.brilalor.ExtenXLS.CellHandle;
import com.brilalor.ExtenXLS.DateConverter;
import com.brilalor.formats.XLS.CellTypeMismatchException;
import com.brilalor.toolkit.Logger;

import java.math.BigDecimal;
import java.sql.Date;
import java.sql.Timestamp;

/**
 * DataBoundCell binds a CellHandle to a value of a DataObject
 * and implements the BoundCell interface used by the CellBinder engine
 * to update cells using data source, for example, Java Bean or JDBC ResultSet
 * 
 */
public final class DataBoundCell implements BoundCell {

	private DataObject dataObject;	// where to get values to populate the cell
	private String bindingName; 
	private int rowIndex = 0;
	private CellHandle cell;
	
	public void setCell(CellHandle c) {
		cell = c;
	}
	
	/**
	 * setCell and bindObject must both run before updateCell. The value lookup sits outside the
	 * try blocks, so an unbound cell throws instead of returning false.
	 */
	public DataBoundCell() {
		super();
	}
	
    /**
     * Constructor
     * 
     * @param cell CellHandle that this DataBoundCell is a representation.
     * @param dataObject source of the cell value
     * @param bindingName name of the bound field
     */
  public DataBoundCell(CellHandle cell, DataObject dataObject, String bindingName) {
	  setCell(cell);
	  bindObject(dataObject, bindingName);
  }
  public DataBoundCell(CellHandle cell, DataObject dataObject, String bindingName, int rowIndex) {
	  setCell(cell);
	  bindObject(dataObject, bindingName, rowIndex);
  }
  
/**
 * Writes the data value to the cell
 * 
 * @return true if value is written, false otherwise.
 */
  public boolean updateCell() {
	 return updateCell(false);
  }
  public boolean updateCell(boolean allowErrors) {
	  
	  // get cell value from DataObject
	  Object val = dataObject.getVal(rowIndex, bindingName);
	  
	  // A missing value writes an empty string rather than leaving the old content.
	  if (val == null) val = "";
	  
	  try {
		try {
		   // convert data types the cell does not take directly
		   if (val instanceof Timestamp) {
			 	Timestamp ts = (Timestamp)val;
				double dval = DateConverter.getXLSDateVal(new Date(ts.getTime()));
				cell.setVal(dval);
			} else if (val instanceof Date) {
				cell.setVal((Date)val);
			} else if (val instanceof BigDecimal) {
				cell.setVal(((BigDecimal)val).doubleValue());
			} else {
				cell.setVal(val);
			}
			return true;
		} catch (CellTypeMismatchException e) {
			// A type mismatch removes the cell and reports false; any other failure is logged and
			// leaves the cell as it is.
			cell.remove(true);
			return false;
		}
	  } catch (Exception e) {
		  Logger.logWarn("Exception in DataBoundCell.updateCellFromDO(): " + e);
		  return false;
	  }
  }

  
  /**
   * updates the DataObject bound to this this cell with the new value of this cell
   */
public void updateFromCell() 
{
	dataObject.setVal(bindingName, cell.getVal());
}

@Override
public String toString() {
	  // Output is the cell's text followed by the binding name in braces.
	  return cell.toString() + "{" + bindingName + "}";
  }
  
public void bindObject(Object o, String bindingName) 
{
	bindObject(o, bindingName, 0);
}

public void bindObject(Object o, String bindingName, int rowIndex) {
  // Anything other than a DataObject fails here with ClassCastException. rowIndex picks the row
  // updateCell reads, and is 0 unless given.
  this.dataObject = (DataObject)o;
  this.bindingName = bindingName;
  this.rowIndex = rowIndex;
}
}
