package voss.configurator.document;

import java.util.List;

/**
 * コマンドのリスト
 *
 */
public interface CommandSequence {

    /**
     * コマンドリストを取得します。
     * @return Commandオブジェクトのリスト。かならずListを返します。
     */
    public abstract List<Command> getCommands();

}
