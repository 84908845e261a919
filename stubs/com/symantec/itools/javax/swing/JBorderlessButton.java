// Stand-in for the Symantec iTools borderless button (no registry serves it): a JButton without a painted border.
package com.symantec.itools.javax.swing;

import javax.swing.Icon;
import javax.swing.JButton;

public class JBorderlessButton extends JButton {

	private static final long serialVersionUID = 1L;

	public JBorderlessButton() {
		this(null, null);
	}

	public JBorderlessButton(String text) {
		this(text, null);
	}

	public JBorderlessButton(String text, Icon icon) {
		super(text, icon);
		setBorderPainted(false);
	}
}
