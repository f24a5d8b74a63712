package voss.configurator.document.sort;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

import voss.configurator.document.CommandContextException;
import voss.configurator.document.DocumentException;
import voss.configurator.document.IpinfraDataStore;
import voss.configurator.document.LayerBlock;
import voss.configurator.document.LayerGroup;
import voss.configurator.server.NodeBlockContext;

/**
 * LayerBlock のリストをソートするためのインターフェース。
 */
public interface LayerBlockSorter extends Serializable {
	/**
	 * ソートメソッド。<br>
	 * 必要ならTelnetを行う。
	 * 
	 * @param list
	 *            ソート対象のLayerBlockのリスト
	 * @param arg
	 *            引数
	 * @param context
	 *            コンテキスト
	 * @return ソート済みリスト
	 * @throws CommandContextException
	 *             ソートに必要なTelnetコマンドの発行などが失敗した場合
	 */
	public List<LayerBlock> sort(List<LayerBlock> list, Map<String, String> arg,
			NodeBlockContext context) throws CommandContextException;
	
	/**
	 * チェック処理
	 */
	public void check(LayerGroup group, IpinfraDataStore ds) throws DocumentException;
}
