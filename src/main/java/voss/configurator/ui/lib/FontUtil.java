/*
 * Replaces every font entry of the current look and feel with a plain-style version by overriding
 * the same keys in the UIManager defaults. It must run after the look and feel is installed,
 * because it reads that look and feel's own table.
 */
package voss.configurator.ui.lib;

import java.awt.Font;
import java.util.Iterator;
import java.util.Map;

import javax.swing.LookAndFeel;
import javax.swing.UIDefaults;
import javax.swing.UIManager;
import javax.swing.plaf.FontUIResource;

/**
 * フォントユーティリティ
 */
public final class FontUtil {

    /**
     * ルック・アンド・フィールのフォント設定をすべて標準スタイル(非太字)のフォントに置き換える。
     */
    public static void doPlain() {

        UIDefaults defaultUIDefaults = UIManager.getDefaults();
        LookAndFeel currentLookAndFeel = UIManager.getLookAndFeel();
        UIDefaults lookAndFeelDefaults = currentLookAndFeel.getDefaults();
        Iterator lookAndFeelDefaultIterator = lookAndFeelDefaults.entrySet().
                iterator();

        while (lookAndFeelDefaultIterator.hasNext()) {

            Map.Entry lookAndFeelDefaultEntry = (Map.Entry)
                    lookAndFeelDefaultIterator.next();
            String lookAndFeelDefaultEntryKey = lookAndFeelDefaultEntry.getKey().
                    toString();

            // Matching is by the case-sensitive substring font in the key, so a key such as
            // Button.font is replaced.
            if (lookAndFeelDefaultEntryKey.indexOf("font") !=  -1) {
                Object plainFont = getPlainFont(currentLookAndFeel.getDefaults(),
                        lookAndFeelDefaultEntryKey);

                defaultUIDefaults.put(lookAndFeelDefaultEntryKey, plainFont);
            }
        }
    }

    /**
     * 指定キーのフォントを標準スタイルに変換して生成する値を返す。
     */
    private static Object getPlainFont(final UIDefaults defaults,
            final String key) {

        // The ActiveValue makes the plain font each time the key is looked up. It reads the
        // original from the look-and-feel table, not from the table it is stored in, and
        // FontUIResource marks the result as a look-and-feel value.
        return new UIDefaults.ActiveValue() {

            public Object createValue(UIDefaults table) {

                return new FontUIResource(defaults.getFont(key).deriveFont(Font.PLAIN));
            }
        };
    }
}
