/*
 * Matches the rest of a context's text against a template of literals and typed variables, and
 * stores the captured values as variables. When every variable's type is a RegexType, interpret
 * builds one regular expression with a capture group per variable, so the engine can backtrack
 * across elements. Otherwise it falls back to running literal and variable interpreters one by
 * one. Both paths require the template to consume the text up to its end, and both move the
 * context index forward.
 */
package voss.configurator.interpreter;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * TemplateCompiler が生成する "lit[Type:var]lit" 形式のテンプレートの解釈器。
 * リテラルはエスケープされたまま受け取り、解釈時にデコードする。
 * 型は解釈時に context の型辞書から引く。RegexType だけからなるテンプレートは
 * 1 つの正規表現にまとめて照合するので、型の正規表現が後ろのリテラルの分まで
 * 読み過ぎた場合も後戻りして一致を探す。
 * テンプレートは context の現在位置から末尾までのテキスト全体に一致しなければならない。
 */
public class TemplateInterpreter extends Interpreter {
    private static final long serialVersionUID = 1L;

    /** リテラル(String, デコード済み)または変数(String[]{name, typeName})。 */
    private final List<Object> elements_ = new ArrayList<Object>();

    public TemplateInterpreter() {
    }

    /**
     * @param escapedLiteral エスケープされたままのリテラル
     */
    public void add(String escapedLiteral) {
        // Literals are decoded once here, so elements_ holds plain text and toString escapes it
        // again.
        elements_.add(new EscapedString(escapedLiteral).getDecodedString());
    }

    /**
     * @param name 変数名。"[Prompt:]" のように空のときは値を保存しない。
     * @param typeName 型名
     */
    public void addVariable(String name, String typeName) {
        elements_.add(new String[] { name, typeName });
    }

    public void interpret(Context context) throws InterpretException {
        StringBuilder regex = new StringBuilder();
        List<String> names = new ArrayList<String>();
        List<Integer> groups = new ArrayList<Integer>();
        int group = 1;
        for (Object element : elements_) {
            if (element instanceof String) {
                // Pattern.quote makes regex characters in literals match literally.
                regex.append(Pattern.quote((String) element));
                continue;
            }
            String[] variable = (String[]) element;
            Type type = context.getTypeDictionary().get(variable[1]);
            if (type == null) {
                throw new InterpretException("undefined type : " + variable[1]);
            }
            if (!(type instanceof RegexType)) {
                // The first non-regex type switches the whole template to the sequential path,
                // discarding the partial regex built so far.
                interpretSequentially(context);
                return;
            }
            String typeRegex = ((RegexType) type).getRegex();
            regex.append('(').append(typeRegex).append(')');
            names.add(variable[0]);
            groups.add(group);
            // Skips past groups inside the type's own pattern so each variable's index points at
            // its outer group; types \d+ and (a)(b) get groups 1 and 2, and the next variable
            // starts at 5.
            group += 1 + Pattern.compile(typeRegex).matcher("").groupCount();
        }
        String text = context.getText();
        Matcher matcher = Pattern.compile(regex.toString()).matcher(text);
        // The region limits matching to the text after the current index, and matches() demands
        // the whole region, so trailing text fails.
        matcher.region(context.getIndex(), text.length());
        if (!matcher.matches()) {
            throw new InterpretException("syntax error expect : " + this);
        }
        for (int i = 0; i < names.size(); i++) {
            // Variables with an empty name, such as [Prompt:], are matched but not stored.
            if (names.get(i).length() != 0) {
                context.getVariables().put(names.get(i), matcher.group(groups.get(i)));
            }
        }
        // end() is an absolute index in the text, equal to its length after a full match.
        context.setIndex(matcher.end());
    }

    /**
     * RegexType 以外の型を含むときは、後戻りせずに先頭から順に解釈する。
     */
    private void interpretSequentially(Context context) throws InterpretException {
        for (Object element : elements_) {
            if (element instanceof String) {
                new LiteralInterpreter((String) element).interpret(context);
            } else {
                String[] variable = (String[]) element;
                new VariableInterpreter(variable[0], variable[1]).interpret(context);
            }
        }
        // Each sub-interpreter advances the index, so reaching the end proves the template covered
        // all the remaining text.
        if (context.getIndex() != context.getText().length()) {
            throw new InterpretException("syntax error expect : " + this);
        }
    }

    /**
     * @return 変数の型名(テンプレート中の順)
     */
    public List<String> getTypeNames() {
        List<String> result = new ArrayList<String>();
        for (Object element : elements_) {
            if (element instanceof String[]) {
                result.add(((String[]) element)[1]);
            }
        }
        return result;
    }

    /**
     * @return 変数名(テンプレート中の順)。空の変数名は含まない。
     */
    public List<String> getVariableNames() {
        List<String> result = new ArrayList<String>();
        for (Object element : elements_) {
            if (element instanceof String[] && ((String[]) element)[0].length() != 0) {
                result.add(((String[]) element)[0]);
            }
        }
        return result;
    }

    public String toString() {
        StringBuffer result = new StringBuffer();
        for (Object element : elements_) {
            if (element instanceof String) {
                result.append(EscapedString.escape((String) element));
            } else {
                String[] variable = (String[]) element;
                result.append('[').append(variable[1]).append(':').append(variable[0]).append(']');
            }
        }
        return result.toString();
    }
}
