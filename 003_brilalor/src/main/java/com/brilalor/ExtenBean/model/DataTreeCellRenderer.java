/*
 * Renders RdfDataObject tree nodes as CustomCheckBoxRenderer cells, taking the icon, text color,
 * font and tooltip from each node. getTreeCellRendererComponent reconfigures this one shared
 * component for every cell and stores the selection flag, which paint later reads to pick the fill
 * color. Values that are not RdfDataObject get a new empty JPanel instead.
 */
package com.brilalor.ExtenBean.model;

import com.brilalor.swingtools.CustomCheckBoxRenderer;
import com.brilalor.toolkit.Logger;
import com.brilalor.toolkit.ResourceLoader;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Graphics;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JPanel;
import javax.swing.JTree;

/**
 * Custom tree cell renderer for tree nodes.  Icons, text color, font and
 * tooltip are taken from the node; selected or focused cells get an orange
 * background and the node's selected icon.
 */
public class DataTreeCellRenderer extends CustomCheckBoxRenderer {
private static final long serialVersionUID = -5372174922304455455L;
	private ResourceLoader resourceLoader = null;
    protected static Font font;
    protected static ImageIcon arrowClosed;
    protected static ImageIcon arrowOpened;
    protected static final Color selectedColor = Color.yellow;
    protected boolean selected;

    // set up default font if no font is set
    static {
        try {
            font = new Font("SansSerif", Font.PLAIN, 10);
        } catch (Exception e) {}

        try {
          arrowClosed=new ImageIcon("images/arrowclosed.gif");
          arrowOpened=new ImageIcon("images/arrowopened.gif");
         } catch (Exception e)
		{
			Logger.logInfo("Couldn't load images: "+e);
			}
    }
    
    public DataTreeCellRenderer() {
        // Reads whatever is stored under the "loader" system property key; it is null when there
        // is no such entry.
        resourceLoader = (ResourceLoader)System.getProperties().get("loader");
    }

    public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected, boolean expanded, boolean leaf, int row, boolean hasFocus) {
        setText(tree.convertValueToText(value, selected, expanded, leaf, row, hasFocus));

        if (!(value instanceof RdfDataObject)) return new JPanel();

        RdfDataObject node = (RdfDataObject) value;
        setForeground(Color.black);
        setBackground(Color.white);
        this.selected = selected;

        // A collapsed, unfocused cell gets the closed or leaf icon; an expanded or focused one
        // gets the open icon, which the next step may still replace.
        if (!expanded && !hasFocus) {
            if (!leaf) setIcon(node.getClosedIcon());
			else setIcon(node.getLeafIcon());
        } else {
            setIcon(node.getOpenIcon());
        }
        // Selection or focus overrides the icon chosen above with the node's selected icon.
        if (hasFocus || this.selected) {
            setBackground(Color.orange);
            setIcon(node.getSelectedIcon());

        } else {
            setForeground(node.getTextColor());
            setBackground(Color.white);
        }
        // use the default font when the node has none
        if (node.getNodeFont() == null) {
            // The static default font covers nodes that have no font of their own.
            setFont(this.font);
        } else {
            setFont(node.getNodeFont());
        }

        // The tooltip is set on the whole tree, so it holds the text of whichever node was
        // rendered last.
        tree.setToolTipText(node.getToolTipText());
        return this;
    }

    public void paint(Graphics g) {
        Icon icon = getIcon();
        Color bColor = DataTreeCellRenderer.selectedColor;

            // A selected cell is filled with the static yellow, not the orange background set
            // while rendering.
            if (selected) {
                bColor = DataTreeCellRenderer.selectedColor;
            } else if (this.getParent() != null) {
                bColor = getParent().getBackground(); // tree cell renderers may not have a parent set
            } else {
                bColor = getBackground();
            }

            g.setColor(bColor);

            if ((icon != null) && (getText() != null)) {
                // With both an icon and text, the fill starts after the icon and gap; for example,
                // a 16-pixel icon and a gap of 4 leave the first 20 pixels unfilled.
                int offset = (icon.getIconWidth() + getIconTextGap());
                g.fillRect(offset, 0, getWidth() - 1 - offset, getHeight() - 1);
            } else {
                g.fillRect(0, 0, getWidth() - 1, getHeight() - 1);
            }

        // Runs after the fill so the icon and text are drawn on top of it.
        super.paint(g);
    }


}
