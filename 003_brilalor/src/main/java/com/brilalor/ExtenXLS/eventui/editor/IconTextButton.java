/*
 * A borderless button that can show text only, or text with an icon placed left-aligned and 10
 * pixels from the text.
 */
package com.brilalor.ExtenXLS.eventui.editor;

import com.brilalor.ExtenBean.model.RdfDataObject;
import com.symantec.itools.javax.swing.JBorderlessButton;
import com.symantec.itools.javax.swing.icons.ImageIcon;

class IconTextButton extends JBorderlessButton {

	private static final long serialVersionUID = 4590374931377790363L;
	RdfDataObject dataObject;
	String caption = "";
	
	IconTextButton(String text) {
		super(text);
	}

	IconTextButton(String text, ImageIcon img) {
		super(text, img);
		// The 10-pixel gap and left alignment keep icon and caption lined up at the button's left
		// edge.
		this.setIconTextGap(10);
		this.setHorizontalAlignment(LEFT);
	}
	
	
}
