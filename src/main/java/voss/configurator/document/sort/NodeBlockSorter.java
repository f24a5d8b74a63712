package voss.configurator.document.sort;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

import voss.configurator.document.CommandContextException;
import voss.configurator.document.DocumentException;
import voss.configurator.document.IpinfraDataStore;
import voss.configurator.document.NodeBlock;
import voss.configurator.document.NodeGroup;
import voss.configurator.server.NodeBlockContext;

/**
 * NodeBlock のリストをソートするためのインターフェース。
 */
public interface NodeBlockSorter extends Serializable {
    /**
     * ソートメソッド。<br>
     * 必要ならTelnetを行う。
     * 
     * @param list ソート対象のNodeBlockのリスト
     * @param arg 引数
     * @param context コンテキスト
     * @return ソート済みリスト
     * @throws CommandContextException ソートに必要なTelnetコマンドの発行などが失敗した場合
     */
    public List<NodeBlock> sort(List<NodeBlock> list, Map<String, String> arg, NodeBlockContext context) throws CommandContextException;

    /**
     * チェック処理
     */
    public void check(NodeGroup group, IpinfraDataStore ds) throws DocumentException;
}
