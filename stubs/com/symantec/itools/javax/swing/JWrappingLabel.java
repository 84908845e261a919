// Stand-in for the Symantec iTools wrapping label (no registry serves it): a panel holding a read-only wrapping text area.
package com.symantec.itools.javax.swing;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.beans.PropertyVetoException;

import javax.swing.JPanel;
import javax.swing.JTextArea;

public class JWrappingLabel extends JPanel {

	private static final long serialVersionUID = 1L;
	private final JTextArea area = new JTextArea();

	public JWrappingLabel() {
		super(new BorderLayout());
		area.setEditable(false);
		area.setOpaque(false);
		area.setLineWrap(true);
		area.setWrapStyleWord(true);
		setOpaque(false);
		add(area);
	}

	public JWrappingLabel(String text) {
		this();
		area.setText(text);
	}

	public void setText(String text) throws PropertyVetoException {
		area.setText(text);
	}

	public String getText() {
		return area.getText();
	}

	/** 0 left, 1 centre, 2 right, 4 right as well (text areas align left or right only). */
	public void setTextAlignment(int alignment) {
		area.setComponentOrientation(alignment >= 2 ? java.awt.ComponentOrientation.RIGHT_TO_LEFT
				: java.awt.ComponentOrientation.LEFT_TO_RIGHT);
	}

	@Override
	public void setFont(Font font) {
		super.setFont(font);
		if (area != null)
			area.setFont(font);
	}

	@Override
	public void setForeground(Color fg) {
		super.setForeground(fg);
		if (area != null)
			area.setForeground(fg);
	}
}
