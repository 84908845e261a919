// Stand-in for the Symantec iTools etched border (no registry serves it): the javax etched border.
package com.symantec.itools.javax.swing.borders;

public class EtchedBorder extends javax.swing.border.EtchedBorder {

	private static final long serialVersionUID = 1L;
}
