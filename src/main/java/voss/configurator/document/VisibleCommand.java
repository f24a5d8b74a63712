/*
 * Base for commands shown in a UI cell: it stores the integer cell state and the script index that
 * callers set, and reports itself visible. Nothing here sets them, so cellState_ is 0 and
 * scriptIndex_ is null until a setter runs.
 */
package voss.configurator.document;

import voss.configurator.ui.model.cell.ScriptIndex;

/**
 * セルに表示するコマンドをあらわす抽象クラスです。
 */
public abstract class VisibleCommand extends Command implements CellScript {

    private ScriptIndex scriptIndex_;

    private int cellState_;
    
    /**
     * コマンドの状態を設定します。
     * @param state 状態
     */
    public void setCellState(final int state) {
        cellState_ = state;
    }
    
    /**
     * コマンドの状態を返します。
     * @return 状態
     */
    public int getCellState() {
        return cellState_;
    }
    
    /**
     * ${@inheritDoc}
     */
    public void setScriptIndex(final ScriptIndex scriptIndex) {
        scriptIndex_ = scriptIndex;
    }

    /**
     * ${@inheritDoc}
     */
    public ScriptIndex getScriptIndex() {
        return scriptIndex_;
    }

    /**
     * ${@inheritDoc}
     */
    public boolean isVisible() {
        return true;
    }
}
