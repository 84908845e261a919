/*
 * A small integer spinner: a right-aligned text field with up and down buttons placed by fixed
 * bounds. Both buttons share one action listener that calls increment or decrement; each parses
 * the field, treats unreadable text as 0, steps by one and writes back, clamping negatives to 0
 * unless setAllowNegative(true) was called.
 */
package com.brilalor.ExtenXLS.ui.mapper;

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

public class SpinnerPanel extends JPanel {

  private static final long serialVersionUID = 5004747218792195654L;
  JTextField valueField = new JTextField();
  JButton upButton = new JButton();
  JButton downButton = new JButton();
  ImageIcon upIcon = new ImageIcon();
  ImageIcon downIcon = new ImageIcon();
  private boolean allowNegative = false;

  public SpinnerPanel() {
	super();
    // With no layout manager each child keeps the bounds set below: the field spans x 0 to 30, and
    // the buttons share x 28 to 38, up in the top half, down in the bottom.
    this.setLayout(null);
    this.setSize(38,16);
    valueField.setText("0");
    valueField.setHorizontalAlignment(JTextField.RIGHT);

    this.add(valueField);
    valueField.setFont(new Font("Dialog", Font.PLAIN, 10));
    valueField.setBounds(0,0,30,16);
    upButton.setActionCommand("jbutton");
    this.add(upButton);
    upButton.setBounds(28,0,10,8);
    downButton.setActionCommand("jbutton");
    this.add(downButton);
    downButton.setBounds(28,8,10,8);
    // A failure reading either image is ignored, leaving the buttons with empty icons.
    try {
      byte b[] = ResourceLoader.getBytesFromJar("/com/brilalor/ExtenXLS/ui/images/up.gif");
      upIcon = new ImageIcon(Toolkit.getDefaultToolkit().createImage(b));

      b = ResourceLoader.getBytesFromJar("/com/brilalor/ExtenXLS/ui/images/down.gif");
      downIcon = new ImageIcon(Toolkit.getDefaultToolkit().createImage(b));
    } catch (Exception x) {
    }
    downButton.setIcon(downIcon);
    upButton.setIcon(upIcon);

    AdjustmentHandler ajh = new AdjustmentHandler();
    SpinnerActionListener saction = new SpinnerActionListener();
    upButton.addActionListener(saction);
    KeyTypedAdapter kTyped = new KeyTypedAdapter();
    this.valueField.addKeyListener(kTyped);
    downButton.addActionListener(saction);

  }

  public String getValueText() {
    return valueField.getText();
  }

  public void setValueText(String val) {
    valueField.setText(val);
  }

  /**
   * Unparsable text, such as an empty field, returns 0.
   */
  public int getIntValue() {
    int returnValue = 0;
    int intVal = 0;
    String intValueString = getValueText();
    try {
       intVal = Integer.parseInt(intValueString);
    } catch (NumberFormatException e) {
      return 0;
    }
    return intVal;
  }

  /**
   * Only the three children change; the panel's own enabled state stays as is, since super is not
   * called.
   */
  @Override
  public void setEnabled(boolean enableIt) {
    valueField.setEnabled(enableIt);
    this.upButton.setEnabled(enableIt);
    this.downButton.setEnabled(enableIt);
  }

  class AdjustmentHandler implements AdjustmentListener {

    public void adjustmentValueChanged(AdjustmentEvent ae) {
    }
  }


  class SpinnerActionListener implements ActionListener {

    public void actionPerformed(ActionEvent ae) {
      Object x = ae.getSource();
      if (x == upButton) increment(ae);
      else if (x == downButton) decrement();
    }

  }

 class KeyTypedAdapter extends KeyAdapter {

    @Override
    public void keyTyped(KeyEvent ke) {
      if (ke.getSource() == SpinnerPanel.this.valueField)
        onKeyTyped(ke);
    }

  }

  void increment(ActionEvent ae) {
    int currVal = 0;
    try {
      currVal = Integer.parseInt(valueField.getText());
    } catch (NumberFormatException ne) {
        //TODO show an error to user ?
    }
    // Example: abc becomes 0, then 1; at Integer.MAX_VALUE the step wraps negative, which shows as
    // 0 when negatives are not allowed.
    currVal++;
    if (!this.allowNegative && currVal < 0)
       valueField.setText(String.valueOf(0));
    else
       valueField.setText(String.valueOf(currVal));
  }

  void onKeyTyped(KeyEvent ke) {
  }

  public void setAllowNegative(boolean allowNegative) {
    this.allowNegative = allowNegative;
  }

  void decrement() {
    int currVal = 0;
    try {
      currVal = Integer.parseInt(valueField.getText());
    } catch (NumberFormatException e) {
      //TODO show an error to user ?
    }
    // Example: 0 becomes -1, which is shown as 0 unless negatives are allowed.
    currVal--;
    if (!this.allowNegative && currVal < 0)
      valueField.setText(String.valueOf(0));
    else
      valueField.setText(String.valueOf(currVal));
  }

}
