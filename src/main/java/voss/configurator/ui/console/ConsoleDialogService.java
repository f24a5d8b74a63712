/*
 * Answers the server's dialog requests on the console. Every dialog's message is printed, and a
 * message dialog is answered at once with its confirm button title. Any other dialog kind closes
 * the task logger, if one was set, and ends the process with status 500. As a UnicastRemoteObject
 * it is exported when built, so the server can call it remotely.
 */
package voss.configurator.ui.console;

import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import voss.configurator.ui.lib.DialogInformation;
import voss.configurator.ui.lib.DialogResult;
import voss.configurator.ui.lib.DialogService;
import voss.configurator.ui.lib.MessageDialog;
import voss.configurator.ui.view.ClientTaskLogger;

/**
 * コンソールクライアント用DialogService
 */
public class ConsoleDialogService extends UnicastRemoteObject implements DialogService {

	private static final Log log_ = LogFactory.getLog(ConsoleDialogService.class);

	private static final long serialVersionUID = 1L;

	/**
	 * Set by the console client after the task starts; it may still be null when a dialog arrives,
	 * hence the null check before closing.
	 */
	private ClientTaskLogger logger;

	/**
	 * デフォルトコンストラクタ
	 * @throws RemoteException 
	 */
	public ConsoleDialogService() throws RemoteException {
		super();
	}

	public void setClientTaskLogger(ClientTaskLogger logger) {
		this.logger = logger; 
	}

	/* (非 Javadoc)
	 * @see voss.configurator.ui.lib.DialogService#showDialog(voss.configurator.ui.lib.DialogInformation)
	 */
	@Override
	public DialogResult showDialog(DialogInformation dialog) throws RemoteException {
		System.out.println(dialog.getMessage());
		// Only message dialogs can be answered without input; any other kind has no automatic
		// answer, so the run stops.
		if (!(dialog instanceof MessageDialog)) {
			log_.info("Exit for \"NOT\" message dialog.(" + dialog + ")");
			if (logger != null) {
				logger.close();
			}
			System.exit(500);
		}
		MessageDialog messageDialog = (MessageDialog)dialog;
		// The confirm button title is returned as the chosen answer, with an empty string as the
		// second value.
		return new DialogResult(messageDialog.getConfirmbuttonTitle(), "");
	}

	/* (非 Javadoc)
	 * @see voss.configurator.ui.lib.DialogService#closeDialog(voss.configurator.ui.lib.DialogInformation)
	 */
	@Override
	public void closeDialog(DialogInformation dialog) throws RemoteException {
	}

}
