/*
 * Describes, per device, how configuration backup output is judged: a response validator built
 * from the root element, plus an optional wait in seconds. When the wait element is missing, the
 * wait stays 0.
 */
package voss.configurator.document;

import org.w3c.dom.Document;

/**
 * Node設定からのコンフィグ情報取得方法について示します
 *
 */
public class ConfigBackupMethod extends DeviceIDDocument implements DeviceKnowledge {

	public static final String ROOT_TAG_NAME = "config_backup_method";
	private final CommandResponseValidater validater_;
	private int waitSec_ = 0;
	
	/**
	 * 設定読込。
	 * @param document Document設定。not null
	 * @throws DocumentException　設定に不備がある場合
	 */
	public ConfigBackupMethod(Document document) throws DocumentException {
		super(document, new DeviceIdentifier(document.getDocumentElement()));

		validater_ = new XmlCommandResponseValidater(document.getDocumentElement(), true);
		try {
			// Only a missing element is caught here; a wait body that is not an integer makes
			// parseInt throw NumberFormatException out of the constructor.
			waitSec_ = Integer.parseInt(DocumentUtil.getElementBody(document.getDocumentElement(), "wait"));
		} catch (DocumentException e){
			// waitが定義されていない場合は0のまま
		}
	}

	/**
	 * データロード時のチェック
	 */
    @Override
    public CheckResult checkLoad(CheckContext context) {
        return super.checkLoad(context);
    }

	public CommandResponseValidater getValidater() {
		return validater_;
	}

	public int getWaitSec(){
		return waitSec_;
	}
	
}
