/*
 * Builds a connected TelnetPrompt for a node from its access profile, telnet data, login user and
 * agent ID.
 */
package voss.configurator.document.telnet;

import java.io.IOException;

import voss.configurator.aaa.User;
import voss.configurator.autotelnet.NodeProfile;
import voss.configurator.autotelnet.TelnetPrompt;
import voss.configurator.document.Node;

public interface TelnetPromptFactory {
	TelnetPrompt create(Node node, NodeProfile accessor,
			TelnetData telnetData, User loginUser, String agentID)
			throws IOException;
}
