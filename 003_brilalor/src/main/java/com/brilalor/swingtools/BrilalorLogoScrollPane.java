package com.brilalor.swingtools;

import java.awt.Graphics;

import javax.swing.ImageIcon;
import javax.swing.JScrollPane;
import javax.swing.JViewport;

/**
 * A scroll pane that paints a logo, centred, behind its view when the view does not fill it.
 */
public class BrilalorLogoScrollPane extends JScrollPane {

	private static final long serialVersionUID = 1L;
	private ImageIcon backgroundImage;

	public BrilalorLogoScrollPane() {
		// The viewport paints the logo over its own background, and the view is painted
		// afterwards, so wherever the view is opaque it hides the logo.
		setViewport(new JViewport() {
			private static final long serialVersionUID = 1L;

			protected void paintComponent(Graphics g) {
				super.paintComponent(g);
				// A width of 0 or less means the image is not loaded, and then nothing is drawn.
				// Example: a 100-px logo in a 300-px viewport starts at x 100.
				if (backgroundImage != null && backgroundImage.getIconWidth() > 0)
					backgroundImage.paintIcon(this, g, (getWidth() - backgroundImage.getIconWidth()) / 2,
							(getHeight() - backgroundImage.getIconHeight()) / 2);
			}
		});
	}

	public void setBackgroundImage(ImageIcon image) {
		backgroundImage = image;
		repaint();
	}
}
