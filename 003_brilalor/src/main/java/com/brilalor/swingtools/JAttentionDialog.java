/*
 * Builds a modal dialog in the constructor: a read-only text area that wraps at word boundaries,
 * above an OK button that disposes the dialog; it is packed and then centred on the screen.
 */
package com.brilalor.swingtools;

import java.awt.BorderLayout;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * A modal message dialog with a text area and an OK button.
 */
public class JAttentionDialog extends JDialog {

	private static final long serialVersionUID = 1L;
	private final JTextArea text = new JTextArea(6, 40);

	public JAttentionDialog(String title) {
		setTitle(title);
		setModal(true);
		text.setEditable(false);
		text.setLineWrap(true);
		text.setWrapStyleWord(true);
		getContentPane().add(new JScrollPane(text), BorderLayout.CENTER);
		JButton ok = new JButton("OK");
		ok.addActionListener(e -> dispose());
		JPanel buttons = new JPanel();
		buttons.add(ok);
		getContentPane().add(buttons, BorderLayout.SOUTH);
		pack();
		setLocationRelativeTo(null);
	}

	public void setText(String s) {
		text.setText(s);
		// Puts the caret back at the start, so a long message shows from its top.
		text.setCaretPosition(0);
	}
}
