/*
 * Label showing the device knowledge last-update time after a fixed prefix, kept current through a
 * subscription to TaskListModel on the dispatcher. When the listener is initialized with the
 * publisher it reads the time from the model; later update events replace the text with the time
 * they carry. Remote errors are shown through the owning frame.
 */
package voss.configurator.ui.view;

import java.rmi.RemoteException;

import javax.swing.JLabel;

import voss.configurator.remote.CantSubscribeException;
import voss.configurator.remote.Event;
import voss.configurator.remote.RemoteEventDispatcher;
import voss.configurator.remote.Subscriber;
import voss.configurator.ui.lib.PopupableFrame;
import voss.configurator.ui.model.TaskListDiviceKnowlegdeLastupdateUpdateEvent;
import voss.configurator.ui.model.TaskListModel;

public class TaskListDiviceKnowlegdeLabel extends JLabel{
	private final PopupableFrame frame;

	public TaskListDiviceKnowlegdeLabel(RemoteEventDispatcher dispatcher, PopupableFrame aFrame) 
		throws CantSubscribeException {
		// The frame is stored before subscribing because the listener's error path uses it.
		frame = aFrame;
		dispatcher.subscribe(TaskListModel.class, new LabelListener());
	}
	
	private void setLastupdateText(String lastupdate) {
		setText(new StringBuilder("デバイスナレッジ最終更新日時 : ")
			.append(lastupdate).toString());
	}
	
	private class LabelListener implements Subscriber {
		public void notifyEvent(Event event) {
			if (event instanceof TaskListDiviceKnowlegdeLastupdateUpdateEvent) {
				setLastupdateText(
						((TaskListDiviceKnowlegdeLastupdateUpdateEvent)event).getLastupdate());
			}
		}

		public void initialize(Object publisher) {
			// The publisher is cast to TaskListModel, so any other publisher raises
			// ClassCastException.
			TaskListModel model = (TaskListModel)publisher;
            try {
            	setLastupdateText(model.getDeviceKnowledgeLastupdate());
            } catch (RemoteException e) {
            	frame.showRemoteException(e);
            }
		}
	}

}
