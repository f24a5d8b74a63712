package voss.configurator.document;

import java.util.HashSet;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import voss.configurator.interpreter.EscapedString;
import voss.configurator.interpreter.ExpandException;
import voss.configurator.interpreter.VariableExpander;

/**
 * 変数周りのユーティリティクラスです。
 */
public class VariableUtil {
    
    /** 変数定義のパターン([name]形式) */
    private static final Pattern VARIAVLE_DIFINITION_PATTERN = Pattern.compile("\\[(.*?)\\]");
    
    /**
     * command内に変数定義が存在するかを判定します。
     * command内、\\[~\\]形式以外の変数としての表記があれば真が返却されます。
     * @param command コマンド
     * @return 正否
     */
    public static boolean isContainVariable(final String command) {
        // Escaped brackets are hidden first, so "a\[b\]" gives false and "a[b]" gives true.
        return VARIAVLE_DIFINITION_PATTERN.matcher(hideNonVariables(command)).find();
    }

    /**
     * commandの内の変数表記を可能な限り展開します。
     * 変数未定義時には例外をスローします。
     * @param command コマンド
     * @param dictionary 変数辞書
     * @return 展開後のコマンド
     * @throws UndefinedVariableException 未定義変数が存在した場合にスローされます。
     */
    public static String expandVariables(final String command, final VariableDictionary dictionary)
            throws UndefinedVariableException {
        
        final VariableDictionaryMap<String, String> map = new VariableDictionaryMap<String, String>(dictionary);
        final VariableExpander expander = new VariableExpander(map);

        try {
            // The command is escaped before expansion; any ExpandException is reported as
            // UndefinedVariableException.
            return expander.expand(EscapedString.escape(command));
        } catch (final ExpandException e) {
            throw new UndefinedVariableException(e);
        }
    }

    /**
     * command内の変数表記を、直接指定された値を持つ変数のみ値に置き換えて返します。
     * それ以外の変数は[変数名]形式のまま残ります。
     * @param command コマンド
     * @param dictionary 変数辞書
     * @return 展開後のコマンド
     * @throws UndefinedVariableException 未定義変数が存在した場合にスローされます。
     */
    public static String expandSpecifiedVariables(final String command, final VariableTypeDictionary dictionary)
            throws UndefinedVariableException {
        final StringBuffer result = new StringBuffer();
        // Each [name] is replaced by getSpecifiedValue; text between matches is copied as is (an
        // escaped \[x\] is text, not a variable), and an undefined name throws.
        final String tmp = hideNonVariables(command);
        final Matcher matcher = VARIAVLE_DIFINITION_PATTERN.matcher(tmp);
        int index = 0;

        while (matcher.find(index)) {
            result.append(showNonVariables(tmp.substring(index, matcher.start())));
            result.append(dictionary.getSpecifiedValue(showNonVariables(matcher.group(1))));
            // Scanning resumes after the match, so inserted values are never scanned again.
            index = matcher.end();
        }
        result.append(showNonVariables(tmp.substring(index)));
        return result.toString();
    }

    /**
     * command内の変数の名前を重複なく取得して返します。
     * @param command コマンド
     * @return 変数名
     */
    public static Set<String> getVariableNames(final String command) {
        final Set<String> result = new HashSet<String>();
        final String tmp = hideNonVariables(command);
        final Matcher matcher = VARIAVLE_DIFINITION_PATTERN.matcher(tmp);
        while (matcher.find()) {
            // Escapes inside the name are restored, so "[aaa\][bbb]" yields the single name
            // "aaa\][bbb".
            final String variableName = showNonVariables(matcher.group(1));
            // Names containing ":" are typed placeholders such as "[Any:hoge]" and are skipped.
            if (!variableName.contains(":")) {
                result.add(variableName);
            }
        }
        return result;
    }
    
    private static String showNonVariables(final String command) {
        // Any literal "escaped_left" or "escaped_right" in the input is also turned into an
        // escaped bracket.
        return command.replaceAll("escaped_left", "\\\\[").replaceAll("escaped_right", "\\\\]");
    }

    private static String hideNonVariables(final String command) {
        // Each regex matches a backslash followed by a bracket, for example "\[" becomes
        // "escaped_left".
        return command.replaceAll("\\\\\\[", "escaped_left").replaceAll("\\\\\\]", "escaped_right");
    }
}
