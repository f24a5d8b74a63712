/*
 * Turns a pattern written with [Type:name] placeholders into a regular expression and uses it to
 * pull named values out of response text. isMatch first calls getRegex, which fills a list of
 * variable names in the same order as the capture groups it emits. isMatch then searches the text
 * once and copies each group into the caller's map under the matching name.
 */
package voss.configurator.document;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import voss.configurator.interpreter.RegexType;
import voss.configurator.interpreter.Type;

/**
 * 文字列置換変数構文を用いた置換パターンのマッチングと、各変数に対するマッチング箇所の文字列を取得します。<br>
 * マッチングを行うための変換を行います。<br>
 * 例えば以下のような変換です：<br>
 * <pre>
 *  入力： abc [Integer:Apple] def [String:Orange] ghi
 *  出力： abc ([0-9]*) def (.*) ghi
 * </pre>
 * また、変換する際には変数名と正規表現のグループ順を対応付けた順序リストも作成します。<br>
 */
public class SubstitutionMatcher {

    /**
     * 文字列置換構文を指定したマッチングを行います。<br>
     * 
     * @param responseText
     *            マッチング対象文字列
     * @param body
     *            文字列置換構文を含むテキスト
     * @param typeDictionary
     *            型の情報を持つMap。
     * @param variableDictionary
     *            各マッチング箇所に対する文字列を変数名をKeyにして返します。<br>
     *            マッチングした場合のみマッチング箇所の文字列が格納されます。<br>
     * @return マッチングに成功した場合はtrue。
     */
    public boolean isMatch(String responseText, String body,
            Map<String, Type> typeDictionary,
            Map<String, String> variableDictionary) {
        List<String> variableNameList = new ArrayList<String>();
        // The regex is rebuilt on every call. Text outside the placeholders is not quoted, so
        // regex metacharacters in the body keep their regex meaning.
        Pattern pattern = Pattern.compile(getRegex(body, typeDictionary,
                variableNameList));
        Matcher matcher = pattern.matcher(responseText);
        // find looks for the pattern anywhere in the text and uses only the first hit. If there is
        // no hit, the caller's map is left untouched.
        if (matcher.find()) {
            // Group i belongs to the i-th name only if no type regex adds capture groups of its
            // own; any extra parentheses in a type regex would shift the later names.
            int i = 1;
            for (String variableName : variableNameList) {
                variableDictionary.put(variableName, matcher.group(i++));
            }
            return true;
        }
        return false;
    }

    /**
     * body内の文字列置換構文をRegexに変換します。<br>
     * また、名前と正規表現グループの順番を対応付けてvariableNameListに追加します。<br>
     * 
     * @param body
     *            変換対象の文字列置換構文を含むtoken
     * @return 正規表現に変換されたbody
     */
    private String getRegex(String body, Map<String, Type> typeDictionary,
            List<String> variableNameList) {
        StringBuffer result = new StringBuffer();
        int index = 0;
        while (true) {
            // A '[' with no ':' after it is copied through as-is, and scanning resumes just after
            // it. A ':' with no closing ']' is handled the same way. For example, "a[b" produces
            // "a[b" with no groups.
            int start = body.indexOf('[', index);
            if (start == -1) {
                result.append(body.substring(index));
                return result.toString();
            }
            int mid = body.indexOf(':', start + 1);
            if (mid == -1) {
                result.append(body.substring(index, start + 1));
                index = start + 1;
                continue;
            }
            int end = body.indexOf(']', mid + 1);
            if (end == -1) {
                result.append(body.substring(index, mid + 1));
                index = mid + 1;
                continue;
            }

            String typeName = body.substring(start + 1, mid);
            String variableName = body.substring(mid + 1, end);
            Type type = typeDictionary.get(typeName);
            // An unknown type name, or a type that is not a RegexType, stops the conversion with
            // UnsupportedOperationException naming the type or its class.
            if (!(type instanceof RegexType)) {
                throw new UnsupportedOperationException("Does not support Type:"
                        + (type == null ? typeName : type.getClass()));
            }

            result.append(body.substring(index, start));
            // For example, "hoge [Integer:Result]" with Integer mapped to [0-9]+ gives "hoge
            // ([0-9]+)" and the name list [Result].
            result.append("("
                    + (((RegexType) type).getRegex()) + ")");
            variableNameList.add(variableName);
            index = end + 1;
        }
    }
}
