/*
 * Row holding a title search label, a 20-column pattern field, a search button and a result count.
 * The search action is given this panel and the task table, and the panel exposes the typed
 * pattern, a count display and a showRemoteException that forwards to the owning frame.
 */
package voss.configurator.ui.view;

import java.awt.BorderLayout;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import voss.configurator.remote.CantSubscribeException;
import voss.configurator.remote.RemoteEventDispatcher;
import voss.configurator.ui.control.TaskListSearchAction;
import voss.configurator.ui.lib.EmptyBorderPanel;
import voss.configurator.ui.lib.PopupableFrame;

public class TaskListSearchPanel extends EmptyBorderPanel {
	private static final long serialVersionUID = 1L;
	private final JTextField patternFileld_ = new JTextField(20);
	private final JLabel count_ = new JLabel();
	private final PopupableFrame frame_;
	
	public TaskListSearchPanel(RemoteEventDispatcher dispatcher,
			PopupableFrame frame,
			TaskListTable table) throws CantSubscribeException {
		super(5, 5, 5, 5);
		JPanel panel = new JPanel();
		panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));
		panel.add(new JLabel("タイトル検索"));
		panel.add(Box.createHorizontalStrut(5));
		panel.add(patternFileld_);
		panel.add(Box.createHorizontalStrut(5));
		panel.add(new JButton(new TaskListSearchAction("検索", dispatcher, this, table)));
		panel.add(Box.createHorizontalStrut(10));
		panel.add(count_);
		add(panel, BorderLayout.WEST);
		frame_ = frame;
	}
	
	/**
	 * Shows the total first, then the displayed count: updateCount(120, 15) yields "120 件中 15
	 * 件表示中".
	 */
	public void updateCount(int allCount, int viewCount) {
		count_.setText(new StringBuilder().append(allCount).append(" 件中 ")
				.append(viewCount).append(" 件表示中").toString());
	}

	public void showRemoteException(Exception e) {
		frame_.showRemoteException(e);
	}

	/**
	 * Returns the field text as typed, which may be empty.
	 */
	public String getSearchPattern() {
		return patternFileld_.getText();
	}
}
