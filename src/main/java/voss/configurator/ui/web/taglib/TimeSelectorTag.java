/*
 * At its end tag, writes two HTML select elements: <name>_hour for 0 to 23 and <name>_minute for 0
 * to 59. Each starts with a blank option and preselects the option that matches the request
 * attribute of the same name.
 */
package voss.configurator.ui.web.taglib;

import java.io.IOException;
import java.util.Calendar;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.TagSupport;

public class TimeSelectorTag extends TagSupport {

	private static final long serialVersionUID = 1L;
	private String name;

	public void setName(String name) {
		this.name = name;
	}

	@Override
	public int doEndTag() throws JspException {
		try {
			Calendar.getInstance();
			
			// 時
			Object hour = pageContext.getRequest().getAttribute(name + "_hour"); //$NON-NLS-1$
			pageContext.getOut().write("<select name=" + name + "_hour" + ">"); //$NON-NLS-1$ //$NON-NLS-2$
			// -1 matches no option, so the blank first one stays shown.
			if (hour == null || hour.toString().length() == 0)
				hour = -1;
			pageContext.getOut().write("<option value=''></option>"); //$NON-NLS-1$
			for (int h = 0; h < 24; h++) {
				// Hour labels are not padded, so 7 shows as "7".
				pageContext.getOut().write("<option value=" + h + (hour.toString().equals(Integer.toString(h)) ? " selected" : "") + ">" + h + "</option>"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
			}
			pageContext.getOut().write("</select>時"); //$NON-NLS-1$

			// 分
			Object minute = pageContext.getRequest().getAttribute(name + "_minute"); //$NON-NLS-1$
			pageContext.getOut().write("<select name=" + name + "_minute" + ">"); //$NON-NLS-1$ //$NON-NLS-2$
			if (minute == null || minute.toString().length() == 0)
				minute = -1;
			pageContext.getOut().write("<option value=''></option>"); //$NON-NLS-1$
			for (int m = 0; m <= 59; m++) {
				// Labels are zero-padded but values are not: value 5 shows as "05", and only an
				// attribute of "5" selects it.
				pageContext.getOut().write(
						"<option value=" + m + (minute.toString().equals(Integer.toString(m)) ? " selected" : "") + ">" + String.format("%02d", m) + "</option>"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
			}
			pageContext.getOut().write("</select>分"); //$NON-NLS-1$
		} catch (IOException e) {
			throw new JspException(e);
		}
		return EVAL_PAGE;
	}
}
