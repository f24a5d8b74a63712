/*
 * Holds the response matchers built from a list of XML elements and evaluates them together
 * against one MatchingContext, either as a conjunction (isMatch) or a disjunction (isMatchOr).
 * Each evaluation records per-matcher outcomes in matchResultList_, which getDetail reads back, so
 * getDetail describes only the most recent evaluation.
 */
package voss.configurator.document;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import voss.configurator.interpreter.ExpandException;

public class ResponseMatcherList
{
	private static final Log log_ = LogFactory.getLog(ResponseMatcherList.class);

	private final List<ResponseMatcher> matcherList_ = new ArrayList();
	/**
	 * Cleared at the start of each evaluation and filled in matcher order up to the matcher that
	 * decided the result.
	 */
	private final List<Boolean> matchResultList_ = new ArrayList(); // isMatch or isMatchOrの結果
	
	public ResponseMatcherList(NodeList nodeList, boolean mustMatchingAttr)
		throws DocumentException
	{
		for (int i = 0 ; i < nodeList.getLength() ; i++) {
			Element element = (Element)nodeList.item(i);
			ResponseMatcher responseMatcher = new ResponseMatcher(element, mustMatchingAttr);
			matcherList_.add(responseMatcher);
		}
	}
	
	public List<String> getBodyList()
	{
		List<String> result = new ArrayList();
		for (ResponseMatcher each : matcherList_) {
			result.add(each.getBody());
		}
		return result;
	}

	/**
	 * Stops at the first matcher that fails, and an empty list matches. With three matchers where
	 * the second fails, two results are recorded: OK, then NG.
	 */
	public boolean isMatch(MatchingContext context)
		throws ExpandException
	{
		log_.debug("isMatch responseText [" + context.getResponseText() + "]");

		matchResultList_.clear();
		for (Iterator i = matcherList_.iterator() ; i.hasNext() ; ) {
			ResponseMatcher responseMatcher = (ResponseMatcher)i.next();
			if (!responseMatcher.isMatch(context)) {
				log_.debug("isMatch ResponseMatcher:" + responseMatcher + " ... NG");
				matchResultList_.add(Boolean.FALSE);
				return false;
			}
			log_.debug("isMatch ResponseMatcher:" + responseMatcher + " ... OK");
			matchResultList_.add(Boolean.TRUE);
		}
		return true;
	}
	
	/**
	 * Stops at the first matcher that succeeds, and an empty list gives false.
	 */
	public boolean isMatchOr(MatchingContext context)
		throws ExpandException
	{
		matchResultList_.clear();
		for (Iterator i = matcherList_.iterator() ; i.hasNext() ; ) {
			ResponseMatcher responseMatcher = (ResponseMatcher)i.next();
			if (responseMatcher.isMatch(context)) {
				matchResultList_.add(Boolean.TRUE);
				return true;
			}
			matchResultList_.add(Boolean.FALSE);
		}
		return false;
	}
	
	public String toString()
	{
		StringBuffer buf = new StringBuffer();
		for (Iterator i = matcherList_.iterator() ; i.hasNext() ; ) {
			buf.append(i.next().toString() + "\n");
		}
		return buf.toString();
	}
	
	/**
	 * Pairs matchers with recorded results in order and stops when the results run out, so
	 * matchers skipped by short-circuiting are left out; before any evaluation it returns an empty
	 * string.
	 */
	public String getDetail()
	{
		StringBuffer buf = new StringBuffer();
		for (Iterator i = matcherList_.iterator(), j = matchResultList_.iterator() ;
			i.hasNext() && j.hasNext() ; ) {
			if (((Boolean)j.next()).booleanValue()) {
				buf.append(i.next().toString() + " ... OK\n");
			}
			else {
				buf.append(i.next().toString() + " ... NG\n");
			}
		}
		return buf.toString();
	}
}
