// Stand-in for the Symantec iTools matte border (no registry serves it): a javax matte border, one pixel wide.
package com.symantec.itools.javax.swing.borders;

import java.awt.Color;

public class MatteBorder extends javax.swing.border.MatteBorder {

	private static final long serialVersionUID = 1L;

	public MatteBorder() {
		super(1, 1, 1, 1, Color.gray);
	}
}
