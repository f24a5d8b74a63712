/*
 * Reads the document file named by the first command-line argument and opens a checklist window
 * built from the loaded document.
 */
package voss.configurator.ui;

import java.io.File;
import java.io.IOException;

import voss.configurator.document.DocumentException;
import voss.configurator.document.Loader;
import voss.configurator.ui.view.CheckListFrame;

public class CheckListManager {

    /**
     * パラメータで渡したファイルを読み込み、チェックリスト画面を開く
     * @param args 読み込むファイル
     */
    public static void main(String[] args) throws IOException, DocumentException {
        
        // args[0] must be present, or this line throws ArrayIndexOutOfBoundsException; load
        // failures propagate out of main as IOException or DocumentException.
        Loader documentLoader = new Loader(new File(args[0]));
        
        new CheckListFrame(documentLoader).setVisible(true);
    }
}
