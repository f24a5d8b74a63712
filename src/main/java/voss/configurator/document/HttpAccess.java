/*
 * Parses an HTTP access element into a command that, when performed, passes itself to the command
 * context's doHttpAccess. The constructor checks that the method is GET, then reads the URL, the
 * two error policies, optional basic authentication and the timeout. Authentication either names a
 * realm or carries its own user name and password, never both. Realm names are only resolved
 * later, by checkLimitation, against the HttpRealmList in the data store. checkSyntax verifies
 * that URL variables are defined, apart from the two built-in placeholders.
 */
package voss.configurator.document;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/***
 * 指定された URL に HTTP GET でアクセスするコマンド。
 * 
 * @see voss.configurator.document.RootBlock
 */

public class HttpAccess extends VisibleCommand implements CommandBlock, RootBlock, SyntaxCheckable {
	
    private static final long serialVersionUID = 1L;

    private final String url;
    
	private String authUserName = null;
	private String authPass = null;
	private boolean hasAuth = false;
	
	/**
	 * Each policy holds one of the TYPE_ERROR constants. Both default to ignore when the attribute
	 * is empty or unknown.
	 */
	private int onHttpError = 1;
	private int onTransportError = 1;
	
	private String realmName = null;
	
	/**
	 * Stays at 30 seconds when the timeout attribute is absent or empty.
	 */
	private int timeoutSec = 30;
	
    public static final int TYPE_ERROR_IGNORE = 1; //続行   
	public static final int TYPE_ERROR_STOP = 2; //停止
	public static final int TYPE_ERROR_SKIP = 3; //不要なデータとして無視する
	public static final int TYPE_ERROR_RETRY = 4; //再試行可能とする
	
	public HttpAccess(Element element) throws DocumentException{
		
		String method = DocumentUtil.getMustAttribute(element, "method");
		//GET のみ、指定できる。
		if(!method.equalsIgnoreCase("GET")){
			throw new DocumentException("http method is allowed only 'GET'.");
		}
		
		this.url = DocumentUtil.getMustAttribute(element, "url");
		
		// DOM getAttribute returns an empty string for a missing attribute, which
		// parseErrorAttribute maps to ignore.
		this.onHttpError = parseErrorAttribute(element.getAttribute("on_http_error"));
		this.onTransportError = parseErrorAttribute(element.getAttribute("on_transport_error"));
		
		setAuth(element.getElementsByTagName("auth"));
		
		// Timeoutの設定
		setTimeout(element);
	}

	/**
	 * Matches without regard to case, so "STOP" gives 2 and "Retriable" gives 4. Any unlisted
	 * word, such as "abort", falls back to 1 rather than failing.
	 */
	private int parseErrorAttribute(String s) {
		if (s == null || s.length() == 0) {
			return TYPE_ERROR_IGNORE;
		}
		if (s.equalsIgnoreCase("ignore")) {
			return TYPE_ERROR_IGNORE;
		}
		if (s.equalsIgnoreCase("stop")) {
			return TYPE_ERROR_STOP;
		}
		if (s.equalsIgnoreCase("skipable")) {
			return TYPE_ERROR_SKIP;
		}
		if (s.equalsIgnoreCase("retriable")) {
			return TYPE_ERROR_RETRY;
		}
		return TYPE_ERROR_IGNORE;
	}

	private void setAuth(NodeList nodeList) throws DocumentException {
    	// getElementsByTagName searches all descendants, and only the first auth element found is
    	// used.
    	this.hasAuth = (nodeList.getLength() != 0);
    	
    	if(hasAuth){
    		Element el = (Element)nodeList.item(0);
    		
    		String method = DocumentUtil.getMustAttribute(el, "method");
    		//Basic認証のみ、サポートする。
    		if(!method.equalsIgnoreCase("BASIC")){
    			throw new DocumentException("http method is allowed only 'BASIC'.");
    		}
    		
    		try {
				// A failed lookup of the realm body is swallowed and leaves realmName null, which
				// isUseHttpRealm reads as no realm.
				realmName = DocumentUtil.getElementBody(el, "realm");
			} catch (DocumentException e) {}
			// realm タグが存在するときは、user_name, password タグを含んでいてはならない
			if (isUseHttpRealm()) {
				doubleDefineCheck(el);
			} else {
				this.authUserName = DocumentUtil.getElementBody(el, "user_name");
				this.authPass = DocumentUtil.getElementBody(el, "password");
			}
		}
	}

	private void setTimeout(Element element) throws DocumentException {
		String timeout = element.getAttribute("timeout");
		if (timeout == null || timeout.length() == 0) {
			return;
		}
		try {
			// "0" is accepted. "-5" parses here but fails the check below, and "abc" fails here.
			timeoutSec = Integer.parseInt(timeout);
		} catch (NumberFormatException e) {
			throw new DocumentException("HTTP : Illegal timeout value [" + timeout + "]");
		}
		if (timeoutSec < 0) {
			throw new DocumentException("HTTP : Illegal timeout value [" + timeoutSec + "]");
		}
		return;
	}

	/**
	 * Returns without checking unless auth is present and uses a realm. Otherwise the
	 * HttpRealmList must be loaded in the data store, and a null from getHttpRealm for the name is
	 * reported as undefined.
	 */
	public void checkLimitation(IpinfraDataStore dataStore) throws DocumentException {
		// realmName がある場合、対応するHttpRealmが必ず登録されてなければならない。
		if (hasAuth == false) {
			return;
		}
		if (isUseHttpRealm() == false) {
			return;
		}
		HttpRealmList.HttpRealm realm;
		try {
			realm = dataStore.getOne(HttpRealmList.class).getHttpRealm(realmName);
		} catch (voss.configurator.document.table.NotFoundRecordException e) {
			StringBuffer msg = new StringBuffer();
			msg.append("HTTP Realm 定義がロードされていません。");
			msg.append(System.getProperty("line.separator"));
			msg.append("先ず HTTP Realm 定義をロードして下さい。");
			throw new DocumentException(msg.toString());
		}
		if (realm == null) {
			throw new DocumentException("HttpRealm[" + this.realmName + "] is not defined.");
		}
	}
	
	public CheckResult checkSyntax(CheckContext context, VariableTypeDictionary variableTypeDictionary) {
		// [datetime] と [username] だけは許される
		String stringForCheck = getUrl().replaceAll("\\[datetime\\]|\\[username\\]", "");
		try {
			VariableUtil.expandVariables(stringForCheck, variableTypeDictionary);
			return new CheckResult();
		} catch (UndefinedVariableException e) {
			return new CheckResult().fail(
					"URLに使用されている変数は未定義です。 [" +e.getMessage() + "]\n");
		}
	}
	
	/**
	 * Once user_name is found, the password lookup is skipped. Finding either body makes the auth
	 * element invalid.
	 */
	private void doubleDefineCheck(Element el) throws DocumentException {
		boolean doubleDefilne = false;
		try {
			DocumentUtil.getElementBody(el, "user_name");
			doubleDefilne = true;
		} catch (DocumentException e) {}
		try {
			if (!doubleDefilne) {
				DocumentUtil.getElementBody(el, "password");
				doubleDefilne = true;
			}
		} catch (DocumentException e) {}
		if (doubleDefilne) {
			throw new DocumentException("'realm' and 'user_name' or 'password' cannot be defined at the same time.");
		}
	}

	
	@Override
	public void perform(CommandContext context) throws CommandContextException {
		
		context.doHttpAccess(this);
	}

	
	public String getAuthPass() {
		return authPass;
	}
	public String getAuthUserName() {
		return authUserName;
	}
	public String getUrl() {
		return url;
	}
	public boolean hasAuth() {
		return hasAuth;
	}
	public int getOnHttpError() {
		return onHttpError;
	}
	public int getOnTransportError() {
		return onTransportError;
	}
	
	public int getTimeoutSec() {
		return timeoutSec;
	}
	
	public boolean isUseHttpRealm() {
		if (realmName != null) {
			return true;
		}
		return false;
	}
	
	public String getHttpRealmName() {
		return realmName;
	}
	
	/**
	 * Returns a one-element list holding this command, since the HTTP access forms its own whole
	 * sequence.
	 */
	public List<CommandSequence> getCommandSequences() {
		List<CommandSequence> result = new ArrayList<CommandSequence>();
        result.add(this);
        return result;
	}

	public String getName() {
		return "HttpAccess";
	}

	@Override
	public boolean isContinual() {
		return false;
	}

	public String getLineText() {
		return "http access to [" + this.url + "]";
	}

	public List<Stateful> getChildStatefuls() {
		return new ArrayList<Stateful>();
	}

	public void initialize() {}

}
