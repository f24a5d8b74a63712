/*
 * Runs a single-line editor over a terminal connection. readLine pulls tokens from a CodeReader
 * and passes each to its own visit methods. These edit the buffer at the cursor offset and echo
 * the matching bytes through a CR/LF-normalizing stream. buf, offset and finished are shared by
 * these methods, reset at the start of each readLine, and reading stops once an Enter arrives.
 */
package voss.configurator.shell;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class LineEditor implements CodeVisitor {
	private final InputStream in;
	private final OutputStream out;

// 行編集中の文字列
	private StringBuffer buf;
	private boolean finished;
	private int offset;

	private static Log log = LogFactory.getLog(LineEditor.class);

	public LineEditor(InputStream in, OutputStream out) {
		this.in = in;
		this.out = new LineNormalizedOutputStream(out);
	}

	public String readLine() throws IOException {
		buf = new StringBuffer();
		finished = false;
		offset = 0;

		CodeReader reader = new CodeReader(in);
		while (!finished) {
			try{
				reader.read().accept(this);
			}catch(RuntimeException e){
				if(e.getCause() instanceof IOException){
					throw (IOException)e.getCause();
				}else{
					throw e;
				}
			}
		}
		return buf.toString();
	}

	private void doEchoBack(Code code){
		CodeByteEncoder encoder = new CodeByteEncoder();
		code.accept(encoder);
		try {
			out.write(encoder.getBytes());
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	public void visitCharacter(CharacterByte character) {
		// ch is a signed byte, so input bytes 0x80 to 0xff (for example 0xE3, read as -29) fall
		// outside this range and are only logged.
		if( 0x20 <= character.ch && character.ch <= 0x7e){
			buf.insert(offset, new String(new byte[]{character.ch}).charAt(0));
			offset++;
			doEchoBack(character);
		}else{
			log.debug("visitCharacter else["+Integer.toHexString( 0xff & character.ch ).toUpperCase()+"]");
		}
	}

	public void visitCorsorMove(CursorMove cursorMove) {
		log.debug("visitCorsorMove ["+cursorMove.direction+"]");

		switch (cursorMove.direction) {
			case 3: // 右
				// A right move is applied only while the cursor is before the end: in "ab" at
				// offset 2 it is ignored and not echoed.
				if(offset < buf.length()){
					offset++;
					doEchoBack(cursorMove);
				}
				break;
			case 4: // 左
				if(offset >= 1){
					offset--;
					doEchoBack(cursorMove);
				}
				break;
			default:
				// 行編集中は上下は無視
		}
	}

	public void visitEnter(Enter enter) {
		doEchoBack(enter);
		finished = true;
	}

	public void visitBackSpace(BackSpace backSpace) {
		// Removes the character left of the cursor: with "abc" and offset 2, 'b' is removed and
		// offset becomes 1.
		if(offset >= 1){
			buf.deleteCharAt(offset-1);
			offset--;
			doEchoBack(backSpace);
			log.debug(buf.toString());
		}else{
		log.debug("visitBackSpace else["+buf.toString()+"]");
		}
	}

	public void visitDelete(Delete delete) {
		// Removes the character under the cursor and leaves offset unchanged, so at the end of the
		// line nothing happens.
		if(offset < buf.length()){
			buf.deleteCharAt(offset);
			doEchoBack(delete);
			log.debug(buf.toString());
		}else{
		log.debug("visitDelete else["+buf.toString()+"]");
		}
	}

	public static void main(String[] args) throws IOException {
		Socket s = new ServerSocket(3333).accept();
		LineEditor editor = new LineEditor(s.getInputStream(),
				s.getOutputStream());
		System.out.println(editor.readLine());
	}
}
