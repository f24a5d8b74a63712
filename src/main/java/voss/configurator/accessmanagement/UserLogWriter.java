/*
 * Formats one user session's activity into comma-separated log lines for several named
 * commons-logging categories, and into a SessionLog record saved through saveOneLine. For
 * communication logs, the text line, the SessionLog and an optional user-log line are built on the
 * calling thread from the current field values. They are then queued to a background worker thread
 * that writes them in posting order. Operation and access logs are written directly on the
 * caller's thread. setTelnetUser must be called before any logging method, because the user type,
 * IP address and user name all come from the TelnetUser.
 */
package voss.configurator.accessmanagement;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.Random;
import java.util.UUID;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import voss.configurator.logsearcher.model.ContentLog;
import voss.configurator.logsearcher.model.SessionLog;

/**
 * ユーザ操作用ログ出力クラス
 */
public class UserLogWriter {
	private static Log log = LogFactory.getLog(UserLogWriter.class);
	private static Log userlog_ = LogFactory.getLog("userlog");
	private static Log amsCommunicationLog_=LogFactory.getLog("AmsCommunication");
	private static Log amsOperationLog_=LogFactory.getLog("AmsOperation");
	private static Log amsAccessLog_=LogFactory.getLog("AmsAccess");

	public static String SEND_DIRECTION = "send";
	public static String RECEIVE_DIRECTION = "receive";
	public static String OPEN_SESSION = "connect";
	public static String CLOSE_SESSION = "disconnect";

	private TelnetUser telnetUser_ = null;
	/**
	 * Fixed for this writer's lifetime and written into every user, communication, operation and
	 * access line, unlike dbSessionId, which is renewed after each disconnect entry.
	 */
	private final String sessionID_;
	private String userName_;
	private String nodeName_ = "";
	private String taskID_="";
	private String dbSessionId="";
	/**
	 * When true, the next communication log creates a fresh dbSessionId; it is set again by a
	 * CLOSE_SESSION entry, so reconnecting gives the database a new session id.
	 */
	private boolean needCreateDbSessionId = true;

	/**
	 * コンストラクタ
	 * 
	 */
	public UserLogWriter() {
		// Field initializers run before the constructor body, so worker (declared near the end of
		// the class) is already constructed here.
		this.worker.start();
		Random rnd = new Random(new Date().getTime());
		sessionID_ = new UUID(new Date().getTime(), rnd.nextLong()).toString();
	}
	

	public void println(String direction, String content) {
		userlog_.info(createUserLogString(direction,content));
	}
	
	/**
	 * A direction other than send or receive is replaced by null, which StringBuilder prints as
	 * "null"; for example "connect" with content "ls,-l" for user bob gives
	 * "bob,<sessionID_>,<node>,Configerator,null,ls&canma;-l".
	 */
	private String createUserLogString(String direction, String content){
		if ((direction != null)
				&& (!direction.equals(SEND_DIRECTION) && !direction
						.equals(RECEIVE_DIRECTION))) {
			direction = null;
		}
		String userName = escapeCanma(userName_);
		String nodeName = escapeCanma(nodeName_);
		content = escapeCanma(content);

		return new StringBuilder()
				.append(userName).append(",")
				.append(sessionID_).append(",").append(nodeName).append(",")
				.append(getUserType()).append(",").append(direction).append(",")
				.append(content).toString();
	}

	public TelnetUser getTelnetUser() {
		return telnetUser_;
	}
	public void setTelnetUser(TelnetUser telnetUser) {
		telnetUser_ = telnetUser;
		userName_ = telnetUser.getName();
	}

	public void setNodeName_(String nodeName) {
		this.nodeName_ = nodeName;
	}
	public void setTaskID(String taskID) {
		taskID_ = taskID;
	}

	public String getNodeName_() {
		return nodeName_;
	}
	public String getTaskID(){
		return taskID_;
	}

	/**
	 * Requires telnetUser_ to be set; otherwise this dereference fails.
	 */
	private String getUserType() {
		if (telnetUser_.isConfigurator()) {
			return "Configerator";
		} else {
			return "Outside";
		}
	}

	private String escapeCanma(String targetString) {
		if (targetString == null) {
			return null;
		}
		// "&" is escaped first so that a literal "&canma;" in the input stays distinguishable:
		// "a,b&c" becomes "a&canma;b&amp;c".
		targetString = targetString.replaceAll("&", "&amp;");
		return targetString.replaceAll(",", "&canma;");
	}

	public void writeAmsCommunicationLog(String type){
		writeAmsCommunicationLog(type,"");
	}
	public void writeAmsCommunicationLog(String type,String content){
		writeAmsCommunicationLog(type,content,false);
	}
	/**
	 * The timestamp is taken once, so the text line and the SessionLog carry the same time; later
	 * changes to node name or task ID do not affect entries already queued.
	 */
	public void writeAmsCommunicationLog(String type,String content,boolean withUserLog){
		String userType=telnetUser_.isConfigurator()?"Configurator":"telnet";
		long time=System.currentTimeMillis();
		String amsCommunicationLog=createAmsCommunicationLogString(type, content, userType, time);		
		SessionLog sessionLog=createAmsCommunicationLog(userType,type,content,time);
		String userLog=null;
		if(withUserLog){
			userLog=createUserLogString(type, content);
		}
		worker.post(new LogElement(amsCommunicationLog,sessionLog,userLog));
	}
	
	private String createAmsCommunicationLogString(String type,String content,String userType,long time){
		StringBuffer buf = new StringBuffer();

		Calendar cal=Calendar.getInstance();
		cal.setTimeInMillis(time);
		// Renders the time as year/month/day hour:minute:second.millis with zero-padded fields.
		buf.append(String.format(UPDATE_TIME_FORMAT,cal));	// date
		
		buf.append("," + telnetUser_.getInetAddress().getHostAddress() );
		buf.append("," + userName_);
		buf.append("," + nodeName_);
		buf.append("," + taskID_);
		buf.append("," + sessionID_);
		buf.append("," + userType);			// userType
		buf.append("," + type);				// direction
		// Only the content is quoted; the other fields are appended as they are.
		buf.append("," + makeQuotedString(content)  );
		return buf.toString();
	}
	
	public void writeAmsOperationLog(String command,String result,boolean success){
		StringBuffer buf = new StringBuffer();

		// There is no leading time field, so each operation line starts with a comma and its first
		// field is empty.
		buf.append(","+ telnetUser_.getInetAddress().getHostAddress() );
		buf.append(","+ userName_);
		buf.append(","+ sessionID_);
		buf.append(","+ makeQuotedString(command));
		if(success){
			buf.append(","+"SUCCESS");
		}else{
			// On failure the result text is quoted instead of SUCCESS, with a null result written
			// as an empty quoted string.
			buf.append(","+ makeQuotedString(result==null?"":result));
		}
		amsOperationLog_.info(buf);
	}
	
	public void writeAmsAccessLog(String operation){
		StringBuffer buf = new StringBuffer();

		buf.append(","+ telnetUser_.getInetAddress().getHostAddress() );
		buf.append(","+ userName_);
		buf.append(","+ sessionID_);
		buf.append(","+ operation);
		amsAccessLog_.info(buf);
	}
	
	private String makeQuotedString(String source){
		// CR and LF are removed and each double quote is doubled, CSV style: say "hi" followed by
		// a newline becomes "say ""hi""".
		return "\""+source.replaceAll("[\r\n]", "").replaceAll("\"", "\"\"")+"\"";

	}
	private static final String UPDATE_TIME_FORMAT = "%1$tY/%1$tm/%1$td %1$tH:%1$tM:%1$tS.%1$tL";
	private SessionLog createAmsCommunicationLog(String userType, String type,String content,long updateTime){
		
		if(needCreateDbSessionId){
			Random rnd = new Random(new Date().getTime());
			dbSessionId = new UUID(new Date().getTime(), rnd.nextLong()).toString();
			needCreateDbSessionId=false;
		}
		// The disconnect entry itself still carries the old id; only the following entry gets a
		// new one.
		if(CLOSE_SESSION.equals(type)){
			needCreateDbSessionId=true;
		}
		
		SessionLog sessionLog=new SessionLog();
		sessionLog.setUserIpAddress(telnetUser_.getInetAddress().getHostAddress());
		sessionLog.setUserName(userName_);
		sessionLog.setNodeName(nodeName_);
		sessionLog.setTaskId(taskID_);
		sessionLog.setSessionId(dbSessionId);
		sessionLog.setUserType(userType);
		
		ContentLog contentLog=new ContentLog();
		contentLog.setDirection(type);
		contentLog.setContent(content);
		
		List<ContentLog>contentLogs=new ArrayList<ContentLog>();
		contentLogs.add(contentLog);
		sessionLog.setContentLogs(contentLogs);
		sessionLog.setUpdateTimeLongValue(updateTime);
		return sessionLog;
	}
	

	private class LogElement{
		SessionLog sessionLog;
		String amsCommunicationLog;
		String userLog;
		
		public LogElement(String amsCommunicationLog,SessionLog sessionLog,String userLog){
			this.amsCommunicationLog=amsCommunicationLog;
			this.sessionLog=sessionLog;
			this.userLog=userLog;
		}
		/**
		 * Writes the communication text, saves the database record, and writes the user-log line
		 * only when one was built.
		 */
		public void write(){
			amsCommunicationLog_.info(this.amsCommunicationLog);
			this.sessionLog.saveOneLine();
			
			if(userLog!=null){userlog_.info(userLog);}
		}
	}
	private class LogWriteWorker extends Thread{
		private Queue<LogElement> queue=new LinkedList<LogElement>();
		public LogWriteWorker(){
			super.setName("UserLogWriter.LogWriteWorker");
		}
		/**
		 * Adds under the queue lock, then notifies under the worker's own monitor, which run holds
		 * while deciding to wait.
		 */
		public void post(LogElement logElement){
			synchronized(queue){
				queue.add(logElement);
			}
			synchronized(this){
				notify();
			}
		}
		public void run() {
			do{
				LogElement element;
				synchronized(queue){
					element=queue.poll();
				}
				if(element!=null){
					element.write();
					continue;
				}
				// The interrupt flag is checked only once the queue is empty, so entries already
				// queued are written first.
				if(Thread.interrupted()){
					break;
				}
				// The emptiness recheck under this monitor closes the gap between poll and wait: a
				// post landing there is seen here, or its notify blocks until wait releases the
				// monitor, so no wakeup is lost.
				synchronized(this){
					boolean empty;
					synchronized(queue){
						empty=queue.isEmpty();
					}
					if(!empty){
						continue;
					}
					try{
						wait();
					}catch(InterruptedException e){
						break;
					}
				}
			}while(true);
		}
	}
	private final LogWriteWorker worker=new LogWriteWorker();
	/**
	 * After the worker stops, entries posted later are queued but never written.
	 */
	public void close(){
		worker.interrupt();
	}
}
