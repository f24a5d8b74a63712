/*
 * Compiles a template string into a TemplateInterpreter made of literal text segments and
 * [Type:name] variable slots. The template is treated as already escaped, so a backslash-escaped
 * '[' stays part of the literal text. compile() walks the template with index_, adding literal
 * text up to each unescaped '[' and then handing the bracketed part to addVariable, which moves
 * index_ past the closing ']'.
 */
package voss.configurator.interpreter;

/**
 * 知りたいことなど.
 *  変数名に]と:を含めることはできない。
 */
public class TemplateCompiler {
    private final EscapedString template_;
    
    private int index_;
    
    public TemplateCompiler( String template ){
        if(template == null){
            throw new IllegalArgumentException("template source string is null");
        }
        template_ = new EscapedString(template);
    }
    
    public TemplateInterpreter compile() throws CompileException {
        // Reset so that compile can be called more than once on the same compiler.
        index_ = 0;
        TemplateInterpreter result = new TemplateInterpreter();
        
        while ( index_ < template_.length() ){
            int variableIndex = template_.indexOf( '[', index_ );
            if( variableIndex != -1 ){
                // When the '[' is at the current position there is no literal text before it, so
                // only the variable is added.
                if( index_ < variableIndex ){
                    // Literal segments are passed on still escaped; only the type and variable
                    // names are decoded in addVariable.
                    result.add(template_.substring(index_, variableIndex) .toString());
                    index_ = variableIndex;
                }
                addVariable(result);
            } else {
                // No unescaped '[' remains, so the rest of the template becomes one final literal.
                if( index_ < template_.length() ){
                    result.add(template_.substring(index_, template_.length()).toString());
                    index_ = template_.length();
                }
            }
        }
        
        return result;
    }

    private void addVariable(TemplateInterpreter result)
            throws CompileException {
        // index_ points at the '[' here, so the search starts from the bracket; escaped ':' and
        // ']' characters are skipped by indexOf.
        int delimitorIndex = template_.indexOf(':', index_);
        if( delimitorIndex == -1 ){
            throw new CompileException("no ':' in variable declaration.");
        }
        int endIndex = template_.indexOf( ']', delimitorIndex );
        if( endIndex == -1 ){
            throw new CompileException("no ']' in variable declaration.");
        }
        
        // Example: for hige\[[Integer:hage]\]hoge\n the '[' is at 6, ':' at 14 and ']' at 19. That
        // gives the type "Integer", the name "hage" and index_ 20, and compile then adds \]hoge\n
        // as the last literal.
        String typeName = template_.substring(index_ + 1, delimitorIndex).getDecodedString();
        String name = template_.substring(delimitorIndex + 1, endIndex).getDecodedString();
        index_ = endIndex + 1;
        result.addVariable(name, typeName);
    }
}
