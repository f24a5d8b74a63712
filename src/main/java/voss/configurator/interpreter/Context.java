/*
 * Holds the shared state of one interpretation run: the input text, a cursor index into it, a
 * dictionary of named types and the variables captured so far. Interpreters read the text at the
 * index, advance the index on a match and store values in the variables map. A child context
 * shares the parent's type dictionary and text. Its variables go through a ContextVariableMap over
 * the parent's map, and ContextTest shows that a child's put is also visible in the parent.
 */
package voss.configurator.interpreter;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Context is used to be transmitted through the interpret process and be accumulated the result.
 */

public class Context {

    private static final Log log_ = LogFactory.getLog(Context.class);

    private String text_;
    
    /**
     * Position of the next unread character; each interpreter starts matching here.
     */
    private int index_ = 0;

    private Map<String, Type> typeDictionary_;
    
    /**
     * 変数一覧, キーが変数名。
     */
    private final Map<String, String> variables_ ; //variables dictionary , key = variable name
    
    /**
     * 親のcontextの変数・型辞書・テキストを引き継いで生成する。
     */
    public Context( Context parent ){
        // The child gets its own wrapper map, so sibling children keep separate values while
        // writes still reach the parent.
        variables_ = new ContextVariableMap( parent.getVariables() );
        typeDictionary_ = parent.getTypeDictionary();
        // The index is not copied: a child always starts at 0 even if the parent has advanced.
        text_ = parent.getText();
    }

    public Context( String text ){
        variables_ = new HashMap();
        text_ = text;
        typeDictionary_ = new HashMap<String, Type>(); 
    }
    
    public Context( String text, Map<String,Type> typeDictionary ){
        if(typeDictionary == null){
            throw new IllegalArgumentException("typeDictionary is null");
        }
        variables_ = new HashMap();
        text_ = text;
        typeDictionary_ = typeDictionary;
    }
    
    /**
     * @return 型辞書, キーが型名。
     */
    public Map<String, Type> getTypeDictionary(){
        return typeDictionary_;
    }

    public Map<String, String> getVariables(){
        return variables_; 
    }
    
    public  int getIndex(){     return index_; }

    public  String getText(){   return text_; }
    
    public  void setIndex( int index ){
        index_ = index;
    }
    
    public  void setText( String text ){
        // The index is reset because the old position means nothing in the new text.
        index_ = 0;
        text_ = text;
    }
    
    public String toString(){
        // For text "hogehoge" at index 4 this gives "index:4 near:h"; at the end of the text the
        // near part is empty.
        return new StringBuilder("index:").append(index_).append(" ").append("near:").append(index_ < text_.length() ? String.valueOf(text_.charAt(index_)) : "").toString();
    }

    
    public void dumpVariable(){
        Iterator<Map.Entry<String,String>> i = getVariables().entrySet().iterator();
        while( i.hasNext() ){
            Map.Entry<String,String> e = i.next();
            log_.debug("key[" + e.getKey() + "] value[" + e.getValue() +"]" );
        }
    }


}
