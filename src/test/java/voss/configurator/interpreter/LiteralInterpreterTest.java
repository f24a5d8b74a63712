/*
 * Checks that LiteralInterpreter consumes consecutive copies of its literal and rejects text that
 * does not start with it.
 */
package voss.configurator.interpreter;

import junit.framework.TestCase;
import junit.textui.TestRunner;

public class LiteralInterpreterTest extends TestCase{

    public LiteralInterpreterTest( String name ) {
        super( name );
    }
    
    public static void main (String[] args) {
        TestRunner.run (LiteralInterpreterTest.class);
    }

    protected void setUp() throws Exception {
        super.setUp();
    }

    protected void tearDown() throws Exception {
        super.tearDown();
    }

    public void testInterpret() {
        LiteralInterpreter literalInterpreter = new LiteralInterpreter("hoge");
        // The input holds "hoge" twice, so both calls below should succeed.
        Context context = new Context("hogehoge");
        
        try {
            // The first call moves the index from 0 to 4.
            literalInterpreter.interpret(context);
        } catch (InterpretException e) {
            fail( e.getMessage() + " index:" + context.getIndex());
        }
        try {
            // The second call starts at 4 and moves the index to 8, the end of the text.
            literalInterpreter.interpret(context);
        } catch (InterpretException e) {
            fail( e.getMessage() + " index:" + context.getIndex());
        }
        
        // A fresh context starts again at index 0.
        context = new Context("hagehoge");
        try {
            // The new context starts with "hage", which does not match "hoge", so interpretation fails.
            literalInterpreter.interpret(context);
            fail();
        } catch (InterpretException e) {
            //O.K
        }
        
      
    }
}
