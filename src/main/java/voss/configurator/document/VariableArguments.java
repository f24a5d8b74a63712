/*
 * Map of argument name to raw value text that may contain [name] variable references. expand
 * resolves every value through VariableUtil.expandVariables into a new map and leaves this map
 * unchanged. checkVariables runs the same expansion only to surface undefined variables. Both
 * rewrap a failure so that the message names the argument as well as the variable.
 */
package voss.configurator.document;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * 引数情報を保持するクラス。
 */
public class VariableArguments extends HashMap<String, String> {

    private static final long serialVersionUID = 1L;
    
    /**
     * 現在格納されているデータの値を変数展開して返します。
     * @param dictionary 辞書
     * @return 展開後の引数
     * @throws UndefinedVariableException 未知の変数が存在する場合にスローされます。
     */
    public Map<String, String> expand(final VariableDictionary dictionary)
            throws UndefinedVariableException {
        final Map<String, String> result = new HashMap<String, String>();
        
        // HashMap key order is unspecified, so when several arguments use undefined variables,
        // which one is reported first is not fixed.
        final Set<String> keySet = super.keySet();
        for (String key : keySet) {
            try {
                result.put(key, VariableUtil.expandVariables(super.get(key), dictionary));
            } catch (UndefinedVariableException e) {
                // The cause's message is taken as the variable name in the new message; the
                // original exception is not chained.
                throw new UndefinedVariableException(getUndefinedMessage(key, e.getMessage()));
            }
        }
        return result;
    }
    
    /**
     * 格納されている内容が変数として正しい形式のものか否かを判定します。
     * @param dictionary 辞書
     * @throws UndefinedVariableException 未知の変数が存在する場合にスローされます。
     */
    public void checkVariables(final VariableDictionary dictionary)
            throws UndefinedVariableException {
        final Set<String> keySet = super.keySet();
        for (String key : keySet) {
            try {
                // The expanded text is discarded; only a thrown exception matters here.
                VariableUtil.expandVariables(super.get(key), dictionary);
            } catch (UndefinedVariableException e) {
                throw new UndefinedVariableException(getUndefinedMessage(key, e.getMessage()));
            }
        }
    }
    
    private String getUndefinedMessage(final String argumentName, final String variableName) {
        return "引数 [" + argumentName + "] に" + "使用されている変数 [" + variableName + "] は未定義です。";
    }
}
