// Stand-in for the Symantec iTools list chooser (no registry serves it): two lists with buttons moving entries between them.
package com.symantec.itools.javax.swing;

import java.awt.BorderLayout;
import java.awt.GridLayout;

import javax.swing.ComboBoxModel;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class JListChooser extends JPanel {

	private static final long serialVersionUID = 1L;
	private final DefaultListModel<Object> available = new DefaultListModel<Object>();
	private final DefaultListModel<Object> selected = new DefaultListModel<Object>();
	private final JList<Object> availableList = new JList<Object>(available);
	private final JList<Object> selectedList = new JList<Object>(selected);

	public JListChooser() {
		super(new BorderLayout());
		JPanel lists = new JPanel(new GridLayout(1, 2, 4, 0));
		lists.add(new JScrollPane(availableList));
		lists.add(new JScrollPane(selectedList));
		JButton add = new JButton(">>"), remove = new JButton("<<");
		add.addActionListener(e -> move(availableList, available, selected));
		remove.addActionListener(e -> move(selectedList, selected, available));
		JPanel buttons = new JPanel();
		buttons.add(add);
		buttons.add(remove);
		add(lists, BorderLayout.CENTER);
		add(buttons, BorderLayout.SOUTH);
	}

	private static void move(JList<Object> from, DefaultListModel<Object> src, DefaultListModel<Object> dst) {
		for (Object o : from.getSelectedValuesList()) {
			src.removeElement(o);
			dst.addElement(o);
		}
	}

	private static void fill(DefaultListModel<Object> list, ComboBoxModel<?> model) {
		list.clear();
		for (int i = 0; i < model.getSize(); i++)
			list.addElement(model.getElementAt(i));
	}

	public void setAvailableListModel(ComboBoxModel<?> model) {
		fill(available, model);
	}

	public void setSelectedListModel(ComboBoxModel<?> model) {
		fill(selected, model);
	}
}
