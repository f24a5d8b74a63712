/*
 * Shows a task agent's cell view, telnet response and syslog in the same split layout as the agent
 * control frame, but with an empty button row and ordinary window closing. The constructor builds
 * and shows the window and disables the parent, then subscribes to the model and registers this
 * frame's monitor dialog service with it. dispose undoes this by closing owned windows,
 * unregistering the service and re-enabling the parent.
 */
package voss.configurator.ui.view;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Toolkit;
import java.awt.Window;
import java.rmi.RemoteException;

import javax.swing.Action;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.SwingConstants;
import javax.swing.UIManager;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import voss.configurator.remote.CantSubscribeException;
import voss.configurator.remote.Event;
import voss.configurator.ui.lib.PopupableFrame;
import voss.configurator.ui.lib.UISubscriber;
import voss.configurator.ui.model.TaskAgentModel;
import voss.configurator.ui.view.cell.CellView;

/**
 * タスクエージェント動作確認用
 *
 */
public class TaskAgentMonitorFrame extends PopupableFrame {
	private static final Log log_ = LogFactory.getLog(TaskAgentMonitorFrame.class);
	private static final long serialVersionUID = 1L;
	private final TaskMonitorFrame parent_;
	private final TaskAgentModel taskAgentModel_;
	
	public TaskAgentMonitorFrame(TaskMonitorFrame parent, TaskAgentModel taskAgentModel) 
			throws CantSubscribeException, RemoteException{
		super("タスクエージェントモニタ");
		setIconImage(parent.getIconImage());
		parent_ = parent;
		taskAgentModel_ = taskAgentModel;
		initializeUI(parent);
		// These run after initializeUI, so the UI is built and the parent disabled before the
		// model is contacted; the service added here is removed again in dispose.
		taskAgentModel_.subscribe(new InnerSubscriber());
		taskAgentModel_.addMonitorDialogService(getMonitorDialogService());
	}
	

	private void initializeUI(TaskMonitorFrame parent) throws CantSubscribeException, RemoteException {
		UIManager.put("TextArea.font", new java.awt.Font("Monospaced", java.awt.Font.PLAIN, 12));
		getContentPane().setLayout(new BorderLayout());
		// DISPOSE_ON_CLOSE makes the title-bar close button call dispose, which is where the
		// parent is re-enabled and the service removed.
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		getContentPane().add(createMainPane(), BorderLayout.CENTER);
		// The button panel gets an empty action array, so this frame offers no control of the
		// agent.
		getContentPane().add(new OperationButtonPanel(new Action[] {}), BorderLayout.SOUTH);
		setupBounds();
		parent.setEnabled(false);
		startShow(parent);
	}


	@Override
	public void dispose() {
		// Windows owned by this frame are closed first so none outlives it.
		for(Window each : getOwnedWindows()) {
			each.dispose();
		}
		// A remote failure while unregistering is only logged, so the parent is still re-enabled
		// and the frame still disposed.
		try {
			taskAgentModel_.removeMonitorDialogService(getMonitorDialogService());
		} catch (RemoteException e) {
			log_.error("", e);
		}
		parent_.setEnabled(true);
		super.dispose();
	}

	private class InnerSubscriber extends UISubscriber {
		private static final long serialVersionUID = 1L;
		
		protected InnerSubscriber() throws RemoteException {
		}

		@Override
		public void notifyEvent(Event event) {
			TaskAgentMonitorFrame.this.notifyEvent(event);
		}
	}

	public void notifyEvent(Event event) {
	}

	private Component createMainPane() throws CantSubscribeException, RemoteException {
		return new JSplitPane(SwingConstants.VERTICAL, createCellView(), createMonitors());
	}

	private Component createCellView() throws CantSubscribeException {
		CellView view = new CellView(taskAgentModel_, this);
		view.setPreferredSize(getCellViewSize());
		return new JScrollPane(view);
	}
	
	private Component createMonitors() throws CantSubscribeException, RemoteException {
		MonitorPanel response = new MonitorPanel(this);
		response.subscribe(taskAgentModel_.getTelnetResponseModel());
		response.setPreferredSize(getResponseSize());
		MonitorPanel syslog = new MonitorPanel(this);
		syslog.subscribe(taskAgentModel_.getSyslog());
		syslog.setPreferredSize(getSyslogSize());
		return new JSplitPane(SwingConstants.HORIZONTAL, 
				new JScrollPane(response), 
				new JScrollPane(syslog));
	}
	
	private void setupBounds() {
		Dimension screen = getScreenDim();
		setBounds(10, 10, screen.width - 20, screen.height - 20);
	}

	/**
	 * Same sizing as the agent control frame: on a 1920x1080 screen the cell view is 600x860, the
	 * response monitor 1200x573 and the syslog monitor 1200x286.
	 */
	private Dimension getCellViewSize() {
		Dimension screen = getScreenDim();
		Dimension result = new Dimension((int)((screen.width - 120) * 0.33333334f), screen.height - 120);
		return result;
	}
	
	private Dimension getResponseSize() {
		Dimension screen = getScreenDim();
		Dimension result = new Dimension(
				(int)((screen.width - 120) * 0.6666667f), 
				(int)((screen.height - 120) * 0.6666667f));
		return result;
	}
	
	private Dimension getSyslogSize() {
		Dimension screen = getScreenDim();
		Dimension result = new Dimension(
				(int)((screen.width - 120) * 0.6666667f), 
				(int)((screen.height - 120) * 0.33333334f));
		return result;
	}
	
	/**
	 * 100 pixels are removed from the screen height before any size is derived.
	 */
	private Dimension getScreenDim() {
		Dimension result = Toolkit.getDefaultToolkit().getScreenSize();
		result.height -= 100;
		return result;
	}
	

}
