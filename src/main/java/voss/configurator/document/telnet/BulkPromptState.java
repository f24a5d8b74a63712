/*
 * A prompt state that ignores commands and returns whatever input has arrived after a fixed wait.
 * exit returns the parent state, and login is unsupported.
 */
package voss.configurator.document.telnet;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.Reader;

import voss.configurator.autotelnet.PromptState;

public class BulkPromptState implements PromptState{

	private int waitMilliSecond_;
	private final PromptState parent_;
	private final Reader in_;
	private final PrintWriter out_;

	public BulkPromptState(PromptState parent, int waitMilliSecond, Reader in, PrintWriter out){
		waitMilliSecond_ = waitMilliSecond;
		parent_ = parent;
		in_ = in;
		out_ = out;
	}

	public String login() throws IOException{
		throw new UnsupportedOperationException();
	}

	public PromptState command(String command) throws IOException{
		return this;
	}

	/**
	 * Sleeps the whole wait, then drains only the characters the reader reports ready, without
	 * blocking. Output that arrives later is left for the next call. An interrupt becomes a
	 * RuntimeException.
	 */
	public String receive() throws IOException{
		try{
			Thread.sleep(waitMilliSecond_);
		} catch(InterruptedException e){
			throw new RuntimeException(e);
		}
		StringBuffer buf = new StringBuffer();
		while(in_.ready()){
			buf.append((char)in_.read());
		}
		return buf.toString();
	}

	public PromptState exit() throws IOException{
		return parent_;
	}

}
