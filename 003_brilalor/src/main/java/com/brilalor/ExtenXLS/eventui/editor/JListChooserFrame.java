/*
 * An internal frame whose content pane is filled by a single list chooser, with setters that hand
 * the available and selected list models straight to it. The first addNotify grows the frame so
 * that the size set in the constructor becomes the content area, with insets, any menu bar and
 * other direct children added on top. Each show moves the frame to (50, 50). The main method hosts
 * it in a desktop pane to try it out.
 */
package com.brilalor.ExtenXLS.eventui.editor;

import com.symantec.itools.javax.swing.JListChooser;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Insets;

import javax.swing.ComboBoxModel;
import javax.swing.JInternalFrame;
import javax.swing.JMenuBar;
import javax.swing.JRootPane;

public class JListChooserFrame extends JInternalFrame {

    private static final long serialVersionUID = -1906608486680786471L;
    /**
     * Set by the first addNotify so the size adjustment runs only once, even if the frame is
     * removed and added again.
     */
    boolean initialized = false;
    JListChooser chooser = new JListChooser();

    public JListChooserFrame() {
        // A 1x1 grid with no gaps makes the chooser fill the whole content pane.
        getContentPane().setLayout(new GridLayout(1, 1, 0, 0));
        setSize(328, 163);
        getContentPane().add(chooser);
        chooser.setFont(new Font("SansSerif", Font.PLAIN, 10));
    }

    public JListChooserFrame(String title) {
        this();
        setTitle(title);
    }

    @Override
    public void setVisible(boolean b) {
        // Only showing moves the frame; hiding leaves its location alone.
        if (b) {
            setLocation(50, 50);
        }
        super.setVisible(b);
    }


    public static void main(String[] args) {
        // test it out, inside a desktop pane: an internal frame shows only there
        javax.swing.JFrame host = new javax.swing.JFrame("List Chooser");
        host.setContentPane(new javax.swing.JDesktopPane());
        host.setSize(480, 320);
        JInternalFrame f = new JListChooserFrame();
        host.getContentPane().add(f);
        f.setVisible(true);
        host.setVisible(true);
    }

    @Override
    public void addNotify() {
        // The size is read before super.addNotify, so the 328x163 from the constructor is what
        // gets enlarged.
        Dimension d = getSize();
        super.addNotify();

        if (initialized)
            return;

        initialized = true;

        // adjust the size of the window to take into account
        // menubar and resize handles.

        Insets insets = getInsets();

        JMenuBar mb = getRootPane().getJMenuBar();

        int menuBarHeight = 0;
        if (mb != null)
            menuBarHeight = mb.getPreferredSize().height;

        int otherHeights = 0;
        Component[] components = getComponents();
        for (int i = 0; i < components.length; i++) {
            // The root pane is skipped; the preferred height of any other direct child is added.
            if (!(components[i] instanceof JRootPane))
                otherHeights += components[i].getPreferredSize().height;
        }

        // With insets of 4 on each side, no menu bar and no other children, 328x163 becomes
        // 336x171.
        setSize(insets.left + insets.right + d.width,
                insets.top + insets.bottom + d.height +
                        menuBarHeight + otherHeights);
    }

    public void setAvailableModel(ComboBoxModel a) {
        chooser.setAvailableListModel(a);
    }

    public void setSelectedModel(ComboBoxModel a) {
        chooser.setSelectedListModel(a);
    }

}
