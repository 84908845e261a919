package com.brilalor.ExtenXLS.ui;

import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.JLabel;

/**
 * A label that draws its text turned a quarter to the left, for rotated cells.
 */
public class VerticalLabel extends JLabel {

	private static final long serialVersionUID = 1L;

	protected void paintComponent(Graphics g) {
		if (isOpaque()) {
			g.setColor(getBackground());
			g.fillRect(0, 0, getWidth(), getHeight());
		}
		// A copy, so the translate and rotate do not stay on the caller's Graphics.
		Graphics2D g2 = (Graphics2D) g.create();
		g2.setFont(getFont());
		g2.setColor(getForeground());
		// After the quarter turn the text runs upward from 2 px above the bottom, its baseline one
		// ascent in from the left.
		g2.translate(g2.getFontMetrics().getAscent(), getHeight() - 2);
		g2.rotate(-Math.PI / 2);
		g2.drawString(getText(), 0, 0);
		g2.dispose();
	}
}
