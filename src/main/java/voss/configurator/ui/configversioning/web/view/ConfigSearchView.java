/*
 * Renders the config search page. execute copies every request parameter into request attributes
 * and forwards to the search JSP. The two setters put an error list and a commit log list on the
 * same request, so they have to run before execute forwards for the JSP to see them.
 */
package voss.configurator.ui.configversioning.web.view;

import java.io.IOException;
import java.util.Collection;

import javax.servlet.ServletException;

import voss.configurator.configversioning.CommitLog;
import voss.configurator.ui.web.Web;
import voss.configurator.ui.web.WebContext;

public class ConfigSearchView extends Web {

	public ConfigSearchView(WebContext context) {
		super(context);
	}
	
	public void execute() throws ServletException, IOException {
		// Copying the parameters lets the JSP show the submitted search values again next to the
		// results or errors.
		getWebContext().setAttributesFromAllParameters();
		getWebContext().forward("/WEB-INF/pages/configversioning/configsearch.jsp");
	}
	
	public void setErrorList(Collection<String> errorList) {
		getWebContext().getReq().setAttribute("errorList", errorList);
	}
	
	public void setCommitLogList(Collection<CommitLog> commitLogList) {
		getWebContext().getReq().setAttribute("commitLogList", commitLogList);		
	}
}
