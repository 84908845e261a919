package com.brilalor.swingtools;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;

/**
 * Table cells being dragged: data[0] holds "firstRow,firstCol^lastRow,lastCol^column..." and
 * data[1] the object that goes with them.
 */
public class TransferableTableCell implements Transferable {

	public static DataFlavor OBJECT_ARRAY_FLAVOR = new DataFlavor(Object[].class, "Table Cells");

	protected int[] rows, cols;
	protected String[] colnames;
	protected String datastr = "";
	protected Object[] data = new Object[2];

	public TransferableTableCell() {
	}

	public TransferableTableCell(int[] rows, int[] cols, String[] colnames, Object obj) {
		this.rows = rows;
		this.cols = cols;
		this.colnames = colnames;
		datastr += rows[0] + "," + cols[0] + "^" + rows[rows.length - 1] + "," + cols[cols.length - 1];
		for (int i = 0; i < colnames.length; i++)
			datastr += "^" + colnames[i];
		data[0] = datastr;
		data[1] = obj;
	}

	public DataFlavor[] getTransferDataFlavors() {
		return new DataFlavor[] { OBJECT_ARRAY_FLAVOR };
	}

	public boolean isDataFlavorSupported(DataFlavor flavor) {
		return OBJECT_ARRAY_FLAVOR.equals(flavor);
	}

	public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException {
		if (!isDataFlavorSupported(flavor))
			throw new UnsupportedFlavorException(flavor);
		return data;
	}
}
