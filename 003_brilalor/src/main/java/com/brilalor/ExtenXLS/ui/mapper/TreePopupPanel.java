package com.brilalor.ExtenXLS.ui.mapper;

import com.brilalor.ExtenBean.model.RdfDataObject;
import com.brilalor.ExtenBean.model.RdfTreeModel;
import com.brilalor.toolkit.Logger;
import com.brilalor.toolkit.ResourceLoader;
import com.brilalor.toolkit.StringTool;
import com.symantec.itools.javax.swing.icons.ImageIcon;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.MenuSelectionManager;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.TreeSelectionModel;

/**
 * A versatile tree and context menu panel.
 * <p/>
 * Monitors mouse events in a JTree, listens for context menu & hotkey events <br>.
 * to drive pop-up menus n the tree.
 */

public class TreePopupPanel extends JPanel {
	private static final long serialVersionUID = -813696556578586129L;
	
	MouseHandler mouseHandler;
  ImageIcon nodeIcon = new ImageIcon();
  ImageIcon cutIcon = new ImageIcon();
  ImageIcon copyIcon = new ImageIcon();
  ImageIcon pasteIcon = new ImageIcon();
  ImageIcon redoIcon = new ImageIcon();
  ImageIcon stopIcon = new ImageIcon();
  ImageIcon refreshIcon = new ImageIcon();
  ImageIcon removeIcon = new ImageIcon();
  ImageIcon newIcon = new ImageIcon();
  JScrollPane scrollPane = new JScrollPane();

  // the tree to use
  JTree tree = new JTree();

  // the popup menu instance
  JPopupMenu popupMenu = new JPopupMenu();
  // variables
  RdfDataObject selectedNode;  
  RdfDataObject lastNode;
  RdfDataObject clipboardNode;
  boolean selectionEnabled = true;
  boolean pasteEnabled = false;
  int nameCounter = 1;

  /**
   * Constructs a panel with a default tree and no listeners.
   */
  public TreePopupPanel()  {
    // default constructor with no tree binding
    this.setLayout(new FlowLayout(FlowLayout.CENTER,5,5));
    this.setSize(0, 0);
    scrollPane.setOpaque(true);
    this.add(scrollPane);
    scrollPane.getViewport().add(tree);
    tree.setBounds(0,0,0,0);
    // Single selection makes getLastSelectedPathComponent the one selected node.
    tree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
  }

  /**
   * Constructs a panel around the given JTree and binds <br>
   * the listeners and icons.
   */
  public TreePopupPanel(JTree tree) {
    this.tree = tree;

    this.setLayout(new BorderLayout());
    this.setSize(0, 0);
    scrollPane.setOpaque(true);
    this.add(scrollPane);
    scrollPane.getViewport().add(this.tree);

    // add any listeners
    mouseHandler = new MouseHandler();
    // Listeners and icons are bound only by this constructor; the default constructor leaves
    // mouseHandler null.
    this.tree.addMouseListener(mouseHandler);
    SelectionHandler selectionHandler = new SelectionHandler();
    this.tree.addTreeSelectionListener(selectionHandler);
    this.tree.setToolTipText("shift+click to edit items");
    // get some icons
    try {
      byte[] b = ResourceLoader.getBytesFromJar("/com/brilalor/ExtenXLS/ui/images/NodeTwo.gif");
      nodeIcon = new ImageIcon(Toolkit.getDefaultToolkit().createImage(b));

      // get the cut icon
      byte[] b1 = ResourceLoader.getBytesFromJar("/com/brilalor/ExtenXLS/ui/images/Cut16.gif");
      cutIcon = new ImageIcon(Toolkit.getDefaultToolkit().createImage(b1));
      // get the copy icon
      byte[] b2 = ResourceLoader.getBytesFromJar("/com/brilalor/ExtenXLS/ui/images/Copy16.gif");
      copyIcon = new ImageIcon(Toolkit.getDefaultToolkit().createImage(b2));
      // get the paste icon
      byte[] b3 = ResourceLoader.getBytesFromJar("/com/brilalor/ExtenXLS/ui/images/Paste16.gif");
      pasteIcon = new ImageIcon(Toolkit.getDefaultToolkit().createImage(b3));
      // get the redo icon
      byte[] b4 = ResourceLoader.getBytesFromJar("/com/brilalor/ExtenXLS/ui/images/Redo16.gif");
      redoIcon = new ImageIcon(Toolkit.getDefaultToolkit().createImage(b4));
      // get the stop icon
      byte[] b5 = ResourceLoader.getBytesFromJar("/com/brilalor/ExtenXLS/ui/images/Stop16.gif");
      stopIcon = new ImageIcon(Toolkit.getDefaultToolkit().createImage(b5));
      // get the refresh icon
      byte[] b6 = ResourceLoader.getBytesFromJar("/com/brilalor/ExtenXLS/ui/images/Refresh16.gif");
      refreshIcon = new ImageIcon(Toolkit.getDefaultToolkit().createImage(b6));
      // get the remove icon
      byte[] b7 = ResourceLoader.getBytesFromJar("/com/brilalor/ExtenXLS/ui/images/remove.gif");
      removeIcon = new ImageIcon(Toolkit.getDefaultToolkit().createImage(b7));
      // get the new icon
      byte[] b8 = ResourceLoader.getBytesFromJar("/com/brilalor/ExtenXLS/ui/images/New16.gif");
      newIcon = new ImageIcon(Toolkit.getDefaultToolkit().createImage(b8));
    } catch (Throwable t)    {
      Logger.logInfo("ExtenBeanPopupTree init: Cannot find resoource: " + t.toString());
    }
    scrollPane.setBorder(null);
    scrollPane.setViewportBorder(null);
  }

  /**
   * Return the tree in scope
   * @return the tree
   */
  public JTree getTree() { return tree; }

  /**
   * Set the tree in scope
   * @param tree the tree to use
   */
  public void setTree(JTree tree) {
    // Only the field changes; the scroll pane and the listeners stay on the previous tree.
    this.tree = tree;
  }


  /**
   * reset the popup menu to a default state.
   */
  void resetPopupMenu() {
    popupMenu.removeAll();
    popupMenu.updateUI();
    popupMenu.setVisible(false);
    // Closes any menu path still open in Swing before the menu is replaced.
    MenuSelectionManager.defaultManager().clearSelectedPath();
    // The old menu instance is dropped and a fresh one created, so items are always added to an
    // empty menu; any reference kept to the previous popupMenu no longer refers to the menu being
    // shown.
    popupMenu = null;
    popupMenu = new JPopupMenu();
    popupMenu.validate();
  }
  /**
   * Displays an edit dialog near the point on the screen where the mouse event happened
   * @param e the triggering MouseEvent
   */
  void showDropup(MouseEvent e) {
    resetPopupMenu(); // just redisplay the new menu
    selectedNode = (RdfDataObject) tree.getLastSelectedPathComponent();

    try {
      DropupMenu dropupMenu = new DropupMenu(selectedNode);
      Point p = e.getLocationOnScreen();
      // move the popup
      dropupMenu.setLocation((int)p.getX(), (int)(p.getY() + dropupMenu.getHeight()/2));
      dropupMenu.validate();
      dropupMenu.setVisible(true);
    }
    catch (Exception err) {
      Logger.logInfo("Exception displaying dropup: " + err);
    }
  }

  /**
   * Event handler for mouse click events on the tree
   * @param e MouseEvent of event
   */
  void handleMouseClick(MouseEvent e) {
    // Shift+click opens the properties dropup; a plain click only sets the tooltip.
    if(e.isShiftDown() ) {
      showDropup(e);
    }else{
      this.setToolTipText("Use shift+click to edit node");
    }
  }

  /**
   * Event handler for selection change on the tree
   * @param e, TreeSelectionEvent of event
   */
  void onSelectionChanged(TreeSelectionEvent e) {
   	((RdfTreeModel)tree.getModel()).fireNodeChanged(selectedNode, e);
  }
  /**
   * Creates a menu in line with the popup trigger.
   * <br>
   * @param e, MouseEvent objects that identifies what node was clicked on.
   */
  void showPopupMenu(MouseEvent e) {
    selectionEnabled = false;
    resetPopupMenu();
    // return the click point of the mouse down and find out what was clicked on
    // Was it the tree, or a node?
    selectedNode = (RdfDataObject) tree.getLastSelectedPathComponent();
    // if there was no popup trigger, then exit; this runs on the release, which is the trigger
    // on Windows only (X11 and macOS trigger on the press), so a right-button release counts too
    if (!e.isPopupTrigger() && !javax.swing.SwingUtilities.isRightMouseButton(e))   return;

    // Five rows for cut, copy, paste, delete and properties; each extra item adds one, and the
    // total sets the GridLayout rows so items stack one per row. For example, a "templatepath"
    // node gets 6 rows.
    int numItems = 5;
    // no node selected, no menu
    if (selectedNode == null) return;
    lastNode = selectedNode;
    // configure the normal dropdown popup menu
    String nodeName = selectedNode.getPrefix();

    // This test is not part of the else-if chain below, so a "connection_name" node can also get a
    // "new" item if it has a child type, giving 7 rows.
    if (nodeName.equals("connection_name")) {
      numItems++;
      // configure the menu item
      PopupMenuItem dbManagerItem = new PopupMenuItem("Open DBManager", copyIcon);
      dbManagerItem.actionCommand = "open_dbmanager";
      dbManagerItem.addMouseListener(mouseHandler);
      popupMenu.add(dbManagerItem);

    }
    if (nodeName.equals("templatepath")) {
      numItems++;
      // configure the menu item
      PopupMenuItem connectionItem = new PopupMenuItem("New Data Connection", newIcon);
      connectionItem.actionCommand = "open_connection_dialog";
      connectionItem.addMouseListener(mouseHandler);
      popupMenu.add(connectionItem);

    } else if(selectedNode.getChildType()!=null) {
      numItems++;
      // configure the menu item
      PopupMenuItem newChildItem = new PopupMenuItem("new " + com.brilalor.toolkit.StringTool.convertJavaStyletoFriendlyConvention(selectedNode.getChildType()), newIcon);
      newChildItem.actionCommand = "new " + selectedNode.getChildType();
      newChildItem.addMouseListener(mouseHandler);
      popupMenu.add(newChildItem);

    }
    // configure the menu
    PopupMenuItem cutItem = new PopupMenuItem("cut " + nodeName, cutIcon);
    cutItem.actionCommand = "cut";
    cutItem.addMouseListener(mouseHandler);
    popupMenu.add(cutItem);

    PopupMenuItem copyItem = new PopupMenuItem("copy " + nodeName, copyIcon);
    copyItem.actionCommand = "copy";
    copyItem.addMouseListener(mouseHandler);
    popupMenu.add(copyItem);

    // paste
    String clipNode = "";
    // With an empty clipboard the paste item reads just "paste ".
    if (clipboardNode != null) clipNode = clipboardNode.getPrefix();
    PopupMenuItem pasteItem = new PopupMenuItem("paste " + clipNode, pasteIcon);
    pasteItem.actionCommand = "paste";
    pasteItem.addMouseListener(mouseHandler);
    popupMenu.add(pasteItem);
    // Paste stays disabled until a cut or copy sets pasteEnabled.
    pasteItem.setEnabled(pasteEnabled);


    // configure the remove node menu item
    PopupMenuItem deleteItem = new PopupMenuItem("delete " + nodeName, removeIcon);
    deleteItem.actionCommand = "delete";
    deleteItem.addMouseListener(mouseHandler);
    popupMenu.add(deleteItem);

    // properties
    if (selectedNode != null)  {
      try{
        PopupMenuItem propertiesItem = new PopupMenuItem(selectedNode.toString() + " properties", nodeIcon);
        propertiesItem.actionCommand = "properties";
        propertiesItem.addMouseListener(mouseHandler);
        popupMenu.add(propertiesItem);

      } catch (Exception err) {
        Logger.logInfo("Error displaying properties for " + nodeName + ": " + err.toString());
        PopupMenuItem propertiesItem = new PopupMenuItem("properties unavailable", nodeIcon);
        propertiesItem.actionCommand = "properties";
        propertiesItem.setEnabled(false);
        popupMenu.add(propertiesItem);
      }
    }
    // configure the menu
    popupMenu.setLayout(new GridLayout(numItems, 1));

    Point p = e.getPoint();
    tree.getLocationOnScreen();
    double x = p.getX();
    double y = p.getY();

    popupMenu.pack();
    popupMenu.show(tree, (int) x, (int) y);
  }

  /**
   * Event handler for mouse release events on the tree
   * @param e, MouseEvent of the release
   */
  void handleMouseRelease(MouseEvent e) {
    // show menu
    showPopupMenu(e);
  }

    /**
     * Performs the action of the clicked popup menu item
     */
    void performMenuAction(MouseEvent e) {
    // get the menu selection
    PopupMenuItem pm = (PopupMenuItem) e.getComponent();
    RdfTreeModel rtm = (RdfTreeModel) tree.getModel();

    // What was selected?
    selectedNode = (RdfDataObject) tree.getSelectionPath().getLastPathComponent();
    if (selectedNode == null) {
      selectedNode = lastNode;
    }

    RdfDataObject parentNode = (RdfDataObject)selectedNode.getParent();
    // A node with no parent is treated as the root by making it its own parent; the cut and paste
    // branches test parentNode == selectedNode to recognise the root.
    if(parentNode == null) parentNode = selectedNode;
    resetPopupMenu();
    // which menu action?
    if (pm.actionCommand.equals("open_dbmanager")) {
      // nothing to do here
    } else if(pm.actionCommand.equals("open_connection_dialog")) {
      RdfDataObject node2update = selectedNode;
      RdfDataObject node2reload = selectedNode;
      if(selectedNode.hasChildren()) {
        node2update  = (RdfDataObject)selectedNode.getChildAt(0);
      }else
        if(parentNode!=null) {
          // With no children under the selection, the whole tree is reloaded from the root;
          // otherwise only the selected node.
          node2reload  = (RdfDataObject)((RdfTreeModel)tree.getModel()).getRootNode();
        }
      node2update.getPrefix();
      rtm.reload(node2reload);
    } else if (pm.actionCommand.startsWith("new")) {
      try {
        // create a blank child node with a numbered key value
        clipboardNode = selectedNode.createChild();
        String sk = clipboardNode.getKeyColName();
        // Appends a panel-wide counter to the key value, e.g. "Item" becomes "Item (1)", then
        // "Item (2)" on the next create, whichever node it is created under.
        String s = clipboardNode.getStringVal(0, sk) + " ("  + nameCounter++ + ")";
        clipboardNode.setVal(sk, s);
        selectedNode.addChild(clipboardNode);
        clipboardNode.store();
      } catch (Exception err) {
        Logger.logWarn("Exception creating node: " + err);
      }
      rtm.reload(selectedNode);
    } else if (pm.actionCommand.equals("cut")) {
      // the root node cannot be cut
      if (parentNode != selectedNode) {
        // The cut node is kept in clipboardNode so a later paste can reinsert it.
        clipboardNode = selectedNode;
        parentNode.remove(selectedNode);

        try {
          selectedNode = parentNode;
          rtm.selectNode(parentNode);
          rtm.reload(parentNode);
        } catch (Exception err) {
          Logger.logInfo("Error removing node in ExtenBeanPopupTree: " + err);
        }
        pasteEnabled = true; // enable the paste option
      }
    } else if (pm.actionCommand.equals("copy")) {
      // Copy builds a new DataObject from the selection, so the clipboard does not share the
      // selected node itself.
      clipboardNode = new RdfDataObject(selectedNode);
      clipboardNode.setLabel("Copy of " + selectedNode.buildLabel());
      pasteEnabled = true; // enable the paste option
    } else if (pm.actionCommand.equals("paste")) {
      // add the clipboard node in the location of the current selection
      if (clipboardNode != null) {
        try {
          // add in the location of the current selection, but as a child of its parent
          if (selectedNode != parentNode) {
            // The pasted node takes the selected node's index among its siblings, e.g. with the
            // selection at index 2 it goes in at 2, before the selection.
            int cidx = parentNode.getIndex(selectedNode);
            parentNode.insert(clipboardNode, cidx);
          } else // if its the root
          {
            parentNode.addChild(clipboardNode);  // add it to the root
          }
          // in all cases - store the pasted node
          clipboardNode.store();
          // The clipboard is emptied and paste disabled, so each cut or copy can be pasted only
          // once.
          selectedNode = clipboardNode;
          clipboardNode = null;
          pasteEnabled = false;
          rtm.reload(parentNode);
        } catch (Exception err) {
          Logger.logInfo("Error pasting node: " + err);
        }
      }
    } else if (pm.actionCommand.equals("delete")) {
      // confirm returns false on any exception, so the delete is skipped if the dialog fails.
      if (confirm("Delete " + selectedNode.buildLabel() + "?")) {
        // remove the nodes
        try {
          rtm.removeSelected();
          selectedNode.remove();
          //  update tree
          selectedNode = parentNode;
          rtm.selectNode(parentNode);
          rtm.reload(parentNode);
        } catch (Exception err) {
          Logger.logInfo("Error deleting node in ExtenBeanPopupTree: " + err);
        }
      }
    } else if (pm.actionCommand.equals("properties")) {
      showDropup(e);
    }
    // Remembered so a later action can fall back to it when the selection is null.
    lastNode = selectedNode;
    // Restores selection handling, which showPopupMenu turned off.
    selectionEnabled = true;
   }

  /**
   * Node lookup by path; always returns null.
   * @param s the path
   * @return null
   */
  public RdfDataObject findNode(String s) {
     
    return null;
  }

  //EVENT LISTENERS
  /**
   * Listens for tree selection events.
   */
  class SelectionHandler implements TreeSelectionListener {
    public void valueChanged(TreeSelectionEvent e) {
      Object src = e.getSource();
      // selectedNode is filled from the tree only when nothing is held yet; otherwise it keeps the
      // node set by the menu handlers.
      if(selectedNode == null)    selectedNode = (RdfDataObject) tree.getLastSelectedPathComponent();
      // listen for tree selection events and execute corresponding workstep
      if (src == tree )       onSelectionChanged(e);
    }
  }
    
  class MouseHandler extends MouseAdapter {
    @Override
    public void mouseClicked(MouseEvent e) {    	
      // listen for mouse clikced on tree and execute corresponding workstep
      Object src = e.getSource();
      // Clicks on the tree open the dropup path, clicks on menu items run their action, and any
      // other source closes a visible menu.
      if (src == tree)
        handleMouseClick(e);
      else if (src instanceof PopupMenuItem) {
        resetPopupMenu(); // just redisplay the new menu
        performMenuAction(e); // react
      } else {
        selectionEnabled = true;
        if (popupMenu.isVisible()) {
          resetPopupMenu();
        }
      }
    }    
    /**
    * Listen for mouse released events on the tree </br>
    * and execute corresponding workstep.
    */
    @Override
    public void mouseReleased(MouseEvent e) {
      Object src = e.getSource();
      if(src == tree)
    	  handleMouseRelease(e);
      if(src instanceof PopupMenuItem) {
        resetPopupMenu(); // just redisplay the new menu
    	performMenuAction(e); // react
      } else {
        selectionEnabled = true;
      }
    }
    public void showMenu(MouseEvent e) {
      Logger.logInfo("SHOW MENU MouseEvent");

    }
  }
  
  /**
   * Utility to provide a popup confirmation
   */
  boolean confirm(String msg) {
    try {
      Toolkit.getDefaultToolkit().beep();
      // The dialog is modal, so this blocks until the user answers; only YES confirms.
      int n = JOptionPane.showConfirmDialog(this, msg, "Confirm Action", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
      if (n == JOptionPane.YES_OPTION) return true;
      else return false;
    } catch (Exception err) {
      return false;
    }
  }
}
