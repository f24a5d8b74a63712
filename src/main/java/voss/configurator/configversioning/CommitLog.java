/*
 * A Serializable bean with a no-arg constructor and getter/setter pairs, so that Axis's bean
 * serializer can map revision, device name and commit time to and from the CommitLog XML type.
 */
package voss.configurator.configversioning;

import java.io.Serializable;
import java.util.Calendar;

/**
 * One changed device file of one commit, as returned by searchCommitLogByDate (an Axis bean).
 */
public class CommitLog implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * 0 until set.
	 */
	private int revision;

	private String deviceName;

	private Calendar commitTime;

	public CommitLog() {
	}

	public int getRevision() {
		return revision;
	}

	public void setRevision(int revision) {
		this.revision = revision;
	}

	public String getDeviceName() {
		return deviceName;
	}

	public void setDeviceName(String deviceName) {
		this.deviceName = deviceName;
	}

	public Calendar getCommitTime() {
		return commitTime;
	}

	public void setCommitTime(Calendar commitTime) {
		this.commitTime = commitTime;
	}
}
