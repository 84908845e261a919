/*
 * Shows a read-only JEditorPane in a scrolling internal frame of 500 by 400 pixels; callers load
 * pages into the pane they get from getViewpanel.
 */
package com.brilalor.swingtools;

import javax.swing.JEditorPane;
import javax.swing.JInternalFrame;
import javax.swing.JScrollPane;

/**
 * An internal frame showing web pages in a read-only editor pane.
 */
public class BrowserInternalFrame extends JInternalFrame {

	private static final long serialVersionUID = 1L;
	private final JEditorPane viewpanel = new JEditorPane();

	public BrowserInternalFrame() {
		// Empty title; the frame is resizable, closable, maximizable and iconifiable.
		super("", true, true, true, true);
		viewpanel.setEditable(false);
		getContentPane().add(new JScrollPane(viewpanel));
		setSize(500, 400);
	}

	public JEditorPane getViewpanel() {
		return viewpanel;
	}
}
