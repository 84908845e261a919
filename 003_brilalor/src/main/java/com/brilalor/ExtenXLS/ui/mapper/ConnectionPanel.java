/*
 * Lists data source connections held in a DataObject and opens an editor popup for the chosen
 * entry. setDataObject binds the DataObject into a DataObjectListModel that backs the JList, and
 * init lays out the header, buttons and list with absolute bounds and wires the listeners. Both a
 * selection change and a mouse click on the list lead to showPopup. showPopup loads the selected
 * element into a new ExtenBeanComponentPanel inside a popup menu placed over the list. The new and
 * delete buttons only log the bound DataObject's row count, so setDataObject must run before
 * either is pressed.
 */
package com.brilalor.ExtenXLS.ui.mapper;

import com.brilalor.ExtenBean.DataObject;
import com.brilalor.ExtenBean.model.DataObjectListModel;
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

public class ConnectionPanel extends JPanel {
	private static final long serialVersionUID = 8084830562534227097L;
	ImageIcon deleteIcon = new ImageIcon();
	ImageIcon newIcon = new ImageIcon();
	DataObjectListModel listModel = new DataObjectListModel();
	JPopupMenu popupMenu = new JPopupMenu();
	JPanel outerPanel = new JPanel();
	JPanel headerPanel = new JPanel();
	JButton deleteButton = new JButton();
	JButton newButton = new JButton();
	JLabel titleLabel = new JLabel();
	JList connectionList = new JList();
	StringListModel itemsModel = new StringListModel();
	ImageIcon helpIcon = new ImageIcon();
	DataObject dataObject;
	
	/**
	 * Each call rebinds the list model to the new object and reinstalls it, so the list shows the
	 * new connections.
	 */
	public void setDataObject(DataObject d){
		dataObject = d;
		listModel.setDataObject(dataObject);
		connectionList.setModel(listModel);
		connectionList.validate();
	}
	
	// Constructs the panel
	public ConnectionPanel () {
		init();
	}

	//Component initialization
	public void init() {
		this.setLayout( new GridLayout( 1, 1 ) );
		this.setBackground( Color.lightGray );
		this.setFont( new Font( "SansSerif", Font.PLAIN, 12 ) );
		this.setSize( 250, 214 );
		this.add( outerPanel );
		// A malformed icon URL is ignored and the button keeps an empty icon.
		try {	deleteIcon.setImageLocation(RelativeURL.getURL("images/RedDelete.gif")); } catch (MalformedURLException e1) {}
		try {	newIcon.setImageLocation(RelativeURL.getURL("images/icons/New16.gif")); } catch (MalformedURLException e1) {}
		
		// With no layout manager, the setBounds calls below alone place each child: a 28-pixel
		// header at the top and the list from y 28 to 210, inside the 250 by 214 panel.
		outerPanel.setLayout( null );
		headerPanel.setLayout( null );
		outerPanel.add( headerPanel );
		headerPanel.setBounds( 0, 1, 250, 28 );
		deleteButton.setRolloverEnabled( true );
		deleteButton.setToolTipText( "Delete Connection" );
		headerPanel.add( deleteButton );
		deleteButton.setBackground( Color.lightGray );
		deleteButton.setFont( new Font( "SansSerif", Font.BOLD, 10 ) );
		deleteButton.setBounds( 227, 6, 16, 16 );
		newButton.setRolloverEnabled( true );
		newButton.setToolTipText( "Create new Connection" );
		headerPanel.add( newButton );
		newButton.setBackground( Color.lightGray );
		newButton.setFont( new Font( "SansSerif", Font.BOLD, 10 ) );
		newButton.setBounds( 200, 6, 16, 16 );

		titleLabel.setText( "Data Source Connections:" );
		headerPanel.add( titleLabel );
		titleLabel.setForeground( Color.black );
		titleLabel.setFont( new Font( "SansSerif", Font.BOLD, 10 ) );
		titleLabel.setBounds( 10, 5, 139, 17 );
		// Single selection keeps getSelectedIndex in showPopup tied to exactly one entry.
		connectionList.setSelectionMode( ListSelectionModel.SINGLE_SELECTION );
		outerPanel.add( connectionList );
		connectionList.setBackground( Color.white );
		connectionList.setForeground( Color.black );
		connectionList.setFont( new Font( "SansSerif", Font.BOLD, 10 ) );
		connectionList.setBounds( 4, 28, 242, 182 );
		itemsModel.setItems( new String[] { "one", "two", "three" } );
		try {	helpIcon.setImageLocation(RelativeURL.getURL("images/Help16.gif")); } catch (MalformedURLException e1) {}
		newButton.setIcon(newIcon);
		deleteButton.setIcon(deleteIcon);

		SelectionHandler selectionHandler = new SelectionHandler();
		connectionList.addListSelectionListener( selectionHandler );
		ActionHandler actionHandler = new ActionHandler();
		MouseHandler mouseHandler = new MouseHandler();
		connectionList.addMouseListener( mouseHandler );
		newButton.addActionListener( actionHandler );
		deleteButton.addActionListener( actionHandler );
	}

	/**
	 * Builds a new editor panel on every call instead of reusing one, so each popup starts from
	 * the freshly selected object.
	 */
	void showPopup () {
		ExtenBeanComponentPanel p = new ExtenBeanComponentPanel();
		try {
			p.removeAll();
			// Drops the previous editor so the menu holds only the panel added below.
			popupMenu.removeAll();
			p.setRequestFocusEnabled( true );
			// removeAll of the panel empties only its inner field panel, which stays its child 0.
			popupMenu.setSelected( p.getComponent( 0 ) );
			// With no selection the index is -1; if that lookup throws, or the element is not a
			// DataObject, no popup is shown, because the catch below swallows every exception.
			Object obj = listModel.getElementAt( connectionList.getSelectedIndex() );
			if (obj instanceof DataObject){
			p.loadDataObject ((DataObject) obj);
			p.setVisible( true);
			p.setParentContainer( popupMenu );
			popupMenu.add( p );
			popupMenu.setLayout( new FlowLayout());
			Point pnt = connectionList.getLocationOnScreen();
				// Offsets the list's screen position by this panel's position in its parent; a
				// list at screen x 300 in a panel at x 10 puts the popup at x 310.
				double xlocation = pnt.getX() + this.getX();
			double ylocation = pnt.getY() + this.getY();
			popupMenu.setLocation( ( int ) xlocation, ( int ) ylocation );
			// Hiding first is needed because setVisible(true) on a popup that is already showing
			// does nothing, so the menu would not reappear at its new place with its new content.
			popupMenu.setVisible( false );
			popupMenu.setVisible( true );
			}
		} catch (Exception e){ }

	}

	/**
	 * Routes button presses by comparing the event source with each button.
	 */
	class ActionHandler implements ActionListener {
		public void actionPerformed( ActionEvent e ) {
			Object source = e.getSource();
			if ( source == newButton ) {
				onNewClicked( e );
			} else if ( source == deleteButton ) {
				onDeleteClicked( e );
			} 
		}
	}

	void hidePanel(ActionEvent e){
		this.setVisible(false);
		this.setPreferredSize(new Dimension(504, 131));
	}
	/**
	 * A click that also changes the selection reaches showPopup twice, once through each listener;
	 * the second run rebuilds the popup and replaces the first.
	 */
	void onSelectionChanged(ListSelectionEvent e) {
	showPopup();
	}

	class SelectionHandler implements ListSelectionListener {

		public void valueChanged( ListSelectionEvent e ) {
			Object source = e.getSource();
			if ( source == connectionList ) {
				onSelectionChanged( e );
			}
		}
	}

	void onMouseClick(MouseEvent e) {
		showPopup();
	}

	class MouseHandler extends MouseAdapter {
		public void mouseClicked( MouseEvent e ) {
			Object source = e.getSource();
			if ( source == connectionList ) {
				onMouseClick( e );
			}
		}
	}
	
	/**
	 * Reads dataObject directly, so it needs setDataObject to have run.
	 */
	void onNewClicked(ActionEvent e){
		Logger.logInfo("JDBC Connection DOBJ has : "+dataObject.getNumRows()+" rows.");
	}
	void onDeleteClicked(ActionEvent e){
		Logger.logInfo("JDBC Connection DOBJ has : "+dataObject.getNumRows()+" rows.");
	}
	/**
	 * Binds the connection object through setDataObject like any other DataObject.
	 */
	public void setConnection(com.brilalor.ExtenBean.model.RdfDataObject d){ setDataObject(d); }
}
