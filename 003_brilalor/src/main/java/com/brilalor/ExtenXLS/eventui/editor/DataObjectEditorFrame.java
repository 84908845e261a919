/*
 * An internal editor frame that wraps a DataObjectEditorPanel for one DataObject. The constructor
 * does the work. It reads editability from a system property and fills the panel from the
 * DataObject. It then sizes the frame from the panel's children and puts the DataObject's text in
 * the border title. Last, it adds itself to the modal layer of the mapper window found in another
 * system property and selects itself. createPrototype separately builds a new RdfDataObject from
 * "do_" entries in the extenbean resources. The table and values fields only hold what their
 * setters receive.
 */
package com.brilalor.ExtenXLS.eventui.editor;

import com.brilalor.ExtenBean.DataObject;
import com.brilalor.ExtenBean.colinfo;
import com.brilalor.ExtenBean.model.RdfDataObject;
import com.brilalor.toolkit.Logger;
import com.brilalor.toolkit.ResourceLoader;
import com.brilalor.toolkit.StringTool;
import com.symantec.itools.javax.swing.borders.EtchedBorder;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionListener;
import java.awt.event.ItemListener;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JInternalFrame;
import javax.swing.JTable;
import javax.swing.border.TitledBorder;

public class DataObjectEditorFrame extends JInternalFrame {

    private static final long serialVersionUID = -2267232369370971131L;
    JTable table = null;
    RdfDataObject dataObject = null;
    String placeholder = "";
    Object[] values = null;
    String[] parts = null;
    String dataType = null;
    String fieldBinding = null;
    boolean dirty = false;
    /**
     * The editor panel shown as the frame's only content, also handed out by getPropertiesPanel so
     * callers can set modes such as tree mode.
     */
    DataObjectEditorPanel propertiesPanel = new DataObjectEditorPanel();
    EtchedBorder etchedBorder = new EtchedBorder();
    TitledBorder titledBorder = BorderFactory.createTitledBorder(BorderFactory.createEmptyBorder(), "Edit Cell Range Data Region");
    ButtonGroup buttonGroup = new ButtonGroup();

    public void setTable(JTable table) {
        this.table = table;
    }

    public void setValues(Object[] values) {
        this.values = values;
        String x = (String) this.values[0];
        fieldBinding = parts[1];
        dataType = parts[2];
    }

    public Object[] getValues() {
        return values;
    }

    public DataObjectEditorPanel getPropertiesPanel() {
        return propertiesPanel;
    }

    /**
     * The JInternalFrame arguments give no title, resizable, closable, not maximizable and not
     * iconifiable.
     */
    public DataObjectEditorFrame(DataObject dataObjectInstace) {
        super(null, true, true, false, false);
        try {
            // If the instance is not an RdfDataObject the cast fails silently and getDataObject
            // returns null. The panel is still filled from the original instance below.
            dataObject = (RdfDataObject) dataObjectInstace;
        } catch (Exception x) {
        }

        // Set Edit capabilities from Workbook System Properties
        if ((System.getProperties().get("com.brilalor.ExtenXLS.ui.swing.ExtenXLSMapper.EDITPROPERTIES")) != null
                && ((System.getProperties().get("com.brilalor.ExtenXLS.ui.swing.ExtenXLSMapper.EDITPROPERTIES") instanceof Boolean))) {
            // Only a Boolean value under this key changes editability; if it is absent or of
            // another type, the panel keeps its default.
            propertiesPanel.setEditable((Boolean) System.getProperties().get("com.brilalor.ExtenXLS.ui.swing.ExtenXLSMapper.EDITPROPERTIES"));
        }
        propertiesPanel.setParentContainer(this);

        try {
            // If populate fails the error is logged and the constructor returns early. The frame
            // then has no content, no size and no place in the mapper window.
            propertiesPanel.populate(dataObjectInstace);
        } catch (Exception x) {
            Logger.logErr("PropertiesPanel init from DataObject failed", x);
            return;
        }

        propertiesPanel.setRequestFocusEnabled(true);
        // Set Palette and Fram Internal Frame Border Properties
        putClientProperty("JInternalFrame.isPalette", Boolean.TRUE);

        GridLayout gridLayout1 = new GridLayout(1, 1, 0, 0);
        getContentPane().setLayout(gridLayout1);
        getContentPane().add(propertiesPanel);
        propertiesPanel.validate();

        setAlignmentY((float) 0.0);
        setAlignmentX((float) 0.0);
        // Set the Editor size based on number of fields
        int width = 0;
        // Height starts at 50 to leave room beyond the children. Preferred widths and heights of
        // all children are summed. For example, children of 200x30 and 150x40 give a 350x120
        // frame.
        int height = 50;
        Component controls[] = propertiesPanel.getComponents();
        for (int i = 0; i < controls.length; i++) {
            Dimension size = controls[i].getPreferredSize();
            width = (int) (width + size.getWidth());
            height = (int) (height + size.getHeight());
        }
        Dimension frameSize = new Dimension(width, height);
        setSize(frameSize);
        setPreferredSize(frameSize);

        // More Editor Setup
        ItemSink itemSink = new ItemSink();
        ActionSink actionSink = new ActionSink();

        // The title shows the DataObject's toString, so the border names the object being edited.
        TitledBorder newTitledBorder = BorderFactory.createTitledBorder(BorderFactory.createEmptyBorder(), "Edit " + dataObjectInstace.toString());
        newTitledBorder.setBorder(new EtchedBorder());
        newTitledBorder.setTitleFont(new Font("Sans-Serif", Font.BOLD, 12));
        newTitledBorder.setTitlePosition(TitledBorder.TOP);
        newTitledBorder.setTitleColor(Color.black);
        propertiesPanel.setBorder(newTitledBorder);

        // If MainFrame is available, as dictated  by system property, set palette layers accordingly for view properties
        if (((System.getProperties().get("com.brilalor.ExtenXLS.ui.swing.ExtenXLSMapper")) != null)) {
            // The mapper window is kept as a system property and may be a JFrame or a JDialog. For
            // either, the frame goes into MODAL_LAYER above normal content; any other value leaves
            // the frame unattached.
            if (System.getProperties().get("com.brilalor.ExtenXLS.ui.swing.ExtenXLSMapper") instanceof JFrame) {
                JFrame mapperFrame = (JFrame) System.getProperties().get("com.brilalor.ExtenXLS.ui.swing.ExtenXLSMapper");
                mapperFrame.getLayeredPane().add(this, javax.swing.JDesktopPane.MODAL_LAYER);
                mapperFrame.getLayeredPane().moveToFront(this);
            } else if (System.getProperties().get("com.brilalor.ExtenXLS.ui.swing.ExtenXLSMapper") instanceof JDialog) {
                JDialog mapperDialog = (JDialog) System.getProperties().get("com.brilalor.ExtenXLS.ui.swing.ExtenXLSMapper");
                mapperDialog.getLayeredPane().add(this, javax.swing.JDesktopPane.MODAL_LAYER);
                mapperDialog.getLayeredPane().moveToFront(this);
            }
        }
        toFront();
        moveToFront();

        try {
            // setSelected can throw PropertyVetoException; failure is ignored and the frame just
            // stays unselected.
            setSelected(true);
        } catch (Exception e) {
        }

    }

    public RdfDataObject getDataObject() {
        return dataObject;
    }

    /**
     * Builds an unsaved RdfDataObject from resource entries keyed "do_" plus the name. For
     * example, "customer" reads do_customer_cols, do_customer_table, do_customer_keycol and
     * do_customer_defaults.
     */
    public RdfDataObject createPrototype(String prototypeName) {
        RdfDataObject prototypeDataObject = new RdfDataObject();
        String cols = "";
        String table = "";
        String keycol = "";
        String dataDefaults = "";
        ResourceLoader loader = new ResourceLoader("resources/extenbean");
        // If no resource file is found, prototypes are not available
        if (loader != null) {
            String key = "do_" + prototypeName;
            // The other three keys are read only when the _cols entry exists; otherwise table, key
            // column and defaults stay empty strings.
            if ((loader.getResourceString(key + "_cols")) != null) {
                table = loader.getResourceString(key + "_table");
                cols = loader.getResourceString(key + "_cols");
                keycol = loader.getResourceString(key + "_keycol");
                dataDefaults = loader.getResourceString(key + "_defaults");
            }

            // Each column name becomes a colinfo whose index is its position in the comma list.
            String[] colArray = StringTool.getTokensUsingDelim(cols, ",");
            colinfo[] colInfos = new colinfo[colArray.length];
            for (int i = 0; i < colInfos.length; i++) {
                colInfos[i] = new colinfo(colArray[i], i);
            }
            prototypeDataObject.setColinfo(colInfos);
            prototypeDataObject.setTableName(table);
            prototypeDataObject.setKeyField(keycol);
            // The same key column value is used for both the key field and the key column.
            prototypeDataObject.setKeyCol(keycol);
            String[] defaultArray = StringTool.getTokensUsingDelim(dataDefaults, ",");
            // Defaults pair with columns by position, so cols "id,name" with defaults "0,new" set
            // id to 0 and name to new. More defaults than columns would index past colInfos.
            for (int i = 0; i < defaultArray.length; i++) {
                prototypeDataObject.setVal(colInfos[i].toString(), defaultArray[i]);
            }
            prototypeDataObject.setIsNew(true);
            prototypeDataObject.setDOLookupField(null);
        } else {
            Logger.logInfo("Could not initialize prototype ExtenBeanTreeNode for type: " + prototypeName + ".  Be sure to define a 'do_' entry in extenbean.properties for this node");
        }
        return prototypeDataObject;
    } // createPrototype()

    class ActionSink implements ActionListener {

        public void actionPerformed(java.awt.event.ActionEvent actionEvent) {
            Object actionSource = actionEvent.getSource();

        }
    }

    class ItemSink implements ItemListener {

        public void itemStateChanged(java.awt.event.ItemEvent itemEvent) {
            Object itemSource = itemEvent.getSource();

        }
    }
}
