/*
 * Checks the status character of one port in Apresia port status output. The token is built from a
 * {ApresiaPortDefinition:module:port:status} pattern. An empty module selects box mode, where the
 * status runs after a +----+ border are joined into one string. A named module selects chassis
 * mode, where space-separated tokens are grouped into a map from name token to status run. matches
 * compares the character at the 1-based port position with the expected one, consumes the whole
 * text on success, and on failure records in diff_ a reason for dumpDiff to log.
 */
package voss.configurator.matching;

import java.util.HashMap;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ApresiaPortDefinition implements MatchingToken {

    private static final Log log_ = LogFactory.getLog(ApresiaPortDefinition.class);

    /**
     * Group 1 is the module name, which may be empty; group 2 is the port number; group 3 is one
     * expected status character.
     */
    public final static String REGEX = "\\{ApresiaPortDefinition:([a-zA-Z0-9]*):([0-9]+):([\\.TtIiFfRr])\\}";

    /**
     * null marks box mode; isBoxType compares against it by reference.
     */
    private final static String MODULE_NOT_IDENTIFIED = null;

    /**
     * Matches a border block such as +----+ followed by a space, then an optional "+ " or "+- "
     * stub, then status runs in group 3 separated by single spaces. The border needs at least one
     * dash, so text like +++ never starts a match.
     */
    private final static Pattern BOX_TYPE_PATTERN = Pattern.compile("(\\+-+\\+ (\\+ |\\+- ){0,1})([\\.TtIiFfRr]+( [\\.TtIiFfRr]+)*)");

    private final String moduleName_;

    private final int port_;

    private final char expect_;

    /**
     * Reason for the last failed matches call; a later success leaves it unchanged.
     */
    private String diff_;

    public ApresiaPortDefinition(Matcher matcher) {
        if (matcher.group(1) != null && matcher.group(1).length() != 0) {
            this.moduleName_ = matcher.group(1);
        } else {
            this.moduleName_ = MODULE_NOT_IDENTIFIED;
        }
        this.port_ = Integer.parseInt(matcher.group(2));
        // The comparison is case-sensitive, so T and t count as different states.
        this.expect_ = matcher.group(3).charAt(0);

    }

    /**
     * rawText and startIndex are not used; the whole text is examined on every call.
     */
    public int matches(String text, String rawText, int startIndex) {
        String array = getPortStatusArrayString(text);
        log_.debug("port: " + array);
        // null comes only from the chassis-mode map lookup; box mode returns an empty string
        // instead.
        if (array == null) {
            diff_ = "module(" + moduleName_ + ") not found";
            return -1;
        }
        if ((1 <= port_ && port_ <= array.length()) == false) {
            diff_ = "module(" + moduleName_ + ") port(" + port_ + ") not found";
            return -1;
        }
        char target = array.charAt(port_ - 1);
        if (target == expect_) {
            return text.length(); // マッチ
        }
        diff_ = "module(" + moduleName_ + ") port(" + port_ + ") is not '" + expect_ + "'";
        return -1;
    }

    /**
     * Example: "Port 1 T.T 2 TT" skips Port and then gives {1=T.T, 2=TT}. Status tokens that come
     * before the first name are dropped.
     */
    private Map<String, String> getModules(String text) {
        Map<String, String> result = new HashMap<String, String>();
        StringTokenizer tokenizer = new StringTokenizer(text, " ");
        if (tokenizer.hasMoreTokens()) { // 1つ読み飛ばし
            tokenizer.nextToken();
        }
        StringBuffer temp = new StringBuffer();
        String lastName = null;
        while (tokenizer.hasMoreTokens()) {
            String token = tokenizer.nextToken();
            // Consecutive status tokens are joined without spaces, so "1 ...... .T" gives
            // 1=.......T.
            if (token.matches("[\\.TtIiFfRr]+") == true) {
                temp.append(token);
                continue;
            }
            if (lastName != null) {
                // A repeated name overwrites its earlier entry, so the last run seen for that name
                // wins.
                result.put(lastName, temp.toString());
            }
            lastName = token;
            temp = new StringBuffer();
        }
        if (lastName != null) {
            result.put(lastName, temp.toString());
        }
        return result;
    }

    private String getPortStatusArrayString(String text) {
        if (isBoxType()) { // Box形式
            Matcher matcher = BOX_TYPE_PATTERN.matcher(text);
            if (matcher.find()) {
                // Spaces are removed so that index n-1 holds port n. For example, "...... .T"
                // becomes ".......T", where port 8 is T.
                return matcher.group(3).replaceAll(" ", "");
            } else {
                log_.debug("no match.");
                // The empty string then fails the port range check in matches.
                return "";
            }
        } else {
            Map<String, String> modules = getModules(text);
            return modules.get(moduleName_);
        }
    }

    public void dumpDiff() {
        log_.debug(diff_);
    }

    private boolean isBoxType() {
        if (moduleName_ == MODULE_NOT_IDENTIFIED) {
            return true;
        }
        return false;
    }

    public int findsFirst(String text, int startIndex) {
        // Only matches is supported; searching for this token is refused.
        throw new java.lang.UnsupportedOperationException("ApresiaPortDefinitionは、findに対応していません．");
    }

    public int getStartIndex() {
        throw new java.lang.UnsupportedOperationException("ApresiaPortDefinitionは、findに対応していません．");
    }
}
