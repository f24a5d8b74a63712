/*
 * Decides which user is logged in at a client IP, checking in order. First it uses the
 * HostUserList mapping. Next, when disabled, it returns a fixed response. Otherwise it POSTs
 * ClientIp to the server's isLoggedIn endpoint. Only HTTP 200 with X-Auth-Response-Status equal to
 * 2 yields an AAAResponse; every other reply ends in NotLoggedInException. setServerUri must be
 * called before any remote check can run.
 */
package voss.configurator.ui.web.aaa;

import java.io.IOException;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpException;
import org.apache.commons.httpclient.HttpStatus;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class IntegratedAAAClient {
	private static final Log log = LogFactory.getLog(IntegratedAAAClient.class);
	/**
	 * The timeout is ten seconds in milliseconds and applies to opening the connection.
	 */
	private static final int CONNECTION_TIMEOUT = 10 * 1000;
	private static final int AUTHENTICATE_DONE = 2;
	private String uri;
	private boolean enable = true;
	private HostUserList hostUserList;

	public IntegratedAAAClient() {
	}

	public void setServerUri(String uri) {
		this.uri = uri;
	}

	public void setEnable(boolean enable) {
		this.enable = enable;
	}

	public void setHostUserList(HostUserList hostUserList) {
		this.hostUserList = hostUserList;
	}

	public AAAResponse authorize(String ipAddress) throws NotLoggedInException, HttpException, IOException {
		// A mapped host wins even when the client is disabled.
		if (hostUserList != null && hostUserList.getUserName(ipAddress) != null) {
			return new AAAResponse(hostUserList.getUserName(ipAddress));
		}
		if (!enable) {
			return new AAAResponse("Fuga", "[FUGA]");
		}

		if (uri == null) {
			throw new IllegalStateException("uri is null");
		}
		HttpClient client = new HttpClient();
		client.getHttpConnectionManager().getParams().setConnectionTimeout(CONNECTION_TIMEOUT);
		PostMethod post = null;
		try {
			String str;
			if (uri.endsWith("/"))
				str = uri + "isLoggedIn";
			else
				str = uri + "/" + "isLoggedIn";
			post = new PostMethod(str);
			post.addParameter("ClientIp", ipAddress);
			int statusCode = client.executeMethod(post);
			if (statusCode == HttpStatus.SC_OK) {
				String value = post.getResponseHeader("X-Auth-Response-Status").getValue();
				// A header value that is not numeric makes parseInt throw NumberFormatException,
				// which propagates to the caller.
				if (Integer.parseInt(value) == AUTHENTICATE_DONE) {
					// create reads the headers before the finally block releases the connection,
					// so this order must be kept.
					return AAAResponse.create(post);
				}
			}
		} finally {
			if (post != null) {
				post.releaseConnection();
			}
		}
		throw new NotLoggedInException();
	}

	public String getUserName(String ipAddress) throws NotLoggedInException, HttpException, IOException {
		log.debug("getUserName : " + ipAddress);
		return authorize(ipAddress).getUserName();
	}
}
