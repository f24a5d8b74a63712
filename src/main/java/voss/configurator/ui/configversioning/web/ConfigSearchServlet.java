/*
 * Single servlet entry point for the config-search web pages. It splits the request URI on "/" and
 * uses segment 3 to forward static js, css, image and diff files, adds a trailing slash to the
 * bare top path, and for the configsearch path checks CONFIG_SEARCH authorization before choosing
 * the search view, commit list, diff action or single-config view. A RuntimeException from those
 * views is turned into a message shown on the search view. Any path that matches no rule gets a
 * 404.
 */
package voss.configurator.ui.configversioning.web;

import java.io.IOException;
import java.rmi.ConnectException;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.tmatesoft.svn.core.SVNException;

import voss.configurator.document.authorization.FeatureSubject;
import voss.configurator.ui.configversioning.web.action.CommitedDeviceListAction;
import voss.configurator.ui.configversioning.web.action.ConfigDiffAction;
import voss.configurator.ui.configversioning.web.view.ConfigSearchView;
import voss.configurator.ui.configversioning.web.view.ConfigView;
import voss.configurator.ui.web.WebContext;
import voss.configurator.ui.web.aaa.WebAAAClient;

public class ConfigSearchServlet extends HttpServlet {
    private static final long serialVersionUID = 1L;
    private final Log log = LogFactory.getLog(ConfigSearchServlet.class);
        
    /**
     * RuntimeException, ServletException and IOException are logged and rethrown.
     */
    @Override
    public void service(HttpServletRequest req, HttpServletResponse resp)
            throws ServletException, IOException {
        try {
            doService(req, resp);
        } catch (RuntimeException e) {
            log.error("failed to do service", e);
            // Each exception type is logged and then rethrown unchanged, so the container still
            // sees the failure.
            throw e;
        } catch (ServletException e) {
            log.error("failed to do service", e);
            throw e;
        } catch (IOException e) {
            log.error("failed to do service", e);
            throw e;
        }
    }

    private void doService(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
        WebContext webContext = new WebContext(getServletContext(), req, resp);
        // This must run before any request parameter is read; the servlet API decodes parameters
        // only once, after which the encoding is ignored.
        req.setCharacterEncoding("UTF-8");

        log.debug(req.getRequestURI());

        System.setProperty("datastore.uri", "rmi://"
                + getServletContext().getInitParameter("configurator.server") + "/dataStore");
        
        // For "/ctx/configsearch/js/a.js" this gives ["", "ctx", "configsearch", "js", "a.js"], so
        // index 2 is the feature name and index 3 the subpath.
        String[] pathVector = req.getRequestURI().split("/");

        // These four forwards check only segment 3, not segment 2, and use only segment 4, so
        // deeper paths such as ".../js/x/y.js" map to "/js/x".
        if (pathVector.length >= 5 && pathVector[3].equals("js")) {
            getServletContext().getRequestDispatcher(
                    Constants.CONTENTS_BASE_PATH + "/js/" + pathVector[4]).forward(req, resp);
            return;
        }

        if (pathVector.length >= 5 && pathVector[3].equals("css")) {
            getServletContext().getRequestDispatcher(
                    Constants.CONTENTS_BASE_PATH + "/css/" + pathVector[4]).forward(req, resp);
            return;
        }

        if (pathVector.length >= 5 && pathVector[3].equals("image")) {
            getServletContext().getRequestDispatcher(
                    Constants.CONTENTS_BASE_PATH + "/image/" + pathVector[4]).forward(req, resp);
            return;
        }

        if (pathVector.length >= 5 && pathVector[3].equals("diff")) {
            getServletContext().getRequestDispatcher(
                    Constants.CONTENTS_BASE_PATH + "/diff/" + pathVector[4]).forward(req, resp);
            return;
        }

        // split drops trailing empty strings, so "/ctx/configsearch" and "/ctx/configsearch/" both
        // give length 3; only the form without a slash is redirected, and the slashed form falls
        // through to the search view.
        if (pathVector.length == 3/* パスが一番上部だとき */&& !req.getRequestURI().endsWith("/")) {
            resp.sendRedirect(req.getRequestURI() + "/"/* 一階層下へ */);
            return;
        }

        try {
            if (pathVector.length >= 3/* intra/xx で　xxを取得 */
                    && pathVector[2].equals("configsearch")) {
                
                // When authorization fails the method returns without writing anything here,
                // leaving the response to WebAAAClient.
                if (!(new WebAAAClient(webContext)).auth(FeatureSubject.CONFIG_SEARCH)) {
                    return;
                }
                
                // Length 3 is the top page; the three length-4 branches that render fresh data
                // also send no-cache headers so the browser does not show stale search results.
                if (pathVector.length == 3) {
                    resp
                            .setHeader("Cache-Control",
                                    "no-store, no-cache, must-revalidate");
                    new ConfigSearchView(webContext).execute();
                } else if (pathVector.length == 4
                        && pathVector[3].equals("commit-list")) {
                    resp
                            .setHeader("Cache-Control",
                                    "no-store, no-cache, must-revalidate");
                    new CommitedDeviceListAction(webContext).execute();
                } else if (pathVector.length == 4
                        && pathVector[3].startsWith("commit-list-action")
                        && req.getParameter("diff") != null) {
                    // The diff branch needs both a path starting with "commit-list-action" and a
                    // "diff" parameter; other requests on that path match no branch and return
                    // with nothing rendered.
                    new ConfigDiffAction(webContext).execute();
                } else if (pathVector.length == 4
                        && pathVector[3].startsWith("config-")) {
                    resp
                            .setHeader("Cache-Control",
                                    "no-store, no-cache, must-revalidate");
                    new ConfigView(webContext, pathVector[3]).execute();
                }
                
                return;
            }
        } catch (RuntimeException e) {
            log.error("failed to do service", e);
            
            List<String> errorList = new ArrayList<String>();
            
            Throwable cause = e.getCause();
            
            // Only the direct cause is inspected: an RMI ConnectException means the ConfigManager
            // server is unreachable, an SVNException means Subversion failed, and anything else
            // gets a generic message.
            if (cause != null && cause instanceof ConnectException) {
                errorList.add("ConfigManager サーバと通信できませんでした");
            } else  if (cause != null && cause instanceof SVNException) {
                errorList.add("Subversion と通信できませんでした");
            } else {
                errorList.add("エラーが発生しました");
            }
            
            ConfigSearchView view = new ConfigSearchView(webContext);
            view.setErrorList(errorList);
            view.execute();
            return;
        }

        // Reached when segment 2 is not "configsearch" and no static forward or redirect applied.
        resp.sendError(HttpServletResponse.SC_NOT_FOUND, "Not found");
    }

}
