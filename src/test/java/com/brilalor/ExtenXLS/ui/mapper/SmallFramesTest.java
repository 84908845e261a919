/*
 * Calls the debug message frames and the list chooser mains of both packages on the event thread,
 * then finds their frames among the showing frames by title.
 */
package com.brilalor.ExtenXLS.ui.mapper;

import static com.brilalor.ExtenXLS.ui.MapperWindows.*;
import static org.junit.Assert.*;

import com.brilalor.ExtenXLS.eventui.editor.JListChooserFrame;

import java.awt.Frame;
import java.awt.GraphicsEnvironment;

import javax.swing.JDesktopPane;
import javax.swing.JFrame;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import org.junit.Assume;
import org.junit.Before;
import org.junit.Test;

/** The debug message frame and the list chooser mains (both copies). */
public class SmallFramesTest {

	@Before
	public void display() {
		// Every test here needs a display; without one, each is skipped.
		Assume.assumeFalse(GraphicsEnvironment.isHeadless());
	}

	/**
	 * Returns null when no such frame shows, which makes await keep polling.
	 */
	static JFrame shown(String title) {
		for (Frame f : Frame.getFrames())
			if (f.isShowing() && title.equals(f.getTitle()))
				return (JFrame) f;
		return null;
	}

	@Test
	public void debugMessageShowsAndUpdates() throws Exception {
		SwingUtilities.invokeAndWait(() -> DebugFrame.showDebugMessage("first"));
		SwingUtilities.invokeAndWait(() -> com.brilalor.ExtenXLS.eventui.editor.DebugFrame.showDebugMessage("second"));
		// Two classes show messages under the same title; the frame found first must show the
		// later message.
		JFrame f = (JFrame) await(() -> shown("DEBUGGER"));
		assertEquals("second", ((JLabel) f.getContentPane().getComponent(0)).getText());
	}

	@Test
	public void listChooserMainsShowTheirFrameInADesktop() throws Exception {
		SwingUtilities.invokeAndWait(() -> ListChooserFrame.main(new String[0]));
		SwingUtilities.invokeAndWait(() -> JListChooserFrame.main(new String[0]));
		// Returns Boolean false until both List Chooser frames show, each with exactly one showing
		// internal frame; await treats false like null and keeps polling.
		await(() -> {
			int n = 0;
			for (Frame f : Frame.getFrames())
				if (f.isShowing() && "List Chooser".equals(f.getTitle())) {
					JInternalFrame[] in = ((JDesktopPane) ((JFrame) f).getContentPane()).getAllFrames();
					n += in.length == 1 && in[0].isShowing() ? 1 : 0;
				}
			return n == 2;
		});
	}
}
