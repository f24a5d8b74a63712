/*
 * Records every undoable edit of the document in one UndoManager. Ctrl+Z and Ctrl+Y are bound by
 * name, through the input map and the action map, to actions that undo or redo. Each action checks
 * canUndo or canRedo first.
 */
package voss.configurator.ui.lib;

import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.JTextArea;
import javax.swing.KeyStroke;
import javax.swing.event.UndoableEditEvent;
import javax.swing.event.UndoableEditListener;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;
import javax.swing.undo.UndoManager;

/**
 * 元に戻す(Ctrl+Z)・やり直し(Ctrl+Y)ができるテキストエリア。
 */
public class UndoTextArea extends JTextArea {

	private static final long serialVersionUID = 1L;

	private static final String UNDO = "undo";

	private static final String REDO = "redo";

	private final UndoManager undoManager_ = new UndoManager();

	public UndoTextArea(int rows, int columns) {
		super(rows, columns);
		// The listener is added to the document the area has at construction, so only edits to
		// that document are recorded.
		getDocument().addUndoableEditListener(new UndoableEditListener() {
			public void undoableEditHappened(UndoableEditEvent e) {
				// UndoManager keeps at most 100 edits by default; older ones are dropped as new
				// ones arrive.
				undoManager_.addEdit(e.getEdit());
			}
		});
		// The name key links this action to the keystroke bound in the input map below.
		getActionMap().put(UNDO, new AbstractAction(UNDO) {
			private static final long serialVersionUID = 1L;

			public void actionPerformed(ActionEvent e) {
				try {
					// The canUndo check covers the normal case; the catch covers an edit that
					// still refuses to undo.
					if (undoManager_.canUndo()) {
						undoManager_.undo();
					}
				} catch (CannotUndoException ex) {
					// 戻せない編集は無視する
				}
			}
		});
		getActionMap().put(REDO, new AbstractAction(REDO) {
			private static final long serialVersionUID = 1L;

			public void actionPerformed(ActionEvent e) {
				try {
					if (undoManager_.canRedo()) {
						undoManager_.redo();
					}
				} catch (CannotRedoException ex) {
					// やり直せない編集は無視する
				}
			}
		});
		// getInputMap() is the focused-component map, so these keys work only while this area has
		// focus.
		getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_Z, InputEvent.CTRL_DOWN_MASK), UNDO);
		getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_Y, InputEvent.CTRL_DOWN_MASK), REDO);
	}
}
