/*
 * Three nested variable scopes, with script enclosing node_block and node_block enclosing
 * layer_block; each constant holds its enclosing scope, and script holds null.
 */
package voss.configurator.document;

/**
 * 変数のスコープです。
 */
public enum VariableScope {
    script(null), node_block(script), layer_block(node_block);
    
    private final VariableScope parent;
    
    private VariableScope(final VariableScope parent) {
        this.parent = parent;
    }
    
    /**
     * 親のスコープを返します。最上位スコープをコールするとnullが返却されます。
     * @return 親のスコープ
     */
    public VariableScope getParent() {
        return parent;
    }

};
