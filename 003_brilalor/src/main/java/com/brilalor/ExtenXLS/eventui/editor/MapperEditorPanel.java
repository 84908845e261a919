package com.brilalor.ExtenXLS.eventui.editor;

import com.brilalor.ExtenBean.model.RdfDataObject;
import com.brilalor.ExtenBean.model.RdfTreeModel;
import com.brilalor.ExtenBean.model.RdfXmlDocument;

import java.awt.event.ActionEvent;

/** The MapperEditorPanel is an XMLEditorPanel that passes its data object to the owning mapper frame.
*/
public class MapperEditorPanel extends com.brilalor.ExtenXLS.eventui.editor.XMLEditorPanel implements com.brilalor.ExtenBean.DataObjectActionListener
{
	private static final long serialVersionUID = 1878655184112638723L;

	/**
	 * This is null when built through createDefault. The overridden actions and dataChanged need
	 * setFrame to be called first.
	 */
	ExtenXLSMapperFrame frame = null;

    /**
     * The onDataObjectChanged event of the item type
     */
    public void dataChanged(com.brilalor.ExtenBean.DataObject dataObject)
    {
        RdfTreeModel tm = (RdfTreeModel) super.getTree().getModel();
        com.brilalor.toolkit.Logger.logInfo("DataObjectChanged Event in ExtenXLSXMLEditorPanel");
        RdfDataObject d  = (RdfDataObject)(tm.getRootNode());

        // Only connection_name nodes, and query_name nodes whose SQL is not the string "null",
        // reach the properties panel. Other nodes are ignored.
        if (dataObject.getKeyColName().equalsIgnoreCase("connection_name"))
        {
        	// Update the properties panel
            frame.getSheetPropertiesPanel().nodeChanged((RdfDataObject) dataObject);
        }
        else if (dataObject.getKeyColName().equalsIgnoreCase("query_name") && !dataObject.getStringVal(0, "SQL").equals("null"))
        {
        	// Update the properties panel
            frame.getSheetPropertiesPanel().nodeChanged((RdfDataObject) dataObject);

        }

    }

    public MapperEditorPanel(ExtenXLSMapperFrame f)
    {
        this.frame = f;

    }

    public void setFrame(ExtenXLSMapperFrame f)
    {
    	this.frame = f;
    }

    /**
     * Override the OnSaveAction to pass the saved data object to the mapper frame
     */
    @Override
    public void onSaveAction(ActionEvent e)
    {
    	final boolean good = this.saveFile();
    	// The frame is updated only when the save succeeded.
    	if ( good ) {
    		RdfDataObject o = (RdfDataObject) (this.getDataObjectSource().getRootNode());
	    	frame.setDataObject((RdfXmlDocument)o);

	    	validate();
	    	repaint();
	    }
    }

    @Override
    public void onOpenAction(ActionEvent e)
    {
    	try
        {
    		// A failed open is only logged, and the frame keeps its previous data.
    		super.onOpenAction(e);
            RdfDataObject o = (RdfDataObject) (this.getDataObjectSource().getRootNode());
	    	frame.setDataObject((RdfXmlDocument)o);
        } catch (Exception ex)	{
        	com.brilalor.toolkit.Logger.logInfo("Problem loading file: "+ex.toString());
        }
     }


	/**
	 * Override the OnNewAction to pass the new data object to the mapper frame
	 */
	@Override
	public void onNewAction(ActionEvent e) {
		// This has no try block, so a failure propagates to the caller, which can be the frame's
		// constructor.
		super.onNewAction(e);
		RdfDataObject o = (RdfDataObject) (this.getDataObjectSource().getRootNode());
	    frame.setDataObject((RdfXmlDocument)o);
	}


    private void applyPanelSize()
    {

        try
        {
            // Set the panel's size
            this.setPreferredSize(new java.awt.Dimension(202, 390));
            super.getEditorTreePanel().setPreferredSize(new java.awt.Dimension(195, 345));
        }
        catch (Exception ex)
        {
        	ex.printStackTrace();
        }
    }


    // Creates a default instance
    public static Object createDefault()
    {
        return new MapperEditorPanel(Boolean.FALSE);
    }

    public MapperEditorPanel(Boolean b)
    {
    }
}
