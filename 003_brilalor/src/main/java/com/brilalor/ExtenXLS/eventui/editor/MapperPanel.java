package com.brilalor.ExtenXLS.eventui.editor;

import com.brilalor.ExtenBean.DataObject;
import com.brilalor.ExtenBean.model.RdfDataObject;
import com.brilalor.ExtenBean.model.RdfTreeModel;
import com.brilalor.ExtenBean.model.RdfXmlDocument;
import com.brilalor.ExtenXLS.CellRange;
import com.brilalor.ExtenXLS.eventui.ExtenXLSPanel;

import java.util.Hashtable;

import javax.swing.JTree;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeSelectionEvent;

public class MapperPanel extends ExtenXLSPanel implements javax.swing.event.TableModelListener,com.brilalor.ExtenBean.model.TreeNodeListener
{

    private static final long serialVersionUID = 8080962724549350538L;
    java.util.Vector rangeVector = new java.util.Vector();
    java.util.Vector dataObjectVector = new java.util.Vector();
    java.util.Hashtable nameTable = new java.util.Hashtable();
    RdfDataObject currentDataObject = null;

    /** The lastTemplatePath is the path of the last template that has been
    * loaded, so that the same workbook is not reloaded again.
    */
    String lastTemplatePath ="";

    JTree tree = null;
    
    public Hashtable getNameTable()
    {
        return nameTable;
    }
    
    public DataObject[] getDataObjects()
    {
        // Returns a new array. Changing it does not affect the panel's vector.
        return (DataObject[])dataObjectVector.toArray(new DataObject[dataObjectVector.size()]);
    }

    public java.util.Vector getRangeVector()
    {
        return rangeVector;
    }

    public CellRange[] getRanges()
    {
        return (CellRange[])rangeVector.toArray(new CellRange[rangeVector.size()]);
    }

    public void reloadData()
    {
    	// Cleared first, so repeated reloads do not accumulate ranges, names or data objects.
    	rangeVector.removeAllElements();
        nameTable.clear();
        dataObjectVector.removeAllElements();


        // A model that is not an RdfTreeModel leaves all three collections empty and registers no
        // listener.
        if (!(tree.getModel() instanceof RdfTreeModel)) return;
        ((RdfTreeModel)tree.getModel()).addListener(this);

        ((RdfDataObject)((RdfTreeModel)tree.getModel()).getRootNode()).collectRanges(dataObjectVector, rangeVector, nameTable, workBookPanel1.getWorkBook());

        // now give the Ranges to the sheet renderers
        java.util.Vector sheetRenderers = workBookPanel1.getSheetRenderers();
        for (int i = 0; i < sheetRenderers.size(); i++)
            ((com.brilalor.ExtenXLS.ui.ExtenXLSCellRenderer)sheetRenderers.get(i)).setRanges(getRanges());
    }


    /**
     * Called when a node of the tree has changed; reloads the workbook if the template path changed
     *
     */

    public void nodeChanged(RdfDataObject nodeChanged)
    {
    	boolean n = false;
    	// A repeated event for the same node as the previous call sets n. That blocks the template
    	// reload below.
    	if (currentDataObject == nodeChanged)
    		n = true;
    	else
    		currentDataObject = nodeChanged;


        try {
        	// An exception here means the node has no schema, and the node is ignored.
        	if (nodeChanged.getKeyColName() == null) return;
        } catch (Exception ex)
        {// Catch an exception silently that can occur where there is no
         // Schema available for a value
        	return;
        }


    	if (nodeChanged.getKeyColName().equals("templatepath") && !n)
    	{
	        String templatePath = nodeChanged.getStringVal(0, "templatepath");
    		// A reload is offered only for a non-empty path that differs from the last one
    		// handled. lastTemplatePath is updated even if the user declines, so the same path is
    		// not asked again.
    		if (!lastTemplatePath.equals(templatePath) && !templatePath.equals(""))
    		{
    			workBookPanel1.setXLSTemplateFilePath(templatePath);
	    		if (askQuestion("Reload: " + templatePath))
       				try{workBookPanel1.initXLS();}catch(Exception e){el.exceptionThrown(e);}

	    		lastTemplatePath = templatePath;
    		}
    	}
    }

    /**
    * Open the XLS file from bytes.
    *
    * @param workBookBytes The bytes from which a workbook should be loaded
    */
    public void openBytes(byte[] workBookBytes, ExtenXLSMapperFrame mf)
    {
        try {
	        // Clear the template path
	        workBookPanel1.setXLSTemplateFilePath("");

	        // Load the workbook
	        workBookPanel1.initXLS(workBookBytes);

	        // Align with the book
	        book = workBookPanel1.getWorkBook();

	        // A workbook loaded from bytes has no file, so an empty template path is stored.
	        this.applyTemplatePath(mf,"");

	    } catch (Exception e1)
		{
	    	com.brilalor.toolkit.Logger.logWarn("Opening XLS from bytes: " + e1.toString());
	    	if (el != null)
	    		el.exceptionThrown(e1);
		}
   	}

    /**
     * Open XLS Template.  Applies the opened template to the default tree model
     *
     * @param templatePath String
     */
    public void openTemplate(String templatePath,ExtenXLSMapperFrame mf)
    {
        try
        {
            // Set the String Path
            workBookPanel1.setXLSTemplateFilePath(templatePath);
            // Load the workbook
            workBookPanel1.initXLS();
            //get handles to current interactive dnd table listeners and set this panel as owner
            final java.util.List dndListeners = workBookPanel1.getSheetTables();
            // Each sheet table is handed this panel as owner. The list must contain only
            // RangeDropTable instances.
            for (int i=0;i<dndListeners.size();i++)
            	((com.brilalor.ExtenXLS.eventui.editor.RangeDropTable)dndListeners.get(i))
            			.setOwner(this);

            // Align with the book
            book = workBookPanel1.getWorkBook();

            // Store the template path relative to the base directory
            String baseDir = mf.getCurrentDirectory();
            // Backslashes become forward slashes, then the base directory is removed. For example,
            // "C:\data\book.xls" with base "C:/data/" becomes "book.xls".
            String relativePath = com.brilalor.toolkit.StringTool.replaceText(templatePath, "\\", "/");
            relativePath = com.brilalor.toolkit.StringTool.replaceText(relativePath, baseDir, "");

            this.applyTemplatePath(mf,relativePath);

        } catch (Exception e1)
		{
        	com.brilalor.toolkit.Logger.logWarn("Opening XLS File: "+ templatePath + " : " + e1.toString());
        	if (el != null)
        		el.exceptionThrown(e1);
		}

    }

    /** Calling this method will update the global DataObjects representing this workbook to match the just-loaded template
     *
     * @param mf
     * @param templatePath
     * @throws Exception
     */
    private void applyTemplatePath(ExtenXLSMapperFrame mf, String templatePath) throws Exception {

        this.initNamedRangeCombo();

        // Attach a TableModelListener to this panel
        workBookPanel1.addTableModelListener(this);
        workBookPanel1.validate();
        this.workBookPanel1.setVisible(true);
        this.JButton2.setEnabled(true);

        // tell the owning frame so's he can set the template path
        if (mf != null) {
            // Set the template path
        	RdfXmlDocument ds =(RdfXmlDocument)mf.getEditorPanel().getEditorTreePanel().getTreeModel().getRootNode();
            ds.setVal("templatepath", templatePath);
            ds.store();
            lastTemplatePath = templatePath;
            // Set the title bar to this selected template
            mf.setTitle(templatePath);
            mf.setVisible(true);
        }

    }


    public void tableChanged(javax.swing.event.TableModelEvent e)
    {
    	com.brilalor.toolkit.Logger.logInfo("ExtenXLSMAPPanel:tableChanged");
    	// The tree must be non-null when a table changes.
    	tree.validate();
    }

    /**Contructs an ExtenXLSMapper with a blank JTree
     */
    public MapperPanel()
    {
        this(new JTree());
    }


    /**Constructs an ExtenXLSMapper for a particular JTree in the context of the application
     * it is being used in.
     */
    public MapperPanel(JTree tree)
    {
        super();
        this.tree = tree;
        workBookPanel1.addTableModelListener(this);
        // The latest constructed panel replaces any earlier one under this system property key.
        System.getProperties().put("ExtenXLSMapperTree",this);
    }


    /**Set the JTree of the panel
     */
    public void setTree(JTree tree)
    {
        this.tree = tree;
    }


    /**Get the JTree associated with the panel
     *
     * @return JTree
     */
    public JTree getTree()
    {
        return tree;
    }

    public void valueChanged(TreeSelectionEvent value)
    {
        // NOP
    }

    public void applyPreferredSize()
    {
        try
        {
            // Set the panel's size
            this.setPreferredSize(new java.awt.Dimension(791, 251));
        } catch (Exception ex) {
        	ex.printStackTrace();
        }

    }

	public void onTreeModelChanged(TreeModelEvent arg0) {
		// should be no-op
	}


}
