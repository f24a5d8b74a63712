/*
 * Serializable holder of the criteria for a session-log search: a date range, a user name, the
 * node text as the user typed it with its matching mode, and the node names resolved from it. It
 * only stores values, and no setter checks, converts or copies its argument.
 */
package voss.configurator.logsearcher.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * セッションログの検索条件を保持するクラス.
 *
 */
public class SearchQuery implements Serializable {
    private static final long serialVersionUID = 1L;

    private Date startDate;

    private Date endDate;

    private String userName;

    /**
     * Raw input kept beside nodeNames; nothing in this class keeps the two in step.
     */
    private String userInputNodeString;

    /**
     * ノード名の一致方法. 0:完全一致, 1:部分一致, 2:正規表現
     */
    private int nodeMathType = 0;

    /**
     * 解決済みのノード名
     */
    private List<String> nodeNames = new ArrayList<String>();

    public SearchQuery() {
    }

    public Date getStartDate() {
        return startDate;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    public Date getEndDate() {
        return endDate;
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserInputNodeString() {
        return userInputNodeString;
    }

    public void setUserInputNodeString(String userInputNodeString) {
        this.userInputNodeString = userInputNodeString;
    }

    public int getNodeMathType() {
        return nodeMathType;
    }

    public void setNodeMathType(int nodeMathType) {
        this.nodeMathType = nodeMathType;
    }

    /**
     * Returns the held list itself, so a caller adding to it changes this query.
     */
    public List<String> getNodeNames() {
        return nodeNames;
    }

    public void setNodeNames(List<String> nodeNames) {
        this.nodeNames = nodeNames;
    }
}
