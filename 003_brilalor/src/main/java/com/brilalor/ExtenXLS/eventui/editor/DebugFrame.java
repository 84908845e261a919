package com.brilalor.ExtenXLS.eventui.editor;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;

/**
 * The DebugFrame class is a window that can be used during development
 * to display information to the screen
 * Uses System.getProperties() to set/get its property value
 * -use showDebugMessage(String msg) to display
 * -msg replaces the label text if the frame already exists or a new one is created
 */
public class DebugFrame {
	static final String FRAME_PROPERTY = "StandAloneDebugFrame";

	static JFrame debugFrame = null;

	/**
	 * Displays DebugFrame window with specified message
	 * @param msg
	 */
	public static void showDebugMessage(String msg) {
		// The frame is kept in the system properties, so one window is shared by any code in this
		// JVM that uses this key.
		Object fobj = System.getProperties().get(FRAME_PROPERTY);
		if (fobj != null && fobj instanceof JFrame) {
			debugFrame = (JFrame) fobj;
			// Expects the label as the first child; an empty content pane throws here.
			if (debugFrame.getContentPane().getComponent(0) instanceof JLabel) {
				((JLabel) debugFrame.getContentPane().getComponent(0)).setText(msg);
			}
		} else {
			debugFrame = new JFrame("DEBUGGER");
			JLabel l = new JLabel(msg);
			l.setName("DEBUGSTRING");
			debugFrame.getContentPane().add(l);
			debugFrame.setSize(500, 50);
			System.getProperties().put(FRAME_PROPERTY, debugFrame);
		}
		// A new listener is added on every message, so each call adds one more toFront on
		// deactivation.
		debugFrame.addWindowListener(new WindowListener() {
			public void windowOpened(WindowEvent we) {
			}

			public void windowClosing(WindowEvent we) {
			}

			public void windowClosed(WindowEvent we) {
			}

			public void windowIconified(WindowEvent we) {
			}

			public void windowDeiconified(WindowEvent we) {
			}

			public void windowActivated(WindowEvent we) {
			}
			
			public void windowDeactivated(WindowEvent we) {
				// stay in front unless a modal dialog took the focus
				if (!((we.getOppositeWindow() instanceof JDialog)
					&& ((JDialog)we.getOppositeWindow()).isModal()))
					debugFrame.toFront();
			}
			});
		debugFrame.setVisible(true);
		debugFrame.repaint();
	}

	public static void setLabelText(Container cont, String labelName, String text) {
		Component c = findComponent(cont, labelName);
		if (c != null && c instanceof JLabel) {
			((JLabel) c).setText(text);
		}
	}

	public static Component findComponent(Container cont, String name) {
		for (int i = 0; i < cont.getComponentCount(); i++) {
			// Searches direct children only; name must not be null.
			if (name.equals(cont.getComponent(i).getName()))
				return cont.getComponent(i);
		}
		return null;
	}

}
