/*
 * Serializable bean for one session log row, holding a timestamp, a direction and the line
 * content, set through plain accessors.
 */
package voss.configurator.logsearcher.model;

import java.io.Serializable;
import java.util.Date;

/**
 * セッションログの1行分(AMS_COMMUNICATION_LOGの1行)を保持するクラス.
 *
 */
public class ContentLog implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * The Date is stored and returned as given, so the caller and this object share the same
     * mutable instance.
     */
    private Date updateTime;

    /**
     * "send"/"receive"/"connect"/"disconnect"
     */
    private String direction;

    private String content;

    /**
     * No field is validated; each setter stores its argument as given, and each getter returns
     * null until its value is set.
     */
    public ContentLog() {
    }

    public Date getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(Date updateTime) {
        this.updateTime = updateTime;
    }

    public String getDirection() {
        return direction;
    }

    public void setDirection(String direction) {
        this.direction = direction;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
