/*
 * A prompt state whose receive reads the shared reader through an ExpectReceiver built for its
 * fixed expect string. command does nothing and returns this state, exit returns the parent, and
 * login is unsupported.
 */
package voss.configurator.document.telnet;

import java.io.IOException;
import java.io.Reader;

import voss.configurator.autotelnet.PromptState;
import voss.configurator.telnet.ExpectReceiver;

public class ExpectPromptState implements PromptState{
	private String expect_;
	private final PromptState parent_;
	private final Reader in_;
	
	public ExpectPromptState(PromptState parent, String expect, Reader in){
		parent_ = parent;
		expect_ = expect;
		in_ = in;
	}

	public String login() throws IOException{
		throw new UnsupportedOperationException();
	}

	public PromptState command(String command) throws IOException{
		return this;
	}

	public String receive() throws IOException{
		return new ExpectReceiver(expect_).receive(in_);
	}

	public PromptState exit() throws IOException{
		return parent_;
	}

}
