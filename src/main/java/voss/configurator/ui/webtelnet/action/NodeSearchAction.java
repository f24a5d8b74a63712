/*
 * Finds nodes matching the "prefix" parameter through NodeFinder at configurator.server. It writes
 * one sorted JSON array that holds each node's name followed by every alias.
 */
package voss.configurator.ui.webtelnet.action;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.sf.json.JSONArray;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import voss.configurator.document.Node;
import voss.configurator.document.StringIdentifier;
import voss.configurator.document.table.Identifier;
import voss.configurator.ui.web.WebContext;
import voss.configurator.ui.webtelnet.model.NodeFinder;

/**
 * 指定した文字列によりノードを検索する。
 *
 */
public class NodeSearchAction {

	private static final Log log = LogFactory.getLog(NodeSearchAction.class);
	private final WebContext webContext;

	public NodeSearchAction(WebContext webContext) {
		this.webContext = webContext;
	}

	public void execute() throws IOException {
		log.debug("NodeSearchAction");
		
		String prefix = webContext.getStringParameter("prefix");
		
		NodeFinder nodeFinder = new NodeFinder();
		nodeFinder.setServerAddress(webContext.getContext().getInitParameter("configurator.server"));
		List<Node> nodeList = nodeFinder.search(prefix);
		List<String> nodeNames = getNodeNames(nodeList);
		// Node names and aliases are sorted together as plain strings, and duplicates are kept.
		// Nodes "tk01" (alias "core") and "os02" give ["core","os02","tk01"].
		Collections.sort(nodeNames);
		
		webContext.getResp().setContentType("text/javascript; charset=utf-8");
		webContext.getResp().getWriter().print(JSONArray.fromObject(nodeNames).toString());
		webContext.getResp().getWriter().flush();
	}

	private List<String> getNodeNames(List<Node> nodeList) {
		List<String> result = new ArrayList<String>(nodeList.size());
		for(Node node : nodeList) {
			result.add(node.getName());
			for (Identifier id : node.getAliasList()) {
				// Every alias is cast to StringIdentifier, so an alias of any other Identifier
				// type throws ClassCastException.
				result.add(((StringIdentifier)id).getId());
			}
		}
		return result;
	}

}
