package voss.configurator.document;

import voss.configurator.ui.model.cell.CellStateConstants;

/**
 * セルに対応するスクリプトのインタフェース。
 * セルの状態定数も併せて提供する。
 */
public interface CellScript 
	extends voss.configurator.ui.model.cell.Script,CellStateConstants
{
}
