/*
 * Holds the description of a syslog stop command parsed from an XML document: the device identity
 * taken from the root element, and the response matchers built from the response elements.
 */
package voss.configurator.document;

import org.w3c.dom.Document;

/**
 * syslog停止コマンドの説明情報を保持します。
 */
@SuppressWarnings("serial")
public class SyslogStop extends DeviceIDDocument implements DeviceKnowledge {

    public static final String ROOT_TAG_NAME = "syslog_stop";

    private final ResponseMatcherList responseMatcherList_;

    /**
     * @throws DocumentException
     *             documentの解析に失敗した場合
     */
    public SyslogStop(Document document) throws DocumentException {
        super(document, new DeviceIdentifier(document.getDocumentElement()));
        // getElementsByTagName searches the whole document, so response elements at any depth are
        // included, in document order.
        responseMatcherList_ = new ResponseMatcherList(
                document.getElementsByTagName("response"), true);
    }

    /**
     * Adds no checks of its own and returns the superclass result unchanged.
     */
    @Override
    public CheckResult checkLoad(CheckContext context) {
        // TODO 機器の存在チェック
        return super.checkLoad(context);
    }

    /**
     * レスポンス文字列のマッチャーのリストを返します。
     * 
     * @return レスポンス文字列のマッチャーのリスト
     */
    public ResponseMatcherList getResponseMatcherList() {
        return responseMatcherList_;
    }

}
