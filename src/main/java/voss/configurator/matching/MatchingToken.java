/*
 * Shared by the tokens MatchingTokenFactory produces, so a matcher can walk them as one list.
 */
package voss.configurator.matching;

/**
 * 応答の照合の単位。matches と findsFirst は一致の終わり・始まりの位置か -1 を返す。
 */
public interface MatchingToken {
	int matches(String text, String rawText, int startIndex);

	int findsFirst(String text, int startIndex);

	int getStartIndex();

	void dumpDiff();
}
