/*
 * Runs Catalyst show and write commands through a TelnetPrompt and pulls values out of the text
 * the switch sends back. Each query sends one command through getResults, which splits the reply
 * into lines, then scans those lines in order against one of the precompiled pattern fields. In
 * most queries the first matching line decides the result. Several queries throw
 * ParseFailedException when no line fits, while getStpMode, the port-status lookup and the port
 * list fall back to an empty string, "not configured" or an empty list. The write-memory helper
 * swaps the prompt's state only while the command runs, so that it can answer the confirmation.
 */
package voss.configurator.devicestatus;

import java.io.IOException;
import java.lang.reflect.Array;
import java.util.LinkedList;
import java.util.List;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import voss.configurator.autotelnet.PromptState;
import voss.configurator.autotelnet.TelnetPrompt;
import voss.configurator.document.telnet.ExpectPromptState;

/**
 * spantree コマンドを実行し，その実行結果から状態を取得するためのクラス．
 */
public class Catalyst6500TelnetUtil {
	/** spantree コマンドの"Designated Root Priority"をキャプチャするためのパターン */
	private final Pattern desigRootPrioPattern = Pattern
			.compile("Designated Root Priority\\s+([0-9]+)\\s+.*");

	/** spantree コマンドの"Bridge ID Priority"をキャプチャするためのパターン */
	private final Pattern bridgeIdPrioPattern = Pattern
			.compile("Bridge ID Priority\\s+([0-9]+)\\s+.*");
	/** spantree コマンドの接続情報をキャプチャするためのパターン */
	private final Pattern spantreeInfoPattern = Pattern
			.compile("\\s*([0-9\\,\\/\\-]+)\\s+([0-9]+)\\s+([\\w\\-]+)\\s+[0-9\\-]+\\s+[0-9\\-]+\\s+([disenabled]+)\\s+[0-9\\-]+\\s*");

	/** spantree コマンドの"Spanning tree mode"をキャプチャするためのパターン */
	private final Pattern stpModePattern = Pattern
			.compile("Spanning tree mode\\s+(\\S+).*");

	/** フラッシュの空き容量の表示を調べるための正規表現 */
	Pattern availFlashPattern = Pattern
			.compile("([0-9]+) bytes available \\([0-9]+ bytes used\\)\\s*");
	/** サーバーへ書き込むときの表示を調べるための正規表現 */
	Pattern TFTPSessionProgressingPattern = Pattern
			.compile("TFTP session is progress");

	/** 設定ファイルの格納場所を調べるときに利用する正規表現 */
	Pattern configurationFilePattern = Pattern
			.compile("System configuration file = (.+:)");
	/** 設定ファイルの格納モードを調べるときに利用する正規表現 */
	Pattern nvramCheckPattern = Pattern
			.compile("System configuration file (.*)");
	/** 設定ファイルのモードがバイナリかテキストかを判定するときに利用する正規表現 */
	Pattern configModePattern = Pattern
			.compile("System configuration mode set to ([\\w]+)\\.\\s*");

	/**
	 * コアデバイスかどうかを判断します
	 *
	 * @param mistpInstance
	 *            mistpインスタンスID
	 * @throws ParseFailedException
	 *             プライオリティが見つからない場合
	 * @throws IOException
	 *             コマンドの実行に失敗した場合
	 */
	public boolean isMistpRoot(TelnetPrompt telnet, String mistpInstance)
			throws ParseFailedException,
		IOException {
		// Designated Root Priority must come before Bridge ID Priority in the output, because the
		// second search resumes where the first one stopped. For example, 32768 and 32768 give
		// true, while 32768 and 4096 give false.
		StringTokenizer st = getResults(telnet,
				"show spantree mistp-instance "
						+ mistpInstance);

		// -1 means not found; a parsed value is never negative, because the patterns capture
		// digits only.
		int desigRootPrio = -1;
		int bridgeIdPrio = -1;

		// Designated Root Priority が見つかるまで検索する
		while (st.hasMoreTokens()) {
			Matcher matcher = desigRootPrioPattern.matcher(st.nextToken());
			if (matcher.matches()) {
				// Designated Root Priorityの値を取得
				desigRootPrio = Integer.parseInt(matcher.group(1));
				break;
			}
		}
		if (desigRootPrio == -1) {
			// Designated Root Priorityとマッチする文字列が見つからず，例外を送出する
			// なお，トークンが無くなる場合も同じ例外をエラーとする
			throw new ParseFailedException(
					"not found \"Designated Root Priority\"");
		}

		// Bridge ID Priority が見つかるまで検索
		// 見つからない場合は，例外を出す
		Matcher matcher;
		// The check for remaining lines comes before each read, so running out of lines raises
		// ParseFailedException rather than NoSuchElementException.
		do {
			if (!st.hasMoreTokens()) {
				throw new ParseFailedException(
						"not found \"Bridge ID Priority\"");
			}
			matcher = bridgeIdPrioPattern.matcher(st.nextToken());
		} while (!matcher.matches());

		// BridgeID Priority を取得
		bridgeIdPrio = Integer.parseInt(matcher.group(1));

		// 両者のプライオリティを比較し，等しければコアスイッチということになる
		if (desigRootPrio == bridgeIdPrio)
			return true;
		else
			return false;

	}

	/**
	 * 指定したマッピングに属する，指定したインターフェースのスパニングツリー状態を取得します
	 */
	public String getSpantreeInfoPortStatusByMistpInstance(
			TelnetPrompt telnet, String ifName, String mistpInstace)
			throws Exception {
		// Fetches every expanded port row for the instance, then returns the status of the first
		// exact, case-sensitive name match.
		List<Catalyst6500SpantreePortState> portStateList = getSpantreePortStateListByMistpID(
				telnet, mistpInstace);

		for (int i = 0; i < portStateList.size(); i++) {
			Catalyst6500SpantreePortState portState = portStateList
					.get(i);
			if (portState.getPortName().equals(ifName)) {
				return portState.getStatus();
			}
		}
		// Returned when no row names the interface, including when the output has no port rows at
		// all.
		return "not configured";
	}

	/**
	 * show spantree mistp-instance の実行結果からポートとステータスの一覧を取得します．
	 * @param mistpID
	 *            取得したいマッピングID
	 * @return 指定したマッピングIDの状態一覧
	 * @throws Exception
	 */
	public List<Catalyst6500SpantreePortState> getSpantreePortStateListByMistpID(
			TelnetPrompt telnet, String mistpID)
			throws Exception {
		StringTokenizer st = getResults(telnet, new StringBuilder(
				"show spantree mistp-instance ").append(mistpID).toString());
		return getSpantreePortStateList(st);
	}

	/**
	 * show コマンドの実行結果からポートとステータスの一覧を取得します．
	 * 文字列のパースはこの関数に集約します．
	 */
	private List<Catalyst6500SpantreePortState> getSpantreePortStateList(
			StringTokenizer st) throws Exception {
		List<Catalyst6500SpantreePortState> portInfoList = new LinkedList<Catalyst6500SpantreePortState>();

		while (st.hasMoreTokens()) {			
			Matcher matcher = spantreeInfoPattern
					.matcher(st.nextToken());		
			// A port row must match the whole line: the port list, a number, the state word in
			// group 3 and further numeric columns. Only groups 1 and 3 are kept, and headers or
			// other lines are skipped.
			if (matcher.matches()) {
				// A row starting "1/20-21" becomes two entries, "1/20" and "1/21", and each gets
				// that row's state.
				String[] portList = CiscoListParser.parsePortList(matcher
						.group(1));
				for (int i = 0; i < Array.getLength(portList); i++) {
					portInfoList
							.add(new Catalyst6500SpantreePortState(
									portList[i], matcher.group(3)));
				}
			}
		}
		return portInfoList;
	}

	/**
	 * Spanning treeのモードを取得します．
	 */
	public String getStpMode(TelnetPrompt telnet) throws IOException {
		// Always queries instance 1 and returns the first mode word found there.
		StringTokenizer st = getResults(telnet, 
				"show spantree mistp-instance 1");

		// Stays empty when no line matches, so callers get "" rather than an exception.
		String stpModeStr = "";

		while (st.hasMoreTokens()) {
			String read = st.nextToken();
		 
			Matcher spantree_mode_matcher = stpModePattern
					.matcher(read);

			if (spantree_mode_matcher.matches()) {
				stpModeStr = spantree_mode_matcher.group(1);
				break;
			}
		}
		return stpModeStr;
	}
 
	/**
	 * Splits the reply on newlines only; StringTokenizer skips empty tokens, so blank lines never
	 * reach the patterns.
	 */
	private StringTokenizer getResults(TelnetPrompt telnet, String cmd) throws IOException {
		return new StringTokenizer(telnet.sendCommand(cmd), "\n");
	}

	/**
	 * dir (show flash) コマンドでファイルシステムの残り容量を取得します
	 *
	 * @param configStorageDevice
	 *            ストレージ名
	 */
	public int getFreeSpaceOfFileSystem(TelnetPrompt telnet, String configStorageDevice)
			throws ParseFailedException, IOException {
		StringTokenizer st = getResults(telnet, 
				new StringBuilder("show flash ").append(configStorageDevice).toString());

		// 結果解析中の行を格納
		String readLine;
		// Each line is tested first for the free-bytes line and then for the TFTP-in-progress
		// notice. Reaching the end without either throws.
		do {
			if (!st.hasMoreTokens()) {
				throw new ParseFailedException("Pattern unmatched");
			}
			// 結果を1行ずつチェック
			readLine = st.nextToken();
			// For example, "1234567 bytes available (89 bytes used)" returns 1234567; a count
			// beyond int range makes parseInt throw NumberFormatException.
			Matcher availMatcher = availFlashPattern.matcher(readLine);
			if (availMatcher.matches())
				return Integer.parseInt(availMatcher.group(1));

			// 以下の場合は例外の処理を行う．
			// tftp サーバへ書き込むときに空き容量等の表示ができない場合がある
			Matcher tftpSessionMatcher = TFTPSessionProgressingPattern
					.matcher(readLine);
			// find() rather than matches(), so the notice is caught anywhere within a line.
			if (tftpSessionMatcher.find()) {
				throw new ParseFailedException("TFTPSessionProgressing");
			}
		} while (true);
	}

	/**
	 * 設定ファイルの格納デバイスを取得します．
	 *
	 * @return 設定ファイルの格納デバイス
	 */
	public String getConfigStorageDevice(TelnetPrompt telnet)
			throws ParseFailedException, IOException {
		// Group 1 runs greedily to the last colon, so "System configuration file =
		// slot0:switch.cfg" gives "slot0:".
		StringTokenizer st =  getResults(telnet, "show config mode");
		
		while (st.hasMoreTokens()) {
			Matcher configFileMatcher = configurationFilePattern
					.matcher(st.nextToken());
			if (configFileMatcher.find())
				return configFileMatcher.group(1);
		}
		throw new ParseFailedException("Pattern unmatched");
	}

	/**
	 * 設定ファイルの格納モードが NVRAM であるかを取得します．
	 *
	 * @return NVRAM ならば true，file:name あるいは ntp,tftp の場合は false
	 */
	public boolean isConfigStoredInNvram(TelnetPrompt telnet)
			throws ParseFailedException, IOException {
		// Only the first line starting "System configuration file" counts: "set to nvram." gives
		// true, "= ..." gives false, and anything else throws without reading later lines.
		StringTokenizer st = getResults(telnet, "show config mode");

		while (st.hasMoreTokens()) {
			Matcher nvramCheckMatch = nvramCheckPattern.matcher(st
					.nextToken());
			if (nvramCheckMatch.matches()) {

				if (nvramCheckMatch.group(1)
						.matches("set to nvram\\.\\s*"))
					return true;
				else if (nvramCheckMatch.group(1).matches("= .*"))
					return false;
				else
					throw new ParseFailedException(
							"Pattern matched but unknown string");
			}
		}
		throw new ParseFailedException("Pattern unmatched");
	}

	/**
	 * 設定のモードがバイナリ形式かどうかを調べます
	 *
	 * @return バイナリ形式ならtrue，テキスト形式ならfalse
	 */
	public boolean isConfigModeBinary(TelnetPrompt telnet)
			throws ParseFailedException, IOException {

		// The first line stating the configuration mode decides: "text" gives false, "binary"
		// gives true, and any other word throws.
		StringTokenizer st = getResults(telnet, "show config mode");

		while (st.hasMoreTokens()) {
			Matcher configModeMatcher = configModePattern.matcher(st
					.nextToken());
			if (configModeMatcher.matches()) {
				if (configModeMatcher.group(1).equals("text"))
					return false;
				else if (configModeMatcher.group(1).equals("binary"))
					return true;
				else
					throw new ParseFailedException(
							"Pattern matched but unknown string");
			}
		}
		throw new ParseFailedException("Pattern unmatched");
	}

	/**
	 * 設定ファイルをフラッシュ媒体に書き込みします．
	 *
	 * @param prompt
	 *            コマンドを実行するインターフェース
	 */
	public void executeWriteMemoryWithY(TelnetPrompt prompt) throws IOException {
		// The current state is saved so that finally can restore it even when write memory fails.
		PromptState parentState = prompt.getPromptState();
		// Installs a state built from the confirmation pattern and the prompt's reader, used only
		// for the write memory command.
		prompt.setPromptState(new ExpectPromptState(parentState,
				".*\\[n\\]?(\\s)*",
				prompt.getReader()));
		try {
			prompt.sendCommand("write memory");
		} finally {
			prompt.setPromptState(parentState);
		}

		// The answer is sent after the saved state is back in place, so its reply is read with
		// that state.
		prompt.sendCommand("y");
	}

	/**
	 * Sends write memory without sending any confirmation answer.
	 */
	public void executeWriteMemory(TelnetPrompt prompt) throws IOException {
		prompt.sendCommand("write memory");
	}
}
