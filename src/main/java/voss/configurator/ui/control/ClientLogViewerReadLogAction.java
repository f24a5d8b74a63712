package voss.configurator.ui.control;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

import voss.configurator.ui.lib.TableSorter;
import voss.configurator.ui.view.ClientLogTable;

/**
 * ログ閲覧ボタンを押されたときに、システムプロパティで
 * 設定された外部プログラムを起動するアクション
 *
 */
public class ClientLogViewerReadLogAction implements ActionListener {
    private final ClientLogTable table_;
    private final JFrame frame_;
    
    /**
     * このクラスのコンストラクタ
     * @param table 閲覧対象のログを選択させるテーブル
     * @param frame 所属ウィンドウ
     */
    public ClientLogViewerReadLogAction(
        ClientLogTable table,
        JFrame frame) {
        table_ = table;
        frame_ = frame;
    }

    /**
     * 外部プログラムを起動して、選択されたログを開く
     * @param event
     */
    public void actionPerformed(ActionEvent event) {
        if (table_.getSelectedRow() < 0) {
            JOptionPane.showMessageDialog(frame_, "閲覧するログを選択してください。", "エラー", JOptionPane.WARNING_MESSAGE);
            return;
        }
        // getSelectedRow is a view index under the TableSorter. It must be mapped to the model
        // index, or a sorted table would open a different log than the one selected.
        TableSorter sorter = (TableSorter)table_.getModel();
        int row = sorter.modelIndex(table_.getSelectedRow());
        File selectedFile = table_.getTableModel().getFile(row);
        
        // The program comes from the system property logfile.readprogram; a missing or empty value
        // only shows an error dialog. The program value is split on whitespace, the canonical path
        // is passed as one argument, and the started process is not waited on.
        String programName = System.getProperty("logfile.readprogram");
        if (programName != null && programName.length() > 0) {
            try {
                String[] programArgs = programName.trim().split("\\s+");
                String[] command = new String[programArgs.length + 1];
                System.arraycopy(programArgs, 0, command, 0, programArgs.length);
                command[programArgs.length] = selectedFile.getCanonicalPath();
                Runtime.getRuntime().exec(command);
            } catch (IOException e) {
                String message = "外部プログラムの起動に失敗しました。\n" + e.getMessage();
                JOptionPane.showMessageDialog(frame_, message, "エラー", JOptionPane.ERROR_MESSAGE);
            }
        } else {
            JOptionPane.showMessageDialog(frame_, "外部プログラムが設定されていません。", "エラー", JOptionPane.ERROR_MESSAGE);
        }
    }
}
