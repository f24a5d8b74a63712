/*
 * Bundles the servlet context, request and response of one request and reads request parameters in
 * three forms: raw (null when absent), as a string that defaults to empty, and as an int that
 * fails with checked exceptions. It can also forward the request to another path through the
 * context's request dispatcher. It can copy each parameter's first value into a request attribute
 * of the same name. The selector tags read attributes named like <name>_year, so this copy can
 * supply them from submitted fields.
 */
package voss.configurator.ui.web;

import java.io.IOException;
import java.util.Map;

import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.math.NumberUtils;

public class WebContext {

	private final HttpServletRequest req;
	private final HttpServletResponse resp;
	private final ServletContext context;
	public WebContext(ServletContext context, HttpServletRequest req, HttpServletResponse resp) {
		this.context = context;
		this.req = req;
		this.resp = resp;
	}
	public HttpServletRequest getReq() {
		return req;
	}
	public ServletContext getContext() {
		return context;
	}
	public HttpServletResponse getResp() {
		return resp;
	}

	public String getParameter(String name) {
		return req.getParameter(name);
	}

	/**
	 * Returns true both when the parameter is missing and when it is present but empty, because
	 * getStringParameter turns null into "".
	 */
	public boolean isEmptyParameter(String name) {
		if(getStringParameter(name).length()==0)
			return true;
		return false;
	}

	public String getStringParameter(String name) {
		return StringUtils.defaultString(getParameter(name));
	}
	/**
	 * The two failures differ: a missing or empty value gives ParameterNotFoundException, and any
	 * other value that is not an int gives NotIntegerException.
	 */
	public int getIntParameter(String name) throws ParameterNotFoundException, NotIntegerException {
		String s = getParameter(name);
		if(s == null || (s.length() == 0))
			throw new ParameterNotFoundException(name);
		if(!NumberUtils.isNumber(s)){
			throw new NotIntegerException(name);
		}
		// isNumber は小数等も受け付けるため、整数でない値はここで弾く
		try {
			// parseInt also rejects values beyond int range, such as "3000000000", which isNumber
			// accepts; these also become NotIntegerException.
			return Integer.parseInt(s);
		} catch (NumberFormatException e) {
			throw new NotIntegerException(name);
		}
	}
	
	public void forward(String path) throws ServletException, IOException {
		getContext().getRequestDispatcher(path).forward(getReq(), getResp());
	}

	/**
	 * The servlet API returns a raw Map, so this cast is unchecked.
	 */
	@SuppressWarnings("unchecked")
	public Map<String, String[]> getParameterMap() {
		return req.getParameterMap();
	}
	
	public void setAttributesFromAllParameters() {
		for (Map.Entry<String, String[]> entry : getParameterMap().entrySet()) {
			String[] vs = entry.getValue();
			// Parameters with an empty value array are skipped, and only the first value is kept:
			// a=1&a=2 sets attribute a to "1".
			if(vs.length >=1)
				req.setAttribute(entry.getKey().toString(), vs[0]);
		}
	}
}
