/*
 * Wraps text that is already backslash-escaped and answers CharSequence calls from it unchanged.
 * Extra helpers read the escapes: indexOf skips escaped characters, getDecodedString resolves the
 * escapes, and escapeGroupCapturing turns plain groups into non-capturing ones. escape() builds an
 * instance from raw text by adding the escapes.
 */
package voss.configurator.interpreter;

import java.io.Serializable;

/*
 * 保持する文字列への委譲で、charSequenceの機能を提供する。同様にバックスラッシュのデコードやグループキャプチャに関する処理を追加してる。
 * 
 * src_は既にエスケープ済み、にしてもよい。
 */

public class EscapedString implements CharSequence, Serializable {
    private static final long serialVersionUID = 1L;

    public static EscapedString escape( String string ){
        return new EscapedString(escapeString(string));
    }

    /**
     * A backslash becomes two backslashes, and newline, carriage return and backspace become \n,
     * \r and \b; all other characters pass through.
     */
    private static String escapeString( String string ) {
        StringBuffer result = new StringBuffer();
        for( int i=0; i < string.length() ; i++ ){
            char ch = string.charAt(i);
            if(( ch == '\\' )){
                result.append("\\\\");
            } else if((ch == '\n')) {
                result.append("\\n");
            } else if((ch == '\r')) {
                result.append("\\r");
            } else if((ch == '\b')){
                result.append("\\b");
            } else {
                result.append(ch);
            }            
        }
        return result.toString(); 
    }
    
    private final CharSequence src_;  // already escaped string
    
    public EscapedString( CharSequence src){
        src_ = src;
    }
    
    public EscapedString substring( int start, int end ){
        return new EscapedString(src_.subSequence(start, end));
    }
    
    /**
     * Searches the raw text but ignores any character that follows a backslash.
     */
    public int indexOf( char findCh, int index ){
        for(; index < src_.length() ; index++ ){
            char ch = src_.charAt(index);
            if(ch == '\\' ){
                // Together with the loop increment this steps over the backslash and the character
                // after it. In hige\[[ a search for '[' from 0 skips the escaped one at 5 and
                // returns 6.
                index++; // skip backslash and next character
            } else if( src_.charAt(index) == findCh) {
                return index;
            }
        }
        return -1;
    }
    
    /*
     * 既にここではエスケープされた状態になっているので、EscapedStringの持つ文字列のエスケープを解除する
     */
    public String getDecodedString() {
        StringBuffer result = new StringBuffer();
        
        for( int i=0; i < src_.length() ; i++ ){
            char ch = src_.charAt(i);
            if( ch != '\\' ){
                result.append(ch);
            } else {
                // Advances onto the escaped character; \n, \r and \b are turned back into control
                // characters, and any other escaped character, such as \[, yields itself.
                ++i;
                ch = src_.charAt(i);
                if ( ch == 'n' ){
                    result.append( '\n' );
                } else if ( ch == 'r' ) {
                    result.append( '\r' );
                } else if ( ch == 'b' ) {
                    result.append( '\b' );
                } else {
                    result.append( ch );
                }
            }
        }
        return result.toString();
    }
    
    /**
     * group capture of regular experssion string. ex : (ab|cd) -> (?:ab|cd)
     */
    public String escapeGroupCapturing() {
        // Inserts "?:" after a '(' that has no backslash before it, has a character after it that
        // is not '?', and has no ':' two places after it. So (ab|cd) becomes (?:ab|cd), while
        // (?=x), \( and a '(' at the very end are copied unchanged.
        StringBuffer buf = new StringBuffer();
        for( int i = 0 ;  i  < src_.length() ; i++ ){
            char ch = src_.charAt(i);
            buf.append(ch);
            if( (ch == '(') && 
                    (( i <= 0 ) || (src_.charAt(i-1) != '\\' ))) {
                if( (src_.length() > i + 1) &&
                        ( src_.charAt(i + 1) != '?') &&
                        ((src_.length() <= i + 2) || (src_.charAt(i + 2) != ':'))) {
                    buf.append("?:");
                } 
            }
        }
        return buf.toString();
    }

    
    public int length() {
        return src_.length();
    }

    public char charAt( int index ){
        return src_.charAt(index);
    }

    public CharSequence subSequence(int start, int end) {
        return src_.subSequence( start, end );
    }    
    
    public String toString(){
        return src_.toString();
    }
}
