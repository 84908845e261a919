package com.brilalor.swingtools;

import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JTree;
import javax.swing.tree.TreeCellRenderer;

/**
 * Base tree cell renderer: a label showing the node's text; subclasses add icons and colours.
 */
public class CustomCheckBoxRenderer extends JLabel implements TreeCellRenderer {

	private static final long serialVersionUID = 1L;

	/**
	 * The same label is returned for every cell, so a subclass must set each property it changes
	 * on every call. Otherwise the value carries over to the next cell.
	 */
	public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected, boolean expanded,
			boolean leaf, int row, boolean hasFocus) {
		setText(tree.convertValueToText(value, selected, expanded, leaf, row, hasFocus));
		return this;
	}
}
