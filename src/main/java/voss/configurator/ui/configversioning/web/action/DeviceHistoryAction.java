/*
 * Action bound to a WebContext whose execute does nothing, producing no response content.
 */
package voss.configurator.ui.configversioning.web.action;

import voss.configurator.ui.web.Web;
import voss.configurator.ui.web.WebContext;

public class DeviceHistoryAction extends Web {

    public DeviceHistoryAction(WebContext webContext) {
        super(webContext);
    }

    public void execute() {
    }

}
