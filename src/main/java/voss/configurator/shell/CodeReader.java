/*
 * Decodes a raw terminal byte stream into tokens, one per read call: 0x1b 0x5b followed by 0x41 to
 * 0x44 becomes CursorMove 1 to 4, 0x1b 0x5b 0x33 or 0x34 then 0x7e and a lone 0x7f become Delete,
 * 0x08 becomes BackSpace, CR followed by NUL or LF becomes Enter, and any other byte becomes a
 * CharacterByte.
 */
package voss.configurator.shell;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

// 型エスケープ系も含めたInputStream上の1文字または型エスケープシーケンスに対応する文字を取得する
public class CodeReader {
	private final InputStream in;
	
	private static Log log = LogFactory.getLog(CodeReader.class);
	
	public CodeReader(InputStream in){
		this.in = in;
	}

	public Code read() throws IOException {
		// Loops so that skipped input, such as an unknown escape or a lone LF, is dropped and
		// reading goes on with the next byte.
		for(;;){
			int ch = in.read();
			if(ch == -1){
				throw new IOException("EOF");
			}else if(ch == 0x1b){
				ch = in.read();
				if(ch == 0x5b){
					ch = in.read();
					switch(ch){
					case 0x41:
						return new CursorMove(1);
					case 0x42:
						return new CursorMove(2);
					case 0x43:
						return new CursorMove(3);
					case 0x44:
						return new CursorMove(4);
					case 0x33:
					case 0x34:
						// [0x1b][0x5b][0x33 or 0x34][0x7e] は削除
						ch = in.read();
						if(ch == 0x7e){
							return new Delete();
						}
					default:
						log.debug("Unknown escape ["+Integer.toHexString( ch )+"]");
					}
				}else{
					log.debug("Unknown escape ["+Integer.toHexString( ch )+"]");
				}
			}else if(ch == 0x08){  // backspace
				return new BackSpace();
			}else if(ch == 0x7f){  // delete
				return new Delete();
			}else if(ch == 0x0d){   
				// CRの後にはNULまたはLFが続く
				ch = in.read();
				if(ch == 0 || ch == 0x0a){
					return new Enter();
				}else{
					// Any other byte after CR ends reading with an IOException; at EOF the -1
					// prints as FF.
					throw new IOException("[0x0D][0x"+Integer.toHexString(ch & 0xff).toUpperCase()+"] is coming.");
				}
			}else if(ch == 0x0a){
				continue;
			}else{
				return new CharacterByte((byte)ch);
			}
		}
	}
}
