/*
 * Holds the folder of the webtelnet pages inside the web application.
 */
package voss.configurator.ui.webtelnet;

public interface Constants {

	// HTMLなどの格納フォルダ
	public static final String CONTENTS_BASE_PATH = "/WEB-INF/pages/webtelnet";
}
