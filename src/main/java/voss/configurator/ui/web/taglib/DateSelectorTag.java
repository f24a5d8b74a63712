/*
 * At its end tag, writes three HTML select elements named <name>_year, <name>_month and
 * <name>_day, each starting with a blank option. An option is preselected when it matches the
 * request attribute of the same name. Years run from startYear, or the current year when unset, up
 * to the current year plus 5. Month values are 0 to 11 as in Calendar, labelled 1 to 12. Days are
 * 1 to 31 whatever the month.
 */
package voss.configurator.ui.web.taglib;

import java.io.IOException;
import java.util.Calendar;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.TagSupport;

public class DateSelectorTag extends TagSupport {
	private static final long serialVersionUID = 1L;
	private String name;
	private Integer startYear;

	public void setName(String name) {
		this.name = name;
	}

	public void setStartYear(Integer startYear) {
		this.startYear = startYear;
	}

	@Override
	public int doEndTag() throws JspException {
		try {
			Calendar c = Calendar.getInstance();

			// 年
			Object year = pageContext.getRequest().getAttribute(name + "_year"); //$NON-NLS-1$
			pageContext.getOut().write("<select name=" + name + "_year" + ">"); //$NON-NLS-1$ //$NON-NLS-2$
			if (year == null || year.toString().length() == 0)
				year = -1;
			// When startYear is above the current year plus 5, no year options are written.
			int y = startYear == null ? c.get(Calendar.YEAR) : startYear;
			pageContext.getOut().write("<option value=''></option>"); //$NON-NLS-1$
			for (; y <= c.get(Calendar.YEAR) + 5; y++) {
				// The comparison uses strings, so an attribute of "3" or Integer 3 matches, but
				// "03" does not.
				pageContext
						.getOut()
						.write("<option value=" + y + (year.toString().equals(Integer.toString(y)) ? " selected" : "") + ">" + y + "</option>"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
			}
			pageContext.getOut().write("</select>年"); //$NON-NLS-1$

			// 月
			Object month = pageContext.getRequest().getAttribute(name + "_month"); //$NON-NLS-1$
			pageContext.getOut().write("<select name=" + name + "_month" + ">"); //$NON-NLS-1$ //$NON-NLS-2$
			if (month == null || month.toString().length() == 0)
				month = -1;
			pageContext.getOut().write("<option value=''></option>"); //$NON-NLS-1$
			// The value is zero-based and the label is one-based: the attribute "0" selects the
			// option shown as 1.
			for (int m = 0; m <= 11; m++) {
				pageContext
						.getOut()
						.write("<option value=" + m + (month.toString().equals(Integer.toString(m)) ? " selected" : "") + ">" + (m + 1) + "</option>"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
			}
			pageContext.getOut().write("</select>月"); //$NON-NLS-1$

			// 日
			Object day = pageContext.getRequest().getAttribute(name + "_day"); //$NON-NLS-1$
			pageContext.getOut().write("<select name=" + name + "_day" + ">"); //$NON-NLS-1$ //$NON-NLS-2$
			if (day == null || day.toString().length() == 0)
				day = -1;
			pageContext.getOut().write("<option value=''></option>"); //$NON-NLS-1$
			// Every month lists 31 days, so a February 30 can be submitted.
			for (int d = 1; d <= 31; d++) {
				pageContext
						.getOut()
						.write("<option value=" + d + (day.toString().equals(Integer.toString(d)) ? " selected" : "") + ">" + d + "</option>"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
			}
			pageContext.getOut().write("</select>日"); //$NON-NLS-1$
		} catch (IOException e) {
			throw new JspException(e);
		}
		return EVAL_PAGE;
	}
}
