package com.brilalor.ExtenXLS.ui.mapper;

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
import java.awt.Insets;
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
import javax.swing.ScrollPaneConstants;
import javax.swing.SpinnerDateModel;
import javax.swing.SpinnerModel;
import javax.swing.border.MatteBorder;
import javax.swing.tree.MutableTreeNode;

import symantec.itools.net.RelativeURL;

/**
 * A component which will be used to display an extenbean object using swing
 * components. The object is expected to have a colinfo field to display, otherwise
 * this will not display anything. It is suitable for embedding in some kind of container.
 */
public class ExtenBeanComponentPanel extends JPanel {

	private static final long serialVersionUID = -1392084475249871540L;
	public static int defaultWidth = 250;
	PersistenceEngine factory = null;// persistence engine of the displayed data object, optionally used for construction of default combobox values
	public static Font defaultFont = new Font("SansSerif", Font.BOLD, 10);

	private boolean showParams = true;
	boolean hideOnClose = true;	// whether to remove the panel contents and hide the panel when done
	boolean treeMode = false;	// if this is called from the tree, cancel removes the data object from the tree
	private ResourceLoader resourceLoader;
	private PersistenceEngine consoleFactory;// persistence engine from the system properties used for construction of default combobox values

	public void setShowParams(boolean showParams) {
		this.showParams = showParams;
	}

	public boolean isShowParams() {
		return showParams;
	}

	public void setHideOnClose(boolean hideOnClose) {
		this.hideOnClose = hideOnClose;
	}

	public void setTreeMode(boolean treeMode) {
		this.treeMode = treeMode;
	}

	public ExtenBeanComponentPanel() {
		setLayout(null);
		setFont(new Font("SansSerif", Font.BOLD, 12));
		contentPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 5));
		add(contentPanel);

		buttonPanel.setLayout(new GridLayout(1, 2));
		contentPanel.add(buttonPanel);
		contentPanel.setOpaque(true);

		cancelButton.setActionCommand("JButton");
		cancelButton.setToolTipText("Cancel Changes");
		buttonPanel.add(cancelButton);

		saveButton.setActionCommand("JButton");
		saveButton.setToolTipText("Save Changes");
		buttonPanel.add(saveButton);


		try {
			helpIcon = new ImageIcon(RelativeURL.getURL("images/icons/About16.gif"));

			undoIcon = new ImageIcon(RelativeURL.getURL("images/icons/Undo16.gif"));
			saveIcon = new ImageIcon(RelativeURL.getURL("images/icons/Save16.gif"));

		} catch (Exception e) {}

		saveButton.setIcon(saveIcon);
		cancelButton.setIcon(undoIcon);

		//Add Action listeners
		ButtonActionHandler buttonHandler = new ButtonActionHandler();
		cancelButton.addActionListener(buttonHandler);
		saveButton.addActionListener(buttonHandler);

		// property change listener on the content panel
		PropertyChangeHandler propertyHandler = new PropertyChangeHandler();
		contentPanel.addPropertyChangeListener(propertyHandler);


		// default is buttons not visible
		buttonPanel.setVisible(false);

	}

	public void setExceptionListener(ExceptionListener listener) {
		exceptionListener = listener;
	}

	public void reset() {
		this.removeAll();
		this.revalidate();
		this.repaint();
	}

	@Override
	public void removeAll() {
		contentPanel.removeAll();
	}

	/**
	 * Rebuilds one editor row per colinfo, keyed in components by the column name that saveChanges
	 * looks up. Entries are overwritten per name, not cleared.
	 */
	public void loadDataObject(DataObject dataObject) throws Exception {

		contentPanel.removeAll();
		// The overridden removeAll only empties contentPanel, so contentPanel stays a child. The
		// add below re-adds it, which Swing treats as a move.
		removeAll();
		this.dataObject = dataObject;
		colinfo[] colinfos = dataObject.getColinfo();
		setLayout(new FlowLayout());
		contentPanel.setLayout(new BoxLayout(contentPanel, BoxLayout.Y_AXIS));
		add(contentPanel);
		// The loader comes from the system properties once and is then reused for later loads.
		if(this.resourceLoader == null)
			this.resourceLoader = (ResourceLoader) System.getProperties().get(RdfDataObject.EXTENBEAN_LOADER_NAME);

		for (int i = 0; i < colinfos.length; i++) {
			JPanel fieldPanel = new JPanel();					// panel to hold component label
			fieldPanel.setLayout(new FlowLayout());
			fieldPanel.setBackground(Color.lightGray);

			JButton help = new JButton();
			help.setIcon(helpIcon);
			// The help button is sized from the icon, so the icon must not be null. The
			// constructor keeps an empty ImageIcon when loading fails.
			help.setPreferredSize(new Dimension(help.getIcon().getIconWidth() + 5, help.getIcon().getIconHeight() + 3));
			fieldPanel.setBorder(new MatteBorder(new Insets(0, 0, 1, 0), Color.LIGHT_GRAY));
			contentPanel.add(fieldPanel);

			colinfo colinfo = colinfos[i];
			String fieldname = colinfo.toString();
			String helpinfo = "Edit value for " + fieldname + ".";
			// look to see if there are any field level resources
			if(resourceLoader != null) {
				// "hlp_<field>" overrides the help text. A non-empty "ft_<field>" replaces the
				// name used for the caption.
				if(resourceLoader.getResourceString("hlp_" + fieldname) != null) {
					helpinfo = resourceLoader.getResourceString("hlp_" + fieldname);
					help.setToolTipText(helpinfo);
				}
				if(resourceLoader.getResourceString("ft_" + fieldname) != null) {
					if(!resourceLoader.getResourceString("ft_" + fieldname).equals("")) {
						fieldname = resourceLoader.getResourceString("ft_" + fieldname);
					}
				}
			}
			String caption = StringTool.convertJavaStyletoFriendlyConvention(fieldname);
			JWrappingLabel label = new JWrappingLabel(caption + ":");
			try {
				label.setTextAlignment(4);
			} catch (Exception e) {
				Logger.logErr(e);
			}
			label.setFont(new Font("SansSerif", Font.PLAIN, 10));
			label.setForeground(Color.black);
			label.setPreferredSize(new Dimension(100, 16));		// label width for swing items
			fieldPanel.add(label);
			Object value = dataObject.getVal(0, colinfo.toString());
			this.factory = dataObject.getFactory();

			JComponent comp = createEditor(caption, value, colinfo);
			components.put(colinfo.toString(), comp);

			comp.setToolTipText(helpinfo);

			if(comp instanceof JTextArea)
				fieldPanel.setLayout(new FlowLayout());	// so that you can set the width of JTextArea
			if(!(comp instanceof ParameterTable) && !(comp instanceof JLabel))	// no need to draw label for parameter table
				fieldPanel.add(label);
			fieldPanel.add(comp);

			// disable the parameter binding combo when parameters are not shown
			if(colinfo.toString().equals("parambinding") && (!showParams)) {
				if(((comp instanceof JScrollPane))
						&& (((JScrollPane) comp).getViewport().getComponent(0) instanceof ParameterTable))
					((ParameterTable) ((JScrollPane) comp).getViewport().getComponent(0)).setComboEnabled(false);
			}
		}

		buttonPanel.setPreferredSize(new Dimension(200, 40));
		buttonPanel.setVisible(true);
		contentPanel.add(buttonPanel);
		this.revalidate();
	}

	/**
	 * Builds the editor for one field. A resource-defined editor wins; otherwise the choice is
	 * date spinner, text area, number spinner or text field, tested in that order.
	 */
	private JComponent createEditor(String name, Object val, colinfo column) throws Exception {

		// A null value becomes "" so the later toString calls do not throw; the editor then shows
		// an empty value.
		String strval = "";
		if(val != null) {
			strval = val.toString();
		} else {
			val = "";
		}

		JComponent component = createDefaultEditor(column, strval);
		if(component != null) {
			// Parameter Table
			if(component instanceof ParameterTable) {
				// wrap in JScrollPane
				JScrollPane jsp = new JScrollPane();
				TitledBorder pborder = new TitledBorder();
				pborder.setTitleFont(new Font("SansSerif", Font.BOLD, 10));
				pborder.setTitle("Parameters");
				pborder.setTitleColor(Color.black);
				jsp.setOpaque(true);
				jsp.setBorder(pborder);
				jsp.getViewport().add(component);
				jsp.validate();
				jsp.setPreferredSize(new Dimension(defaultWidth, 80));
				this.validate();

				component = jsp;
			}
			return component;
		}

		// Date and timestamp columns get a spinner ranging from 100 years before today to 100
		// years after. For example, opened in year Y, the range is Y-100 to Y+100.
		if((column.getIsDate()) || (column.getIsTimestamp())) {	// am I a date item?
			component = new JSpinner();										// do date object
			GregorianCalendar cal = new GregorianCalendar();
			SpinnerModel model = ((JSpinner) component).getModel();
			Date currentdate = cal.getTime();// today
			cal.add(Calendar.YEAR, -100);		// arbitrary start and end dates
			Date startdate = cal.getTime();
			cal.add(Calendar.YEAR, 200);
			Date enddate = cal.getTime();
			SpinnerModel datemodel = new SpinnerDateModel(currentdate, startdate, enddate, Calendar.YEAR);
			((JSpinner) component).setFont(defaultFont);

			// SpinnerDateModel.setValue only accepts a Date between the bounds, so a null value
			// (made "" above) leaves today's date.
			if(val instanceof Date)
				datemodel.setValue(val);
			((JSpinner) component).setModel(datemodel);
			((JSpinner) component).setPreferredSize(new Dimension(defaultWidth, 20));

		} else if(strval.length() > 30) {							// am I a long string?
			JTextArea ta = new JTextArea();							// do JTextarea
			component = new JScrollPane();
			ta.setText(strval);
			((JScrollPane) component).getViewport().add(ta);
			((JScrollPane) component).setAutoscrolls(true);
			((JScrollPane) component).setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
			((JScrollPane) component).setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
			((JScrollPane) component).setWheelScrollingEnabled(true);

			ta.setLineWrap(true);
			((JScrollPane) component).setPreferredSize(new Dimension(defaultWidth, 64));
			ta.setWrapStyleWord(true);
			ta.setToolTipText("Edit value for " + name + ".");
			ta.setCaretPosition(0);
			((JScrollPane) component).validate();

		} else if(column.getIsNumeric()) {	// at this point, I am a number, not a string or date
			// A null value (made "" above) leaves the spinner at 0; a decimal keeps its digits.
			component = new JSpinner();
			((JSpinner) component).setFont(defaultFont);
			if(!strval.equals(""))
				((JSpinner) component).setValue(val instanceof Number ? val : new java.math.BigDecimal(strval));
			((JSpinner) component).setPreferredSize(new Dimension(defaultWidth, 20));

		} else {					// simple textfield
			component = new JTextField(val.toString());
			component.setFont(defaultFont);
			((JTextField) component).setPreferredSize(new Dimension(defaultWidth, 20));
			((JTextField) component).setToolTipText("Edit value for " + name + ".");
		}
		return component;
	}

	/**
	 * Returns a component described by the resource "defaults_<column name in lower case>", or
	 * null when there is none, when it is empty, or when the class cannot be loaded. The value has
	 * "|"-separated tokens: class name, editable flag, then text or a query, then values.
	 */
	JComponent createDefaultEditor(colinfo ci, Object val) {
		JComponent ret = null;
		String columnName = ci.toString().toLowerCase();
		if(this.resourceLoader == null)
			this.resourceLoader = (ResourceLoader) System.getProperties().get(RdfDataObject.EXTENBEAN_LOADER_NAME);

		// subresources are stored in delimited form within the resource bundle.  The value will be used to set up the particular component
		String defaultvals = null;
		if(resourceLoader != null && (resourceLoader.getResourceString("defaults_" + columnName) != null)) {
			if(!(resourceLoader.getResourceString("defaults_" + columnName).equals("")))
				defaultvals = resourceLoader.getResourceString("defaults_" + columnName);
		}
		if(defaultvals != null) {
			// create component based on defaults (e.g., dropdowns)

			String[] vals = StringTool.getTokensUsingDelim(defaultvals, "|");// e.g. second item in the list is whether it is editable or not
			ret = (JComponent) ResourceLoader.loadClass(vals[0]);	// component name

			if(ret == null)
				return ret;

			// Boolean parsing gives true only for "true" in any case; every other token means not
			// editable. The resource needs at least two tokens.
			boolean isEditable = (new Boolean(vals[1])).booleanValue();					// is the component editable?
			boolean isCombo = false;
			String query = "";
			if(vals.length > 2) {
				query = vals[2];
				// Only a third token starting with upper-case "SELECT" makes this a query-backed
				// combo. Any other third token is text or unused.
				if(query.startsWith("SELECT"))
					isCombo = true;
			}
			if(!isCombo) {
				// The checkbox keeps its value list in its component name, and saveChanges reads
				// it back from there.
				if(vals[0].equals("javax.swing.JCheckBox")) {
					((JCheckBox) ret).setText(vals[2]);	// text to display
					ret.setName(vals[3]);	// values to set or replace with
					ret.setEnabled(isEditable);	// set editable of checkbox
					//set state to current value of field
					String[] valuesToSet = StringTool.getTokensUsingDelim(vals[3], ",");
					String setValue = "";
					boolean isSelected = false;
					// The first listed value picks the encoding: "true" means true/false and "1"
					// means 1/0. With any other first value the box starts unchecked.
					if(valuesToSet[0].equals("true")) {
						if(val.equals("true"))
							isSelected = true;
					} else if(valuesToSet[0].equals("1")) {
						if(val.equals("1"))
							isSelected = true;
					}
					((JCheckBox) ret).setSelected(isSelected);
					ret.setPreferredSize(new Dimension(defaultWidth, 20));
				} else if(vals[0].equals("javax.swing.JSpinner")) {
					// a null value (made "" above) leaves the spinner at 0; a decimal keeps its digits
					if(!val.equals(""))
						((JSpinner) ret).setValue(((String) val).indexOf('.') < 0 ? (Object) Integer.decode((String) val) : new java.math.BigDecimal((String) val));
					ret.setPreferredSize(new Dimension(defaultWidth, 20));
				} else if(vals[0].equals("javax.swing.JLabel")) {
					((JLabel) ret).setText(val.toString());
					ret.setPreferredSize(new Dimension(defaultWidth, 20));
				} else if(vals[0].equals("com.brilalor.ExtenXLS.ui.swing.ParameterTable")) {	// if this is a parametertable component with simple state param binding
					// creates the ParameterTable component
					((ParameterTable) ret).clearParameters();
					((ParameterTable) ret).loadParameters(val.toString());

					ret.setPreferredSize(new Dimension(defaultWidth, 80));
				} else if(vals[0].equals("javax.swing.JTextField")) {	// plain text field
					ret.setEnabled(isEditable);
					((JTextField) ret).setText(val.toString());

					ret.setPreferredSize(new Dimension(defaultWidth, 20));
				} else if(vals[0].equals("javax.swing.JPasswordField")) {	// password field
					ret.setEnabled(isEditable);
					((JPasswordField) ret).setText(val.toString());

					ret.setPreferredSize(new Dimension(defaultWidth, 20));
				} else if(vals[0].equals("javax.swing.JComboBox")) {	// if this is a regular combobox with simple state param binding
					// creates the ComboBox
					ret.setEnabled(isEditable);

					ret.setPreferredSize(new Dimension(defaultWidth, 20));
					// Display labels and stored values are matched by position. There must be at
					// least as many labels as stored values, and extra labels are ignored.
					String[] compVals = StringTool.getTokensUsingDelim(vals[3], ",");	// dropdown values to display
					String[] valuesToSet = StringTool.getTokensUsingDelim(vals[4], ",");	// By position, this is the value to set the field to
					// when a particular dropdown value is chosen
					DataObjectComboBoxModel comboModel = new DataObjectComboBoxModel();
					GenericDataObject selectedValue = null;
					for(int j = 0; j < valuesToSet.length; j++) {
						GenericDataObject gdo = new GenericDataObject();
						colinfo ci2 = new colinfo(compVals[j], 0);
						colinfo[] cis = {ci2};
						gdo.setColinfo(cis);
						gdo.setKeyCol(cis[0]);
						gdo.setVal(j, compVals[j], valuesToSet[j]);
						// When no stored value equals the current value, nothing is selected. On
						// save, the first entry is then used.
						if(valuesToSet[j].equals(val)) {
							selectedValue = gdo;
						}
						comboModel.addObject(gdo);
					}
					comboModel.setSelectedItem(selectedValue);
					((JComboBox) ret).setModel(comboModel);
					((JComboBox) ret).setSelectedItem(selectedValue);
					((JComboBox) ret).setEnabled(isEditable);
					((JComboBox) ret).setPreferredSize(new Dimension(defaultWidth, 20));
				}

			}	// end regularcombo
			// The query-backed combo runs the SQL and lists one entry per result row.
			if(vals[0].equals("javax.swing.JComboBox") && (isCombo)) {	// if this is a multi-state param binding combo
				// creates the ComboBox
				DataObjectComboBoxModel comboModel = new DataObjectComboBoxModel();
				GenericDataObject dataobject = new GenericDataObject();

				// A fourth token selects the security factory, or the displayed bean's own factory
				// when the token is "usebeanfactory". Either way the console factory fills in when
				// no factory was set.
				if(vals.length == 4) {
					this.consoleFactory = (PersistenceEngine) System.getProperties().get("com.brilalor.luminet.console.security_factory");
					if(vals[3].equals("usebeanfactory"))
						dataobject.setFactory(this.factory);
				} else {
					this.consoleFactory = (PersistenceEngine) System.getProperties().get("com.brilalor.luminet.console.factory");
				}
				if(dataobject.getFactory() == null)
					dataobject.setFactory(this.consoleFactory);
				dataobject.setSQL(query);
				SimpleDataObject selectedValue = null;

				try {
					dataobject.load();
					try {
						// The first result column becomes the key. A failure here is ignored so
						// the rows still load.
						dataobject.setKeyCol(dataobject.getColinfo()[0]);	// just set first item to key column
					} catch (Exception e1) {
					}

					for(int j = 0; j < dataobject.getNumRows(); j++) {
						SimpleDataObject dop = dataobject.getDataObject(j);
						colinfo[] dopCis = dataobject.getColinfo();		// get all colinfos as there might potentially be more than one
						String si = "";
						// With exactly two columns, the second one is the readable value compared
						// against the field. Otherwise the whole row's text is compared.
						if(dopCis.length == 2)	// this is the readable value, second reference item returned by dropdown
							si = dataobject.getStringVal(j, dopCis[1].toString());
						else
							si = dop.toString();	// otherwise a combo of all the columns
						if(si.equals(val)) {	// matches the current value, so select this row
							selectedValue = dop;
						}
						comboModel.addObject(dop);
					}

					comboModel.setSelectedItem(selectedValue);
					((JComboBox) ret).setModel(comboModel);
					((JComboBox) ret).setSelectedItem(selectedValue);
					((JComboBox) ret).setEnabled(isEditable);
					ret.setPreferredSize(new Dimension(defaultWidth, 20));
				} catch (SQLException e) {
					// On a query error the combo is returned with no model set, and the failure is
					// only logged.
					Logger.logInfo("Error setting default values for: " + columnName + ": " + e);
				}
			}
		}
		return ret;

	}

	/**
	 * Cancel reloads the stored object, which discards unsaved edits. In tree mode it also deletes
	 * the object and removes its node. Tree errors are ignored, and the panel is hidden
	 * afterwards.
	 */
	void undoChanges(ActionEvent e) {
		try {
			loadDataObject(this.dataObject);
		} catch (Exception ex) {
			Logger.logErr("ExtenBeanComponentPanel undo_actionPerformed failed", ex);
			// When the reload fails, the panel stays shown and the tree is left untouched.
			return;
		}
		// remove this from the tree
		if(treeMode) {
			try {
				RdfDataObject dob = (RdfDataObject) this.dataObject;
				MutableTreeNode rdn = (MutableTreeNode) dob.getParent();
				if(rdn != null)
					rdn.remove(dob);
				dob.remove();
				MapperTree mapperTree = (MapperTree) System.getProperties().get("ExtenXLSMapperTree");
				((RdfTreeModel) (mapperTree.getTree().getModel())).reload();
				((RdfTreeModel) mapperTree.getTree().getModel()).refreshNode(((RdfDataObject) rdn).getNode());
				// collect the ranges again, so the sheets outline only those left in the tree
				mapperTree.refreshMapping();
			} catch (Exception ex3) {
			}

		}

		this.hidePanel();
	}

	void onSave(ActionEvent e) {
		try {
			this.saveChanges();
		} catch (Exception ex3) {
			// The exception listener is optional. When it is null or fails, the error is still
			// logged.
			try {
				exceptionListener.exceptionThrown(ex3);
				Logger.logErr(ex3);
			} catch (Throwable ex2) {
				Logger.logErr(ex3);
			}
		}
	}

	public void setParentContainer(Container p) {
		parentContainer = p;
	}

	public DataObject getDataObject() {
		return this.dataObject;
	}

	/**
	 * Retrieve the value from the component and set it into the field via the property setter;  call store
	 * to save the object in the database
	 */
	public void saveChanges() throws java.sql.SQLException {
		colinfo[] colinfos = dataObject.getColinfo();

		String strval = "";
		for(int i = 0; i < colinfos.length; i++) {
			String fieldname = colinfos[i].toString();
			Component comp = (Component) components.get(fieldname);


			if(comp instanceof JTextField) {
				JTextField field = (JTextField) comp;
				dataObject.setVal(fieldname, field.getText());

			} else if(comp instanceof JPasswordField) {
				JPasswordField field = (JPasswordField) comp;
				dataObject.setVal(fieldname, new String(field.getPassword()));


			} else if(comp instanceof JTextArea) {
				JTextArea ta = (JTextArea) comp;
				ta.setFont(defaultFont);
				dataObject.setVal(fieldname, ta.getText());
			}
			else if(comp instanceof SpinnerPanel) {
				SpinnerPanel spinner = (SpinnerPanel) comp;
				dataObject.setVal(fieldname, new Integer(spinner.getIntValue()));
			} else if(comp instanceof JComboBox) {
				// need to set on the beans to get the key field
				Object o = ((JComboBox) comp).getSelectedItem();
				// With no selection the first entry is stored. When the model has no first entry
				// the field is skipped.
				if(o == null) {						// default to first selection
					try {
						o = ((JComboBox) comp).getModel().getElementAt(0);
					} catch (Exception ex) {
						continue;
					}
					if(o == null)	// an empty model has no first entry
						continue;
				}

				DataObject d = (DataObject) o;
				String vtoSet = "";
				colinfo[] ci = d.getColinfo();
				// A single-column row stores its whole text. Otherwise the second column is
				// stored, which mirrors how createDefaultEditor matched the current value.
				if(ci.length == 1)	// not a combo to a mapped table basically, set whole record
					vtoSet = d.toString();
				else				// otherwise map back the value of the second column
					vtoSet = d.getStringVal(0, d.getColinfo()[1].toString());
				dataObject.setVal(fieldname, vtoSet);
			} else if(comp instanceof JCheckBox) {
				String vtoSet = "";
				// split values
				String[] valuesToSet = StringTool.getTokensUsingDelim(((JCheckBox) comp).getName(), ",");
				// getSelectedObjects is non-null exactly when the box is checked.
				boolean isSelected = ((((JCheckBox) comp).getSelectedObjects() != null) ? true : false);
				// The encoding follows the first token of the value list set at creation. An
				// unknown encoding stores "".
				if(valuesToSet[0].equals("true")) {	// just set true or false
					if(isSelected)
						vtoSet = "true";
					else
						vtoSet = "false";
				} else if(valuesToSet[0].equals("1")) {	// set Integer
					if(isSelected)
						vtoSet = "1";
					else
						vtoSet = "0";
				}
				dataObject.setVal(fieldname, vtoSet);
			} else if(comp instanceof JScrollPane) {
				String vtoSet = "";
				Component c = ((JScrollPane) comp).getViewport().getComponents()[0];
				if(c instanceof JTextArea)
					vtoSet = ((JTextArea) c).getText();
				else if(c instanceof ParameterTable) {
					c.validate();
					vtoSet = ((ParameterTable) c).getParameterString();	// saves parameters specified
				}
				dataObject.setVal(fieldname, vtoSet);
			} else if(comp instanceof JSpinner) {
				Object val = null;
				val = ((JSpinner) comp).getValue();
				dataObject.setVal(fieldname, val);
			}

		}
		// The panel is hidden, when hideOnClose is set, before store runs. A failing store
		// therefore leaves the editors already cleared.
		this.hidePanel();
		dataObject.store();

	}


	/**
	 * Only clears and hides when hideOnClose is set. Otherwise the panel stays as it is after save
	 * or cancel.
	 */
	void hidePanel() {
		if(this.hideOnClose) {
			contentPanel.removeAll();
			setVisible(false);
			if(parentContainer != null) {
				parentContainer.setVisible(false);
			}
		}
	}

	void onPropertyChange(PropertyChangeEvent e) {
	}

	class PropertyChangeHandler implements PropertyChangeListener {
		public void propertyChange(PropertyChangeEvent e) {
			// Only changes on contentPanel itself are forwarded.
			if(e.getSource() == contentPanel) {
				onPropertyChange(e);
			}

		}
	}

	class ButtonActionHandler implements ActionListener {
		public void actionPerformed(ActionEvent e) {
			Object source = e.getSource();
			if(source == cancelButton) {
				undoChanges(e);
			} else if(source == saveButton) {
				onSave(e);
			}
		}
	}


	JPanel contentPanel = new JPanel();
	JPanel buttonPanel = new JPanel();
	JButton cancelButton = new JButton();
	JButton saveButton = new JButton();

	ImageIcon undoIcon = new ImageIcon();
	ImageIcon saveIcon = new ImageIcon();
	ImageIcon helpIcon = new ImageIcon();

	ExceptionListener exceptionListener = null;
	DataObject dataObject = null;
	Hashtable components = new Hashtable();
	Container parentContainer = null;

}
