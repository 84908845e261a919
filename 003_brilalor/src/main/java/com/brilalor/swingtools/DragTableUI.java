package com.brilalor.swingtools;

import java.awt.event.MouseEvent;

import javax.swing.event.MouseInputListener;
import javax.swing.plaf.basic.BasicTableUI;

/**
 * Table UI that keeps the selection when a press lands on an already selected cell, so the
 * selected cells can be dragged away.
 */
public class DragTableUI extends BasicTableUI {

	protected MouseInputListener createMouseInputListener() {
		final MouseInputListener basic = super.createMouseInputListener();
		// Wraps the basic listener and passes every event on, except the press, drag and release
		// that start on a selected cell.
		return new MouseInputListener() {
			boolean keep;

			public void mousePressed(MouseEvent e) {
				int row = table.rowAtPoint(e.getPoint()), col = table.columnAtPoint(e.getPoint());
				// rowAtPoint and columnAtPoint give -1 outside any cell. keep holds from this
				// press through its drags and release. Clicks still reach the basic listener.
				keep = row > -1 && col > -1 && table.isCellSelected(row, col);
				if (!keep)
					basic.mousePressed(e);
			}

			public void mouseReleased(MouseEvent e) {
				if (!keep)
					basic.mouseReleased(e);
			}

			public void mouseDragged(MouseEvent e) {
				if (!keep)
					basic.mouseDragged(e);
			}

			public void mouseClicked(MouseEvent e) {
				basic.mouseClicked(e);
			}

			public void mouseEntered(MouseEvent e) {
				basic.mouseEntered(e);
			}

			public void mouseExited(MouseEvent e) {
				basic.mouseExited(e);
			}

			public void mouseMoved(MouseEvent e) {
				basic.mouseMoved(e);
			}
		};
	}
}
