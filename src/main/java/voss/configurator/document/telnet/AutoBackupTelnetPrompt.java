/*
 * Opens a connection for the node through a MultiConnector and runs a StreamTelnetPrompt over it,
 * reconnecting when login signals a backup connection. create() stacks the raw stream in this
 * order: send delays, telnet negotiation, an optional more-paging filter, an optional
 * interruptable timeout filter. The constructor and login both keep streamPrompt_ and the
 * inherited telnetPrompt_ pointing at the same prompt. Option bits choose the filters and whether
 * the connector checks session limits.
 */
package voss.configurator.document.telnet;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import voss.configurator.autotelnet.NodeProfile;
import voss.configurator.autotelnet.StreamTelnetPrompt;
import voss.configurator.autotelnet.TelnetPrompt;
import voss.configurator.autotelnet.TelnetPromptFilter;
import voss.configurator.document.Node;
import voss.configurator.telnet.FilterIOStream;
import voss.configurator.telnet.IOStream;
import voss.configurator.telnet.InterruptableInputStream;
import voss.configurator.telnet.MoreFilter;
import voss.configurator.telnet.TelnetSocket;
import voss.configurator.telnet.TelnetTermInfo;
import voss.configurator.telnet.WaitIOStream;

public class AutoBackupTelnetPrompt extends TelnetPromptFilter implements TelnetPrompt {
	private static final Log log_ = LogFactory.getLog(AutoBackupTelnetPrompt.class);
	private StreamTelnetPrompt streamPrompt_;
	private final Node node_;
	private final NodeProfile nodeProfile_;
	private final TelnetData telnetData_;
	private final MultiConnector connector_;
	private boolean isUseMoreFilter_ = true;
	private boolean isUseTimeoutFilter_ = false;

	/**
	 * Bit flags combined with OR in the constructor's options. For example, 3 turns off both the
	 * more filter and session-limit checking, while 4 adds the timeout filter.
	 */
	public final static int NOTUSE_MOREFILTER    = 1;
	public final static int NOTCHECK_MAX_SESSION = 2;

	/**
	 * TelnetPromptの実行時に、タイムアウト値を考慮するならtrue.パイプなど、未対応のIOStreamに対して指定すると動かない。
	 */
	public final static int USE_TIMEOUTFILTER = 4;

	private final TelnetTermInfo telnetTermInfo;

	public AutoBackupTelnetPrompt(Node node, NodeProfile nodeProfile, TelnetData telnetData, int options, TelnetTermInfo telnetTermInfo) throws IOException {
		// Only set bits change the defaults, so options 0 keeps the more filter on, the timeout
		// filter off and session checking on.
		if((options & NOTUSE_MOREFILTER) != 0)    isUseMoreFilter_ = false;
		if((options & USE_TIMEOUTFILTER) != 0)    isUseTimeoutFilter_ = true;
		node_ = node;
		nodeProfile_ = nodeProfile;
		telnetData_ = telnetData;
		connector_ = new voss.configurator.document.telnet.MultiConnector(node);
		connector_.setCheckSessionMax((options & NOTCHECK_MAX_SESSION) == 0);
		this.telnetTermInfo = telnetTermInfo;
		// The first connection is opened here, so construction itself can throw IOException.
		streamPrompt_ = create();
		telnetPrompt_ = streamPrompt_;
	}
	
	/**
	 * バックアップ接続を自動実行することがある。
	 */
	public String login() throws IOException{
		// A BackupConnectException logs out the current session and opens a new connection through
		// the same connector. A failed logout only logs a warning. Login then retries recursively
		// for as long as it keeps throwing that exception.
		try{
			return streamPrompt_.login();
		} catch(BackupConnectException e){
			log_.debug("Try to login backup connection");
			try{
				streamPrompt_.logout();
			} catch(IOException e1){
				log_.warn("logout failed", e1);
			}
			streamPrompt_ = create();
			telnetPrompt_ = streamPrompt_;
			return login();
		}
	}
	
	/**
	 * If any layer fails to build, the raw connection is closed before the exception is rethrown.
	 */
	private StreamTelnetPrompt create() throws IOException{
		IOStream srcIO = connector_.connect();
		try{
			IOStream ioStream = new WaitIOStream(srcIO, node_.getByteSendWait(), node_.getEnterSendWait());
			ioStream = new TelnetSocket(ioStream, telnetTermInfo);
			if(isUseMoreFilter_)
				ioStream = new MoreFilter(ioStream, telnetData_.getMoreString().getBytes(telnetData_.getCharacterEncoding()));
			if(isUseTimeoutFilter_)
				ioStream = new InterruptableIOStream(ioStream, streamPrompt_);
			return new StreamTelnetPrompt(nodeProfile_, telnetData_, ioStream, false);
		} catch(IOException e){
			srcIO.close();
			throw e;
		}
	}
	
	public ConnectMethod getUsedConnectMethod(){
		return connector_.getUsedConnectMethod();
	}

	/**
	 * handle timeout error between interpreters.
	 */
	private class InterruptableIOStream extends FilterIOStream{
		private InterruptableInputStream in_;
		
		public InterruptableIOStream(IOStream src, TelnetPrompt telnetPrompt) throws IOException{
			super(src);
			in_ = new InterruptableInputStream(src.getInputStream());
			if(telnetPrompt != null)
				setTimeout(telnetPrompt.getTimeout());
		}

		public InputStream getInputStream(){
			return in_;
		}
		
		public void setTimeout(int time){
			in_.setTimeout(time);
		}
		
		public int getTimeout(){
			return in_.getTimeout();
		}
	}
}
