// Stand-in for the Symantec iTools icon (no registry serves it): a javax.swing.ImageIcon whose image can be set later.
package com.symantec.itools.javax.swing.icons;

import java.awt.Image;
import java.awt.Toolkit;
import java.net.URL;

public class ImageIcon extends javax.swing.ImageIcon {

	private static final long serialVersionUID = 1L;

	public ImageIcon() {
	}

	public ImageIcon(Image image) {
		super(image);
	}

	public ImageIcon(URL location) {
		super(location);
	}

	public void setImageLocation(URL location) {
		setImage(Toolkit.getDefaultToolkit().createImage(location));
		loadImage(getImage());
	}
}
