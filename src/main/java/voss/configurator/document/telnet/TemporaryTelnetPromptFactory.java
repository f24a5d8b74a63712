/*
 * Creates AccessManagementPrompt sessions already connected to a node, using one lazily created
 * shared factory instance.
 */
package voss.configurator.document.telnet;

import java.io.IOException;

import voss.configurator.aaa.User;
import voss.configurator.autotelnet.NodeProfile;
import voss.configurator.autotelnet.TelnetPrompt;
import voss.configurator.document.Node;
import voss.configurator.server.amstransport.AccessManagementPrompt;

public class TemporaryTelnetPromptFactory implements TelnetPromptFactory {
	private static TemporaryTelnetPromptFactory instance_;

	private TemporaryTelnetPromptFactory() {
	}

	/**
	 * Synchronized so that concurrent first calls create only one instance.
	 */
	public synchronized static TemporaryTelnetPromptFactory getInstance() {
		if (instance_ == null)
			instance_ = new TemporaryTelnetPromptFactory();
		return instance_;
	}

	public TelnetPrompt create(Node node, NodeProfile accessor,
			TelnetData telnetData, User loginUser, String agentID)
			throws IOException {
		AccessManagementPrompt result = new AccessManagementPrompt(loginUser);
		// On IOException the partly opened prompt is closed before the exception is rethrown, so
		// it is neither returned nor left open; other exceptions propagate without closing it.
		try {
			result.connectNode(node, accessor, telnetData, agentID);
		} catch (IOException e) {
			result.close();
			throw e;
		}
		return result;
	}

}
