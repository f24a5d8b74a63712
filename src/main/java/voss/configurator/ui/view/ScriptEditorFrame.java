/*
 * Hosts a script editor in which the user picks a target node, builds command lines from a
 * server-supplied syntax list, and sends the text as a task. The constructor disables the parent
 * frame and subscribes to the dispatcher for the device knowledge service and the task list model.
 * It checks the interactive permission, then opens a node selector; the editing UI is built only
 * when that selector closes with a node chosen. The send button starts a background thread that
 * wraps the text in an XML script document, has the server check it, runs it as a task, and
 * unloads it. The shared config_ holds the node and option values read by the command list, the
 * document builder and the node changer.
 */
package voss.configurator.ui.view;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.rmi.RemoteException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextArea;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.text.BadLocationException;

import voss.configurator.aaa.AuthorizationFailedException;
import voss.configurator.aaa.IntegratedAAAException;
import voss.configurator.document.DocumentException;
import voss.configurator.document.StringIdentifier;
import voss.configurator.document.authorization.FeatureSubject;
import voss.configurator.document.table.NotFoundRecordException;
import voss.configurator.document.telnet.MaxSessionException;
import voss.configurator.remote.CantSubscribeException;
import voss.configurator.remote.Event;
import voss.configurator.remote.RemoteEventDispatcher;
import voss.configurator.remote.Subscriber;
import voss.configurator.server.CheckResultDialog;
import voss.configurator.server.LockFailedException;
import voss.configurator.ui.lib.FontUtil;
import voss.configurator.ui.lib.PopupableFrame;
import voss.configurator.ui.lib.UndoTextArea;
import voss.configurator.ui.model.DeviceKnowledgeService;
import voss.configurator.ui.model.LoadResult;
import voss.configurator.ui.model.TaskAgentModel;
import voss.configurator.ui.model.TaskListModel;

public class ScriptEditorFrame extends PopupableFrame {

    // Constants
    private static final String WINDOW_TITLE = "スクリプト・エディタ";
    private static final String ICON_IMAGE = "apl.png";

    // Data Members
    private ScriptEditorConfig config_;
    /**
     * The three panel fields are assigned only in create(), so they stay null while the node
     * selector is still open or after it is cancelled.
     */
    private CommandListPanel commandPanel_;
    private ScriptTextPanel scriptPanel_;
    private LoadButtonPanel loadPanel_;
    /**
     * Disabled for as long as this editor is open, and re-enabled when this window is closed.
     */
    private PopupableFrame parentFrame_;
    private TaskListModel taskListModel_;
    private DeviceKnowledgeService knowledge_;

    /**
     * Gap constants used for the load button padding and the split pane divider width.
     */
    public class Layout {
        public static final int HGAP = 3;
        public static final int VGAP = 3;
        public static final int TEXTFIELD_MIN_COLUMN = 20;
    }

    /**
     * The permission check uses taskListModel_ straight after subscribing, so it depends on the
     * dispatcher calling initialize during subscribe.
     */
    public ScriptEditorFrame(final PopupableFrame parent, RemoteEventDispatcher dispatcher) {

        super(WINDOW_TITLE);
        FontUtil.doPlain();

        parentFrame_ = parent;
        parentFrame_.setEnabled(false);

        // Every path that ends with dispose, including the error paths below, relies on this
        // listener to give control back to the parent.
        this.addWindowListener(new java.awt.event.WindowAdapter() {
            public void windowClosed(WindowEvent e) {
                parentFrame_.setEnabled(true);
            }
        });

        try {
            // Only initialize matters here: it stores the publisher in a field. Events from these
            // subscriptions are ignored.
            dispatcher.subscribe(DeviceKnowledgeService.class, new Subscriber() {
                public void notifyEvent(Event event) {
                }

                public void initialize(Object publisher) {
                    knowledge_ = (DeviceKnowledgeService) publisher;
                }
            });
            dispatcher.subscribe(TaskListModel.class, new Subscriber() {
                public void notifyEvent(Event event) {
                }

                public void initialize(Object publisher) {
                    taskListModel_ = (TaskListModel) publisher;
                }
            });

            if (!taskListModel_.isAllowedForRemote(FeatureSubject.INTERACTIVE)) {
                throw new AuthorizationFailedException("スクリプトエディタの使用権限がありません");
            }

            config_ = new ScriptEditorConfig(knowledge_);

            // The editor window itself is not built here; NodeSelector calls create() once the
            // user has chosen a node.
            new NodeSelector(parentFrame_, config_, knowledge_).open();
        }
        catch (CantSubscribeException e) {
            // A failed start is logged as a failed "start" entry followed by a successful "end"
            // entry, and then the frame is disposed.
            showNormalException("サーバーとの接続に失敗しました。", e);
            outLog("start scripteditor", false, "サーバーとの接続に失敗しました。");
            outLog("end scripteditor", true, "");
            dispose();
        }
        catch (RemoteException e) {
            showRemoteException(e);
            outLog("start scripteditor", false, e.toString());
            outLog("end scripteditor", true, "");
            dispose();
        }
        catch (AuthorizationFailedException e) {
            showNormalException("実行権限エラー", e);
            outLog("start scripteditor", false, e.getMessage());
            outLog("end scripteditor", true, "");
            dispose();
        }
    } // constructor

    /**
     * Waits for the node selection frame to close and then either builds the editor or disposes
     * it. Its dispose() call goes to the enclosing frame.
     */
    private class NodeSelector extends WindowAdapter {
        private PopupableFrame parent_;
        private ScriptEditorConfig config_;
        private DeviceKnowledgeService knowledge_;

        public NodeSelector(PopupableFrame parent, ScriptEditorConfig config, DeviceKnowledgeService knowledge) {
            parent_ = parent;
            config_ = config;
            knowledge_ = knowledge;
        }

        public void open() throws RemoteException {
            // Clearing the name first means the close handler sees only a name that was chosen in
            // this dialog, not one left over from before.
            config_.setNodeName(null);
            NodeSelectorFrame node = new NodeSelectorFrame(parent_, config_, knowledge_);
            node.addWindowListener(this);
        }

        public void windowClosed(WindowEvent e) {
            if (config_.getNodeName().length() > 0) {
                create();
            } else {
                dispose();
            }
        }
    } // class NodeSelector

    /**
     * Reuses the node selector after the editor exists. Choosing a node resets the editor, and
     * cancelling restores the node that was in use before.
     */
    private class NodeChanger extends NodeSelector {
        private String prevNode_ = null;

        public void open() throws RemoteException {

            // The current node must be captured before super.open() clears it.
            prevNode_ = config_.getNodeName();
            super.open();
        }

        public NodeChanger(PopupableFrame parent, ScriptEditorConfig config, DeviceKnowledgeService knowledge) {

            super(parent, config, knowledge);
        }

        public void windowClosed(WindowEvent e) {
            // The script text and command list were written for the old node, so both are reset
            // against the new node's defaults.
            if (config_.getNodeName().length() > 0) {
                config_.setDefault();
                commandPanel_.updateList();
                scriptPanel_.clearTextArea();
            } else {
                config_.setNodeName(prevNode_);
            }
        }
    }

    /**
     * Sends an operation log entry to the server through the task list model. Nothing is logged if
     * that model was never received, and a RemoteException is dropped so that logging never
     * interrupts the caller.
     */
    public void outLog(String operation, boolean isSuccess, String msg) {
        try {
            if (taskListModel_ != null) {
                taskListModel_.writeServerOperationLog(operation, isSuccess, msg);
            }
        }
        catch (RemoteException e) {
        }
    } // pub:outLog

    /**
     * Builds the editor window. The left side holds the config panel above the command list, and
     * the right side holds the script text above the load button. It then wires the listeners,
     * shows the window and logs a successful start.
     */
    private void create() {
        // windowClosing fires only when the user closes the window, so only that path writes the
        // "end" log entry from here.
        addWindowListener(new java.awt.event.WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                outLog("end scripteditor", true, "");
            }
        });

        JPanel propPanel = config_.createConfigPanel();
        // The command list is given the same preferred width as the config panel above it.
        commandPanel_ = new CommandListPanel(
                propPanel.getPreferredSize().width,
                config_,
                knowledge_,
                this
        );
        JPanel lPanel = new JPanel();
        lPanel.setLayout(new BorderLayout());
        lPanel.add(propPanel, BorderLayout.NORTH);
        lPanel.add(commandPanel_, BorderLayout.CENTER);

        scriptPanel_ = new ScriptTextPanel();
        loadPanel_ = new LoadButtonPanel();
        JPanel rPanel = new JPanel();
        rPanel.setLayout(new BorderLayout());
        rPanel.add(scriptPanel_, BorderLayout.CENTER);
        rPanel.add(loadPanel_, BorderLayout.SOUTH);

        JSplitPane splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
        splitPane.setLeftComponent(lPanel);
        splitPane.setRightComponent(rPanel);
        // With VGAP set to 3, the divider is 3 + 3 - 2 = 4 pixels wide.
        splitPane.setDividerSize(Layout.VGAP + Layout.VGAP - 2);
        add(splitPane);

        config_.addConfigChangeListener(new ConfigChangeListener(commandPanel_));
        config_.addNodeChangeButtonListener(new NodeChangeButtonListener(this));

        commandPanel_.addCommandClickListener(
                new CommandClickListener(
                        scriptPanel_.getTextArea(),
                        commandPanel_.getList()
                )
        );

        loadPanel_.addLoadButtonListener(new LoadButtonListener(this));

        setDefaultCloseOperation(javax.swing.JFrame.DISPOSE_ON_CLOSE);

        setIconImage(
                Toolkit.getDefaultToolkit().createImage(
                        this.getClass().getResource(ICON_IMAGE)
                )
        );

        // The parent is disabled again before the window is shown.
        parentFrame_.setEnabled(false);
        startShow(parentFrame_);

        outLog("start scripteditor", true, "");
    } // private:create

    /**
     * Refreshes the command list after any config change. The refresh is queued with invokeLater
     * so it runs after the current event has finished.
     */
    private class ConfigChangeListener implements java.awt.event.ActionListener {
        private CommandListPanel list_;

        public ConfigChangeListener(CommandListPanel list) {
            list_ = list;
        }

        public void actionPerformed(ActionEvent e) {
            SwingUtilities.invokeLater(
                    new Runnable() {
                        public void run() {
                            list_.updateList();
                        }
                    });

        }
    } // class ConfigChangeListener

    private class NodeChangeButtonListener implements java.awt.event.ActionListener {
        PopupableFrame frame_;

        public NodeChangeButtonListener(PopupableFrame frame) {
            frame_ = frame;
        }

        /**
         * The node chooser is reopened on top of this frame; a RemoteException while opening it is
         * only reported.
         */
        public void actionPerformed(ActionEvent ev) {
            try {
                new NodeChanger(frame_, config_, knowledge_).open();
            }
            catch (RemoteException ex) {
                showRemoteException(ex);
            }
        }
    } // class NodeChangeButtonListener

    /**
     * Scrollable, single-selection list of the command syntaxes the server offers for the current
     * config.
     */
    private class CommandListPanel extends JPanel {
        private static final int FONT_SIZE = 12;
        private JList list_;
        private ScriptEditorConfig config_;
        private DeviceKnowledgeService knowledge_;
        private PopupableFrame frame_;

        public CommandListPanel(
                int width,
                ScriptEditorConfig config,
                DeviceKnowledgeService knowledge,
                PopupableFrame frame) {
            config_ = config;
            knowledge_ = knowledge;
            frame_ = frame;

            list_ = new JList();
            updateList();
            list_.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
            list_.setFont(new Font("Monospaced", Font.PLAIN, FONT_SIZE));
            // Each row is the font size plus 2, so 12 + 2 = 14 pixels high.
            list_.setFixedCellHeight(list_.getFont().getSize() + 2);

            JScrollPane sp = new JScrollPane(list_);
            Dimension p = sp.getPreferredSize();
            // Only the preferred width is overridden; the height is left to the scroll pane.
            p.width = width;
            sp.setPreferredSize(p);

            setLayout(new BorderLayout());
            add(sp);
            setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        } // constructor

        public JList getList() {
            return list_;
        }

        public void addCommandClickListener(MouseListener ml) {
            list_.addMouseListener(ml);
        }

        /**
         * Asks the knowledge service for syntaxes that match the node, layer block, operation
         * type, config order and port type, and replaces the list contents with the result. On a
         * RemoteException the old contents are kept and the error is shown.
         */
        public void updateList() {
            try {
                List<String> list = knowledge_.getSyntaxList(
                        config_.getNodeName(),
                        config_.getLayerBlockName(),
                        config_.getOperationType(),
                        config_.getConfigOrder(),
                        config_.getPortType());
                list_.setListData(list.toArray());
            }
            catch (RemoteException e) {
                frame_.showRemoteException(e);
            }
        } // pub:updateList
    } // private class CommandListPanel extends JPanel

    /**
     * Monospaced, undoable text area of 30 lines by 80 columns that holds the script being edited.
     */
    private class ScriptTextPanel extends JPanel {
        private static final int LINE = 30;
        private static final int COLUMN = 80;
        private static final int FONT_SIZE = 12;

        private UndoTextArea textArea_;

        public ScriptTextPanel() {

            textArea_ = new UndoTextArea(LINE, COLUMN);
            textArea_.setFont(new Font("Monospaced", Font.PLAIN, FONT_SIZE));

            JScrollPane sp = new JScrollPane(textArea_);

            setLayout(new BorderLayout());
            add(sp);
            setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        } // constructor

        public UndoTextArea getTextArea() {
            return textArea_;
        }

        public void clearTextArea() {
            textArea_.setText("");
        }
    } // private class ScriptTextPanel extends JPanel

    /**
     * The single check-and-send button, with a VGAP/HGAP empty border around it.
     */
    private class LoadButtonPanel extends JPanel {
        private static final String LOAD_BUTTON = "チェック＆送信";
        private JButton button_ = new JButton(LOAD_BUTTON);

        public LoadButtonPanel() {
            setLayout(new BorderLayout());
            add(button_, BorderLayout.CENTER);
            setBorder(BorderFactory.createEmptyBorder(Layout.VGAP, Layout.HGAP, Layout.VGAP, Layout.HGAP));
        }

        public void addLoadButtonListener(ActionListener al) {
            button_.addActionListener(al);
        }

        public void setButtonEnabled(boolean b) {
            button_.setEnabled(b);
        }

        public JButton getButton() {
            return button_;
        }
    } // private class LoadButtonPanel extends JPanel

    /**
     * Inserts the selected command as a new line directly above the line that holds the caret.
     */
    private class CommandClickListener extends MouseAdapter {
        private JTextArea textArea_;
        private JList list_;

        public CommandClickListener(JTextArea textArea, JList list) {
            textArea_ = textArea;
            list_ = list;
        }

        public void mouseClicked(MouseEvent e) {
            if (e.getClickCount() != 2)
                return;

            String insertStr = (String) list_.getSelectedValue();
            int caret = textArea_.getCaretPosition();

            int pos = 0;
            try {
                // Searching the text before the caret for its last newline finds where the caret's
                // line starts.
                String s = textArea_.getText(0, caret);
                pos = s.lastIndexOf('\n');
            }
            catch (BadLocationException ex) {
                return;
            }

            StringBuffer buf = new StringBuffer(insertStr);
            // Example with text "ab\ncd" and the caret at the end: pos is 2, the buffer becomes
            // "\n" + command, and inserting it at 2 gives "ab\ncommand\ncd". If pos is 0,
            // "command\n" goes in just after that newline. If pos is -1, the caret is on the first
            // line, so "command\n" goes in at offset 0.
            if (pos == 0) {
                buf.append('\n');
                ++pos;
            } else if (pos >= 1) {
                buf.insert(0, '\n');
            } else // pos = -1
            {
                buf.append('\n');
                pos = 0;
            }

            textArea_.insert(buf.toString(), pos);
        } // pub:mouseClicked
    } // private class CommandClickListener extends MouseAdapter

    public JButton getLoadButton() {
        return loadPanel_.getButton();
    }

    /**
     * Each click starts a new thread, so the server round trip runs off the event thread.
     */
    private class LoadButtonListener implements ActionListener {
        private ScriptEditorFrame frame_;

        public LoadButtonListener(ScriptEditorFrame frame) {
            frame_ = frame;
        }

        public void actionPerformed(ActionEvent e) {
            new ExecutionThread(frame_).start();
        }
    } // private class LoadButtonListener implements ActionListener

    /**
     * Sets the wait cursor and disables the button, then runs the task. Only when executeTask
     * reports failure does it call setEnabled(true), which restores the button and cursor; on
     * success nothing here enables them again.
     */
    public class ExecutionThread extends Thread {
        private ScriptEditorFrame frame_;

        public ExecutionThread(ScriptEditorFrame frame) {
            frame_ = frame;
        }

        public void run() {
            setComponentCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            frame_.getLoadButton().setEnabled(false);

            if (!executeTask()) {
                frame_.setEnabled(true);
            }
        } // pub:thread:run
    } // class ExecutionThread extends Thread

    /**
     * Also toggles the load button and swaps between the default and wait cursors before enabling
     * or disabling the frame itself.
     */
    public void setEnabled(boolean b) {
        loadPanel_.setButtonEnabled(b);
        if (b)
            setComponentCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
        else
            setComponentCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

        super.setEnabled(b);
    }

    /**
     * The cursor is applied to the frame, the text area and the config panel so the wait cursor
     * shows over all of them.
     */
    private void setComponentCursor(java.awt.Cursor cursor) {
        setCursor(cursor);
        scriptPanel_.getTextArea().setCursor(cursor);
        config_.setCursor(cursor);
    }

    /**
     * Loads the generated document onto the server, which checks it, and then executes it as a
     * task in a new TaskAgentFrame. Returns true only when a task agent was created and started.
     * Every failure is reported in a dialog and leaves the result false.
     */
    private boolean executeTask() {
        boolean result = false;
        TaskAgentModel taskAgentModel = null;
        try {
            LoadResult loadResult =
                    taskListModel_.load(createScriptDocumentString(), null);
            // When the check fails, the check dialog is shown, a failed "check" entry is logged,
            // and the method returns. The inner finally has not been entered yet, so no unload is
            // attempted.
            if (!loadResult.getCheckResult().isSuccess()) {
                dispatchDialogEvent(new CheckResultDialog(loadResult.getCheckResult()));
                outLog("check", false, loadResult.getCheckResult().getMessage());
                return false;
            }
            outLog("check", true, "");

            String taskId =
                    ((StringIdentifier) loadResult.getDocumentIdentifier()).getId();

            ClientTaskLogger clientLog = null;
            try {
                // The server may return null here, in which case no frame is opened and the result
                // stays false.
                taskAgentModel = taskListModel_.executeTask(taskId, getDialogService());
                if (taskAgentModel != null) {
                    clientLog = new ClientTaskLogger(
                            taskAgentModel.getTaskID(),
                            taskAgentModel.getTaskTitle());

                    TaskAgentFrame taskAgentFrame =
                            new TaskAgentFrame(this, taskAgentModel, clientLog);
                    // From this point the agent's dialogs are routed to the new agent frame rather
                    // than to this editor.
                    taskAgentModel.setDialogService(taskAgentFrame.getDialogService());

                    taskAgentModel.start();
                    taskAgentModel.doAutoStep();

                    result = true;
                }
            }
            finally {
                // Once the document has loaded, it is unloaded whether the run succeeded or threw.
                // Only these two exceptions are handled here; any others propagate to the outer
                // handlers.
                try {
                    taskListModel_.unloadTask(taskId);
                }
                catch (NotFoundRecordException e) {
                    showNormalException("アンロード失敗", e);
                }
                catch (AuthorizationFailedException e) {
                    showNormalException("アンロード失敗", e);
                }
            }
        }
        catch (RemoteException e) {
            showRemoteException(e);
        }
        catch (MaxSessionException e) {
            showNormalException("ノード最大アクセス数超過", e);
        }
        catch (IOException e) {
            // I/O errors and runtime errors also stop any task agent that was already created
            // before the error is reported.
            doExit(taskAgentModel);
            showNormalException("I/O エラー", e);
        }
        catch (IntegratedAAAException e) {
            showNormalException("統合認証エラー", e);
        }
        catch (CantSubscribeException e) {
            showNormalException("サーバーエラー", e);
        }
        catch (DocumentException e) {
            showNormalException("デバイスナレッジエラー", e);
        }
        catch (LockFailedException e) {
            showNormalException("ノードロック失敗", e);
        }
        catch (AuthorizationFailedException e) {
            showNormalException("タスク実行エラー", e);
        }
        catch (RuntimeException e) {
            doExit(taskAgentModel);
            showNormalException("エラー", e);
        }

        return result;
    }

    /**
     * Does nothing when no agent was created; a RemoteException on exit is only reported.
     */
    private void doExit(TaskAgentModel taskAgentModel) {
        if (taskAgentModel != null) {
            try {
                taskAgentModel.doExit();
            }
            catch (RemoteException e) {
                showRemoteException(e);
            }
        }
    }

    /**
     * Builds the XML script document with a script element, a node_block and a layer_block taken
     * from config_, and the editor's lines inside. The start_date uses the pattern yyyy/MM/dd
     * HH:mm:ss.
     */
    private String createScriptDocumentString() {
        String date = new SimpleDateFormat(
                "yyyy/MM/dd HH:mm:ss"
        ).format(new Date());

        StringBuffer buf = new StringBuffer();
        buf.append("<?xml version=\"1.0\" encoding=\"Shift_JIS\"?>\n");
        buf.append(
                "<script start_date=\"" + date +
                        "\" title=\"" + config_.getTaskName() +
                        "\" operation_type=\"" + config_.getOperationType() + "\">\n");
        buf.append("<explain></explain>\n");
        buf.append(
                "<node_block node_name=\"" + config_.getNodeName() +
                        "\" config_order=\"" + config_.getConfigOrder() +
                        "\" port_type=\"" + config_.getPortType() +
                        "\" dummy_check=\"" + config_.getDummyCheckString() + "\">\n");
        buf.append(
                "<layer_block name=\"" + config_.getLayerBlockName() + "\">\n");

        BufferedReader in = new BufferedReader(
                new StringReader(scriptPanel_.getTextArea().getText())
        );

        try {
            String line;
            // readLine strips the line terminators and empty lines are skipped, so the text
            // "a\n\nb" contributes just "a\n" and "b\n".
            while ((line = in.readLine()) != null) {
                if (line.length() < 1)
                    continue;

                buf.append(line + "\n");
            }
            in.close();
        }
        catch (IOException e) {
            // A RuntimeException raised here is caught by the RuntimeException handler in
            // executeTask.
            throw new RuntimeException(e);
        }

        buf.append("</layer_block>\n");
        buf.append("</node_block>\n");
        buf.append("</script>\n");

        return buf.toString();
    } // private:createScriptDocumentString
} // public class ScriptEditorFrame extends PopupableFrame
