/*
 * Adapts a CheckResult to the MessageEvent dialog interface with a fixed title and OK button,
 * using the result's indented text as the message. Success selects message type 1 and a
 * non-scrolling view, while failure selects 0 and scrolling.
 */
package voss.configurator.server;

import java.rmi.RemoteException;

import voss.configurator.document.CheckResult;
import voss.configurator.ui.model.DialogEvent;
import voss.configurator.ui.model.MessageEvent;
import voss.configurator.ui.model.ResultListener;

/**
 * チェック結果ダイアログのかんたんクラス。
 */
public class CheckResultDialog implements MessageEvent {
	private final CheckResult checkResult_;
	private final Runnable resultReceiver_;

	public CheckResultDialog(final CheckResult checkResult) {
		checkResult_ = checkResult;
		// Without a receiver, notifyResult does nothing.
		resultReceiver_ = null;
	}
	/**
	 * receiverは、ダイアログの結果が通知された際に呼び出される。
	 * @param checkResult
	 * @param receiver
	 */
	public CheckResultDialog(final CheckResult checkResult, final Runnable receiver) {
		checkResult_ = checkResult;
		resultReceiver_ = receiver;
	}

	public String getConfirmbuttonTitle() {
		return "OK";
	}

	public int getMessageType() {
		if (checkResult_.isSuccess() ) {
			return 1;
		} else {
			return 0;
		}
	}

	public String getTitle() {
		return "結果";
	}

	public String getMessage() {
		return checkResult_.getIndentedMessage();
	}

	public ResultListener getResultListener() {
		return new ResultListener() {
			public void notifyResult(final DialogEvent event, final String clickedButton,
					final String inputValue) throws RemoteException {
				// The receiver runs for any result, whatever button was clicked or value was
				// entered.
				if (resultReceiver_ != null)
					resultReceiver_.run();
			}
		};
	}

	public boolean isScrollable() {
		if (checkResult_.isSuccess() ) {
			return false;
		} else {
			return true;
		}
	}

}
