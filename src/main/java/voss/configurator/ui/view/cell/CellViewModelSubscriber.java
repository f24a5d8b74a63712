/*
 * Routes events from the remote model to the UI: script state updates go to the CellViewModel,
 * dialog events go to the frame, and order changes trigger a full rebuild of the view model. A
 * RemoteException from that rebuild is shown by the frame. The checks are independent ifs, so an
 * event that matches several types is handled by each matching branch.
 */
package voss.configurator.ui.view.cell;

import java.rmi.RemoteException;

import voss.configurator.remote.Event;
import voss.configurator.ui.lib.PopupableFrame;
import voss.configurator.ui.lib.UISubscriber;
import voss.configurator.ui.model.DialogEvent;
import voss.configurator.ui.model.cell.ScriptOrderChangedEvent;
import voss.configurator.ui.model.cell.ScriptStateUpdatedEvent;

public class CellViewModelSubscriber extends UISubscriber {
	private static final long serialVersionUID = 1L;
	private final CellViewModel model;
	private final PopupableFrame parent;

	public CellViewModelSubscriber(CellViewModel aModel,
			PopupableFrame aParent) throws RemoteException {
		model = aModel;
		parent = aParent;
	}

	@Override
	public void notifyEvent(Event event) {
		if (event instanceof ScriptStateUpdatedEvent) {
			ScriptStateUpdatedEvent updateEvent = (ScriptStateUpdatedEvent) event;
			model.scriptStateUpdated(updateEvent.getScriptIndex(), updateEvent
					.getState());
		}
		if (event instanceof DialogEvent) {
			parent.dispatchDialogEvent((DialogEvent) event);

		}
		if(event instanceof ScriptOrderChangedEvent){
			try {
				model.update();
			} catch (RemoteException e) {
				parent.showRemoteException(e);
			}
		}
	}
}
