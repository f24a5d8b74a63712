/*
 * Holds the response text for one match pass plus what that pass needs. createForMatching builds a
 * plain context; createForSubstitution also creates an empty result-variable map and stores a type
 * dictionary. A variable expander can be attached afterwards through the chained setter, and
 * expansion works only once one is set.
 */
package voss.configurator.document;

import java.util.HashMap;
import java.util.Map;

import voss.configurator.interpreter.EscapedString;
import voss.configurator.interpreter.ExpandException;
import voss.configurator.interpreter.Type;
import voss.configurator.interpreter.VariableExpander;

public class MatchingContext {

	enum Mode {
		matching,
		substitution,
	}
	
	/**
	 * The result-variable map and type dictionary stay null in this mode, so their getters return
	 * null.
	 */
	public static MatchingContext createForMatching(String responseText) {
		return new MatchingContext(Mode.matching, responseText);
	}

	public static MatchingContext createForSubstitution(String responseText, Map<String, Type> typeDictionary) {
		MatchingContext result = new MatchingContext(Mode.substitution, responseText);
		result.resultVariables_ = new HashMap<String, String>();
		result.typeDictionary_ = typeDictionary;
		return result;
	}

	private VariableExpander variableExpander_ = null;
	private Map<String, String> resultVariables_;
	private Map<String, Type> typeDictionary_;
	private final Mode mode_;
	private final String responseText_;
	
	private MatchingContext(Mode mode, String responseText) {
		mode_ = mode;
		responseText_ = responseText;
	}
	
	public MatchingContext setVariableExpander(VariableExpander variableExpander) {
		variableExpander_ = variableExpander;
		return this;
	}

	/**
	 * True only for contexts built by createForSubstitution.
	 */
	public boolean isNeedToSubstitute() {
		if (mode_ == Mode.substitution) {
			return true;
		}
		else {
			return false;
		}
	}
	
	public String getResponseText() {
		return responseText_;
	}
	
	public Map<String, String> getResultVariables() {
		return resultVariables_;
	}

	public boolean isNeedToExpandVariables() {
		if (variableExpander_ != null) {
			return true;
		}
		else {
			return false;
		}
	}
	
	/**
	 * Wraps body in an EscapedString and delegates to the expander; callers check
	 * isNeedToExpandVariables first, because with no expander set this call throws
	 * NullPointerException.
	 */
	public String expandVariables(String body) throws ExpandException {
		return variableExpander_.expand(new EscapedString(body));
	}

	public Map<String, Type> getTypeDictionary() {
		return typeDictionary_;
	}
}
