/*
 * Checks that RegexType matches only at the current index and returns the matched text.
 */
package voss.configurator.interpreter;

import junit.framework.TestCase;
import junit.textui.TestRunner;

public class RegexTypeTest extends TestCase{
    
    public RegexTypeTest( String name ){
        super( name );
    }
    
    public static void main( String[] args ){
        TestRunner.run(RegexTypeTest.class);
    }
    
    public void testInterpret(){
        RegexType regxType = new RegexType("Port", "Ge[0-9]+\\/[0-9]+");
        Context context = new Context("hage Ge30/100 hoge");
        // Index 5 is the 'G' of Ge30/100, so the pattern matches there.
        context.setIndex( 5 );
        try {
            assertEquals("Ge30/100", regxType.interpret(context) );
        } catch (InterpretException e) {
            fail(context.toString());
        }
        // Index 4 is the space before "Ge", and lookingAt cannot skip ahead to the later match.
        context.setIndex( 4 );
        try {
            regxType.interpret(context);
            fail(context.toString());
        } catch (InterpretException e) {
            //O.K
        }
    }
}
