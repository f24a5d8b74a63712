package voss.configurator.server.amstransport;

import java.io.IOException;

import voss.configurator.aaa.User;
import voss.configurator.autotelnet.NodeProfile;
import voss.configurator.autotelnet.TelnetPrompt;
import voss.configurator.document.Node;
import voss.configurator.document.telnet.TelnetData;
import voss.configurator.document.telnet.TelnetPromptFactory;

/**
 * ロック制御可能なTelnetPromptFactoryの実装クラス．
 *
 */
public class LockableTelnetPromptFactory implements TelnetPromptFactory {

    /**
     * One server session, shared by every prompt this factory creates.
     */
    private final AccessManagementPrompt accessManagementPrompt_;

    /**
     * コンストラクタ
     *
     * @param user login user for server
     * @throws IOException when major IO Error occurs
     */
    public LockableTelnetPromptFactory(User user) throws IOException {
        // Connects to the server and logs in at construction, so a failure surfaces here.
        accessManagementPrompt_ = new AccessManagementPrompt(user);
    }

    /**
     * ノードのlock制御を行う
     *
     * @param nodeName ノード名
     * @return lockに成功すればtrue
     * @throws IOException when major IO Error occurs
     */
    public boolean lockNode(String nodeName) throws IOException {
        return accessManagementPrompt_.lockNode(nodeName);
    }

    /**
     * ノードのunlock制御を行う
     *
     * @param nodeName ノード名
     * @return unlockに成功すればtrue
     * @throws IOException 入出力エラー発生時
     */
    public boolean unlockNode(String nodeName) throws IOException {
        return accessManagementPrompt_.unlockNode(nodeName);
    }

    /**
     * TelnetPromptのインスタンスを生成する
     *
     * @return TelnetPrompt TelnetPromptのインスタンス
     * @throws IOException 入出力エラー発生時
     * @see voss.configurator.autotelnet.TelnetPrompt
     */
    public TelnetPrompt create(Node node, NodeProfile nodeProfile, TelnetData telnetData,
            User user, String taskID) throws IOException {
        // Connects the shared prompt to this node and returns that same instance. So every prompt
        // from this factory is one object, with one node connected at a time.
        accessManagementPrompt_.connectNode(node, nodeProfile, telnetData, taskID);
        return accessManagementPrompt_;
    }

    /**
     * @see voss.configurator.document.telnet.TelnetPromptFactory#close()
     */
    public void close() throws IOException {
        accessManagementPrompt_.close();
    }

}
