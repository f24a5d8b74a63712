/*
 * A static factory that picks the IpinfraDocument class by comparing the root element's tag name
 * with each kind's ROOT_TAG_NAME in a fixed order, then builds that kind from the DOM document.
 * Only Script also receives the data store. A null document, a document without a root element,
 * and a tag that matches no kind are each rejected with DocumentException.
 */
package voss.configurator.document;

import org.w3c.dom.Document;

import voss.configurator.document.telnet.TelnetData;
import voss.configurator.document.telnet.TelnetRealmList;
import voss.configurator.document.telnet.TerminalAdapter;

/**
 * ルート要素のタグ名から IpinfraDocument を作る。
 */
public class IpinfraDocumentFactory {

	/**
	 * The private constructor means no instances can be made.
	 */
	private IpinfraDocumentFactory() {
	}

	public static IpinfraDocument create(Document document, IpinfraDataStore ds) throws DocumentException {
		// The root element is checked as well, because a Document with no content has none.
		if (document == null || document.getDocumentElement() == null) {
			throw new DocumentException("ドキュメントが空です。");
		}
		// Compared exactly and case-sensitively with String.equals.
		String tag = document.getDocumentElement().getTagName();

		// The first match wins, so if two kinds shared a ROOT_TAG_NAME, the earlier line would
		// decide. Script is the only kind that needs the data store.
		if (tag.equals(Script.ROOT_TAG_NAME)) return new Script(document, ds);
		if (tag.equals(Node.ROOT_TAG_NAME)) return new Node(document);
		if (tag.equals(DeviceIDLimitation.ROOT_TAG_NAME)) return new DeviceIDLimitation(document);
		if (tag.equals(AttributeLimitation.ROOT_TAG_NAME)) return new AttributeLimitation(document);
		if (tag.equals(TypeList.ROOT_TAG_NAME)) return new TypeList(document);
		if (tag.equals(CheckList.ROOT_TAG_NAME)) return new CheckList(document);
		if (tag.equals(HttpRealmList.ROOT_TAG_NAME)) return new HttpRealmList(document);
		if (tag.equals(NodeConfirm.ROOT_TAG_NAME)) return new NodeConfirm(document);
		if (tag.equals(ConfigBackupMethod.ROOT_TAG_NAME)) return new ConfigBackupMethod(document);
		if (tag.equals(CommandOrderSet.ROOT_TAG_NAME)) return new CommandOrderSet(document);
		if (tag.equals(CommandSyntaxSet.ROOT_TAG_NAME)) return new CommandSyntaxSet(document);
		if (tag.equals(SyslogStop.ROOT_TAG_NAME)) return new SyslogStop(document);
		if (tag.equals(SetVarList.ROOT_TAG_NAME)) return new SetVarList(document);
		if (tag.equals(Groups.ROOT_TAG_NAME)) return new Groups(document);
		if (tag.equals(Users.ROOT_TAG_NAME)) return new Users(document);
		if (tag.equals(ScriptTemplate.ROOT_TAG_NAME)) return new ScriptTemplate(document);
		if (tag.equals(TelnetData.ROOT_TAG_NAME)) return new TelnetData(document);
		if (tag.equals(TelnetRealmList.ROOT_TAG_NAME)) return new TelnetRealmList(document);
		if (tag.equals(TerminalAdapter.ROOT_TAG_NAME)) return new TerminalAdapter(document);
		if (tag.equals(ScriptIDSequence.ROOT_TAG_NAME)) return new ScriptIDSequence(document);
		if (tag.equals(DeviceKnowledgeLastUpdateTime.ROOT_TAG_NAME)) return new DeviceKnowledgeLastUpdateTime(document);
		if (tag.equals(ApplicationPassword.ROOT_TAG_NAME)) return new ApplicationPassword(document);

		// Every unmatched tag ends here, and the message names the tag.
		throw new DocumentException("未知のドキュメントです(" + tag + ")");
	}
}
