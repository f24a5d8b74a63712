package voss.configurator.document;

import voss.configurator.ui.model.cell.Block;

/**
 * 設定ブロック
 *
 */
public interface CommandBlock extends Block, CommandSequence {}
