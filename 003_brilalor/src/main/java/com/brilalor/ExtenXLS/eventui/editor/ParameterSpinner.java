/*
 * Small integer spinner: a text field and up and down buttons placed by hand in a 38x16 panel. The
 * buttons go through SpinnerActionHandler to increment or decrement, which parse the field (text
 * that is not a number counts as 0), step by one and clamp results below zero to 0 unless
 * setAllowNegative(true) was called. Button icons are read from images in the jar.
 */
package com.brilalor.ExtenXLS.eventui.editor;

import com.brilalor.toolkit.ResourceLoader;
import com.symantec.itools.javax.swing.icons.ImageIcon;

import java.awt.Font;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

public class ParameterSpinner
      extends JPanel {
  	private static final long serialVersionUID = 1243595268144099L;
	JTextField valueField = new JTextField();
	JButton upButton = new JButton();
	JButton downButton = new JButton();
	ImageIcon upIcon = new ImageIcon();
	ImageIcon downIcon = new ImageIcon();
	/**
	 * When false, any result below zero is written as 0.
	 */
	private boolean allowNegative = false;

	public ParameterSpinner() {
		// With no layout manager the bounds below are final: the field is 30 wide and the buttons
		// start at x 28, the up button on the top 8 pixels and the down button on the bottom 8.
		setLayout(null);
		setSize(38,16);
		valueField.setText("0");
		valueField.setHorizontalAlignment(SwingConstants.RIGHT);
		this.add(valueField);
		valueField.setFont(new Font("Dialog", Font.PLAIN, 10));
		valueField.setBounds(0,0,30,16);
		upButton.setActionCommand("jbutton");
		this.add(upButton);
		upButton.setBounds(28,0,10,8);
		downButton.setActionCommand("jbutton");
		this.add(downButton);
		downButton.setBounds(28,8,10,8);
		// If either image cannot be read the error is ignored and the buttons keep blank icons.
		try{
		byte[] imageBytes = ResourceLoader.getBytesFromJar("/com/brilalor/ExtenXLS/ui/images/up.gif");
		upIcon = new ImageIcon(Toolkit.getDefaultToolkit().createImage(imageBytes));
		imageBytes = ResourceLoader.getBytesFromJar("/com/brilalor/ExtenXLS/ui/images/down.gif");
		downIcon = new ImageIcon(Toolkit.getDefaultToolkit().createImage(imageBytes));
		}catch(java.lang.Exception e){}
		downButton.setIcon(downIcon);
		upButton.setIcon(upIcon);
		AdjustmentHandler adjustmentHandler = new AdjustmentHandler();
		SpinnerActionHandler actionHandler = new SpinnerActionHandler();
		upButton.addActionListener(actionHandler);
		KeyTypedHandler keyHandler = new KeyTypedHandler();
		valueField.addKeyListener(keyHandler);
		downButton.addActionListener(actionHandler);
	}

	public String getValueText() {return valueField.getText();}

	public void setValueText(String value) {valueField.setText(value);}

	/**
	 * Text that is not an integer, e.g. "12a", yields 0.
	 */
	public int getValue() {
		int iValue = 0;
		try{
			iValue = Integer.parseInt(getValueText());
		}catch(NumberFormatException n){
			iValue = 0;
		}
		return iValue;
	}
	/**
	 * Enables or disables only the three child controls; the panel's own enabled flag is not
	 * changed.
	 */
	@Override
	public void setEnabled(boolean bValue){
		valueField.setEnabled(bValue);
		upButton.setEnabled(bValue);
		downButton.setEnabled(bValue);
	}

	/**
	 * E.g. "abc" becomes 1, and "-5" becomes -4, which is written as 0 while negatives are not
	 * allowed.
	 */
	void increment(ActionEvent e) {
	  int iValue = 0;
	  try{
	    iValue = Integer.parseInt(valueField.getText());
	    }catch(NumberFormatException n){
	  }
	  iValue++;
	  if (allowNegative == false && iValue < 0)
	    valueField.setText(String.valueOf(0));
	  else
	    valueField.setText(String.valueOf(iValue));
	}

	void handleKeyTyped(KeyEvent e){
	}
	  public void setAllowNegative(boolean value) {
	    allowNegative = value;}

	/**
	 * E.g. "0" becomes -1, which is written as 0 while negatives are not allowed.
	 */
	void decrement() {
		int iValue = 0;
		try{
		 iValue = Integer.parseInt(valueField.getText());
		} catch(NumberFormatException n){
    	}
		iValue--;
		if (allowNegative == false && iValue < 0)
			valueField.setText(String.valueOf(0));
		else
		 	valueField.setText(String.valueOf(iValue));
	}

	class KeyTypedHandler
		extends KeyAdapter {
		public void keyTyped(KeyEvent e) {
			if (e.getSource() == valueField)
				handleKeyTyped(e);
		}
	}
	class AdjustmentHandler
		implements AdjustmentListener {
	  	public void adjustmentValueChanged(AdjustmentEvent e){}// nothing yet
	}
	
	class SpinnerActionHandler
		implements ActionListener {
		public void actionPerformed(ActionEvent e) {
			Object source = e.getSource();
			if (source == upButton)
				increment(e);
			else if (source == downButton)
				decrement();
		}
	}
}
