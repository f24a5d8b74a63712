/*
 * Checks how variables flow between a context and its children. A put through a child becomes
 * visible in the parent, but a sibling's later put on the same key does not change the first
 * child's value.
 */
package voss.configurator.interpreter;

import junit.framework.TestCase;

public class ContextTest extends TestCase {
    
    public void testGetVariables(){
        Context c1 = new Context("");
        
        Context c2 = new Context( c1 );
        Context c3 = new Context( c1 );

        c2.getVariables().put("A", "AV");
        assertEquals("AV", (String)c1.getVariables().get("A"));
        assertEquals("AV", (String)c2.getVariables().get("A"));
        assertEquals("AV", (String)c2.getVariables().get("A"));
        
        c3.getVariables().put("A", "AVV");
        assertEquals("AVV", (String)c1.getVariables().get("A"));
        // c2 still reads its own "AV" after c3 wrote "AVV", which shows reads come from the
        // child's own entry first.
        assertEquals("AV", (String)c2.getVariables().get("A"));
        assertEquals("AVV", (String)c3.getVariables().get("A"));
        
        
    }

}
