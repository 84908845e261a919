/*
 * An internal Swing frame holding a single JListChooser that fills the content pane through a
 * one-cell grid. Callers pass the available and selected list models through the two setters,
 * which hand them straight to the chooser. On the first addNotify the frame enlarges itself so
 * that the constructor's 328x163 becomes the size of the content area. main hosts the frame in a
 * desktop pane, since an internal frame needs one.
 */
package com.brilalor.ExtenXLS.ui.mapper;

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

public class ListChooserFrame extends JInternalFrame {
	private static final long serialVersionUID = 8630154245448396874L;
	/**
	 * Guards the one-time resize in addNotify, so repeated calls do not grow the frame again.
	 */
	boolean added = false;

   // Variables declaration - do not modify 
   JListChooser chooser = new JListChooser();
   // End of variables declaration 

   public ListChooserFrame() {
      getContentPane().setLayout(new GridLayout(1, 1, 0, 0));
      setSize(328, 163);
      getContentPane().add(chooser);
      chooser.setFont(new Font("SansSerif", Font.PLAIN, 10)); //$NON-NLS-1$

   }

   public ListChooserFrame( String title ) {
      this();
      setTitle( title );
   }

   @Override
   public void setVisible( boolean b ) {
      // Each time the frame is shown it moves back to 50,50, dropping any earlier position.
      if( b ) setLocation( 50,50 );
      super.setVisible( b );
   }

   public static void main( String[] args ) {
      // an internal frame shows only inside a desktop pane
      javax.swing.JFrame host = new javax.swing.JFrame( "List Chooser" );
      host.setContentPane( new javax.swing.JDesktopPane() );
      host.setSize( 480, 320 );
      ListChooserFrame frame = new ListChooserFrame();
      host.getContentPane().add( frame );
      frame.setVisible( true );
      host.setVisible( true );
   }

   @Override
   public void addNotify() {
      // Read before super.addNotify, so the size set in the constructor is the base the extras are
      // added to.
      Dimension size = this.getSize();
      super.addNotify();

      if( added ) return;

      added = true;
      Insets insets = this.getInsets();
      int menus = 0;
      JMenuBar menubar = this.getRootPane().getJMenuBar();

      if( menubar != null ) menus = menubar.getPreferredSize().height;

      int rootheight = 0;
      Component[] temp = this.getComponents();
      // Adds the preferred heights of children other than the root pane, which already holds the
      // content.
      for( int i=0; i<temp.length; i++ ) {
         if( !( temp[i] instanceof JRootPane ) ) {
            rootheight += temp[i].getPreferredSize().height;
         }
      }

      // For example, with insets of 4 on every side and no menu bar or extra children, 328x163
      // becomes 336x171.
      this.setSize( insets.left + insets.right + size.width,
         insets.top + insets.bottom + size.height + menus
            + rootheight );
   }

   public void setAvailableModel( ComboBoxModel model ) {
      chooser.setAvailableListModel( model );
   }

   public void setSelectedModel( ComboBoxModel model ) {
      chooser.setSelectedListModel( model );
   }

}
