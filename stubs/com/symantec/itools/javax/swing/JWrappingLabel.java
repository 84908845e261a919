// Stand-in for the Symantec iTools wrapping label (no registry serves it): a panel holding a read-only wrapping text pane.
package com.symantec.itools.javax.swing;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.beans.PropertyVetoException;

import javax.swing.JPanel;
import javax.swing.JTextPane;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;

public class JWrappingLabel extends JPanel {

	private static final long serialVersionUID = 1L;
	private final JTextPane area = new JTextPane();

	public JWrappingLabel() {
		super(new BorderLayout());
		area.setEditable(false);
		area.setOpaque(false);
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

	/** 0 left, 1 centre, 2 right, 4 right as well. */
	public void setTextAlignment(int alignment) {
		SimpleAttributeSet a = new SimpleAttributeSet();
		StyleConstants.setAlignment(a, alignment >= 2 ? StyleConstants.ALIGN_RIGHT
				: alignment == 1 ? StyleConstants.ALIGN_CENTER : StyleConstants.ALIGN_LEFT);
		area.getStyledDocument().setParagraphAttributes(0, area.getDocument().getLength(), a, false);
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
