// Stand-in for the Symantec iTools titled border (no registry serves it): a javax titled border with an empty title.
package com.symantec.itools.javax.swing.borders;

public class TitledBorder extends javax.swing.border.TitledBorder {

	private static final long serialVersionUID = 1L;

	public TitledBorder() {
		super("");
	}
}
