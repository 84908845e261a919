package com.brilalor.ExtenXLS.ui;

import com.brilalor.ExtenBean.DataObject;
import com.brilalor.ExtenBean.DataObjectActionListener;
import com.brilalor.ExtenXLS.CellHandle;
import com.brilalor.ExtenXLS.CellRange;
import com.brilalor.ExtenXLS.FormatHandle;
import com.brilalor.ExtenXLS.RowHandle;
import com.brilalor.ExtenXLS.WorkSheetHandle;
import com.brilalor.formats.XLS.FormatConstants;
import com.brilalor.swingtools.BrowserInternalFrame;
import com.brilalor.toolkit.Logger;
import com.symantec.itools.javax.swing.icons.ImageIcon;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Insets;
import java.awt.Rectangle;
import java.net.MalformedURLException;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.border.MatteBorder;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;
import javax.swing.table.TableCellRenderer;

import symantec.itools.net.RelativeURL;

/**
 * ExtenXLSCellRenderer - Cell Renderer for ExtenXLS tables. Loads URLs
 * found in focused cells into a quasi-"MouseOver" Viewer. Also shows
 * CellRange mappings and defined "selectedRanges" in the spreadsheet.
 */

public class ExtenXLSCellRenderer extends JLabel implements TableCellRenderer, DataObjectActionListener {

	private static final long serialVersionUID = -6284729652995466616L;

	protected static Border noFocusBorder = new EmptyBorder(1, 1, 1, 1);
	public boolean DEBUG = false;

	BrowserInternalFrame htmview = null;
	public WorkSheetHandle mysheet = null;
	public WorkSheetTableModel mymod = null;
	public JInternalFrame myTableFrame = null;
	/**
	 * Maps each row index to the height last pushed to the JTable, so unchanged heights are not
	 * set again.
	 */
	Hashtable rowheights = new Hashtable();
	public CellHandle ch = null;
	public JTable mytable = null;
	/**
	 * Last URL sent to the viewer; it starts empty, so the first focused URL always loads.
	 */
	public String thisurl = "";
	/**
	 * Keyed by toString(), so two ranges with the same text share one entry.
	 */
	public Hashtable ranges = new Hashtable();
	public CellRange selectedRange = null;	//	the selected range
	private ImageIcon mappedIcon = new ImageIcon();

	@Override
	public void dataChanged(DataObject object) {
	}

	/**
	 * Malformed icon URLs are ignored; those icons then have no image.
	 */
	public ExtenXLSCellRenderer() {
		super();
		try {
			luminetIcon.setImageLocation(RelativeURL.getURL("images/icons/monitor_obj.gif"));
		} catch (final MalformedURLException e1) {
		}
		try {
			mapperIcon.setImageLocation(RelativeURL.getURL("images/Open16.gif"));
		} catch (final MalformedURLException e) {
		}
		try {
			mappedIcon.setImageLocation(RelativeURL.getURL("images/Open16.gif"));
		} catch (final MalformedURLException e) {
		}
	}

	/**
	 * Constructor
	 *
	 * @param model -- the table model
	 */
	public ExtenXLSCellRenderer(WorkSheetTableModel model) {
		// Runs this() first for the icon setup.
		this();
		mysheet = model.getSheet();
		this.setOpaque(true);
	}

	/**
	 * Get the formatted value of the cell and display. Also, look for embedded
	 * URL's and display in the htmview ("MouseOver displays") if receives
	 * focus; highlight Mapped CellRange if any exists.
	 */
	public Component getTableCellRendererComponent(JTable table, Object value,
			boolean isSelected, boolean hasFocus, int row, int column) {
		// This is the label that gets returned. It is this shared renderer unless the cell is
		// rotated, in which case it is a new VerticalLabel.
		JLabel label = this;
		mytable = table;

		// get cell by row, col
		mymod = (WorkSheetTableModel) table.getModel();
		mysheet = mymod.getSheet();
		try {
			try {
				ch = mysheet.getCell(row, column, true);
			} catch (Exception e) {
				// table cell doesn't exist in spreadsheet: render it as blank
				showBlankCell(table, value, hasFocus, isSelected, row, column);
				updateRowHeight(table, row);
				return this;
			}

			// rotated cells are drawn with a vertical label
			if(ch.getCellRotation()>0) {
				label = new VerticalLabel();
			}
			float Y = 200;
			final float scale = (1000.0F / ch.getFontWeight());
			if (scale < 2) {
				Y = 2;
			}

			// notify the model of the focused cell
			if (mymod != null) {
				// Only the focused cell fires, so repainting other cells sends no focus events.
				if (hasFocus) {
					mymod.fireCellFocusChanged(ch);
				}
			}

			Color backgroundColor = null;

			Color fc = null;

			// Retrieve the preferred font
			Font f = ch.getAwtFont();
			// Font size is scaled by the table zoom, e.g. a 10pt font at zoom 1.5 renders at 15pt.
			if (f != null && ((ExtenXLSTable)mytable).getZoom()!=1) {
				f = f.deriveFont(f.getSize2D()*((ExtenXLSTable)mytable).getZoom());
			}
			if (f != null) {
				label.setFont(f);
			} else {
				label.setFont(table.getFont());
			}

			// NOTE: Selected values are temporarily replaced by formulas when in edit mode to allow for easier user editing
			if (ch.getCellType() == CellHandle.TYPE_FORMULA) {
				if (isSelected && hasFocus) {
					try {
						// If the formula text can't be read, show the displayed value instead.
						value = ch.getFormulaHandle().getFormulaString();
					} catch (final Exception e) {
						value = ch.getFormattedStringVal();
					}
				}
				else{
					try{
						value = ch.getFormattedStringVal();
					}catch(final Exception e){
						// A read failure shows fixed marker text instead of aborting the render.
						value = "RENDERER ERROR";
					}
				}
			}
			else {
				// Get Formatted String for rendering; if errs, try unformatted
				try {
					value = ch.getFormattedStringVal();
				} catch (final Exception e) {
					value = ch.getStringVal();
				}
			}

			// Retrieve the preferred font color
			fc = ch.getFontColor();

			// Retrieve the preferred background color
			if (ch.getFillPattern() > 0) {
				// Fill color applies only when a fill pattern is set; otherwise the table
				// background is used.
				backgroundColor = ch.getCellBackgroundColor();
			}

			// Selection colors override the cell's own font and fill colors.
			if (isSelected) {
				label.setForeground(table.getSelectionForeground());
				label.setBackground(table.getSelectionBackground());
			} else {
				label.setForeground(fc != null ? fc : table.getForeground());
				label.setBackground(backgroundColor != null ? backgroundColor
						: table.getBackground());
			}

			label.setToolTipText(ch.toString());
			label.setText(String.valueOf(value));

			if (hasFocus) {
				// 1. check if its a web address, if so get page
				if (ch.getURL() != null) {
					String url = ch.getURL();
					// 2. check if url has changed to avoid continually loading new page
					if (!thisurl.equals(url)) {
						if (DEBUG) {
							Logger.logInfo("ExtenXLSCellRenderer URL For "
									+ ch.toString() + " is: " + url);
						}
						try {
							// Stored before loading, so a URL that fails is not retried while
							// focus stays on this cell.
							thisurl = url;
							// 3. check url formation
							if (url.indexOf("://") < 0) {
								url = "http://" + url;
							}
							// If no viewer has been set, the failure ends in the catch below and
							// only a warning is logged.
							htmview.getViewpanel().setPage(url);
							htmview.setTitle(url);
							htmview.validate();
							htmview.setVisible(true);
						} catch (final Exception e1) {
							Logger.logWarn("Could not display URL: " + url);
						}

					}
				}
				if (table.isCellEditable(row, column)) {
					label.setBorder( UIManager.getBorder("Table.focusCellHighlightBorder") );
				}
			}

			// set the cell border
			try {
				// Exceptions from the border lookup are ignored, leaving the previous border.
				label.setBorder(ExtenXLSCellRenderer.getBorder(ch));

			} catch (final Exception e) {
			}

			// Mapped-range styling is applied after this, so it overrides the border and
			// background set above.
			label.setOpaque(true);

			// 5. check for mapped cell ranges if any, if so, color
			checkRange(ch, this);

			// cells of a merged range other than its first cell
			if (ch.getMergedCellRange() != null) {
				final CellRange cr = ch.getMergedCellRange();
				if (!cr.getCells()[0].toString().equals(ch.toString())) {
					cr.getColInts();
					cr.getRowInts();
				}
			}
		} catch (final Throwable e) {
			// Any Throwable renders the cell blank, so one bad cell doesn't break painting of the
			// table.
			showBlankCell(table, value, hasFocus, isSelected, row, column);
		}
		// Runs for normal and blank cells alike, keeping table row heights in step with the sheet.
		updateRowHeight(table, row);
		return label;
	}

	/**
	 * setRowHeight makes the JTable re-layout and repaint, which calls back into this renderer.
	 * The cache limits calls to heights that actually changed.
	 */
	private void updateRowHeight (JTable table, int row) {
		RowHandle rh = null;
		int rowHeightInPX = 0;

		try {
			rh = mysheet.getRow(row);
			rowHeightInPX = ((ExtenXLSTable)mytable).getRowHeightInTableUnits(rh.getHeight());
			if (this.rowheights.get(Integer.valueOf(row)) != null) {
				if (((Integer) this.rowheights.get(Integer.valueOf(row))).intValue() != rowHeightInPX) {
					table.setRowHeight(row, rowHeightInPX);
					rowheights.put(Integer.valueOf(row), Integer.valueOf(rowHeightInPX));
				}
			} else {
				table.setRowHeight(row, rowHeightInPX);
				rowheights.put(Integer.valueOf(row), Integer.valueOf(rowHeightInPX));
			}
		} catch (Exception e) {
			// A missing sheet row or a failed conversion falls back to the table's height for -1,
			// which is set and cached only when it is not the cached height already.
			rowHeightInPX = ((ExtenXLSTable)mytable).getRowHeight(-1);
			if (!Integer.valueOf(rowHeightInPX).equals(rowheights.get(Integer.valueOf(row)))) {
				table.setRowHeight(row, rowHeightInPX);
				rowheights.put(Integer.valueOf(row), Integer.valueOf(rowHeightInPX));
			}
		}
	}

	/**
	 * Resets the shared label for a cell missing from the sheet; a null value is reported as "".
	 */
	private void showBlankCell (JTable table, Object value, boolean hasFocus, boolean isSelected, int row, int column) {
		this.setBorder(new MatteBorder(new Insets(0, 0, 0, 0), Color.lightGray));
		this.setToolTipText("blank cell");
		this.setOpaque(true);
		this.setText("");
		if (value == null) {
			value = "";
		}
		if (mymod != null) {
			if (hasFocus) {
				mymod.fireEmptyCellFocusChanged(value, row, column);
			}
		}
		if (isSelected) {
			this.setForeground(table.getSelectionForeground());
			this.setBackground(table.getSelectionBackground());
		} else {
			this.setForeground(table.getForeground());
			this.setBackground(table.getBackground());
		}
	}

	/**
	 * @param row
	 * @param height
	 */
	public void setRowheight(int row, int height) {
		// Only the cache changes, not the JTable; the next render compares the sheet height
		// against this value.
		if (this.rowheights.get(Integer.valueOf(row)) != null) {
			this.rowheights.remove(Integer.valueOf(row));
		}
		this.rowheights.put(Integer.valueOf(row), Integer.valueOf(height));
	}

	/**
	 * @param row the row index
	 * @return the stored row height, or -1 if none is stored
	 */
	public int getRowheight(int row) {
		if (this.rowheights.get(Integer.valueOf(row)) != null) {
			return ((Integer) this.rowheights.get(Integer.valueOf(row)))
					.intValue();
		} else {
			return -1;
		}
	}

	/**
	 * Each non-null color becomes a 1-pixel black side; the colors themselves are not used. Order
	 * is top, left, bottom, right, e.g. {c, null, c, null} draws top and bottom lines. Returns
	 * null if there are no colors or all are null.
	 */
	public static Border getBorder(final CellHandle ch) {
		final Color[] bcs = ch.getBorderColors();
		if(bcs == null) {
			return null;
		}

		final int[] bordIs = new int[4]; // top, left, bottom, right
		boolean allNull = true;
		for(int i = 0; i < bcs.length; i++) {
			if(bcs[i] == null) {
				bordIs[i] = 0;
			}else {
				allNull = false;
				bordIs[i] = 1;
			}
		}

		if(allNull) {
			return null;
		}

		return new MatteBorder(new Insets(bordIs[0], bordIs[1], bordIs[2], bordIs[3]), FormatConstants.Black);
	}

	// ** replace the mapped ranges
	public void setRanges(CellRange[] cranges) {
		// Cleared first, so only the given ranges remain; for equal toString() text the last one
		// wins.
		ranges.clear();
		for (int x = 0;x < cranges.length;x++) {
			ranges.put(cranges[x].toString(), cranges[x]);
		}
	}

	// Border color is light blue for a mapped cell range; red for the selected range
	public boolean checkRange(CellHandle ch, ExtenXLSCellRenderer renderer) {
		// Each containing range restyles the cell in turn, so with overlaps the last one
		// enumerated wins, and Hashtable order is unspecified. Always returns true.
		final Enumeration en = ranges.elements();
		renderer.setMappedIcon(null);
		while (en.hasMoreElements()) {
			CellRange cr = (CellRange) en.nextElement();
			if (cr.contains(ch)) {
				int[] edges = cr.getEdgePositions(ch, 2);
				Color borderColor = FormatHandle.Light_Blue;
				Color backgroundColor = FormatHandle.BlueGray;
				setMappedIcon(null);
				if (selectedRange != null) {
					// Compared by toString(), so an equal range built separately still counts as
					// selected.
					if (cr.toString().equals(selectedRange.toString())) {
						borderColor = FormatHandle.Red;
						backgroundColor = FormatHandle.Yellow;
					}
				}
				renderer.setBorder(new MatteBorder(new Insets(edges[0], edges[1], edges[2], edges[3]), borderColor));
				renderer.setBackground(backgroundColor);
				renderer.setMappedIcon(mappedIcon);
				renderer.setToolTipText("<html><body><b>&nbsp;Mapped CellRange: " + cr.toString() + "</b></body></html>");
			}
		}
		return true;
	}

	/**
	 * Returns false only when nothing is selected; otherwise it also scrolls the cell into view.
	 */
	boolean checkCurrentRange(CellHandle ch, ExtenXLSCellRenderer renderer){
		if(DEBUG) {
			Logger.logInfo("ExtenXLSCellRenderer - Checking current Cell Range: " + selectedRange);
		}
		if(selectedRange == null) {
			return false;
		}
		if (selectedRange.contains(ch)){
			Rectangle rect = mytable.getCellRect(ch.getRowNum(), ch.getColNum(), true);
			mytable.scrollRectToVisible(rect);
			if(DEBUG) {
				Logger.logInfo("ExtenXLSCellRenderer - Cell "+ ch.toString() + " is in Range: " + selectedRange);
			}
			int[] edges = selectedRange.getEdgePositions(ch, 2);
			renderer.setBorder(new MatteBorder(new Insets(edges[0], edges[1], edges[2], edges[3]), FormatHandle.Gold));
			renderer.setToolTipText("Cell Range: " + selectedRange.toString());
		}
		return true;
	}
	// scroll to make sure the selected range is visible

	public boolean ensureSelectedRangeIsVisible() throws Exception{
		if(selectedRange == null) {
			// Repaints even without a selection, so cells styled for an earlier range are redrawn.
			mytable.repaint();
			return false;
		}
		// Scrolls to the range's first cell only; the rest of a large range may stay off screen.
		final CellHandle ch = selectedRange.getCells()[0];

		final Rectangle rect = mytable.getCellRect(ch.getRowNum(), ch.getColNum(), true);
		mytable.scrollRectToVisible(rect);
		mytable.repaint();
		return true;

	}

	/**
	 * @return the selected range
	 */
	public CellRange getSelectedRange() {
		return this.selectedRange;
	}

	/**
	 * @param cellRange the selected range to set
	 */
	public void setSelectedRange(CellRange cellRange) {
		if(DEBUG) {
			Logger.logInfo("ExtenXLSCellRenderer - set current Cell Range: " + cellRange);
		}
		this.selectedRange = cellRange;
	}

	/**
	 * @return the sheet
	 */
	public WorkSheetHandle getSheet() {
		return mysheet;
	}

	/**
	 * @param sheet the sheet to set
	 */
	public void setSheet(WorkSheetHandle sheet) {
		this.mysheet = sheet;
	}

	/**
	 * @return the htmview
	 */
	public BrowserInternalFrame getHtmlViewer() {
		return htmview;
	}

	/**
	 * @param htmview the htmview to set
	 */
	public void setHtmlViewer(BrowserInternalFrame htmview) {
		this.htmview = htmview;
		// htmview must be non-null; links clicked in the viewer load in that same viewer.
		this.htmview.getViewpanel().addHyperlinkListener(new MyHyperlinkListener());
	}

	/**
	 * @return the myTableFrame
	 */
	public JInternalFrame getMyTableFrame() {
		return myTableFrame;
	}

	/**
	 * @param myTableFrame the myTableFrame to set
	 */
	public void setMyTableFrame(JInternalFrame myTableFrame) {
		this.myTableFrame = myTableFrame;
	}

	/**
	 * update the mytable parameter
	 * @param table the table to set
	 */
	public void setMyTable(final JTable table) {
		mytable = table;
	}


	// Cell Range Mapping Icon
	public final static ImageIcon luminetIcon;
	public final static ImageIcon mapperIcon;

	public ImageIcon getMappedIcon() {
		return mappedIcon;
	}

	public void setMappedIcon(ImageIcon mappedIcon) {
		this.mappedIcon = mappedIcon;
	}

	class MyHyperlinkListener implements HyperlinkListener {

		/**
		 * hyperlinkUpdate
		 *
		 * @param e HyperlinkEvent
		 */
		public void hyperlinkUpdate(HyperlinkEvent e) {
			// Only activation (click) is handled; ENTERED and EXITED events are ignored.
			if (e.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
				try {
					htmview.getViewpanel().setPage(e.getURL());
					htmview.setTitle(e.getURL().toString());
					htmview.repaint();
				} catch (Exception ex) {
					Logger.logWarn("Could not display URL: " + e.getURL());
				}
			}
		}
	}

	static {
		// These finals are set at class load, before any constructor sets their image locations.
		luminetIcon = new ImageIcon();
		mapperIcon = new ImageIcon();
	}
}
