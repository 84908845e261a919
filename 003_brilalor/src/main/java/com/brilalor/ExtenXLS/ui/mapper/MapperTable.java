/*
 * A worksheet table that accepts DataObjects dropped onto it and binds each one to a cell range.
 * drop reads an object array from the transferable and passes it to handleDrop. handleDrop turns
 * the range spec in slot 0 into a sheet range, column bindings and column types, writes them into
 * the DataObject in slot 1, opens an editor frame at the drop point and calls storeDataObject.
 * storeDataObject gets the mapper tree from system properties, hangs the object under the selected
 * query node or the root, stores it, and passes every range in the tree to the renderer.
 */
package com.brilalor.ExtenXLS.ui.mapper;

import com.brilalor.ExtenBean.DataObject;
import com.brilalor.ExtenBean.PersistenceEngine;
import com.brilalor.ExtenBean.model.RdfDataObject;
import com.brilalor.ExtenBean.model.RdfTreeModel;
import com.brilalor.ExtenXLS.CellRange;
import com.brilalor.ExtenXLS.ExcelTools;
import com.brilalor.ExtenXLS.ui.ExtenXLSCellRenderer;
import com.brilalor.ExtenXLS.ui.ExtenXLSTable;
import com.brilalor.ExtenXLS.ui.WorkSheetTableModel;
import com.brilalor.swingtools.DragTableUI;
import com.brilalor.swingtools.TransferableTableCell;
import com.brilalor.toolkit.Logger;
import com.brilalor.toolkit.ResourceLoader;
import com.brilalor.toolkit.StringTool;

import java.awt.Point;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

public class MapperTable extends ExtenXLSTable {
	private static final long serialVersionUID = 8092599046807732991L;
	DataObject dataObject;
	public PersistenceEngine persistenceEngine=null;
	public ExplorerPanel explorerPanel=null;
	
	public MapperTable() {
		super();
	}

	public void setPersistenceEngine(PersistenceEngine pe){
		persistenceEngine=pe;
	}
	/**
	 * A null event is allowed; the popup then opens at this table's screen position instead of the
	 * drop point.
	 */
	public void handleDrop(DropTargetDropEvent dtde, Object[] droppedData) {
		this.getRootPane().getContentPane().repaint();
		double x = 0, y = 0;
		Point pt = null;
		if (dtde!=null){
			pt = dtde.getLocation();
			dtde.dropComplete(true);
			x = pt.getX();
			y = pt.getY();
		} else {
			pt = this.getLocationOnScreen();
			x = pt.getX();
			y = pt.getY();
		}

		// dropped data: cell range spec and DataObject
		String rangeSpec = (String)droppedData[0]; 
		// Slot 0 holds the "row,col^row,col^name..." range spec rather than a sheet name; slot 1
		// holds the DataObject.
		DataObject extenBean = (DataObject)droppedData[1]; 
		String parsed[]=this.parseRangeSpec(rangeSpec); 
		 
		// Range comes out in the form Sheet!StartCell:EndCell, built by parseRangeSpec.
		extenBean.setVal("range", parsed[0]);
		// Bindings are written only into objects that define the matching column.
		if (extenBean.getColinfoByName("parambinding")!=null) {
			extenBean.setVal("parambinding", parsed[1]);
		}
		if (extenBean.getColinfoByName("fieldbinding")!=null){
			extenBean.setVal("fieldbinding", parsed[1]);
		}
		extenBean.setVal("data_type", parsed[2]);
		// RdfDataObjects are keyed on range and get the resource loader if one is registered; a
		// failure to apply it is ignored.
		if (extenBean instanceof RdfDataObject){
			((RdfDataObject)extenBean).setKeyName("range");
			if (System.getProperties().get(RdfDataObject.EXTENBEAN_LOADER_NAME)!=null){
				try{ 
					((RdfDataObject)extenBean).setProps((ResourceLoader)System.getProperties().get(RdfDataObject.EXTENBEAN_LOADER_NAME));
				}catch (Exception e){}
			}  
		}
		extenBean.setKeyCol("range");
		extenBean.setFactory(persistenceEngine);
		// Showing an internal frame does not block, so storeDataObject runs right away, before the
		// user edits anything.
		DataObjectEditorFrame  dof = new DataObjectEditorFrame( extenBean);
		dof.getComponentPanel().setTreeMode(true);
		dof.setLocation( (int) x, (int) y);
		dof.setVisible(true);
		storeDataObject(extenBean);
	}
	public void setExplorer(ExplorerPanel gpanel){
		this.explorerPanel=gpanel;
	}
	/**
	 * Adds the DataObject to the mapper tree, stores it and refreshes the renderer's ranges.
	 * 
	 * @param theObj
	 */
	public void storeDataObject(DataObject theObj){
		try{
			// If the tree is not registered the lookup yields null, and the exception this causes
			// is logged by the catch below.
			ExtenXLSMapperTree myTree=(ExtenXLSMapperTree)System.getProperties().get("ExtenXLSMapperTree");
			RdfDataObject newObj = (RdfDataObject)theObj;
			RdfDataObject lastSelectedDataObject = (RdfDataObject) myTree.getTree().getLastSelectedPathComponent();
			RdfDataObject rootDO = (RdfDataObject) myTree.getTree().getModel().getRoot();
			Hashtable queries=myTree.getQueries();
			// Missing connections or queries only log warnings; the object is still added and
			// stored.
			if (myTree.getConnections().length==0){
				Logger.logWarn("ExtenXLSRowTable.addNewNode() No Connections in DOML");
				Logger.logInfo(explorerPanel.getDocument().toString()); 
			}
			if (queries.size()==0){
				Logger.logWarn("ExtenXLSRowTable.addNewNode() No Queries in DOML");
			}
			// Parent choice: if the selected node's name is a key in the queries table, the object
			// goes under that query; in every other case, including no selection, it goes under
			// the root.
			if (lastSelectedDataObject!=null){
				String name=lastSelectedDataObject.toString();
				if (myTree.getQueries().get(name)!=null){
					((RdfTreeModel) myTree.getTree().getModel()).addNode((RdfDataObject) myTree.getQueries().get(name), newObj);
				} else {
					((RdfTreeModel) myTree.getTree().getModel()).addNode(rootDO, newObj);
				}
			}else {
				((RdfTreeModel) myTree.getTree().getModel()).addNode(rootDO, newObj);	
			}
			// Stored after being added to the tree, then its path is refreshed so the new node
			// appears.
			newObj.store();
		    ((RdfTreeModel) myTree.getTree().getModel()).refreshPath(newObj.getTreePath() );
		    // Ranges are collected from the root, so the renderer receives every mapped range in
		    // the tree, not just the new one.
		    Vector rangenames= new Vector();
		    rootDO.collectRanges(null, rangenames, null, ((WorkSheetTableModel)this.getModel()).getWorkSheet().getWorkBook());
	    	CellRange[] rarray = new CellRange[rangenames.size()];
	    	renderer.setRanges( (CellRange[]) rangenames.toArray(rarray));
	    	
		} catch (Exception e){
			Logger.logErr("ExtenXLSRowTable failed to store new CellRange DataObject.  ", e);
		}
		
	}
	/**
	 * Parses a "row,col^row,col^name..." spec into the target range, the column bindings,
	 * the column types and the row count.
	 */
	String[] parseRangeSpec(String spec){
		// The spec needs at least two tokens, each with a comma, or the parsing below throws.
		// Trace "2,1^4,3^id^name" with inherited lastrow L and lastcol C: row span 4-2=2 goes to
		// [3], rows run from L+1 to L+3, column span is 3-1=2, so the range runs from column C at
		// row L+1 to column C+2 at row L+3. [1] becomes "id,name" and [2] the classes of columns 1
		// and 2.
		String[] result = new String[4];
		String sheetName = ((WorkSheetTableModel)this.getModel()).getWorkSheet().getSheetName();
		String outspec="";
		String dotype="";
		String[] rarr=StringTool.getTokensUsingDelim(spec, "^");
		 int srow=Integer.parseInt(rarr[0].substring(0,rarr[0].indexOf(",")));
		 int erow=Integer.parseInt(rarr[1].substring(0,rarr[1].indexOf(",")))-srow;
		 result[3]=String.valueOf(erow);
		 erow += lastrow + 1;
		 srow=lastrow + 1;
		 int scol=Integer.parseInt(rarr[0].substring(rarr[0].indexOf(",")+1));
		 int ecol=Integer.parseInt(rarr[1].substring(rarr[1].indexOf(",")+1))-scol;
		 String colName=ExcelTools.getAlphaVal(lastcol);
		 String startCell=colName+String.valueOf(srow);
		 colName=ExcelTools.getAlphaVal(lastcol+ecol);
		 String endCell=colName+String.valueOf(erow);
		 String range=sheetName+"!" + startCell + ":" + endCell ;
         if (DEBUG) Logger.logInfo(range);		 
		// With only two tokens there are no bindings: [1] and [2] stay empty.
		switch (rarr.length){
		 case 2: break;
		 default: for (int i=2; i<rarr.length; i++){
			 	outspec += rarr[i] +",";
			 	// The binding at token i is column scol+i-2, counting from the start column.
			 	dotype+=getModel().getColumnClass(scol+i-2)+",";
			}
		}
		 result[0]=range;
		 // Math.max guards the empty strings left when there are no bindings, so substring never
		 // gets a negative end.
		 result[1]=outspec.substring(0, Math.max(outspec.length()-1, 0));
		 result[2]=dotype.substring(0, Math.max(dotype.length()-1, 0));
	return result;
	}

	/**
	 * handle a DataObject dropped onto this table
	 */
	public void drop(DropTargetDropEvent event) {
		// The data is read only when the event source is not a MapperTable; an unsupported flavor
		// or an I/O failure is logged and nothing is mapped.
		if (! (event.getSource() instanceof MapperTable)) {
            try {
                Object droppedData[] = (Object [])event.getTransferable().getTransferData(TransferableTableCell.OBJECT_ARRAY_FLAVOR);
                handleDrop(event, droppedData);
            }  catch (UnsupportedFlavorException ufe) {
                Logger.logErr(ufe);
            }
            catch (IOException ioe) {
                Logger.logErr(ioe);
            }
		}
		// Completion is signalled even when nothing was read.
		event.dropComplete(true);
	}

	public MapperTable(WorkSheetTableModel tm){
		super(tm);
		 renderer = new ExtenXLSCellRenderer();
	}
	
	public ExtenXLSCellRenderer getExtenXLSCellRenderer(){
		return renderer;
	}

	/**
	 * Initialization of the UI... called by JTable
	 */
	public void initUI() {
		super.initUI();
		setBorder(null);
		// Installs the drag-capable table UI in place of the one set by super.initUI.
		DragTableUI mltUI = new DragTableUI(); 
		this.setUI(mltUI);
		addMouseListener (
            new MouseAdapter() {
                public void mousePressed(MouseEvent e) {
                }
            }
        );
		addMouseListener(
			new MouseAdapter() {
				public void mouseClicked(MouseEvent me) {
				}
			}
		);
		addMouseListener(
			new MouseAdapter() {
				public void mouseDragged(MouseEvent me) {
				}
			}
		);
		addMouseListener(
			new MouseAdapter() {
				public void mouseReleased(MouseEvent me) {
				}
			}
		);

		  // This table serves as its own drag gesture listener for copy and move gestures.
		  dragSource.createDefaultDragGestureRecognizer(this, 
		    DnDConstants.ACTION_COPY_OR_MOVE, this);
		  
		  // The renderer is built over this table's model, and storeDataObject later passes the
		  // mapped ranges to it.
		  renderer=new ExtenXLSCellRenderer((WorkSheetTableModel)getModel());
		  this.setDefaultRenderer(Object.class, renderer );
	}

}
