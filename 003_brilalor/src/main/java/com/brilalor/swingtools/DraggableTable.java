package com.brilalor.swingtools;

import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragSource;
import java.awt.dnd.DragSourceDragEvent;
import java.awt.dnd.DragSourceDropEvent;
import java.awt.dnd.DragSourceEvent;
import java.awt.dnd.DragSourceListener;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;

import javax.swing.JTable;
import javax.swing.table.TableModel;

/**
 * A JTable that is both a drag source and a drop target; subclasses start drags in
 * dragGestureRecognized and take drops in drop.
 */
public class DraggableTable extends JTable implements DragGestureListener, DragSourceListener, DropTargetListener {

	private static final long serialVersionUID = 1L;
	protected DragSource dragSource = DragSource.getDefaultDragSource();
	private boolean dndReady = false;

	public DraggableTable() {
	}

	public DraggableTable(TableModel model) {
		super(model);
	}

	/** Registers the table as drop target and drag gesture source, once. */
	public void initUI() {
		if (dndReady)
			return;
		dndReady = true;
		new DropTarget(this, this);
		dragSource.createDefaultDragGestureRecognizer(this, DnDConstants.ACTION_COPY_OR_MOVE, this);
	}

	public void dragGestureRecognized(DragGestureEvent dge) {
	}

	public void dragEnter(DragSourceDragEvent dsde) {
	}

	public void dragOver(DragSourceDragEvent dsde) {
	}

	public void dropActionChanged(DragSourceDragEvent dsde) {
	}

	public void dragExit(DragSourceEvent dse) {
	}

	public void dragDropEnd(DragSourceDropEvent dsde) {
	}

	public void dragEnter(DropTargetDragEvent dtde) {
	}

	public void dragOver(DropTargetDragEvent dtde) {
	}

	public void dropActionChanged(DropTargetDragEvent dtde) {
	}

	public void dragExit(DropTargetEvent dte) {
	}

	public void drop(DropTargetDropEvent dtde) {
	}
}
