package com.brilalor.ExtenXLS.eventui;

import com.brilalor.ExtenXLS.WorkSheetHandle;
import com.brilalor.ExtenXLS.eventui.editor.ExtenXLSMapperFrame;
import com.brilalor.ExtenXLS.eventui.editor.MapperPanel;
import com.brilalor.ExtenXLS.eventui.editor.MapperTree;
import com.brilalor.ExtenXLS.eventui.editor.RangeDropTable;

import javax.swing.JInternalFrame;
import javax.swing.SwingUtilities;

/**
 * The workbook side of the eventui mapper: the ui panel, with RangeDropTable sheets.
 */
public abstract class ExtenXLSPanel extends com.brilalor.ExtenXLS.ui.ExtenXLSPanel implements MapperTree {

	private static final long serialVersionUID = 1L;

	protected com.brilalor.ExtenXLS.ui.ExtenXLSTable createSheetTable(WorkSheetHandle sheet) {
		// The table gets an owner only when this panel is a MapperPanel; otherwise it has none.
		RangeDropTable table = new RangeDropTable(new WorkBookModel(sheet));
		if (this instanceof MapperPanel)
			table.setOwner((MapperPanel) this);
		return table;
	}

	protected void loadTemplate(String path) throws Exception {
		JInternalFrame frame = (JInternalFrame) SwingUtilities.getAncestorOfClass(JInternalFrame.class, this);
		// Outside an ExtenXLSMapperFrame, or when this is not a MapperPanel, the ui panel's own
		// loading runs.
		if (this instanceof MapperPanel && frame instanceof ExtenXLSMapperFrame)
			((MapperPanel) this).openTemplate(path, (ExtenXLSMapperFrame) frame);
		else
			super.loadTemplate(path);
	}
}
