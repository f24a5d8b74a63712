/*
 * A HashMap used as a VariableDictionary. getValue throws UndefinedVariableException only for a
 * name that was never put; a name put with a null value returns null.
 */
package voss.configurator.document;

import java.util.HashMap;

/**
 * テスト用の変数辞書。put した名前だけが定義済み。
 */
public class VariableDictionaryDummy extends HashMap<String, String> implements VariableDictionary {

	private static final long serialVersionUID = 1L;

	public String getValue(String variableName) throws UndefinedVariableException {
		if (!containsKey(variableName)) {
			throw new UndefinedVariableException(variableName);
		}
		return get(variableName);
	}
}
