/*
 * Routes webtelnet requests by splitting the request URI on "/". Paths under js, css and image are
 * forwarded to files below /WEB-INF/pages/webtelnet. Other paths must have "webtelnet" as the
 * second segment and pass WebAAAClient authorisation for WEB_TELNET, and are then sent to the view
 * or to one action chosen by the third segment. service wraps doService and logs every failure. A
 * RuntimeException caused by ConnectException is answered with a reply instead of being rethrown.
 */
package voss.configurator.ui.webtelnet;

import java.io.IOException;
import java.rmi.ConnectException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import voss.configurator.document.authorization.FeatureSubject;
import voss.configurator.ui.web.WebContext;
import voss.configurator.ui.web.aaa.WebAAAClient;
import voss.configurator.ui.webtelnet.action.CommandArgumentsAction;
import voss.configurator.ui.webtelnet.action.CommandSearchAction;
import voss.configurator.ui.webtelnet.action.CurrentUserAction;
import voss.configurator.ui.webtelnet.action.ExecuteTemplateAction;
import voss.configurator.ui.webtelnet.action.NodeSearchAction;
import voss.configurator.ui.webtelnet.view.WebTelnetView;

public class WebTelnetServlet extends HttpServlet {

	private static final long serialVersionUID = 1L;
	private final Log log = LogFactory.getLog(WebTelnetServlet.class);
	
	public WebTelnetServlet() {
	}

	/* (非 Javadoc)
	 * @see javax.servlet.http.HttpServlet#service(javax.servlet.http.HttpServletRequest, javax.servlet.http.HttpServletResponse)
	 */
	@Override
	public void service(HttpServletRequest req, HttpServletResponse resp)
	throws ServletException, IOException {
		try {
			doService(req, resp);
		} catch(RuntimeException e) {
			// Only a RuntimeException whose cause is a ConnectException gets a reply here; any
			// other RuntimeException is logged and rethrown.
			Throwable cause = e.getCause();
			if (cause != null) {
				if (cause instanceof ConnectException) {
					resp.setContentType("text/html; charset=UTF-8");
					// Splits the URI the same way doService does. currentUserName gets an empty
					// body, executeTemplate gets an HTML error fragment, and every other path is
					// forwarded to configServerDown.html.
					String[] pathVector = req.getRequestURI().split("/");
					if (pathVector.length == 4 && pathVector[3].equals("currentUserName")) {
						return;
					}
					if (pathVector.length == 4 && pathVector[3].equals("executeTemplate")) {
						resp.getWriter().print("<div class='errorBlock'><h3>通信失敗</h3></div>");
						resp.getWriter().print("<pre class='consoleLog'>ConfigManager サーバと通信できませんでした</pre>");
						return;
					}
					getServletContext().getRequestDispatcher("/WEB-INF/pages/webtelnet/configServerDown.html").forward(req, resp);
				}
			}
			// Also runs after a ConnectException reply, so that case is logged as well but not
			// rethrown.
			log.error("failed to do service", e);
			if (!(cause instanceof ConnectException)) {
				throw e;
			}
		} catch(ServletException e) {
			log.error("failed to do service", e);
			throw e;
		} catch(IOException e) {
			log.error("failed to do service", e);
			throw e;
		}
	}
	
	private void doService(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
		WebContext webContext = new WebContext(getServletContext(), req, resp);
		// Set before any action reads a parameter, so the values are decoded as UTF-8.
		req.setCharacterEncoding("UTF-8");
		
		// Keeps the browser from reusing earlier search or execution responses.
		resp.setHeader("Cache-Control", "no-store, no-cache, must-revalidate");
		
		log.debug(req.getRequestURI());
		
		// "/ctx/webtelnet/nodeSearch" splits into "", "ctx", "webtelnet", "nodeSearch", so index 3
		// names the action and length 4 means one segment after webtelnet.
		String[] pathVector = req.getRequestURI().split("/");
		// split drops trailing empty strings, so "/ctx/webtelnet/" also has length 3. The endsWith
		// test is what keeps the redirected URL from being redirected again.
		if (pathVector.length == 3 && ! req.getRequestURI().endsWith("/")) {
			resp.sendRedirect(req.getRequestURI() + "/");
			return;
		}
		
		// Static files are forwarded before the authorisation check and without checking the
		// second segment. Only the fifth element is used, so "/ctx/webtelnet/js/a.js" goes to
		// .../js/a.js and any deeper segments are ignored.
		if (pathVector.length >= 5 && pathVector[3].equals("js")) {
			getServletContext().getRequestDispatcher("/WEB-INF/pages/webtelnet/js/" + pathVector[4]).forward(req, resp);
			return;
		}
		if (pathVector.length >= 5 && pathVector[3].equals("css")) {
			getServletContext().getRequestDispatcher("/WEB-INF/pages/webtelnet/css/" + pathVector[4]).forward(req, resp);
			return;
		}
		if (pathVector.length >= 5 && pathVector[3].equals("image")) {
			getServletContext().getRequestDispatcher("/WEB-INF/pages/webtelnet/image/" + pathVector[4]).forward(req, resp);
			return;
		}

		if (pathVector.length >= 3 && pathVector[2].equals("webtelnet")) {
			// When authorisation fails, this method returns without writing anything itself.
			if (new WebAAAClient(webContext).auth(FeatureSubject.WEB_TELNET) == false) {
				return;
			}
		} else {
			resp.sendError(404, "Not found");
			return;
		}
		
		// A four-segment path with an unknown name, or a longer path, matches no branch and gets
		// an empty response.
		if (pathVector.length == 3) {
			new WebTelnetView(webContext).execute();
		} else if (pathVector.length == 4 && pathVector[3].equals("nodeSearch")) {
			new NodeSearchAction(webContext).execute();
		} else if (pathVector.length == 4 && pathVector[3].equals("commandSearch")) {
			new CommandSearchAction(webContext).execute();
		} else if (pathVector.length == 4 && pathVector[3].equals("commandArguments")) {
			new CommandArgumentsAction(webContext).execute();
		} else if (pathVector.length == 4 && pathVector[3].equals("executeTemplate")) {
			new ExecuteTemplateAction(webContext).execute();
		} else if (pathVector.length == 4 && pathVector[3].equals("currentUserName")) {
			new CurrentUserAction(webContext).execute();
		}
	}
}
