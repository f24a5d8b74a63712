/*
 * Looks up the log search screen's texts in the messages bundle, which is loaded once when the
 * class initializes. A missing key returns the key between exclamation marks, for example "title"
 * gives "!title!", instead of throwing.
 */
package voss.configurator.ui.logsearcher.view;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * ログ検索画面のメッセージを取得するクラス.
 *
 */
public class LogSearcherMessages {
    private static final String BUNDLE_NAME = "voss.configurator.ui.logsearcher.view.messages"; //$NON-NLS-1$

    private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);

    private LogSearcherMessages() {
    }

    public static String getString(String key) {
        try {
            return RESOURCE_BUNDLE.getString(key);
        } catch (MissingResourceException e) {
            return '!' + key + '!';
        }
    }
}
