/*
 * Compiles templates containing escaped brackets and newlines and runs them against matching input
 * to check the captured variable values.
 */
package voss.configurator.interpreter;

import junit.framework.TestCase;
import junit.textui.TestRunner;

public class TemplateCompilerTest extends TestCase{

    public TemplateCompilerTest( String name ){
        super( name );
    }
    
    public static void main( String[] args ){
        TestRunner.run( TemplateCompilerTest.class);
    }
    
    public void testCompile1() throws Exception{
        // In the template text \[ and \] are literal brackets and [Integer:hage] is the only
        // variable slot.
        TemplateCompiler compiler = new TemplateCompiler( "hige\\[[Integer:hage]\\]hoge\\n" );
        
        Context context = new Context( "hige[800]hoge\n");
        context.getTypeDictionary().put("Integer", new RegexType("Integer", "[0-9]+" ));
        Interpreter interpreter = compiler.compile();
        interpreter.interpret(context);
        assertEquals(context.getVariables().get("hage"), "800");
     }
    
    /**
     * コンパイル時とテンプレート内部のエスケープに問題がないか確認
     */
    public void testCompile2() throws Exception{
        TemplateCompiler compiler = new TemplateCompiler( "hige\\[[Any:hage]\\]hoge\\n" );
        
        
        Context context = new Context( "hige[\\800]hoge\n");
        context.getTypeDictionary().put("Any", new RegexType("Any", ".+" ));
        Interpreter interpreter = compiler.compile();
        interpreter.interpret(context);
        // The expected value keeps the backslash from the input, which shows the input text is
        // matched as given, not decoded.
        assertEquals(context.getVariables().get("hage"), "\\800");
     }
}
