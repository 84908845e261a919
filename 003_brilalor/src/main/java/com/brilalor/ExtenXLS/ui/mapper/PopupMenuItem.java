package com.brilalor.ExtenXLS.ui.mapper;

import javax.swing.Icon;
import javax.swing.JMenuItem;

/**
 * An item of the tree's popup menu; actionCommand names what it does.
 */
public class PopupMenuItem extends JMenuItem {

	private static final long serialVersionUID = 1L;
	/**
	 * Empty until set; separate from JMenuItem's own action command.
	 */
	public String actionCommand = "";

	public PopupMenuItem(String text, Icon icon) {
		super(text, icon);
	}
}
