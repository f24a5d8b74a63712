/*
 * Main window listing tasks: a header with the device knowledge label and title search, a
 * multi-select task table, a script editor button on the left and unload, load, check and execute
 * buttons on the right. The frame subscribes itself to TaskSchedulerModel; in initialize it
 * activates the model and writes a start-client entry to the server operation log. On failure it
 * writes failure and end entries, unsubscribes, shows the error and exits with status -1. Closing
 * the window unsubscribes and exits with status 0.
 */
package voss.configurator.ui.view;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Toolkit;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.rmi.RemoteException;

import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

import voss.configurator.remote.CantSubscribeException;
import voss.configurator.remote.Event;
import voss.configurator.remote.RemoteEventDispatcher;
import voss.configurator.remote.Subscriber;
import voss.configurator.ui.control.ScriptEditorOpenAction;
import voss.configurator.ui.control.TaskListExecuteCheckAction;
import voss.configurator.ui.control.TaskListExecuteTaskAction;
import voss.configurator.ui.control.TaskListLoadAction;
import voss.configurator.ui.control.TaskListUnloadAction;
import voss.configurator.ui.lib.FontUtil;
import voss.configurator.ui.lib.PopupableFrame;
import voss.configurator.ui.model.TaskSchedulerModel;

public class TaskListFrame extends PopupableFrame implements Subscriber {
	private static final long serialVersionUID = 1L;
	public static final String NAME = "タスクリスト";
	
    private final RemoteEventDispatcher dispatcher_;
    
    public TaskListFrame(final RemoteEventDispatcher dispatcher) {
    	super(NAME);
    	dispatcher_ = dispatcher;
    	// The icon is loaded from apl.png resolved relative to this class on the classpath.
    	setIconImage(Toolkit.getDefaultToolkit().createImage(getClass().getResource("apl.png")));
    	FontUtil.doPlain();
        setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        // The listener unsubscribes from TaskSchedulerModel before System.exit(0), so the
        // subscription is ended on every title-bar close.
        addWindowListener(new WindowAdapter() {
				@Override
				public void windowClosing(WindowEvent e) {
					dispatcher.unsubscribe(TaskSchedulerModel.class);
					System.exit(0);
				}
			});
        getContentPane().setLayout(new BorderLayout());
        // Subscribing or building the contents can fail with CantSubscribeException; the error is
        // shown and the frame is still displayed with whatever was added before the failure.
        try {
    		dispatcher.subscribe(TaskSchedulerModel.class, this);
        	setup(dispatcher);
        } catch(CantSubscribeException e) {
        	showRemoteException(e);
        }
        startShow(null);
    }

    private void setup(final RemoteEventDispatcher dispatcher) throws CantSubscribeException {
        getContentPane().setLayout(new BorderLayout());
        
        // The same table instance goes to the search panel and to the unload, check and execute
        // actions; multiple interval selection lets non-adjacent rows be selected together.
        TaskListTable table = new TaskListTable(dispatcher, this);
        table.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);

        JPanel header = new JPanel(new BorderLayout());
        header.add(new TaskListDiviceKnowlegdeLabel(dispatcher, this), BorderLayout.NORTH);
        header.add(new TaskListSearchPanel(dispatcher, this, table), BorderLayout.SOUTH);
        getContentPane().add(header, BorderLayout.NORTH);
        
        JScrollPane tableScroll = new JScrollPane(table);
        tableScroll.setPreferredSize(new Dimension(800, 400));
        getContentPane().add(tableScroll, BorderLayout.CENTER);
        
        JPanel panel = new JPanel();
        panel.setLayout(new BorderLayout());
        panel.add(new OperationButtonPanel(new Action[] {
        		new ScriptEditorOpenAction(dispatcher, this)
        }), BorderLayout.WEST);
        JPanel rightOperationPanel = new JPanel(new FlowLayout());
        JPanel spacePanel = new JPanel();
        spacePanel.setSize(16, 1);
        JPanel spacePanel2 = new JPanel();
        spacePanel2.setSize(16, 1);
        rightOperationPanel.add(new JButton(new TaskListUnloadAction(dispatcher, this, table)));
        rightOperationPanel.add(spacePanel);
        rightOperationPanel.add(new JButton(new TaskListLoadAction(dispatcher, this)));
        rightOperationPanel.add(spacePanel2);
        rightOperationPanel.add(new JButton(new TaskListExecuteCheckAction(dispatcher, this, table)));
        rightOperationPanel.add(new JButton(new TaskListExecuteTaskAction(dispatcher, this, table)));
        panel.add(rightOperationPanel, BorderLayout.EAST);
        getContentPane().add(panel, BorderLayout.SOUTH);
    }

	public void initialize(Object publisher) {
        TaskSchedulerModel model = (TaskSchedulerModel)publisher;
        try {
        	// When activation returns false, a failed start entry with the authentication-failure
        	// message and an end entry are written before unsubscribing, showing the message and
        	// exiting with status -1.
        	if(!model.activate("")) {
        		model.writeServerOperationLog("start client", false, "認証に失敗しました。");
        		model.writeServerOperationLog("end client", true, "");
        		dispatcher_.unsubscribe(TaskSchedulerModel.class);
        		showNormalException("認証に失敗しました。", new Exception());
        		System.exit(-1);
        	}
    		// Reached only when activation succeeded.
    		model.writeServerOperationLog("start client", true, "");
        } catch(RemoteException e) {
        	// On a RemoteException the same failure and end entries are attempted; a second
        	// RemoteException while logging is ignored so unsubscribing, the error dialog and exit
        	// with status -1 still happen.
        	try {
            	model.writeServerOperationLog("start client", false, e.toString());
        		model.writeServerOperationLog("end client", true, "");
        		
        	} catch(RemoteException e2) {
        		// ignore
        	}
			dispatcher_.unsubscribe(TaskSchedulerModel.class);
        	showRemoteException(e);
        	System.exit(-1);
        }
        
	}

	public void notifyEvent(Event event) {
	}

}
