/*
 * Shows debug text in a single reusable window. The frame is stored in the JVM-wide system
 * properties under FRAME_PROPERTY: the first call creates it with a label named DEBUGSTRING, and
 * later calls only change that label's text. A window listener pulls the frame back to the front
 * when it loses focus, except to a modal dialog. setLabelText and findComponent look up a named
 * component among a container's direct children.
 */
package com.brilalor.ExtenXLS.ui.mapper;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;

/**
 *
* provides a debugging pop-up for displaying info
* 
 */
public class DebugFrame{
	
	static final String FRAME_PROPERTY = "StandAloneDebugFrame";

	static JFrame debugFrame= null;
	
	public DebugFrame(){
	}
	  public static void showDebugMessage(String msg){
	        JFrame frame;
	        Object obj=System.getProperties().get(FRAME_PROPERTY);
	        // A missing entry, or one that is not a JFrame, starts a new 500x50 frame.
	        if ((obj==null) || !(obj instanceof JFrame)){
	            frame = new JFrame("DEBUGGER");
	            JLabel label= new JLabel(msg);
	            label.setName("DEBUGSTRING");
	            frame.getContentPane().add(label);
	            frame.setSize(500,50);
	            System.getProperties().put(FRAME_PROPERTY,frame);
	        }
	        else{
	            frame= (JFrame)obj;
	            // Text is updated only when the content pane's first child is a JLabel.
	            if (frame.getContentPane().getComponent(0) instanceof JLabel){
	              JLabel l= (JLabel)frame.getContentPane().getComponent(0);
	              l.setText(msg);
	            }
	        }
		debugFrame= frame;
		  //*************
		  // keep the debug frame in front unless a modal dialog takes the focus
		  //
		  debugFrame.addWindowListener( new WindowListener() {
		    
		    
		    
		    public void windowOpened(WindowEvent e) {}
		    
		    public void windowClosing(WindowEvent e) {}
		    
		    public void windowClosed(WindowEvent e) {}
		    
		    public void windowIconified(WindowEvent e) {}
		    
		    public void windowDeiconified(WindowEvent e) {}
		    
		    public void windowActivated(WindowEvent e) {}
		    
		    public void windowDeactivated(WindowEvent e) {
		    	// A modal dialog keeps the focus; any other deactivation brings the debug frame
		    	// back in front.
		    	if ((e.getOppositeWindow() instanceof JDialog) && ((JDialog)e.getOppositeWindow()).isModal()) return;
		      debugFrame.toFront();
		    }
		  });

	        frame.setVisible(true);
	        frame.repaint();
	    
	  }
	  
	  /**
	   * Does nothing when no direct child has that name or it is not a JLabel; for example,
	   * passing the debug frame's content pane and "DEBUGSTRING" changes the debug text.
	   */
	  public static void setLabelText(Container c,final String name, final String text){
		    Component ll=findComponent(c,name);
		    if (ll!=null && ll instanceof JLabel)
		      ((JLabel)ll).setText(text);
	  }
	  /**
	   * Returns the first direct child whose name equals name, without searching nested
	   * containers; name must be non-null.
	   */
	  public static java.awt.Component findComponent(java.awt.Container c, String name){
	  	for(int i=0; i<c.getComponentCount(); i++){
	  		if(name.equals(c.getComponent(i).getName())) return c.getComponent(i);
	  	}
	  	return null;
	  }
}
