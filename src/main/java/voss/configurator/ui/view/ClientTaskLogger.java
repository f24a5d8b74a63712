/*
 * Appends task output to a per-task text file under log/, putting a timestamp at the start of each
 * new line. The isLineHead flag carries across add calls, so text split over several calls lands
 * on one line with one timestamp. After close, later add calls write nothing.
 */
package voss.configurator.ui.view;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ClientTaskLogger {

    // ログ出力時に出力するヘッダの書式
    private static final String LOG_HEADER_PATTERN = "yyyy/MM/dd HH:mm:ss";

    // 出力先
    private PrintWriter out_;

    private boolean isLineHead = true;

    /**
     * For example, task 7 with title "a/b:c" opens "log/7_a#b#c_configlog.txt" in append mode.
     * Characters from the set \ / : * ? " < > | become '#'. FileWriter throws an IOException if
     * the log directory does not exist.
     */
    public ClientTaskLogger(String taskId, String taskTitle)
            throws IOException {
        // 出力クラス
        out_ = new PrintWriter(new BufferedWriter(new FileWriter("log/"
                + taskId + "_"
                + taskTitle.replaceAll("[\\\\/:*?\"<>|]", "#")
                + "_configlog.txt", true)));
    }

    public void add(final String text) {
        addLogFile(text);
    }

    private void addLogFile(String text) {
        // 改行ごとに分割
        String[] lines = text.split("\n");
        // For "x\ny", x is written (timestamped if at a line head), and the flag is then set so y
        // starts a new timestamped line. Because split drops trailing empty strings, "x\n" yields
        // only [x]. The check after the loop leaves the flag false when the text does not end in a
        // newline, so the next add continues y's line.
        for (int i = 0; i < lines.length; i++) {
            outlogLine(lines[i]);

            isLineHead = true; // 改行判定
        }

        if (text.length() != 0 && text.charAt(text.length() - 1) == '\n') {
            isLineHead = true; // 改行判定
        } else {
            isLineHead = false;
        }
    }

    /**
     * 1行書き込み
     * @param text 文字
     */
    private void outlogLine(final String text) {
        if (out_ == null) {
            return;
        }
        if (isLineHead) {
            // The line break is written before each timestamp rather than after each line, so a
            // file starts with an empty line and the last line has no break.
            out_.println(""); // 行頭で改行挿入
            out_.print(getCurrentTimeString()); // 行頭で時刻記録
        }
        out_.print(text);
        // Each write is flushed so the file stays current while a task runs.
        out_.flush();
    }

    /**
     * 現在時刻を定型文で返す
     * @return 現在時刻
     */
    private static String getCurrentTimeString() {
        return (new SimpleDateFormat(LOG_HEADER_PATTERN)).format(new Date()) + " ";
    }

    public void close() {
         if (out_ != null) {
               out_.close();
               // Setting the writer to null makes outlogLine skip later writes and makes a
               // repeated close do nothing.
               out_ = null;
         }
    }

}
