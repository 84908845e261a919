/*
 * Extends the XML editor so that edits and document loads reach an ExplorerPanel. dataChanged
 * sends changed connection and query nodes to the explorer's node listener, and the save-as, open
 * and new actions hand the editor's root document to the explorer. The explorer field must be set,
 * by the ExplorerPanel constructor or setExplorer, before these run.
 */
package com.brilalor.ExtenXLS.ui.mapper;

import com.brilalor.ExtenBean.DataObject;
import com.brilalor.ExtenBean.DataObjectActionListener;
import com.brilalor.ExtenBean.model.RdfDataObject;
import com.brilalor.ExtenBean.model.RdfTreeModel;
import com.brilalor.ExtenBean.model.RdfXmlDocument;
import com.brilalor.toolkit.Logger;

import java.awt.Dimension;
import java.awt.event.ActionEvent;

public class XmlEditorPanel extends XMLEditorPanel implements DataObjectActionListener {

	private static final long serialVersionUID2 = -1753557930421297983L;
	ExplorerPanel explorer = null;

	public void dataChanged(DataObject dobj) {
		RdfTreeModel model = (RdfTreeModel) this.getTree().getModel();
		com.brilalor.toolkit.Logger.logInfo("DataObjectChanged Event in ExtenXLSXMLEditorPanel");
		RdfDataObject node = (RdfDataObject) model.getRootNode();
		// Connection nodes are always passed on; query nodes only when the SQL is not the text
		// "null"; others are dropped.
		if (dobj.getKeyColName().equalsIgnoreCase("connection_name")) 
			explorer.getNodeListener().nodeChanged((RdfDataObject) dobj);
		else if (dobj.getKeyColName().equalsIgnoreCase("query_name")) {
			if (!dobj.getStringVal(0, "SQL").equals("null"))
				explorer.getNodeListener().nodeChanged((RdfDataObject) dobj);
		}
		return ;
	}
	
	public XmlEditorPanel(ExplorerPanel exp) {
		super();
		explorer = exp;
	}

	public void setExplorer(ExplorerPanel exp) {
		explorer = exp;
	}

	@Override
	public void onSave(ActionEvent evt) {
		// The explorer gets the document only when saveFileAs reports success.
		if (saveFileAs()) {
			RdfDataObject node = (RdfDataObject) getEditorModel().getRootNode();
			explorer.setDocument((RdfXmlDocument) node);
			this.validate();
			this.repaint();
		}
	}

	@Override
	public void onOpen(ActionEvent evt) {
		try {
			// Any exception from the open or the cast is logged and the explorer keeps its
			// previous document.
			super.onOpen(evt);
			RdfDataObject node = (RdfDataObject) getEditorModel().getRootNode();
			explorer.setDocument((RdfXmlDocument) node);
		} catch (Exception e) { Logger.logInfo("Problem loading file: " + e.toString()); }
	}

	@Override
	public void onNew(ActionEvent evt) {
		super.onNew(evt);
		RdfDataObject node = (RdfDataObject) getEditorModel().getRootNode();
		explorer.setDocument((RdfXmlDocument) node);
	}

	/**
	 * Initialize the layout
	 */
	private void initLayout() {
		try {
			// Main panel
			this.setPreferredSize(new Dimension(202, 390));
			// XML Document
			super.getEditorPanel().setPreferredSize(new Dimension(195, 345));
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * @return an instance of XmlEditorPanel.
	 */
	public static Object createInstance() {
		// The Boolean constructor leaves explorer null until setExplorer is called.
		return new XmlEditorPanel(Boolean.FALSE);
	}

	/**
	 * Create a XmlEditorPanel
	 */
	public XmlEditorPanel(Boolean orgnl) {
		super();
	}
}
