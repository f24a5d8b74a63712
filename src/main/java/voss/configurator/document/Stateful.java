/*
 * Contract for commands whose run-time state can be reset; initialize is meant to cascade through
 * the children that getChildStatefuls returns.
 */
package voss.configurator.document;

import java.util.List;

public interface Stateful {

    /**
     * コマンドの状態を初期状態に戻します。
     */
    public void initialize();

    /**
     * 子のStatefulオブジェクトを返します。
     * このオブジェクトが持つ子のオブジェクト(Statefulインタフェースを実装している)
     * を列挙して返すようにしてください。
     * オブジェクトに子が静的につかない状態の場合にはサイズ0のListを返してください。
     * 
     * @return 子のStatefulリスト
     */
    public List<Stateful> getChildStatefuls();

}
