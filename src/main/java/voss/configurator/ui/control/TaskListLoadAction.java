/*
 * Loads one or more user-chosen XML files, either device knowledge or scripts, into the
 * TaskListModel received in initialize. The file chooser opens in the directory named by the
 * system property configurator.defaultScriptPath, or in the chooser's default directory if that
 * property is unset. Each selected file is read whole into a string and passed to model.load, and
 * the returned CheckResult is shown through the frame's dialog dispatch. The action is enabled
 * when either SCRIPT_LOAD or KNOWLEDGE_LOAD is permitted.
 */
package voss.configurator.ui.control;

import java.awt.event.ActionEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.rmi.RemoteException;

import javax.swing.AbstractAction;
import javax.swing.JFileChooser;
import javax.swing.filechooser.FileFilter;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import voss.configurator.aaa.IntegratedAAAException;
import voss.configurator.document.CheckResult;
import voss.configurator.document.authorization.FeatureSubject;
import voss.configurator.remote.CantSubscribeException;
import voss.configurator.remote.Event;
import voss.configurator.remote.RemoteEventDispatcher;
import voss.configurator.remote.Subscriber;
import voss.configurator.server.CheckResultDialog;
import voss.configurator.ui.lib.PopupableFrame;
import voss.configurator.ui.model.TaskListModel;

public class TaskListLoadAction extends AbstractAction implements Subscriber {
	private static final Log log = LogFactory
			.getLog(TaskListLoadAction.class);

	public static final String NAME = "ロード";

	private final PopupableFrame frame;

	private TaskListModel model;

	public TaskListLoadAction(RemoteEventDispatcher dispatcher,
			PopupableFrame aFrame) throws CantSubscribeException {
		super(NAME);
		frame = aFrame;
		dispatcher.subscribe(TaskListModel.class, this);
	}

	private JFileChooser getFileChooser() {
		// A missing property is not an error: it is logged as a warning and the chooser falls back
		// to its default start directory.
		String path = System.getProperty("configurator.defaultScriptPath");
		if (path == null) {
			log.warn("not define configurator.defaultScriptPath");
			return new JFileChooser();
		}
		return new JFileChooser(new File(path));
	}

	public void actionPerformed(ActionEvent e) {
		// XMLファイルを選択させるダイアログを出す。
		JFileChooser fileChooser = getFileChooser();
		fileChooser.setFileFilter(new FileFilter() {
			@Override
			public boolean accept(File f) {
				// The extension test is case-insensitive because getExtension lowercases, so
				// "a.XML" is accepted. Directories are accepted so the user can navigate.
				String ext = TaskListLoadAction.getExtension(f);
				if (ext != null && ext.equals("xml")) {
					return true;
				}
				return f.isDirectory();
			}

			@Override
			public String getDescription() {
				return "Device Knowledges or Scripts (.xml)";
			}
		});
		fileChooser.setMultiSelectionEnabled(true);
		if (fileChooser.showOpenDialog(frame) == JFileChooser.APPROVE_OPTION) {
			File[] files = fileChooser.getSelectedFiles();
			// Each file has its own try, so a failure on one file is reported and the loop goes on
			// with the remaining files.
			for (int i = 0; i < files.length; i++) {
				try {
					CheckResult checkResult = model.load(
							getContent(files[i]), null).getCheckResult();
					showCheckResult(checkResult);
				} catch (RemoteException e1) {
					frame.showRemoteException(e1);
				} catch (IOException e1) {
					frame.showNormalException("ファイル入出力エラー", e1);
				} catch (IntegratedAAAException e1) {
					frame.showNormalException("統合認証エラー", e1);
				}
			}
		}
	}

	private void showCheckResult(CheckResult checkResult) {
		// Only a successful result gets its message replaced with the fixed success text, and a
		// failed check keeps the message produced by the model.
		if (checkResult.isSuccess()) {
			checkResult.setMessage("ロードに成功しました。");
		}
		frame.dispatchDialogEvent(new CheckResultDialog(checkResult));
	}

	private static String getContent(File file) throws IOException {
		StringBuffer buf = new StringBuffer();
		int ch;
		// FileReader decodes with the platform default charset, and the text is built one char at
		// a time through a 4096-char buffer.
		Reader in = new BufferedReader(new FileReader(file),
				1024 * 4);
		while ((ch = in.read()) != -1) {
			buf.append((char) ch);
		}
		in.close();
		return buf.toString();
	}

	/**
	 * Returns the lowercased text after the last dot, or null when there is none. For example,
	 * "Task.XML" has its dot at 4 and gives "xml". ".xml" gives null because i is 0, and "file."
	 * gives null because the dot is the last character.
	 */
	public static String getExtension(File f) {
		String ext = null;
		String s = f.getName();
		int i = s.lastIndexOf('.');
		if (i > 0 && i < s.length() - 1) {
			ext = s.substring(i + 1).toLowerCase();
		}
		return ext;
	}

	public void notifyEvent(Event event) {
	}

	public void initialize(Object publisher) {
		model = (TaskListModel) publisher;
		try {
			setEnabled(model.isAllowedForRemote(FeatureSubject.SCRIPT_LOAD)
					|| model
							.isAllowedForRemote(FeatureSubject.KNOWLEDGE_LOAD));
		} catch (RemoteException e) {
			frame.showRemoteException(e);
		}
	}
}
