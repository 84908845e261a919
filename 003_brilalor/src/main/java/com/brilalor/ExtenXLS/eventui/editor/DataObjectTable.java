/*
 * Shows data in a table with cell selection and dragging turned on, and turns a drag of the
 * selected cells into a new RdfDataObject that describes a cell range. The drag path collects the
 * selected view rows and columns and their header names, fills the range object with fixed
 * defaults, and hands all of it to a TransferableTableCell that the inherited drag source starts.
 * Drops onto the table are read but not applied, and clicks go to an empty hook.
 * fitColumnsToContent sets each column's width from the pixel width of its cell text.
 */
package com.brilalor.ExtenXLS.eventui.editor;

import com.brilalor.ExtenBean.DataObject;
import com.brilalor.ExtenBean.colinfo;
import com.brilalor.ExtenBean.model.RdfDataObject;
import com.brilalor.swingtools.DraggableTable;
import com.brilalor.swingtools.TransferableTableCell;
import com.brilalor.toolkit.Logger;

import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragSource;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Vector;

import javax.swing.JTable;
import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;

/**
 * An extension of DraggableTable which holds DataObject Data
 * 
 */
public class DataObjectTable extends DraggableTable {
	
	private static final long serialVersionUID = 1567290399615181481L;
	/**
	 * Set through setDataObject; no other code in this class reads it.
	 */
	DataObject dataObject = null;
	public static int minColumnWidth = 20;
	
	public DataObjectTable() {
		initUI();
	}
	

	public DataObjectTable(TableModel tm) {
		super(tm);
		initUI();
	}
	
	/**
	 * Setup general attributes of the DataObjectsTable
	 */
	public void initUI() {
		super.initUI();
		setColumnSelectionAllowed(true);
		setDragEnabled(true);
		// With autoresize off, the widths that fitColumnsToContent sets are kept rather than
		// spread across the viewport, and the table scrolls sideways instead.
		setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		setCellSelectionEnabled(true);
    	
		addMouseListener(new TableClickListener());
	}
	
	/**
	 * A table cell has been dropped onto this table; nothing is done with it
	 * 
	 */
	public void drop(DropTargetDropEvent dtde) {
	
		try {	
			TransferableTableCell trles = (TransferableTableCell) dtde.getTransferable();	
		} catch (Exception e){}
	}
	
	void setDataObject(DataObject datao) {
		this.dataObject = datao;
		
	}

	/**
	 * Handle table clicks
	 */
	class TableClickListener extends MouseAdapter {
			
		public void mouseClicked(MouseEvent re){
	    	// Clicks whose source is another component are ignored.
	    	if (re.getSource() != DataObjectTable.this)
	    		return;
			onTableClicked(re);
		}
	}
	
	/**
	 * The table has been clicked on; currently does nothing.
	 * @param evt
	 */
	void onTableClicked(MouseEvent evt) {
	}

	/**
	 * Starts dragging the selected cells as a new cell range data object.
	 */		
	public void dragGestureRecognized(DragGestureEvent dge) {
		int[] rows = getSelectedRows();
		int tcols[] = getSelectedColumns();
		String colalias[];
		// The header names of the selected columns, in selection order, become the field binding
		// of the new range.
		colalias = new String[tcols.length];
		for (int i=0;i<tcols.length;i++)
			colalias[i] = this.getColumnName(tcols[i]);
		RdfDataObject rel = new RdfDataObject();
		String name = "New Range...";
		rel.setTableName("cellrange");
		// Six columns indexed 0 to 5. "range" is the key column, and its value starts as the
		// placeholder name.
		colinfo[] colinfo = {new colinfo("range", 0), new colinfo("data_type", 1), new colinfo("fieldbinding", 2), new colinfo("numrows", 3), new colinfo("shiftexisting", 4), new colinfo("continue_formats", 5) };
		rel.setColinfo(colinfo);
		rel.setKeyCol(colinfo[0]);
		rel.setVal("range", name);
		rel.setVal("data_type", "unknown");
		rel.setVal("fieldbinding",colalias);
		rel.setVal("numrows",new Integer(12));
		rel.setVal("shiftexisting","false");
		rel.setVal("continue_formats","true");
		rel.setRangeName("range");
		// Bundles the selected row and column indexes, their names and the range object into one
		// transferable for the drag.
		TransferableTableCell obj = new TransferableTableCell(rows, tcols, colalias,rel);
	
		try {
			// startDrag throws if a drag is already under way; that case is only logged.
			dragSource.startDrag(dge, DragSource.DefaultCopyDrop, obj, this);
		} catch(Exception e) {
		    Logger.logInfo("Still in drag: " + e.toString());
		}
	}

	/**
	 * Fit the table columns to the data in each column
	 */
	public void fitColumnsToContent() {
		Object obj = null;
		TableModel dtm = getModel();
		int preferredWidth = 0;
		int maxwidth = 200;
		Vector colname = new Vector();
		for (int i=0;i<dtm.getColumnCount();i++)
			colname.add(dtm.getColumnName(i));

		for (int i=0;i< getColumnCount(); i++ ) {
			maxwidth = 200;
			preferredWidth = 0;
        	TableColumn column = getColumnModel().getColumn(i);
        	// Only view columns whose header still matches a model column name have their cells
        	// measured; any other column gets the 200 pixel floor.
        	if (colname.indexOf(column.getHeaderValue()) >-1) {
        		for (int row=0; row<getRowCount(); row++) {
        			Object rowobj = getValueAt(row, i);
        			if (rowobj != null && rowobj.equals("")==false) {
        				try {
	        				preferredWidth = getFontMetrics(getFont()).stringWidth(String.valueOf(rowobj));
        				}	catch (Exception e) {}
        			}
        			// The width never drops below 200 pixels. For example, cells measuring 150 and
        			// 260 pixels give 260, and cells all under 200 give 200.
        			if (preferredWidth > maxwidth) {
        				maxwidth = preferredWidth;
        			}
	        	}
        	}
	    column.setWidth(maxwidth);
        }
	}	
}
