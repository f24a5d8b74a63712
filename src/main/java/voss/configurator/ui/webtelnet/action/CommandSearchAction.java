/*
 * Looks up the templates available for the node named by the "node" parameter through
 * TemplateFinder at configurator.server. It writes their names as a JSON array in the order the
 * finder returns them.
 */
package voss.configurator.ui.webtelnet.action;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import net.sf.json.JSONArray;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import voss.configurator.document.ScriptTemplate;
import voss.configurator.ui.web.WebContext;
import voss.configurator.ui.webtelnet.model.TemplateFinder;

/**
 * 指定したノードに対して可能なテンプレートを検索する。
 *
 */
public class CommandSearchAction {

	private static final Log log = LogFactory.getLog(CommandSearchAction.class);
	private final WebContext webContext;

	public CommandSearchAction(WebContext webContext) {
		this.webContext = webContext;
	}

	public void execute() throws IOException {
		log.debug("node: " + webContext.getStringParameter("node"));
		
		TemplateFinder templateFinder = new TemplateFinder();
		templateFinder.setServerAddress(webContext.getContext().getInitParameter("configurator.server"));
		// The same parameter is read a second time here, after the debug log above.
		List<ScriptTemplate> templateList = templateFinder.search(webContext.getStringParameter("node"));

		webContext.getResp().setContentType("text/javascript; charset=utf-8");
		webContext.getResp().getWriter().print(JSONArray.fromObject(getCommandNames(templateList)).toString());
		webContext.getResp().getWriter().flush();
	}

	private List<String> getCommandNames(List<ScriptTemplate> templateList) {
		// Sized to the template list; duplicate names are kept, and an empty list gives "[]".
		List<String> result = new ArrayList<String>(templateList.size());
		for (ScriptTemplate template: templateList) {
			result.add(template.getName());
		}
		return result;
	}
}
