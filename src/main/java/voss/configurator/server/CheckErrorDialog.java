/*
 * Shows an error dialog whose buttons come from a CheckDefinition and remembers the label the user
 * picked, so callers call showDialog first and then ask the is*Selected methods. Choosing skip
 * also requires a keyword through SkipInputDialog.
 */
package voss.configurator.server;

import java.rmi.RemoteException;

import voss.configurator.ui.lib.DialogService;
import voss.configurator.ui.lib.MultiSelectionDialog;

/**
 * エラーダイアログのかんたんクラス。
 */
public class CheckErrorDialog extends MultiSelectionDialog {
	private static final long serialVersionUID = 1L;
	private static final String RETRY = "リトライ";
	private static final String SKIP  = "スキップ";
	private static final String EXIT  = "終了";
	/**
	 * Empty until showDialog runs, so every is*Selected method returns false before that.
	 */
	private String result_ = "";

	public CheckErrorDialog(final DialogService dialogService,
			final CheckDefinition definition, final String message) {
		super(dialogService, message);

		if (definition.isRetry() ) addOption(RETRY);
		if (definition.isSkip() ) addOption(SKIP);
		// Exit is added whatever the definition says, so the dialog offers at least one option.
		addOption(EXIT);
	}

	@Override
	public int getMessageType() {
		return 0;
	}

	@Override
	public String getTitle() {
		return "エラー";
	}

	public String showDialog() throws RemoteException {
		result_ = super.showDialog();
		if (result_.equals(SKIP)) {
			final SkipInputDialog inputDialog = new SkipInputDialog();
			// A rejected keyword reopens this dialog recursively, and this repeats until the
			// keyword is accepted or another option is chosen.
			if (!inputDialog.acceptKeyword(dialogService_))
				result_ = showDialog();
		}
		return result_;
	}

	public boolean isSkipSelected() {
		return result_.equals(SKIP);
	}
	public boolean isRetrySelected() {
		return result_.equals(RETRY);
	}
	public boolean isExitSelected() {
		return result_.equals(EXIT);
	}
}
