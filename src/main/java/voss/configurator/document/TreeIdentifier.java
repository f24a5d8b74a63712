/*
 * Hierarchical identifier stored as an ordered list of string parts. Equality and hashing use the
 * full list, while the two wildcard-aware methods treat empty parts specially. getMatchLevel
 * scores how well a stored identifier fits a target, and equalsWildCard lets empty parts on either
 * side match anything.
 */
package voss.configurator.document;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import voss.configurator.document.table.Identifier;

/**
 * 階層をもつ識別子(例: ベンダ/機種/OS/バージョン)。部分は add した順に上位から並ぶ。
 * 空文字の部分はワイルドカード(どの値にも一致する)として扱う。
 */
public abstract class TreeIdentifier implements Identifier, Serializable {

	private static final long serialVersionUID = 1L;

	private final List<String> parts_ = new ArrayList<String>();

	protected void add(String part) {
		// Null is stored as empty, so a null part acts as a wildcard and no stored part is ever
		// null.
		parts_.add(part == null ? "" : part);
	}

	/**
	 * この識別子(表に格納された側)が target にどれだけ近いかを返す。
	 * 等しい部分(どちらも空を含む)の数を数え、この側が空の部分はワイルドカードとして数えずに進む。
	 * この側が空でなく target と異なれば(target が空でも)当てはまらないので -1。
	 * 同じ識別子どうしは部分の数になる。
	 */
	public int getMatchLevel(Identifier target) {
		if (!(target instanceof TreeIdentifier)) return -1;
		List<String> other = ((TreeIdentifier) target).parts_;
		int result = 0;
		for (int i = 0; i < parts_.size(); i++) {
			String mine = parts_.get(i);
			// Target parts past its end count as empty: stored [a, ""] against target [a] scores
			// 2, but stored [a, b] against [a] gives -1.
			String theirs = i < other.size() ? other.get(i) : "";
			if (mine.equals(theirs)) {
				result++;
			} else if (mine.length() != 0) {
				return -1;
			}
		}
		return result;
	}

	/**
	 * 部分ごとに比較し、どちらかが空の部分は一致とみなす。
	 */
	public boolean equalsWildCard(Object target) {
		if (!(target instanceof TreeIdentifier)) return false;
		List<String> other = ((TreeIdentifier) target).parts_;
		for (int i = 0; i < parts_.size() || i < other.size(); i++) {
			String mine = i < parts_.size() ? parts_.get(i) : "";
			String theirs = i < other.size() ? other.get(i) : "";
			if (mine.length() == 0 || theirs.length() == 0) continue;
			if (!mine.equals(theirs)) return false;
		}
		return true;
	}

	public boolean equals(Object target) {
		if (!(target instanceof TreeIdentifier)) return false;
		return parts_.equals(((TreeIdentifier) target).parts_);
	}

	public int hashCode() {
		return parts_.hashCode();
	}

	public String toString() {
		return String.join("/", parts_);
	}
}
