package com.brilalor.ExtenXLS.ui.mapper;

import com.brilalor.ExtenBean.model.RdfDataObject;
import com.brilalor.swingtools.DraggableTable;
import com.brilalor.swingtools.TransferableTableCell;
import com.brilalor.toolkit.Logger;
import com.brilalor.toolkit.StringTool;
import com.symantec.itools.javax.swing.icons.ImageIcon;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragSource;
import java.awt.dnd.DragSourceDropEvent;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.EventObject;

import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

/**
 * This class is a JTable used for editing parameter types in query tools. 
 * 
 *
 * 
 * TODO: constrain the permitted values that can be enterted in the Request cell
 * 		possible values: None, request, application, session
 */
public class ParameterTable extends DraggableTable{
	private static final long serialVersionUID = 498137165542718355L;
	boolean DEBUG= false;
	DefaultTableModel model;
	JButton addButton=new JButton();
	JButton deleteButton= new JButton();
	JButton insertButton= new JButton();
	private boolean editable= true;
	JPopupMenu popupMenu= new JPopupMenu();
	int editRow=0;
	TransferableTableCell droppedCell=null;
	private boolean comboEnabled;
	
	/**
	 * 
	 * Controls whether the entire parameter set can be edited
	 * (allows it to be set viewable only);
	 * 
	 * @param newEditable
	 */
	public void setEditable(boolean newEditable){
		editable= newEditable;
	}
  	/**
	 * All cells are editable unless the table has been set to view only.
	 */
	@Override
	public boolean isCellEditable(int row, int col){
  		return editable; 
	 }

	/**
	 * Builds the table model first, so the listeners and editors added after it find the three
	 * columns in place.
	 */
	public ParameterTable(){
		initTable();
		setCellSelectionEnabled(true);
		setToolTipText("enter parameter variable information");
		setFont(new java.awt.Font("Dialog", Font.BOLD, 10));
		ButtonListener myListener= new ButtonListener();
		deleteButton.addActionListener(myListener);
		insertButton.addActionListener(myListener);
		addButton.addActionListener(myListener);
		addKeyListener(new KeyRevalidator());
		addMouseListener(new MouseHandler());
		//create new icon
		ImageIcon iconNew= new ImageIcon();
		ImageIcon iconRemove= new ImageIcon();
		this.setLayout(new GridLayout(1,1,0, 0));
		try{
  			// A missing image leaves the empty icons made above; the empty catch keeps
  			// construction from failing over artwork.
  			byte[] b= com.brilalor.toolkit.ResourceLoader.getBytesFromJar("/com/brilalor/ExtenXLS/ui/images/New16.gif");
  			iconNew = new ImageIcon(Toolkit.getDefaultToolkit().createImage(b));
  			byte[] c= com.brilalor.toolkit.ResourceLoader.getBytesFromJar("/com/brilalor/ExtenXLS/ui/images/remove.gif");
  			iconRemove = new ImageIcon(Toolkit.getDefaultToolkit().createImage(c));
		} catch (Exception ex){ }
		addButton.setIcon(iconNew);
		insertButton.setIcon(iconNew);
		deleteButton.setIcon(iconRemove);
		addButton.setToolTipText("create new query parameter");
		addButton.setBackground(Color.lightGray);
		deleteButton.setToolTipText("delete query parameter");
		deleteButton.setBackground(Color.lightGray);
	}
	/**
	 * show popup menu to perform the following operations:
	 * new parameter - simply adds a new field in the popup menu	
	 * delete parameter - delete the selected row on which we are sitting
	 * insert this parameter - move this parameter into the query string
	 * @param evt mouse event received
	 */
	public void showPopupMenu(MouseEvent evt){
		// do popup
		this.popupMenu.setVisible(false);
		// Only a non-left button opens the menu, and never while the table is view only; a left
		// click just hides any open menu.
		if (editable && (evt.getButton() != MouseEvent.BUTTON1) ){
			popupMenu= new JPopupMenu();
			addButton.setText("add new parameter   ");
			popupMenu.add(addButton);
			// Delete and insert act on the selected row, so they are offered only when a row is
			// selected.
			if (getSelectedRow() >-1){
				deleteButton.setText("delete this parameter");
				popupMenu.add(deleteButton);
				insertButton.setText("insert into query");
				popupMenu.add(insertButton);
			}
			Point po= getLocationOnScreen();
			// The menu is placed at the click's horizontal position but at the table's top edge,
			// not at the click height.
			int x= evt.getX() + (int)po.getX() ;
			int y= (int)po.getY();
			popupMenu.setLocation(new Point(x, y));
			popupMenu.setVisible(true);
			popupMenu.validate();
			}
	}
	/**
	 * one or more selected parameter rows are transformed into 
	 * name|default|source strings and dragged onto the data map layout
	 * 
	 * @param dge
	 */
	public void dragGestureRecognized (DragGestureEvent dge){
	      int[] rows = getSelectedRows();
	      int[] noncontigcols = new int[getColumnCount()];
	      String[] totalcolnames= new String[getColumnCount()];
	      for(int c=0; c<totalcolnames.length; c++) { totalcolnames[c]= this.getColumnName(c); noncontigcols[c] = c; }
 	      String[] pairs= new String[rows.length];
	      for (int i = 0; i < pairs.length; i++) {
	      	// Each selected row becomes one name|default|source string, in selection order.
	      	pairs[i]= getParameterRow(rows[i]);
	      }
	      RdfDataObject rd= new RdfDataObject();
	      String rangeName= "New Range...";
	      rd.setIsNew(true);
	      RdfDataObject.assignTableName(rd, "paramrange");
	      ParameterTransferable transferable =
	   	        new ParameterTransferable(pairs, rows, noncontigcols, totalcolnames, rd);
	      try {
		    // Starting a drag while another is still active throws; the exception is logged and
		    // the gesture is dropped.
		    dragSource.startDrag (dge, DragSource.DefaultCopyDrop, transferable, this);
	      }catch(Exception e){
	        Logger.logInfo("ParameterTable.dragGestureRecognized: Cannot start drag while still in drag");
	      }
	}
	/**
	 * mouse drag has ended
	 * @param dsde
	 */
	public void dragDropEnd(DragSourceDropEvent dsde){
		boolean ok= dsde.getDropSuccess();
	}
	/**
	 * 
	 * takes query parameter string in the following format and adds it to the ParameterTable:
	 * variablename|default|source
	 * @param s
	 */
	public void addParameter(String s){
		// Missing default or source fields become empty strings; only the name is required.
		String a[]= StringTool.splitString(s, "|");
		Object[] newrow = new Object[3];
		newrow[2]= "";
		newrow[1] = "";
		newrow[0] = "";
		newrow[0]= a[0];
		if(a.length>1) newrow[1] = a[1];
		if(a.length>2) newrow[2] = a[2];
		
	    // Row 0 is never replaced, so an editRow of 0 always appends.
	    if(editRow>0 && editRow<model.getRowCount()){
	    	// replace a param value
	    	for(int i=0; i<3; i++){
	    		model.setValueAt(newrow[i], editRow, i);
	    	}
	    } else {
			model.addRow(newrow);
	    	
	    }

	}
	/**
	 * A parameter has been dropped on the parameter table
	 * 
	 * @param dtde
	 */
	public void drop(DropTargetDropEvent dtde) {
		if (dtde.getTransferable() instanceof TransferableTableCell){
			// The dropped cell is kept, but the drop itself is always reported as failed.
			droppedCell= (TransferableTableCell)dtde.getTransferable();
		}
		// here we just reject dropping on the parameter table
		dtde.dropComplete(false);
	}
	/**
	 * drags onto the parameter table are rejected
	 */
	public void dragEnter (DropTargetDragEvent dtde){
		dtde.rejectDrag();
	}
	/**
	 * remove all parameters
	 *
	 */
	public void clearParameters(){
		// Rows are removed from the end so the remaining indexes do not shift while removing.
		if (model.getRowCount()>0){
			  while (model.getRowCount()>0)
				model.removeRow(model.getRowCount() -1); 
		}
		sizeColumnsToContent();
		// Removes child components as well as rows, and the columns are resized to their headers.
		this.removeAll();
		this.revalidate();
	}
	/**
	 * load or re-load the parameters stored on a query
	 * the parameter string has the form:
	 * name1|default1|source1:name2|default2|source2:...
	 * 
	 * @param s
	 */
	
	public void loadParameters(String s){
		// Example: "a|1|request:b" gives two rows, ("a","1","request") and ("b","",""). Existing
		// rows are removed first, so loading replaces rather than merges.
		String p[]= StringTool.splitString(s, ":");
		Object[] newRow = null;
		this.clearRows();
		for(int i=0; i<p.length; i++){
			String toks[]= StringTool.splitString(p[i], "|");
			Object newrow[]= new Object[3];
			newrow[0] = toks[0];
			if(toks.length>1) newrow[1] = toks[1];
			else newrow[1] = "";
			if(toks.length>2) newrow[2] = toks[2];
			else newrow[2] = "";
		    model.addRow(newrow);
		}
		this.revalidate();
	}
	
	/**
	 * 
	 * delete a parameter row, i.e. make it fall off the parameter list
	 * 
	 * @param newevt
	 */
	void deleteParameter(ActionEvent newevt) {
		// No selected row means there is nothing to delete; a row with a null name is kept as
		// well.
		if (getSelectedRow() < 0){
			return;
		}
		if (getSelectedRow()>-1){
			String p= (String)model.getValueAt(getSelectedRow(), 0);
			if (p!=null && confirm("Delete the "+ p +  " parameter?"))
				model.removeRow(getSelectedRow());
		}
	} 
	
	void clearRows() {
		for(int i=model.getRowCount()-1; i>=0; i--){
			model.removeRow(i);
		}
	}
	/**
	 * 
	 * insert a default parameter row at the top of the table
	 * @param newevt
	 */
	void insertDefaultRow(ActionEvent newevt) {
		// New rows always go to the top of the table, above existing parameters.
		model.insertRow(0, createDefaultRow());
	} 
	
	/**
	 * 
	 * @param newevt
	 */
	public void insertIntoQuery(ActionEvent newevt) {
		Logger.logInfo( "ParameterTable insert Parameter UNIMPLEMENTED");
	} 
	private Object[] createDefaultRow(){
		Object[] newrow = new Object[3];
		// The name uses the count before insertion plus one, e.g. with 2 rows the new row is "New
		// Parameter 3". Names can repeat after deletes.
		int rc= getRowCount();
		rc++;
		newrow[0] = "New Parameter " + rc;
		newrow[1]= "none";
		newrow[2]= "request";
		return newrow;
	}
	
	boolean confirm(String s) {
		try {
    		Toolkit.getDefaultToolkit().beep();
    		// A failure showing the dialog counts as "no", so nothing is deleted.
    		return (JOptionPane.showConfirmDialog(this, s, "Data Results Panel", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE) == JOptionPane.YES_OPTION);
		}
    	catch (Exception e) { return false;}
	}
	/**
	 * Give the parameter table a little ui, name columns etc
	 */
	public void initTable(){
		super.initUI();
		// The model starts with one empty row, so a fresh table already holds a blank parameter.
		Object[][] rowData= {{"","",""}};
		String[] title_data= new String[3];
		title_data[0] = "variable"; 
		title_data[1] = "default";
		title_data[2] = "source";
		model= new DefaultTableModel(rowData, title_data);
		model.setColumnIdentifiers(title_data);
		this.setModel(model);
		JComboBox combo = new JComboBox();
		combo.addKeyListener(new KeyRevalidator());
		// The source combo is editable, so values other than the four listed ones can be typed in.
		combo.setEditable(true);
		combo.addItem("request");
		combo.addItem("application");
		combo.addItem("session");
		combo.addItem("bean value");
	    this.setDragEnabled(true);

		ComboEditor ced= new ComboEditor(combo);
		// Only the source column (index 2) gets the combo editor; the other columns keep the
		// default editors.
		this.getColumnModel().getColumn(2).setCellEditor(ced);
		this.revalidate();
	}
	/**
	 * sez whether or not the request/source column is a combo box;
	 * when disabled, every column gets a read-only editor
	 * 
	 */
	public void setComboEnabled(boolean enable){
		comboEnabled= enable;
		// Enabling does not put the combo back; once disabled, every column stays read-only until
		// the editors are replaced.
		if(!comboEnabled){
		   for(int i=0; i<this.getColumnCount(); i++){
		        TableColumn column= this.getColumnModel().getColumn(i);
		   		column.setCellEditor(new ReadOnlyEditor(new JTextField()));
		   }
		}    
	}
	public class ReadOnlyEditor extends DefaultCellEditor{
		private static final long serialVersionUID = 3885126140575351700L;
		public ReadOnlyEditor(JTextField field) {
	        super(field);
	    }
	    // cells using this editor are never editable
	    @Override
	    public boolean isCellEditable(EventObject e) {
	        // Rejects every event type, mouse or not.
	        if (!(e instanceof MouseEvent)) return false;
	        return false;
	    }
	    public boolean canStartEditing() {
	        return(true);
	    }
	}

	/**
	 * Return a parameter string from the query parameters entered in this table
	 * Parameter string is in the form:
	 * paramName|default1|source1:paramName2|default2|source2:...
	 * 
	 * @return
	 */
	public String getParameterString(){
		StringBuffer sb= new StringBuffer();
		// An empty table gives "", while rows with a null first name give "none".
		if(model.getRowCount() <1) return "";
		String s=(String)model.getValueAt(0, 0);
		if (s!=null){
			for(int i=0; i<model.getRowCount(); i++){
			  sb.append(getParameterRow(i));
		      sb.append(":");
			}
		}
		if(sb.length()<1) sb.append("none");
		else sb.setLength(sb.length()-1);
		
		return sb.toString();
	}
	
	public String getParameterRow(int x){
		StringBuffer sb= new StringBuffer();
		if(model.getRowCount() <1) return "";
		// Rows with a null name produce "none" rather than a name|default|source string.
		String s=(String)model.getValueAt(x, 0);
		if (s!=null){
		  sb.append((String)this.getValueAt(x, 0));
		  sb.append("|");
		  String defaultValue= (String)this.getModel().getValueAt(x, 1);
		  String source= (String)this.getModel().getValueAt(x, 2);
		  sb.append(defaultValue);
		  sb.append("|");
		  sb.append(source);
		}
		if(sb.length()<1) sb.append("none");
		
		return sb.toString();
	}
	/**
	 * Sizes each column to fit its header
	 */
	public void sizeColumnsToContent(){
	    Object columnIdentifier=null;
	    int onscreen_max_width= 0;
	    java.util.Vector displayedColumns = new java.util.Vector();
	    String name;
	    int num_rows, num_cols;
	    TableColumn tableColumn;
	    
	    num_cols= model.getColumnCount();
	    num_rows= model.getRowCount();
	    
	    for (int colNum = 0; colNum < this.getColumnCount(); colNum++){
	    	// Width is the header's preferred width, with a floor of 25 pixels; cell contents are
	    	// not measured.
	    	int max_width= 25;
	    	int max_row=0;
	    	tableColumn= this.getColumnModel().getColumn(colNum);
	        TableCellRenderer headerRenderer = this.getDefaultRenderer(model.getColumnClass(colNum));
	        Component headerComp = headerRenderer.getTableCellRendererComponent(this, tableColumn.getHeaderValue(), false, false, 0, colNum);
	    	int new_max_width= headerComp.getPreferredSize().width;
	    	if (new_max_width > max_width) max_width= new_max_width;
	    	tableColumn.setPreferredWidth(max_width);
	    }
 	    
	}

	class ButtonListener implements ActionListener{
	    public void actionPerformed (ActionEvent newevt){
	    	popupMenu.setVisible(false);
	        // Ends any edit in progress first, so a typed value is committed before rows are added
	        // or removed.
	        if(getCellEditor()!= null) getCellEditor().stopCellEditing();
	    	Object source = newevt.getSource();
	        if (source == deleteButton){
  		    	deleteParameter(newevt);
	        }
	        else if (source == addButton){
  		    	insertDefaultRow(newevt);
	        }
	        else if (source == insertButton){
  		    	insertIntoQuery(newevt);
	        }
	        else repaint();
	    }
	}
 	  
	class ParameterTransferable extends TransferableTableCell {
		ParameterTransferable(String[] parameters, int[] rows, int[] cols, String[] columnNames, Object dataobject){
			super();
			super.colnames=columnNames;
			super.rows= rows;
			super.cols= cols;
			if (DEBUG){
			    for(int i=0; i<super.rows.length; i++){
				Logger.logInfo("row: "+ rows[i]);
			    }
			    for(int i=0; i<super.cols.length; i++){
				Logger.logInfo("col: "+ cols[i]);
			    }
			}
			// datastr holds the first row,col, then "^", then the last row,col, then one
			// "^"-separated parameter string per row. For example, rows {2,4} with cols {0,1,...}
			// give "2,0^4,<last col>^p2^p4".
			datastr +=super.rows[0]+ "," + super.cols[0] ;
			datastr+= "^";
			datastr+= super.rows[super.rows.length-1] + "," + super.cols[super.cols.length-1] ;
			for(int i=0; i<parameters.length; i++){
				datastr+= "^";
				datastr+= parameters[i];
			}
			data[0]= datastr;
			data[1]=dataobject;
		}
	}

	class KeyRevalidator implements KeyListener {
	    public void keyTyped(KeyEvent newevt) {
		    // keyPressed and keyReleased events never carry the KEY_TYPED id, so only keyTyped
		    // ever revalidates.
		    if (newevt.getID()== KeyEvent.KEY_TYPED){
		    	ParameterTable.this.validate();
		    	ParameterTable.this.repaint();
	    	}
	    }	    
	    public void keyReleased (KeyEvent newevt){
		    if (newevt.getID()== KeyEvent.KEY_TYPED)
		    {
		    	ParameterTable.this.validate();
		    	ParameterTable.this.repaint();
	    	}
	    }
	    public void keyPressed (KeyEvent newevt) {
		    if (newevt.getID()== KeyEvent.KEY_TYPED){
		    	ParameterTable.this.validate();
		    	ParameterTable.this.repaint();
		    }
      
	    }
	};
	
	class MouseHandler extends MouseAdapter {
		@Override
		public void mousePressed(MouseEvent evt){
			popupMenu.setVisible(false);
			// Both press and click call showPopupMenu, so one right click may rebuild and show the
			// menu twice.
			if(evt.getSource() == ParameterTable.this) showPopupMenu(evt);
		}
		@Override
		public void mouseClicked(MouseEvent evt){
			popupMenu.setVisible(false);
			if(evt.getSource() == ParameterTable.this) showPopupMenu(evt);
 			return;
		}
 	}	

	
	class ComboEditor extends DefaultCellEditor{
		private static final long serialVersionUID = -8377072184798199095L;

		ComboEditor( JComboBox c){
		    super(c);
		    c.setBounds(c.getX(), c.getY(), c.getWidth(), 20) ;
		    //Disabling "lightweight component keyboard navigation” 
		    c.putClientProperty("JComboBox.lightweightKeyboardNavigation", "Heavyweight");
		    // A heavyweight popup is used so the list is not hidden behind other components.
		    c.setLightWeightPopupEnabled(false);
		    // The default delegate is swapped for the one below, so the combo notifies only that
		    // delegate.
		    c.removeActionListener(delegate);
		    class ComboEditorDelegate extends EditorDelegate{
			
				private static final long serialVersionUID = -1796788199660688100L;
				JComboBox comboBox =null;
				
			  ComboEditorDelegate( JComboBox cbox) {
			      super();
			      this.comboBox= cbox;
			  }
		    	    
			  boolean suppressAction;
	    	  public void setValue(Object value) {
			    // Selecting the item from code fires an action event; this flag makes that one
			    // event skip stopping the edit.
			    suppressAction = true;
			    comboBox.setSelectedItem(value);
			  }
			
			  public Object getCellEditorValue() {
			    return comboBox.getModel().getSelectedItem();
			  }
			
			  public void actionPerformed(ActionEvent ae) {
			    if (suppressAction) {
			      suppressAction = false;
			      return;
			    }
			    // Deferred so that the popup state is current; the edit stops only once the list
			    // has closed.
			    SwingUtilities.invokeLater( new Runnable(){
				public void run(){
					if (!comboBox.isPopupVisible()) stopCellEditing();
					comboBox.repaint();
				}
			    });
			  }
			
			  public boolean shouldSelectCell(EventObject eo) {
			    if (eo instanceof MouseEvent) {
					// Drags do not select the cell.
					return ((MouseEvent) eo).getID() != MouseEvent.MOUSE_DRAGGED;
			    }   
			    return true;
			  }

		    }
		    delegate = new ComboEditorDelegate(c);
		    c.addActionListener(delegate);	
		   
		}

	}

}
