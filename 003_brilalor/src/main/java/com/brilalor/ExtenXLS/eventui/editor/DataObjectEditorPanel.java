/*
 * Builds a form from a data object's column metadata, with one labelled editor per column showing
 * row 0's value, and on save writes the edited values back and stores the object. populate clears
 * the form and asks createEditor for a widget per column. createEditor first tries
 * createConfiguredComponent, which builds a widget from a pipe-delimited "defaults_" resource
 * spec. Failing that, it picks a date spinner, text area, numeric spinner or text field from the
 * column type and value length. Each widget is kept in the components table under its column name,
 * where saveValues finds it and reads it back by type. The cancel and save buttons share one
 * listener; onCancel and saveValues both use the dataObject that populate records, so populate
 * must run first.
 */
package com.brilalor.ExtenXLS.eventui.editor;

import com.brilalor.ExtenBean.DataObject;
import com.brilalor.ExtenBean.GenericDataObject;
import com.brilalor.ExtenBean.PersistenceEngine;
import com.brilalor.ExtenBean.SimpleDataObject;
import com.brilalor.ExtenBean.colinfo;
import com.brilalor.ExtenBean.model.DataObjectComboBoxModel;
import com.brilalor.ExtenBean.model.RdfDataObject;
import com.brilalor.ExtenBean.model.RdfTreeModel;
import com.brilalor.toolkit.ExceptionListener;
import com.brilalor.toolkit.Logger;
import com.brilalor.toolkit.ResourceLoader;
import com.brilalor.toolkit.StringTool;
import com.symantec.itools.javax.swing.JWrappingLabel;
import com.symantec.itools.javax.swing.borders.TitledBorder;
import com.symantec.itools.javax.swing.icons.ImageIcon;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Hashtable;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SpinnerDateModel;
import javax.swing.SpinnerModel;
import javax.swing.border.MatteBorder;
import javax.swing.tree.MutableTreeNode;

import symantec.itools.net.RelativeURL;

public class DataObjectEditorPanel extends JPanel {

	private static final long serialVersionUID = 4272670681727695287L;
	/**
	 * Preferred width in pixels for every editor widget; it is static, so changing it affects all
	 * panels built afterwards.
	 */
	public static int fieldWidth = 250;
	/**
	 * Taken from the data object in populate before its editors are built, so a "usebeanfactory"
	 * combo spec can query through the bean's own persistence engine.
	 */
	PersistenceEngine factory = null;
	public static Font editorFont = new Font("SansSerif", Font.BOLD, 10);
	private boolean editable = true;
	/**
	 * When true, close clears the fields and hides this panel and the parent container; when
	 * false, close does nothing.
	 */
	boolean autoHide = true;
	/**
	 * Makes cancel also detach the edited object from the mapper tree.
	 */
	boolean treeMode = false;
	/**
	 * Fetched lazily from the system properties; while it is null, labels, tooltips and widgets
	 * use their built-in defaults.
	 */
	private ResourceLoader resourceLoader;
	private PersistenceEngine defaultFactory;

	public void setEditable(boolean editable) {
		this.editable = editable;
	}

	public boolean isEditable() {
		return editable;
	}

	public void setAutoHide(boolean hide) {
		autoHide = hide;
	}

	public void setTreeMode(boolean treeMode) {
		this.treeMode = treeMode;
	}

	public DataObjectEditorPanel() {
		// The null layout lasts only until populate installs a FlowLayout.
		setLayout(null);
		setFont(new java.awt.Font("SansSerif", Font.BOLD, 12)); // NOI18N
		fieldPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 5));
		add(fieldPanel);

		buttonPanel.setLayout(new GridLayout(1, 2));
		fieldPanel.add(buttonPanel);

		fieldPanel.setOpaque(true);
		cancelButton.setActionCommand("JButton");
		cancelButton.setToolTipText("Cancel Changes");
		buttonPanel.add(cancelButton);
		saveButton.setActionCommand("JButton");
		saveButton.setToolTipText("Save Changes");
		buttonPanel.add(saveButton);
		// If an icon can't be loaded the error is dropped, and any icon not yet assigned keeps the
		// empty one created with its field.
		try {
			helpIcon = new ImageIcon(
					RelativeURL.getURL("images/icons/About16.gif"));
			undoIcon = new ImageIcon(
					RelativeURL.getURL("images/icons/Undo16.gif"));
			saveIcon = new ImageIcon(
					RelativeURL.getURL("images/icons/Save16.gif"));
		} catch (Exception e) {

		}
		saveButton.setIcon(saveIcon);
		cancelButton.setIcon(undoIcon);
		EditorActionListener actListener = new EditorActionListener();

		cancelButton.addActionListener(actListener);
		saveButton.addActionListener(actListener);
		EditorPropertyListener propListener = new EditorPropertyListener();
		fieldPanel.addPropertyChangeListener(propListener);
		// Hidden until populate has built a form, so an empty panel shows no buttons.
		buttonPanel.setVisible(false);
	}

	public void setExceptionListener(ExceptionListener el) {
		exceptionListener = el;
	}

	/**
	 * Because removeAll is overridden, this empties only the field panel, including the button
	 * panel inside it, and leaves the field panel attached.
	 */
	public void reset() {
		removeAll();
		revalidate();
		repaint();
	}

	public void removeAll() {
		fieldPanel.removeAll();
	}

	public void populate(DataObject d) throws Exception {
		// Clears the old rows; the components table is not cleared, but each column's entry is
		// replaced below.
		fieldPanel.removeAll();
		removeAll();
		colinfo[] cols = null;
		dataObject = d;
		cols = d.getColinfo();
		setLayout(new FlowLayout());
		fieldPanel.setLayout(new BoxLayout(fieldPanel, BoxLayout.Y_AXIS));
		add(fieldPanel);
		if (resourceLoader == null)
			resourceLoader = (ResourceLoader) System.getProperties().get(
					RdfDataObject.EXTENBEAN_LOADER_NAME);
		for (int i = 0; i < cols.length; i++) {
			JPanel labelFieldPanel = new JPanel();
			labelFieldPanel.setLayout(new FlowLayout());
			labelFieldPanel.setBackground(Color.lightGray);
			JButton tipButton = new JButton();
			tipButton.setIcon(helpIcon);
			tipButton.setPreferredSize(new Dimension(tipButton.getIcon()
					.getIconWidth() + 5, tipButton.getIcon().getIconHeight()
					+ 3));
			labelFieldPanel.setBorder(new MatteBorder(
					new java.awt.Insets(0, 0, 1, 0), Color.LIGHT_GRAY));
			fieldPanel.add(labelFieldPanel);
			colinfo ci = cols[i];
			String fieldName = ci.toString();
			String toolTip = "Edit value for " + fieldName + ".";
			// A "hlp_" resource replaces the default tooltip, and a non-empty "ft_" resource
			// replaces the label text. For example, with no loader a column userName keeps the
			// tooltip "Edit value for userName.".
			if (resourceLoader != null) {
				if (resourceLoader.getResourceString("hlp_" + fieldName) != null) {
					toolTip = resourceLoader.getResourceString("hlp_"
							+ fieldName);
					tipButton.setToolTipText(toolTip);
				}
				if ((resourceLoader.getResourceString("ft_" + fieldName) != null)
						&& !resourceLoader.getResourceString("ft_" + fieldName)
								.equals(""))
					fieldName = resourceLoader.getResourceString("ft_"
							+ fieldName);
			}
			// The friendly conversion is applied after any resource override, so it also reshapes
			// "ft_" text.
			fieldName = StringTool.convertJavaStyletoFriendlyConvention(fieldName);
			JWrappingLabel topLabel = new JWrappingLabel(fieldName + ":");
			try {
				topLabel.setTextAlignment(4);
			} catch (Exception e) {
				Logger.logErr(e);
			}
			topLabel.setFont(new java.awt.Font("SansSerif", Font.PLAIN, 10)); // NOI18N
			topLabel.setForeground(Color.black);
			topLabel.setPreferredSize(new Dimension(100, 16));
			labelFieldPanel.add(topLabel);
			// Only row 0 of the data object is edited.
			Object value = d.getVal(0, ci.toString());
			// The factory must be set before createEditor, which reads it for "usebeanfactory"
			// specs.
			factory = d.getFactory();
			JComponent newComponent = createEditor(fieldName, value, ci);
			// saveValues finds each widget through this key, so it must be the raw column name and
			// not the label text.
			components.put(ci.toString(), newComponent);
			newComponent.setToolTipText(toolTip);
			if (newComponent instanceof JTextArea) {
				labelFieldPanel.setLayout(new FlowLayout());
			}
			if (!(newComponent instanceof ParameterTable) && !(newComponent instanceof JLabel))
				labelFieldPanel.add(topLabel);
			labelFieldPanel.add(newComponent);
			// In a read-only panel, the parameter table behind a "parambinding" column gets its
			// combos disabled.
			if (ci.toString().equals("parambinding") && !editable &&
					newComponent instanceof JScrollPane && ((JScrollPane) newComponent).getViewport().getComponent(0)instanceof ParameterTable)
			((ParameterTable) ((JScrollPane) newComponent ).getViewport().getComponent(0)).setComboEnabled(false);
		}
		// The buttons are appended after all the field rows.
		buttonPanel.setPreferredSize(new Dimension(200, 40));
		buttonPanel.setVisible(true);
		fieldPanel.add(buttonPanel);
		revalidate();
	}

	private JComponent createEditor(String fieldName, Object value, colinfo ci)
			throws Exception {
		// A null value becomes the empty string in both v and value, so the type checks below
		// never see null.
		String v = "";
		if (value != null)
			v = value.toString();
		else
			value = "";		
		// A widget configured by resources takes priority over the type-based defaults.
		JComponent editor = createConfiguredComponent(ci, v);
		if (editor != null) {
			// Parameter tables are wrapped in a titled scroll pane; populate and saveValues reach
			// the table through this wrapper's viewport.
			if (editor instanceof ParameterTable) {
				JScrollPane scroller = new JScrollPane();
				TitledBorder tb = new TitledBorder();
				tb.setTitleFont(new java.awt.Font("SansSerif", Font.BOLD, 10)); // NOI18N
				tb.setTitle("Parameters");
				tb.setTitleColor(Color.black);
				scroller.setOpaque(true);
				scroller.setBorder(tb);
				scroller.getViewport().add(editor);
				scroller.validate();
				scroller.setPreferredSize(new Dimension(fieldWidth, 80));
				validate();
				editor = scroller;
			}
			return editor;
		}
		// Date and timestamp columns are tested first, then long text, then numeric, so a numeric
		// value longer than 30 characters gets a text area.
		if (ci.getIsDate() || ci.getIsTimestamp()) {
			editor = new JSpinner();
			GregorianCalendar gc = new GregorianCalendar();
			SpinnerModel smodel = ((JSpinner) editor).getModel();
			Date currentDt = gc.getTime();
			// The spinner range runs from 100 years before to 100 years after now; the later
			// setValue call swaps in the stored value (a null value keeps now).
			gc.add(Calendar.YEAR, -100);
			Date startDt = gc.getTime();
			gc.add(Calendar.YEAR, 200);
			Date endDt = gc.getTime();
			smodel = new SpinnerDateModel(currentDt, startDt, endDt,
					Calendar.YEAR);
			((JSpinner) editor).setFont(editorFont);
			// SpinnerDateModel accepts only Date values, so a non-empty stored value must already
			// be a Date object.
			if (v.length() > 0)
				smodel.setValue(value);
			((JSpinner) editor).setModel(smodel);
			((JSpinner) editor).setPreferredSize(new Dimension(fieldWidth, 20));
		} else if (value.toString().length() > 30) {
			editor = new JTextArea();
			JScrollPane scrollPane = new JScrollPane();
			((JTextArea) editor).setText(value.toString());
			scrollPane.getViewport().add(editor);
			scrollPane.setAutoscrolls(true);
			scrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
			scrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
			scrollPane.setWheelScrollingEnabled(true);
			((JTextArea) editor).setLineWrap(true);
			scrollPane.setPreferredSize(new Dimension(fieldWidth, 64));
			((JTextArea) editor).setWrapStyleWord(true);
			((JTextArea) editor).setToolTipText("Edit value for " + fieldName + ".");
			((JTextArea) editor).setCaretPosition(0);
			
			
			scrollPane.validate();
			// The scroll pane, not the text area, is returned, so saveValues reads the text
			// through its viewport.
			editor = scrollPane;
		} else if (ci.getIsNumeric()) {
			// Values are parsed from their string form, so "42" becomes Integer 42 and "4.5"
			// becomes Double 4.5.
			editor = new JSpinner();
			((JSpinner) editor).setFont(editorFont);
			// a null value keeps 0; a decimal keeps its fraction
			if (v.length() > 0)
				((JSpinner) editor).setValue(v.indexOf('.') < 0 ? (Number) new Integer(v) : new Double(v));
			((JSpinner) editor).setPreferredSize(new Dimension(fieldWidth, 20));
		} else {
			// Everything else, including short values of unrecognised types, is edited as plain
			// text.
			editor = new JTextField(value.toString());
			((JTextField) editor).setFont(editorFont);
			((JTextField) editor).setPreferredSize(new Dimension(fieldWidth, 20));
			((JTextField) editor).setToolTipText("Edit value for " + fieldName + ".");
		}


		return editor;
	}

	/**
	 * Builds a widget from the resource "defaults_" plus the lower-cased column name. It returns
	 * null when there is no loader, no non-empty spec, or the class can't be loaded. The spec is
	 * split on "|": token 0 is the widget class, token 1 the enabled flag, and later tokens depend
	 * on the widget. A token 2 starting with "SELECT" (case-sensitive) switches to a query-filled
	 * combo box.
	 */
	JComponent createConfiguredComponent(colinfo ci, Object valObj) {
		JComponent returnObject = null;
		String key = ci.toString().toLowerCase();
		if (resourceLoader == null)
			resourceLoader = (ResourceLoader) System.getProperties().get(
					RdfDataObject.EXTENBEAN_LOADER_NAME);
		String sql = null;
		boolean sel = false;
		String fieldSpec = null;
		if (!(resourceLoader == null)
				&& !(resourceLoader.getResourceString("defaults_" + key) == null)
				&& !resourceLoader.getResourceString("defaults_" + key)
						.equals(""))
			fieldSpec = resourceLoader.getResourceString("defaults_"
					+ key);
		if (fieldSpec != null) {
			String fieldString = StringTool.getTokensUsingDelim(
					fieldSpec, "|")[0];
			returnObject = (JComponent) ResourceLoader.loadClass(fieldString);
			if (returnObject == null)
				return returnObject;
			String enabledString = StringTool.getTokensUsingDelim(
					fieldSpec, "|")[1];
			// Only "true", in any letter case, enables the widget; any other text disables it.
			boolean enabled = new Boolean(enabledString).booleanValue();
			Object storedValue = valObj;
			sql = "";
			if (StringTool.getTokensUsingDelim(fieldSpec, "|").length > 2) {
				sql = StringTool.getTokensUsingDelim(fieldSpec, "|")[2];
				if (sql.startsWith("SELECT")) {
					sel = true;
				}
			}
			if (!sel) {
				// Checkbox spec: token 2 is the caption and token 3 a comma list kept as the
				// widget name. The list's first item, "true" or "1", sets the format matched here
				// and written back by saveValues; for example,
				// "javax.swing.JCheckBox|true|Active|1,0" ticks the box when the stored value is
				// "1".
				if (fieldString.equals("javax.swing.JCheckBox")) {
					((JCheckBox) returnObject).setText(StringTool
							.getTokensUsingDelim(fieldSpec, "|")[2]);
					returnObject.setName(StringTool.getTokensUsingDelim(
							fieldSpec, "|")[3]);
					returnObject.setEnabled(enabled);
					String[] values = StringTool.getTokensUsingDelim(
							StringTool.getTokensUsingDelim(fieldSpec, "|")[3], ",");
					if (values[0].equals("true")
							&& storedValue.equals("true"))
						((JCheckBox) returnObject).setSelected(true);
					else if (values[0].equals("1") && storedValue.equals("1"))
						((JCheckBox) returnObject).setSelected(true);
					else
						((JCheckBox) returnObject).setSelected(false);
					returnObject.setPreferredSize(new Dimension(fieldWidth, 20));
				} else if (fieldString.equals("javax.swing.JSpinner")) {
					// a null value keeps 0; a decimal keeps its fraction
					String s = (String) storedValue;
					if (s.length() > 0)
						((JSpinner) returnObject).setValue(s.indexOf('.') < 0 ? (Number) Integer.decode(s) : new Double(s));
					returnObject.setPreferredSize(new Dimension(fieldWidth, 20));
				} else if (fieldString.equals("javax.swing.JLabel")) {
					((JLabel) returnObject).setText(valObj.toString());
					returnObject.setPreferredSize(new Dimension(fieldWidth, 20));					
				} else if (fieldString.equals("com.brilalor.ExtenXLS.ui.swing.ParameterTable")) {
					((ParameterTable) returnObject).clearParameters();
					((ParameterTable) returnObject).loadParameters(valObj
							.toString());
					returnObject.setPreferredSize(new Dimension(fieldWidth, 80));
				} else if (fieldString.equals("javax.swing.JTextField")) {
					returnObject.setEnabled(enabled);
					((JTextField) returnObject).setText(valObj.toString());
					returnObject.setPreferredSize(new Dimension(fieldWidth, 20));
				} else if (fieldString.equals("javax.swing.JPasswordField")) {
					returnObject.setEnabled(enabled);
					((JPasswordField) returnObject).setText(valObj.toString());
					returnObject.setPreferredSize(new Dimension(fieldWidth, 20));
				} else if (fieldString.equals("javax.swing.JComboBox")) {
					returnObject.setEnabled(enabled);
					returnObject.setPreferredSize(new Dimension(fieldWidth, 20));
					String[] labels = StringTool
							.getTokensUsingDelim(
									StringTool.getTokensUsingDelim(fieldSpec, "|")[3],
									",");
					String[] elements = StringTool
							.getTokensUsingDelim(
									StringTool.getTokensUsingDelim(fieldSpec, "|")[4],
									",");
					DataObjectComboBoxModel model = new DataObjectComboBoxModel();
					GenericDataObject selectedMember = null;
					for (int i = 0; i < elements.length; i++) {
						GenericDataObject element = new GenericDataObject();
						colinfo[] cia = new colinfo[1];
						cia[0] = new colinfo(labels[i], 0);
						element.setColinfo(cia);
						element.setKeyCol(cia[0]);
						element.setVal(i, labels[i], elements[i]);
						if (elements[i].equals(storedValue))
							selectedMember = element;
						model.addObject(element);
					}
					model.setSelectedItem(selectedMember);
					((JComboBox) returnObject).setModel(model);
					((JComboBox) returnObject).setSelectedItem(selectedMember);
					((JComboBox) returnObject).setEnabled(enabled);
					returnObject.setPreferredSize(new Dimension(fieldWidth, 20));
				}
			}
			// Query combo: with exactly four tokens the security factory is the default, and a
			// token 3 of "usebeanfactory" uses the bean's own factory instead. Otherwise the
			// console factory is used. A factory already set on the object takes precedence over
			// the default.
			if (fieldString.equals("javax.swing.JComboBox") && sel) {
				DataObjectComboBoxModel model = new DataObjectComboBoxModel();
				GenericDataObject defaultDataObject = new GenericDataObject();
				if (StringTool.getTokensUsingDelim(fieldSpec, "|").length == 4) {
					defaultFactory = (PersistenceEngine) System
							.getProperties().get(
									"com.brilalor.luminet.console.security_factory");
					if (StringTool.getTokensUsingDelim(fieldSpec, "|")[3]
							.equals("usebeanfactory"))
						defaultDataObject.setFactory(factory);
				} else
					defaultFactory = (PersistenceEngine) System.getProperties()
							.get("com.brilalor.luminet.console.factory");
				if (defaultDataObject.getFactory() == null)
					defaultDataObject.setFactory(defaultFactory);
				defaultDataObject.setSQL(sql);
				SimpleDataObject selectedMember = null;
				String defaultValue = "";
				try {
					defaultDataObject.load();
					try {
						// The first column becomes the key column; failure to set it is ignored.
						defaultDataObject.setKeyCol(defaultDataObject
								.getColinfo()[0]);
					} catch (Exception e) {
					}
					for (int i = 0; i < defaultDataObject.getNumRows(); i++) {
						SimpleDataObject element = defaultDataObject
								.getDataObject(i);
						colinfo[] cia = defaultDataObject
								.getColinfo();
						defaultValue = "";
						// The value compared with the stored one is the second column for
						// two-column results, otherwise the row's string form; saveValues uses the
						// same rule to write the choice back.
						if (cia.length == 2) {
							defaultValue = defaultDataObject.getStringVal(i,
									cia[1].toString());
						} else
							defaultValue = element.toString();
						if (defaultValue.equals(valObj))
							selectedMember = element;
						model.addObject(element);
					}
					model.setSelectedItem(selectedMember);
					((JComboBox) returnObject).setModel(model);
					((JComboBox) returnObject).setSelectedItem(selectedMember);
					((JComboBox) returnObject).setEnabled(enabled);
					returnObject.setPreferredSize(new Dimension(fieldWidth, 20));
				} catch (SQLException dovse) {
					Logger.logInfo("Error setting default values for: "
							+ key + ": " + dovse);
				}
			}

		}
		return returnObject;
	}

	/**
	 * Rebuilds the form from the data object, which discards unsaved widget edits because values
	 * reach the object only in saveValues. If rebuilding fails, the panel stays open.
	 */
	void onCancel(ActionEvent evt) {
		try {
			populate(dataObject);
		} catch (Exception e) {
			Logger.logErr("ExtenBeanComponentPanel undo_actionPerformed failed",
					e);
			return;
		}
		// in tree mode, remove the node from the tree
		if (treeMode) {
			// Tree mode detaches the node from its parent and removes it, then reloads the shared
			// mapper tree and selects the parent. Any failure here is ignored, and close still
			// runs.
			try {
				RdfDataObject myNode = (RdfDataObject) dataObject;
				MutableTreeNode parent = (MutableTreeNode) myNode.getParent();
				if (parent != null) {
					parent.remove(myNode);
				}
				myNode.remove();
				MapperTree xlsTree = (MapperTree) System.getProperties().get(
						"ExtenXLSMapperTree");
				((RdfTreeModel) xlsTree.getTree().getModel()).reload();
				((RdfTreeModel) xlsTree.getTree().getModel())
						.selectNode(((RdfDataObject) parent).getPath());
				// collect the ranges again, so the sheets outline only those left in the tree
				((MapperPanel) xlsTree).reloadData();
			} catch (Exception e) {
			}
		}
		close();
	}

	/**
	 * If no exception listener is set, the inner call throws, and the inner catch still logs the
	 * original error.
	 */
	void onSave(ActionEvent evt) {
		try {
			saveValues();
		} catch (Exception ex) {
			try {
				exceptionListener.exceptionThrown(ex);
				Logger.logErr(ex);
			} catch (Throwable t) {
				Logger.logErr(ex);
			}
		}
	}

	public void setParentContainer(Container parent) {
		parentContainer = parent;
	}

	public DataObject getDataObject() {
		return dataObject;
	}

	/**
	 * Copies each column's widget value into the data object, dispatching on the widget type that
	 * populate stored, then closes the panel and stores the object. A column whose widget matches
	 * no branch keeps its old value.
	 */
	public void saveValues() throws SQLException {
		colinfo[] columnInfo = dataObject.getColinfo();
		colinfo colinfo = null;
		String key = "";
		for (int ii = 0; ii < columnInfo.length; ii++) {
			colinfo = columnInfo[ii];
			key = colinfo.toString();
			Component c = (Component) components.get(key);
			if (c instanceof JTextField) {
				JTextField tf = (JTextField) c;
				dataObject.setVal(key, tf.getText());
			} else if (c instanceof JPasswordField) {
				JPasswordField pf = (JPasswordField) c;
				dataObject.setVal(key, new String(pf.getPassword()));
			} else if (c instanceof JTextArea) {
				JTextArea ta = (JTextArea) c;
				ta.setFont(editorFont);
				dataObject.setVal(key, ta.getText());
			} else if (c instanceof NumericField) {
				NumericField nf = (NumericField) c;
				dataObject.setVal(key, new Integer(nf.getValue()));
			} else if (c instanceof JComboBox) {
				JComboBox jcb = (JComboBox) c;
				Object selected = jcb.getSelectedItem();
				// With no selection the first model entry is used; an empty model skips the
				// column, whether the model throws or returns null.
				if (selected == null)
					try {
						selected = jcb.getModel().getElementAt(0);
					} catch (Exception ex) {
						continue;
					}
				if (selected == null)
					continue;
				DataObject data = (DataObject) selected;
				colinfo[] cia = data.getColinfo();
				String key2 = "";
				// Single-column items write their string form, and others write the second column
				// of row 0, matching how createConfiguredComponent chose the selected item.
				if (cia.length == 1)
					key2 = data.toString();
				else {
					key2 = data.getStringVal(0, data.getColinfo()[1]
							.toString());
				}
				dataObject.setVal(key, key2);
			} else if (c instanceof JCheckBox) {
				JCheckBox checkBox = (JCheckBox) c;
				String key2 = "";
				String[] values = StringTool.getTokensUsingDelim(checkBox.getName(), ",");
				boolean value = false;
				// getSelectedObjects is non-null only when the box is ticked. The name's first
				// item picks "true"/"false" or "1"/"0"; any other format writes the empty string.
				Object[] selObj = checkBox.getSelectedObjects();
				if (selObj != null)
					value = true;
				if (values[0].equals("true"))
					if (value)
						key2 = "true";
					else
						key2 = "false";
				else if (values[0].equals("1"))
					if (value)
						key2 = "1";
					else
						key2 = "0";
				dataObject.setVal(key, key2);
			} else if (c instanceof JScrollPane) {
				String key2 = "";
				// Only the first viewport child is read; any other content writes the empty
				// string.
				Component c2 = ((JScrollPane) c).getViewport().getComponents()[0];
				if (c2 instanceof JTextArea)
					key2 = ((JTextArea) c2).getText();
				else if (c2 instanceof ParameterTable) {
					c2.validate();

					key2 = ((ParameterTable) c2).getParameterString();
				}
				dataObject.setVal(key, key2);
			} else if (c instanceof JSpinner) {
				JSpinner spinner = (JSpinner) c;
				// The spinner's value object is stored unchanged, such as a Date from a date
				// spinner or a number from a numeric one.
				Object value = spinner.getValue();
				dataObject.setVal(key, value);
			}
		}
		// close runs before store, so the panel is already hidden and cleared if store throws.
		close();
		dataObject.store();
	}

	/**
	 * Does nothing unless autoHide is set.
	 */
	void close() {
		if (autoHide) {
			fieldPanel.removeAll();
			setVisible(false);
			if (parentContainer != null) {
				parentContainer.setVisible(false);
			}
		}
	}

	void onPropertyChange(PropertyChangeEvent evt) {
	}

	Hashtable components = new Hashtable();
	Container parentContainer = null;
	JPanel fieldPanel = new JPanel();
	JPanel buttonPanel = new JPanel();
	JButton cancelButton = new JButton();
	JButton saveButton = new JButton();
	ImageIcon undoIcon = new ImageIcon();
	ImageIcon saveIcon = new ImageIcon();
	ImageIcon helpIcon = new ImageIcon();
	ExceptionListener exceptionListener = null;
	com.brilalor.ExtenBean.DataObject dataObject = null;

	/**
	 * Forwards only property changes fired by the field panel itself.
	 */
	class EditorPropertyListener implements PropertyChangeListener {
		public void propertyChange(PropertyChangeEvent evt) {
			if (evt.getSource() == fieldPanel) {
				onPropertyChange(evt);
			}
		}
	}

	/**
	 * Both buttons share this listener and the same action command, so it dispatches on the event
	 * source.
	 */
	class EditorActionListener implements ActionListener {
		public void actionPerformed(ActionEvent evt) {
			Object source = evt.getSource();
			if (source == cancelButton) {
				onCancel(evt);
			} else if (source == saveButton) {
				onSave(evt);
			}
		}
	}
}
