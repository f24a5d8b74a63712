/*
 * Final state: it writes the disconnect message to the user and returns null; a write failure is
 * only logged. It is built without a user log writer.
 */
package voss.configurator.accessmanagement.telnetstate;

import java.io.IOException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import voss.configurator.accessmanagement.TelnetIO;
import voss.configurator.accessmanagement.TelnetPromptMessage;

public class QuitState extends UserConnectedState {
  private static final Log log_ = LogFactory.getLog(QuitState.class);
	public QuitState(TelnetIO io) {
		super(io, null);
	}

	public TelnetState perform() {
		try {
			getUserIO().write(TelnetPromptMessage.getDisConnectMessage());
		} catch (IOException e) {
      log_.debug(e);
		}
		return null;
	}
}
