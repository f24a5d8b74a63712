/*
 * Runs a script template against a node and answers with an HTML fragment. execute finds the
 * template, looks up the node's stored name, and builds the arguments from "arg_"-prefixed
 * parameters. It then starts a task through TaskListModel with an RMI-exported dialog service,
 * attaches two subscribers and polls doStep every 300 ms until it returns false. The dialog
 * service and subscribers append to two synchronized lists that the writers read under each list's
 * lock. errorMessageList decides between the error block and "実行完了", and messageList becomes the
 * console log.
 */
package voss.configurator.ui.webtelnet.action;

import java.io.IOException;
import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import voss.configurator.document.Node;
import voss.configurator.document.ScriptTemplate;
import voss.configurator.document.StringIdentifier;
import voss.configurator.document.remote.DataStoreFactory;
import voss.configurator.document.remote.TaskListModelFactory;
import voss.configurator.document.table.NotFoundRecordException;
import voss.configurator.remote.Event;
import voss.configurator.server.ErrorDialog;
import voss.configurator.ui.lib.DialogInformation;
import voss.configurator.ui.lib.DialogResult;
import voss.configurator.ui.lib.DialogService;
import voss.configurator.ui.lib.MessageDialog;
import voss.configurator.ui.lib.UISubscriber;
import voss.configurator.ui.model.MessageEvent;
import voss.configurator.ui.model.TaskAgentModel;
import voss.configurator.ui.model.TaskListModel;
import voss.configurator.ui.model.TextAppendEvent;
import voss.configurator.ui.web.WebContext;
import voss.configurator.ui.webtelnet.model.TemplateFinder;

public class ExecuteTemplateAction {
	
	private static final Log log = LogFactory.getLog(ExecuteTemplateAction.class);
	private final WebContext webContext;
	/**
	 * Collects dialog messages, telnet output text and MessageEvent messages; writeConsoleLog
	 * prints it after every reply from writeError.
	 */
	private List<String> messageList = Collections.synchronizedList(new ArrayList<String>());
	/**
	 * Filled only by ErrorDialog events and checked once polling ends; any entry turns the reply
	 * into an error block.
	 */
	private List<String> errorMessageList = Collections.synchronizedList(new ArrayList<String>());
	
	public ExecuteTemplateAction(WebContext webContext) {
		this.webContext = webContext;
	}

	public void execute() throws IOException {
		String nodeName = webContext.getStringParameter("node");
		String nodeId = null;
		String commandName = webContext.getStringParameter("command");
		String serverAddress = webContext.getContext().getInitParameter("configurator.server");
		
		TemplateFinder templateFinder = new TemplateFinder();
		templateFinder.setServerAddress(serverAddress);
		ScriptTemplate scriptTemplate = templateFinder.get(nodeName, commandName);
		
		if (scriptTemplate == null) {
			writeError("テンプレートが見つかりません。", "");
			return;
		}
		try {
			// The looked-up Node's own name, not the request parameter, is what later goes into
			// the arguments as "nodeName".
			nodeId = DataStoreFactory.getRemoteIpinfraDataStore(serverAddress).getRemoteTable(Node.class).getFromRemote(new StringIdentifier(nodeName)).getName();
		} catch(NotFoundRecordException e) {
			log.error("", e);
			writeError("ノードが見つかりません", escapeHtml(e.getMessage()));
			return;
		}
		Map<String, String> argumentsMap = getArgumentsMap(nodeId, scriptTemplate);
		
		TaskListModel taskListModel = TaskListModelFactory.getTaskListModel(serverAddress);
		// The constructor exports the object through RMI; its RemoteException is an IOException,
		// so it leaves execute as one.
		DialogService dialogService = new DialogServiceImpl();
		TaskAgentModel taskAgentModel;
		try {
			taskAgentModel = taskListModel.executeScriptTemplateByOtherSystem(webContext.getReq().getRemoteAddr(), dialogService, scriptTemplate.getTemplateId(), argumentsMap);
		} catch(Exception e) {
			log.error("", e);
			writeError("タスクの起動失敗", escapeHtml(e.getMessage()));
			return;
		}
		
		// By this point no subscriber is attached, so the reply shows the heading plus any dialog
		// messages in the console log.
		if (taskAgentModel == null) {
			writeErrorList("タスクの起動失敗", errorMessageList);
			return;
		}
		// From here on, the finally block calls doExit on every exit, whether by return or by
		// exception.
		try {
			taskAgentModel.setDialogService(dialogService);
			taskAgentModel.subscribe(new TaskAgentSubscriber());
			
			taskAgentModel.getTelnetResponseModel().subscribe(new TelnetResponseSubscriber());
			
			taskAgentModel.start();
			// Each true result from doStep is followed by a 300 ms sleep. An interrupt ends the
			// request with an error reply, and doExit still runs.
			while(taskAgentModel.doStep()) {
				try {
					Thread.sleep(300);
				} catch (InterruptedException e) {
					writeError("Server interrupted", "");
					return;
				}
			}
			
			if (errorMessageList.size() != 0) {
				writeErrorList("タスクの実行時エラー", errorMessageList);
				return;
			}
	
			webContext.getResp().setContentType("text/html; charset=UTF-8");
			webContext.getResp().getWriter().print("<p>実行完了</p>");
			writeConsoleLog();
			webContext.getResp().getWriter().flush();
		} finally {
			taskAgentModel.doExit();
		}
	}

	/**
	 * The parameter receives the resolved node id from execute. A template argument "vlan" is read
	 * from request parameter "arg_vlan".
	 */
	private Map<String, String> getArgumentsMap(String nodeName, ScriptTemplate scriptTemplate) {
		Map<String, String> argumentsMap = new HashMap<String, String>();
		for(ScriptTemplate.Argument argument : scriptTemplate.getArguments()) {
			argumentsMap.put(argument.getName(), webContext.getStringParameter("arg_" + argument.getName()));
		}
		// Put last, so it replaces any template argument that is also called "nodeName".
		argumentsMap.put("nodeName", nodeName);
		return argumentsMap;
	}

	/**
	 * Escapes each entry and joins them with "<br>", so ["a<b","c"] gives "a&lt;b<br>c". The
	 * parameter hides the messageList field.
	 */
	private void writeErrorList(String message, List<String> messageList) throws IOException {
		StringBuffer buf = new StringBuffer();
		synchronized (messageList) {
			for(String m : messageList) {
				if (buf.length() != 0) {
					buf.append("<br>");
				}
				buf.append(escapeHtml(m));
			}
		}
		writeError(message, buf.toString());
	}

	/**
	 * The heading is escaped here but detail is printed as given, so callers pass escaped text or
	 * the markup from writeErrorList. The console log always follows the error block.
	 */
	private void writeError(String message, String detail) throws IOException {
		log.error(message);
		webContext.getResp().setContentType("text/html; charset=UTF-8");
		webContext.getResp().getWriter().print("<div class='errorBlock'>");
		webContext.getResp().getWriter().print("<h3>" + escapeHtml(message) + "</h3>");
		webContext.getResp().getWriter().print("<pre>" + detail + "</pre>");
		webContext.getResp().getWriter().print("</div>");
		writeConsoleLog();
		webContext.getResp().getWriter().flush();
	}

	/**
	 * Entries are printed one after another with no separator added, so line breaks come only from
	 * the text itself.
	 */
	private void writeConsoleLog() throws IOException {
		webContext.getResp().getWriter().print("<pre class='consoleLog'>");
		synchronized (messageList) {
			for(String m : messageList) {
				webContext.getResp().getWriter().print(escapeHtml(m));
			}
		}
		webContext.getResp().getWriter().print("</pre>");
	}

	/**
	 * Escapes the five HTML special characters, and null comes back as null. For example, "a<b &
	 * 'c'" becomes "a&lt;b &amp; &#39;c&#39;".
	 */
	private static String escapeHtml(String s) {
		if (s == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
			case '&': sb.append("&amp;"); break;
			case '<': sb.append("&lt;"); break;
			case '>': sb.append("&gt;"); break;
			case '"': sb.append("&quot;"); break;
			case '\'': sb.append("&#39;"); break;
			default: sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * Answers every MessageDialog with its confirm-button title after recording its message, so
	 * the task goes on without anyone at a screen. Any other dialog gets an empty result.
	 */
	class DialogServiceImpl extends UnicastRemoteObject implements DialogService {

		private static final long serialVersionUID = 1L;

		protected DialogServiceImpl() throws RemoteException {
			super();
		}
		
		/* (非 Javadoc)
		 * @see voss.configurator.ui.lib.DialogService#closeDialog(voss.configurator.ui.lib.DialogInformation)
		 */
		public void closeDialog(DialogInformation dialog) throws RemoteException {
			// NOP
		}

		/* (非 Javadoc)
		 * @see voss.configurator.ui.lib.DialogService#showDialog(voss.configurator.ui.lib.DialogInformation)
		 */
		public DialogResult showDialog(DialogInformation dialog) {
			if (dialog instanceof MessageDialog) {
				MessageDialog messageDialog = (MessageDialog)dialog;
				messageList.add(messageDialog.getMessage());
				return new DialogResult(messageDialog.getConfirmbuttonTitle(), "");
			}
			return new DialogResult("", "");
		}
	}
	
	/**
	 * Adds each TextAppendEvent's text to the console log.
	 */
	private class TelnetResponseSubscriber extends UISubscriber {

		private static final long serialVersionUID = 1L;

		public TelnetResponseSubscriber() throws RemoteException {
			super();
		}
		
		@Override
		public void notifyEvent(Event event) {
			if (event instanceof TextAppendEvent) {
				String text = ((TextAppendEvent) event).getAppendText();
				messageList.add(text);
			}
		}
	}
	
	/**
	 * Sends ErrorDialog messages to the error list and MessageEvent messages to the console log;
	 * other events are ignored.
	 */
	private class TaskAgentSubscriber extends UISubscriber {

		private static final long serialVersionUID = 1L;

		public TaskAgentSubscriber() throws RemoteException {
			super();
		}
		
		@Override
		public void notifyEvent(Event event) {
			if (event instanceof ErrorDialog) {
				errorMessageList.add(((ErrorDialog) event).getMessage());
			} else if (event instanceof MessageEvent) {
				messageList.add(((MessageEvent) event).getMessage());
			}
		}
	}
}
