/*
 * Prepares the two-file config diff page. It takes the request URL up to "commit-list-action" as
 * the base, finds the checked config file parameters, requires exactly two, and passes the two
 * file URIs, the base and a URL that reproduces this selection to diff.jsp as request attributes.
 */
package voss.configurator.ui.configversioning.web.action;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import voss.configurator.ui.web.Web;
import voss.configurator.ui.web.WebContext;

public class ConfigDiffAction extends Web {

    private static final Log log = LogFactory.getLog(ConfigDiffAction.class);
    
    public ConfigDiffAction(WebContext webContext) {
        super(webContext);
    }

    public void execute() throws ServletException, IOException {
        String url = getWebContext().getReq().getRequestURL().toString();
        // E.g. ".../configsearch/commit-list-action" gives ".../configsearch/"; if the marker is
        // absent the full URL is kept as the base.
        int last = url.indexOf("commit-list-action");
        
        if (last != -1) {
            url = url.substring(0, last);
        }
        
        log.debug("base url:" + url);
        
        List<String> fileNames = getCheckedConfigFileNames();
        
        // Zero, one or three or more checked files all fail the request.
        if (fileNames.size() != 2) {
            throw new ServletException("ファイルが2つ選択されていません。");
        }
        
        // Each file URI is the base plus the parameter name, such as ".../configsearch/config-x",
        // a path the servlet renders with ConfigView.
        getWebContext().getReq().setAttribute("diffFile1Uri", url + fileNames.get(0));
        getWebContext().getReq().setAttribute("diffFile2Uri", url + fileNames.get(1));
        getWebContext().getReq().setAttribute("codeBase", url);
        // Parameter names are URL-encoded here but used raw in the file URIs above.
        getWebContext().getReq().setAttribute("location",
                            url
                            + "commit-list-action?diff=true"
                            + "&" + URLEncoder.encode(fileNames.get(0), "UTF-8") + "=true"
                            + "&" + URLEncoder.encode(fileNames.get(1), "UTF-8") + "=true"
                            );
        
        getWebContext().forward("/WEB-INF/pages/configversioning/diff.jsp");
    }

    private List<String> getCheckedConfigFileNames() {
        List<String> result = new ArrayList<String>();
        
        for (Map.Entry<String, String[]> entry : getWebContext().getParameterMap().entrySet()) {
            log.debug("key:" + entry.getKey());
            // A file counts as checked only when its name starts with "config-" and the value
            // returned by getParameter is non-empty; the order of the two names follows the
            // parameter map's iteration order.
            if (entry.getKey().startsWith("config-")
                    && getWebContext().getParameter(entry.getKey()).length() >= 1) {
                result.add(entry.getKey());
            }
        }
        
        return result;
    }

}
