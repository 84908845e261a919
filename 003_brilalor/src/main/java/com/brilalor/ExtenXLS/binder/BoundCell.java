package com.brilalor.ExtenXLS.binder;

import com.brilalor.ExtenXLS.CellHandle;

/**
 * <p>This interface declares an Input/Output methodology for
 * the data binding component method that representing methods
 * that update and retrieve the values in a particular
 * CellHandle and holding on to the mapping value which can
 * be used as a Label or identifier by the user.
 * </p>
 *
 */

public interface BoundCell
{

	/**
	 * Sets the cell of this BoundCell
	 * @param c
	 */
	public void setCell(CellHandle c);

	/**
	 * Updates the value in the Cell to the value in this
	 * BoundCell.
	 * @return true if the update succeeded; false otherwise.
	 */
	public boolean updateCell();

	/**
	 * Replaces the Cell if there's a conversion problem updating the value
	 * @param replaceCell
	 * @return true if the update succeeded; false otherwise.
	 */
	public boolean updateCell(boolean replaceCell);

	/**
	 * Retrieve the value of this BoundCell from the corresponding
	 * Excel Cell
	 */
	public void updateFromCell();

	/**
	 * Binds this BoundCell to its corresponding data source property
	 */
	public void bindObject(Object o, String pattern);

	/**
	 * Binds this BoundCell to its corresponding data source property
	 * with a row index offset.
	 */
	public void bindObject(Object o, String pattern, int rowIndexOffset);

}
