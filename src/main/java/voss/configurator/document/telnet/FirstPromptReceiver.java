/*
 * Reads characters until the current line satisfies the first-prompt interpreter from TelnetData,
 * then returns everything read up to and including that line. Backspace removes the last buffered
 * character, and completed lines move from the line buffer into the result. Each candidate line is
 * set as the context text before it is interpreted, so the shared context holds whatever the
 * interpreter records. receive resets both buffers, so one receiver can be reused.
 */
package voss.configurator.document.telnet;

import java.io.IOException;
import java.io.Reader;
import java.util.Arrays;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import voss.configurator.interpreter.Context;
import voss.configurator.interpreter.InterpretException;
import voss.configurator.interpreter.Interpreter;

public class FirstPromptReceiver {
	private static Log log_ = LogFactory.getLog(FirstPromptReceiver.class);
	private final Reader in_;
	private final Context context_;
	private final Interpreter firstPrompt_;
	private final String newLineCharacter_;
	private StringBuffer result_;
	private StringBuffer lineBuffer_;

	public FirstPromptReceiver(TelnetData telnetData, Reader in, Context context){
		in_ = in;
		context_ = context;
		firstPrompt_ = telnetData.getFirstPromptInterpreter();
		newLineCharacter_ = telnetData.getNewLineCharacter();
		log_.debug("expected first prompt:[" + firstPrompt_ + "] new_line:[" + toString(newLineCharacter_.getBytes()) + "]");
	}

	/**
	 * Formats bytes as signed decimals followed by spaces for logging; "\r\n" gives "13 10 ".
	 */
	private String toString(byte[] bytes){
		StringBuffer result = new StringBuffer();
		for(int i = 0; i < bytes.length; i++){
			result.append(Byte.toString(bytes[i]));
			result.append(" ");
		}
		return result.toString();
	}

	public String receive() throws IOException {
		result_ = new StringBuffer();
		lineBuffer_ = new StringBuffer();
		while(receiveOne()){
		}
		log_.debug("receive variables:");
		context_.dumpVariable();
		return result_.toString();
	}

	/**
	 * Returns false only when the prompt matches. End of stream throws IOException. A backspace on
	 * an empty line is not consumed and is buffered like any other character.
	 */
	private boolean receiveOne() throws IOException{
		int ch = in_.read();
		if(ch == -1) 
			throw new IOException("not found first prompt (read() reuslt=-1)");
		else if(checkBackSpace(ch)){
		} else {
			return receiveNormalizedOne(ch);
		}
		return true;
	}

	private boolean receiveNormalizedOne(int ch){
		lineBuffer_.append((char)ch);
		// The whole current line is tested after every character, so a prompt with no trailing
		// newline is still found.
		if(isMatch(firstPrompt_, lineBuffer_.toString())){
			result_.append(lineBuffer_);
			log_.debug("firstPrompt matched");
			context_.dumpVariable();
			return false;
		}
		checkNewLine();
		return true;
	}

	private boolean checkBackSpace(int ch){
		if((ch == 0x08) && lineBuffer_.length() >= 1){
			lineBuffer_.deleteCharAt(lineBuffer_.length() - 1);
			return true;
		}
		return false;
	}

	/**
	 * All three endings are checked in turn. For "ab\r\n" the first check flushes the line and the
	 * later ones see an empty buffer. A lone "\r" ends no line until its next character arrives.
	 */
	private void checkNewLine(){
		checkNewLineFor("\r\n");
		checkNewLineFor("\r\0");
		checkNewLineFor("\n");
	}

	private void checkNewLineFor(String newLineCharacter){
		int lastIndex = lineBuffer_.length() - newLineCharacter.length();
		if(lastIndex >= 0 && lineBuffer_.substring(lastIndex).equals(newLineCharacter)){
			log_.debug("new line [" + lineBuffer_.toString().substring(0, lastIndex) + "]");
			result_.append(lineBuffer_);
			lineBuffer_ = new StringBuffer();
		}
	}

	private boolean isMatch(Interpreter interpreter, String text) {
		log_.debug(Arrays.toString(text.getBytes()));
		context_.setText(text);
		try{
			interpreter.interpret(context_);
			log_.debug("isMatch:" + interpreter + ":" + text + " ... ok");
			return true;
		} catch(InterpretException e){
			return false;
		}
	}

}
