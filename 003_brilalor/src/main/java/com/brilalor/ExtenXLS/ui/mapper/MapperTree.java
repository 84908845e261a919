package com.brilalor.ExtenXLS.ui.mapper;

import com.brilalor.ExtenBean.DataObject;
import com.brilalor.ExtenBean.model.RdfDataObject;
import com.brilalor.ExtenBean.model.RdfTreeModel;
import com.brilalor.ExtenBean.model.RdfXmlDocument;
import com.brilalor.ExtenBean.model.TreeNodeListener;
import com.brilalor.ExtenXLS.CellRange;
import com.brilalor.ExtenXLS.ui.ExtenXLSCellRenderer;
import com.brilalor.ExtenXLS.ui.ExtenXLSPanel;
import com.brilalor.toolkit.Logger;
import com.brilalor.toolkit.StringTool;

import java.awt.Dimension;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.swing.JTree;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeSelectionEvent;

/**
 * This panel contains all the logic for the Mapper tree
 *
 */
public class MapperTree extends ExtenXLSPanel
        implements TableModelListener, TreeNodeListener {

    private static final long serialVersionUID = 8080962724549350538L;
    // one entry per selected range
    Vector selectedRanges = new Vector();
    // one entry per selected range, DataObject containing this range
    Vector dataObjects = new Vector();
    /**
     * for mapper: stores mapping between DO and corresponding
     * range
     */
    Hashtable rangeMap = new Hashtable();
    RdfDataObject currentDataObject = null;
    String lastTemplatePath = "";
    JTree tree = null;

    public Hashtable getRangeMap() {
        return rangeMap;
    }

    /**
     * get the data binding objects managed by the mapper
     *
     * @return DataObject[] in the mapper
     */
    public DataObject[] getDataObjectArray() {
        // Returns a copy; a later refreshMapping changes the vector but not arrays already handed
        // out.
        return (DataObject[]) dataObjects.toArray(new DataObject[dataObjects.size()]);
    }

    public Vector getDataObjectVector() {
        return dataObjects;
    }

    /**
     * get the data ranges selected in the open workbook
     *
     * @return CellRange[] of current selected ranges
     */
    public CellRange[] getRanges() {
        // The array is sized exactly, so toArray fills it instead of allocating another.
        CellRange[] lclRanges = new CellRange[selectedRanges.size()];
        return (CellRange[]) selectedRanges.toArray(lclRanges);
    }

    /**
     * (re)load the mapping from the current dataobjects
     */
    public void refreshMapping() {
        // re-initialize the Vectors supporting the mapping
        selectedRanges.removeAllElements();
        // The mapping is cleared before the model check, so a tree without an RdfTreeModel leaves
        // it empty.
        rangeMap.clear();
        dataObjects.removeAllElements();

        if (!(tree.getModel() instanceof RdfTreeModel)) return;

		/* collect the ranges referenced by the tree's data objects, with
		 * the data object and range map for each
		 */
        ((RdfTreeModel) tree.getModel()).addListener(this);
        ((RdfDataObject) ((RdfTreeModel) tree.getModel()).getRootNode())
                .collectRanges(dataObjects, selectedRanges, rangeMap, workBookPanel1.getWorkBook());

        // now give the Ranges to renderer
        Vector sheetRenderers = workBookPanel1.getSheetRenderers();
        // Each renderer receives its own array copy of the current ranges.
        for (int i = 0; i < sheetRenderers.size(); i++) {
            ((ExtenXLSCellRenderer) sheetRenderers.get(i)).setRanges(getRanges());
        }
    }

    /**
     * This method handles the mapped selection of a new node in the tree
     */
    public void nodeChanged(RdfDataObject dataobj) {
        boolean sameNode = false;
        // Reselecting the current node sets sameNode, which skips both the template and the range
        // handling below.
        if (this.currentDataObject == dataobj)
            sameNode = true;
        else
            currentDataObject = dataobj;

        try {
            // A node without a key column, or one that throws while reading it, is ignored.
            if (dataobj.getKeyColName() == null)
                return;
        } catch (Exception npe) {
            return;
        }
        if (dataobj.getKeyColName().equals("templatepath") && !sameNode) { // handle changes to template
            String tmplt = dataobj.getStringVal(0, "templatepath");
            // An empty template or one equal to the last seen path does not prompt.
            if ((!lastTemplatePath.equals(tmplt)) && (!tmplt.equals(""))) {
                // The path is set even if the user declines the reload, so the next initXLS uses
                // it.
                workBookPanel1.setXLSTemplateFilePath(tmplt);
                boolean load = askQuestion("Reload: " + tmplt);
                if (load) {
                    try {
                        workBookPanel1.initXLS();
                    } catch (Exception npe) {
                        this.el.exceptionThrown(npe);
                    }
                }
                // Recorded whether or not the user reloaded, so the same path does not prompt
                // again.
                lastTemplatePath = tmplt;
            }
        }
        if (!sameNode) { // skip when the same node is selected again
            try {
                // set the range, if any
                Vector v = workBookPanel1.getSheetRenderers();
                for (int i = 0; i < v.size(); i++) {
                    ExtenXLSCellRenderer r = (ExtenXLSCellRenderer) v.get(i);
                    // Both the missing value and the text "null" clear the selection on every
                    // renderer.
                    if ((dataobj.getStringVal(0, "range") != "null")
                            && !dataobj.getStringVal(0, "range").equals("null")) {
                        CellRange rng = new CellRange(dataobj.getStringVal(0, "range"), workBookPanel1.getWorkBook());
                        r.setSelectedRange(rng);
                    } else
                        r.setSelectedRange(null);

                    // Scrolls each sheet so the new selection, if any, is in view.
                    r.ensureSelectedRangeIsVisible();
                }
            } catch (Exception e) {
            }
        }
    }


    //=======================================================================
    // XLS WorkBook operations
    //=======================================================================

    /**
     * Use this method to load up an XLS from the passed in byte[]
     */
    public void loadFromBytes(byte[] bytes, ExplorerPanel explorer) {
        try {
            // Bytes have no file, so the template path is cleared and an empty path is stored in
            // finishLoad.
            workBookPanel1.setXLSTemplateFilePath("");
            workBookPanel1.initXLS(bytes);
            book = workBookPanel1.getWorkBook();

            this.finishLoad(explorer, "");

        } catch (Exception ex) {
            Logger.logWarn("Opening XLS from bytes: " + ex.toString());
            if (el != null) el.exceptionThrown(ex);
        }
    }

    /**
     * Use this method to load up an XLS from the passed in file
     */
    public void loadFromFile(String fileName, ExplorerPanel explorer) {
        try {
            workBookPanel1.setXLSTemplateFilePath(fileName);
            workBookPanel1.initXLS();
            // hand the frame to each sheet table
            Iterator i = workBookPanel1.getSheetTables().iterator();
            while (i.hasNext())
                ((MapperSheetTable) i.next()).setExplorer(explorer);

            book = workBookPanel1.getWorkBook();
            // drop base from template
            String basePath = explorer.getBasePath();
            // Backslashes become slashes before the base path is removed: "C:\maps\t.xls" with
            // base "C:/maps/" is stored as "t.xls".
            this.finishLoad(explorer, StringTool.replaceText(StringTool.replaceText(fileName, "\\", "/"), basePath, ""));

        } catch (Exception ex) {
            Logger.logWarn("Opening XLS File: " + fileName + " : " + ex.toString());
            if (el != null) el.exceptionThrown(ex);
        }
    }

    /**
     * Requires the workbook to be loaded; with a null frame only the panel is updated and the
     * template path is not stored.
     */
    private void finishLoad(ExplorerPanel explorer, String templatepath) throws Exception {
        this.initNamedRangeCombo();
        workBookPanel1.addTableModelListener(this);
        workBookPanel1.validate();
        workBookPanel1.setVisible(true);
        this.JButton2.setEnabled(true);
        // And update the template file name in the xlsparams tree/dataobject
        if (explorer != null) {
            XMLEditorPanel xep = explorer.getLeftPanel();
            RdfXmlDocument xdo = (RdfXmlDocument) xep.getEditorPanel()
                    .getTreeModel().getRootNode();

            // The root document keeps the template path and store() persists it.
            xdo.setVal("templatepath", templatepath);
            xdo.store(); // store the new template file name
            lastTemplatePath = templatepath;
            // update title bar too
            explorer.setTitle(templatepath);
            explorer.setVisible(true);
        }
    }

    //=======================================================================
    // Document operations
    //=======================================================================

    /**
     * Revalidates the tree when the workbook table changes.
     */
    public void tableChanged(TableModelEvent e) {
        Logger.logInfo("ExtenXLSMAPPanel:tableChanged");
        // Requires a tree to have been given; the constructors always set one.
        tree.validate();

    }

    /**
     * builds an instance with a new JTree
     */
    public MapperTree() {
        this(new JTree());
    }

    /**
     * builds an instance for the given tree
     *
     * @param t JTree to associate to this view
     */
    public MapperTree(JTree t) {
        super();
        this.tree = t;
        //Be sure to listen to the dataview window events
        workBookPanel1.addTableModelListener(this);
        // Publishes this instance under a fixed key; each new MapperTree replaces the previous one
        // there.
        System.getProperties().put("ExtenXLSMapperTree", this);
    }

    /**
     * get the list of window renderers in this frame
     *
     * @return java.util.List of ExtenXLSCellRenderer objects
     */
    public List getSheetRenderers() {
        return workBookPanel1.getSheetRenderers();
    }

    public void setTree(JTree t) {
        this.tree = t;
    }

    public JTree getTree() {
        return this.tree;
    }

    /**
     * Does nothing.
     */
    public void valueChanged(TreeSelectionEvent e) {
    }

    public void treeNodesChanged(TreeModelEvent e) {
    }

    public void applyPreferredSize() {
        try {
            this.setPreferredSize(new Dimension(791, 251));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
