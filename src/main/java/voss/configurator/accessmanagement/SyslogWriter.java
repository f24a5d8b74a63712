/*
 * Writes one comma-separated record per println call to the "userlog" logger. The fields are user
 * name, session ID, node name, user type, direction and content. The session ID is made once per
 * writer, so all lines of one session share it. The node name prints as "null" until setNodeName_
 * is called. The last sent line is remembered so its echo can be removed from the start of the
 * next received line.
 */
package voss.configurator.accessmanagement;

import java.util.Date;
import java.util.Random;
import java.util.UUID;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * テルネットのアクセス関する情報をSyslogに書き込む。
 */
public class SyslogWriter {
  private static Log userlog_ = LogFactory.getLog("userlog");
  @SuppressWarnings("unused")
  private final static Log log_ = LogFactory.getLog(SyslogWriter.class);

  public static String SEND_DIRECTION = "send";

  public static String RECEIVE_DIRECTION = "receive";

  private final TelnetUser telnetUser_;
  private final String sessionID_;

  private String userName_;
  private String nodeName_ = null;

  private StringBuffer logBuffer_;

  private String lastSendLogForEchoBack_;

  public SyslogWriter(TelnetUser telnetUser) {
    // The UUID takes the current time as its high bits and a time-seeded random long as its low
    // bits, so two writers made in the same millisecond still differ through the random half.
    Random rnd = new Random((new Date()).getTime());
    this.sessionID_ = new UUID((new Date()).getTime(), rnd.nextLong()).toString();

    this.telnetUser_ = telnetUser;
    this.userName_ = telnetUser.getName();
  }

  /**
   *
   * direction = SyslogWriter.[SEND_DIRECTION|RECEIVE_DIRECTION]
   * content = transferd characters until LF(CR code).
   * log format = user name,session id,node name,user kind,send|receive,content
   */
  public void println(String direction, String content) {
    if (direction.equals(SEND_DIRECTION)) {
      this.lastSendLogForEchoBack_ = content;
    }
    else if (direction.equals(RECEIVE_DIRECTION)) {
      // Example: after sending "show ver", a received "show verOK" is logged as "OK". A received
      // line shorter than the sent text is left whole, but the remembered text is cleared either
      // way, so only the first received line after a send is trimmed.
      if (this.lastSendLogForEchoBack_ != null) {
	if (content.length() >= this.lastSendLogForEchoBack_.length()) {
	  content = content.substring(this.lastSendLogForEchoBack_.length());
	}
	this.lastSendLogForEchoBack_ = null;
      }
    }
    if (direction != null) {
      // Any direction other than the two constants is written as the text "null".
      if (!(direction.equals(SEND_DIRECTION) || direction.equals(RECEIVE_DIRECTION))) {
	direction = null;
      }
    }
    // Escaping keeps commas inside values from creating extra fields; a null value comes back null
    // and prints as "null".
    String userName = escapeCanma(this.userName_);
    String nodeName = escapeCanma(this.nodeName_);
    content = escapeCanma(content);

    String writeString =
      userName + "," +
      this.sessionID_ + "," +
      nodeName + "," +
      getUserType() + "," +
      direction + "," +
      content;

    userlog_.info(writeString);
  }

  public void setNodeName_(String nodeName) {
    this.nodeName_ = nodeName;
  }

  private String getUserType() {
    if (this.telnetUser_.isConfigurator()) {
      return "Configerator";
    }
    else {
      return "Outside";
    }
  }

  /**
   * "&" is escaped first so that an input "&canma;" stays distinct. For example, "a,b&c" becomes
   * "a&canma;b&amp;c".
   */
  private String escapeCanma(String targetString) {
    if (targetString == null) {
      return null;
    }
    else {
      String r = targetString.replaceAll("&", "&amp;");
      return r.replaceAll(",", "&canma;");
    }
  }
}
