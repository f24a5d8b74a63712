/*
 * Loads the command_syntax elements of a configuration document and compiles each normalized body
 * into an interpreter. It then answers whether a command line fits any of these syntaxes. A
 * command fits a syntax when interpreting it completes without InterpretException. Syntaxes are
 * tried in document order, and interpret returns the variables bound by the first syntax that
 * fits. isValidForSyntaxCommand instead treats its argument as a regular expression tested against
 * each raw syntax body.
 */
package voss.configurator.document;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import voss.configurator.interpreter.CompileException;
import voss.configurator.interpreter.Context;
import voss.configurator.interpreter.InterpretException;
import voss.configurator.interpreter.Interpreter;
import voss.configurator.interpreter.TemplateCompiler;

/**
 * 設定内コマンドの文法定義のリスト設定。<br/>
 */
public class CommandSyntaxSet extends ConfigIDDocument implements DeviceKnowledge {

    public static final String ROOT_TAG_NAME = "command_syntax_set";
    private final List<CommandSyntax> commandSyntaxes_ = new ArrayList<CommandSyntax>();

    /**
     * 設定読込。
     * @param document Document設定。not null
     * @throws DocumentException　設定に不備がある場合
     */
    public CommandSyntaxSet(Document document) throws DocumentException {
        super(document, new ConfigIdentifier(document.getDocumentElement()));

        initializeCommandSyntaxSet(document);

    }

    private void initializeCommandSyntaxSet(Document document) throws DocumentException {

        // Searches all descendants of the root, so nested command_syntax elements are included.
        NodeList list = document.getDocumentElement().getElementsByTagName("command_syntax");
        for(int i = 0 ; i < list.getLength() ; ++i) {
            commandSyntaxes_.add(new CommandSyntax((Element)list.item(i)));
        }
    }

    /*
     * 文法コマンドに対して有効かを判定する
     */
    public boolean isValidForSyntaxCommand(String syntaxCommand) {
        Iterator iterator = commandSyntaxes_.iterator();
        while(iterator.hasNext()){
            CommandSyntax commandSyntax = (CommandSyntax)iterator.next();
            // The argument is the pattern and the stored body is the text, so the whole body must
            // match. For example, "set .*" matches a body "set interface ...", and any regex
            // metacharacters in the argument take effect.
            if(commandSyntax.getBody().matches(syntaxCommand)){
                return true;
            }
        }
        
        return false;
    }
    
    public boolean isValid(String command, Map typeDictionary){
    	Iterator i = commandSyntaxes_.iterator();
    	while(i.hasNext()) {
    		CommandSyntax commandSyntax = (CommandSyntax)i.next();
    		Interpreter interpreter = commandSyntax.getInterpreter();
    		
    		if(isMatch(interpreter, command, typeDictionary)){
    			return true;
    		}
    	}
    	
    	return false;   	
    }
    
    /**
     * The result depends only on whether interpret throws; any variables bound during the attempt
     * are discarded.
     */
    private boolean isMatch(Interpreter interpreter, String command, Map typeDictionary){
    	Context context = new Context(command, typeDictionary);
		try {
			interpreter.interpret(context);
			return true;
		} catch (InterpretException e) {
			return false;
		}    	
    }
    
    @Override
    public CheckResult checkLoad(CheckContext context) {
        return super.checkLoad(context);
    }
    
    public Map interpret(String command, Map typeDictionary) {
    	Iterator i = commandSyntaxes_.iterator();
    	while(i.hasNext()) {
    		CommandSyntax commandSyntax = (CommandSyntax)i.next();
    		Interpreter interpreter = commandSyntax.getInterpreter();
    		
    		// A new Context is built for each syntax, so variables bound during a failed attempt
    		// are not carried into the next one.
    		Context context = new Context(command, typeDictionary);
    		try {
    			interpreter.interpret(context);
    			return context.getVariables();
    		} catch (InterpretException e) {
    			continue;
    		}
    	}
    	
    	// null, not an empty map, means no syntax accepted the command, so callers must check for
    	// it.
    	return null;    	
    }
    
    public static class CommandSyntax{

        private Interpreter commandInterpreter_;
        private final String body_;
        
        /**
         * A template that fails to compile aborts loading of the whole set with DocumentException.
         */
        public CommandSyntax(Element element) throws DocumentException {
            body_ = DocumentUtil.getNormalizeBody(element);
            try {
                commandInterpreter_ = new TemplateCompiler(body_).compile();
            } catch (CompileException e) {
                throw new DocumentException(e);
            }
        }
        
        public Interpreter getInterpreter() {
            return commandInterpreter_;
        }
        
        public String getBody() {
            return this.body_;
        }
        
    }
    
    /**
     * Returns the internal list itself, so changes made through it alter the syntaxes this set
     * checks against.
     */
    public List<CommandSyntax> getCommandSyntaxes() {
        return this.commandSyntaxes_;
    }

}
