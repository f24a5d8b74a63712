/*
 * Flattens blocks and their scripts into one Swing list: each block is one row, followed by its
 * script rows only while that block is open. The constructor subscribes a CellViewModelSubscriber
 * to the remote model before reading it, then builds ViewBlock and ViewScript wrappers from the
 * model's sizes and contents. Selecting a block row or receiving a script-state update closes
 * every other open block and opens that one. Each change is reported with list data events so that
 * the JList redraws the affected rows.
 */
package voss.configurator.ui.view.cell;

import java.rmi.RemoteException;

import javax.swing.AbstractListModel;
import javax.swing.JList;

import voss.configurator.remote.CantSubscribeException;
import voss.configurator.remote.RemoteEventDispatcher;
import voss.configurator.ui.lib.PopupableFrame;
import voss.configurator.ui.model.cell.CellModel;
import voss.configurator.ui.model.cell.ScriptIndex;

public class CellViewModel extends AbstractListModel {
	private ViewBlock[] block;
	private JList parent;
	private RemoteEventDispatcher dispatcher;
	private CellModel model;

	public CellViewModel(CellModel aModel, JList aParent,
			PopupableFrame aPopupableFrame) throws CantSubscribeException {
		try {
			aModel.subscribe(new CellViewModelSubscriber(this, aPopupableFrame));
		} catch (RemoteException ex) {
			throw new CantSubscribeException(ex);
		}
		parent = aParent;
		model = aModel;
		try {
			initialize(aModel);
		} catch (RemoteException ex) {
			throw new RuntimeException(ex);
		}
	}

	/**
	 * Counts one row per block plus the scripts of each open block; for example, 3 blocks with
	 * only the second open and holding 4 scripts gives 7.
	 */
	public int getSize() {
		int size = block.length;
		for (int i = 0; i < block.length; i++) {
			if (block[i].isOpen()) {
				size += block[i].getSizeOfViewScript();
			}
		}
		return size;
	}

	public Object getElementAt(int index) {
		if (getSize() <= index) {
			throw new IllegalArgumentException("size:" + getSize() + " <= "
					+ index);
		}
		if (index < 0) {
			throw new IllegalArgumentException(index + " < 0 ");
		}
		// Accumulates each block's row count to find the block that holds the index, then asks
		// that block for its local row. For example, with row counts 1, 5, 1, index 4 falls in
		// block 1 at local row 4 - 1 = 3.
		for (int i = 0, previousCellLength = 0, cellLength = 0; i < block.length; i++) {
			previousCellLength = cellLength;
			cellLength += block[i].getSizeOfCell();
			if (index < cellLength) {
				return block[i].getCell(index - previousCellLength);
			}
		}
		// This is reached only if the sum of getSizeOfCell disagrees with getSize.
		throw new IllegalStateException();
	}

	private int indexOf(ViewCell anObject) {
		// This is a linear scan by equals, and it returns -1 when the cell is not shown.
		for (int i = 0; i < getSize(); i++) {
			if (anObject.equals(getElementAt(i))) {
				return i;
			}
		}
		return -1;
	}

	void openBlock(int index) {
		// The block is marked open before firing, so the added interval matches rows that getSize
		// now counts; for example, a block at row 2 with 3 scripts adds rows 3 to 5.
		this.block[index].setOpen(true);
		int objectIndex = indexOf(this.block[index]);
		fireContentsChanged(this, objectIndex, objectIndex);
		fireIntervalAdded(this, objectIndex + 1, objectIndex
				+ this.block[index].getSizeOfViewScript());
	}

	void closeBlock(int index) {
		this.block[index].setOpen(false);
		int objectIndex = indexOf(this.block[index]);
		fireContentsChanged(this, objectIndex, objectIndex);
		// The removed interval spans the block's script rows directly after its own row.
		fireIntervalRemoved(this, objectIndex + 1, objectIndex
				+ this.block[index].getSizeOfViewScript());
	}

	/**
	 * Reallocates every wrapper from the model, so all blocks start closed; this runs at
	 * construction and from update.
	 */
	public void initialize(CellModel model) throws RemoteException {
		block = new ViewBlock[model.getSizeOfBlock()];
		initializeBlock(model);
		fireIntervalAdded(this, 0, getSize() - 1);
	}

	private void initializeBlock(CellModel model) throws RemoteException {
		for (int i = 0; i < model.getSizeOfBlock(); i++) {
			block[i] = new ViewBlock(i, model.getBlock(i));
			// Each block's script wrappers are built straight after the block itself.
			initializeScript(i, block[i], model);
		}
	}

	private void initializeScript(int i, ViewBlock aBlock, CellModel model)
			throws RemoteException {
		ViewScript[] script = new ViewScript[model.getSizeOfScript(i)];
		for (int j = 0; j < script.length; j++) {
			script[j] = new ViewScript(j, model.getScript(i, j));
		}
		aBlock.intializeViewScript(script);
	}

	public void selectionCellChanged(int selectionIndex) {
		// A negative index means the selection was cleared; script rows are ignored by the next
		// check.
		if(selectionIndex < 0){
			return;
		}
		Object selectedObject = getElementAt(selectionIndex);
		if (!(selectedObject instanceof ViewBlock)) {
			return;
		}

		ViewBlock selectedBlock = (ViewBlock) selectedObject;
		closeBlockIfOtherOpen(selectedBlock.getBlockIndex());
		openBlockIfNotOpen(selectedBlock.getBlockIndex());
	}

	public void scriptStateUpdated(ScriptIndex index, int aState) {
		parent.clearSelection();
		// The updated script's block is expanded before its state changes, so the repainted script
		// row is visible.
		closeBlockIfOtherOpen(index.getBlockIndex());
		openBlockIfNotOpen(index.getBlockIndex());
		block[index.getBlockIndex()].updateState(index.getScriptIndex(), aState);
		fireScriptUpdate(index);
	}

	private void closeBlockIfOtherOpen(int selectedIndex) {
		for (int i = 0; i < block.length; i++) {
			if (i == selectedIndex) {
				continue;
			}
			if (block[i].isOpen()) {
				closeBlock(i);
			}
		}
	}

	private void openBlockIfNotOpen(int blockIndex) {
		if (!block[blockIndex].isOpen()) {
			openBlock(blockIndex);
		}
	}

	private void fireScriptUpdate(ScriptIndex index) {
		int blockPosition = indexOf(block[index.getBlockIndex()]);
		fireContentsChanged(this, blockPosition, blockPosition);
		// Script j of an open block sits at row blockPosition + j + 1; for example, a block at row
		// 2 with script 0 gives row 3.
		fireContentsChanged(this, blockPosition + index.getScriptIndex() + 1,
				blockPosition + index.getScriptIndex() + 1);
	}

	@SuppressWarnings("unused")
	private void dump(String title) {
		System.out.println("dump:" + title);
		for (int i = 0, count = 0; i < block.length; i++) {
			for (int j = 0; j < block[i].getSizeOfCell(); j++, count++) {
				System.out.println(" " + count + ":" + block[i].getCell(j));
			}
		}
	}

	public void update() throws RemoteException {
		initialize(model);
	}
}
