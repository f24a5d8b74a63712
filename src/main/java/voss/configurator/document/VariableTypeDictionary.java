/*
 * Tree of variable dictionaries, one per scope, where each child's constructor registers it with
 * its parent. Registration climbs the parent chain to the dictionary whose scope equals the
 * requested one. It rejects a name already defined there, in any ancestor or in any descendant.
 * Lookup climbs the same chain upward from the dictionary queried. A variable is either a typed
 * return value, whose value is a regex matching a "[Type:...]" placeholder, or a directly
 * specified value returned unchanged.
 */
package voss.configurator.document;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 変数の定義を保持するクラスです。
 * 変数は同じスコープ、上位スコープ、下位スコープの何れかで重複した名前で定義できないことに注意してください。
 */
public class VariableTypeDictionary implements VariableDictionary {

    /**
     * Null only for the script-level root made by the no-argument constructor.
     */
    private final VariableTypeDictionary parent_;
    private final VariableScope scope_;
    
    private Map<String, Variable> current_ = new HashMap<String, Variable>();
    /**
     * Only ever grows, through the constructors of child dictionaries; kept so duplicate checks
     * can reach descendants.
     */
    private List<VariableTypeDictionary> children_ = new ArrayList<VariableTypeDictionary>();

    /**
     * trunkとしてのコンストラクタ
     */
    public VariableTypeDictionary() {
        parent_ = null;
        scope_ = VariableScope.script;
    }

    /**
     * コンストラクタ
     * @param scope スコープ
     * @param parent 親のディクショナリ
     */
    public VariableTypeDictionary(final VariableScope scope, final VariableTypeDictionary parent) {
        parent_ = parent;
        scope_ = scope;
        
        // Fields are assigned before this call, so the parent receives a fully set child; a null
        // parent throws NullPointerException here.
        parent_.addChild(this);
    }

    /**
     * スコープを返します。
     * @return スコープ
     */
    public VariableScope getScope() {
        return scope_;
    }

    /**
     * {@inheritDoc}
     */
    public String getValue(String variableName) throws UndefinedVariableException {
        // For a typed variable this is a regex, not a value; for type Port it is \[Port:.*\].
        return getVariable(variableName).getValue();
    }
    
    /**
     * 変数に直接指定された値が入っていればその値を返し、
     * そうでなければ[変数名]形式の文字列を返します。
     * @param variableName 変数名 
     * @return 値、または[変数名]形式の文字列
     * @throws UndefinedVariableException 未定義の変数の場合にスローされます。
     */
    public String getSpecifiedValue(String variableName) throws UndefinedVariableException {
        final Variable variable = getVariable(variableName);
        if (variable instanceof SpecifiedValue) {
            return variable.getValue();
        } else {
            // A typed variable stays as its placeholder; for example, a ReturnValue named port
            // yields "[port]".
            return "[" + variableName + "]";
        }
    }
    
    /**
     * 指定された名前、スコープで変数を登録します。
     * @param variableName 変数名
     * @param typeName 型名
     * @param scope スコープ
     * @param location 定義位置
     * @throws DuplicatedException 変数名が重複している場合にスローされます。
     */
    public void register(final String variableName,  final String typeName,
            final VariableScope  scope, final String location) throws DuplicatedException {

        // Scopes are compared by identity. A layer_block dictionary asked for script scope
        // forwards through node_block to the root. If no dictionary on the chain has the scope
        // (for example, layer_block requested from a node_block dictionary), the root throws
        // IllegalArgumentException.
        if (scope_ == scope) {
            checkNamingDuplication(variableName);
            // put runs only after the duplicate check passes, so a rejected name leaves the
            // dictionary unchanged.
            current_.put(variableName, new ReturnValue(typeName, location));
        } else if (parent_ != null) {
            parent_.register(variableName, typeName, scope, location);
        } else {
            throw new IllegalArgumentException("No match scope : " + scope);
        }
    }

    /**
     * 指定された名前、スコープで値を直接指定した変数を登録します。
     * @param variableName 変数名
     * @param rewritedVariableName 値
     * @param scope スコープ
     * @param location 定義位置
     * @throws DuplicatedException 変数名が重複している場合にスローされます。
     */
    public void registerSpecifiedValue(final String variableName,  final String rewritedVariableName,
            final VariableScope  scope, final String location) throws DuplicatedException {

        if (scope_ == scope) {
            checkNamingDuplication(variableName);
            current_.put(variableName, new SpecifiedValue(rewritedVariableName, location));
        } else if (parent_ != null) {
            parent_.registerSpecifiedValue(variableName, rewritedVariableName, scope, location);
        } else {
            throw new IllegalArgumentException("No match scope : " + scope);
        }
    }

    /**
     * Searches this level first and then each ancestor. Siblings are never consulted, so two
     * node_block dictionaries may each define the same name and each sees only its own.
     */
    private Variable getVariable(final String variabaleName) throws UndefinedVariableException {
        if (current_.containsKey(variabaleName)) {
            return current_.get(variabaleName);
        } else if (parent_ != null) {
            return parent_.getVariable(variabaleName);
        } else {
            throw new UndefinedVariableException(variabaleName);
        }
    }

    private void addChild(final VariableTypeDictionary child) {
        children_.add(child);
    }

    /**
     * Checks this level and its ancestors, then its whole subtree; the DuplicatedException carries
     * the location of the existing definition.
     */
    private void checkNamingDuplication(final String variableName) throws DuplicatedException {
        checkParentName(variableName);
        checkChildName(variableName);
    }

    private void checkParentName(final String variableName) throws DuplicatedException {
        checkCurrentName(variableName);
        if (parent_ != null) {
            parent_.checkParentName(variableName);
        }
    }

    /**
     * 子孫の変数辞書に同名の変数が定義されていないかを確認します。
     * @param variableName 変数名
     * @throws DuplicatedException 変数名が重複している場合にスローされます。
     */
    private void checkChildName(final String variableName) throws DuplicatedException {
        // Depth-first over every descendant; this dictionary's own level is covered by
        // checkParentName, not here.
        for (final VariableTypeDictionary child : children_) {
            child.checkCurrentName(variableName);
            child.checkChildName(variableName);
        }
    }
    
    private void checkCurrentName(final String variableName) throws DuplicatedException {
        if (current_.containsKey(variableName)) {
            throw new DuplicatedException(current_.get(variableName).getLocation());
        }
    }
    
    private interface Variable {
        String getValue();
        String getLocation();
    }

    private class ReturnValue implements Variable {
        private final String typeName;
        private final String location;
        
        public ReturnValue(final String typeName, final String location) {
            this.typeName = typeName;
            this.location = location;
        }
        
        public String getLocation() {
            return location;
        }

        public String getValue() {
            // Example: type Integer gives the regex \[Integer:.*\], which matches text such as
            // [Integer:foo]; the .* is greedy.
            return "\\[" + typeName + ":.*\\]";
        }
    }

    /**
     * 直接指定された値をラップするクラスです。
     */
    private class SpecifiedValue implements Variable {
        private final String value;
        private final String location;
        
        public SpecifiedValue(final String value, final String location){
            this.value = value;
            this.location = location;
        }
        
        public String getLocation() {
            return location;
        }

        public String getValue() {
            return value;
        }
    }    
}
