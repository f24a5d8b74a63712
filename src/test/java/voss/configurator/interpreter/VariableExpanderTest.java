package voss.configurator.interpreter;

import java.util.HashMap;
import java.util.Map;

import junit.framework.TestCase;

public class VariableExpanderTest extends TestCase {

    public void testExpand() throws Exception {
        Map<String, String> map = new HashMap<String, String>();
        map.put("host", "r1");
        VariableExpander expander = new VariableExpander(map);
        // Variables are replaced, escapes decoded, typed placeholders left for PromptContext.
        assertEquals("r1\\[a]\n#", expander.expand(new EscapedString("[host]\\\\\\[a\\]\\n#")));
        assertEquals("[Prompt:]#", expander.expand(new EscapedString("[Prompt:]#")));
        // An escaped command (VariableUtil) keeps its own \[ \] as literal brackets.
        assertEquals("r1 [x]", expander.expand(EscapedString.escape("[host] \\[x\\]")));
    }

    public void testUndefined() {
        try {
            new VariableExpander(new HashMap<String, String>()).expand(new EscapedString("a[nothing]"));
            fail();
        } catch (ExpandException e) {
            // O.K
        }
    }
}
