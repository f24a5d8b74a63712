/*
 * Plain MessageEvent for showing an error text with a fixed title, an OK button, message type 0
 * and a scrollable view. The message is also written to the debug log when the dialog is created.
 */
package voss.configurator.server;

import java.rmi.RemoteException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import voss.configurator.ui.model.DialogEvent;
import voss.configurator.ui.model.MessageEvent;
import voss.configurator.ui.model.ResultListener;

/**
 * エラーダイアログのかんたんクラス。
 */
public class ErrorDialog implements MessageEvent {
	private static final long serialVersionUID = 1L;
	private final Log log_ = LogFactory.getLog(ErrorDialog.class);
	private final String message_;

	public ErrorDialog(final String message) {
		message_ = message;
		log_.debug("error message: " + message);
	}

	public String getConfirmbuttonTitle() {
		return "OK";
	}

	public int getMessageType() {
		return 0;
	}

	public String getTitle() {
		return "エラー";
	}

	public String getMessage() {
		return message_;
	}

	public ResultListener getResultListener() {
		// Closing this dialog has no follow-up action, so the listener ignores the result.
		return new ResultListener() {
			public void notifyResult(final DialogEvent event, final String clickedButton,
					final String inputValue) throws RemoteException {
				
			}
		};
	}

	public boolean isScrollable() {
		return true;
	}

}
