/*
 * A spreadsheet table that takes drops of table-cell selections paired with a DataObject and binds
 * each drop to a new cell range. drop takes the object array from the transferable and hands it to
 * handleDrop. handleDrop calls parseDropData to turn the drop string into a range placed after the
 * table's lastrow and lastcol, plus field names and column types. It writes these into the
 * DataObject, opens a DataObjectEditorFrame at the drop point and passes the object to addNode.
 * addNode finds the mapper tree through a system property and inserts and stores the node. It then
 * collects every range under the root so the shared renderer can highlight them.
 */
package com.brilalor.ExtenXLS.eventui.editor;

import com.brilalor.ExtenBean.DataObject;
import com.brilalor.ExtenBean.PersistenceEngine;
import com.brilalor.ExtenBean.model.RdfDataObject;
import com.brilalor.ExtenBean.model.RdfTreeModel;
import com.brilalor.ExtenXLS.CellRange;
import com.brilalor.ExtenXLS.ExcelTools;
import com.brilalor.ExtenXLS.eventui.ExtenXLSCellRenderer;
import com.brilalor.ExtenXLS.eventui.ExtenXLSTable;
import com.brilalor.ExtenXLS.eventui.WorkBookModel;
import com.brilalor.swingtools.DragTableUI;
import com.brilalor.swingtools.TransferableTableCell;
import com.brilalor.toolkit.Logger;
import com.brilalor.toolkit.ResourceLoader;
import com.brilalor.toolkit.StringTool;

import java.awt.Point;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

public class RangeDropTable extends ExtenXLSTable {

    private static final long serialVersionUID = -4549018681180057630L;
    DataObject boundObject;
   public  PersistenceEngine engine = null;
    public MapperPanel owner = null;

    public RangeDropTable(WorkBookModel model) {
        super(model);
    }

    public void setEngine(PersistenceEngine engine) {
        this.engine = engine;
    }

    // bind the dropped cell range to the dropped DataObject and open an editor for it
    public void handleDrop(DropTargetDropEvent evt, Object[] actionInfo) {
        getRootPane().getContentPane().repaint();

        Point loc;
        // A null event is allowed for calls made in code; the editor then opens at the table's
        // screen location instead of the drop point.
        if (evt != null) {
            loc = evt.getLocation();
            evt.dropComplete(true);
        } else {
            loc = getLocationOnScreen();
        }

        double x = loc.getX();
        double y = loc.getY();

        String dropString = (String) actionInfo[0];
        DataObject dataObject = (DataObject) actionInfo[1];
        String[] rangeData = parseDropData(dropString);
        dataObject.setVal("range", rangeData[0]);

        // The field list goes into parambinding or fieldbinding only if the DataObject has that
        // column, and into both if it has both.
        if (dataObject.getColinfoByName("parambinding") != null) {
            dataObject.setVal("parambinding", rangeData[1]);
        }
        if (dataObject.getColinfoByName("fieldbinding") != null) {
            dataObject.setVal("fieldbinding", rangeData[1]);
        }
        dataObject.setVal("data_type", rangeData[2]);
        // RdfDataObjects also use range as their key field and, when a loader is stored in the
        // system properties, take their props from it; a failure there is ignored.
        if (dataObject instanceof RdfDataObject) {
            ((RdfDataObject) dataObject).setKeyField("range");
            if (System.getProperties().get(RdfDataObject.EXTENBEAN_LOADER_NAME) != null) {
                try {
                    ((RdfDataObject) dataObject).setProps((ResourceLoader) System.getProperties().get(RdfDataObject.EXTENBEAN_LOADER_NAME));
                } catch (Exception x1) {
                }
            }
        }
        dataObject.setKeyCol("range");
        // The table's engine becomes the object's factory, so setEngine must run first for the
        // stored node to use it.
        dataObject.setFactory(engine);

        DataObjectEditorFrame editorFrame = new DataObjectEditorFrame(dataObject);
        editorFrame.getPropertiesPanel().setTreeMode(true);

        editorFrame.setLocation((int) x, (int) y);
        editorFrame.setVisible(true);

        // The node is added after the editor opens, so the editor and the tree hold the same
        // DataObject.
        addNode(dataObject);

    }

    /**
     * @param owner the owner to set
     */
    public void setOwner(MapperPanel owner) {
        this.owner = owner;
    }

    /**
     * addNode - public so can be invoked from other table's listeners
     *
     * @param node DataObject
     */
    public void addNode(DataObject node) {
        try {
            MapperTree mapperTree = (MapperTree) System.getProperties().get("ExtenXLSMapperTree");
            RdfDataObject newNode = (RdfDataObject) node;
            RdfDataObject userObject = (RdfDataObject) mapperTree.getTree().getLastSelectedPathComponent();
            RdfDataObject rootNode = (RdfDataObject) mapperTree.getTree().getModel().getRoot();
            Hashtable queries = mapperTree.getQueries();
            // Missing connections or queries only log a warning; the insert still goes ahead.
            if (mapperTree.getConnections().length == 0) {
                Logger.logWarn("ExtenXLSRowTable.addNewNode() No Connections in DOML");
                Logger.logInfo(this.owner.getConnections().toString());
            }
            if (queries.size() == 0) {
                Logger.logWarn("ExtenXLSRowTable.addNewNode() No Queries in DOML");
            }
            if (userObject != null) {
                String parentName = userObject.toString();
                if (mapperTree.getQueries().get(parentName) != null) {
                    ((RdfTreeModel) mapperTree.getTree().getModel()).addNode((RdfDataObject) mapperTree.getQueries().get(parentName), newNode);
                } else {
                    ((RdfTreeModel) mapperTree.getTree().getModel()).insertNode(rootNode, newNode);
                }
            } else {
                ((RdfTreeModel) mapperTree.getTree().getModel()).insertNode(rootNode, newNode);
            }
            newNode.store();
            ((RdfTreeModel) mapperTree.getTree().getModel()).refreshPath(newNode.getNodePath());
            // Update Range Renderer and Highlighter on Details Panel
            Vector dataRanges = new Vector();
            // All ranges under the root are collected against the active workbook and given to the
            // renderer, so the highlighting includes the new range.
            rootNode.collectRanges(null, dataRanges, null, ((WorkBookModel) this.getModel()).getActiveSheet().getWorkBook());
            com.brilalor.ExtenXLS.CellRange[] crange = new com.brilalor.ExtenXLS.CellRange[dataRanges.size()];
            renderer.setRanges((com.brilalor.ExtenXLS.CellRange[]) dataRanges.toArray(crange));
        } catch (Exception x) {
            Logger.logErr("ExtenXLSRowTable failed to store new CellRange DataObject.  ", x);
        }

    }

    /**
     * Parses drop text of the form "startRow,startCol^endRow,endCol^field^field...". It returns
     * the sheet range, the joined field names, the joined column classes and the row difference.
     * The range keeps the dragged size but starts below lastrow at column lastcol.
     */
    String[] parseDropData(String dropData) {
        String[] ret = new String[4];
        WorkBookModel wbm = (WorkBookModel) this.getModel();
        String sheetName = wbm.getActiveSheet().getSheetName();

        String[] range = StringTool.getTokensUsingDelim(dropData, "^");
        // Row and column are split at the first comma of each of the first two tokens; a token
        // without a comma makes substring throw.
        int shr = Integer.parseInt(range[0].substring(0, range[0].indexOf(",")));
        int sc = Integer.parseInt(range[0].substring(range[0].indexOf(",") + 1));
        int er = Integer.parseInt(range[1].substring(0, range[1].indexOf(",")));
        int ec = Integer.parseInt(range[1].substring(range[1].indexOf(",") + 1));

        // Trace for "2,0^4,1^name^age" with lastrow 9. The row difference is 2, stored in ret[3].
        // The range rows are then 10 to 12, and the end column is lastcol + 1.
        er = (er - shr); // rows before = num rows selected
        ret[3] = String.valueOf(er);
        er = er + lastrow + 1;
        shr = lastrow + 1;
        ec = (ec - sc);  // number of columns selected
        String sCol = ExcelTools.getAlphaVal(lastcol);
        String sCell = sCol + String.valueOf(shr);
        sCol = ExcelTools.getAlphaVal(lastcol + ec);
        String eCell = sCol + String.valueOf(er);
        // The range text is the active sheet's name, then "!", then start cell and end cell built
        // from ExcelTools column letters and row numbers.
        String cr = sheetName + "!" + sCell + ":" + eCell;
        if (DEBUG) {
            Logger.logInfo(cr);
        }
        ret[0] = cr;

        String s = "", dt = "";
        // Field tokens begin at index 2 and pair with columns sc, sc+1 and so on; for the trace
        // above the types come from columns 0 and 1.
        for (int x = 2; x < range.length; x++) {
            s = s + range[x] + ",";
            // field tokens start at range index 2, so token x is column sc+x-2
            dt = dt + this.getModel().getColumnClass(sc + x - 2) + ",";
        }
        // Drops the trailing comma. At least one field token is needed, since with none s is empty
        // and substring(0, -1) throws.
        ret[1] = s.substring(0, s.length() - 1);
        // setup data types
        ret[2] = dt.substring(0, dt.length() - 1);
        return ret;
    }

    @Override
    public void drop(DropTargetDropEvent evt) {
        // Drops whose event source is a RangeDropTable are not handled and only completed. Flavor
        // and I/O errors are logged, and the drop is still completed.
        if (!(evt.getSource() instanceof RangeDropTable)) {
            try {

                handleDrop(evt, (Object[]) evt.getTransferable().getTransferData(TransferableTableCell.OBJECT_ARRAY_FLAVOR));

            } catch (UnsupportedFlavorException ex) {
                Logger.logErr(ex);
            } catch (IOException ex) {
                Logger.logErr(ex);
            }
        }
        evt.dropComplete(true);
    }

    @Override
    public ExtenXLSCellRenderer getExtenXLSCellRenderer() {
        // Returns the renderer that initUI creates and that addNode fills with ranges.
        return renderer;
    }

    @Override
    public void initUI() {
        super.initUI();
        setBorder(null);
        // DragTableUI replaces the default table UI; the gesture recognizer below registers this
        // table as the source and listener for copy or move drags.
        setUI(new DragTableUI());
        addMouseListener(new MouseAdapter() {

            public void mousePressed(MouseEvent me) {
            }
        });
        addMouseListener(new MouseAdapter() {

            public void mouseClicked(MouseEvent me) {
            }
        });
        addMouseListener(new MouseAdapter() {

            public void mouseDragged(MouseEvent me) {
            }
        });
        addMouseListener(new MouseAdapter() {

            public void mouseReleased(MouseEvent me) {
            }
        });
        // Specify the type of event you wish to grab. 
        dragSource.createDefaultDragGestureRecognizer(this,
                DnDConstants.ACTION_COPY_OR_MOVE, this);
        getModel(); // get default model
        // A new renderer set for Object cells; it is the one whose ranges addNode updates.
        renderer = new ExtenXLSCellRenderer();
        setDefaultRenderer(Object.class, renderer);

    }
}
