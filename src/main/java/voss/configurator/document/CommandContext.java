/*
 * Callbacks that commands invoke from perform, one method per command kind, each of which may
 * raise CommandContextException. Both the before check and the after check receive the LayerBlock
 * being checked. Block sorting receives a SortableBlockGroup.
 */
package voss.configurator.document;

/**
 * 設定内コマンド実行時のCommandClass内のメソッドから参照される実行コンテキスト。
 *
 */
public interface CommandContext {

    /**
     * Script実行
     * @param scriptCommand 実行するScript
     */
    public void doCommand(ScriptCommand scriptCommand)
    throws CommandContextException;

    /**
     * Each remaining method takes the specific command object, so an implementation can read that
     * command's own settings when carrying it out.
     */
    public void doCallCheck(CallCheck callCheck)
    throws CommandContextException;

    public void doPopupComment(PopupComment popupComment)
    throws CommandContextException;

    public void doBeforeCheck(LayerBlock layerBlock)
    throws CommandContextException;

    public void doAfterCheck(LayerBlock layerBlock)
    throws CommandContextException;

    public void doNodeBackup(NodeBackup nodeBackup)
    throws CommandContextException;

    public void doLockNode(LockNode lockNode)
    throws CommandContextException;

    public void doUnlockNode(UnlockNode unlockNode)
    throws CommandContextException;

    public void doHttpAccess(HttpAccess httpAccess)
    throws CommandContextException;

    public void doSetVar(SetVar setVar)
    throws CommandContextException;

    public void doBlockSort(SortableBlockGroup blockSort)
    throws CommandContextException;

    public void doTestEqual(TestEqual tEqual)
    throws CommandContextException;

}
