/*
 * Base path that ConfigSearchServlet prefixes when forwarding static and diff requests.
 */
package voss.configurator.ui.configversioning.web;

public interface Constants {

    String CONTENTS_BASE_PATH = "/WEB-INF/pages/configversioning";
    
}
