/*
 * Displays an RDF data-object tree in a JTree inside this panel. loadXmlFile creates a fresh
 * RdfXmlDocument root backed by an XMLDataObjectFactory for the given file, loads it and redraws.
 * setRootObject adopts an existing root together with its factory and path. refreshTree puts the
 * current root into the shared tree model and replaces the panel's RdfScrollPane with a new one.
 * The last four methods are aliases for the ones above.
 */
package com.brilalor.ExtenXLS.ui.mapper;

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
 * This class is the main ExtenBean Relational Data Format (rdf) tree panel
 *  
 *
 */
public class RdfTreePanel extends javax.swing.JPanel{
	private static final long serialVersionUID = -2702099643925823872L;
	/**
	 * setRdfPath and setRootObject cast the root to RdfXmlDocument, so the root must keep that
	 * type.
	 */
	private RdfDataObject rootObject= new com.brilalor.ExtenBean.model.RdfXmlDocument();
	JTree tree= new JTree();
	RdfTreeModel treeModel= new com.brilalor.ExtenBean.model.RdfTreeModel(tree);
	XMLDataObjectFactory factory=null;
	
	public PersistenceEngine getFactory(){
		return factory;
	}
	public void loadXmlFile(String loc){
		// The factory and tree are attached before load, and refreshTree runs after it so the tree
		// shows the loaded content.
		rootObject= new com.brilalor.ExtenBean.model.RdfXmlDocument();
		((com.brilalor.ExtenBean.model.RdfXmlDocument)rootObject).setRdfPath(loc);
		this.setFrameTitle("["+loc+"]");
		factory= new XMLDataObjectFactory();
		factory.setXMLFile(loc);
		rootObject.setFactory(factory);
		rootObject.setTree(tree);
		rootObject.load();
		refreshTree();

	}
	public void refreshTree(){
		treeModel.setRoot(rootObject);
		tree.setModel(treeModel);
		rootObject.setTree(tree);
		RdfScrollPane rdfScrollPane= new RdfScrollPane(tree);
		rdfScrollPane.getTree().setModel(treeModel);		
		// Walking backwards keeps the remaining indexes valid while earlier scroll panes are
		// removed.
		for(int i=this.getComponentCount()-1; i>=0; i--){
			if(this.getComponent(i) instanceof RdfScrollPane) this.remove(i);
		}		
		this.add(rdfScrollPane);
		 
	}
	 public void setRootObject(RdfDataObject d){
		rootObject= d;
		// The root's factory must be an XMLDataObjectFactory and the root an RdfXmlDocument,
		// otherwise a ClassCastException is thrown.
		this.setFactory((XMLDataObjectFactory)rootObject.getFactory());
		this.setRdfPath(((RdfXmlDocument)rootObject).getRdfPath());
		refreshTree();		
	}
	void setFrameTitle(String s){
		Container c= this.getParent();
		// Climbs from the direct parent and titles the first JInternalFrame reached beyond it;
		// with no such ancestor, for example before the panel is added, the loop ends at null.
		while(!(c instanceof JInternalFrame) && (c!=null)){
			c=c.getParent();
			if (c instanceof JInternalFrame){
				((JInternalFrame)c).setTitle(s);
			}
		}
	}
	/**
	 * Set the RdfXmlDocument file target associated with this RdfTreePanel.  
	 *   
	 * @param p xml file path
	 */
	public void setRdfPath(String p){
		// A null or empty path marks a new tree, titled "[New RDF]" with root name "[Root]".
		if(p!=null && !p.equals("")) {
			this.setFrameTitle("["+p+"]");
			rootObject.setDisplayName("["+p+"]");
		}else {
			// new db tree
			this.setFrameTitle("[New RDF]");
			rootObject.setDisplayName("[Root]");			
		}
		((RdfXmlDocument)rootObject).setRdfPath( p);
	}

	public RdfTreeModel getTreeModel(){
		return treeModel;
	}
	public JTree getTree(){
		return tree;
	}
	public void setFactory(XMLDataObjectFactory f){
		factory= f;
	}
	/**
	 * These four methods delegate to setRootObject, getFactory, loadXmlFile and setRdfPath.
	 */
	public void setDataObject(RdfDataObject d){ setRootObject(d); }
	public PersistenceEngine getDataObjectFactory(){ return getFactory(); }
	public void restoreDataObject(String loc){ loadXmlFile(loc); }
	public void setXMLFile(String p){ setRdfPath(p); }
}
