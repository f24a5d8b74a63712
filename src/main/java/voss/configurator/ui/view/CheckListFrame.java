/*
 * Window that lists loaded check lists in a table allowing multi-row selection, with an operation
 * panel holding a single unload action below it. The table is built from the loader passed in, and
 * both the frame and the table are given to the unload action. Closing the window exits the
 * application.
 */
package voss.configurator.ui.view;

import java.awt.BorderLayout;
import java.awt.HeadlessException;

import javax.swing.Action;
import javax.swing.JDialog;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

import voss.configurator.document.Loader;
import voss.configurator.ui.control.CheckListUnloadAction;
import voss.configurator.ui.lib.FontUtil;
import voss.configurator.ui.lib.PopupableFrame;

public class CheckListFrame extends PopupableFrame{

	public CheckListTable table;
	private JDialog dialog;
    /**
     * コンストラクタです．
     */
	public CheckListFrame(Loader documentLoader)throws HeadlessException {
		super("チェックリストマネージャー");
		FontUtil.doPlain();
        setDefaultCloseOperation(EXIT_ON_CLOSE);
        getContentPane().setLayout(new BorderLayout());
        table = new CheckListTable(documentLoader);
        table.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        getContentPane().add(new JScrollPane(table),BorderLayout.CENTER);
        getContentPane().add(new OperationButtonPanel(new Action[] {
                new CheckListUnloadAction(this,table),
        }),BorderLayout.SOUTH);
        // pack sizes the frame to the preferred sizes of the scroll pane and the button panel.
        pack();
	}
}
