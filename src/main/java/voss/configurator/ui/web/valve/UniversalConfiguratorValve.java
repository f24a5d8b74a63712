/*
 * Writes one comma-separated access-log line per request: HTTP method, request URI, every
 * parameter value re-encoded as name=value& pairs, and then remote address, the "userName" request
 * attribute, response status and content length. The second half is read only after the rest of
 * the pipeline has run. The log is fetched lazily on the first invoke into a static field that all
 * instances share.
 */
package voss.configurator.ui.web.valve;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.Enumeration;

import javax.servlet.ServletException;

import org.apache.catalina.connector.Request;
import org.apache.catalina.connector.Response;
import org.apache.catalina.valves.ValveBase;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * アクセスログを出力するバルブです。アクセスログはtomcatのアクセスログと異なり、様々な情報が得られる点で優れています。
 *
 */ 
public class UniversalConfiguratorValve extends ValveBase {

	/**
	 * Stays null until the first invoke assigns it, and is then reused by every instance.
	 */
	private static Log log = null;
	
	public void invoke(Request req, Response res) throws IOException,
	ServletException {
	    if ( log == null ) {
	    	log = LogFactory.getLog("UniversalConfiguratorValve");
	    }
		
		// Must run before getParameterNames below, because the servlet API applies the request
		// encoding only to parameters that have not been parsed yet.
		req.setCharacterEncoding("UTF-8");

		// ログ書き出し
		StringBuffer buf = new StringBuffer();
		
		// 呼び出し
		buf.append(req.getMethod());
		buf.append(",");
		
		// リクエスト原文
		buf.append(req.getRequestURI());
		buf.append(",");
		// クエリ引数原文
		Enumeration<String> paramNames = req.getParameterNames();
		while (paramNames.hasMoreElements()) {
			String name = paramNames.nextElement();
			String[] values = req.getParameterValues(name);
			for (int i = 0; i < values.length; i++) {
				buf.append(name);
				buf.append("=");
				buf.append(URLEncoder.encode(values[i], "UTF-8"));
				// Every pair ends in '&' and only the value is encoded, so a=1 and b="x y" give
				// "a=1&b=x+y&".
				buf.append("&");
			}
		}
		buf.append(",");

		// 詳細フィールド
		getNext().invoke(req, res);
		
		// Read after the downstream call, so the attribute, status and length are those set while
		// handling the request.
		buf.append(req.getRemoteAddr());
		buf.append(",");
		buf.append(req.getAttribute("userName"));
		buf.append(",");
		
		buf.append(res.getStatus());
		buf.append(",");
		buf.append(res.getContentLength());
		log.info(buf.toString());
	}
}
