package com.brilalor.ExtenXLS.eventui.editor;

import com.brilalor.ExtenBean.model.RdfDataObject;
import com.brilalor.ExtenBean.model.RdfTreeModel;
import com.brilalor.ExtenBean.model.RdfXmlDocument;
import com.brilalor.ExtenBean.model.TreeNodeListener;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;

import javax.swing.JOptionPane;

import symantec.itools.net.RelativeURL;

/**
 * <b>ExtenXLSMapperFrame</b> is the GUI wrapper for the mapper.
 *
 * It is an internal frame holding the data object tree editor on the left and the
 * workbook mapper panel on the right, together with a properties panel.
 *
 * @see com.brilalor.ExtenXLS.eventui.editor.MapperPanel
 */
public class ExtenXLSMapperFrame extends javax.swing.JInternalFrame implements javax.swing.event.TableModelListener, com.brilalor.toolkit.ExceptionListener
{
	private static final long serialVersionUID = -3345025702793262745L;
	private com.brilalor.toolkit.ResourceLoader resourceLoader = null;
	/** Version Information
	 *
	 */
	private static String version = "10.1-rc1-20111026";

	/** System property key under which the hosting frame is stored,
    * as in  System.getProperties().put("com.brilalor.ExtenXLS.ui.swing.ExtenXLSMapper",frame);
	 */
	public final static String MAPPER_CLASS_NAME = "com.brilalor.ExtenXLS.ui.swing.ExtenXLSMapper";

    /** The EDITPROPERTIES_KEY is the System Property Hook Key associated with the current
     * Document's description (DOML File).
     */

    public final static String EDITPROPERTIES_KEY = MAPPER_CLASS_NAME+".EDITPROPERTIES";

	private javax.swing.JButton saveExitButton;
	private javax.swing.JButton revertButton;

	/**
     * The menu bar.
     */
    private javax.swing.JMenuBar menuBar = null;
    /**
     * The split panes.
     */
    javax.swing.JSplitPane mainSplitPane = new javax.swing.JSplitPane();
    javax.swing.JSplitPane leftSplitPane = new javax.swing.JSplitPane();
    /**
     * The other panels.
     */
    protected MapperEditorPanel editorPanel = new MapperEditorPanel(this);  //The tree
    protected MapperPanel mapperPanel = new MapperPanel(editorPanel.getTree());
    protected DataObjectPanel propertiesPanel= new DataObjectPanel();
    private javax.swing.JCheckBoxMenuItem exitMenuItem;
    private javax.swing.JMenuItem openMenuItem;
    private javax.swing.JSeparator separator;
    private javax.swing.JMenu fileMenu;
    /**
     * The icons.
     */
    javax.swing.ImageIcon propertiesIcon;
    javax.swing.ImageIcon browserIcon;

    protected java.awt.Container parentContainer = null;

    protected boolean disposed = false;

    public XMLEditorPanel getEditorPanel() {
		return editorPanel;
	}

	public MapperPanel getMapperPanel() {
		return mapperPanel;
	}

	public DataObjectPanel getPropertiesPanel() {
		return propertiesPanel;
	}

	public boolean isDialog() {
		return parentContainer instanceof javax.swing.JDialog;
	}

	protected String templatePath = "";

    public final static int WIDTH    = 846;
    public final static int HEIGHT    = 548;
    public final static int PANEL_SIZE = 200;
    public final static int PANEL_HEIGHT = 380;

    /**
     * Entry point for running the application
     * @param args String[]
     */
    public static void main(String[] args)
    {
        // Set before any Swing component exists, because Java2D reads this property when it starts
        // up.
        System.getProperties().put("sun.java2d.noddraw", "true");

        com.brilalor.toolkit.ResourceLoader myRes = new com.brilalor.toolkit.ResourceLoader("extenxlsmapperframe");
        boolean classic = false;
        String lnf = "com.jgoodies.plaf.plastic.theme.Silver";
        // The classic flag skips all Plastic setup. An LNF resource replaces the default theme
        // class name.
        if (myRes.getResourceString("use_classic_LNF").equals("true")) classic=true;
        if (myRes.getResourceString("LNF") != null) lnf = myRes.getResourceString("LNF");

        //	####### Setup the Look and Feel ####################
        if (!classic) {
            // Any failure here is only logged, including a theme class that cannot be loaded or is
            // not a PlasticTheme. The default look and feel then stays.
            try {
                javax.swing.UIManager.put("JSplitPaneWrapperUI","PlasticSplitPaneWrapperUI");
                javax.swing.UIManager.put("Application.useSystemFontSettings", Boolean.TRUE);
                com.jgoodies.plaf.plastic.PlasticLookAndFeel.setTabStyle("default");
                javax.swing.UIManager.put("Application.useSystemFontSettings", Boolean.TRUE);
                javax.swing.UIManager.put("jgoodies.noIcons", Boolean.TRUE);
                javax.swing.UIManager.put("ScrollBar.is3DEnabled", Boolean.TRUE);

                // The theme and font hints are set before setLookAndFeel, which picks them up when
                // it installs the look and feel.
                javax.swing.LookAndFeel plastic3D = new com.jgoodies.plaf.plastic.Plastic3DLookAndFeel();
                com.jgoodies.plaf.plastic.PlasticLookAndFeel.setMyCurrentTheme((com.jgoodies.plaf.plastic.PlasticTheme) com.brilalor.toolkit.ResourceLoader.loadClass(lnf));
                com.jgoodies.plaf.plastic.PlasticLookAndFeel.setFontSizeHints(com.jgoodies.plaf.FontSizeHints.SYSTEM);

                javax.swing.UIManager.setLookAndFeel(plastic3D);
            }
            catch (Exception e) {
                com.brilalor.toolkit.Logger.logInfo("WARNING: Problem setting plastic LNF." + e.toString());
            }
        }

        try {
            javax.swing.JFrame frame  = new javax.swing.JFrame();
            frame.setBounds(100, 100, WIDTH, HEIGHT);
            // Published under MAPPER_CLASS_NAME before the mapper is built, so it can already be
            // looked up during construction.
            System.getProperties().put(MAPPER_CLASS_NAME,frame);
            // Instantiate the main Frame
            ExtenXLSMapperFrame mapper = new ExtenXLSMapperFrame(frame);
            mapper.showFrame();
        }
        catch (Throwable e) {
            e.printStackTrace();
            System.exit(1);
        }
    }

    /**
     * Display the Panel
     */
    public void showFrame() {
        try
        {
            // Passing null only clears templatePath and refreshes panel wiring. No template is
            // opened.
            this.setDataObject(null);
            // Wrap this frame in a desktop pane inside the parent container
            javax.swing.JDesktopPane jdp = new javax.swing.JDesktopPane();
            // Only JFrame and JDialog parents get the desktop pane as their content pane.
            if (parentContainer instanceof javax.swing.JFrame ) {
                ((javax.swing.JFrame)parentContainer).setContentPane(jdp);
            } else if (parentContainer instanceof javax.swing.JDialog ) {
                ((javax.swing.JDialog)parentContainer).setContentPane(jdp);
            }
            jdp.add(this);
            // Show the parent and this frame
            parentContainer.setVisible(true);
            this.setVisible(true);
        } catch (Throwable e) {
            e.printStackTrace();
            System.exit(1);
        }
    }

    /**
     * ExceptionListener interface implementation
     */
    public void exceptionThrown(Exception ex) {
        // ex must be non-null. Errors are shown to the user, not rethrown.
        this.showAlert(ex.toString(),"Error Initializing ExtenXLSMapperFrame");
    }

    /**
     * TableModelListener implementation; only logs the change.
     */
    public void tableChanged(javax.swing.event.TableModelEvent tme)
    {
        com.brilalor.toolkit.Logger.logInfo("Mapper Frame: tableChanged()");
    }

    /**
     * @return the version of ExtenXLSMapperFrame
     */
    public static String getVersion ()
    {
        return version;
    }

    /**
     * Construct the ui based on a Java Container
     * @param p a Container in which to put this control (usually a JFrame or JDialog)
     */
    public ExtenXLSMapperFrame(java.awt.Container p)
    {
    	// Set before anything else, because createComponents calls isDialog() to pick the
    	// button text.
    	parentContainer = p;
        mapperPanel.setExceptionListener(this);
        // Start with a new document
        editorPanel.onNewAction(null);

		// Only a Window parent gets close handling. Any other container never triggers saveFile on
		// close.
		if ( parentContainer instanceof java.awt.Window ) {
	        // Add a listener so that the frame can cleanup after itself on exit
			FrameWindowListener mapperFrameWindowListener = new FrameWindowListener( this );
			((java.awt.Window)parentContainer).addWindowListener(mapperFrameWindowListener);
		}
		// Initialize the UI
		initialize();

    }

    /** Empty c'tor for instantiating without a container
     */
    public ExtenXLSMapperFrame()
    {
    }


    /**
     * Registers the resource loaders and builds the UI.
     */
    public void initialize() {

    	System.getProperties().put(com.brilalor.ExtenBean.DataObjectImpl.EXTENBEAN_LOADER_NAME,new com.brilalor.toolkit.ResourceLoader("extenbean"));
        if (resourceLoader == null) {
            resourceLoader = new com.brilalor.toolkit.ResourceLoader("extenxlsmapperframe");
        }
        editorPanel.setSize(PANEL_SIZE, PANEL_SIZE);
        editorPanel.setOpaque(false);

    	createComponents();
    }

    /**
     * Builds the menu bar, the buttons and the split pane.
     */
    void createComponents() {

        try
        {
            this.setFrameIcon(new javax.swing.ImageIcon(com.brilalor.toolkit.ResourceLoader.getBytesFromJar("/com/brilalor/ExtenXLS/ui/images/defaults_ps.gif")));
        } catch (Exception ex) {
        	// ignore, the frame keeps its default icon
        }
        // Create the menu bar
        this.setJMenuBar( this.getFrameMenuBar());
        menuBar.setPreferredSize(new java.awt.Dimension(770, 26));
        menuBar.setBackground(new java.awt.Color(224, 224, 224));

        saveExitButton = new javax.swing.JButton();
        menuBar.add(saveExitButton);
        try {
	     	URL url = RelativeURL.getURL("com/brilalor/swingtools/images/textButton.gif");
			javax.swing.ImageIcon icon = new javax.swing.ImageIcon(url);
			saveExitButton.setIcon(icon );
		} catch (MalformedURLException e) {
		}
		saveExitButton.setBorderPainted(false);
		// A negative gap pulls the label back over the icon, so the text appears drawn on the
		// button image.
		saveExitButton.setIconTextGap(-90);
		saveExitButton.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 11));
		saveExitButton.setPreferredSize(new java.awt.Dimension(269, 22));
		saveExitButton.setOpaque(false);
		// Both labels trigger onSaveAndExit. It closes the dialog, or iconifies the frame when
		// there is no dialog.
		if ( !isDialog() ) {
			saveExitButton.setText("Return to Wizard");
		} else {
			saveExitButton.setText("Save and Exit");
		}

        revertButton = new javax.swing.JButton();
        menuBar.add(revertButton);
        try {
	     	URL url = RelativeURL.getURL("com/brilalor/swingtools/images/textButton.gif");
			javax.swing.ImageIcon icon = new javax.swing.ImageIcon(url);
			revertButton.setIcon(icon );
		} catch (MalformedURLException e) {
		}
		revertButton.setBorderPainted(false);
		revertButton.setIconTextGap(-90);
		revertButton.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 11));
		revertButton.setPreferredSize(new java.awt.Dimension(269, 22));
		revertButton.setOpaque(false);
		// The revert button triggers onRevert, which reloads the last persisted file.
		revertButton.setText("Revert Changes");

        editorPanel.setPreferredSize(new java.awt.Dimension(PANEL_SIZE, 500));
        editorPanel.getEditorTreePanel().setBackground(new java.awt.Color(255, 255, 255));
        editorPanel.getEditorTreePanel().setPreferredSize(new java.awt.Dimension(100, 165));
        editorPanel.getToolbar().setPreferredSize(new java.awt.Dimension(PANEL_SIZE, 35));

        mapperPanel.setPreferredSize(new java.awt.Dimension(0, 0));
        mapperPanel.getWorkBookPanel().setPreferredSize(new java.awt.Dimension(WIDTH-1, HEIGHT));

        propertiesPanel.setPreferredSize(new java.awt.Dimension(0, 0));

        //add our action listener to the buttons
        ButtonActionListener btnListener = new ButtonActionListener();
        saveExitButton.addActionListener(btnListener);
        revertButton.addActionListener(btnListener);

		// Add a 2-way split panel to the frame, with the editorPanel on the left, mapperPanel on the right
		// the query panel (properties) sits under the editor tree, as wide as the left pane
		leftSplitPane = new javax.swing.JSplitPane(javax.swing.JSplitPane.VERTICAL_SPLIT, editorPanel, propertiesPanel);
		leftSplitPane.setDividerLocation(PANEL_HEIGHT / 2);
		mainSplitPane      = new javax.swing.JSplitPane(javax.swing.JSplitPane.HORIZONTAL_SPLIT, leftSplitPane, mapperPanel);
        mainSplitPane.setDividerSize(4);
        // Extra width is split evenly between the two sides. The divider starts 200 pixels from
        // the left.
        mainSplitPane.setResizeWeight(.5d);
        mainSplitPane.setDividerLocation(PANEL_SIZE);

        // Icons
        try
        {
            propertiesIcon = new javax.swing.ImageIcon(RelativeURL.getURL("/com/brilalor/ExtenXLS/ui/images/properties.gif"));
            browserIcon = new javax.swing.ImageIcon(RelativeURL.getURL("/com/brilalor/ExtenXLS/ui/images/browser.gif"));
        } catch (Exception ex) { ; }

    	// The title uses the templatePath set during construction. It is not updated here later.
    	this.setTitle("ExtenXLS Mapper - "+templatePath );

    	// A 1x1 grid makes the single child, the split pane, fill the content pane.
    	java.awt.GridLayout gridLayout1 = new java.awt.GridLayout(1,1);
    	gridLayout1.setColumns(1);
    	gridLayout1.setHgap(5);
        gridLayout1.setVgap(5);
		this.getContentPane().setLayout(gridLayout1);
        this.setPreferredSize(new java.awt.Dimension(WIDTH, HEIGHT));

        // Add sync listener on jsplitpane divider
		mainSplitPane.addPropertyChangeListener(javax.swing.JSplitPane.DIVIDER_LOCATION_PROPERTY, new java.beans.PropertyChangeListener() {
			public void propertyChange(java.beans.PropertyChangeEvent evt) {
				// The new value of DIVIDER_LOCATION_PROPERTY is an Integer holding the divider
				// position in pixels.
				final int sVal = ((Integer)evt.getNewValue()).intValue();
                propertiesPanel.resizeLayout(sVal);
			}
		});
        //need to listen for changes in ExtenXLSMapperFrame as well
        this.addComponentListener(new java.awt.event.ComponentAdapter() {
        	@Override
        	public void componentResized(java.awt.event.ComponentEvent ce)
        	{
        		// The source check guards the cast. The properties layout is resynced to the
        		// current divider position.
        		if (ce.getSource() instanceof ExtenXLSMapperFrame){
        			ExtenXLSMapperFrame mf = (ExtenXLSMapperFrame)ce.getSource();
        			int sVal = mf.mainSplitPane.getDividerLocation();
        			mf.propertiesPanel.resizeLayout(sVal);
        		}
        	}
        });

		getContentPane().add(mainSplitPane);

		mainSplitPane.setPreferredSize(new  java.awt.Dimension(WIDTH -5, 37));
		mainSplitPane.setDoubleBuffered(true);
		this.revalidate();
		this.repaint();
        this.setVisible(true);
        try{
        	// A veto is ignored, and the frame keeps its current size.
        	this.setMaximum(true);
        } catch (Exception e) {
        	// ignore
        }
    }

      public void setCurrentDirectory(String s) {
    	  baseDirectory = s;
      }

    /**
     * Returns baseDirectory. MapperPanel.openTemplate strips this prefix from template paths.
     */
    public String getCurrentDirectory() {
    	return baseDirectory;
    }

    String baseDirectory = "";
    /**
     * Set the data object and propagate changes to all of the UI components
     * (Properties and Mapper).
     * The workbook template is opened and the listeners are registered only if reloadXLS is true.
     */
    public void setDataObject(com.brilalor.ExtenBean.model.RdfDataObject o,boolean reloadXLS)
    {
    	// Re-read from RdfDataObject on every call. This overwrites any value given to
    	// setCurrentDirectory.
    	baseDirectory = com.brilalor.ExtenBean.model.RdfDataObject.getBaseDirectory();
    	editorPanel.setFrame(this);
    	editorPanel.setCurrentDirectory(baseDirectory);
       	mapperPanel.setExceptionListener(this);
    	mapperPanel.workBookPanel1.setPreferredSize(new java.awt.Dimension(WIDTH - 178, HEIGHT - 90));
    	if (o != null) {
			// Obtain the XLS Template Path
			templatePath = o.getStringVal(0, "templatepath");
			// The literal string "null" counts as no template.
			if (templatePath.equals("null")) templatePath = "";
			// A missing path is prefixed by plain concatenation and the result is not checked. For
			// example, base "/data/" and "book.xls" give "/data/book.xls". No separator is added.
			if (!new File(templatePath).exists() && !templatePath.equals("")) {
				// workbook supplied did not exist, try relative to our baseDirectory
				templatePath = baseDirectory + templatePath;
			}

			// This line replaces the content of the editor tree panel model with the contents of o
			editorPanel.getEditorTreePanel().setDataObject(o);
			// Persist a temporary DOML file
			try
			{
			    // Each call writes a new temp DOML file. A failure is logged, and the rest of the
			    // update still runs.
			    File fTempDataFile = File.createTempFile("tmp", ".doml");
			    ((com.brilalor.ExtenBean.XMLDataObjectFactory)editorPanel.getEditorTreePanel().getFactory()).persist(fTempDataFile.getAbsolutePath());
			} catch (Exception ex)
			{
			    com.brilalor.toolkit.Logger.logErr("ExtenXLSMapperFrame error in setDataObject()", ex);
			}


			// Add the data objects, and register for changes
			mapperPanel.setTree(editorPanel.getTree());
			propertiesPanel.registerParameters(o);

			// Add data objects
			propertiesPanel.setData(mapperPanel.getDataObjects());

			// With reloadXLS false, only the tree and properties are updated. No template is
			// opened and no listeners are registered.
			if (reloadXLS) {
				// With an empty path, no workbook is opened, but reloadData still collects ranges
				// against the current workbook.
				if (!templatePath.equals("")) {
					mapperPanel.openTemplate(templatePath, this);
				}
				mapperPanel.reloadData();
				// Register the panels as listeners on the data object tree
				RdfTreeModel treeModel = editorPanel.getDataObjectSource();
				RdfDataObject rootNode = (RdfDataObject) treeModel.getRootNode();
				// Old root listeners are cleared first, so repeated calls do not register the
				// panels twice on the root node.
				rootNode.removeDataObjectActionListeners();
				rootNode.addDataObjectActionListener(propertiesPanel);
				rootNode.addDataObjectActionListener(editorPanel);
				treeModel.addListener(propertiesPanel);
				// The workbook panel must implement TreeNodeListener. Otherwise the cast throws,
				// and this method does not catch it.
				treeModel.addListener((TreeNodeListener) mapperPanel.getWorkBookPanel());
			}
    	} else {
    		// A null object clears the template path.
    		templatePath = "";
    	}

    }

      /**
     * Set the data object and propagate changes to all of the UI components
     * (Properties and Mapper)
     */
    public void setDataObject(com.brilalor.ExtenBean.model.RdfDataObject o)
    {
    	setDataObject(o,true);
    }

    /**
     * Beeps, then shows the dialog. Any failure while alerting is swallowed, so an alert never
     * throws.
     */
    void showAlert(String s,String alert)
    {

        try
        {
            java.awt.Toolkit.getDefaultToolkit().beep();
            com.brilalor.swingtools.JAttentionDialog alertDialog = new com.brilalor.swingtools.JAttentionDialog(alert);
            alertDialog.setText(s);
            alertDialog.setVisible(true);
        }
        catch (Exception ex)
        {
        }
    }


    public com.brilalor.ExtenXLS.eventui.editor.DataObjectPanel getSheetPropertiesPanel()
    {
    	return propertiesPanel;
    }

    void onSaveAndExit(java.awt.event.ActionEvent e)
    {
    	// Iconify the frame if this is not a dialog, otherwise close the dialog
    	try {
    		// Outside a dialog the frame is only iconified. A dialog is hidden and disposed, and
    		// disposed is set.
    		if ( !isDialog() ) {
				this.setIcon(true);
			} else {
				parentContainer.setVisible(false);
				((javax.swing.JDialog)parentContainer).dispose();
				disposed = true;
			}
    	} catch (Exception ex)
    	{
    	}
    }

    void onRevert(java.awt.event.ActionEvent e)
    {
    	// Any failure during revert is swallowed, and the current data stays.
    	try
    	{
           	// TRY to revert the spreadsheet; if nothing has been persisted, just display a message
            // Obtain the file factory from the current tree
            com.brilalor.ExtenBean.XMLDataObjectFactory xmlFactory = (com.brilalor.ExtenBean.XMLDataObjectFactory) ((com.brilalor.ExtenBean.model.RdfDataObject)editorPanel.getDataObjectSource().getRootNode()).getFactory();

            // Reverting needs a previously persisted file. Without one, only a message is shown.
            if(xmlFactory.getfPersisted() != null)	{
               	final int n = javax.swing.JOptionPane.showConfirmDialog(this.parentContainer, "Revert All Changes?", "Spreadsheet Mapper", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
                if (n == JOptionPane.YES_OPTION)	{
                    // Obtain the original file name from active one
                  	String currFile = xmlFactory.getXMLFile();
                  	// A. Reload editorPanel from persisted file
                  	editorPanel.getEditorTreePanel().reloadFrom( xmlFactory.getfPersisted());
                   	// B. Set the file name on the re-loaded Data Object
              	 	com.brilalor.ExtenBean.model.RdfDataObject rdo = (com.brilalor.ExtenBean.model.RdfDataObject)editorPanel.getDataObjectSource().getRootNode();
               		((com.brilalor.ExtenBean.XMLDataObjectFactory)rdo.getFactory()).setXMLFile(currFile);
               		// C. Set the document's path (the folder its template is read from), the tree's title bar and root label
               		editorPanel.getEditorTreePanel().setRootName(currFile);
               		// D. now resend to panels so they get updated
               		this.setDataObject((RdfXmlDocument)rdo);
                  }
    		} else {
                javax.swing.JOptionPane.showMessageDialog(getParentContainer(),"ERROR: NO PERSISTED FILE");
    		}
    	} catch (Exception ex)
    	{

    	}


    }
/**
 * Builds the main menu.
 *
 * @return javax.swing.JMenuBar
 */
public javax.swing.JMenuBar getFrameMenuBar()
{
    if (menuBar == null)
    {
        menuBar = new javax.swing.JMenuBar();
        menuBar.setPreferredSize(new java.awt.Dimension(590, 30));
        menuBar.add(getFileMenu());
    }

    return menuBar;
}

/**
 * Obtains the File menu.
 *
 */
public javax.swing.JMenu getFileMenu()
{
    if (fileMenu == null)
    {
        fileMenu = new javax.swing.JMenu();
        fileMenu.setLayout(null);
        fileMenu.setText("File");
        fileMenu.setPreferredSize(new java.awt.Dimension(80, 30));
        // Menu order is separator, then Open, then Exit Mapper.
        fileMenu.add(this.getMenuSeparator());
        fileMenu.add(this.getOpenMenuItem());
        fileMenu.add(this.getExitMenuItem());
    }

    return fileMenu;
}

/**
 * Obtains the File menu separator.
 *
 */
private javax.swing.JSeparator getMenuSeparator()
{
    if (separator == null)
    {
        separator = new javax.swing.JSeparator();
        separator.setLayout(null);
        separator.setBounds(0, 0, 0, 0);
    }

    return separator;
}

/**
 * Obtains the File/Open menu.
 *
 * @return javax.swing.JMenuItem
 */

private javax.swing.JMenuItem getOpenMenuItem()
{
    if (openMenuItem == null)
    {
        openMenuItem = new javax.swing.JMenuItem();
        openMenuItem.setText("Open");
        openMenuItem.setLayout(null);
        openMenuItem.setBounds(0, 0, 130, 25);

        openMenuItem.addActionListener(new java.awt.event.ActionListener()
			{
			    public void actionPerformed(java.awt.event.ActionEvent e)
			    {
			        com.brilalor.toolkit.Logger.logInfo("jMenuItem1.actionPerformed, event=" + e);

			        mapperPanel.openFile(e);
			    }
			});
    }

    return openMenuItem;
}

/**
 * Obtains the File/Exit Mapper menu.
 *
 * @return javax.swing.JCheckBoxMenuItem
 */

private javax.swing.JCheckBoxMenuItem getExitMenuItem()
{
    if (exitMenuItem == null)
    {
        // A checkbox item, so each click toggles its check mark and also calls saveFile.
        exitMenuItem = new javax.swing.JCheckBoxMenuItem();
        exitMenuItem.setText("Exit Mapper");
        exitMenuItem.setLayout(null);
        exitMenuItem.setBounds(0, 0, 135, 25);

        exitMenuItem.addActionListener(new java.awt.event.ActionListener()
			{
			    public void actionPerformed(java.awt.event.ActionEvent e)
			    {
			        System.out.println("jCheckBoxMenuItem1.actionPerformed, event=" + e);

			        saveFile();
			    }
			});
    }

    return exitMenuItem;
}


  /**
     * Called on exit of the mapper; does nothing here.
     */
    public void saveFile() {

    }

   /*
    * Shows the popup menu when the component receives a popup trigger.
    * */
    @SuppressWarnings( value = "unused" )
    private void addPopupMenu(java.awt.Component component, javax.swing.JPopupMenu popupMenu)
    {
        component.addMouseListener(new java.awt.event.MouseAdapter()
			{
			    @Override
			    public void mousePressed(java.awt.event.MouseEvent e)
			    {
			        // The trigger is checked on both press and release, because platforms differ
			        // on which mouse event is the popup trigger.
			        if (e.isPopupTrigger()){
			        	popupMenu.show(component, e.getX(), e.getY());
			        }
			    }

				@Override
				public void mouseReleased(java.awt.event.MouseEvent e)
			    {
			        if (e.isPopupTrigger())
			        {
			            popupMenu.show(component, e.getX(), e.getY());
			        }
			    }
			});
    }

    public java.awt.Container getParentContainer()
    {
    	return parentContainer;
    }

    public void setParentContainer(java.awt.Container p)
    {
    	parentContainer = p;
    }


    /**
     * Window listener that calls saveFile when the parent window is closing.
     */
    protected class FrameWindowListener extends java.awt.event.WindowAdapter
    {
    	ExtenXLSMapperFrame frame = null;
		public FrameWindowListener( ExtenXLSMapperFrame frame )
        {
            this.frame = frame;
        }
        @Override
        public void windowClosing(java.awt.event.WindowEvent e) {
        	// We assume that the reason for this is the user closing the parent
        	if ( e.getSource() == frame.parentContainer ) {
	    		try {
	    			frame.saveFile();
	    		} catch (Exception ex) {
	    			// eat anything that might cause problems
	    		}
	    	}
    	}
    }

    /**
     * Event Handlers for the control
     */
    class ButtonActionListener implements java.awt.event.ActionListener
    {
        public void actionPerformed(java.awt.event.ActionEvent e)
        {
	    	// One listener serves both buttons and dispatches on the source's identity.
	    	if (e.getSource() == saveExitButton)
            {
            	onSaveAndExit(e);
            }
	    	else if (e.getSource()== revertButton )
            {
            	onRevert(e);
            }
	    }
    }
}
