package voss.configurator.autotelnet;

import java.util.Map;

/**
 * NodeProfileインタフェースは自動Telnetライブラリで利用するノードプロファイルのインタフェースです. <br>
 * AutoTelnetLibraryレベルで利用するプロパティ定義をNodeProfileを通してAutoTelnetLibraryから<br>
 * 利用できるようにします。<br>
 */
public interface NodeProfile {

    /**
     * 指定したキーの値を取得します。<br>
     * プロパティが存在しない場合はnullを返します。
     *
     * @param propertyName キー
     * @return 設定値
     */
    public String getProperty( String propertyName );

    /**
     * 定義された全てのプロパティをMapで取得します。
     *
     * @return すべての定義を含むMap（取得した後のMapをputしてもProfileには影響しません）
     */
    public Map<String, String> getAllProperties();
}
