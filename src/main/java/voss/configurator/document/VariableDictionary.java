package voss.configurator.document;

/**
 * 変数の辞書クラスです。
 */
public interface VariableDictionary {
    
    /**
     * @param variableName 変数名
     * @return 変数の値
     * @throws UndefinedVariableException 未定義の変数の場合にスローされます。
     */
    public String getValue(String variableName) throws UndefinedVariableException;
}
