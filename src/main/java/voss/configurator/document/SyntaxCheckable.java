package voss.configurator.document;

/**
 * Implementations report problems through the returned CheckResult rather than by throwing.
 */
public interface SyntaxCheckable {
    /**
     * この構文が実行段階でエラーにならないかチェックします。
     * 
     * @param typeDic
     *            変数の型情報が格納された VariableTypeDictionary
     * @return 構文のチェック結果
     */
    public CheckResult checkSyntax(CheckContext context,
        VariableTypeDictionary typeDic);
}
