/*
 * Lets users select a rectangular block of cells and drag it out as a cell-range description.
 * initUI turns on cell selection, dragging and fixed column widths, and registers the click
 * handler. dragGestureRecognized collects the selected rows and the selected column names, builds
 * a six-field "cellrange" RdfDataObject around them, and starts a copy drag. autoSizeColumns
 * widens columns to fit their rendered values. Drops and clicks are received but produce no
 * change.
 */
package com.brilalor.ExtenXLS.ui.mapper;

import com.brilalor.ExtenBean.DataObject;
import com.brilalor.ExtenBean.model.RdfDataObject;
import com.brilalor.swingtools.DraggableTable;
import com.brilalor.swingtools.TransferableTableCell;
import com.brilalor.toolkit.Logger;

import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragSource;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JTable;
import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;

/**
 * This class is the ExtenXLS JTable ui wrapper used by the XLSDataMap tools.  
 *
 * 
 *
*/
public class DataTable extends DraggableTable {
	private static final long serialVersionUID = 1567290399615181481L;
	DataObject dataObject=null;
   
	public DataTable(){
		super();
		initUI();
	}
	public DataTable(TableModel model){
		super(model);
		initUI();
	}
	/**
	 * 
	 */
	@Override
	public void initUI(){
		super.initUI();
		setColumnSelectionAllowed(true);
		setDragEnabled(true);
		// Auto-resize is off, so the widths set in autoSizeColumns are not overridden and the
		// table can scroll sideways.
		setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		// Row and column selection together allow rectangular blocks, so getSelectedRows and
		// getSelectedColumns in dragGestureRecognized describe one block.
		setCellSelectionEnabled(true);
		this.addMouseListener(new ClickHandler());
		
	}
	/**
	 * intercept drops onto the table; 
	 * the dropped data is not processed here
	 * @param dtde
	 */
	public void drop(DropTargetDropEvent dtde) {

		try {
			// Any transferable that is not a TransferableTableCell raises ClassCastException,
			// which the empty catch absorbs, so such a drop ends without effect.
			TransferableTableCell droppedData= (TransferableTableCell)dtde.getTransferable();
			
		} catch(Exception e){
		}
	}
	
	void setDataObject(DataObject rd ){
		dataObject= rd;
	}
	/**
	 * The selected view columns become the range's field binding; for example, selecting columns
	 * headed "qty" and "price" gives fieldbinding {"qty","price"}, while the selected row indexes
	 * travel separately in the transferable.
	 */
	public  void dragGestureRecognized (DragGestureEvent dge){
	      int[] rows = getSelectedRows();
	      int[] cols= getSelectedColumns();
	      String[] colnames= new String[cols.length];
	      for(int col=0; col<cols.length; col++) {
	    	  colnames[col]=  this.getColumnName(cols[col]);
	      }
	      RdfDataObject rd= new RdfDataObject();
	      String rangeName= "New Range...";
	      rd.setTableName("cellrange");
	      // Each colinfo's index matches its position in the array, and "range" at index 0 becomes
	      // the key column.
	      com.brilalor.ExtenBean.colinfo[] colinfo={
      	    		  new com.brilalor.ExtenBean.colinfo("range",0),
              		  new com.brilalor.ExtenBean.colinfo("data_type",1),
  	  	   		  new com.brilalor.ExtenBean.colinfo("fieldbinding",2),
  	  	   		  new com.brilalor.ExtenBean.colinfo("numrows",3),
  	  	   		  new com.brilalor.ExtenBean.colinfo("shiftexisting",4),
  	  	   		  new com.brilalor.ExtenBean.colinfo("continue_formats",5)
  	    		};
	      rd.setColinfo(colinfo);
	      rd.setKeyCol(colinfo[0]);
	      rd.setVal("range", rangeName);
	      rd.setVal("data_type", "unknown");
	      rd.setVal("fieldbinding", colnames);
	      // numrows is always 12, whatever the number of selected rows.
	      rd.setVal("numrows", new Integer(12));
	      rd.setVal("shiftexisting", "false");
	      rd.setVal("continue_formats", "true");
	      rd.setDisplayField("range");
	      
	      TransferableTableCell transferable =
	   	        new TransferableTableCell(rows, cols, colnames, rd);
	      // save as rdfCellRange, rangename, fieldbinding
	      try {
		    // DragSource.startDrag throws InvalidDnDOperationException while another drag is still
		    // in progress; that case is only logged.
		    dragSource.startDrag (dge, DragSource.DefaultCopyDrop, transferable, this);
	      }catch(Exception e){
	        Logger.logInfo("Still in drag: " + e.toString());
	      }

	}
	// clicks on the table currently trigger no action
	void handleMouseClick(MouseEvent evt){
	}
	class ClickHandler extends MouseAdapter {
	    @Override
	    public void mouseClicked(MouseEvent evt){
	    	// Only clicks whose source is this table are passed on.
	    	if (evt.getSource() == DataTable.this)	    		
	    		handleMouseClick(evt);
	    }
	}
	public static int defaultWidth=20;
	/** suggested column sizes based on column contents
	 */
	public void autoSizeColumns(){
	    // A column is sized by content only when its header value equals a model column name.
	    // Widths never fall below 200 pixels; for example, values measuring 150 and 260 pixels
	    // give a width of 260, and a column of short or empty values stays at 200.
	    TableModel model = this.getModel();
	    Object columnIdentifier=null;
	    int onscreen_max_width= 200;
	    java.util.Vector displayedColumns= new java.util.Vector();
	    for (int i=0; i<model.getColumnCount();i++){
	    		displayedColumns.add(model.getColumnName(i));
	    }
	    for (int colIndex = 0; colIndex < this.getColumnCount(); colIndex++){
	    	int max_width= 200;
	    	int new_max_width=0;
	    	// only columns whose header is a model column name are sized by content
	    	TableColumn tableColumn= this.getColumnModel().getColumn(colIndex);
	    	if (displayedColumns.indexOf(tableColumn.getHeaderValue())>-1){
		    	for (int rowIndex=0; rowIndex < this.getRowCount(); rowIndex++){
		    		// getValueAt takes view indexes, matching the column taken from the column
		    		// model.
		    		Object o= this.getValueAt(rowIndex, colIndex);
		    		if (o != null && !o.equals("")){
		    			try{
				    		// Width is measured in the table's current font; a failure here is
				    		// ignored and leaves the last measured width in use.
				    		new_max_width= getFontMetrics(getFont()).stringWidth(String.valueOf(o));
		    			}catch(Exception e){ }
		    		}
		    		if (new_max_width > max_width){
		    			max_width= new_max_width;
		    		}
		    	}
	    	}
	    	tableColumn.setWidth(max_width);
	    }
	}
}
