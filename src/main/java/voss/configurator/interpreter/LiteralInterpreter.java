/*
 * Matches one fixed string at the context's current index and moves the index past it.
 */
package voss.configurator.interpreter;

public class LiteralInterpreter extends Interpreter {
    private final String literal_;
    

    public LiteralInterpreter( String literal ) {
        literal_ = literal;
    }
    
    public void interpret( Context context ) throws InterpretException {
        
        int endIndex = context.getIndex() + literal_.length();
        
        // The length check comes first so substring cannot run past the end of the text; on
        // failure the index is left unchanged.
        if( (endIndex <= context.getText().length())
                &&
            context.getText().substring(context.getIndex(), endIndex).equals( literal_ )
        ){
            context.setIndex( endIndex );
        } else {
            throw new InterpretException("syntax error expect : " + literal_ );
        }
    }
    
    public String toString(){ return literal_; }
}
