/*
 * An internal frame that holds an ExtenBeanComponentPanel editing one DataObject and floats on the
 * modal layer of the mapper window. The constructor reads two system properties: a Boolean under
 * the EDITPROPERTIES key turns on parameter display, and a JFrame or JDialog under the mapper key
 * provides the layered pane the frame joins. The frame sizes itself from the preferred sizes of
 * the panel's children. createPrototype separately builds a blank, not-yet-stored RdfDataObject
 * for a type from "do_" entries in the extenbean resources.
 */
package com.brilalor.ExtenXLS.ui.mapper;

import com.brilalor.ExtenBean.DataObject;
import com.brilalor.ExtenBean.colinfo;
import com.brilalor.ExtenBean.model.RdfDataObject;
import com.brilalor.toolkit.Logger;
import com.brilalor.toolkit.ResourceLoader;
import com.brilalor.toolkit.StringTool;
import com.symantec.itools.javax.swing.borders.EtchedBorder;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JDesktopPane;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JInternalFrame;
import javax.swing.JTable;
import javax.swing.border.TitledBorder;

public class DataObjectEditorFrame extends JInternalFrame {
	private static final long serialVersionUID = -980885996462364114L;
	JTable table = null;
	RdfDataObject dataObject = null;
	String title = "";
	Object[] values = null;
	String fields[] = null;
	String keyColumn = null;
	String tableName = null;
	boolean modified = false;
	ExtenBeanComponentPanel componentPanel = new ExtenBeanComponentPanel();
	EtchedBorder etchedBorder = new EtchedBorder();
	TitledBorder titledBorder = BorderFactory.createTitledBorder(BorderFactory.createEmptyBorder(), "Edit Cell Range Data Region");
	ButtonGroup buttonGroup = new ButtonGroup();
	
	public void setTable(JTable dragTable) {
		this.table = dragTable;
	}

	public void setValues(Object[] v) {
		values = v;
		// fields of interest:
		String rangeSpec = (String) values[0];
		this.tableName = fields[1];
		this.keyColumn = fields[2];
	}

	public Object[] getValues() {
		return values;
	}

	public ExtenBeanComponentPanel getComponentPanel(){
		return componentPanel;
	}
	
	/**
	 * Shows an editor panel for the given DataObject and places this frame on the modal layer
	 * of the mapper window, if one is registered in the system properties.
	 * 
	 * @param theObj DataObject 
	 */
	public DataObjectEditorFrame (DataObject theObj) {
		// No title; resizable and closable, but neither maximizable nor iconifiable.
		super(null, true, true, false, false);	
		
		 // If the object is not an RdfDataObject the failed cast is swallowed and getDataObject
		 // returns null, while the panel below still edits the object.
		 try {
			 this.dataObject = (RdfDataObject) theObj;
    	} catch (Exception e){ }

		 // Any value that is not a Boolean is ignored and the panel keeps its own default.
		 if (System.getProperties().get("com.brilalor.ExtenXLS.ui.swing.ExtenXLSMapper.EDITPROPERTIES") != null && System.getProperties().get("com.brilalor.ExtenXLS.ui.swing.ExtenXLSMapper.EDITPROPERTIES") instanceof Boolean){
				componentPanel.setShowParams(((Boolean)System.getProperties().get("com.brilalor.ExtenXLS.ui.swing.ExtenXLSMapper.EDITPROPERTIES")).booleanValue() );
		 }
		 componentPanel.setParentContainer(this);	
		
		 // If loading fails, the constructor returns here, so the frame stays empty and is never
		 // added to a window.
		 try {
			componentPanel.loadDataObject(theObj);
		 } catch (Exception e){
			Logger.logErr("PropertiesPanel init from DataObject failed", e);  return;
		 }

		// initialize panel
        componentPanel.setRequestFocusEnabled(true);
        // Asks the look and feel for the smaller palette-style title bar.
        this.putClientProperty( "JInternalFrame.isPalette", Boolean.TRUE );
        this.getContentPane().setLayout(new GridLayout(1, 1, 0, 0));
         this.getContentPane().add( componentPanel);
         componentPanel.validate();
        
        this.setAlignmentY( Component.TOP_ALIGNMENT );
        this.setAlignmentX( Component.LEFT_ALIGNMENT );
        // Width adds up the children's widths and height adds up their heights plus 50; children
        // of 200x100 and 150x40 give a 350x190 frame.
        int width = 0;
        int height = 50;
        Component[] componentList = componentPanel.getComponents();
        for ( int i = 0; i < componentList.length; i++ ) {
            Dimension size = componentList[i].getPreferredSize();
            width += size.getWidth();
            height += size.getHeight();
        }
        Dimension prefSize = new Dimension( width, height );
        this.setSize( prefSize );
        this.setPreferredSize( prefSize );
		ItemHandler iHandler = new ItemHandler();
		ActionHandler aHandler = new ActionHandler();
    	TitledBorder border = BorderFactory.createTitledBorder(
    			BorderFactory.createEmptyBorder(), "Edit "+theObj.toString());
    	border.setBorder(new EtchedBorder());
    	border.setTitleFont(new Font("Sans-Serif", Font.BOLD, 12));
    	border.setTitlePosition(TitledBorder.TOP);
    	border.setTitleColor(Color.black);
        componentPanel.setBorder(border);      
	
        
        // The mapper window is found through system properties; if it is missing or is neither a
        // JFrame nor a JDialog, the frame is not added to any window.
        if  (System.getProperties().get("com.brilalor.ExtenXLS.ui.swing.ExtenXLSMapper")!=null){
        	if  (System.getProperties().get("com.brilalor.ExtenXLS.ui.swing.ExtenXLSMapper") instanceof JFrame){
        		 JFrame j= (JFrame)System.getProperties().get("com.brilalor.ExtenXLS.ui.swing.ExtenXLSMapper");
           		 j.getLayeredPane().add(this, JDesktopPane.MODAL_LAYER);
           		 j.getLayeredPane().moveToFront(this);
        	} else if  (System.getProperties().get("com.brilalor.ExtenXLS.ui.swing.ExtenXLSMapper") instanceof JDialog){
         		 JDialog j= (JDialog)System.getProperties().get("com.brilalor.ExtenXLS.ui.swing.ExtenXLSMapper");
             		 j.getLayeredPane().add(this, JDesktopPane.MODAL_LAYER);
            		 j.getLayeredPane().moveToFront(this);	
        	}
         }
        this.toFront();
        this.moveToFront();
		 // setSelected may throw a veto exception; it is ignored and the frame simply stays
		 // unselected.
		 try	{ this.setSelected(true); }catch (Exception e){}
	}

	
	public DataObject getDataObject() {
		return dataObject;
	}
	
	
	/**
	 * Builds a new DataObject for the given type from the "do_" entries in extenbean.properties.
	 */
	 public RdfDataObject createPrototype(String type){
		 RdfDataObject dd = new RdfDataObject();
		 String colnames =  "";
		 String keycol =  "";
		 String tablename =  "";
		 String defaultVals = "";
		
	    // Keys are "do_" plus the type plus a suffix: _cols, _table, _keycol and _defaults.
	    ResourceLoader l = new ResourceLoader("resources/extenbean");
	    if (l != null) {
	    	String prefix = "do_"+type;
			    // The other three entries are read only when a _cols entry exists; otherwise all
			    // four stay empty strings.
			    if (l.getResourceString(prefix+"_cols") != null){
			    	tablename =  l.getResourceString(prefix+"_table");
			    	colnames =l.getResourceString(prefix+"_cols");
					 keycol =  l.getResourceString(prefix+"_keycol");
					 defaultVals =  l.getResourceString(prefix+"_defaults");
			    }
				    // Each comma-separated column name becomes a colinfo indexed by its position,
				    // so "a,b,c" gives columns 0, 1 and 2.
				    String[] sarr = StringTool.getTokensUsingDelim(colnames, ",");
				    colinfo[] cols = new colinfo[sarr.length];	  
				    for (int i=0; i<cols.length; i++){
				    	cols[i] = new colinfo( sarr[i], i );
				    }
				    dd.setColinfo(cols);
				    dd.setTableName(tablename);
				    dd.setKeyName(keycol);
				    dd.setKeyCol(keycol);
				    sarr = StringTool.getTokensUsingDelim(defaultVals, ",");
				    // Defaults pair with columns by position, so the defaults list must not have
				    // more entries than the column list; "a,b,c" with "1,2" sets a to 1 and b to 2
				    // and leaves c unset.
				    for (int i=0; i<sarr.length; i++){
				    	dd.setVal(cols[i].toString(), sarr[i]);
				    }
				    // Marks the object as not yet stored.
				    dd.setIsNew(true);
				    dd.setDOLookupField(null);
			    
		    } else {
		    	Logger.logInfo("Could not initialize prototype ExtenBeanTreeNode for type: "+type+".  Be sure to define a 'do_' entry in extenbean.properties for this node");
		    }
	   return dd;
	 }

	class ItemHandler implements ItemListener {
		public void itemStateChanged( ItemEvent e ) {
			Object source = e.getSource();
		}
	}

	class ActionHandler implements ActionListener {
		public void actionPerformed( ActionEvent e ) {
			Object source = e.getSource();
		}
	}

}
