/*
 * A Type that matches a regular expression at the context's current index and returns the matched
 * text.
 */
package voss.configurator.interpreter;

import java.io.Serializable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RegexType implements Type, Serializable {
    private static final long serialVersionUID = 1L;
    private final String typeName_;
    private final Pattern pattern_;

    public RegexType( String typeName, String pattern ){
        typeName_ = typeName;
        pattern_ = Pattern.compile(pattern);
    }
    
    public String interpret( Context context ) throws InterpretException {
        // The pattern is applied to the text from the index onward, and lookingAt requires the
        // match to start exactly there rather than further on.
        Matcher matcher = pattern_.matcher(context.getText().substring( context.getIndex()));
        if( matcher.lookingAt() ){
            // matcher.end() is relative to that substring, so it is added to the index: a match of
            // "Ge30/100" from index 5 moves the index to 13.
            context.setIndex( context.getIndex() + matcher.end() );
            return matcher.group();
        }
        throw new InterpretException("no match regex type : " + typeName_);
    }
    
    public String getRegex(){
        return pattern_.pattern();
    }
}
