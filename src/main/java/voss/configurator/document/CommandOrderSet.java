/*
 * Holds the command_order rules of a configuration document and applies them to a command list.
 * Each rule whose target appears in the list must have its commands present in order, and the
 * first failing rule's result is returned. Rules whose target is absent are ignored, so an empty
 * set, or a list containing no target, yields success.
 */
package voss.configurator.document;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * 設定内コマンドの、実行順序を規定するリスト設定。<br/>
 *
 */
public class CommandOrderSet extends ConfigIDDocument implements DeviceKnowledge {
	private final static Log log_ = LogFactory.getLog(CommandOrderSet.class);

	public static final String ROOT_TAG_NAME = "command_order_set";
	private final List orderList_ = new ArrayList();

	/**
	 * 設定読込。
	 * @param document Document設定。not null
	 * @throws DocumentException　設定に不備がある場合
	 */
	public CommandOrderSet(Document document) throws DocumentException {
		super(document, new ConfigIdentifier(document.getDocumentElement()));

		// Searches all descendants of the root, so command_order elements at any depth are loaded,
		// in document order.
		NodeList list = document.getDocumentElement().getElementsByTagName("command_order");
		for(int i = 0 ; i < list.getLength() ; ++i) {
			orderList_.add(new CommandOrder((Element)list.item(i)));
		}
	}

	/**
	 * データロード時のチェック
	 */
    @Override
    public CheckResult checkLoad(CheckContext context) {
        return super.checkLoad(context);
    }

    /**
	 * コマンド存在チェック
	 * @param commandList コマンドリスト。CommandClass#getCommandList参照。
	 * @param typeDictionary typeの辞書。CommandClass#setCommandContext参照。
	 */
	public CheckResult isValid(Collection commandList, Map typeDictionary) {
		log_.debug("command order check: " + getConfigIdentifier());
		CheckResult result = new CheckResult();

		Iterator i = orderList_.iterator();
		while(i.hasNext()) {
			CommandOrder commandOrder = (CommandOrder)i.next();
			if (commandOrder.isMatch(commandList, typeDictionary)) {
				// result is replaced for each matching rule. When none fails, the last match's
				// success result is returned, or the initial one if nothing matched.
				result = commandOrder.isValid(commandList, typeDictionary);
				if (!result.isSuccess()) {
					return result;
				}
			}
		}

		return result;
	}

}
