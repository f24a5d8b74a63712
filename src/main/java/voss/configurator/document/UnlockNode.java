/*
 * Command that, when performed, asks the CommandContext to unlock a node and hands itself over, so
 * the context can read getNodeName. It forms its own single command sequence, shows in a cell as
 * "unlock <name>" and has no child state.
 */
package voss.configurator.document;

import java.util.ArrayList;
import java.util.List;

/**
 * ノードのロックを解除するクラスです。
 */
public class UnlockNode extends VisibleCommand implements CommandBlock, RootBlock {

    private static final long serialVersionUID = 1L;

    private final String nodeName_;

    /**
     * コンストラクタ
     * @param nodeName ノード名
     */
    public UnlockNode(final String nodeName) {
        nodeName_ = nodeName; 
    }
    
    /**
     * ${@inheritDoc}
     */
    public boolean isContinual() {
        return false;
    }

    /**
     * ${@inheritDoc}
     */
    public void perform(final CommandContext context) throws CommandContextException {
        // Any CommandContextException from the context propagates unchanged.
        context.doUnlockNode(this);
    }

    /**
     * ${@inheritDoc}
     */
    public String getName() {
        return "unlock node";
    }
    
    /**
     * ${@inheritDoc}
     */
    public String getLineText() {
        return "unlock " + nodeName_;
    }

    /**
     * ${@inheritDoc}
     */
    public List<CommandSequence> getCommandSequences() {
        final List<CommandSequence> result = new ArrayList<CommandSequence>();
        // The block holds exactly one sequence, this command itself.
        result.add(this);
        return result;
    }
    
    /**
     * ノード名を返します。
     * @return ノード名
     */
    public String getNodeName() {
        return nodeName_;
    }

    public void initialize() {
    }

    public List<Stateful> getChildStatefuls() {
        // Returns a new empty list on each call, since there are no children; initialize likewise
        // has nothing to reset.
        return new ArrayList<Stateful>();        
    }
}
