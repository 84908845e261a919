/*
 * Edits a list of query parameters, where each row holds a variable, a default value and a source,
 * backed by a DefaultTableModel created in initTable. Rows are read from and written back to a
 * text form in which fields are joined by "|" and rows by ":", through loadParameters,
 * getParameterString and getParameterRow. A right-click popup offers add, delete and insert
 * buttons, and their shared listener commits any open edit before acting. Selected rows can be
 * dragged out as a ParameterTransferable, while drags onto the table are rejected. The source
 * column uses a combo editor that stops editing once its popup closes.
 */
package com.brilalor.ExtenXLS.eventui.editor;

import com.brilalor.ExtenBean.model.RdfDataObject;
import com.brilalor.swingtools.DraggableTable;
import com.brilalor.swingtools.TransferableTableCell;
import com.brilalor.toolkit.Logger;
import com.brilalor.toolkit.ResourceLoader;
import com.brilalor.toolkit.StringTool;
import com.symantec.itools.javax.swing.icons.ImageIcon;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragSource;
import java.awt.dnd.DragSourceDropEvent;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.EventObject;
import java.util.Vector;

import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

/**
 * UI Component to support the parameters within the Query UI
 */
public class ParameterTable extends DraggableTable {

	private static final long serialVersionUID = 1902742708206744470L;
	/**
	 * When true, ParameterTransferable logs every dragged row and column index.
	 */
	boolean DEBUG = false;

	/**
	 * Created in initTable, which the constructor calls first; every row operation in this class
	 * goes through it.
	 */
	DefaultTableModel tableModel;

	JButton addButton = new JButton();
	JButton deleteButton = new JButton();
	JButton insertButton = new JButton();
	/**
	 * A single flag governs every cell (see isCellEditable) and also blocks the popup menu.
	 */
	private boolean editable = true;

	JPopupMenu popupMenu = new JPopupMenu();
	/**
	 * setParameter overwrites this row only when it lies between 1 and the last row; otherwise it
	 * appends.
	 */
	int currentRow = 0;

	/**
	 * Holds the last TransferableTableCell dropped here, as recorded by drop.
	 */
	TransferableTableCell droppedTransferable = null;
	private boolean comboEnabled;

	public void setEditable(boolean newEditable) {
		editable = newEditable;
	}

	public boolean isCellEditable(int row, int column) {
		return editable;
	}

	/**
	 * Create/configure the table.
	 */
	public ParameterTable() {
		// initTable runs first because it creates tableModel and installs the combo editor on
		// column 2.
		initTable();
		setCellSelectionEnabled(true); // allow to select individual cells
		setToolTipText("enter parameter variable information");
		setFont(new Font("Dialog", Font.BOLD, 10));

		ButtonActionListener buttonListener = new ButtonActionListener();
		deleteButton.addActionListener(buttonListener);
		insertButton.addActionListener(buttonListener);
		addButton.addActionListener(buttonListener);
		addKeyListener(new KeyRepaintListener());
		addMouseListener(new PopupMouseListener());

		// Empty icons are the fallback. If an image cannot be read from the jar, the exception is
		// swallowed and the buttons show only their text.
		ImageIcon newIcon = new ImageIcon(), removeIcon = new ImageIcon();

		setLayout(new GridLayout(1, 1, 0, 0));
		try {
			byte[] imageBytes = ResourceLoader.getBytesFromJar("/com/brilalor/ExtenXLS/ui/images/New16.gif");
			newIcon = new ImageIcon(Toolkit.getDefaultToolkit().createImage(imageBytes));
			imageBytes = ResourceLoader.getBytesFromJar("/com/brilalor/ExtenXLS/ui/images/remove.gif");
			removeIcon = new ImageIcon(Toolkit.getDefaultToolkit().createImage(imageBytes));

		} catch (Exception e) {
		}
		;

		addButton.setIcon(newIcon);
		insertButton.setIcon(newIcon);
		deleteButton.setIcon(removeIcon);
		addButton.setToolTipText("create new query parameter");
		addButton.setBackground(Color.lightGray);
		deleteButton.setToolTipText("delete query parameter");
		deleteButton.setBackground(Color.lightGray);
	}

	/**
	 * Show add/remove parameter popup menu
	 * 
	 * @param me
	 */
	public void showPopupMenu(MouseEvent me) {
		// The previous menu is hidden on every press and click, so a left click anywhere dismisses
		// it.
		popupMenu.setVisible(false);

		// Left clicks, and any click on a read-only table, open nothing.
		if ((!editable) || (me.getButton() == MouseEvent.BUTTON1))
			return;
		popupMenu = new JPopupMenu();
		// Show add/delete/insert items
		addButton.setText("add new parameter   ");
		popupMenu.add(addButton);
		// Delete and insert act on a row, so they are offered only while a row is selected.
		if (getSelectedRow() > -1) {
			deleteButton.setText("delete this parameter");
			popupMenu.add(deleteButton);
			insertButton.setText("insert into query");
			popupMenu.add(insertButton);

		}

		// x follows the mouse but y is the table's top edge on screen. For example, a table at
		// screen (100,300) clicked at x=40 opens the menu at (140,300).
		Point menuLocPoint = getLocationOnScreen();
		int x = me.getX();
		x += (int) menuLocPoint.getX();
		int y = (int) menuLocPoint.getY();
		popupMenu.setLocation(new Point(x, y));
		popupMenu.setVisible(true);
		popupMenu.validate();

	}

	class PopupMouseListener extends MouseAdapter {
		/**
		 * Press and click events both rebuild the menu; each call hides and replaces the menu
		 * built before it.
		 */
		public void mousePressed(MouseEvent evt) {
			popupMenu.setVisible(false);
			if ((evt.getSource() != ParameterTable.this))
				return;
			showPopupMenu(evt);

		}

		public void mouseClicked(MouseEvent evt) {
			popupMenu.setVisible(false);
			if ((evt.getSource() != ParameterTable.this))
				return;
			showPopupMenu(evt);

		}
	}

	// inner class to repaint on key input
	class KeyRepaintListener implements KeyListener {
		public void keyTyped(KeyEvent te) {
			if (te.getID() == KeyEvent.KEY_RELEASED) {
				validate();
				repaint();
			}
		}

		public void keyReleased(KeyEvent te) {
			// Revalidates and repaints on key release so that typed edits show at once.
			if (te.getID() == KeyEvent.KEY_RELEASED) {
				validate();
				repaint();
			}
		}

		public void keyPressed(KeyEvent te) {
			if (te.getID() == KeyEvent.KEY_RELEASED) {
				validate();
				repaint();
			}
		}

	}

	class ParameterTransferable extends TransferableTableCell {

		/**
		 * Needs at least one row and one column, because the first and last index of each array
		 * are read.
		 */
		ParameterTransferable(String[] objs, int rows[], int cols[], String colnames[], Object d1) {
			this.colnames = colnames;
			this.rows = rows;
			this.cols = cols;
			if (ParameterTable.this.DEBUG) {
				for (int i = 0; i < this.rows.length; i++)
					Logger.logInfo("row: " + String.valueOf(this.rows[i]));
				for (int i = 0; i < this.cols.length; i++)
					Logger.logInfo("col: " + String.valueOf(this.cols[i]));
			}
			// For example, rows {2,3}, cols {0,1,2} and objs {"a|b|c","d|e|f"} append
			// "2,0^3,2^a|b|c^d|e|f".
			datastr += String.valueOf(this.rows[0]) + "," + String.valueOf(this.cols[0]);
			datastr += "^"; // separate row/col starting location from added data items
			datastr += String.valueOf(this.rows[this.rows.length - 1]) + "," + String.valueOf(this.cols[this.cols.length - 1]);
			for (int i = 0; i < objs.length; i++) {
				datastr += "^";
				datastr += objs[i];
			}
			// Slot 0 carries the encoded string and slot 1 the data object passed in.
			data[0] = datastr; // String
			data[1] = d1;
		}
	}

	/**
	 * Starts dragging the selected parameter rows.
	 */
	public void dragGestureRecognized(DragGestureEvent dge) {
		int[] selectedRows = getSelectedRows();
		// Every column is included whatever the selection is, so the receiver always gets whole
		// variable|default|source rows.
		int[] colIndexes = new int[getColumnCount()];
		String[] colNames = new String[getColumnCount()];
		for (int i = 0; i < colNames.length; i++) {
			colNames[i] = getColumnName(i);
			colIndexes[i] = i;
		}
		String[] rowStrings = new String[selectedRows.length];
		for (int i = 0; i < rowStrings.length; i++) {
			rowStrings[i] = getParameterRow(selectedRows[i]);
		}
		RdfDataObject rdo = new RdfDataObject();
		String name = "New Range...";
		rdo.setIsNew(true);
		// The drag carries a new RdfDataObject tagged with the paramrange table name alongside the
		// encoded rows.
		RdfDataObject.assignTableName(rdo, "paramrange");
		ParameterTransferable transferable = new ParameterTransferable(rowStrings, selectedRows, colIndexes, colNames, rdo);
		try {
			dragSource.startDrag(dge, DragSource.DefaultCopyDrop, transferable, this);
		} catch (Exception e) {
			Logger.logInfo("ParameterTable.dragGestureRecognized: Cannot start drag while still in drag");
		}
	}

	public void dragDropEnd(DragSourceDropEvent dsde) {
		dsde.getDropSuccess();
	}

	public void setParameter(String nm) {
		// For example, "id|5|session" fills all three cells, while "id" gives "id", "" and "".
		String ss[] = StringTool.splitString(nm, "|");
		Object newrow[] = new Object[3];
		newrow[0] = "";
		newrow[1] = "";
		newrow[2] = "";
		newrow[0] = ss[0];
		if (ss.length > 1)
			newrow[1] = ss[1];
		if (ss.length > 2)
			newrow[2] = ss[2];
		// Row 0 is never overwritten: when currentRow is 0 or out of range a new row is appended.
		if (currentRow > 0 && currentRow < tableModel.getRowCount()) {
			for (int i = 0; i < 3; i++)
				tableModel.setValueAt(newrow[i], currentRow, i);
		} else {
			tableModel.addRow(newrow);
		}

	}

	// keeps the dropped cell but never accepts the drop
	public void drop(DropTargetDropEvent dtde) {

		// Only table cells are recorded; any other transferable is ignored.
		if (dtde.getTransferable() instanceof TransferableTableCell) {
			droppedTransferable = (TransferableTableCell) dtde.getTransferable();
		}

		dtde.dropComplete(false); // important always call this 

	}

	public void dragEnter(DropTargetDragEvent dtde) {
		// Every drag entering this table is rejected.
		dtde.rejectDrag();
	}

	// delete all parameters
	public void clearParameters() {

		if (tableModel.getRowCount() > 0) {
			// Rows are removed from the end so the remaining indexes stay valid.
			while (tableModel.getRowCount() > 0) {
				tableModel.removeRow(tableModel.getRowCount() - 1); // remove all rows
			}
		}
		// Headers are then re-measured, and removeAll drops the table's child components.
		autoSizeColumns();
		removeAll();
		revalidate();

	}

	// Populate parameter table
	public void loadParameters(String data) {
		// For example, "id|1|request:name" yields the rows {id, 1, request} and {name, "", ""}.
		String[] rows = StringTool.splitString(data, ":");
		String[] cols = null;
		Object[] vals;
		// Existing rows are replaced, not appended to.
		removeAllRows();
		for (int i = 0; i < rows.length; i++) {
			cols = StringTool.splitString(rows[i], "|");
			vals = new Object[3];
			vals[0] = cols[0];
			if (cols.length > 1) {
				vals[1] = cols[1];
			} else {
				vals[1] = "";
			}
			if (cols.length > 2) {
				vals[2] = cols[2];
			} else {
				vals[2] = "";
			}
			tableModel.addRow(vals);
		}
		revalidate();
	}

	// delete a parameter
	void deleteSelectedParameter(ActionEvent te) {
		if (getSelectedRow() < 0)
			return;
		if (getSelectedRow() > -1) {
			// The name is cast to String. A null name skips the confirmation and nothing is
			// deleted.
			Object t = tableModel.getValueAt(getSelectedRow(), 0);
			if (t != null) {
				String tNm = (String)t;
				if (confirm("Delete the " + tNm + " parameter?")) {
					tableModel.removeRow(getSelectedRow());
				}
			}
		}
	}

	// remove all parameters
	void removeAllRows() {
		for (int i = tableModel.getRowCount() - 1; i >= 0; i--) {
			tableModel.removeRow(i);
		}
	}

	// add a new parameter
	void addParameter(ActionEvent te) {
		// New rows go to the top of the table.
		tableModel.insertRow(0, createNewRow());
	}

	// insert a new parameter
	public void insertParameter(ActionEvent te) {
		Logger.logInfo("ParameterTable insert Parameter UNIMPLEMENTED");
	}

	private Object[] createNewRow() {
		Object[] newData = new Object[3];

		// With 2 rows the new name is "New Parameter 3"; after deletions a name can repeat one
		// already present.
		int crowcount = getRowCount() + 1; // for new names
		newData[0] = "New Parameter " + crowcount;
		newData[1] = "none";
		newData[2] = "request";
		return newData;

	}

	/**
	 * Confirmation dialog box
	 * @param msg
	 * @return
	 */
	boolean confirm(String msg) {
		try {
			Toolkit.getDefaultToolkit().beep();
			// Beeps, then blocks on a modal Yes/No dialog.
			int option = JOptionPane.showConfirmDialog(this, msg, "Data Results Panel", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
			// Closing the dialog or any failure counts as No.
			return (option == JOptionPane.YES_OPTION);
		} catch (Exception e) {
		}
		return false;
	}

	/* initialize the table 
	 */
	public void initTable() {
		super.initUI();

		// Starts with one blank row, so a table that was never loaded still shows a row.
		Object[][] data = { { "", "", "" } };

		String[] columnNames = { "variable", "default", "source" };
		tableModel = new DefaultTableModel(data, columnNames);
		tableModel.setColumnIdentifiers(columnNames);
		setModel(tableModel);
		// The combo is editable, so a source is either one of the four presets or typed text.
		JComboBox combo = new JComboBox();
		combo.addKeyListener(new KeyRepaintListener());

		combo.setEditable(true);
		combo.addItem("request");
		combo.addItem("application");
		combo.addItem("session");
		combo.addItem("bean value");

		setDragEnabled(true);
		ComboCellEditor edit = new ComboCellEditor(combo);
		// Only the source column gets the combo; the other columns keep the default editors.
		TableColumn sourceColumn = this.getColumnModel().getColumn(2);
		sourceColumn.setCellEditor(edit);

		revalidate();

	}

	public class TextFieldCellEditor extends DefaultCellEditor { 	
		private static final long serialVersionUID = -7431936523332746518L;

		public TextFieldCellEditor (JTextField txtfiled) {
	        super(txtfiled);
	    }
	    public boolean isCellEditable(EventObject eo) {
	        return false;   // cells using this editor are never edited
	    }
	    public boolean isEditable() {
	        return true;
	    }
	}

	class ButtonActionListener implements ActionListener {
		public void actionPerformed(ActionEvent te) {
			popupMenu.setVisible(false);
			// An open edit is committed first, so delete and add see the current value and no
			// editor is left on a row that moves.
			if (getCellEditor() != null)
				getCellEditor().stopCellEditing();
			Object source = te.getSource();
			if (source == deleteButton) {
				deleteSelectedParameter(te);
			} else if (source == addButton) {
				addParameter(te);
			} else if (source == insertButton) {
				insertParameter(te);
			} else {
				// Any other source only triggers a repaint.
				repaint();
				return;
			}
		}
	}

	 public void setComboEnabled(boolean enabled) {
			comboEnabled = enabled;
			
			// Disabling installs a TextFieldCellEditor on every column; its isCellEditable returns
			// false, so no cell starts editing through it. Passing true changes no editor.
			if(! comboEnabled) {
				for (int k = 0; k < getColumnCount(); k++) {
					getColumnModel().getColumn(k).setCellEditor(new TextFieldCellEditor(new JTextField()));
				}
			}
		}

	
	class ComboCellEditor extends DefaultCellEditor {

		private static final long serialVersionUID = 8414878276425027085L;
		boolean ignoreNextAction;

		ComboCellEditor(final JComboBox combo) {
			super(combo);

			// Fixes the combo's height at 20 pixels.
			combo.setBounds(combo.getX(), combo.getY(), combo.getWidth(), 20); // set explicit height of combo	
			combo.putClientProperty("JComboBox.lightweightKeyboardNavigation", "Heavyweight");
			combo.setLightWeightPopupEnabled(false);

			// Swaps the default delegate listener for the custom one, so only one delegate reacts
			// to combo actions.
			combo.removeActionListener(delegate);
			delegate = new ComboEditorDelegate(combo) {
				private static final long serialVersionUID = 9097343658377170490L;

				public void setValue(Object value) {
					// setSelectedItem fires an action event. The flag makes the delegate skip that
					// event, so loading a cell value does not end the edit at once.
					ignoreNextAction = true;
					combo.setSelectedItem(value);
				}

				public Object getCellEditorValue() {

					return combo.getModel().getSelectedItem();

				}

				public boolean shouldSelectCell(EventObject anEvent) {
					if (anEvent instanceof MouseEvent) {
						MouseEvent e = (MouseEvent) anEvent;
						// Drag events do not change the selection, so a drag can start from the
						// cell.
						return e.getID() != MouseEvent.MOUSE_DRAGGED;
					}
					return true;
				}

			};
			combo.addActionListener(delegate);
		}

		/**
		 * ComboEditorDelegate
		 * Handle cell editor stopping on a dime
		 */
		class ComboEditorDelegate extends EditorDelegate {
			private static final long serialVersionUID = -663970703642058074L;

			JComboBox comboBox = null;

			ComboEditorDelegate(JComboBox combo) {
				super();
				comboBox = combo;
			}

			public void actionPerformed(ActionEvent e) {
				// Consumes the flag set in setValue and skips this single event.
				if (ignoreNextAction) {
					ignoreNextAction = false;
					return;
				}
				// Deferred until the current event is handled, so the popup state reflects the
				// user's choice. Editing stops only once the popup is closed, so browsing the list
				// keeps the editor open.
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						if (!comboBox.isPopupVisible()) {
							// popup is closed, so stop the cell editing
							stopCellEditing();
						}
						comboBox.repaint();
					}
				});
			}
		}

	}

	public String getParameterString() {
		StringBuffer par = new StringBuffer();
		// An empty model gives "", while a null variable in row 0 gives "none".
		if (tableModel.getRowCount() < 1)
			return "";
		// Only row 0 is tested. For example, rows {a,b,c} and {d,e,f} give "a|b|c:d|e|f", the same
		// form loadParameters reads.
		String test = (String) tableModel.getValueAt(0, 0);
		if (test != null) {
			for (int i = 0; i < tableModel.getRowCount(); i++) {
				par.append(getParameterRow(i));
				par.append(":");
			}
		}

		if (par.length() < 1) {
			par.append("none");
		} else {
			par.setLength(par.length() - 1); // remove final :	
		}
		return par.toString();
	}

	public String getParameterRow(int i) {
		StringBuffer par = new StringBuffer();
		if (tableModel.getRowCount() < 1)
			return "";
		// i must be a valid row index. Each cell is cast to String, so it must hold a String or
		// null.
		String test = (String) tableModel.getValueAt(i, 0);
		if (test != null) {
			Object col = getValueAt(i, 0);
			par.append((String) col);
			par.append("|");
			col = this.getModel().getValueAt(i, 1);
			Object col2 = this.getModel().getValueAt(i, 2);
			par.append((String) col);
			par.append("|");
			par.append((String) col2);
		}

		// A row whose variable is null encodes as "none".
		if (par.length() < 1) {
			par.append("none");
		}
		return par.toString();
	}

	/**
	 * Sizes each column to fit its header
	 */
	public void autoSizeColumns() {
		Object obj = null;
		int ncols;
		int nrows;
		int preferredWidth = 0;
		int maxwidth = 25;
		Vector colname = new Vector();
		ncols = this.tableModel.getColumnCount();
		nrows = this.tableModel.getRowCount();

		// use the header as a width if it is greater than maxwidth
		for (int i = 0; i < getColumnCount(); i++) {

			maxwidth = 25;
			preferredWidth = 0;
			TableColumn column = getColumnModel().getColumn(i);

			// The header text is drawn with the default renderer for the column's class, and its
			// preferred width is used, never below 25 pixels. For example, a 40 pixel header gives
			// 40, and a 10 pixel one gives 25.
			TableCellRenderer headerRenderer = getDefaultRenderer(tableModel.getColumnClass(i));
			Component comp = headerRenderer.getTableCellRendererComponent(this, column.getHeaderValue(), false, false, 0, i);
			preferredWidth = comp.getPreferredSize().width;

			if (preferredWidth > maxwidth)
				maxwidth = preferredWidth;

			column.setPreferredWidth(maxwidth);

		}
	}

}
