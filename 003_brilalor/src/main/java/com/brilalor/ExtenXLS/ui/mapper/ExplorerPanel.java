/*
 * Builds the spreadsheet mapper as an internal frame. On the left, an XML editor tree sits above a
 * properties panel; on the right is a workbook view; nested split panes hold them. Startup runs
 * through the constructor, which wires the workbook panel's exception listener, starts an empty
 * editor document and builds the components. Then showFrame puts the frame on a desktop pane
 * inside the host container. setDataObject is the central step: it resolves the template path,
 * hands the data object to all three panels and, when asked, reloads the template and re-registers
 * listeners on the tree root. The host container decides dialog versus frame behavior for the save
 * button and for closing.
 */
package com.brilalor.ExtenXLS.ui.mapper;

import com.brilalor.ExtenBean.DataObjectImpl;
import com.brilalor.ExtenBean.XMLDataObjectFactory;
import com.brilalor.ExtenBean.model.RdfDataObject;
import com.brilalor.ExtenBean.model.RdfTreeModel;
import com.brilalor.ExtenBean.model.RdfXmlDocument;
import com.brilalor.swingtools.JAttentionDialog;
import com.brilalor.toolkit.ExceptionListener;
import com.brilalor.toolkit.Logger;
import com.brilalor.toolkit.ResourceLoader;
import com.jgoodies.plaf.FontSizeHints;
import com.jgoodies.plaf.plastic.Plastic3DLookAndFeel;
import com.jgoodies.plaf.plastic.PlasticLookAndFeel;
import com.jgoodies.plaf.plastic.PlasticTheme;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDesktopPane;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.UIManager;

import symantec.itools.net.RelativeURL;

/**
 * Internal frame of the spreadsheet mapper: an XML editor panel on the left and
 * the mapped workbook on the right.
 ******************************************************************************/

public class ExplorerPanel extends javax.swing.JInternalFrame implements
        javax.swing.event.TableModelListener, ExceptionListener {

    private static final long serialVersionUID = -3345025702793262745L;
    /**
     * Stays null until initialize, which creates it only if nothing set it before.
     */
    private ResourceLoader resourceLoader = null;
    private static String version = "10.1-rc1-20111026";
    /**
     * Used in main as the system property key under which the host JFrame is published;
     * EDITPROPERTIES_KEY is this name with ".EDITPROPERTIES" appended.
     */
    public static final String MAPPER_CLASS_NAME = "com.brilalor.ExtenXLS.ui.swing.ExtenXLSMapper";
    public static final String EDITPROPERTIES_KEY = MAPPER_CLASS_NAME
            + ".EDITPROPERTIES";
    private JButton saveButton;
    private JButton revertButton;
    private javax.swing.JMenuBar menuBar = null;
    /**
     * Both split panes are placeholders; createComponents replaces them and adds only its own
     * instances to the frame.
     */
    javax.swing.JSplitPane mainSplitPane = new javax.swing.JSplitPane();
    javax.swing.JSplitPane leftSplitPane = new javax.swing.JSplitPane();
    /**
     * Field initializers run in order, so leftPanel exists before rightPanel reads its tree; both
     * are created before the constructor body sets container.
     */
    protected XmlEditorPanel leftPanel = new XmlEditorPanel(this);
    protected MapperTree rightPanel = new MapperTree(leftPanel.getTree());
    protected DataObjectPanel propertiesPanel = new DataObjectPanel();
    private javax.swing.JCheckBoxMenuItem exitMenuItem;
    private JMenuItem openMenuItem;

    public XMLEditorPanel getLeftPanel() {
        return this.leftPanel;
    }

    public MapperTree getMapperPanel() {
        return this.rightPanel;
    }

    public DataObjectPanel getPropertiesPanel() {
        return this.propertiesPanel;
    }

    /**
     * The properties panel doubles as the tree node listener.
     */
    public com.brilalor.ExtenBean.model.TreeNodeListener getNodeListener() { return propertiesPanel; }
    /**
     * Goes through loadDataObject, so the template is reloaded and listeners are re-registered.
     */
    public void setDocument(RdfXmlDocument doc) { loadDataObject(doc); }
    /**
     * The editor model's root is expected to be an RdfXmlDocument; the cast fails otherwise.
     */
    public RdfXmlDocument getDocument() { return (RdfXmlDocument) leftPanel.getEditorModel().getRootNode(); }

    /**
     * return true when the current frame is displayed in a JDialog
     *
     * @return boolean
     */
    public boolean isDialog() {
        // False when container is null, as after the no-arg constructor, so such a frame behaves
        // as a non-dialog host.
        return (this.container instanceof JDialog);
    }

    /**
     * Starts the mapper standalone: sets the look and feel from resources, then opens the frame in
     * a fresh JFrame.
     */
    public static void main(String[] args) {
        //Setup properties
        System.getProperties().put("sun.java2d.noddraw", "true");

        // The extenxlsmapperframe resources may set use_classic_LNF to "true" or name a theme
        // class under LNF; without LNF the Silver theme is used.
        ResourceLoader resourceLoader = new ResourceLoader("extenxlsmapperframe");
        boolean useClassicLNF = false;
        String useThisLNF = "com.jgoodies.plaf.plastic.theme.Silver";
        if ("true".equals(resourceLoader.getResourceString("use_classic_LNF"))) {
            useClassicLNF = true;
        }
        if (resourceLoader.getResourceString("LNF") != null) {
            useThisLNF = resourceLoader.getResourceString("LNF");
        }

        // Any failure while installing Plastic is only logged, leaving the default look and feel
        // in place.
        if (!useClassicLNF) {
            try {
                //Set the L&F to the plastic Theme
                UIManager.put("JSplitPaneWrapperUI", "PlasticSplitPaneWrapperUI");
                UIManager.put("Application.useSystemFontSettings", Boolean.TRUE);
                PlasticLookAndFeel.setTabStyle(
                        PlasticLookAndFeel.TAB_STYLE_DEFAULT_VALUE);

                UIManager.put("Application.useSystemFontSettings", Boolean.TRUE);
                UIManager.put("jgoodies.noIcons", Boolean.TRUE);

                UIManager.put("ScrollBar.is3DEnabled", Boolean.TRUE);

                Plastic3DLookAndFeel plastic = new Plastic3DLookAndFeel();
                // The theme is instantiated from its class name; a class that is not a
                // PlasticTheme throws here and lands in the catch below.
                PlasticTheme theme =
                        (PlasticTheme) ResourceLoader.loadClass(useThisLNF);
                PlasticLookAndFeel.setMyCurrentTheme(theme);
                PlasticLookAndFeel.setFontSizeHints(FontSizeHints.SYSTEM);
                // The look and feel is installed before any Swing component is created, so the
                // frame below picks it up.
                UIManager.setLookAndFeel(plastic);

            } catch (Exception laff) {
                Logger.logInfo("WARNING: Problem setting plastic LNF." + laff.toString());
            }
        }

        //Launch the app
        try {
            JFrame f = new JFrame();
            // WIDTH and HEIGHT here are this class's 846 and 548, not the inherited ImageObserver
            // flags.
            f.setBounds(100, 100, WIDTH, HEIGHT);
            // Makes the host frame retrievable from system properties under MAPPER_CLASS_NAME.
            System.getProperties().put(ExplorerPanel.MAPPER_CLASS_NAME, f);
            // The JFrame is a Window, so the constructor attaches a CloseListener to it.
            ExplorerPanel emf = new ExplorerPanel(f);
            emf.showFrame();
        } catch (Throwable exception) {
            exception.printStackTrace();
            System.exit(1);
        }
    }

    /**
     * Loads an empty mapping, places this frame on a desktop pane in the
     * container and shows both.
     */
    public void showFrame() {
        try {
            // A null data object takes the else branch of setDataObject: templatePath becomes "",
            // but base path and panel wiring still run.
            loadDataObject(null);
            // The desktop pane becomes the content pane only for JFrame or JDialog hosts; other
            // container types do not receive it.
            JDesktopPane desktopPane = new JDesktopPane();
            if (this.container instanceof JFrame)
                ((JFrame) this.container).setContentPane(desktopPane);
            else if (this.container instanceof JDialog)
                ((JDialog) this.container).setContentPane(desktopPane);
            desktopPane.add(this);
            this.container.setVisible(true);
            this.setVisible(true);
        } catch (Throwable exception) {
            exception.printStackTrace();
            System.exit(1);
        }
    }

    /**
     * Shows the exception in an attention dialog.
     */
    public void exceptionThrown(java.lang.Exception exception) {
        // The same title is used whatever the source of the exception, such as a failed workbook
        // load reported by the mapper panel.
        showAttentionDialog(exception.toString(),
                "Error Initializing ExtenXLSMapperFrame");
    }

    /**
     * Logs table changes.
     */
    public void tableChanged(javax.swing.event.TableModelEvent e) {
        Logger.logInfo("Mapper Frame: tableChanged()");
    }

    /**
     * Getter method for the version field
     *
     * @return the version string
     */
    public static String getVersion() {
        return version;
    }

    /**
     * Host window of this frame; isDialog, showFrame, onSaveAndExit and CloseListener all read it.
     */
    protected Container container = null;

    /**
     * Constructor
     */
    public ExplorerPanel(Container container) {
        super();
        // container hosting this frame
        this.container = container;
        // Workbook load failures in the mapper panel are routed to exceptionThrown and shown in an
        // attention dialog.
        this.rightPanel.setExceptionListener(this);
        // The editor starts with a new document before any components are built.
        this.leftPanel.onNew(null);
        // Only Window hosts get a CloseListener; closing such a window calls exitMapper.
        if (this.container instanceof Window) {
            CloseListener closeListener = new CloseListener(this);
            ((Window) this.container).addWindowListener(closeListener);
        }

        initialize();
    }

    /**
     * Constructor
     */
    public ExplorerPanel() {
        // Sets no container, registers no listeners and skips initialize, so the components stay
        // unbuilt until initialize is called.
        super();

    }

    /**
     * Sets up the resource loaders and builds the components.
     */
    public void initialize() {
        // resource loader for DataObjectImpl
        System.getProperties()
                .put(DataObjectImpl.EXTENBEAN_LOADER_NAME,
                        new ResourceLoader("extenbean"));

        // An existing loader is kept, so repeated initialize calls do not replace it.
        if (resourceLoader == null)
            resourceLoader = new ResourceLoader("extenxlsmapperframe");
        leftPanel.setSize(200, 200);
        leftPanel.setOpaque(false);

        createComponents();

    }

    /**
     * This method creates the visual component objects.
     */
    void createComponents() {
        try {
            // A missing icon is ignored and the frame keeps its default icon.
            setFrameIcon(new ImageIcon(ResourceLoader.getBytesFromJar(
                    "/com/brilalor/ExtenXLS/ui/images/defaults_ps.gif")));
        } catch (Exception e) {
            //
        }
        // The first call creates the menu bar with its File menu; menuBar is non-null from here
        // on, which the next lines rely on.
        setJMenuBar(this.getFrameMenuBar());
        // Overrides the 590x30 size set when the bar was created.
        menuBar.setPreferredSize(new Dimension(770, 26));
        menuBar.setBackground(new Color(224, 224, 224));
        saveButton = new javax.swing.JButton();
        menuBar.add(saveButton);
        try {
            saveButton.setIcon(new javax.swing.ImageIcon(RelativeURL
                    .getURL("com/brilalor/swingtools/images/textButton.gif")));
        } catch (java.net.MalformedURLException e) {
        }
        saveButton.setBorderPainted(false);
        // The negative gap of -90 pulls the label back over the shared button image, so the text
        // is drawn on top of it.
        saveButton.setIconTextGap(-90);
        saveButton.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 11));
        saveButton.setPreferredSize(new java.awt.Dimension(269, 22));
        saveButton.setOpaque(false);
        // The label matches onSaveAndExit: a dialog host is disposed ("Save and Exit"), while any
        // other host only iconifies the frame.
        if (!isDialog())
            saveButton.setText("Return to Wizard");
        else
            saveButton.setText("Save and Exit");

        revertButton = new javax.swing.JButton();
        menuBar.add(revertButton);
        try {
            revertButton.setIcon(new javax.swing.ImageIcon(RelativeURL
                    .getURL("com/brilalor/swingtools/images/textButton.gif")));
        } catch (java.net.MalformedURLException e) {
        }
        revertButton.setBorderPainted(false);
        revertButton.setIconTextGap(-90);
        revertButton.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 11));
        revertButton.setPreferredSize(new java.awt.Dimension(269, 22));
        revertButton.setOpaque(false);
        revertButton.setText("Revert Changes");

        leftPanel.setPreferredSize(new java.awt.Dimension(200, 500));
        leftPanel.getEditorPanel().setBackground(new Color(255, 255, 255));
        leftPanel.getEditorPanel()
                .setPreferredSize(new java.awt.Dimension(100, 165));
        leftPanel.getToolbar()
                .setPreferredSize(new java.awt.Dimension(200, 35));
        rightPanel.setPreferredSize(new java.awt.Dimension(0, 0));
        rightPanel
                .getWorkBookPanel()
                .setPreferredSize(new java.awt.Dimension(845, 548));
        propertiesPanel.setPreferredSize(new java.awt.Dimension(0, 0));

        // One listener serves both buttons and dispatches on the event source.
        ButtonListener buttonListener = new ButtonListener();
        saveButton.addActionListener(buttonListener);
        revertButton.addActionListener(buttonListener);

        // Replaces the split pane created by the field initializer; only this instance is placed
        // in the frame.
        // the query panel (properties) sits under the editor tree, as wide as the left pane
        leftSplitPane = new javax.swing.JSplitPane(
                javax.swing.JSplitPane.VERTICAL_SPLIT, leftPanel, propertiesPanel);
        // Puts the editor/properties divider at 380 / 2 = 190 pixels from the top.
        leftSplitPane.setDividerLocation(DEFAULT_PANE_HEIGHT / 2);
        mainSplitPane = new javax.swing.JSplitPane(
                javax.swing.JSplitPane.HORIZONTAL_SPLIT, leftSplitPane, rightPanel);
        mainSplitPane.setDividerSize(4);

        // Extra width on resize is split evenly, so each side gains 50 of every 100 added pixels.
        mainSplitPane.setResizeWeight(.5); // give equal weight to the left and right panes
        // Starts the left pane at 200 pixels, the value of LEFT_PANE_WIDTH.
        mainSplitPane.setDividerLocation(200); // cntrl panel dimensions

        try {
            propertiesIcon = new ImageIcon(RelativeURL
                    .getURL("/com/brilalor/ExtenXLS/ui/images/properties.gif"));
            browserIcon = new ImageIcon(RelativeURL
                    .getURL("/com/brilalor/ExtenXLS/ui/images/browser.gif"));
        } catch (Exception e) {
        }

        // templatePath is still "" at this point in construction; finishLoad in the mapper panel
        // later retitles the frame with the template path.
        this.setTitle("ExtenXLS Mapper - " + this.templatePath);
        // A 1x1 grid lets the main split pane fill the whole content pane.
        GridLayout frameLayout1 = new java.awt.GridLayout(1, 1);
        frameLayout1.setColumns(1);
        frameLayout1.setHgap(5);
        frameLayout1.setVgap(5);
        this.getContentPane().setLayout(frameLayout1);
        this.setPreferredSize(new java.awt.Dimension(WIDTH, HEIGHT));
        // Each divider move passes the new left-pane width to the properties panel so it can
        // re-lay itself out; the event value is a boxed int.
        mainSplitPane
                .addPropertyChangeListener(
                        "dividerLocation",
                        new java.beans.PropertyChangeListener() {
                            public void propertyChange(
                                    java.beans.PropertyChangeEvent evt) {
                                int dLoc = (Integer) evt.getNewValue();
                                propertiesPanel.resizeLayout(dLoc);
                            }
                        });

        // Resizing the frame also re-lays out the properties panel, using the current divider
        // position.
        this.addComponentListener(new java.awt.event.ComponentAdapter() {
            public void componentResized(ComponentEvent ce) {
                if (ce.getSource() instanceof ExplorerPanel) {
                    ExplorerPanel eP = (ExplorerPanel) ce.getSource();
                    int dLoc = eP.mainSplitPane.getDividerLocation();
                    eP.propertiesPanel.resizeLayout(dLoc);
                }
            }
        });

        this.getContentPane().add(mainSplitPane);
        mainSplitPane.setPreferredSize(new Dimension(841, 37));
        mainSplitPane.setDoubleBuffered(true);
        this.revalidate();
        this.repaint();
        this.setVisible(true);
        try {
            // Maximizing can be vetoed; the exception is ignored and the frame keeps its preferred
            // size.
            this.setMaximum(true);
        } catch (Exception e) {
        }
    }

    public void setBasePath(String path) {
        basePath = path;
    }

    public String getBasePath() {
        return basePath;
    }

    protected String basePath = "";

    /**
     * Sets the data object to map; when reloadMapping is true the template is loaded and
     * the mapping listeners are registered.
     */
    public void setDataObject(RdfDataObject rdfdo, boolean reloadMapping) {
        // basePath is reread from MapperSettings on every call, so a value given to setBasePath is
        // replaced here.
        basePath = MapperSettings.getBasePath();
        leftPanel.setExplorer(this);
        leftPanel.setCurrentDirectory(basePath);
        rightPanel.setExceptionListener(this);
        rightPanel.workBookPanel1.setPreferredSize(new java.awt.Dimension(668, 458));

        //Assign RdfDataObject
        if (rdfdo != null) {
            // The literal text "null" is treated as no template.
            templatePath = rdfdo.getStringVal(0, "templatepath");
            if (templatePath.equals("null"))
                templatePath = "";
            // try resolving the path relative to the base path
            if (!new File(templatePath).exists()
                    && !templatePath.equals("")) {
                templatePath = basePath + templatePath;
            }
            leftPanel.getEditorPanel().setDataObject(rdfdo);
            //store persisted file in mapper
            File tmpFile;
            try {
                // Writes the editor factory's data to a new temp .doml file; failures are logged
                // and loading continues.
                tmpFile = File.createTempFile("tmp", ".doml");
                ((XMLDataObjectFactory) leftPanel.getEditorPanel().getDataObjectFactory()).persist(tmpFile
                        .getAbsolutePath());
            } catch (Exception e) {
                Logger.logErr("ExtenXLSMapperFrame error in setDataObject()", e);
            }
            // set tree data
            rightPanel.setTree(leftPanel.getTree());
            propertiesPanel.registerParameters(rdfdo);
            // Reads the mapper's data object array before refreshMapping below recollects it, so
            // it holds the previous mapping's objects.
            propertiesPanel.setDataObjects(rightPanel.getDataObjectArray());
            // only reload the mapping when the flag is set
            if (reloadMapping) { // Load up the mapping and render the ranges (if available)
                if (!(templatePath.equals(""))) {
                    // Loads the workbook and writes the path back into the root document with the
                    // base path stripped, e.g. "/data/t.xls" with base "/data/" is stored as
                    // "t.xls".
                    rightPanel.loadFromFile(templatePath, this);
                }

                // Clears the range collections, collects ranges again from the tree root and hands
                // them to each sheet renderer.
                rightPanel.refreshMapping(); // refresh rendering of mapping
                RdfTreeModel treeModel = leftPanel.getEditorModel();
                RdfDataObject root = (RdfDataObject) treeModel.getRootNode();
                // Existing listeners are removed first, so repeated loads do not stack duplicate
                // renderers or panels on the root.
                root.removeDataObjectActionListeners();
                java.util.List sheetRenderers = rightPanel.getSheetRenderers();
                for (int i = 0; i < sheetRenderers.size(); i++) {
                    root.addDataObjectActionListener(
                            (com.brilalor.ExtenXLS.ui.ExtenXLSCellRenderer) sheetRenderers
                                    .get(i));
                }
                root.addDataObjectActionListener(propertiesPanel);
                root.addDataObjectActionListener(leftPanel);
                treeModel.addListener(propertiesPanel);
                // Selects the workbook panel node in the tree model.
                treeModel.addNodeToSelection(rightPanel
                        .getWorkBookPanel());
            }
        } else {
            // Without a data object only the template path is cleared; panels and listeners are
            // left as they were.
            templatePath = "";
        }
    }


    /**
     * Sets the data object to map and loads its template and mapping.
     */
    public void loadDataObject(RdfDataObject rdfdo) {
        setDataObject(rdfdo, true);
    }

    /**
     * Beeps, then shows the message; any failure while showing it is swallowed, so reporting an
     * error never throws.
     */
    void showAttentionDialog(String message, String title) {
        try {
            Toolkit.getDefaultToolkit().beep();
            JAttentionDialog ad = new JAttentionDialog(title);
            ad.setText(message);
            ad.setVisible(true);
        } catch (Exception e) {
        }
    }

    // the member objects
    protected String templatePath = "";

    /**
     * These hide the WIDTH and HEIGHT flags inherited from ImageObserver, so unqualified uses in
     * this class mean 846 and 548.
     */
    public static final int WIDTH = 846;
    public static final int HEIGHT = 548;
    private javax.swing.JMenu fileMenu;
    ImageIcon propertiesIcon;
    ImageIcon browserIcon;
    /**
     * Set true only when a dialog host is dismissed through the save button.
     */
    protected boolean closed = false;
    private javax.swing.JSeparator menuSeparator;
    public static final int LEFT_PANE_WIDTH = 200;
    public static final int DEFAULT_PANE_HEIGHT = 380;

    /**
     * Returns the properties panel.
     */
    public DataObjectPanel getPropertiesView() {
        return propertiesPanel;
    }

    void onSaveAndExit(ActionEvent e) {
        try {
            if (!isDialog()) {
                // A non-dialog host only iconifies the internal frame; a vetoed iconify is
                // ignored.
                this.setIcon(true);
            } else {
                // isDialog has confirmed that the container is a JDialog, so the cast below holds.
                this.container.setVisible(false);
                ((JDialog) this.container).dispose();
                this.closed = true;
            }
        } catch (Exception exp) {
            //
        }
    }

    // reverts all template changes
    void onRevert(ActionEvent e) {
        try {
            // Reverting works on the factory of the editor's current root document.
            XMLDataObjectFactory fac = ((XMLDataObjectFactory) ((RdfDataObject) leftPanel.getEditorModel().getRootNode()).
                    getFactory());
            // Without a persisted copy the user gets an error message and nothing is changed.
            if (fac.getfPersisted() != null) {
                int answer = JOptionPane.showConfirmDialog(container,
                        "Revert All Changes?",
                        "Spreadsheet Mapper",
                        JOptionPane.YES_NO_OPTION,
                        JOptionPane.QUESTION_MESSAGE);
                if (answer == JOptionPane.YES_OPTION) {
                    // The XML file name is saved before the restore and applied to both the new
                    // root's factory and the editor, so the restored document keeps the same file.
                    String filename = fac.getXMLFile();
                    leftPanel.getEditorPanel().restoreDataObject(fac.getfPersisted());
                    RdfDataObject rdfo = (RdfDataObject) leftPanel.getEditorModel().getRootNode();
                    ((XMLDataObjectFactory) rdfo.getFactory()).setXMLFile(filename);
                    leftPanel.getEditorPanel().setXMLFile(filename);
                    // Reloads the template, mapping and listeners for the restored root; any
                    // exception in this method silently abandons the revert.
                    loadDataObject((RdfXmlDocument) rdfo);
                }
            } else
                JOptionPane.showMessageDialog(this.getContainer(),
                        "ERROR: NO PERSISTED FILE");

        } catch (Exception exc) {
        }
    }

    //=======================================================================
    // Generated Menus
    //=======================================================================
    public javax.swing.JMenuBar getFrameMenuBar() {
        // Creates the bar on first use; the nested call below already sees a non-null menuBar and
        // returns it, so the recursion ends there.
        if (menuBar == null) {
            menuBar = new javax.swing.JMenuBar();
            menuBar.setPreferredSize(new java.awt.Dimension(590, 30));
            getFrameMenuBar().add(this.getFileMenu());
        }
        return menuBar;
    }

    public javax.swing.JMenu getFileMenu() {
        if (fileMenu == null) {
            fileMenu = new javax.swing.JMenu();
            fileMenu.setLayout(null);
            fileMenu.setText("File");
            fileMenu.setPreferredSize(new java.awt.Dimension(80, 30));
            // The separator is added first, so it sits above Open.
            fileMenu.add(getMenuSeparator());
            fileMenu.add(getOpenMenuItem());
            fileMenu.add(getExitMenuItem());
        }
        return fileMenu;
    }

    private javax.swing.JSeparator getMenuSeparator() {
        if (menuSeparator == null) {
            menuSeparator = new javax.swing.JSeparator();
            menuSeparator.setLayout(null);
            menuSeparator.setBounds(0, 0, 0, 0);
        }
        return menuSeparator;
    }

    private javax.swing.JMenuItem getOpenMenuItem() {
        if (openMenuItem == null) {
            openMenuItem = new javax.swing.JMenuItem();
            openMenuItem.setText("Open");
            openMenuItem.setLayout(null);
            openMenuItem.setBounds(0, 0, 130, 25);
            openMenuItem
                    .addActionListener(new java.awt.event.ActionListener() {
                        public void actionPerformed(java.awt.event.ActionEvent e) {
                            Logger.logInfo("jMenuItem1.actionPerformed, event=" + e);
                            // Opening a file is handed to the mapper panel.
                            rightPanel.openFile(e);
                        }
                    });
        }
        return openMenuItem;
    }


    /**
     * A checkbox menu item: each click toggles its check mark and calls exitMapper.
     */
    private javax.swing.JCheckBoxMenuItem getExitMenuItem() {
        if (exitMenuItem == null) {
            exitMenuItem = new javax.swing.JCheckBoxMenuItem();
            exitMenuItem.setText("Exit Mapper");
            exitMenuItem.setLayout(null);
            exitMenuItem.setBounds(0, 0, 135, 25);
            exitMenuItem
                    .addActionListener(new java.awt.event.ActionListener() {
                        public void actionPerformed(java.awt.event.ActionEvent e) {
                            System.out
                                    .println("jCheckBoxMenuItem1.actionPerformed, event="
                                            + e);
                            exitMapper();
                        }
                    });
        }
        return exitMenuItem;
    }

    // does nothing
    public void exitMapper() {
    }

    /**
     * Checks both press and release because platforms differ in which of the two mouse events is
     * the popup trigger.
     */
    private void addPopupMenu(Component component, final JPopupMenu popupMenu) {
        component.addMouseListener(new MouseAdapter() {
            public void mousePressed(MouseEvent e) {
                if (e.isPopupTrigger())
                    popupMenu.show(component, e.getX(), e.getY());
            }

            public void mouseReleased(MouseEvent e) {
                if (e.isPopupTrigger())
                    popupMenu.show(component, e.getX(), e.getY());
            }
        });
    }

    /**
     * @return Returns the container.
     */
    public Container getContainer() {
        return container;
    }

    /**
     * @param container The container to set.
     */
    public void setContainer(Container container) {
        // Reattaches no CloseListener and leaves the button text set in createComponents
        // unchanged; only later isDialog checks see the new value.
        this.container = container;
    }

    class ButtonListener implements ActionListener {
        public void actionPerformed(ActionEvent ae) {
            // The buttons are told apart by event source identity.
            if (ae.getSource() == saveButton) { //return to Wizard
                onSaveAndExit(ae);
            } else if (ae.getSource() == revertButton) { // revert
                onRevert(ae);
            }
        }
    }

    /**
     * Inner class that calls exitMapper when the hosting window closes
     */
    protected class CloseListener extends WindowAdapter {
        ExplorerPanel parentFrame = null;

        public CloseListener(ExplorerPanel aParent) {
            super();
            parentFrame = aParent;
        }

        /**
         * Calls exitMapper when the closing window is the frame's container.
         */
        public void windowClosing(WindowEvent e) {
            Object src = e.getSource();
            // Compared against the frame's current container, so after setContainer points
            // elsewhere, closing the original window no longer reaches exitMapper.
            if (src == parentFrame.container) {
                try {
                    // Exceptions are ignored so the window close goes ahead.
                    parentFrame.exitMapper();
                } catch (Exception ex) {
                }
            }
        }
    }
}
