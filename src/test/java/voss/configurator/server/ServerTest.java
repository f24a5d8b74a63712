package voss.configurator.server;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Constructor;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import junit.framework.TestCase;

import org.w3c.dom.Document;

import voss.configurator.accessmanagement.telnetproxy.AccessManagementServer;
import voss.configurator.document.Loader;
import voss.configurator.document.Script;
import voss.configurator.document.ScriptTemplate;
import voss.configurator.document.StringIdentifier;
import voss.configurator.document.remote.TaskListModelFactory;
import voss.configurator.document.remote.TaskSchedulerModelFactory;
import voss.configurator.remote.Event;
import voss.configurator.remote.RemotePublisher;
import voss.configurator.remote.RemoteSubscriber;
import voss.configurator.ui.lib.DialogInformation;
import voss.configurator.ui.lib.DialogResult;
import voss.configurator.ui.lib.DialogService;
import voss.configurator.ui.lib.MessageDialog;
import voss.configurator.ui.model.LoadResult;
import voss.configurator.ui.model.TaskAgentModel;
import voss.configurator.ui.model.TaskListModel;
import voss.configurator.ui.model.TextAppendEvent;
import voss.stub.aaa.IntegratedAAAServer;
import voss.stub.device.TelnetDevice;

/**
 * Server.main から、コンソールクライアントと同じ呼び出しでスクリプトのロードと実行を行う。
 * 装置とAAAのスタンドイン、アクセス管理プロキシはテスト内で空きポートに起動する
 * (プロキシは止められず、RMIレジストリは1099固定なので、JVMにつき1回)。
 */
public class ServerTest extends TestCase {
	/**
	 * Milliseconds allowed both for the proxy to start listening and for one `run` to finish its
	 * steps.
	 */
	private static final long TIMEOUT = 60000;
	/**
	 * Static because `startServerAndProxy` sets it from the store it builds, and the later
	 * template run reads it.
	 */
	private static String templateId_;

	public void testRunSampleScript() throws Exception {
		// `write` opens files under tmp with `FileOutputStream`, which fails when the directory is
		// missing.
		new File("tmp").mkdir();
		TelnetDevice device = new TelnetDevice(0);
		device.start();
		File users = write("tmp/ServerTest_aaa.txt", "127.0.0.1 admin\n");
		IntegratedAAAServer aaa = new IntegratedAAAServer(0, users);
		aaa.start();
		try {
			startServerAndProxy(device.getPort(), aaa.getPort());
			// The scheduler on the server must report a successful activation before any task can
			// be executed.
			assertTrue(TaskSchedulerModelFactory.getTaskSchedulerModel("127.0.0.1").activate(""));
			TaskListModel taskList = TaskListModelFactory.getTaskListModel("127.0.0.1");

			// 構文にないコマンドを含むスクリプトはチェックメッセージ付きで拒否される
			String sample = read("data/sample/20_script_interface.xml");
			// Swapping "no shutdown" for "reload" puts in a command the syntax does not allow, so
			// the check fails and its message quotes the command in parentheses.
			LoadResult refused = taskList.load(sample.replace("no shutdown", "reload"), null);
			assertFalse(refused.getCheckResult().isSuccess());
			assertTrue(refused.getCheckResult().getIndentedMessage().indexOf("(reload)") != -1);

			// The check message is the assertion text, so a failure shows why the real sample was
			// rejected.
			LoadResult loaded = taskList.load(sample, null);
			assertTrue(loaded.getCheckResult().getIndentedMessage(), loaded.getCheckResult().isSuccess());
			// The task id for `executeTask` comes from the identifier that `load` returned.
			String taskId = ((StringIdentifier) loaded.getDocumentIdentifier()).getId();
			Client client = new Client();
			String log = run(taskList.executeTask(taskId, client), client);
			// 変更後の show running-config に投入した行が現れ、telnetログはクライアントに届く
			String after = log.substring(log.lastIndexOf("interface FastEthernet0/1\n"));
			assertTrue(log, after.startsWith("interface FastEthernet0/1\n no ip address\n description uplink to core\n!"));
			// The log has to reach its final "終了" line, so the whole run was delivered to the
			// client.
			assertTrue(log, log.endsWith("終了\n"));

			// 他システム(Webtelnet)からのテンプレート実行
			Map<String, String> arguments = new HashMap<String, String>();
			arguments.put("ifName", "FastEthernet0/2");
			arguments.put("text", "from web");
			arguments.put("nodeName", "sample1");
			client = new Client();
			// The template is addressed by the id read from the store, and the map supplies its
			// arguments by name.
			log = run(taskList.executeScriptTemplateByOtherSystem("127.0.0.1", client, templateId_, arguments), client);
			after = log.substring(log.lastIndexOf("interface FastEthernet0/2\n"));
			assertTrue(log, after.startsWith("interface FastEthernet0/2\n no ip address\n shutdown\n description from web\n!"));
		} finally {
			aaa.stop();
			device.close();
		}
	}

	/**
	 * Attaches the client as dialog service and as subscriber of the agent, its telnet responses
	 * and its syslog before `start`, so no early output is lost. It then calls `doStep` every 100
	 * ms until it returns false, and fails once TIMEOUT has passed.
	 */
	private static String run(TaskAgentModel agent, Client client) throws Exception {
		agent.setDialogService(client);
		agent.subscribe(client);
		agent.getTelnetResponseModel().subscribe(client);
		agent.getSyslog().subscribe(client);
		agent.start();
		long end = System.currentTimeMillis() + TIMEOUT;
		while (agent.doStep()) {
			assertTrue("timeout", System.currentTimeMillis() < end);
			Thread.sleep(100);
		}
		// Forced unexport, so the finished client no longer takes remote calls.
		UnicastRemoteObject.unexportObject(client, true);
		// Carriage returns are removed, so the assertions can match lines ending in "\n" alone.
		return client.getText().replace("\r", "");
	}

	/** 同じ開始日時のタスクが多くても並べ替えられる (compare(x, x) は 0) */
	public void testStartDateOrder() throws Exception {
		// The nested class is loaded by its binary name, with "$" between the outer and inner
		// names.
		Class<?> type = Class.forName(TaskScheduler.class.getName() + "$ScriptStartDateComparator");
		Constructor<?> constructor = type.getDeclaredConstructor();
		// The constructor is not public, so reflection needs access before `newInstance`.
		constructor.setAccessible(true);
		@SuppressWarnings("unchecked")
		Comparator<Script> comparator = (Comparator<Script>) constructor.newInstance();
		// Start dates are 30 minutes apart, and a third script built from the same string checks
		// that equal dates compare as 0.
		Script early = script("2026/12/17 10:00");
		Script late = script("2026/12/17 10:30");
		assertEquals(0, comparator.compare(early, script("2026/12/17 10:00")));
		assertTrue(comparator.compare(early, late) < 0);
		assertTrue(comparator.compare(late, early) > 0);
	}

	/**
	 * Builds a DOM whose only element is "script", carrying the title, operation type and start
	 * date, and wraps it in a `Script` with id "1".
	 */
	private static Script script(String startDate) throws Exception {
		Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
		document.appendChild(document.createElement("script"));
		document.getDocumentElement().setAttribute("title", "t");
		document.getDocumentElement().setAttribute("operation_type", "開通");
		document.getDocumentElement().setAttribute("start_date", startDate);
		return new Script(document, "1");
	}

	/**
	 * Builds a fresh store from the sample data, starts the server on it, then starts the proxy.
	 * The proxy reaches the store through the RMI registry on 1099. The method returns once the
	 * proxy port accepts a connection.
	 */
	private static void startServerAndProxy(int devicePort, int aaaPort) throws Exception {
		int amsPort = freePort();
		int managementPort = freePort();
		String aaaUrl = "aaa.url=http://127.0.0.1:" + aaaPort + "/\n";
		File store = new File("tmp/ServerTest_ds.dat");
		// The store file is deleted, so each run loads into an empty store.
		store.delete();
		Loader loader = new Loader(store);
		File[] files = new File("data/sample").listFiles();
		// `listFiles` gives no defined order, so the files are sorted to load in the order of
		// their numbered names.
		Arrays.sort(files);
		for (File each : files) {
			if (each.getName().equals("07_node.xml")) {
				loader.load(write("tmp/ServerTest_node.xml",
						read(each.getPath()).replace("port=\"10024\"", "port=\"" + devicePort + "\"")));
			} else if (each.getName().endsWith(".xml") && !each.getName().startsWith("2")) {
				loader.load(each);
			}
		}
		// The first stored script template is the one the test later runs for the other system.
		templateId_ = loader.getDataStore().getTable(ScriptTemplate.class).list().get(0).getTemplateId();
		// The server's `ams.port` and `ams.managementPort` must match the proxy's `ams.port` and
		// `notify.port` written below.
		write("tmp/ServerTest_server.properties", "datastore.file=" + store.getPath() + "\nams.address=127.0.0.1\n"
				+ "ams.port=" + amsPort + "\nams.managementPort=" + managementPort + "\n" + aaaUrl + "disregardDb=true\n");
		Server.main(new String[] { "tmp/ServerTest_server.properties" });
		write("tmp/ServerTest_ams.properties", "ams.port=" + amsPort + "\nnotify.port=" + managementPort + "\n"
				+ "configurator.ips=127.0.0.1\ndatastore.uri=rmi://127.0.0.1:1099/dataStore\n" + aaaUrl);
		new AccessManagementServer(new String[] { "tmp/ServerTest_ams.properties" }).start();
		long end = System.currentTimeMillis() + TIMEOUT;
		// Connecting and closing at once only proves the port listens. A refused connection is
		// retried every 100 ms until TIMEOUT.
		for (;;) {
			try {
				new Socket("127.0.0.1", amsPort).close();
				return;
			} catch (IOException e) {
				assertTrue("proxy not started", System.currentTimeMillis() < end);
				Thread.sleep(100);
			}
		}
	}

	/**
	 * Binding port 0 lets the system pick an unused port; the socket is closed so a server can
	 * bind that port next.
	 */
	private static int freePort() throws IOException {
		ServerSocket socket = new ServerSocket(0);
		try {
			return socket.getLocalPort();
		} finally {
			socket.close();
		}
	}

	private static String read(String path) throws IOException {
		return new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8);
	}

	private static File write(String path, String text) throws IOException {
		OutputStream out = new FileOutputStream(path);
		try {
			out.write(text.getBytes(StandardCharsets.UTF_8));
		} finally {
			out.close();
		}
		return new File(path);
	}

	/** コンソールクライアントと同じく、確認ダイアログにだけ答え、telnetログを集める */
	private static class Client extends UnicastRemoteObject implements DialogService, RemoteSubscriber {
		/**
		 * StringBuffer is synchronized, because dialog and event callbacks arrive on RMI threads
		 * while the test thread reads the text.
		 */
		private static final long serialVersionUID = 1L;
		private final StringBuffer log_ = new StringBuffer();

		Client() throws RemoteException {
			super();
		}

		/**
		 * Every dialog message is logged. A `MessageDialog` is answered with its confirm button
		 * title, and any other dialog gets empty strings.
		 */
		public DialogResult showDialog(DialogInformation dialog) {
			log_.append("dialog:").append(dialog.getMessage()).append('\n');
			if (!(dialog instanceof MessageDialog)) {
				return new DialogResult("", "");
			}
			return new DialogResult(((MessageDialog) dialog).getConfirmbuttonTitle(), "");
		}

		public void closeDialog(DialogInformation dialog) {
		}

		/**
		 * Only appended text is collected. Other event types are ignored.
		 */
		public void notifyEvent(RemotePublisher publisher, Event event) {
			if (event instanceof TextAppendEvent) {
				log_.append(((TextAppendEvent) event).getAppendText());
			}
		}

		String getText() {
			return log_.toString();
		}
	}
}
