/*
 * Base type that holds one WebContext, which subclasses reach through getWebContext.
 */
package voss.configurator.ui.web;

public class Web {
	private final WebContext webContext;
	
	public Web(WebContext webContext) {
		this.webContext = webContext;
	}

	public WebContext getWebContext() {
		return webContext;
	}
}
