/*
 * Writes the display name of the AAA context that the task scheduler at configurator.server
 * resolves for the caller's remote address.
 */
package voss.configurator.ui.webtelnet.action;

import java.io.IOException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import voss.configurator.aaa.AAAContext;
import voss.configurator.document.remote.TaskSchedulerModelFactory;
import voss.configurator.ui.model.TaskSchedulerModel;
import voss.configurator.ui.web.WebContext;

public class CurrentUserAction {
	private static final Log log = LogFactory.getLog(CurrentUserAction.class);
	private final WebContext webContext;
	
	public CurrentUserAction(WebContext webContext) {
		this.webContext = webContext;
	}

	public void execute() throws IOException {
		TaskSchedulerModel model = TaskSchedulerModelFactory.getTaskSchedulerModel(webContext.getContext().getInitParameter("configurator.server"));
		// The user is identified by client address alone, not by anything in the HTTP session.
		AAAContext aaaContext = model.activateDetailed(webContext.getReq().getRemoteAddr());
		webContext.getResp().setContentType("text/html; charset=UTF-8");
		webContext.getResp().getWriter().print(aaaContext.getDisplayName());
		webContext.getResp().getWriter().flush();
	}

}
