/*
 * Checks a device response text against an expected body read from an XML element. The element's
 * matching attribute picks one of three strategies: ordered tokens that must cover the whole text,
 * tokens found starting anywhere in it, or a regular expression search. An if_matching value of
 * "ng" inverts the outcome. isMatch takes a MatchingContext that may expand variables in the body
 * first or route the comparison through SubstitutionMatcher.
 */
package voss.configurator.document;

import java.util.Iterator;
import java.util.List;
import java.util.regex.Pattern;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.w3c.dom.Element;

import voss.configurator.interpreter.ExpandException;
import voss.configurator.matching.MatchingToken;
import voss.configurator.matching.MatchingTokenFactory;
import voss.configurator.util.Diff;

public class ResponseMatcher
{
	private static final Log log_ = LogFactory.getLog(ResponseMatcher.class);

	private final String body_;
	private final Matcher matcher_;
	private final boolean isNot_;
	
	public String toString()
	{
		return "expect:" + body_ + " matcher:" + matcher_ + " isNot:" + isNot_;
	}
	
	public ResponseMatcher(Element element, boolean mustMatchingAttr)
		throws DocumentException
	{
		// The body is whitespace-normalized once here, while response texts are normalized inside
		// each matcher on every call.
		body_ = DocumentUtil.normalizeSpace(DocumentUtil.getNormalizeBody(element));
		
		String matching;
		if(mustMatchingAttr)
			matching = DocumentUtil.getMustAttribute(element, "matching"); // required
		else
			matching = element.getAttribute("matching");
		// if_matchingが指定されていないことがあるようなので、ここでチェックしてはいけない。
		if (matching == null || matching.length() == 0) {
			// An empty or absent matching attribute leaves no matcher and no negation, and
			// if_matching is then not read.
			matcher_ = null;
			isNot_ = false;
			return;
		}
		
		matcher_ = createMatcher(matching);
		// if_matching is required once matching is set; any value other than "ng" keeps the plain
		// result.
		isNot_ = DocumentUtil.getMustAttribute(element, "if_matching").equals("ng");
	}
	
	private Matcher createMatcher(String matching)
		throws DocumentException
	{
		if (matching.equals("find")) return new Find();
		else if (matching.equals("matching")) return new Matching();
		else if (matching.equals("regex")) return new Regex();
		else throw new DocumentException("unknown matching \"" + matching + "\"");
	}
	
	private boolean isMatch(String text, String body)
	{
		if (isNot_) return !matcher_.isMatch(text, body);
		else return matcher_.isMatch(text, body);
	}
	
	/**
	 * When the context asks for substitution, SubstitutionMatcher compares the text with the
	 * possibly expanded body and is given the context's result variables; matcher_ and isNot_ play
	 * no part on that path.
	 */
	public boolean isMatch(MatchingContext context)
		throws ExpandException
	{
		if (context.isNeedToSubstitute()) {
			return new SubstitutionMatcher().isMatch(context.getResponseText(), getBody(context),
				context.getTypeDictionary(), context.getResultVariables());
		}
		else {
			return isMatch(context.getResponseText(), getBody(context));
		}
	}
	
	/**
	 * Wraps the text in a plain matching context; an ExpandException is rethrown unchecked as
	 * IllegalStateException.
	 */
	public boolean isMatch(String text)
	{
		try {
			return isMatch(MatchingContext.createForMatching(text));
		}
		catch(ExpandException e) {
			throw new IllegalStateException(e);
		}
	}

	private String getBody(MatchingContext context)
		throws ExpandException
	{
		if (context.isNeedToExpandVariables()) {
			return context.expandVariables(body_);
		}
		return body_;
	}
	
	public String getBody() { return body_; }
	
	/* package */ interface Matcher
	{
		public boolean isMatch(String text, String body);
	}
	
	private static class Matching
		implements Matcher
	{
		/**
		 * Runs the tokens in order, each starting where the previous one ended in the trimmed
		 * normalized text, and fails as soon as one returns -1. Success also needs the final index
		 * to equal the text length, so trailing output fails: for a 10-character text whose tokens
		 * stop at 7, the check 7 != 10 gives false.
		 */
		public boolean isMatch(String text, String body)
		{
			log_.debug("text:[" + DocumentUtil.normalizeSpace(text)
				+ "] body:[" + body + "]");
			
			int index = 0;
			String normalizedText = DocumentUtil.normalizeSpace(text).trim();
			
			List matchingTokens = MatchingTokenFactory.create(body);
			for (Iterator i = matchingTokens.iterator() ; i.hasNext() ; ) {

				MatchingToken matchingToken = (MatchingToken)i.next();
				index = matchingToken.matches(normalizedText, text, index);
				if (index == -1) {
					log_.debug("Matching NG. dump detail...");
					matchingToken.dumpDiff();
					return false;
				}
			}
			
			if (index != normalizedText.length()) {
				log_.debug("Matching NG. dump detail...");
				log_.debug("LEFT  [" + normalizedText + "]");
				log_.debug("RIGHT [" + body + "]");
				log_.debug("matching part: " + normalizedText.substring(0, index));
				return false;
			}
			return true;
		}
		
		private void dumpDiff(String left, String right)
		{
			String[] array1 = new String[left.length()];
			String[] array2 = new String[right.length()];
			for (int i = 0 ; i < left.length() ; ++i) {
				array1[i] = Character.toString(left.charAt(i));
			}
			for (int i = 0 ; i < right.length() ; ++i) {
				array2[i] = Character.toString(right.charAt(i));
			}
			Diff diff = new Diff(array1, array2);
			Diff.change change = diff.diff_2(true);
			
			log_.debug("LEFT  [" + left + "]");
			log_.debug("RIGHT [" + right + "]");
			for ( ; change != null ; change = change.link) {
				log_.debug("<<<  LEFT :" + change.line0 + " ["
					+ left.substring(change.line0, change.line0 + change.deleted) + "]");
				log_.debug(">>>  RIGHT:" + change.line1 + " ["
					+ right.substring(change.line1, change.line1 + change.inserted) + "]");
			}
		}

		public String toString() { return "matching"; }
	}

	private static class Find
		implements Matcher
	{
		/**
		 * Searches for the first token from startIndex, then matches the remaining tokens right
		 * after it. If one fails, the search restarts one character past where the first token was
		 * found, until the text is used up; first token at 4 and a later token failing gives a
		 * retry from 5. Trailing text is allowed, and a body with no tokens matches any text.
		 */
		public boolean isMatch(String text, String body)
		{
			log_.debug("text:[" + DocumentUtil.normalizeSpace(text)
				+ "] body:[" + body + "]");

			String normalizedText = DocumentUtil.normalizeSpace(text).trim();
			int startIndex = 0; // 文字列検索開始位置
			List matchingTokens = MatchingTokenFactory.createForFind(body);
			
			int index;
			do {
				index = 0;
				Iterator i = matchingTokens.iterator();
				if (i.hasNext()) {
					MatchingToken firstToken = (MatchingToken)i.next();
					index = firstToken.findsFirst(normalizedText, startIndex);
					if(index == -1) {
						log_.debug("first Matching NG. dump detail...");
						firstToken.dumpDiff();
						return false;
					}
					startIndex = firstToken.getStartIndex() + 1;
				}
				for ( ; i.hasNext() ; ) {
					MatchingToken matchingToken = (MatchingToken)i.next();
					index = matchingToken.matches(normalizedText, text, index);
					if (index == -1) {
						log_.debug("Matching NG. dump detail...");
						matchingToken.dumpDiff();
						break;
					}
				}
			} while ((index == -1) && (startIndex < normalizedText.length()));
			
			if (index < 0) {
				log_.debug("Matching NG. dump detail...");
				log_.debug("LEFT  [" + normalizedText + "]");
				log_.debug("RIGHT [" + body + "]");
				log_.debug("matching part: " + normalizedText.substring(0, Math.max(index, 0)));
				return false;
			}
			return true;
		}
		
		public String toString() { return "find"; }
	}

	private static class Regex
		implements Matcher
	{
		public boolean isMatch(String text, String body)
		{
			// The body is compiled as a regular expression on every call and searched anywhere in
			// the normalized text, which, unlike in the other two matchers, is not trimmed.
			return Pattern.compile(body).matcher(DocumentUtil.normalizeSpace(text)).find();
		}

		public String toString() { return "regex";	}
	}
}
