package com.brilalor.ExtenBean.model;

import static org.junit.Assert.assertEquals;

import javax.swing.JComboBox;

import org.junit.Test;

/**
 * The combo box model of the mapper's data object lists.
 */
public class DataObjectComboBoxModelTest {

	// a selection made on the model reaches the combo box's action listeners; removing the selected last item
	// selects the one before it
	@Test
	public void selectionIsSignalledAndKeptOnRemoval() {
		DataObjectComboBoxModel m = new DataObjectComboBoxModel();
		m.addElement("a");
		m.addElement("b");
		m.addElement("c");
		// The box registers itself on the model, so a selection made on the model fires the box's
		// action listeners once.
		JComboBox box = new JComboBox(m);
		int[] actions = {0};
		box.addActionListener(e -> actions[0]++);
		m.setSelectedItem("c");
		assertEquals(1, actions[0]);
		// Removing index 2, the selected last item, moves the selection to index 1.
		m.removeElementAt(2);
		assertEquals("b", m.getSelectedItem());
		m.removeElement("b");
		assertEquals("a", m.getSelectedItem());
	}
}
