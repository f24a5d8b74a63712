/*
 * Reads a properties file once in the constructor and later copies its entries into the JVM-wide
 * system properties.
 */
package voss.configurator.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Properties;

/**
 * プロパティファイル読み込みクラス.
 * 
 * システムプロパティに読み込み内容を設定する.
 * 
 */
public class PropertiesFileLoader {

    private final Properties prop_ = new Properties();

    /**
     * 指定されたプロパティファイルからプロパティを構築する.
     * @param propFile プロパティファイルのパス.
     */
    public PropertiesFileLoader(String propFile) throws IOException {
        // try-with-resources closes the stream even when load fails; the IOException goes to the
        // caller.
        try (FileInputStream in = new FileInputStream(new File(propFile))) {
            prop_.load(in);
        }
    }
    
    /**
     * プロパティファイルの内容をシステムプロパティに登録する.
     * 値が空文字の項目は無視する.
     */
    public void setSystemProperties() {
        
        for (Object key : prop_.keySet()) {
            // Only String keys are copied, and an existing system property with the same key is
            // overwritten.
            if (key instanceof String) {
                String value = prop_.getProperty((String) key);
                if (value.length() >0 ) {
                    System.getProperties().setProperty((String) key, value);                    
                }
            }
        }

    }
}
