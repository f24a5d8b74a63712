/*
 * Features rule set that applies only to FeatureSubject values and matches the patterns against
 * the feature name, such as task_exec.
 */
package voss.configurator.document.authorization;

import org.w3c.dom.Element;

import voss.configurator.aaa.Subject;
import voss.configurator.document.DocumentException;

/**
 * features 要素。機能(FeatureSubject)の利用を機能名で判定する。
 */
public class FeatureAuthorization extends PatternAuthorization {

	private static final long serialVersionUID = 1L;

	public FeatureAuthorization(Element element) throws DocumentException {
		super(element);
	}

	public boolean isTarget(Subject subject) {
		return subject instanceof FeatureSubject;
	}

	protected String getText(Subject subject) {
		// The cast assumes isTarget was checked first.
		return ((FeatureSubject) subject).getFeatureName();
	}
}
