/*
 * Command-line client that connects to the server named by the configurator.server system property
 * and asks it to load or unload each listed document file. main checks the arguments and builds
 * the instance. The constructor then subscribes two inner subscribers to the dispatcher: one
 * activates this client on the task scheduler model, and the other sends the files to the task
 * list model. The result is reported through the exit status: 0 when every file succeeds, 1 at the
 * first rejected file, and -1 on an argument, connection or other error.
 */
package voss.configurator.ui.console;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.rmi.RemoteException;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import voss.configurator.document.CheckResult;
import voss.configurator.remote.CantSubscribeException;
import voss.configurator.remote.Event;
import voss.configurator.remote.RemoteEventDispatcher;
import voss.configurator.remote.Subscriber;
import voss.configurator.ui.model.TaskListModel;
import voss.configurator.ui.model.TaskSchedulerModel;

/**
 * ドキュメントローダー<br>
 * サーバに接続し、伝達されたドキュメントファイルをサーバに読み込ませる
 *
 */
public class RemoteLoader {
    
    /**
     * Shared by main, the constructor and both inner subscribers; every critical error goes to
     * stderr and to this log.
     */
    private static final Log log_ = 
            LogFactory.getLog(RemoteLoader.class);

    /**
     * 引数が不正だったときに表示するメッセージ
     */
    private static final String USAGE = 
        "usage: >java voss.configurator.ui.console.RemoteLoader --load/--unload <document file name>";
    
    /**
     *　サーバ接続用通信クラス
     */
    private final RemoteEventDispatcher dispatcher_;

    /**
     * 引数にあったタスクの読み込みか、タスクの削除かを格納する
     */
    private final String command_;

    /**
     * Checks run in order: argument count, then option, then server property. Each failure ends
     * the process in reportCriticalError, so later steps never see bad input. For example, args
     * {"--load", "a.xml", "b.xml"} pass every check and the file list becomes [a.xml, b.xml]; the
     * files are actually sent in the task list subscriber's initialize.
     */
    public static void main(String[] args) {
        // At least one file name must follow the option, so the subList below is never empty.
        if (args.length < 2) {
            reportCriticalError(
                "Argument error.\n" + 
                USAGE);
        }
        if (!args[0].equals("--load") && !args[0].equals("--unload")) {
            reportCriticalError(
                "Unknown option.\n" + 
                USAGE);
        }

        String serverAddress = System.getProperty("configurator.server");
        if (serverAddress == null) {
            reportCriticalError("Property 'configurator.server' is not defined.");
        }
        try {
            // subList is a view over args, so files keep their command-line order.
            new RemoteLoader(
                new RemoteEventDispatcher(serverAddress),
                args[0],
                Arrays.asList(args).subList(1, args.length)); 
        } catch (RemoteException e) {
            reportCriticalError(e);
        } catch (CantSubscribeException e) {
            reportCriticalError(e);
        }
        
    }
    
    /**
     * Prints and logs the message, then exits with status -1, so callers need no return after
     * calling it.
     */
    private static void reportCriticalError(String message) {
        System.err.println(message);
        log_.error(message);
        System.exit(-1);
    }
    
    
    /**
     * Same as the message form, but prints the exception's toString and logs the full stack trace
     * with an empty message.
     */
    private static void reportCriticalError(Throwable e) {
        System.err.println(e.toString());
        log_.error("", e);
        System.exit(-1);
    }

    /**
     * このクラスのコンストラクタ
     * @param dispatcher サーバとの接続を行うためのクラス
     * @param command タスクの読み込みか、タスクの削除かを識別する値(タスクの削除には、"--unload"を使う)
     * @param loadFiles 読み込むタスクの定義文書ファイル名のリスト
     * @throws RemoteException サーバとの通信に失敗したときに送出される
     * @throws CantSubscribeException サーバで提供されているサービスの購読に失敗したときに送出される
     */
    public RemoteLoader(
        RemoteEventDispatcher dispatcher,
        String command,
        List<String> loadFiles) 
    throws RemoteException, CantSubscribeException {
        
        log_.debug("RemoteLoader construction");
        dispatcher_ = dispatcher;
        command_ = command;
        // The scheduler subscriber is registered before the task list subscriber; the task list
        // one does the loading and ends the process.
        dispatcher.subscribe(TaskSchedulerModel.class, new TaskSchedulerSubscriber());
        dispatcher.subscribe(TaskListModel.class, new TaskListSubscriber(loadFiles));        
    }
    
    /**
     * {@link TaskScheduler}に提供されているサーバ管理系の操作群を提供するクラス
     */
    private class TaskSchedulerSubscriber implements Subscriber {

        /**
         * Events are ignored; only the model handed to initialize is used.
         */
        public void notifyEvent(Event event) {
        }

        /**
         * {@link TaskScheduler}のサーバ型操作群モデルを取得して、
         * 管理者権限でこのクライアントをアクティベートする<br>
         * ここで送っているパスワードは""固定なので、
         * サーバ側の定義ファイルにはログインパスワードを設定しないこと
         * @param publisher {@link TaskScheduler}のサーバ型操作群モデル
         */
        public void initialize(Object publisher) {
            final TaskSchedulerModel model = (TaskSchedulerModel) publisher;
                
            // ログインパスワードは空文字
            try {
                // A false result from activate ends the process with status -1.
                if (!model.activate("")) {
                    reportCriticalError("Authentication failed.");
                }
            } catch (RemoteException e) {
                reportCriticalError(e);
            }
        }
    }
    
    /**
     * {@link TaskList}に提供されているタスク群を一括して操作するクラス
     * その主機能は、サーバに対しタスクの登録/削除を一括して依頼することである
     */
    private class TaskListSubscriber implements Subscriber {

        /**
         * タスクリストに対して操作依頼したいファイル群
         */
        private final List<String> loadFiles_;

        /**
         * このクラスのコンストラクタ
         * @param loadFiles タスクリストに対して操作依頼したいファイル群
         */
        public TaskListSubscriber(List<String> loadFiles) {
            // Keeps the caller's list as given; files are processed in its order.
            loadFiles_ =  loadFiles;

        }




        public void notifyEvent(Event event) {
        }

        /**
         * タスクリストのモデルと通信できるようになったときに呼ばれる.
         * 登録中のファイル群を順にサーバへ読み込み/削除依頼し、
         * 失敗があった時点で終了コード1で、すべて成功すれば終了コード0でSystem.exitを呼び出して閉じる。
         * @param publisher
         */
        public void initialize(Object publisher) {
            // Runs with the task list model, sends the files one at a time and never returns
            // normally: every path ends in System.exit or reportCriticalError.
            final TaskListModel model = (TaskListModel) publisher;
                
            try {
                // もう使わないので
                dispatcher_.unsubscribe(TaskListModel.class);
                // Stops at the first failing file, so later files in the list are never sent,
                // while the files before it have already been sent.
                for (String targetFile : loadFiles_) {
                    
                    log_.info(command_ + " " + targetFile);
                    final CheckResult checkResult;
                    // Any command other than --load is treated as unload, and main lets only
                    // --load and --unload through. load takes a null second argument and wraps its
                    // CheckResult, while unload returns a CheckResult directly.
                    if (command_.equals("--load")) {
                        checkResult = model.load(getFileContent(targetFile), null).getCheckResult();
                    } else {
                        checkResult = model.unload(getFileContent(targetFile));
                    }
                    
                    // Example: a message "Parse error" with a throwable whose message is "bad tag"
                    // prints "Parse error - bad tag" to stderr, then the process exits with status
                    // 1.
                    if (!checkResult.isSuccess()) {
                        String message = checkResult.getMessage();
                        if (checkResult.getThrowable() != null) {
                            message += " - " + checkResult.getThrowable().getMessage();
                        }
                        System.err.println(message);
                        log_.info(message);    
                        log_.info("System.exit(1)");
                        System.exit(1);
                    }
                }
                
                // Reached only when every file's CheckResult reported success.
                log_.info("System.exit(0)");
                System.exit(0);
            } catch (RemoteException e) {
                reportCriticalError(e);
            } catch (IOException e) {
                reportCriticalError(e);
            } catch (Throwable e) {
                // Any other error or runtime exception raised inside the loop also ends the
                // process with status -1.
                reportCriticalError(e);
            }
           
        
        }
        
        /**
         * 引数に渡されるファイル名に従い、そのファイルの中身をStringに変換して、返す。
         * @param fileName 中身をStringに変換したいファイル名.(パスが通っている必要あり)
         * @return ファイルの中身をString型に変換しいれたもの.
         * @throws IOException もし、引数に渡されたファイル名が存在しないなどあった場合に例外として送出される.
         */
        private String getFileContent(String fileName) throws IOException {
            // Reads the whole file one character at a time through FileReader, which decodes with
            // the platform default charset. For a file containing "ab", read returns 'a', 'b' and
            // then -1, giving "ab". A missing file raises FileNotFoundException, an IOException,
            // which initialize turns into exit status -1.
            StringBuffer buf = new StringBuffer();
            Reader in = new BufferedReader(new FileReader(fileName));
            int ch;
            while(((ch = in.read()) != -1)) {
                buf.append((char)ch);
            }
            return buf.toString();
        }
    }
}
