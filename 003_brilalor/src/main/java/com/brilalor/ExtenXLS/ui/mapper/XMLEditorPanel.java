/*
 * Builds a Swing panel with a three-button toolbar above an RdfTreePanel editor in a split pane,
 * and turns button clicks into open, new and save-as actions on doml markup files. One
 * ButtonListener, registered on the three buttons in initComponents, dispatches each click by
 * comparing the event source with the button fields. Open passes a chosen path to the editor's
 * loadXmlFile, new copies a template into a fresh temp file and loads that, and save-as persists
 * through the XMLDataObjectFactory behind the editor's tree root. selectedFile keeps the last path
 * approved in either file dialog.
 */
package com.brilalor.ExtenXLS.ui.mapper;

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

import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.JTree;

/**
 * a panel that renders a toolbar, and contains an RdfTreePanel which allows
 * visual editing of doml (dataobject markup language) files
 * 
 */
public class XMLEditorPanel extends JPanel {
	private static final long serialVersionUID = -8904025601993953637L;

	/**
	 * Starting folder for both file choosers; neither dialog writes the chosen folder back, so it
	 * changes only through setCurrentDirectory.
	 */
	private String currentDirectory = "/";
	JSplitPaneWrapper splitPane = new JSplitPaneWrapper();
	JPanel toolbar = new JPanel();
	JBorderlessButton openButton = new JBorderlessButton();
	JBorderlessButton newButton = new JBorderlessButton();
	JBorderlessButton saveButton = new JBorderlessButton();
	RdfTreePanel editor = new RdfTreePanel();
	ImageIcon defaultIcon = new ImageIcon();
	ImageIcon secondaryIcon = new ImageIcon();
	ImageIcon tertiaryIcon = new ImageIcon();
	/**
	 * When true, the paths picked in the open and save dialogs are logged.
	 */
	boolean verbose = false;
	String selectedFile = "";
	
	public JPanel getToolbar() {
		return toolbar;
	}
	
	/**
	 * Copies resources/template.doml, resolved against the working directory, into a new uniquely
	 * named spreadsheet_mapping-*.doml file under WEB-INF/doml/. Returns the copy's absolute path,
	 * or an empty string if creating or copying throws IOException, in which case onNew hands ""
	 * to the editor.
	 */
	private String createTempMappingFile() {
		File src = new File("resources/template.doml");					
		String dest = "";
		try {
			File parentDir = new File("WEB-INF/doml/");
			// File.createTempFile throws IOException when its directory does not exist, so the
			// folder is created first.
			parentDir.mkdirs();
			File dstFile = File.createTempFile("spreadsheet_mapping-", ".doml", parentDir);
			JFileWriter jfw = new JFileWriter() ;
			jfw.copyFile(src, dstFile.getAbsolutePath());
			dest = dstFile.getAbsolutePath();
		} catch (IOException e) {
			Logger.logErr("XMLEditorPanel could not create temp file.", e);
		}
		return dest;
	}
	
	/*
	* Constructor 
	*/
	public XMLEditorPanel() {
		initComponents();
	}
	
	public void initComponents() {
		
		setAlignmentY(javax.swing.JComponent.TOP_ALIGNMENT);
		setLayout(new javax.swing.BoxLayout(this, javax.swing.BoxLayout.X_AXIS));
		setSize(380,200);
		
		// setup splitpane container for toolbar and editor
		
		this.splitPane.setDividerSize(2);
		this.splitPane.setOrientation(javax.swing.JSplitPane.VERTICAL_SPLIT);
		this.splitPane.setContinuousLayout(true);
		add(splitPane);
		// With a vertical split the "left" slot is the upper pane and "right" the lower, so the
		// toolbar sits above the editor.
		splitPane.add(toolbar, "left");
		// The null layout means the buttons are placed only by setBounds, so on screen they read
		// new (x 7), save (x 35), open (x 63) whatever order they are added in.
		toolbar.setLayout(null);
		toolbar.setBounds(1,1,380,30);
		splitPane.add(editor, "right");
		openButton.setActionCommand("open");
		openButton.setToolTipText("open existing file");
		toolbar.add(openButton);
		openButton.setBounds(63,8,21,21);
		newButton.setActionCommand("new");
		newButton.setToolTipText("new file");
		toolbar.add(newButton);
		newButton.setBounds(7,8,21,21);
		saveButton.setActionCommand("save");
		saveButton.setToolTipText("save as");
		toolbar.add(saveButton);
		saveButton.setBounds(35,8,21,21);
		editor.setLayout(new BorderLayout(0, 0));
		editor.setBounds(1,41,380,200);
		// deal with icons
		saveButton.setIcon(new javax.swing.ImageIcon());
		try {
			byte[] iconBytes = ResourceLoader.getBytesFromJar("/com/brilalor/ExtenXLS/ui/images/New16.gif");
			newButton.setIcon(new javax.swing.ImageIcon(iconBytes));
			iconBytes = ResourceLoader.getBytesFromJar("/com/brilalor/ExtenXLS/ui/images/Save16.gif");
			saveButton.setIcon(new javax.swing.ImageIcon(iconBytes));			
			iconBytes = ResourceLoader.getBytesFromJar("/com/brilalor/ExtenXLS/ui/images/Open16.gif");
			openButton.setIcon(new javax.swing.ImageIcon(iconBytes));			
		} catch (Throwable e) {
			;
		}
		// Add action listeners
		ButtonListener buttonListener = new ButtonListener();
		openButton.addActionListener(buttonListener);
		newButton.addActionListener(buttonListener);
		saveButton.addActionListener(buttonListener);

		// 35 pixels leaves room for the 30-pixel toolbar, whose 21-pixel buttons start at y 8.
		splitPane.setDividerLocation(35);
		splitPane.setBorder(null);		
		
	}

	public PersistenceEngine getPersistenceEngine() {
		return editor.getFactory();
	}
	
	public RdfTreeModel getEditorModel() {
		return editor.getTreeModel();
	}

	public JTree getTree() {
		return editor.getTree();
	}

	public RdfTreePanel getEditor() {
		return editor;
	}

	public RdfTreePanel getEditorPanel() {
		return editor;
	}

	/**
	 * Method that handles saving a file
	 * 
	 * @return boolean representing success/failure
	 */
	public boolean saveFileAs() {
		// default to current directory
		// show file dialog
		JFileChooser fc = new JFileChooser("Save DataObject Markup Language File");
		fc.setCurrentDirectory(new File(currentDirectory));
		// create and set filters
		XtenFileFilter fff = new XtenFileFilter();
		fff.addExtension("doml");
		fff.setDescription("DataObject Markup Language Files");
		fc.setFileFilter(fff);

		int returnVal = fc.showSaveDialog(this);
		fc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		if (returnVal == JFileChooser.APPROVE_OPTION) {
			// get the file path
			selectedFile = fc.getSelectedFile().getPath();
			// show some stuff
			if (verbose)
				Logger.logInfo("Saving file: " + selectedFile);
			
			// save the file
			XMLDataObjectFactory xdof = (XMLDataObjectFactory)((RdfDataObject)editor.getTreeModel().getDataRoot()).getFactory();
			// Pointing the factory at the new path before persist makes it write there instead of
			// to the file it was loaded from.
			xdof.setXMLFile(selectedFile);
			try {
				xdof.persist();
			} catch (Exception e) {
				Logger.logInfo("Error Saving XML file: " + e);
				return false;
			}
			// The editor is moved to the new path only after a successful persist, so a failed
			// save leaves it on its previous file.
			editor.setXMLFile(selectedFile);
			return true;
		} 

        Logger.logInfo("Cancelled");
		return false;
	}

	/** Open a file chosen by the user in the editor */
	void openFile() {
		// default to current directory
		// show file dialog
		JFileChooser fc = new JFileChooser("Open DataObject Markup Language File");
		fc.setCurrentDirectory(new File(currentDirectory));
		// create and set filters
		XtenFileFilter fff = new XtenFileFilter();
		fff.addExtension("doml");
		fff.setDescription("DataObject Markup Language Files");
		fc.setFileFilter(fff);
		
		int returnVal = fc.showOpenDialog(this);
		if (returnVal == JFileChooser.APPROVE_OPTION) {
			// get the file path
			selectedFile = fc.getSelectedFile().getPath();
			// show some stuff
			if (verbose)
				Logger.logInfo("You chose to open this file: " + selectedFile);
			editor.loadXmlFile(selectedFile);
			
		} 
		fc.setVisible(false);
		repaint();
	}

	public void onOpen(ActionEvent ae) {
		openFile();
	}

	public void onNew(ActionEvent ae) {
		editor.loadXmlFile(createTempMappingFile());// default template
	}

	public void onSave(ActionEvent ae) {
		saveFileAs();
	}

	/* Dispatches clicks on the toolbar buttons */
	class ButtonListener implements ActionListener {
		/**
		 * Matching is by object identity, so a button swapped in through its setter has no
		 * listener and its clicks are not handled.
		 */
		public void actionPerformed(ActionEvent e) {
			Object src = e.getSource();
			if (src == openButton) {
				onOpen(e);
			} else if (src == newButton) {
				onNew(e);
			} else if (src == saveButton) {
				onSave(e);
			}
		}
	}

	public String getCurrentDirectory() {
		return currentDirectory;
	}

	public boolean isVerbose() {
		return verbose;
	}

	public String getSelectedFile() {
		return selectedFile;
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

	public void setSelectedFile(String selectedFile) {
		this.selectedFile = selectedFile;
	}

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
