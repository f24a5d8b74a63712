/*
 * Holds a device-specific node confirmation definition loaded from a confirm document: optional
 * login response patterns and an optional command response validator. confirm logs into a node
 * through a TelnetPrompt from the given factory, checks the login response and then the commands,
 * and always tries to log out and close the prompt afterwards. getNodeConfirm selects the
 * best-matching definition for a device identifier from the data store table.
 */
package voss.configurator.document;

import java.io.IOException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import voss.configurator.aaa.User;
import voss.configurator.autotelnet.NodeProfile;
import voss.configurator.autotelnet.TelnetPrompt;
import voss.configurator.document.telnet.TelnetData;
import voss.configurator.document.telnet.TelnetPromptFactory;
import voss.configurator.interpreter.ExpandException;

public class NodeConfirm extends DeviceIDDocument implements DeviceKnowledge {

	private static final Log log_ = LogFactory.getLog(NodeConfirm.class);
	
	public static final String ROOT_TAG_NAME = "confirm";

	private ResponseMatcherList loginResponseMatcher_;

	private XmlCommandResponseValidater commandResponseValidater_;
	
	public NodeConfirm(Document nodeConfirmDocument) throws DocumentException {
		
		super(nodeConfirmDocument, new DeviceIdentifier(nodeConfirmDocument.getDocumentElement()));

		Element element = nodeConfirmDocument.getDocumentElement();

		setLoginResponseMatcher(element);
		setCommandConfirm(element);
	}

	private void setCommandConfirm(Element element) throws DocumentException {
		
		// getElementsByTagName searches all descendants, and only the first command_confirm found
		// is used. If there is none, the validator stays null and confirm skips the command check.
		NodeList nodeList = element.getElementsByTagName("command_confirm");
		if(nodeList.getLength() == 0) {
			return;
		}
		Element commandConfirmElement = (Element)nodeList.item(0);
		commandResponseValidater_ = new XmlCommandResponseValidater(commandConfirmElement, true);
	}

	private void setLoginResponseMatcher(Element element) throws DocumentException {
		
		// A missing login_confirm is allowed and leaves the matcher null, but a login_confirm
		// without any response element is rejected.
		NodeList nodeList = element.getElementsByTagName("login_confirm");
		if(nodeList.getLength() == 0) {
			return;
		}
		
		Element loginConfirm = (Element)nodeList.item(0); 
		
		NodeList nodeListResponse = loginConfirm.getElementsByTagName("response");
		if(nodeListResponse.getLength() == 0) {
			throw new DocumentException("No response tag");
		}
		loginResponseMatcher_ = new ResponseMatcherList(nodeListResponse, true);
	}
	
	public CheckResult confirm(Node node, NodeProfile age, TelnetData prompt, User user, String taskId, TelnetPromptFactory factory) throws IOException {
		
		log_.debug("confirm node:" + node);
		TelnetPrompt telnetPrompt = factory.create(node, age, prompt, user, taskId);

		try {
			// An IOException from login propagates to the caller, but only after the finally block
			// has run logout and close.
			String response = telnetPrompt.login();
			
			if(loginResponseMatcher_ != null) {
				
				try {
					if(!loginResponseMatcher_.isMatch(MatchingContext.createForMatching(response))) {
						return new CheckResult("ログインレスポンスチェック失敗(node:" + node.getName()+")\n" + loginResponseMatcher_ + "response:\n" + response, 500);
					}
				} catch (ExpandException e) {
					// An expansion failure while matching the login response is rethrown
					// unchecked, whereas the same failure during command validation becomes a 500
					// CheckResult.
					throw new IllegalStateException(e);
				}
			}
			
			if(commandResponseValidater_ != null) {
				try {
					if(!commandResponseValidater_.isValidWithNoVariable(telnetPrompt)) {
						return new CheckResult("コマンドチェック失敗(node:"+node.getName()+")", 500);
					}
				} catch (ExpandException e) {
					return new CheckResult("コマンドチェック失敗(node:" + node.getName() + "(" + e.getMessage() +"))", 500);
				}
			}
		} finally {
			// Logout and close are guarded separately and their IOExceptions are only logged, so
			// close still runs after a failed logout and neither failure hides the returned
			// result.
			try {
				telnetPrompt.logout();
			} catch (IOException e) {
				log_.warn("logout failed", e);
			}
			try {
				telnetPrompt.close();
			} catch (IOException e) {
				log_.warn("telnet prompt close failed.", e);
			}
		}
		
		
		return new CheckResult();
	}
	
	public CheckResult checkLoad(CheckContext context) {
		
		return super.checkLoad(context);
	}

	public static NodeConfirm getNodeConfirm(IpinfraDataStore dataStore, DeviceIdentifier deviceIdentifier) throws DocumentException {
		
		try {
			// Any lookup failure is rethrown with the device identifier added in front of the
			// original message.
			return (NodeConfirm)dataStore.getTable(NodeConfirm.class).getMaxMatchMoreThan0Level(deviceIdentifier);
		} catch (DocumentException e) {
			throw new DocumentException("node_confirmを特定できません。(" + deviceIdentifier + ")\n" + e.getMessage());
		}
	}
}
