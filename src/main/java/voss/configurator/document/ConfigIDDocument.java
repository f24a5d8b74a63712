/*
 * A document keyed by a ConfigIdentifier. It delegates device and configuration identifier lookup,
 * and load checking, to a ConfigIDRecord built from the same identifier.
 */
package voss.configurator.document;

import org.w3c.dom.Document;

/**
 * ConfigIdentifierを有するただのドキュメント
 * 
 *
 */
public class ConfigIDDocument extends IpinfraDocument {

    private final ConfigIDRecord record;
    
    public ConfigIDDocument(Document document, ConfigIdentifier id) {
        super(document, id);
        record = new ConfigIDRecord(id);
    }
    
    public DeviceIdentifier getDeviceIdentifier() {
        return record.getDeviceIdentifier();
    }
    
    public ConfigIdentifier getConfigIdentifier() {
        return record.getConfigIdentifier();
    }

    /**
     * データロード時のチェック
     */
    public CheckResult checkLoad(CheckContext context) {
        return record.checkLoad(context);
    }
}
