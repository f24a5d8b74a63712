/*
 * Loads a device-scoped check list from an XML document. The device identifier comes from the root
 * element and an optional update text is read from it. Every auto_check_definition and
 * call_check_definition element in the document is wrapped in its own table, and this CheckList is
 * passed to each definition. checkLoad walks the auto table, then the call table, then the
 * inherited device check, and stops at the first failure. Lookups use each table's wildcard match
 * on a ConfigIdentifier, and getCallCheck then narrows the matches by exact name.
 */
package voss.configurator.document;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import voss.configurator.document.table.Table;
import voss.configurator.document.table.TableImpl;

/**
 * Node単位の設定中に含まれ得る外部種別のリストを有する設定。<br/>
 * CallCheck/AutoCheckのリストの束Id
 *
 */
public class CheckList extends DeviceIDDocument implements DeviceKnowledge {

	public static final String ROOT_TAG_NAME = "check_list";
	private String update_;
	private Table<AutoCheckDefinition> autoCheckTable_;
	private Table<CallCheckDefinition> callCheckTable_;

	/**
	 * 設定情報を受け取り、有効なオブジェクトを構築
	 * @param document XMLドキュメント
	 * @throws DocumentException　ドキュメント仕様違反時
	 */
	public CheckList(Document document) throws DocumentException {
		super(document, new DeviceIdentifier(document.getDocumentElement()));

		try {
			update_ = DocumentUtil.getElementBody(document.getDocumentElement(), "update");
		} catch(DocumentException e) {
			// updateが定義されていない場合
			update_ = "";
		}

		// getElementsByTagName on the Document searches the whole tree, so definitions at any
		// depth are collected, in document order.
		setAutoCheckTable(document.getElementsByTagName("auto_check_definition"));
		setCallCheckTable(document.getElementsByTagName("call_check_definition"));
	}

	public String getUpdate() {
		return update_;
	}

	private void setAutoCheckTable(NodeList list) throws DocumentException {
		List<AutoCheckDefinition> array = new ArrayList<AutoCheckDefinition>();
		for (int i = 0; i < list.getLength(); ++i) {
			// Each node is cast to Element, and each auto definition receives this CheckList
			// before autoCheckTable_ or callCheckTable_ has been assigned.
			array.add(new AutoCheckDefinition((Element) list.item(i), this));
		}

		try {
			autoCheckTable_ = new TableImpl<AutoCheckDefinition>(array, AutoCheckDefinition.class);
		} catch (RemoteException e) {
			// ローカルのオブジェクトからTableを組み立てる場合、通信例外は発生しないため。
			throw new IllegalStateException(e);
		}
	}

	private void setCallCheckTable(NodeList list) throws DocumentException {
		List<CallCheckDefinition> array = new ArrayList<CallCheckDefinition>();
		for (int i = 0; i < list.getLength(); ++i) {
			array.add(new CallCheckDefinition((Element) list.item(i), this));
		}

		try {
			callCheckTable_ = new TableImpl<CallCheckDefinition>(array, CallCheckDefinition.class);
		} catch (RemoteException e) {
			// ローカルのオブジェクトからTableを組み立てる場合、通信例外は発生しないため。
			throw new IllegalStateException(e);
		}
	}

	/**
	 * データロード時のチェック
	 */
	public CheckResult checkLoad(CheckContext context) {
		// Order matters: a failing auto definition is reported before any call-check failure, and
		// the inherited device-level check runs only when both tables pass.
		CheckResult reuslt = checkTable(autoCheckTable_, context);
		if (!reuslt.isSuccess()) {
			return reuslt;
		}

		reuslt = checkTable(callCheckTable_, context);
		if (!reuslt.isSuccess()) {
			return reuslt;
		}

		return super.checkLoad(context);
	}

	/**
	 * The table is raw, so every element is cast to LoadCheckable; an empty table yields a fresh
	 * success result.
	 */
	private CheckResult checkTable(Table table, CheckContext context) {
		Iterator i = table.iterator();
		while(i.hasNext()) {
			CheckResult result = ((LoadCheckable)i.next()).checkLoad(context);
			if (!result.isSuccess()) {
				return result;
			}
		}

		return new CheckResult();
	}

	public DeviceIdentifier getDeviceIdentifier() {
		return (DeviceIdentifier)super.getIdentifier();
	}

	public List<AutoCheckDefinition> getAutoCheck(ConfigIdentifier id) {
		return autoCheckTable_.getWildCardMatch(id);
	}

	/**
	 * Returns the first wildcard match whose name equals name, in the order the table returns
	 * matches, or null when none matches.
	 */
	public CallCheckDefinition getCallCheck(ConfigIdentifier id, String name) {
		Iterator<CallCheckDefinition> i =
			callCheckTable_.getWildCardMatch(id).iterator();

		while(i.hasNext()) {
			CallCheckDefinition callCheckDef = i.next();
			if (callCheckDef.getName().equals(name)) {
				return callCheckDef;
			}
		}

		return null;
	}
}
