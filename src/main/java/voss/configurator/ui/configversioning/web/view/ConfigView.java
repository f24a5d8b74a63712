/*
 * Serves one stored device config as plain text. The file name must have the form
 * config-<device>-<digits>.txt. The device name and the digits, read as epoch milliseconds, go to
 * the config repository, and any other name gets a 404 response.
 */
package voss.configurator.ui.configversioning.web.view;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Calendar;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletResponse;

import voss.configurator.configversioning.ConfigRepositoryImpl;
import voss.configurator.ui.web.Web;
import voss.configurator.ui.web.WebContext;

public class ConfigView extends Web {

	// compiles only once.
	private static final Pattern PATTERN =
	Pattern.compile("config\\-(.+)\\-([0-9]+)\\.txt");

	private final String fileName;
	
	public ConfigView(WebContext context, String fileName) {
		super(context);
		this.fileName = fileName;
	}
	
	public void execute() throws IOException {
		// Group 1 is greedy, so only the digits after the last dash become the time:
		// "config-rt-a-12345.txt" yields device "rt-a" and 12345 ms.
		Matcher m = PATTERN.matcher(fileName);
		if (m.matches()) {
			Calendar commitTime = Calendar.getInstance();
			commitTime.setTimeInMillis(Long.parseLong(m.group(2)));			
			String config = new ConfigRepositoryImpl().getConfigByDeviceNameAndDate(m.group(1), commitTime);
			// The content type is set before getWriter is called so the body goes out as plain
			// text.
			getWebContext().getResp().setContentType("text/plain");
			PrintWriter out = getWebContext().getResp().getWriter();
			out.println(config);
			out.flush();
		} else {
			getWebContext().getResp().sendError(HttpServletResponse.SC_NOT_FOUND, "Config not found");
		}
	}
}
