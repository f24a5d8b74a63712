/*
 * Base for single executable commands. Subclasses supply perform, visibility and whether execution
 * continues. As a CommandSequence, a command reports itself as a fixed-size one-element list, so
 * it can sit alongside composite sequences.
 */
package voss.configurator.document;

import java.util.Arrays;
import java.util.List;

/**
 * コマンド
 *
 */
public abstract class Command implements CommandSequence {

    /**
     *
     * @param commandContext コマンド処理コンテキスト
     * @throws CommandContextException
     */
    public abstract void perform(CommandContext commandContext)
    throws CommandContextException;

    /**
     * コマンド呼び出し前にコンテキスト呼び出し元から与えられる実行コンテキスト。
     */
    public void setCommandContext() {

    }

    /**
     * コマンド実行内容に可視状態か
     * @return　true:ログに出力する。false:ログに出力しない。
     */
    public abstract boolean isVisible();

    public abstract boolean isContinual();

    public List<Command> getCommands() {
        return Arrays.asList(new Command[]{this});
    }

}
