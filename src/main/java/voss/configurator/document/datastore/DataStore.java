package voss.configurator.document.datastore;

import java.io.IOException;

import org.w3c.dom.Document;

/**
 * 永続化に対応したインスタンス操作のためのインタフェース.
 *
 */
public  interface  DataStore {

	/**
	 * データを永続化する.
	 * @throws IOException
	 *
	 */
	public void save() throws IOException;

	/**
	 * データを読み込む.
	 * @throws IOException
	 *
	 */
	public void load() throws IOException;

	/**
	 * データセットからDOMインスタンスを取得します。
	 * @param index インデクス。
	 * @return インスタンス
	 */
	public Document get(int index);


	/**
	 * データセットにDOMインスタンスを設定します。
	 * @param index インデクス。
	 * @param document インスタンス
	 */
	public void set(int index, Document document);


	/**
	 * データセットにDOMインスタンスを加えます。
	 * @param document インスタンス
	 */
	public void add(Document document);
	

	/**
	 * データセットの大きさを返します。
	 * @return
	 */
	public int size();

	/**
	 * データセットを破棄します。
	 */
	public void clear();

	/**
	 * ファイル単位のロックをとります。
	 * @throws IOException
	 */

	public void lock() throws IOException;

	/**
	 * ファイル単位のロックを解除します。
	 * @throws IOException
	 */
	public void unlock() throws IOException;

}
