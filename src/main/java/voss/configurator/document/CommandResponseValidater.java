package voss.configurator.document;

import java.io.IOException;

import voss.configurator.interpreter.ExpandException;

/**
 * コマンド実行結果の正当性を判定する。
 *
 */
public interface CommandResponseValidater {
    
    /**
     * コマンド実行結果の正当性を判定する。 
     * @param context　コンテキスト情報
     * @return 妥当か
     */
    boolean isValid(CommandResponseValidaterContext context) throws IOException, ExpandException;
    
    /**
     * 内部の詳細状態を表す文字列
     */
    String getDetail();

}
