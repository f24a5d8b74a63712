/*
 * Tries a node's connect methods in order and returns the stream from the first one that opens,
 * recording which method it was. The iterator is created once, in the constructor, so each method
 * is tried at most once per instance, and a later call to connect() carries on after the last
 * method tried. The session-max flag set beforehand is passed to every attempt. If every attempt
 * fails, the last IOException is rethrown; if there are no methods at all, a "No method to
 * connect" exception is thrown.
 */
package voss.configurator.document.telnet;

import java.io.IOException;
import java.util.Iterator;

import voss.configurator.document.Node;
import voss.configurator.telnet.IOStream;

public class MultiConnector {

    private ConnectMethod usedConnectMethod_;
    private boolean isCheckSessionMax_;
    final private Iterator connectMethodsIterator_;

    public MultiConnector(Node node) {
        connectMethodsIterator_ = node.getConnectMethods().iterator();
    }

    public IOStream connect() throws IOException {
        IOException lastIOException = new IOException("No method to connect");
        while (connectMethodsIterator_.hasNext()) {
            ConnectMethod method = (ConnectMethod) connectMethodsIterator_.next();
            IOStream result;
            try {
                result = method.connect(isCheckSessionMax_);
            } catch (IOException e) {
                lastIOException = e;
                continue;
            }
            // Only set after a successful connect, so getUsedConnectMethod() returns null until
            // one succeeds.
            usedConnectMethod_ = method;
            return result;
        }
        throw lastIOException;
    }

    public ConnectMethod getUsedConnectMethod() {
        return usedConnectMethod_;
    }

    /**
     * ConnectMethodで定義されているがmaxsessionを超えたときにエラーにする場合はtrueを。<br>
     * エラーにしない場合は false <br>
     * default is creating session.
     */
    public void setCheckSessionMax(boolean isCheckSessionMax) {
        this.isCheckSessionMax_ = isCheckSessionMax;
    }

}
