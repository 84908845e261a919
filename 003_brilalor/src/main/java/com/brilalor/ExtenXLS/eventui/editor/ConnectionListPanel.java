/*
 * A connection list panel with a header row and a single-selection list that shows the entries of
 * a ConnectionListModel bound to a DataObject. The header holds a title and new and delete icon
 * buttons. Selecting or clicking a list entry runs showPopup. It fills a fresh
 * DataObjectEditorPanel from the chosen entry and shows it in a popup menu placed near the list.
 * The inner listener classes check the event source and pass each event to one handler method.
 * Call setDataObject before the list shows model data or the buttons are pressed, since both
 * handlers read dataObject.
 */
package com.brilalor.ExtenXLS.eventui.editor;

import com.brilalor.ExtenBean.DataObject;
import com.brilalor.ExtenBean.model.ConnectionListModel;
import com.brilalor.toolkit.Logger;
import com.symantec.itools.javax.swing.icons.ImageIcon;
import com.symantec.itools.javax.swing.models.StringListModel;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.net.MalformedURLException;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import symantec.itools.net.RelativeURL;

public class ConnectionListPanel extends JPanel {

    private static final long serialVersionUID = 8084830562534227097L;
    ImageIcon deleteIcon = new ImageIcon();
    ImageIcon newIcon = new ImageIcon();
    ConnectionListModel listModel = new ConnectionListModel();
    JPopupMenu popupMenu = new JPopupMenu();
    JPanel listPanel = new JPanel();
    JPanel headerPanel = new JPanel();
    JButton deleteButton = new JButton();
    JButton newButton = new JButton();
    JLabel titleLabel = new JLabel();
    JList connectionList = new JList();
    StringListModel items = new StringListModel();
    ImageIcon helpIcon = new ImageIcon();
    DataObject dataObject;

    /**
     * Hands the DataObject to the list model and then installs that model on the list, so the list
     * reads its entries through listModel from now on.
     */
    public void setDataObject(DataObject dataObjectInstance) {
        this.dataObject = dataObjectInstance;
        listModel.setDataObject(this.dataObject);
        connectionList.setModel(listModel);
        connectionList.validate();
    }

    public ConnectionListPanel() {
        initComponents();
    }

    /**
     * Builds a fixed 250 by 214 layout with absolute coordinates. It loads the three icons, adds
     * the header and the list, and wires the listeners. The constructor calls it once.
     */
    public void initComponents() {

        setLayout(new GridLayout(1, 1));
        setBackground(Color.lightGray);
        setFont(new Font("SansSerif", Font.PLAIN, 12));
        setSize(250, 214);
        add(listPanel);
        // A malformed icon URL is swallowed here and at the two other icon loads, so the button
        // just keeps an icon with no image.
        try {
            deleteIcon.setImageLocation(RelativeURL.getURL("images/RedDelete.gif"));
        } catch (MalformedURLException me) {
        }
        try {
            newIcon.setImageLocation(RelativeURL.getURL("images/icons/New16.gif"));
        } catch (MalformedURLException me) {
        }
        // With a null layout the setBounds calls below place children directly: the header fills y
        // 1 to 29 and the list starts at y 28.
        listPanel.setLayout(null);

        headerPanel.setLayout(null);
        listPanel.add(headerPanel);
        headerPanel.setBounds(0, 1, 250, 28);

        deleteButton.setRolloverEnabled(true);
        deleteButton.setToolTipText("Delete Connection");
        headerPanel.add(deleteButton);
        deleteButton.setBackground(Color.lightGray);
        deleteButton.setFont(new Font("SansSerif", Font.BOLD, 10));
        // Both buttons are 16 by 16 at the right end of the 250-pixel header, new at x 200 and
        // delete at x 227.
        deleteButton.setBounds(227, 6, 16, 16);

        newButton.setRolloverEnabled(true);
        newButton.setToolTipText("Create new Connection");
        headerPanel.add(newButton);
        newButton.setBackground(Color.lightGray);
        newButton.setFont(new Font("SansSerif", Font.BOLD, 10));
        newButton.setBounds(200, 6, 16, 16);

        titleLabel.setText("Data Source Connections:");
        headerPanel.add(titleLabel);
        titleLabel.setForeground(Color.black);
        titleLabel.setFont(new Font("SansSerif", Font.BOLD, 10));
        titleLabel.setBounds(10, 5, 139, 17);

        // Single selection makes getSelectedIndex in showPopup name exactly one entry.
        connectionList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        listPanel.add(connectionList);
        connectionList.setBackground(Color.white);
        connectionList.setForeground(Color.black);
        connectionList.setFont(new Font("SansSerif", Font.BOLD, 10));
        connectionList.setBounds(4, 28, 242, 182);

        String stringsItem0[] = {"one", "two", "three"};
        items.setItems(stringsItem0);
        try {
            helpIcon.setImageLocation(RelativeURL.getURL("images/Help16.gif"));
        } catch (MalformedURLException me) {
        }
        newButton.setIcon(newIcon);
        deleteButton.setIcon(deleteIcon);

        // Selection changes and mouse clicks both lead to showPopup. A click that also changes the
        // selection reaches it through both listeners.
        ListSelectionHandler lSelectionHandler = new ListSelectionHandler();
        connectionList.addListSelectionListener(lSelectionHandler);

        ButtonActionListener lAction = new ButtonActionListener();
        ListMouseAdapter listAdapter = new ListMouseAdapter();
        connectionList.addMouseListener(listAdapter);
        newButton.addActionListener(lAction);
        deleteButton.addActionListener(lAction);

    }

    /**
     * Rebuilds the popup on each call with a new editor panel. If the selected element is not a
     * DataObject it returns before anything is shown. Any exception on the way is dropped, so the
     * popup simply does not appear.
     */
    void showPopup() {

        DataObjectEditorPanel editorPanel = new DataObjectEditorPanel();
        try {
            editorPanel.removeAll();
            popupMenu.removeAll();
            editorPanel.setRequestFocusEnabled(true);
            popupMenu.setSelected(editorPanel.getComponent(0));
            // The popup content comes from the list model, not from dataObject, so it reflects
            // whichever entry is selected now.
            Object obj = listModel.getElementAt(connectionList.getSelectedIndex());
            if (obj instanceof DataObject) {
                editorPanel.populate((DataObject) obj);
            } else {
                return;
            }
            editorPanel.setVisible(true);
            editorPanel.setParentContainer(popupMenu);
            popupMenu.add(editorPanel);
            popupMenu.setLayout(new FlowLayout());
            java.awt.Point loc = connectionList.getLocationOnScreen();
            // Adds the panel's offset in its parent to the list's screen point. For example, a
            // list at screen (300, 200) in a panel at (10, 40) puts the popup at (310, 240).
            double x = loc.getX() + this.getX();
            double y = loc.getY() + this.getY();
            popupMenu.setLocation((int) x, (int) y);
            // Hiding first makes setVisible(true) take effect again for a popup that is already
            // showing, so it appears with the new content and location.
            popupMenu.setVisible(false);
            popupMenu.setVisible(true);
        } catch (Exception ex) {
        }

    }

    void onSelectionChanged(ListSelectionEvent event) {
        showPopup();
    }

    /**
     * Hides the panel and sets a preferred size of 504 by 131 that later layouts will use.
     */
    void hidePanel(ActionEvent event) {
        this.setVisible(false);
        this.setPreferredSize(new Dimension(504, 131));
    }

    void onMouseClicked(MouseEvent event) {
        showPopup();
    }

    void onNewButton(ActionEvent event) {
        // Logs the bound DataObject's row count; if setDataObject was never called, dataObject is
        // null and this throws.
        Logger.logInfo("JDBC Connection DOBJ has : " + dataObject.getNumRows() + " rows.");
    }

    void onDeleteButton(ActionEvent event) {
        // Same logging as the new button and the same need for setDataObject to have run.
        Logger.logInfo("JDBC Connection DOBJ has : " + dataObject.getNumRows() + " rows.");
    }

    //--------------------
    // Listener classes

    class ButtonActionListener implements ActionListener {

        /**
         * One instance serves both buttons, so the source is compared by identity to choose the
         * handler; other sources are ignored.
         */
        public void actionPerformed(java.awt.event.ActionEvent event) {
            Object sourceObject = event.getSource();
            if (sourceObject == newButton) {
                onNewButton(event);
            } else if (sourceObject == deleteButton) {
                onDeleteButton(event);
            }
        }
    }

    class ListSelectionHandler implements ListSelectionListener {

        public void valueChanged(javax.swing.event.ListSelectionEvent event) {
            // Passes on only events whose source is connectionList.
            if (event.getSource() == connectionList) {
                onSelectionChanged(event);
            }
        }
    }

    class ListMouseAdapter extends MouseAdapter {

        @Override
        public void mouseClicked(java.awt.event.MouseEvent event) {
            // Passes on only clicks on connectionList to onMouseClicked.
            if (event.getSource() == connectionList) {
                onMouseClicked(event);
            }
        }
    }
// End Listener Classes
    //----------------
}
