/*
 * Holds the user name and display name of a logged-in user. create reads both from the response
 * headers of an already executed POST. The display name falls back to the user name when its
 * header is missing or empty. Otherwise it is URL-decoded as UTF-8.
 */
package voss.configurator.ui.web.aaa;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import org.apache.commons.httpclient.Header;
import org.apache.commons.httpclient.methods.PostMethod;

public class AAAResponse {
	private final String userName;
	private final String displayName;

	protected AAAResponse(String userName, String displayName) {
		this.userName = userName;
		this.displayName = displayName;
	}

	/**
	 * With one argument, the display name is the same as the user name.
	 */
	protected AAAResponse(String userName) {
		this.userName = userName;
		this.displayName = userName;
	}

	public String getDisplayName() {
		return displayName;
	}

	public String getUserName() {
		return userName;
	}

	public static AAAResponse create(PostMethod post) throws UnsupportedEncodingException {
		Header displayNameHeader = post.getResponseHeader("X-Auth-Display-Name");
		if (displayNameHeader == null || displayNameHeader.getValue().equals("")) {
			return new AAAResponse(post.getResponseHeader("X-Auth-Login-User").getValue());
		}
		// For example, the header value "Taro%20Yamada" decodes to "Taro Yamada", and a "+" also
		// decodes to a space.
		return new AAAResponse(post.getResponseHeader("X-Auth-Login-User").getValue(), URLDecoder.decode(
				displayNameHeader.getValue(), "UTF-8"));
	}
}
