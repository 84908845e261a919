package com.brilalor.ExtenXLS.binder;

import com.brilalor.ExtenXLS.CellHandle;
import com.brilalor.ExtenXLS.DateConverter;
import com.brilalor.ExtenXLS.WorkSheetHandle;
import com.brilalor.formats.XLS.CellTypeMismatchException;
import com.brilalor.formats.XLS.FormulaNotFoundException;
import com.brilalor.toolkit.Logger;

import java.math.BigDecimal;
import java.sql.Date;
import java.sql.Timestamp;

/**
 * <p>A BeanBoundCell
 * represents a Cell making up part or
 * all of an ExcelTemplate. In particular, a BeanBoundCell
 * represents a Cell that is a part of a BeanBoundTemplate,
 * i.e. it is bound to a either a Cell within an Excel file
 * indicated by a Range Name 
 * <br />  e.g.: [DAITGBE]: Company.xls Range  
 * or by a Sheet Name
 * <br /> e.g.: rowdata : MyRandom.xls Sheet Name 
 * OR a list of them (e.g., BeanBoundCellRange) </p>
 * 
 * <p>BeanBoundCell is BoundCell's buddy.</p>
 * 
 * <p>A BoundCell may or may not have a corresponding value in the
 * Data Object.</p>
 *
 */

public final class BeanBoundCell implements BoundCell
{

	private Object value;
	private String label;
	private int rowIndex = 0; // row index this cell was bound with
	private CellHandle cell;

	public void setCell(CellHandle c)
	{
		cell = c;
	}

	/**
	 * Creates an empty BeanBoundCell to a BoundCell. 
	 */
	public BeanBoundCell()
	{
	}

	/**
	 * Creates a BeanBoundCell to a corresponding BoundCell,
	 *  having the value indicated by the type of Object passed in 
	 *  and having the given pointer to store the address of
	 *  the value that will be set.
	 */
	public BeanBoundCell(CellHandle cHandle, Object value, String pattern)
	{
		this.setCell(cHandle);
		bindObject(value, pattern);
	}

	/**
	 * Creates a BeanBoundCell to a corresponding BoundCell,
	 *  having the value indicated by the type of Object passed in 
	 *  and having the given pointer to store the address of
	 *  the value that will be set.
	 */
	public BeanBoundCell(CellHandle cHandle, Object value, String pattern, int rowIndex)
	{
		this.setCell(cHandle);
		bindObject(value, pattern, rowIndex);
	}

	/**
	 * Updates the value in the Cell to the value in this
	 *  BeanBoundCell.
	 *  Note: this call will not modify the style of the cell in any way so in
	 *  order to convert the value to a numeric format, a Range Type Formatter
	 *  can be employed to do so by passing in the proper Parameter Value.
	 * 
	 * @return true if the update succeeded; false otherwise.
	 */
	public boolean updateCell()
	{
		return updateCell(false);
	}

	/**
	 * Updates the value in the Cell to the value in this
	 * BeanBoundCell.
	 * <br>@param replaceCell <b>boolean</b> if true will replace a data cell which is in the place of a formula returning the formula value
	 * if possible or the field if not.
	 * <br>Note: this call will not modify the style of the cell in any way so in
	 * order to convert the value to a numeric format, a Range Type Formatter
	 * can be employed to do so by passing in the proper Parameter Value.
	 * 
	 * @return true if the update succeeded; false otherwise.
	 */
	public boolean updateCell(boolean replaceCell)
	{
		// Don't even try to store a null Java object in the Excel sheet.
		if (value == null)
			return true;
		try
		{
			try
			{
				// Timestamps are stored as a numeric Excel date value built from their
				// milliseconds, not handed to setVal as a date object.
				if (value instanceof Timestamp)
				{
					Timestamp ts = (Timestamp) value;
					Date newDate = new Date(ts.getTime());
					double exlDate = DateConverter.getXLSDateVal(newDate);
					cell.setVal(exlDate);
					return true;
				}

				if (value instanceof Date)
				{
					cell.setVal((Date) value);
					return true;
				}

				if (value instanceof BigDecimal)
				{
					// BigDecimal is narrowed to double, so digits beyond double precision are
					// lost.
					cell.setVal(((BigDecimal) value).doubleValue());
					return true;
				}

				// Need to treat value as most specific data type
				Object valObj = value;
				// Parsing tries the narrowest type first. "42" becomes Integer, "3000000000"
				// overflows int and becomes Long, "1.5" becomes Double, and "abc" keeps its
				// original object.
				try
				{ // Try Integer
					valObj = new Integer(value.toString());
				}
				catch (Exception e)
				{
					try
					{ // Try Long
						valObj = new Long(value.toString());
					}
					catch (Exception el)
					{
						try
						{ // Try Double
							valObj = new Double(value.toString());
						}
						catch (Exception ed)
						{
							// not numeric, keep the original value
						}
					}
				}
				cell.setVal(valObj);
				return true;
			}
			catch (CellTypeMismatchException ctme)
			{ // if OK TO REPLACE, overwrite the cell w/ the desired value
				// The cell is replaced only when the caller allows it and the text is non-empty.
				// The old cell is removed, a new one is added at the same address, and its format
				// id is restored so the style survives.
				if (replaceCell && !value.toString().equals(""))
				{
					// get cell's formatId
					int fmt = cell.getFormatId();
					// get wsh 
					WorkSheetHandle wsh = cell.getWorkSheetHandle();
					// replace w/ new cell			
					String address = cell.getCellAddress();
					wsh.removeCell(cell);
					cell = wsh.add(value, address);
					cell.setFormatId(fmt);
					return true;
				}
				// Without replacement, a formula cell is left as it is and the call reports
				// success. A plain cell that rejected the value is removed and false is returned.
				try
				{ // what if it's not a formula?
					cell.getFormulaHandle();
				}
				catch (FormulaNotFoundException fnfe)
				{
					cell.remove(true);
					return false;
				}
			}
			return true;
		}
		catch (Exception ex)
		{
			// Any other failure is logged and returns false rather than propagating.
			Logger.logWarn("Exception in BeanBoundCell.updateCellFromDO(): " + ex);
			return false;
		}
	}

	/**
	 * Retrieve the value of this BeanBoundCell from the corresponding
	 *  Excel Cell
	 */
	public void updateFromCell()
	{
		// This overwrites the bound value, including any value passed to bindObject.
		this.value = cell.getVal();
	}

	/**
	 * Binds this BeanBoundCell to its corresponding Bean Object property
	 */
	public void bindObject(Object o, String pattern)
	{
		bindObject(o, pattern, 0);
	}

	@Override
	public String toString()
	{
		// This requires a cell to have been set. The label prints as "null" when the pattern was
		// null.
		return this.cell.toString() + "{" + this.label + "}";
	}

	/**
	 * bind object and RowIndexOffset
	 */
	public void bindObject(Object o, String pattern, int rowIndexOffset)
	{
		this.value = o;
		this.label = pattern;
		this.rowIndex = rowIndexOffset;
	}

}
