/*
 * Answers with a JSON array of the arguments of the template named by the "command" parameter for
 * the node named by "node". The template is looked up through TemplateFinder at the server given
 * by the configurator.server init parameter, and an unknown template gives "[]".
 */
package voss.configurator.ui.webtelnet.action;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import net.sf.json.JSONArray;

import voss.configurator.document.ScriptTemplate;
import voss.configurator.ui.web.WebContext;
import voss.configurator.ui.webtelnet.model.TemplateFinder;

/**
 * テンプレートの引数リストを取得する。
 *
 */
public class CommandArgumentsAction {
	private final WebContext webContext;

	public CommandArgumentsAction(WebContext webContext) {
		this.webContext = webContext;		
	}

	public void execute() throws IOException {
		webContext.getResp().setContentType("text/javascript; charset=utf-8");
		// json-lib turns each Argument into a JSON object built from its bean getters.
		webContext.getResp().getWriter().print(JSONArray.fromObject(getArgumentList()).toString());
		webContext.getResp().getWriter().flush();
	}

	private List<ScriptTemplate.Argument> getArgumentList() {
		// Used only as the empty fallback when no template is found.
		List<ScriptTemplate.Argument> result = new ArrayList<ScriptTemplate.Argument>();
		String nodeName = webContext.getStringParameter("node");
		String commandName = webContext.getStringParameter("command");
		
		TemplateFinder templateFinder = new TemplateFinder();
		templateFinder.setServerAddress(webContext.getContext().getInitParameter("configurator.server"));
		ScriptTemplate scriptTemplate = templateFinder.get(nodeName, commandName);
		if (scriptTemplate != null) {
			return scriptTemplate.getArguments();
		}
		return result;
	}
}
