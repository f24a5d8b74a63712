/*
 * Looks up its type by name at interpret time, lets the type read a value at the current position,
 * and stores it under the variable name.
 */
package voss.configurator.interpreter;

/**
 * 型辞書の型で現在位置から値を読み取り、変数として保存する。
 */
public class VariableInterpreter extends Interpreter {
    private static final long serialVersionUID = 1L;

    private final String name_;

    private final String typeName_;

    public VariableInterpreter(String name, String typeName) {
        name_ = name;
        typeName_ = typeName;
    }

    public void interpret(Context context) throws InterpretException {
        Type type = context.getTypeDictionary().get(typeName_);
        if (type == null) {
            throw new InterpretException("undefined type : " + typeName_);
        }
        String value = type.interpret(context);
        // An empty name consumes input without storing a value, as in [Prompt:].
        if (name_.length() != 0) {
            context.getVariables().put(name_, value);
        }
    }

    public String toString() {
        return "[" + typeName_ + ":" + name_ + "]";
    }
}
