/*
 * Tests VariableInterpreter, which matches a typed value at the context's current index, stores it
 * under a variable name and advances the index. Also tests templates built by TemplateCompiler,
 * which match only when they consume all of the remaining text.
 */
package voss.configurator.interpreter;

import junit.framework.TestCase;

public class VariableInterpreterTest extends TestCase {

    public void testInterpret() throws Exception {
        Context context = new Context("Ge1/2 up");
        context.getTypeDictionary().put("Port", new RegexType("Port", "Ge[0-9]+/[0-9]+"));
        new VariableInterpreter("if", "Port").interpret(context);
        assertEquals("Ge1/2", context.getVariables().get("if"));
        // The index moves to 5, the length of "Ge1/2", stopping before the space that follows.
        assertEquals(5, context.getIndex());
        // A type missing from the dictionary is a mismatch, not a crash.
        try {
            // "Unknown" has no entry in the dictionary, so interpret fails with an
            // InterpretException.
            new VariableInterpreter("x", "Unknown").interpret(context);
            fail();
        } catch (InterpretException e) {
            // O.K
        }
    }

    /**
     * A template must cover the whole rest of the text; names and types come back in order.
     */
    public void testTemplate() throws Exception {
        TemplateInterpreter template = new TemplateCompiler("interface [Port:if] [Any:]").compile();
        Context context = new Context("interface Ge1/2 shutdown");
        // Capture groups in the Port regex do not change what is stored; the test still expects
        // the whole match "Ge1/2".
        context.getTypeDictionary().put("Port", new RegexType("Port", "Ge([0-9]+)/([0-9]+)"));
        context.getTypeDictionary().put("Any", new RegexType("Any", ".+"));
        assertTrue(template.isMatch(context));
        assertEquals("Ge1/2", context.getVariables().get("if"));
        // "[Any:]" has a type but no variable name, so only "if" is stored and the map holds one
        // entry.
        assertEquals(1, context.getVariables().size());
        assertEquals(java.util.Arrays.asList("Port", "Any"), template.getTypeNames());
        assertEquals(java.util.Arrays.asList("if"), template.getVariableNames());
        // A new context over the same dictionary; with nothing after "Ge1/2", ".+" for Any has no
        // text to match, so the template fails.
        context = new Context("interface Ge1/2", context.getTypeDictionary());
        assertFalse(template.isMatch(context));
    }
}
