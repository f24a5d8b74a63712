/*
 * Server-side policy: doCharacterModeInit sends four requests, and since these set the pending
 * flags, the peer's agreeing replies are taken in without being answered again.
 */
package voss.configurator.telnet;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * サーバ側(AMS)の telnet 交渉。doCharacterModeInit() で文字単位モード(WILL ECHO, WILL SGA)を申し出て、
 * 端末種別とウィンドウの大きさ(DO TTYPE, DO NAWS)を求める。返事は待たない: 返事は読み込みの途中で処理される。
 */
public class TelnetServerNegotiateInputStream extends TelnetNegotiateInputStream {

	public TelnetServerNegotiateInputStream(InputStream in, OutputStream out) {
		super(in, out);
	}

	public void doCharacterModeInit() throws IOException {
		requestLocal(Constants.OPT_ECHO);
		requestLocal(Constants.OPT_SGA);
		requestRemote(Constants.OPT_TTYPE);
		requestRemote(Constants.OPT_NAWS);
	}

	@Override
	protected boolean acceptLocal(int option) {
		// Only ECHO and SGA may be enabled on this side.
		return option == Constants.OPT_ECHO || option == Constants.OPT_SGA;
	}

	@Override
	protected boolean acceptRemote(int option) {
		return option == Constants.OPT_SGA || option == Constants.OPT_TTYPE
				|| option == Constants.OPT_NAWS;
	}

	@Override
	protected void remoteEnabled(int option) throws IOException {
		// Once the peer agrees to TTYPE it is asked to send its type; the IS reply is stored by
		// subnegotiation.
		if (option == Constants.OPT_TTYPE) {
			// 端末種別を送るよう求める
			sendSubnegotiation(Constants.OPT_TTYPE, new byte[] { Constants.TTYPE_SEND });
		}
	}
}
