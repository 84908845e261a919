package com.brilalor.ExtenXLS.eventui.editor;

import com.brilalor.ExtenBean.PersistenceEngine;
import com.brilalor.ExtenBean.XMLDataObjectFactory;
import com.brilalor.ExtenBean.model.RdfDataObject;
import com.brilalor.ExtenBean.model.RdfTreeModel;
import com.brilalor.ExtenBean.model.RdfXmlDocument;

import java.awt.Container;

import javax.swing.JInternalFrame;
import javax.swing.JPanel;
import javax.swing.JTree;

/**
 * Panel showing an RDF data object as a tree, loaded from an XML file
 * through an XMLDataObjectFactory
 */
public class RdfTreePanel extends JPanel {
	private static final long serialVersionUID = 3729452933575590965L;

	private RdfDataObject rdfData = new RdfXmlDocument(); // root node of the tree

	JTree tree = new JTree();
	RdfTreeModel treeModel = new RdfTreeModel(tree);
	XMLDataObjectFactory factory = null; // Where persistence happens

	public PersistenceEngine getFactory() {
		return factory;
	}

	/**
	 * Open specified filename.  Uses an RdfDataObject to hold
	 * underlying persistence factory to load a model
	 * @param filename
	 */
	public void openFile(String filename) {
		// Each open starts a fresh document, replacing the previous root and factory.
		rdfData = new RdfXmlDocument();
		((RdfXmlDocument)rdfData).setDocumentName(filename);
		setFrameTitle("[" + filename + "]");
		factory = new XMLDataObjectFactory();
		factory.setXMLFile(filename);
		rdfData.setFactory(factory); // Where persistence happens
		rdfData.setTree(tree);
		// The tree must be attached before load so loaded nodes can reach it.
		rdfData.load();
		refreshTree();
	}

	/**
	 * Refresh the Configuration rdfData tree
	 */
	public void refreshTree() {
	
		
		treeModel.setRoot(rdfData);
		tree.setModel(treeModel);
		rdfData.setTree(tree);
		TreeViewPanel treepnl = new TreeViewPanel(tree);
		treepnl.getTree().setModel(treeModel);
		// replace any previous tree view
		for(int i=getComponentCount()-1;i>=0;i--) {			
		    if (getComponent(i) instanceof TreeViewPanel) {
		    	this.remove(i);
		    }
		}
		this.add(treepnl);
	}
	
	/**
	 * Set the RdfDataObject root node which holds the Tree & underlying persistence factory
	 * @param newrdfData
	 */
	public void setRdfData(RdfDataObject newrdfData) {
		rdfData = newrdfData;
		// The object's factory must be an XMLDataObjectFactory and the object an RdfXmlDocument,
		// or the casts throw.
		setFactory((XMLDataObjectFactory)rdfData.getFactory());
		setRootName(((RdfXmlDocument)newrdfData).getDocumentName());
		refreshTree();
	}

	/**
	 * Set the title of the enclosing internal frame
	 * @param filename
	 */	
	void setFrameTitle(String filename) {
		Container cont = this.getParent();
		// Starts at the parent's parent; if the direct parent is the internal frame the title is
		// not set, and with no frame ancestor nothing changes.
		while (!(cont instanceof JInternalFrame) && cont != null) {			
			cont = cont.getParent();
			if (cont instanceof JInternalFrame) {
				((JInternalFrame)cont).setTitle(filename);
			}
		}
	}
	
	/**
	 * Setting the Tree's RootNode to have the same name as the filename
	 * @param name
	 */	
	public void setRootName(String name) {
		// Null or empty names get placeholder frame and root titles.
		if (name != null && !name.equals("")) {
			setFrameTitle("[" + name + "]");
			rdfData.newRoot("[" + name + "]");
		} else { 
			setFrameTitle("[New RDF]"); 
			rdfData.newRoot("[Root]");
		}
		((RdfXmlDocument)rdfData).setDocumentName(name);
	}
	
	public RdfTreeModel getTreeModel() {
		return treeModel;
	}

	public JTree getTree() {
		return tree;
	}

	public void setFactory(XMLDataObjectFactory newFactory) {
		factory = newFactory;
	}

	public void setDataObject(RdfDataObject d) { setRdfData(d); }

	public void reloadFrom(String filename) { openFile(filename); }

	public void setFileTitle(String filename) { setFrameTitle("[" + filename + "]"); }
}
