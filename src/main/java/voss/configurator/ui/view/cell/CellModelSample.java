/*
 * Keeps a CellModel in memory as an array of blocks and a two-dimensional array of scripts,
 * indexed first by block and then by script within that block. The arrays are either passed in or
 * generated with one BlockSample and one ScriptSample per index. Reads and writes go straight to
 * the arrays, so an out-of-range index throws ArrayIndexOutOfBoundsException. The subscription
 * methods do nothing, and isActive always reports true.
 */
package voss.configurator.ui.view.cell;

import java.rmi.RemoteException;

import voss.configurator.remote.RemoteSubscriber;
import voss.configurator.ui.model.cell.Block;
import voss.configurator.ui.model.cell.Cell;
import voss.configurator.ui.model.cell.CellModel;
import voss.configurator.ui.model.cell.Script;
import voss.configurator.ui.model.cell.ScriptIndex;
import voss.configurator.ui.sample.ModelSample;

public class CellModelSample extends ModelSample implements CellModel {
	private Script script[][];
	private Block block[];

	/**
	 * The given arrays are stored without copying, so setScript also changes the caller's array.
	 */
	public CellModelSample(Block[] block, Script[][] script) {
		this.block = block;
		this.script = script;
	}

	/**
	 * Creates argBlockSize blocks, each with argScriptSize scripts; for example, (2, 3) gives 2
	 * blocks and 6 scripts.
	 */
	public CellModelSample(int argBlockSize, int argScriptSize) {
		block = createBlockArray(argBlockSize);
		script = createScriptArray(argBlockSize, argScriptSize);
	}

	private Block[] createBlockArray(int argBlockSize) {
		// Assigns the field as well as returning it, so the constructor's assignment stores the
		// same array.
		block = new Block[argBlockSize];
		for (int i = 0; i < argBlockSize; i++) {
			block[i] = new BlockSample(i);
		}
		return block;
	}

	private Script[][] createScriptArray(int size, int scriptSize) {
		script = new Script[size][scriptSize];
		for (int i = 0; i < size; i++) {
			for (int j = 0; j < scriptSize; j++) {
				script[i][j] = new ScriptSample(i, j);
			}
		}
		return script;
	}

	public int getSizeOfBlock() {
		return block.length;
	}

	/**
	 * Rows can differ in length when the arrays come from the first constructor.
	 */
	public int getSizeOfScript(int blockIndex) {
		return script[blockIndex].length;
	}

	public Block getBlock(int index) {
		return block[index];
	}

	public Script getScript(int blockIndex, int scriptIndex) {
		return script[blockIndex][scriptIndex];
	}

	public void setScript(int blockIndex, int scriptIndex, Script scriptOne) {
		script[blockIndex][scriptIndex] = scriptOne;
	}

	/**
	 * The Script stored at the index's block and script positions is returned as the Cell.
	 */
	public Cell getCell(ScriptIndex cellIndex) {
		return script[cellIndex.getBlockIndex()][cellIndex.getScriptIndex()];
	}

	public void subscribe(RemoteSubscriber subscriber) throws RemoteException {
	}

	public void destroy() throws RemoteException {
	}

	public boolean isActive() throws RemoteException {
		return true;
	}

	public void unsubscribe(RemoteSubscriber subscriber) throws RemoteException {
	}
}
