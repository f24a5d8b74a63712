/*
 * Builds the window for driving one task agent: a cell view beside telnet-response and syslog
 * monitors, plus exit, auto-step, step and suspend buttons bound to the agent model. The
 * constructor stores the parent, model and logger, then builds the UI, subscribes an inner
 * subscriber to the model, sizes the frame and disables the parent before showing it. Model events
 * reach notifyEvent through the subscriber, which disposes the frame or closes the log and
 * re-enables the parent. State-change events also retitle the window with the current status.
 */
package voss.configurator.ui.view;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Toolkit;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.rmi.RemoteException;

import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.WindowConstants;

import voss.configurator.remote.CantSubscribeException;
import voss.configurator.remote.Event;
import voss.configurator.ui.control.TaskAgentAutoStepAction;
import voss.configurator.ui.control.TaskAgentExitAction;
import voss.configurator.ui.control.TaskAgentStepAction;
import voss.configurator.ui.control.TaskAgentSuspendAction;
import voss.configurator.ui.lib.PopupableFrame;
import voss.configurator.ui.lib.UISubscriber;
import voss.configurator.ui.model.TaskAgentChangeStateEvent;
import voss.configurator.ui.model.TaskAgentCloseEvent;
import voss.configurator.ui.model.TaskAgentDisposeEvent;
import voss.configurator.ui.model.TaskAgentModel;
import voss.configurator.ui.view.cell.CellView;

public class TaskAgentFrame extends PopupableFrame {
	private static final long serialVersionUID = 1L;
	public static final String TASK_AGENT_FRAME_TITLE = "タスクエージェント";
	private final TaskAgentModel agentModel_;
	private final PopupableFrame parent_;
	private ClientTaskLogger log_;
	private boolean isAutoStep = false;
	
	/**
	 * The three references are stored before initializeUI runs because building the cell view and
	 * monitors reads agentModel_ and log_; a failed subscription reaches the caller as
	 * CantSubscribeException.
	 */
	public TaskAgentFrame(
			PopupableFrame parent,
			TaskAgentModel agentModel, 
			ClientTaskLogger clientLog) throws CantSubscribeException, RemoteException {
		super(TASK_AGENT_FRAME_TITLE);
		setIconImage(parent.getIconImage());
		parent_ = parent;
		agentModel_ = agentModel;
		log_ = clientLog;
		initializeUI(parent);
	}
	
	private void initializeUI(PopupableFrame parent) throws CantSubscribeException, RemoteException {
		// UIManager defaults are global, so every text area created after this call anywhere in
		// the application uses a 12-point monospaced font, not only those in this frame.
		UIManager.put("TextArea.font", new java.awt.Font("Monospaced", java.awt.Font.PLAIN, 12));
		getContentPane().setLayout(new BorderLayout());
		// With DO_NOTHING_ON_CLOSE the title-bar close button never closes the frame; the listener
		// below only shows an error dialog asking the user to press the exit button, so leaving
		// goes through TaskAgentExitAction and the model's events.
		setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE );
		addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent e) {
				String msg = "終了するには「終了」ボタンを押して下さい";
				JOptionPane.showMessageDialog(parent.getFocusOwner()
						, msg, TASK_AGENT_FRAME_TITLE, JOptionPane.ERROR_MESSAGE);
			}
		});
		getContentPane().add(createMainPane(), BorderLayout.CENTER);
		
		JPanel panel = new JPanel();
		panel.setLayout(new BorderLayout());
		panel.add(
				new OperationButtonPanel(new Action[] {
						new TaskAgentExitAction(agentModel_, this)
				}), BorderLayout.WEST);
		JPanel rightOperationPanel = new JPanel(new FlowLayout());
		JPanel spacePanel = new JPanel();
		spacePanel.setSize(16, 1);
		rightOperationPanel.add(
				new JButton(new TaskAgentAutoStepAction(agentModel_, this)));
		rightOperationPanel.add(spacePanel);
		rightOperationPanel.add(
				new JButton(new TaskAgentStepAction(agentModel_, this)));
		rightOperationPanel.add(
				new JButton(new TaskAgentSuspendAction(agentModel_, this)));
		panel.add(rightOperationPanel, BorderLayout.EAST);
		getContentPane().add(panel, BorderLayout.SOUTH);
		// A RemoteException from InnerSubscriber's constructor or from subscribe is wrapped, so
		// callers see either as CantSubscribeException.
		try {
			agentModel_.subscribe(new InnerSubscriber());
		} catch (RemoteException e) {
			throw new CantSubscribeException(e);
		}
		// Bounds are set before showing, and the parent is disabled so the user works only in this
		// frame; the parent is re-enabled by notifyEvent on a dispose or close event.
		setupBounds();
		parent.setEnabled(false);
		startShow(parent);
	}

	/**
	 * Only delegates to the superclass; re-enabling the parent happens in notifyEvent, not here.
	 */
	@Override
	public void dispose() {
		super.dispose();
	}
	
	private class InnerSubscriber extends UISubscriber {
		private static final long serialVersionUID = 1L;

		protected InnerSubscriber() throws RemoteException {
		}

		@Override
		public void notifyEvent(Event event) {
			// The frame's own handling runs first, then state-change events refresh the title from
			// the model's current status.
			TaskAgentFrame.this.notifyEvent(event);
			if (event instanceof TaskAgentChangeStateEvent) {
				changeTitleStatus();
			}
		}
	}

	public void notifyEvent(Event event) {
		// A dispose event closes the frame and re-enables the parent; a close event closes the
		// client logger when one was given and re-enables the parent, but leaves the frame open.
		if (event instanceof TaskAgentDisposeEvent) {
			dispose();
			parent_.setEnabled(true);
		} else if (event instanceof TaskAgentCloseEvent) {
			if (log_ != null) {
				log_.close();
			}
			parent_.setEnabled(true);
		}
	}

	/**
	 * Reads the status from the model and sets the title to the fixed title plus a status label in
	 * brackets. isAutoStep remembers that auto-step mode was entered, so STEP statuses reported
	 * during an automatic run keep the auto-run label: AUTOSTEP, STEP, STEP all show it, then STOP
	 * clears the flag and a later STEP shows the step label. EXIT leaves the flag as is, and an
	 * unknown status keeps the default pause label.
	 */
	private void changeTitleStatus() {
		try {
			int status = agentModel_.getStatus();
			String statusString = "一時停止中";
			switch (status) {
			case TaskAgentModel.STATUS_STOP:
				statusString = "一時停止中";
				isAutoStep = false;
				break;
			case TaskAgentModel.STATUS_STEP:
				if (isAutoStep) {
					statusString = "一括実行中";
					break;
				}
				statusString = "ステップ実行中";
				break;
			case TaskAgentModel.STATUS_AUTOSTEP:
				statusString = "一括実行中";
				isAutoStep = true;
				break;
			case TaskAgentModel.STATUS_EXIT:
				statusString = "タスク終了";
				break;
			default:
				break;
			}
			setTitle(new StringBuilder(TASK_AGENT_FRAME_TITLE)
				.append("[").append(statusString).append("]").toString());
		} catch (RemoteException e) {
			showRemoteException(e);
		}
	}
	
	/**
	 * SwingConstants.VERTICAL has the same value as JSplitPane.HORIZONTAL_SPLIT, so the cell view
	 * sits left of the monitors; in createMonitors SwingConstants.HORIZONTAL equals
	 * VERTICAL_SPLIT, stacking the response monitor above the syslog monitor.
	 */
	private Component createMainPane() throws CantSubscribeException, RemoteException {
		return new JSplitPane(SwingConstants.VERTICAL, createCellView(), createMonitors());
	}

	private Component createCellView() throws CantSubscribeException {
		CellView view = new CellView(agentModel_, this);
		view.setPreferredSize(getCellViewSize());
		return new JScrollPane(view);
	}
	
	private Component createMonitors() throws CantSubscribeException, RemoteException {
		// Only the telnet response monitor receives the client logger, which may be null; the
		// syslog monitor gets none.
		MonitorPanel response = new MonitorPanel(this);
		response.setLogInstance(log_);
		response.subscribe(agentModel_.getTelnetResponseModel());
		response.setPreferredSize(getResponseSize());
		MonitorPanel syslog = new MonitorPanel(this);
		syslog.subscribe(agentModel_.getSyslog());
		syslog.setPreferredSize(getSyslogSize());
		return new JSplitPane(SwingConstants.HORIZONTAL, 
				new JScrollPane(response), 
				new JScrollPane(syslog));
	}
	
	/**
	 * Leaves a 10-pixel margin at the top-left and shrinks width and height by 20; on a 1920x1080
	 * screen getScreenDim yields 1920x980 and the bounds become 10, 10, 1900, 960.
	 */
	private void setupBounds() {
		Dimension screen = getScreenDim();
		setBounds(10, 10, screen.width - 20, screen.height - 20);
	}

	private Dimension getCellViewSize() {
		Dimension screen = getScreenDim();
		// One third of the width minus 120, and the full height minus 120: for 1920x980 that is
		// 1800 * 0.33333334 = 600 by 860.
		Dimension result = new Dimension((int)((screen.width - 120) * 0.33333334f), screen.height - 120);
		return result;
	}
	
	private Dimension getResponseSize() {
		Dimension screen = getScreenDim();
		// Two thirds of both reduced dimensions; for 1920x980 that is 1200 by 573 after the int
		// cast truncates 573.33.
		Dimension result = new Dimension(
				(int)((screen.width - 120) * 0.6666667f), 
				(int)((screen.height - 120) * 0.6666667f));
		return result;
	}
	
	private Dimension getSyslogSize() {
		Dimension screen = getScreenDim();
		// The remaining third of the height: for 1920x980, 1200 by 286, so truncation leaves the
		// two monitors one pixel short of 860.
		Dimension result = new Dimension(
				(int)((screen.width - 120) * 0.6666667f), 
				(int)((screen.height - 120) * 0.33333334f));
		return result;
	}
	
	/**
	 * Removes 100 pixels from the screen height before any size is derived; width is used as
	 * reported.
	 */
	private Dimension getScreenDim() {
		Dimension result = Toolkit.getDefaultToolkit().getScreenSize();
		result.height -= 100;
		return result;
	}
	
}
