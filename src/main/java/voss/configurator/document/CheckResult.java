/*
 * Carries the outcome of a consistency check: a success flag, a message, an optional cause and a
 * numeric result type taken from the constants below. A result built with a parent wraps an
 * earlier failure. Such a result reports failure even after success is called, takes its result
 * type and throwable from the parent, and chains messages outward as "outer (inner)". fail and
 * success change this object and return it, so calls can be chained.
 */
package voss.configurator.document;

import java.io.Serializable;

/**
 * 設定整合チェック結果
 *
 */
public class CheckResult implements Serializable {
	private static final long serialVersionUID = 1L;

	// Node設定サーバからの返却値
	// 正常
	public static final int RESULT_OK = 0;
	// node不正
	public static final int RESULT_TELNET_NG_NODE = 101;
	// 主キー重複
	public static final int RESULT_PRIMARY_KEY_DUPLICATED = 102;
	// nodeのロック取得失敗
	public static final int RESULT_NODE_LOCK_FALIED = 201;
	// nodeのセッション取得失敗(nodeの最大同時接続数オーバー)
	public static final int RESULT_NODE_SESSION_MAX = 202;
	// その他エラー
	public static final int RESULT_OTHER_ERROR = 500;

	private boolean isSuccess_;
	private String message_;
	private CheckResult parent_;
	private Throwable throwable_;
	private int resultType_;

	/**
	 * Wrapping requires a failed parent: a successful one throws IllegalArgumentException, and a
	 * null parent fails with NullPointerException at isSuccess.
	 */
	public CheckResult(CheckResult parent, String message) {
		parent_ = parent;
		if (parent.isSuccess()) {
			throw new IllegalArgumentException("parent CheckResult is success");
		}

		fail(message);
	}

	public CheckResult() {
		isSuccess_ = true;
		parent_ = null;
		resultType_ = RESULT_OK;
	}
	
	/**
	 * fail runs while resultType_ is still 0, so it sets RESULT_OTHER_ERROR; the next lines then
	 * overwrite that with errorType.
	 */
	public CheckResult(String message, Throwable e, int errorType) {
		fail(message, e);
		parent_ = null;
		resultType_ = errorType;
	}

	public CheckResult(String message, int errorType) {
		fail(message);
		parent_ = null;
		resultType_ = errorType;
	}

	public CheckResult fail(String message) {
		isSuccess_ = false;
		// Only the OK code is replaced, so a specific code survives later failures; for example, a
		// result created with 201 stays 201 after another fail.
		if (resultType_ == RESULT_OK) resultType_ = RESULT_OTHER_ERROR;
		message_ = message;
		return this;
	}

	public CheckResult fail(String message, Throwable e) {
		fail(message);
		throwable_ = e;
		return this;
	}

	/**
	 * resultType_ is left unchanged, so a result that had failed keeps its error code even though
	 * isSuccess returns true again when there is no parent.
	 */
	public CheckResult success(String message) {
		isSuccess_ = true;
		message_ = message;
		return this;
	}

	public boolean isSuccess() {
		if(parent_ != null) {
			return false;
		}
		return isSuccess_;
	}
	
	public void printStackTrace() {
		if (parent_ != null) {
			parent_.printStackTrace();
		} else {
			if (throwable_ != null ) {
				throwable_.printStackTrace();
			}
		}
	}

	public String getMessage() {
		if(parent_ != null) {
			return message_ + " (" + parent_.getMessage() + ")";
		}
		return message_;
	}

	public String toString() {
		if (isSuccess_) {
			return "success";
		}

		return "fail(" + getMessage() + ")";
	}

	public String getIndentedMessage() {
		return getIndentedMessage(0);
	}

	/**
	 * Each level adds one leading space. For outer message "A" wrapping inner "B", level 0 gives
	 * "A(\n B\n)\n".
	 */
	public String getIndentedMessage(int level) {
		StringBuffer buf = new StringBuffer();
		for (int i = 0; i < level; ++i) buf.append(" ");

		buf.append(message_);

		if (parent_ != null) {
			buf.append("(\n");
			buf.append(parent_.getIndentedMessage(level + 1));
			for (int i = 0; i < level; ++i) buf.append(" ");
			buf.append(")");
		}
		buf.append("\n");

		return buf.toString();
	}

	public Throwable getThrowable() {
		if (parent_ != null) {
			return parent_.getThrowable();
		}

		return throwable_;
	}

	public void setMessage(String string) {
		message_ = string;
	}

	public int getResultType() {
		if(parent_ != null) {
			return parent_.getResultType();
		}
		return resultType_;
	}

}
