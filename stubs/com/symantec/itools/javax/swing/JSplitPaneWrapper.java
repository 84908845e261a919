// Stand-in for the Symantec iTools split pane wrapper (no registry serves it): a plain JSplitPane.
package com.symantec.itools.javax.swing;

import javax.swing.JSplitPane;

public class JSplitPaneWrapper extends JSplitPane {

	private static final long serialVersionUID = 1L;
}
