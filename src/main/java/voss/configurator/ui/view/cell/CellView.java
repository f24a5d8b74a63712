/*
 * Shows a CellModel as a single-selection list. The constructor wraps the model in a
 * CellViewModel, which subscribes to it, and connects a renderer and a selection listener that
 * share that view model. A failed subscription surfaces as CantSubscribeException.
 */
package voss.configurator.ui.view.cell;

import javax.swing.ListSelectionModel;

import voss.configurator.remote.CantSubscribeException;
import voss.configurator.ui.lib.AutoScrollList;
import voss.configurator.ui.lib.PopupableFrame;
import voss.configurator.ui.model.TaskAgentModel;
import voss.configurator.ui.model.cell.CellModel;

public class CellView extends AutoScrollList {
	public CellView(CellModel model, PopupableFrame aParent)
			throws CantSubscribeException {
		CellViewModel viewModel = new CellViewModel(model, this, aParent);
		setModel(viewModel);
		setCellRenderer(new CellViewRenderer(viewModel));
		setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		addListSelectionListener(new CellViewSelectionListener(viewModel));
		clearSelection();
	}

	public void subscribe(TaskAgentModel agent) {
	}
}
