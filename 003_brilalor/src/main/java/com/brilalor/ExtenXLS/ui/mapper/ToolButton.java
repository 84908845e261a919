/*
 * A borderless button with a name and an optional icon; the icon form adds a 10-pixel gap between
 * icon and text and aligns both to the left edge.
 */
package com.brilalor.ExtenXLS.ui.mapper;

import com.brilalor.ExtenBean.model.RdfDataObject;
import com.symantec.itools.javax.swing.JBorderlessButton;
import com.symantec.itools.javax.swing.icons.ImageIcon;

import javax.swing.SwingConstants;

class ToolButton extends JBorderlessButton {
	private static final long serialVersionUID = -392348417721136928L;
	RdfDataObject dataObject;
	String label = "";

	ToolButton( String name ) {
		super( name );
	}

	ToolButton( String name, ImageIcon imageIcon ) {
		super( name, imageIcon );
		this.setIconTextGap( 10 );
		this.setHorizontalAlignment( SwingConstants.LEFT );
	}

}
