/*
 * Runs child interpreters one after another on the same Context, so each starts where the previous
 * one stopped.
 */
package voss.configurator.interpreter;

import java.util.Iterator;
import java.util.List;
import java.util.Vector;

public class SequentialInterpreter extends Interpreter {
    
   private final List elements = new Vector(); // Interpreter

    public SequentialInterpreter(){ }

    public void add( Interpreter element ){
        elements.add(element);
    }
    
    public void interpret( Context context ) throws InterpretException {
        // トレースするならここにも　toString()を入れるとわかりやすい。
        toString();
        // Elements run in the order they were added; the first InterpretException stops the loop
        // and propagates, and the index stays where the earlier elements left it.
        for ( Iterator i = elements.iterator(); i.hasNext(); ){
                Interpreter interpreter = (Interpreter)i.next();
                interpreter.interpret( context );
        }
    }
    /**
     * Lists the children's strings in braces, comma-separated; two literals "a" and "b" give
     * {a,b}.
     */
    public String toString(){
       StringBuffer result = new StringBuffer(); 
       result.append("{");
       for ( Iterator i = elements.iterator(); i.hasNext(); ){
        Interpreter interpreter = (Interpreter)i.next();
        result.append( interpreter );
        if( i.hasNext() ){
            result.append(',');
        }
       } 
       result.append("}");
       return result.toString();
    }
}
