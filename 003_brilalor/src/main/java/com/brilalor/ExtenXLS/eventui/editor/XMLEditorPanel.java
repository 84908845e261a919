/*
 * Swing panel for editing a doml document: a toolbar with new, save and open buttons sits above an
 * RdfTreePanel in a vertical split pane, and the tree panel holds the document. One
 * ToolbarActionListener serves all three buttons and sends each click to a handler by comparing
 * the event source with the button fields. Open passes the chosen path to the tree panel. New
 * copies a template into a fresh temp file and opens that copy. Save points the root data object's
 * XML factory at the chosen path and persists it. Both file dialogs start in currentDirectory.
 */
package com.brilalor.ExtenXLS.eventui.editor;

import com.brilalor.ExtenBean.PersistenceEngine;
import com.brilalor.ExtenBean.XMLDataObjectFactory;
import com.brilalor.ExtenBean.model.RdfDataObject;
import com.brilalor.ExtenBean.model.RdfTreeModel;
import com.brilalor.swingtools.XtenFileFilter;
import com.brilalor.toolkit.JFileWriter;
import com.brilalor.toolkit.Logger;
import com.brilalor.toolkit.ResourceLoader;
import com.symantec.itools.javax.swing.JBorderlessButton;
import com.symantec.itools.javax.swing.JSplitPaneWrapper;
import com.symantec.itools.javax.swing.icons.ImageIcon;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;

import javax.swing.BoxLayout;
import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.JTree;

/**
 * The JPanel for displaying a doml document
 *
 * @see DataObjectControllerPanel
 */
public class XMLEditorPanel extends javax.swing.JPanel {

	private static final long serialVersionUID = -8904025601993953637L;
	/**
	 * Start directory for both file choosers; only the setter changes it.
	 */
	private String currentDirectory = "/";

	JSplitPaneWrapper splitPane = new JSplitPaneWrapper();
	
	JPanel toolbar = new JPanel();
	JBorderlessButton openButton = new JBorderlessButton();
	JBorderlessButton newButton = new JBorderlessButton();
	JBorderlessButton saveButton = new JBorderlessButton();

	RdfTreePanel treePanel = new RdfTreePanel();
	ImageIcon icon = new ImageIcon();
	ImageIcon newIcon = new ImageIcon();
	ImageIcon openIcon = new ImageIcon();

	boolean verbose = false;
	/**
	 * Set to the chosen path when an open or save dialog is approved; opening a new template copy
	 * leaves it unchanged.
	 */
	String currentFile = "";

	/**
	 * return the toolbar holding the buttons for editor level toolbar actions
	 *
	 * @return the toolbar panel
	 */
	public javax.swing.JPanel getToolbar() {
		return toolbar;
	}

	/**
	 * Copy the template file to a temporary location
	 * @return String - the temp file name
 	 */
	private String copyTemplateToTempFile() {
		// Both paths are relative, so they resolve against the process working directory.
		File sourceFile = new File("resources/template.doml");
		String destinationFileName = "";
		try {
			File ddir = new File("WEB-INF/doml/");
			// File.createTempFile throws an IOException if the target directory does not exist, so
			// the directory is created first.
			ddir.mkdirs();
			// create a temporary file to hold the copy of the template
			File destinationFile = File.createTempFile("spreadsheet_mapping-", ".doml", ddir);
			// If the copy or the temp file creation fails, the error is logged and the method
			// returns the empty name it started with.
			JFileWriter jfw = new JFileWriter();
			jfw.copyFile(sourceFile, destinationFile.getAbsolutePath());
			destinationFileName = destinationFile.getAbsolutePath();
		} catch (IOException e) {
			Logger.logErr("XMLEditorPanel could not create temp file.", e);
		}
		return destinationFileName;
	}

	/**
	 * Constructor
	 */
	public XMLEditorPanel() {
		initComponents();
	}

	/**
	 * Initialization
	 */
	public void initComponents() {
		setAlignmentY(0f);
		setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
		setSize(380, 200);
		splitPane.setDividerSize(2);
		// A vertical split places the "left" component above the "right" one, so the toolbar sits on
		// top of the tree.
		splitPane.setOrientation(JSplitPane.VERTICAL_SPLIT);
		splitPane.setContinuousLayout(true);
		add(splitPane);

		splitPane.add(toolbar, "left");
		// With a null layout, the setBounds calls below fix the buttons' places. By x position the
		// order is new (7), save (35), open (63), not the order they are added.
		toolbar.setLayout(null);
		toolbar.setBounds(1, 1, 380, 30);

		splitPane.add(treePanel, "right");
		openButton.setActionCommand("open");
		openButton.setToolTipText("open existing file");
		toolbar.add(openButton);
		openButton.setBounds(63, 8, 21, 21);
		newButton.setActionCommand("new");
		newButton.setToolTipText("new file");
		toolbar.add(newButton);
		newButton.setBounds(7, 8, 21, 21);
		saveButton.setActionCommand("save");
		saveButton.setToolTipText("save as");
		toolbar.add(saveButton);
		saveButton.setBounds(35, 8, 21, 21);
		treePanel.setLayout(new BorderLayout(0, 0));
		treePanel.setBounds(1, 41, 380, 200);
		// Gives the save button an empty icon before the image loading below, which may fail.
		saveButton.setIcon(new javax.swing.ImageIcon());
		// Any failure while reading an icon is swallowed, and the buttons that come after it in
		// this block get no image.
		try {
			byte newIconBytes[] = ResourceLoader.getBytesFromJar("/com/brilalor/ExtenXLS/ui/images/New16.gif");
			newButton.setIcon(new javax.swing.ImageIcon(newIconBytes));
			byte saveIconBytes[] = ResourceLoader.getBytesFromJar("/com/brilalor/ExtenXLS/ui/images/Save16.gif");
			saveButton.setIcon(new javax.swing.ImageIcon(saveIconBytes));
			byte openIconBytes[] = ResourceLoader.getBytesFromJar("/com/brilalor/ExtenXLS/ui/images/Open16.gif");
			openButton.setIcon(new javax.swing.ImageIcon(openIconBytes));

		} catch (Throwable t) {
		}

		// A single listener instance is shared, and it decides which action to run from the event
		// source.
		ActionListener listener = new ToolbarActionListener();
		openButton.addActionListener(listener);
		newButton.addActionListener(listener);
		saveButton.addActionListener(listener);
		// Puts the divider at 35 px, just below the 30 px tall toolbar.
		splitPane.setDividerLocation(35); // divider fixed
		splitPane.setBorder(null);	
	}
	/**
	 * return the persistence engine that drives this panel, i.e. the factory
	 *
	 * @return the persistence engine of the tree panel
	 */
	public PersistenceEngine getPersistenceEngine() {
		// Delegates to the tree panel, so the value follows whichever document the tree panel
		// currently holds.
		return treePanel.getFactory();
	}
	
	/**
	 * return the RdfTreeModel
	 *
	 * @return the tree model of the tree panel
	 */
	public RdfTreeModel getDataObjectSource() {
		return treePanel.getTreeModel();
	}

	/**
	 * return the JTree used to visually model the XML
	 *
	 * @return the tree
	 */
	public JTree getTree() {
		return treePanel.getTree();
	}
	
	public RdfTreePanel getTreePanel() {
		return treePanel;
	}

	public RdfTreePanel getEditorTreePanel() {
		return treePanel;
	}

	/**
	 * Save the file
	 */
	public boolean saveFile() {
		// JFileChooser treats this string as a directory path, not a title; the next line sets the
		// directory to currentDirectory instead.
		JFileChooser chooser = new JFileChooser("Save DataObject Markup Language File");
		chooser.setCurrentDirectory(new File(currentDirectory));
		XtenFileFilter filter = new XtenFileFilter();
		filter.addExtension("doml");
		filter.setDescription("DataObject Markup Language Files");
		chooser.setFileFilter(filter);
		int returnVal = chooser.showSaveDialog(this);
		chooser.setFileSelectionMode(JFileChooser.SAVE_DIALOG);
		if (returnVal == JFileChooser.APPROVE_OPTION) {
			// The path is recorded before persisting, so it is kept even if persist fails.
			currentFile = chooser.getSelectedFile().getPath();
			if (isVerbose()) {
				Logger.logInfo("Saving file: " + currentFile);
			}
			// output file
			XMLDataObjectFactory factory = (XMLDataObjectFactory) ((RdfDataObject)treePanel.getTreeModel().getRootDataObject()).getFactory();
			factory.setXMLFile(currentFile);
			try {
				// Returns true only when persist completes; an exception is logged and the method
				// falls through to return false.
				factory.persist();
				treePanel.setRootName(currentFile);
				return true;
			} catch (Exception e) {
				Logger.logInfo("Error Saving XML file: " + e);
			}
		} else
			Logger.logInfo("Cancelled");
		return false;
	}

	/**
	 * open an existing file
	 */
	void openFile() {
		JFileChooser chooser = new JFileChooser("Open DataObject Markup Language File");
		chooser.setCurrentDirectory(new File(currentDirectory));
		XtenFileFilter filter = new XtenFileFilter();
		filter.addExtension("doml");
		filter.setDescription("DataObject Markup Language Files");
		chooser.setFileFilter(filter);
		int returnVal = chooser.showOpenDialog(this);
		if (returnVal == JFileChooser.APPROVE_OPTION) {
			currentFile = chooser.getSelectedFile().getPath();
			if (isVerbose()) {
				Logger.logInfo("You chose to open this file: " + currentFile);
			}
			// The tree panel does the loading; this method only picks the path.
			treePanel.openFile(currentFile);
		}
		chooser.setVisible(false);
		repaint();
	}

	public void onOpenAction(ActionEvent A) {
		openFile();
	}

	public void onNewAction(ActionEvent A) {
		// Opens the temp copy of the template. currentFile is not updated, so a later save asks
		// for a new path.
		treePanel.openFile(copyTemplateToTempFile());
	}

	public void onSaveAction(ActionEvent A) {
		saveFile();
	}

	class ToolbarActionListener implements ActionListener {
		public void actionPerformed(ActionEvent e) {
			Object object = e.getSource();
			// Compares by identity with the button fields as they are when the event fires; an
			// event from any other source is ignored.
			if (object == openButton)
				onOpenAction(e);
			else if (object == newButton)
				onNewAction(e);
			else if (object == saveButton) {
				onSaveAction(e);
			}
		}
	}

	public String getCurrentDirectory() {
		return currentDirectory;
	}

	public boolean isVerbose() {
		return verbose;
	}

	public String getCurrentFile() {
		return currentFile;
	}

	public JBorderlessButton getNewButton() {
		return newButton;
	}

	public JBorderlessButton getOpenButton() {
		return openButton;
	}

	public JBorderlessButton getSaveButton() {
		return saveButton;
	}

	public void setCurrentDirectory(String currentDirectory) {
		this.currentDirectory = currentDirectory;
	}

	public void setVerbose(boolean verbose) {
		this.verbose = verbose;
	}

	public void setCurrentFile(String currentFile) {
		this.currentFile = currentFile;
	}

	/**
	 * The new button does not get the toolbar listener, and it is not added to the toolbar.
	 */
	public void setNewButton(JBorderlessButton newButton) {
		this.newButton = newButton;
	}

	public void setOpenButton(JBorderlessButton openButton) {
		this.openButton = openButton;
	}

	public void setSaveButton(JBorderlessButton saveButton) {
		this.saveButton = saveButton;
	}

}
