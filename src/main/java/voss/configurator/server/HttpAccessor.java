/*
 * Performs the GET request described by an HttpAccess, expanding variables in its URL and applying
 * its authentication and timeout settings. A non-200 status or a transport failure goes to the
 * error action configured in the HttpAccess: log and continue, throw, hand off to skip handling,
 * or offer retry and skip in a dialog. Retrying reruns executeGetMethod based on the retry flag
 * the dialog leaves on the VirtualMachine. For HTTP errors, the text inside the response's BODY is
 * appended to the message.
 */
package voss.configurator.server;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

import javax.swing.text.MutableAttributeSet;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLEditorKit;
import javax.swing.text.html.parser.ParserDelegator;

import org.apache.commons.httpclient.Credentials;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpException;
import org.apache.commons.httpclient.HttpMethodBase;
import org.apache.commons.httpclient.HttpStatus;
import org.apache.commons.httpclient.UsernamePasswordCredentials;
import org.apache.commons.httpclient.auth.AuthScope;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import voss.configurator.document.CommandContextException;
import voss.configurator.document.HttpAccess;
import voss.configurator.document.HttpRealmList;
import voss.configurator.document.UndefinedVariableException;
import voss.configurator.document.VariableDictionary;
import voss.configurator.document.VariableUtil;
import voss.configurator.document.table.NotFoundRecordException;

/**
 * Httpアクセスを行うクラス。
 */
public class HttpAccessor {
	private final VirtualMachine vm_;
	private final HttpAccess httpAccess_;
	private final VariableDictionary httpAccessVariableDictionary_;
	private Log log_ = LogFactory.getLog(HttpAccessor.class);

	public HttpAccessor(final VirtualMachine vm, final HttpAccess httpAccess,
			final VariableDictionary httpAccessVariableDictionary) {
		vm_ = vm;
		httpAccess_ = httpAccess;
		httpAccessVariableDictionary_ = httpAccessVariableDictionary;
	}

	/**
	 * 指定されたURLへGETアクセスする。
	 * 
	 * @throws CommandContextException
	 */
	public void executeGetMethod() throws CommandContextException {
		final String expandURL;
		try {
			// An unresolved variable aborts before any request is made, and the error is reported
			// with the exception's message.
			expandURL = VariableUtil.expandVariables(httpAccess_.getUrl(),
					httpAccessVariableDictionary_);
		} catch (UndefinedVariableException e) {
			throw new CommandContextException("Undefined variable ["
					+ e.getMessage() + "]");
		}
		log_.debug("executeGetMethod URL: " + expandURL);
		final GetMethod getMethod = new GetMethod(expandURL);
		// Lets HttpClient answer authentication challenges with the credentials that
		// createHttpClient registers.
		getMethod.setDoAuthentication(true);

		try {
			final HttpClient httpClient = createHttpClient();
			final int resultCode = httpClient.executeMethod(getMethod);
			log_.debug("HttpAccessor resultCode[" + resultCode + "]\n"
					+ "Response: " + getMethod.getResponseBodyAsString());

			// Only 200 counts as success; any other status, such as 404 or 500, goes to the
			// onHttpError action with the parsed body text.
			if (resultCode != HttpStatus.SC_OK) {
				final String message = "Result code of http access is ["
						+ resultCode + "]";
				executeErrorProcess(message,
						parseResponseBody(getMethod),
						httpAccess_.getOnHttpError() );
			}

		} catch (HttpException e) {
			final String message = "http error[" + e.getMessage() + "]";
			executeErrorProcess(message, "", httpAccess_.getOnTransportError() );
		} catch (IOException e) {
			final String message = "transport error[" + e.getMessage() + "]";
			executeErrorProcess(message, "", httpAccess_.getOnTransportError() );
		} finally {
			// Runs after any retry performed inside the error handling, so the connection is
			// released only once the whole handling finishes.
			getMethod.releaseConnection();
		}
	}

	/**
	 * HTMLのBODYタグの中身を取り出す。
	 * @return BODYタグの内容。BODYタグがない場合、空文字を返す。
	 */
	private String parseResponseBody(final HttpMethodBase httpMethod) {
		// Streams the response through the Swing HTML parser with a callback that copies only the
		// text inside BODY. A failure opening the stream returns an empty string, while a parse
		// failure keeps whatever text was collected so far.
		final StringBuffer result = new StringBuffer();
		final ParserDelegator delegator = new ParserDelegator();
		final HTMLEditorKit.ParserCallback callback = new MyParserCallback(result);
		BufferedReader reader;
		InputStreamReader iStream;
		try {
			iStream = new InputStreamReader(
					httpMethod.getResponseBodyAsStream(), 
					httpMethod.getResponseCharSet() );
		} catch (Throwable e) {
			log_.error("HTTP response read failed", e);
			return "";
		}
		reader = new BufferedReader(iStream);
		try {
			// The true argument makes the parser ignore any charset declared in the document and
			// rely on the response charset used for the reader.
			delegator.parse(reader, callback, true);
		} catch (IOException e) {
			log_.error("HTTP response parse failed", e);
		}
		return result.toString();
	}

	/**
	 * HttpClientを作成する。
	 */
	private HttpClient createHttpClient() {
		final HttpClient result = new HttpClient();
		// Credentials are sent with the first request instead of waiting for a challenge.
		result.getParams().setAuthenticationPreemptive(true);
		if (httpAccess_.hasAuth() ) {
			String userName;
			String password;
			if (httpAccess_.isUseHttpRealm() ) {
				// A missing realm is not caught by the HTTP error handling; it surfaces as an
				// unchecked exception from executeGetMethod.
				try {
					final HttpRealmList.HttpRealm realm = vm_.getDataStore().getOne(HttpRealmList.class).
						getHttpRealm(httpAccess_.getHttpRealmName() );
					userName = realm.getUserName();
					password = realm.getPassword();
				} catch (NotFoundRecordException e) {
					throw new RuntimeException(e);
				}
			} else {
				userName = httpAccess_.getAuthUserName();
				password = httpAccess_.getAuthPass();
			}
			final Credentials credentials = new UsernamePasswordCredentials(
					userName, password);
			final AuthScope authScope = new AuthScope(AuthScope.ANY_HOST,
					AuthScope.ANY_PORT, AuthScope.ANY_REALM);
			result.getState().setCredentials(authScope, credentials);
		}
		result.getHttpConnectionManager().getParams().
			setConnectionTimeout(httpAccess_.getTimeoutSec() * 1000);
		return result;
	}

	/**
	 * エラーが発生したときに呼び出される。
	 * <p>httpAccess_に定義された動作を行う。
	 * @param errorMessage エラーメッセージ
	 */
	private void executeErrorProcess(final String errorMessage, final String errorResponse,
			final int action) throws CommandContextException {
		if (vm_.isExit() ) {
			// VirtualMachineがもう終了していたら、無視する。
			log_.debug("Ignore HTTP error (already exit) : " + errorMessage);
			return;
		}
		
		switch (action) {
		case HttpAccess.TYPE_ERROR_IGNORE:
			executeErrorProcessIgnore(errorMessage);
			break;
		case HttpAccess.TYPE_ERROR_STOP:
			executeErrorProcessStop(errorMessage + "\n" + errorResponse);
			break;
		case HttpAccess.TYPE_ERROR_SKIP:
			executeErrorProcessSkip(errorMessage + "\n" + errorResponse);
			break;
		case HttpAccess.TYPE_ERROR_RETRY:
			executeErrorProcessRetry(errorMessage + "\n" + errorResponse);
			break;
		// Unknown action codes fall back to ignoring, which logs only the message without the
		// response text.
		default:
			executeErrorProcessIgnore(errorMessage);
			break;
		}
	}

	private void executeErrorProcessIgnore(final String errorMessage) {
		final VirtualMachine vm = vm_;
		// Ignoring means recording the message in the telnet log on its own line and letting
		// execution continue.
		vm.getTaskAgent().getTelnetLogAppender().add(
			errorMessage + System.getProperty("line.separator") );
	}
	/**
	 * ダイアログを出さずに、例外にしてしまう。
	 */
	private void executeErrorProcessStop(final String errorMessage) throws CommandContextException {
		throw new CommandContextException(errorMessage);
	}
	private void executeErrorProcessSkip(final String errorMessage) {
		new SkipErrorTask(vm_, errorMessage).run();
	}
	private void executeErrorProcessRetry(final String errorMessage) throws CommandContextException {
		// The dialog offers retry, skip and exit. Retry only raises the VM flag, which is cleared
		// here before the whole request reruns, so a later error starts with a lowered flag.
		new CheckErrorTask(vm_, new HttpAccessErrorRetryCheckDefinition(), errorMessage).run();
		if (vm_.isRetry() ) {
			vm_.setRetry(false);
			executeGetMethod();
		}
	}

	/**
	 * リトライとスキップを選択可能にする定義。
	 */
	private class HttpAccessErrorRetryCheckDefinition implements CheckDefinition {
		public boolean isRetry() {
			return true;
		}

		public boolean isSkip() {
			return true;
		}
	}

	/**
	 * http responseをパースするためのクラス。
	 */
	private class MyParserCallback extends HTMLEditorKit.ParserCallback {
		private final StringBuffer text_;
		/**
		 * Set between the BODY start and end tags; text outside them is dropped.
		 */
		private boolean isBody_ = false;

		public MyParserCallback(final StringBuffer buf) {
			text_ = buf;
		}

		public void handleStartTag(final HTML.Tag tag, final MutableAttributeSet attr, final int pos) {
			if (tag.equals(HTML.Tag.BODY) ) isBody_ = true;
			super.handleStartTag(tag, attr, pos);
		}

		public void handleEndTag(final HTML.Tag tag, final int pos) {
			// Forwards to the three-argument overload with no attributes, so both end-tag paths
			// clear the BODY flag.
			handleEndTag(tag, null, pos);
		}

		public void handleEndTag(final HTML.Tag tag, final MutableAttributeSet attr, final int pos) {
			if (tag.equals(HTML.Tag.BODY) ) isBody_ = false;
			super.handleStartTag(tag, attr, pos);
		}

		public void handleText(final char[] data, final int pos) {
			if (isBody_) {
				// Each text chunk the parser reports is followed by a newline, so two chunks yield
				// two lines.
				text_.append(data);
				text_.append("\n");
				};
		}
	}
}
