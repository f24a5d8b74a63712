/*
 * Checks a literal, variable, literal sequence against one input and its failure when the start is
 * shifted.
 */
package voss.configurator.interpreter;

import junit.framework.TestCase;
import junit.textui.TestRunner;

public class SequentialInterpreterTest extends TestCase{

    public SequentialInterpreterTest(String name) {
        super(name);
    }
    
    public static void main (String[] args) {
        TestRunner.run (SequentialInterpreterTest.class);
    }
    
    public void testInterpret(){
        SequentialInterpreter s = new SequentialInterpreter();
        s.add( new LiteralInterpreter("hage"));
        s.add( new VariableInterpreter( "a", "Integer"));
        s.add( new LiteralInterpreter("hoge"));
        Context context = new Context("hage1111hoge");
        // The variable's type name must be in the context's type dictionary for the sequence to
        // resolve "Integer".
        context.getTypeDictionary().put("Integer", new RegexType("Integer", "[0-9]+"));
        try {
            // "hage" takes indexes 0 to 4, the Integer type takes "1111" up to 8, and "hoge" ends
            // at 12.
            s.interpret(context);
        } catch (InterpretException e) {
            fail(context.toString());
        }
        assertEquals( context.getVariables().get("a"), "1111");
        
        // From index 1 the text reads "age1111hoge", so the first literal fails at once.
        context.setIndex(1);
        try {
            s.interpret(context);
            fail(context.toString());
        } catch (InterpretException e) {
            
        }
    }
}
