/*
 * Base of the matchers that consume text from a Context: interpret either advances the context or
 * throws InterpretException.
 */
package voss.configurator.interpreter;

import java.io.Serializable;

public abstract class Interpreter implements Serializable {
    
    public abstract void interpret( Context context ) throws InterpretException ;
    
    /**
     * Turns a failure into false. The context is not reset, so on success the index has moved, and
     * on failure earlier steps of a sequence may already have moved it.
     */
    public boolean isMatch(Context context) {
        try {
            interpret(context);
            return true;
        } catch (InterpretException e) {
            return false;
        }
    }
}
