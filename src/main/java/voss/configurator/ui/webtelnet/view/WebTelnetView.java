/*
 * Prepares the command input page of the web telnet UI. execute reads the node and command request
 * parameters, plus every parameter whose name starts with arg_, and builds a page title from them.
 * It stores the title, node, command and arguments as request attributes and forwards to the
 * inputcommand JSP. getArguments turns the arg_ parameters into Argument beans whose getters the
 * page can read.
 */
package voss.configurator.ui.webtelnet.view;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import javax.servlet.ServletException;

import voss.configurator.ui.web.WebContext;

public class WebTelnetView {

    private final WebContext webContext;

    public WebTelnetView(WebContext webContext) {
        this.webContext = webContext;
    }

    public void execute() throws ServletException, IOException {
        StringBuffer title = new StringBuffer();

        String node = webContext.getStringParameter("node");
        String command = webContext.getStringParameter("command");
        Collection<Argument> argumements = getArguments();

        // Each part is appended only when it is non-empty. For example, command show, parameter
        // arg_port=1 and node r1 give "show( port:1 ) - r1 - Web Telnet", and with both empty the
        // title is just "Web Telnet".
        if (command.length() != 0) {
            title.append(command);
            if (argumements.size() >= 1) {
                title.append("( ");
                Iterator<Argument> ite = argumements.iterator();
                while (ite.hasNext()) {
                    Argument arg = ite.next();
                    title.append(arg.name + ":" + arg.value + " ");
                }
                title.append(")");
            }
            title.append(" - ");
        }
        if (node.length() != 0) {
            title.append(node);
            title.append(" - ");
        }
        title.append("Web Telnet");

        webContext.getReq().setAttribute("title", title);
        webContext.getReq().setAttribute("node", node);
        webContext.getReq().setAttribute("command", command);
        webContext.getReq().setAttribute("arguments", argumements);
        webContext.getContext().getRequestDispatcher(
                "/WEB-INF/pages/webtelnet/inputcommand.jsp").forward(
                webContext.getReq(), webContext.getResp());
    }

    /**
     * The arg_ prefix is stripped to make the name, so arg_port becomes port; the order is that of
     * the parameter map's key set.
     */
    private Collection<Argument> getArguments() {
        Collection<Argument> result = new ArrayList<Argument>();
        for (String key : webContext.getParameterMap().keySet()) {
            if (key.startsWith("arg_")) {
                Argument arg = new Argument();
                arg.name = key.substring("arg_".length());
                arg.value = webContext.getParameter(key);
                result.add(arg);
            }
        }
        return result;
    }

    /**
     * Simple bean; the outer class sets its private fields directly.
     */
    public static class Argument {
        private String name;
        private String value;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getValue() {
            return value;
        }

        public void setValue(String value) {
            this.value = value;
        }
    }

}
