package com.brilalor.ExtenXLS.ui.mapper;

import com.brilalor.ExtenBean.DataObject;
import com.brilalor.toolkit.Logger;

import java.awt.BorderLayout;

import javax.swing.JScrollPane;
import javax.swing.JWindow;

/**
 * A small window with the property editor of one tree node; Save or Cancel in the editor hides it.
 */
public class DropupMenu extends JWindow {

	private static final long serialVersionUID = 1L;

	public DropupMenu(DataObject node) {
		ExtenBeanComponentPanel editor = new ExtenBeanComponentPanel();
		editor.setHideOnClose(true);
		editor.setParentContainer(this);
		// A node that cannot be loaded is logged, and the window still opens with the editor as it
		// is.
		try {
			editor.loadDataObject(node);
		} catch (Exception e) {
			Logger.logErr("DropupMenu could not show " + node, e);
		}
		getContentPane().add(new JScrollPane(editor), BorderLayout.CENTER);
		setSize(320, 240);
	}
}
